// Stands in for the native core's command client: it talks to the started service of this process
// (the real one to the service's command socket) and reports the status, the outbound groups or the
// clash mode to its handler.
package io.nekohasekai.libbox;

import java.util.Timer;
import java.util.TimerTask;

public final class CommandClient {
    private final CommandClientHandler handler;
    private final CommandClientOptions options;
    private volatile BoxService service;
    private Timer timer;

    CommandClient(CommandClientHandler handler, CommandClientOptions options) {
        this.handler = handler;
        this.options = options;
    }

    public void connect() throws Exception {
        BoxService service = BoxService.running();
        this.service = service;
        service.clients.add(this);
        handler.connected();
        switch (options.getCommand()) {
            case Libbox.CommandStatus:
                timer = new Timer("libbox-status", true);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // no traffic passes here, so the rates stay at zero
                        handler.writeStatus(new StatusMessage(service.trafficAvailable, 0, 0));
                    }
                }, 0, Math.max(1, options.getStatusInterval() / 1_000_000));
                break;
            case Libbox.CommandGroup:
                handler.writeGroups(service.groups());
                break;
            case Libbox.CommandClashMode:
                handler.initializeClashMode(new StringIterator(service.clashModes.iterator()), service.clashMode);
                break;
        }
    }

    public void disconnect() throws Exception {
        BoxService service = this.service;
        this.service = null;
        if (service != null) service.clients.remove(this);
        if (timer != null) timer.cancel();
    }

    void closed() throws Exception {
        disconnect();
        handler.disconnected("service closed");
    }

    void groupsChanged() {
        BoxService service = this.service;
        if (service != null && options.getCommand() == Libbox.CommandGroup) handler.writeGroups(service.groups());
    }

    void clashModeChanged(String mode) {
        if (options.getCommand() == Libbox.CommandClashMode) handler.updateClashMode(mode);
    }

    public void setClashMode(String mode) throws Exception {
        BoxService.running().setClashMode(mode);
    }

    public void selectOutbound(String groupTag, String outboundTag) throws Exception {
        BoxService.running().selectOutbound(groupTag, outboundTag);
    }
}
