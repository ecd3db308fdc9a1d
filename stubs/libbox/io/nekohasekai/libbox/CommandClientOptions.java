// Stands in for the native core's command client options.
package io.nekohasekai.libbox;

public final class CommandClientOptions {
    private int command;
    private long statusInterval;

    /** One of the Libbox.Command* values. */
    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    /** In nanoseconds. */
    public long getStatusInterval() {
        return statusInterval;
    }

    public void setStatusInterval(long statusInterval) {
        this.statusInterval = statusInterval;
    }
}
