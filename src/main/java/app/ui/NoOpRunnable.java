/*
 * A Runnable holding an int kind; run branches on it, but no kind, including values other than 0
 * and 1, does any work.
 */
package app.ui;

/**
 * Kinds 0 and 1 do nothing.
 */
public final class NoOpRunnable implements Runnable
{
    public final int kind;

    public NoOpRunnable(final int kind) {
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
        }
    }
}
