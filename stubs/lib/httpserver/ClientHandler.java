// Stand-in for NanoHTTPD's connection, over org.nanohttpd's.
package httpserver;

import fi.iki.elonen.NanoHTTPD;

import java.io.InputStream;
import java.net.Socket;

public final class ClientHandler extends NanoHTTPD.ClientHandler {
    public final InputStream inputStream;
    public final Socket acceptSocket;

    ClientHandler(NanoHTTPD server, InputStream inputStream, Socket acceptSocket) {
        server.super(inputStream, acceptSocket);
        this.inputStream = inputStream;
        this.acceptSocket = acceptSocket;
    }
}
