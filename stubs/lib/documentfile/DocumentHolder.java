// Stand-in for AndroidX's tree DocumentFile.
package documentfile;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class DocumentHolder {
    public final Context context;
    public final Uri uri;
    public final int kind;
    public final boolean flag;

    public DocumentHolder(Context context, Uri uri, int kind, boolean flag) {
        this.context = context;
        this.uri = uri;
        this.kind = kind;
        this.flag = flag;
    }

    public DocumentHolder[] listFiles() {
        Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getDocumentId(uri));
        List<DocumentHolder> files = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(children, new String[]{"document_id"}, null, null, null)) {
            while (cursor.moveToNext()) {
                // Children get no parent here, unlike AndroidX's tree files, whose getParentFile
                // returns the listing file.
                files.add(new DocumentHolder(context, DocumentsContract.buildDocumentUriUsingTree(uri, cursor.getString(0)), kind, flag));
            }
        } catch (Exception e) {
            Log.w("DocumentFile", "Failed query: " + e);
        }
        return files.toArray(new DocumentHolder[0]);
    }
}
