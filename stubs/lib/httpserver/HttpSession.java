// Stand-in for NanoHTTPD's request, over org.nanohttpd's; query values stay percent-encoded.
package httpserver;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HttpSession {
    public final String uri;
    public final NanoHTTPD.Method method;
    public final Map<String, List<String>> parameters = new HashMap<>();
    private final NanoHTTPD.IHTTPSession session;

    HttpSession(NanoHTTPD.IHTTPSession session) {
        this.session = session;
        uri = session.getUri();
        method = session.getMethod();
        String query = session.getQueryParameterString();
        for (String pair : query != null ? query.split("&") : new String[0]) {
            String[] nameValue = pair.split("=", 2);
            parameters.computeIfAbsent(nameValue[0], key -> new ArrayList<>()).add(nameValue.length > 1 ? nameValue[1] : "");
        }
    }

    // Reads the body: files go to temporary files named in the map, form fields join the parameters
    public void parseBody(Map<String, String> files) throws IOException, NanoHTTPD.ResponseException {
        session.parseBody(files);
        session.getParameters().forEach(parameters::putIfAbsent);
    }
}
