// Stand-in for NanoHTTPD's status codes, mapped by name to org.nanohttpd's.
package httpserver;

import fi.iki.elonen.NanoHTTPD;

public enum Status {
    OK, BAD_REQUEST, NOT_FOUND, METHOD_NOT_ALLOWED, INTERNAL_ERROR;

    final NanoHTTPD.Response.Status status = NanoHTTPD.Response.Status.valueOf(name());
}
