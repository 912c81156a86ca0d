/*
 * Serves a folder picked through the storage access framework over HTTP. The root path returns the
 * bundled index page, /files lists a folder as JSON, /upload writes a posted file into a folder,
 * /download streams a file as an attachment, and /thumbnail returns a 100-pixel JPEG preview of an
 * image. Each path parameter is resolved by findDocument, which walks the tree by display name
 * from the tree's root document, so paths are names joined by slashes rather than document IDs.
 * Upload, download and thumbnail errors become plain-text 500 responses; anything else thrown is
 * rethrown unchecked.
 */
package app.server;

import httpserver.HttpServer;
import httpserver.HttpSession;
import httpserver.Response;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.util.Log;

import documentfile.DocumentFileUtils;
import documentfile.DocumentHolder;

import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response.Status;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.text.Charsets;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FileServerHandler extends HttpServer {
    public final Context context;
    /**
     * Tree URI of the shared folder; every requested path is resolved below this tree's root
     * document.
     */
    public final Uri rootUri;

    public FileServerHandler(Context context, Uri rootUri) {
        this.context = context;
        this.rootUri = rootUri;
    }

    @Override
    public final Response serve(HttpSession session) {
        try {
            // A null session or URI becomes the empty string and falls through to the 404 default
            // branch.
            String uri = session != null ? session.uri : null;
            Status status;

            switch (uri != null ? uri : "") {
                case "/":
                    status = Status.OK;
                    // The page is read from the app's assets on every request.
                    String html = readAsset("index.html");
                    return HttpServer.newFixedLengthResponse(status, "text/html", html);

                case "/files":
                    status = Status.OK;
                    // A missing path lists the root. A path that does not resolve yields an empty
                    // JSON array with status 200, not a 404.
                    String path = decodedParameter(session, "path");
                    if (path == null) path = "";
                    DocumentHolder file = findDocument(rootUri, path);
                    JSONArray fileList = new JSONArray();
                    if (file != null) {
                        for (DocumentHolder child : file.listFiles()) {
                            JSONObject fileInfo = new JSONObject();
                            // Paths are built relative to the shared root so the client can send
                            // them back unchanged; e.g. path "docs" with child "a.txt" gives
                            // "docs/a.txt", and at the root the result is just "a.txt".
                            String filePath = path.isEmpty()
                                    ? DocumentFileUtils.queryForString((Context) child.context, (Uri) child.uri, "_display_name")
                                    : path + "/" + DocumentFileUtils.queryForString((Context) child.context, (Uri) child.uri, "_display_name");
                            // Name and MIME type are fetched by separate provider queries, so each
                            // entry costs several queries.
                            fileInfo.put("name", DocumentFileUtils.queryForString((Context) child.context, (Uri) child.uri, "_display_name"));
                            fileInfo.put("isDirectory", DocumentsContract.Document.MIME_TYPE_DIR.equals(
                                    DocumentFileUtils.queryForString((Context) child.context, (Uri) child.uri, "mime_type")));
                            fileInfo.put("path", filePath);
                            // Directories get only name, isDirectory and path. Files also get size
                            // and a thumbnail field, which stays null unless the MIME type starts
                            // with image/.
                            if (!DocumentsContract.Document.MIME_TYPE_DIR.equals(
                                    DocumentFileUtils.queryForString((Context) child.context, (Uri) child.uri, "mime_type"))) {
                                fileInfo.put("size", querySize(child));
                                String mimeType = DocumentFileUtils.queryForString((Context) child.context, (Uri) child.uri, "mime_type");
                                String thumbnailUrl = null;
                                if (!DocumentsContract.Document.MIME_TYPE_DIR.equals(mimeType)
                                        && mimeType != null && mimeType.startsWith("image/")) {
                                    // The path is URL-encoded into the query string, and
                                    // decodedParameter decodes it when the browser requests
                                    // /thumbnail.
                                    thumbnailUrl = "/thumbnail?path=" + URLEncoder.encode(filePath, "UTF-8");
                                }
                                fileInfo.put("thumbnail", thumbnailUrl);
                            }
                            fileList.put(fileInfo);
                        }
                    }
                    return HttpServer.newFixedLengthResponse(status, "application/json", fileList.toString());

                case "/upload":
                    // Only POST is accepted. After parseBody, the map holds a temporary file path
                    // under the form field name, which is read here for the field "file".
                    if (Method.POST != session.method) {
                        return HttpServer.newFixedLengthResponse(Status.METHOD_NOT_ALLOWED, "text/plain", "Method not allowed");
                    }
                    try {
                        HashMap<String, String> files = new HashMap<>();
                        session.parseBody(files);
                        String tempFilePath = files.get("file");
                        if (tempFilePath == null) {
                            return HttpServer.newFixedLengthResponse(Status.BAD_REQUEST, "text/plain", "Invalid file upload");
                        }
                        // The stored name comes from a separate filename parameter, not from the
                        // multipart part. Without it the request gets a 400.
                        List<String> fileNameList = (List<String>) session.parameters.get("filename");
                        String fileName = fileNameList != null ? CollectionsKt.firstOrNull(fileNameList) : null;
                        String currentPath = decodedParameter(session, "path");
                        if (currentPath == null) currentPath = "";
                        if (fileName == null) {
                            return HttpServer.newFixedLengthResponse(Status.BAD_REQUEST, "text/plain", "Invalid file upload");
                        }
                        // An empty path targets the tree's root document directly. Any other path
                        // is looked up by name, and a folder that cannot be found leads to the 500
                        // below.
                        DocumentHolder targetDir = currentPath.isEmpty()
                                ? new DocumentHolder(context, DocumentsContract.buildDocumentUriUsingTree(rootUri, DocumentsContract.getTreeDocumentId(rootUri)), 13, false)
                                : findDocument(rootUri, currentPath);
                        Uri fileUri = null;
                        if (targetDir != null) {
                            Uri documentUri = null;
                            try {
                                documentUri = DocumentsContract.createDocument(((Context) targetDir.context).getContentResolver(), (Uri) targetDir.uri, "", fileName);
                            } catch (Exception e) {
                                // Leave documentUri null so the upload reports failure
                            }
                            DocumentHolder newFile = documentUri != null ? new DocumentHolder((Context) targetDir.context, documentUri, 13, false) : null;
                            fileUri = newFile != null ? (Uri) newFile.uri : null;
                        }
                        if (fileUri == null) {
                            return HttpServer.newFixedLengthResponse(Status.INTERNAL_ERROR, "text/plain", "File upload failed");
                        }
                        // If the provider gives no output stream, nothing is copied and the
                        // response still reports success.
                        OutputStream out = context.getContentResolver().openOutputStream(fileUri);
                        if (out != null) {
                            // try-with-resources closes both streams. Bytes are copied 8 KB at a
                            // time until read returns -1.
                            try (OutputStream output = out;
                                 InputStream in = new FileInputStream(new File(tempFilePath))) {
                                byte[] buffer = new byte[8192];
                                int read;
                                while ((read = in.read(buffer)) >= 0) {
                                    output.write(buffer, 0, read);
                                }
                            }
                        }
                        return HttpServer.newFixedLengthResponse(Status.OK, "text/plain", "File uploaded successfully");
                    } catch (Exception e) {
                        Log.e("FileServer", "File upload error", e);
                        return HttpServer.newFixedLengthResponse(Status.INTERNAL_ERROR, "text/plain", "File upload failed");
                    }

                case "/download":
                    // Downloads take the file's path from a parameter called name, whereas the
                    // other routes use path.
                    String filePath = decodedParameter(session, "name");
                    if (filePath == null) {
                        return HttpServer.newFixedLengthResponse(Status.BAD_REQUEST, "text/plain", "File not specified");
                    }
                    DocumentHolder downloadFile = findDocument(rootUri, filePath);
                    if (downloadFile == null) {
                        return HttpServer.newFixedLengthResponse(Status.NOT_FOUND, "text/plain", "File not found");
                    }
                    try {
                        InputStream fileStream = context.getContentResolver().openInputStream((Uri) downloadFile.uri);
                        if (fileStream == null) {
                            return HttpServer.newFixedLengthResponse(Status.INTERNAL_ERROR, "text/plain", "Unable to open file");
                        }
                        // The provider stream is handed to the response unread. Its length is
                        // given as -1 because no size was queried.
                        Response fileResponse = new Response(Status.OK, "application/octet-stream", fileStream, -1L);
                        // Only the last path segment becomes the offered file name; e.g.
                        // "docs/report.txt" gives filename="report.txt", with any quote or
                        // backslash escaped by quotedStringContent.
                        fileResponse.headers.put("Content-Disposition", "attachment; filename=\"" + quotedStringContent(filePath.substring(filePath.lastIndexOf('/') + 1)) + "\"");
                        return fileResponse;
                    } catch (Exception e) {
                        Log.e("FileServer", "File download error", e);
                        return HttpServer.newFixedLengthResponse(Status.INTERNAL_ERROR, "text/plain", "File download failed");
                    }

                case "/thumbnail":
                    String thumbPath = decodedParameter(session, "path");
                    if (thumbPath == null) {
                        return HttpServer.newFixedLengthResponse(Status.BAD_REQUEST, "text/plain", "File not specified");
                    }
                    DocumentHolder thumbnailFile = findDocument(rootUri, thumbPath);
                    if (thumbnailFile == null) {
                        return HttpServer.newFixedLengthResponse(Status.NOT_FOUND, "text/plain", "File not found");
                    }
                    try {
                        InputStream thumbnailStream = context.getContentResolver().openInputStream((Uri) thumbnailFile.uri);
                        if (thumbnailStream != null) {
                            // The first pass decodes only the bounds, which gives the image size
                            // without allocating pixels. That read consumes the stream, so it is
                            // reopened below for the real decode.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeStream(thumbnailStream, null, options);
                            thumbnailStream.close();
                            final int THUMBNAIL_SIZE = 100;
                            int scale = 1;
                            // The sample size doubles while both half-dimensions still divide to
                            // at least 100, so each decoded side stays at roughly 100 pixels or
                            // more. E.g. 1000x800 gives halves 500x400; the checks pass at scales
                            // 1, 2 and 4, so scale ends at 8 and the image decodes to 125x100. An
                            // image no larger than 100 on both sides keeps scale 1.
                            if (options.outHeight > THUMBNAIL_SIZE || options.outWidth > THUMBNAIL_SIZE) {
                                int halfHeight = options.outHeight / 2;
                                int halfWidth = options.outWidth / 2;
                                while ((halfHeight / scale) >= THUMBNAIL_SIZE && (halfWidth / scale) >= THUMBNAIL_SIZE) {
                                    scale *= 2;
                                }
                            }
                            options.inSampleSize = scale;
                            options.inJustDecodeBounds = false;
                            thumbnailStream = context.getContentResolver().openInputStream((Uri) thumbnailFile.uri);
                            if (thumbnailStream != null) {
                                Bitmap scaledBitmap = BitmapFactory.decodeStream(thumbnailStream, null, options);
                                thumbnailStream.close();
                                // extractThumbnail center-crops and scales the image to exactly
                                // 100x100. The JPEG is buffered in memory so the response can
                                // carry its exact length.
                                Bitmap thumbnail = ThumbnailUtils.extractThumbnail(scaledBitmap, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
                                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                                thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, byteOut);
                                byte[] thumbnailBytes = byteOut.toByteArray();
                                InputStream inputStream = new ByteArrayInputStream(thumbnailBytes);
                                Response thumbResponse = new Response(Status.OK, "image/jpeg", inputStream, thumbnailBytes.length);
                                thumbResponse.headers.put("Content-Disposition", "inline");
                                return thumbResponse;
                            }
                        }
                        // Reached when either open of the image stream returns null.
                        return HttpServer.newFixedLengthResponse(Status.NOT_FOUND, "text/plain", "File not found");
                    } catch (Exception e) {
                        Log.e("FileServer", "Thumbnail generation error", e);
                        return HttpServer.newFixedLengthResponse(Status.INTERNAL_ERROR, "text/plain", "Thumbnail generation failed");
                    }

                default:
                    return HttpServer.newFixedLengthResponse(Status.NOT_FOUND, "text/plain", "Not Found");
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns. Writing throw lets serve end without a return value while
            // a checked exception passes up undeclared.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Turns a slash-separated path of display names into a document, starting at the tree's root.
     * For each non-empty segment it scans the current folder's children for the first child whose
     * name matches exactly, and returns null as soon as a segment has no match. An empty path
     * returns the root itself. A segment such as ".." is matched as an ordinary name. E.g. "a//b/"
     * splits into "a", "", "b", "" and walks a, then b.
     */
    public final DocumentHolder findDocument(Uri rootUri, String path) {
        DocumentHolder file = new DocumentHolder(context, DocumentsContract.buildDocumentUriUsingTree(rootUri, DocumentsContract.getTreeDocumentId(rootUri)), 13, false);
        List<String> pathSegments = new ArrayList<>();
        int start = 0;
        int slash = path.indexOf("/");
        while (slash != -1) {
            pathSegments.add(path.substring(start, slash));
            start = slash + 1;
            slash = path.indexOf("/", start);
        }
        pathSegments.add(path.substring(start));
        for (String segment : pathSegments) {
            // Empty segments come from leading, trailing or doubled slashes
            if (segment.isEmpty()) {
                continue;
            }
            DocumentHolder[] children = file.listFiles();
            boolean found = false;
            for (DocumentHolder child : children) {
                if (segment.equals(DocumentFileUtils.queryForString((Context) child.context, (Uri) child.uri, "_display_name"))) {
                    file = child;
                    found = true;
                    break;
                }
            }
            if (!found) {
                return null;
            }
        }
        return file;
    }

    // First value of a query parameter, URL-decoded
    private static String decodedParameter(HttpSession session, String name) throws UnsupportedEncodingException {
        List<String> values = (List<String>) session.parameters.get(name);
        // A parameter that is missing or has no values yields null.
        String value = values != null ? CollectionsKt.firstOrNull(values) : null;
        return value != null ? URLDecoder.decode(value, "UTF-8") : null;
    }

    // Text for inside a quoted header parameter: control characters dropped, quotes and backslashes escaped
    private static String quotedStringContent(String value) {
        StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 0x20 || c == 0x7f) {
                continue;
            }
            // E.g. a"b becomes a\"b, and a tab or newline is removed entirely.
            if (c == '"' || c == '\\') {
                builder.append('\\');
            }
            builder.append(c);
        }
        return builder.toString();
    }

    /**
     * Reads the _size column from the document's first row. It returns 0 when the query throws,
     * returns no cursor or no row, or holds a null size, so an empty file and an unknown size look
     * alike to callers.
     */
    private static long querySize(DocumentHolder document) {
        ContentResolver resolver = ((Context) document.context).getContentResolver();
        long size = 0L;
        Cursor cursor = null;
        try {
            cursor = resolver.query((Uri) document.uri, new String[]{"_size"}, null, null, null);
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                size = cursor.getLong(0);
            }
        } catch (Exception e) {
            Log.w("DocumentFile", "Failed query: " + e);
        } finally {
            DocumentFileUtils.closeQuietly(cursor);
        }
        return size;
    }

    /**
     * Reads a whole asset into memory as UTF-8 text. closeFinally closes the reader on both the
     * normal and the failing path; on failure it attaches any close error to the original
     * exception before that exception is rethrown.
     */
    private String readAsset(String fileName) throws IOException {
        InputStream inputStream = context.getAssets().open(fileName);
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, Charsets.UTF_8), 8192);
        String text;
        try {
            StringWriter writer = new StringWriter();
            char[] buffer = new char[8192];
            int read;
            while ((read = reader.read(buffer)) >= 0) {
                writer.write(buffer, 0, read);
            }
            text = writer.toString();
        } catch (Throwable e) {
            CloseableKt.closeFinally(reader, e);
            throw e;
        }
        CloseableKt.closeFinally(reader, null);
        return text;
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
