// Stands in for the native core's HTTP request; execute() sends it for real.
package io.nekohasekai.libbox;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class HTTPRequest {
    private final OkHttpClient client;
    private final Request.Builder request = new Request.Builder();
    private String method = "GET";
    private byte[] content;

    HTTPRequest(OkHttpClient client) {
        this.client = client;
    }

    public void setURL(String url) throws Exception {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) throw new Exception("parse url: invalid URL: " + url);
        request.url(parsed);
    }

    /** Sent as given, as the core does. */
    public void setMethod(String method) {
        this.method = method;
    }

    public void setHeader(String key, String value) {
        request.header(key, value != null ? value : "");
    }

    public void setUserAgent(String userAgent) {
        setHeader("User-Agent", userAgent);
    }

    public void setContentString(String content) {
        this.content = content.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Any status but 200 is an error carrying the status line and the body. */
    public HTTPResponse execute() throws Exception {
        // OkHttp throws here for a body on GET or HEAD, and for no body on POST or PUT, while the
        // core's Go client sends either case.
        request.method(method, content != null ? RequestBody.create(content, (MediaType) null) : null);
        try (Response response = client.newCall(request.build()).execute()) {
            String body = response.body() != null ? response.body().string() : "";
            if (response.code() != 200) {
                throw new Exception(response.code() + " " + response.message() + ": " + body);
            }
            return new HTTPResponse(body);
        }
    }
}
