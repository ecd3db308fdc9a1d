/*
 * Click listener that closes its dialog by hiding it and then dismissing it, for any action value.
 */
package app.xboard.ui;

import android.app.Dialog;
import android.view.View;

/**
 * 对话框关闭监听器
 */
public final class DialogDismissListener implements android.view.View.OnClickListener {
    /**
     * Selects the branch in onClick; both branches make the same two calls.
     */
    public final int action;
    public final Dialog dialog;

    public DialogDismissListener(Dialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                dialog.hide();
                dialog.dismiss();
                return;
            default:
                dialog.hide();
                dialog.dismiss();
        }

    }
}
