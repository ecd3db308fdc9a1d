/*
 * Dismiss listener that carries an integer kind. Both switch branches break at once, so dismissing
 * the dialog runs no code here for any kind.
 */
package app.ui;

import android.content.DialogInterface;

public final class DismissListener implements android.content.DialogInterface.OnDismissListener
{
    public final int kind;

    public DismissListener(final int n) {
        this.kind = n;
    }

    @Override
    public final void onDismiss(final DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0: {
                break;
            }
            default: {
                break;
            }
        }
    }
}
