// Stand-in for the app's copy of NanoHTTPD: wraps org.nanohttpd's, exposing what the app closes.
package httpserver;

import fi.iki.elonen.NanoHTTPD;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class HttpServer {
    public static final Logger LOG = Logger.getLogger(HttpServer.class.getName());
    public final ConnectionRunner asyncRunner = new ConnectionRunner();
    public volatile ServerSocket serverSocket;
    public volatile Thread listenThread;

    // Binds all interfaces on a free port
    private final NanoHTTPD server = new NanoHTTPD(0) {
        @Override
        public NanoHTTPD.Response serve(IHTTPSession session) {
            httpserver.Response response = HttpServer.this.serve(new HttpSession(session));
            response.headers.forEach(response.response::addHeader);
            return response.response;
        }

        @Override
        protected ClientHandler createClientHandler(Socket acceptSocket, InputStream inputStream) {
            return new httpserver.ClientHandler(this, inputStream, acceptSocket);
        }

        @Override
        protected ServerRunnable createServerRunnable(int timeout) {
            return new ServerRunnable(timeout) {
                @Override
                public void run() {
                    listenThread = Thread.currentThread();
                    super.run();
                }
            };
        }
    };

    protected HttpServer() {
        server.setAsyncRunner(asyncRunner);
        server.setServerSocketFactory(() -> serverSocket = new ServerSocket());
    }

    public abstract Response serve(HttpSession session);

    public void start() throws IOException {
        server.start();
    }

    public static Response newFixedLengthResponse(NanoHTTPD.Response.Status status, String mimeType, String text) {
        return new Response(NanoHTTPD.newFixedLengthResponse(status, mimeType, text));
    }

    public static void safeClose(Object closeable) {
        try {
            // A non-Closeable object makes the cast throw ClassCastException here, whereas
            // NanoHTTPD's safeClose throws IllegalArgumentException.
            if (closeable != null) {
                ((Closeable) closeable).close();
            }
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Could not close", e);
        }
    }
}
