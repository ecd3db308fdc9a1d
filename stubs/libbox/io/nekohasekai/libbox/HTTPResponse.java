// Stands in for the native core's HTTP response.
package io.nekohasekai.libbox;

public final class HTTPResponse {
    private final String content;

    HTTPResponse(String content) {
        this.content = content;
    }

    public StringBox getContent() {
        return new StringBox(content);
    }
}
