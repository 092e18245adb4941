// Plain stand-in for the phone's document storage: serves a folder on disk under tree document
// URIs. A document's id is its absolute path; the picked tree's root id is the folder's path.
package storage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

public class FolderDocumentsProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    /** The children of the document that the URI names, sorted by name. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // Takes the document id from any URI and lists its children, even for a single-document
        // URI, which Android's DocumentsProvider answers with just that document.
        File[] children = new File(DocumentsContract.getDocumentId(uri)).listFiles();
        Arrays.sort(children);
        for (File child : children) {
            cursor.newRow()
                .add(Document.COLUMN_DOCUMENT_ID, child.getPath())
                .add(Document.COLUMN_DISPLAY_NAME, child.getName())
                .add(Document.COLUMN_MIME_TYPE, child.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream")
                .add(Document.COLUMN_SIZE, child.isDirectory() ? null : child.length());
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
