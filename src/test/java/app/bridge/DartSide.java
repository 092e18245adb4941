/*
 * Drives MainActivity's folder bridge as the Flutter side would. Each call is packed into a
 * MethodCall and sent on the activity's messenger with a Reply that records the answer. The
 * constructor registers FolderDocumentsProvider under AUTHORITY, so the tree URI that answerPicker
 * returns points at a folder on disk. pick must send first and answer second, because the picker
 * intent exists only after the bridge handles the call.
 */
package app.bridge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.provider.DocumentsContract;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import storage.FolderDocumentsProvider;

/** Plays the app's Dart side and the phone's folder picker for MainActivity. */
final class DartSide {
    static final String AUTHORITY = "storage.documents";
    final MainActivity activity;

    DartSide(MainActivity activity) {
        this.activity = activity;
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        Robolectric.buildContentProvider(FolderDocumentsProvider.class).create(info);
    }

    /** Sends a call with its arguments as key, value, key, value...; the reply may come later. */
    Reply send(String method, Object... arguments) {
        Map<String, Object> map = new HashMap<>();
        // Example: send("list", "handle", h, "limit", 2) builds {handle=h, limit=2}; an odd count
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < arguments.length; i += 2) map.put((String) arguments[i], arguments[i + 1]);
        Reply reply = new Reply();
        // With no handler on this channel name, the messenger stub answers notImplemented at once.
        activity.messenger.send("third-party-import-folder", new MethodCall(method, map), reply);
        return reply;
    }

    Reply call(String method, Object... arguments) {
        return send(method, arguments).await();
    }

    /** Answers the open folder picker with the folder's tree, or cancels it when folder is null. */
    void answerPicker(File folder) {
        ShadowActivity shadow = shadowOf(activity);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        // The document id is the folder's path, which the provider reads back as a File;
        // receiveResult delivers the picker's own request code to onActivityResult.
        shadow.receiveResult(picker, folder == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, folder == null
            ? null : new Intent().setData(DocumentsContract.buildTreeDocumentUri(AUTHORITY, folder.getPath())));
    }

    String pick(File folder) {
        Reply reply = send("pick");
        answerPicker(folder);
        return (String) ((Map<?, ?>) reply.await().value).get("handle");
    }

    static final class Reply implements MethodChannel.Result {
        boolean done;
        Object value;
        String error;

        public void success(Object result) {
            value = result;
            done = true;
        }

        public void error(String code, String message, Object details) {
            error = code + ": " + message;
            done = true;
        }

        public void notImplemented() {
            error = "notImplemented";
            done = true;
        }

        /** Waits for the bridge's executor, running the replies it posts to the main thread. */
        Reply await() {
            // Up to 500 rounds of running queued main-looper tasks and parking 10 ms, so about
            // five seconds before failing with "no reply".
            for (int i = 0; !done && i < 500; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (!done) LockSupport.parkNanos(10_000_000);
            }
            if (!done) throw new AssertionError("no reply");
            return this;
        }
    }
}
