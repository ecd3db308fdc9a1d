package app.ui;

import android.os.Build;

import androidx.compose.ui.platform.AndroidComposeView;

import collection.ObjectList;

import util.LayoutBounds;

/**
 * Kinds 0 and 1 do nothing. Any other kind walks every view in the shared AndroidComposeView list.
 */
public final class ComposeInvalidateRunnable implements Runnable
{
    public final int kind;

    public ComposeInvalidateRunnable(final int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                break;
            }
            case 1: {
                break;
            }
            default: {
                final ObjectList views = AndroidComposeView.W0;
                // The list is iterated while holding its own monitor. The size is read once before
                // the loop.
                synchronized (views) {
                    // Below API 30, each view's show-layout-bounds flag is refreshed from
                    // LayoutBounds, and l runs only on roots whose flag changed. From API 30, l
                    // runs on every root.
                    if (Build.VERSION.SDK_INT < 30) {
                        final Object[] content = views.content;
                        int i = 0;
                        for (int size = views.size; i < size; ++i) {
                            final AndroidComposeView androidComposeView = (AndroidComposeView)content[i];
                            final boolean showLayoutBounds = androidComposeView.getShowLayoutBounds();
                            final Class androidComposeClass = AndroidComposeView.T0;
                            androidComposeView.setShowLayoutBounds(LayoutBounds.isShown());
                            if (showLayoutBounds != androidComposeView.getShowLayoutBounds()) {
                                AndroidComposeView.l(androidComposeView.getRoot());
                            }
                        }
                    }
                    else {
                        final Object[] content = views.content;
                        int j = 0;
                        for (int size = views.size; j < size; ++j) {
                            AndroidComposeView.l(((AndroidComposeView)content[j]).getRoot());
                        }
                    }
                }
                break;
            }
        }
    }
}
