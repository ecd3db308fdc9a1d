// Stands in for the native core's HTTP client; the requests are real (OkHttp).
package io.nekohasekai.libbox;

import java.util.Arrays;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

public final class HTTPClient {
    private final OkHttpClient.Builder builder = new OkHttpClient.Builder();
    private OkHttpClient client;

    HTTPClient() {
    }

    /** TLS 1.2 and 1.3 only (plain http stays allowed). */
    public void modernTLS() {
        builder.connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT));
    }

    public HTTPRequest newRequest() {
        if (client == null) client = builder.build();
        return new HTTPRequest(client);
    }

    public void close() {
        if (client != null) {
            client.dispatcher().executorService().shutdown();
            client.connectionPool().evictAll();
        }
    }
}
