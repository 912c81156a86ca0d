// Stand-in for the phone's storage documents provider, over real folders; each id is a path.
package phone;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Objects;

public final class FolderDocumentsProvider extends DocumentsProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        // The phone's storage provider lists its volumes as roots; this one returns none.
        return new MatrixCursor(projection);
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) {
        return rows(projection, new File(documentId));
    }

    @Override
    public Cursor queryChildDocuments(String parentId, String[] projection, String sortOrder) {
        return rows(projection, new File(parentId).listFiles());
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(documentId), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String createDocument(String parentId, String mimeType, String displayName) throws FileNotFoundException {
        File file = new File(parentId, displayName);
        for (int i = 1; file.exists(); i++) {
            file = new File(parentId, displayName.replaceFirst("(\\.[^.]*)?$", " (" + i + ")$1"));
        }
        try {
            if (Document.MIME_TYPE_DIR.equals(mimeType) ? file.mkdir() : file.createNewFile()) {
                return file.getPath();
            }
        } catch (IOException ignored) {
        }
        throw new FileNotFoundException("Could not create " + file);
    }

    @Override
    public boolean isChildDocument(String parentId, String documentId) {
        return new File(documentId).toPath().normalize().startsWith(parentId);
    }

    private static Cursor rows(String[] projection, File... files) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (File file : files) {
            String mimeType = file.isDirectory() ? Document.MIME_TYPE_DIR : Objects.requireNonNullElse(
                    URLConnection.guessContentTypeFromName(file.getName()), "application/octet-stream");
            // Rows lack the flags and last-modified columns that the phone's provider fills in.
            cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, file.getPath())
                    .add(Document.COLUMN_DISPLAY_NAME, file.getName())
                    .add(Document.COLUMN_MIME_TYPE, mimeType)
                    .add(Document.COLUMN_SIZE, file.length());
        }
        return cursor;
    }
}
