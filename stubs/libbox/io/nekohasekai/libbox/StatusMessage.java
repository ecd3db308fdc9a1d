// Stands in for the native core's status message.
package io.nekohasekai.libbox;

/**
 * Unlike the core's message, it carries no memory or connection counts.
 */
public final class StatusMessage {
    private final boolean trafficAvailable;
    private final long uplink;
    private final long downlink;

    StatusMessage(boolean trafficAvailable, long uplink, long downlink) {
        this.trafficAvailable = trafficAvailable;
        this.uplink = uplink;
        this.downlink = downlink;
    }

    public boolean getTrafficAvailable() {
        return trafficAvailable;
    }

    /** Bytes per second. */
    public long getUplink() {
        return uplink;
    }

    public long getDownlink() {
        return downlink;
    }
}
