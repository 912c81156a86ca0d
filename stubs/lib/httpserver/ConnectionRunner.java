// Stand-in for NanoHTTPD's connection runner, over org.nanohttpd's.
package httpserver;

import fi.iki.elonen.NanoHTTPD;

import java.util.List;

public final class ConnectionRunner extends NanoHTTPD.DefaultAsyncRunner {
    @SuppressWarnings({"rawtypes", "unchecked"})
    public final List<ClientHandler> running = (List) getRunning();
}
