// Stands in for the native core (sing-box's gomobile library io.nekohasekai.libbox), which cannot be
// had here. Only the members the app calls, doing what runs on this host: configs are checked,
// HTTP requests are real, a started service keeps its outbounds, selections and clash mode for the
// command clients. No tunnel is opened and no traffic is moved.
package io.nekohasekai.libbox;

import java.io.File;
import java.util.Locale;

public final class Libbox {
    public static final int CommandStatus = 1;
    public static final int CommandGroup = 2;
    public static final int CommandClashMode = 3;

    private Libbox() {
    }

    /** Creates the core's folders: base (command socket), working (rule sets, cache) and temp. */
    public static void setup(String basePath, String workingPath, String tempPath) throws Exception {
        for (String path : new String[]{basePath, workingPath, tempPath}) {
            File dir = new File(path);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new Exception("mkdir " + path + ": failed");
            }
        }
    }

    /** The core version whose config format the app writes (DNS servers with domain_resolver). */
    public static String version() {
        return "1.12.0";
    }

    /** Byte counts in powers of 1024: "512 B", "1.5 KB", "23 MB". */
    public static String formatBytes(long length) {
        if (length < 10) {
            return length + " B";
        }
        String[] units = {"B", "KB", "MB", "GB", "TB", "PB", "EB"};
        int exp = (int) Math.floor(Math.log(length) / Math.log(1024));
        double value = Math.floor(length / Math.pow(1024, exp) * 10 + 0.5) / 10;
        return String.format(Locale.ROOT, value < 10 ? "%.1f %s" : "%.0f %s", value, units[exp]);
    }

    /** Throws if the content is not a config the core could start. */
    public static void checkConfig(String content) throws Exception {
        new BoxService(content);
    }

    /** The real core also takes a platform interface here, to open the tun device this host lacks. */
    public static BoxService newService(String content) throws Exception {
        return new BoxService(content);
    }

    public static HTTPClient newHTTPClient() {
        return new HTTPClient();
    }

    public static CommandClient newCommandClient(CommandClientHandler handler, CommandClientOptions options) {
        return new CommandClient(handler, options);
    }

    /** A client for one-shot commands (setClashMode, selectOutbound). */
    public static CommandClient newStandaloneCommandClient() {
        return new CommandClient(null, null);
    }
}
