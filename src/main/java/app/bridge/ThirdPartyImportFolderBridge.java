/*
 * Exposes a Flutter method channel through which Dart picks a folder with the system document-tree
 * picker and then lists, reads or copies its files. "pick" launches the picker and holds its
 * Result until onActivityResult, which the host activity must forward. onActivityResult then
 * answers with a random handle tied to the granted tree. Every other method runs on one background
 * thread, needs that handle, and can reach only documents whose IDs an earlier "list" call
 * recorded in the handle's token map. Listing is paged with a cursor kept open between calls, and
 * replies are posted back to the main thread, where Flutter expects Result calls.
 */
package app.bridge;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

/**
 * Grants Storage Access Framework folder access over a method channel and lists, reads or copies
 * the files of the picked tree.
 */
public final class ThirdPartyImportFolderBridge {
    public final Activity activity;
    public final MethodChannel channel;
    /**
     * The single thread serializes all access to folderUris and cursors. Every change to those
     * maps, including those in dispose and onActivityResult, is queued here, so no locking is
     * used.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by handle. Each inner map sends a token, either a listed document ID or "" for the
     * picked root, to its document URI.
     */
    public final Map<String, Map<String, Uri>> folderUris = new LinkedHashMap<>();
    /**
     * Open listing cursors keyed by "handle:directory", kept so later pages continue from the same
     * query.
     */
    public final Map<String, Cursor> cursors = new LinkedHashMap<>();
    public final int pickRequestCode = 43172;
    /**
     * At most one picker result waits at a time. It is set by "pick" and cleared by
     * onActivityResult, dispose or a failed launch.
     */
    public MethodChannel.Result pendingResult;

    public ThirdPartyImportFolderBridge(Activity activity, BinaryMessenger messenger) {
        this.activity = activity;
        this.channel = new MethodChannel(messenger, "third-party-import-folder");
        channel.setMethodCallHandler(this::onMethodCall);
    }

    /**
     * A waiting pick is answered with null so the Dart side is not left waiting. Cleanup is queued
     * before shutdown, and shutdown still runs already-queued tasks, so the cursors get closed.
     */
    public void dispose() {
        if (pendingResult != null) pendingResult.success(null);
        pendingResult = null;
        channel.setMethodCallHandler(null);
        executor.execute(() -> {
            folderUris.clear();
            for (Cursor cursor : cursors.values()) cursor.close();
            cursors.clear();
        });
        executor.shutdown();
    }

    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (Intrinsics.areEqual(call.method, "pick")) {
            // A second pick while one is open fails instead of replacing the held Result, which
            // would then never be answered.
            if (pendingResult != null) {
                result.error("busy", "Folder picker already active", null);
                return;
            }
            pendingResult = result;
            try {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                activity.startActivityForResult(intent, pickRequestCode);
            } catch (Exception error) {
                // Clearing the held result lets a later pick proceed after this launch failed.
                pendingResult = null;
                result.error("folder_pick", error.getMessage(), null);
            }
            return;
        }
        executor.execute(() -> {
            try {
                String handle = (String) call.argument("handle");
                if (handle == null) throw new IllegalStateException("Missing handle");
                Map<String, Uri> folder = folderUris.get(handle);
                // Unknown handles land here, including released ones and any created before
                // dispose cleared the map.
                if (folder == null) throw new IllegalStateException("Folder authorization expired");
                // A missing method name falls through to notImplemented
                switch (call.method != null ? call.method : "") {
                    case "list" -> {
                        List<Map<String, Object>> entries = listDirectory(handle, folder, call);
                        mainHandler.post(() -> result.success(entries));
                    }
                    case "release" -> {
                        // Drops every token of this handle and closes its paged cursors. The ":"
                        // in the prefix stops one handle from matching another that merely begins
                        // with the same text.
                        folderUris.remove(handle);
                        for (String key : new ArrayList<>(cursors.keySet())) {
                            if (StringsKt.startsWith(key, handle + ":", false)) {
                                Cursor cursor = cursors.remove(key);
                                if (cursor != null) cursor.close();
                            }
                        }
                        mainHandler.post(() -> result.success(null));
                    }
                    case "read", "copy" -> {
                        String token = (String) call.argument("token");
                        if (token == null) throw new IllegalStateException("Missing token");
                        Uri uri = folder.get(token);
                        // A token is accepted only if an earlier list of this handle put it in the
                        // map.
                        if (uri == null) throw new IllegalStateException("File is outside authorized tree");
                        final Object reply;
                        try (var input = activity.getContentResolver().openInputStream(uri)) {
                            if (input == null) throw new IllegalArgumentException("Cannot read source");
                            // "read" returns the whole file as one byte array in memory. "copy"
                            // streams it into the target path in 131072-byte (128 KiB) chunks,
                            // replacing that file's contents, and replies null.
                            if (Intrinsics.areEqual(call.method, "read")) {
                                reply = ByteStreamsKt.readBytes(input);
                            } else {
                                String target = (String) call.argument("target");
                                if (target == null) throw new IllegalStateException("Missing target");
                                File file = new File(target);
                                try (var output = new FileOutputStream(file)) {
                                    ByteStreamsKt.copyTo(input, output, 131_072);
                                }
                                reply = null;
                            }
                        }
                        mainHandler.post(() -> result.success(reply));
                    }
                    default -> mainHandler.post(result::notImplemented);
                }
            } catch (Exception error) {
                mainHandler.post(() -> result.error("folder_access", error.getMessage(), null));
            }
        });
    }

    public List<Map<String, Object>> listDirectory(
        String handle,
        Map<String, Uri> folder,
        MethodCall call
    ) {
        // The directory is a token from an earlier listing, or "" (the default) for the picked
        // root.
        String path = (String) call.argument("directory");
        if (path == null) path = "";
        Uri parent = folder.get(path);
        if (parent == null) throw new IllegalStateException("Unknown directory");
        // The child query uses the parent's own document ID, so a subfolder token lists that
        // subfolder rather than the tree root.
        String root = DocumentsContract.getDocumentId(parent);
        Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(parent, root);
        // A negative offset clamps to 0. The limit defaults to 200 and clamps to 1..200, so 500
        // becomes 200 and 0 becomes 1.
        int offset = RangesKt.coerceAtLeast(call.argument("offset") != null ? (Integer) call.argument("offset") : 0, 0);
        int limit = RangesKt.coerceIn(call.argument("limit") != null ? (Integer) call.argument("limit") : 200, 1, 200);
        String[] projection = {
            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
            DocumentsContract.Document.COLUMN_MIME_TYPE,
            DocumentsContract.Document.COLUMN_SIZE,
        };
        List<Map<String, Object>> result = new ArrayList<>();
        String key = handle + ":" + path;
        // Offset 0 starts a fresh listing: any cursor left by an unfinished earlier pass is closed
        // and the directory is queried again. Later offsets reuse the saved cursor; if it was
        // already closed at the end, a new query is made.
        if (offset == 0) {
            Cursor old = cursors.remove(key);
            if (old != null) old.close();
        }
        Cursor cursor = cursors.get(key);
        if (cursor == null) {
            cursor = activity.getContentResolver().query(children, projection, null, null, null);
            if (cursor == null) throw new IllegalArgumentException("Cannot list authorized directory");
        }
        cursors.put(key, cursor);
        try {
            // moveToPosition fails when the offset is past the last row, which yields an empty
            // page.
            if (cursor.moveToPosition(offset)) {
                do {
                    String token = cursor.getString(0);
                    // Each listed child becomes a token usable in later list, read or copy calls
                    // on this handle.
                    folder.put(token, DocumentsContract.buildDocumentUriUsingTree(parent, token));
                    result.add(MapsKt.mapOf(
                        TuplesKt.to("token", token),
                        TuplesKt.to("name", cursor.getString(1) != null ? cursor.getString(1) : ""),
                        TuplesKt.to("directory", Intrinsics.areEqual(
                            cursor.getString(2),
                            DocumentsContract.Document.MIME_TYPE_DIR
                        )),
                        TuplesKt.to("size", cursor.isNull(3) ? 0L : cursor.getLong(3))
                    ));
                    // The loop breaks before moveToNext, so the cursor stays on the last returned
                    // row; the next page seeks by absolute offset anyway.
                    if (result.size() >= limit) break;
                } while (cursor.moveToNext());
            }
        } finally {
            // Example with 450 children and limit 200: offsets 0 and 200 each return 200 rows and
            // keep the cursor, while offset 400 returns 50. Since 400+50 >= 450, the cursor is
            // then closed and removed. This check also runs when reading a row throws.
            if (offset + result.size() >= cursor.getCount()) {
                Cursor finished = cursors.remove(key);
                if (finished != null) finished.close();
            }
        }
        return result;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for other request codes so the host can handle them. True means the result
        // was consumed, even when no pick is waiting.
        if (requestCode != pickRequestCode) return false;
        var result = pendingResult;
        if (result == null) return true;
        pendingResult = null;
        Uri tree = data != null ? data.getData() : null;
        // A cancelled picker or missing URI answers null rather than an error.
        if (resultCode != Activity.RESULT_OK || tree == null) {
            result.success(null);
            return true;
        }
        String handle = UUID.randomUUID().toString();
        Uri root;
        try {
            // Turns the tree URI into the URI of its root document, which is stored under the ""
            // token.
            root = DocumentsContract.buildDocumentUriUsingTree(
                tree,
                DocumentsContract.getTreeDocumentId(tree)
            );
        } catch (Exception error) {
            result.error("folder_pick", error.getMessage(), null);
            return true;
        }
        // The handle is registered on the executor thread and sent to Dart only afterwards, so a
        // following list call finds it.
        executor.execute(() -> {
            folderUris.put(handle, MapsKt.mutableMapOf(TuplesKt.to("", root)));
            mainHandler.post(() -> result.success(MapsKt.mapOf(TuplesKt.to("handle", handle))));
        });
        return true;
    }
}
