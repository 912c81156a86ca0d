// Stand-in for NanoHTTPD's response, over org.nanohttpd's.
package httpserver;

import fi.iki.elonen.NanoHTTPD;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class Response {
    /**
     * Headers put here reach the client only when HttpServer's serve copies them over, unlike
     * NanoHTTPD's addHeader.
     */
    public final Map<String, String> headers = new HashMap<>();
    final NanoHTTPD.Response response;

    Response(NanoHTTPD.Response response) {
        this.response = response;
    }

    public Response(NanoHTTPD.Response.Status status, String mimeType, InputStream data, long length) {
        this(length < 0 ? NanoHTTPD.newChunkedResponse(status, mimeType, data)
                : NanoHTTPD.newFixedLengthResponse(status, mimeType, data, length));
    }
}
