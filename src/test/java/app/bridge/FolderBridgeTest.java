/*
 * Checks the folder bridge end to end through DartSide: picking, listing with paging, reading and
 * copying listed files, releasing handles and activity teardown. Each test builds a fresh picked
 * folder holding a.txt, b.txt and sub/c.txt, starts MainActivity and registers the documents
 * provider. Tokens for read and copy come from an earlier list call, and a raw path is expected to
 * be refused.
 */
package app.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FolderBridgeTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    ActivityController<MainActivity> controller;
    DartSide dart;
    File folder;

    @Before
    public void setUp() throws Exception {
        folder = temp.newFolder("picked");
        // The files hold 5, 6 and 7 bytes, which the size and copy checks below rely on.
        Files.writeString(folder.toPath().resolve("a.txt"), "alpha");
        Files.writeString(folder.toPath().resolve("b.txt"), "bravo!");
        Files.createDirectories(folder.toPath().resolve("sub"));
        Files.writeString(folder.toPath().resolve("sub/c.txt"), "charlie");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        dart = new DartSide(controller.get());
    }

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> list(Object... arguments) {
        return (List<Map<String, Object>>) dart.call("list", arguments).value;
    }

    String token(String handle, String name) {
        // Looks the name up in the root listing only; a missing name makes get throw
        // NoSuchElementException.
        return (String) list("handle", handle).stream().filter(e -> e.get("name").equals(name)).findFirst().get().get("token");
    }

    @Test
    public void pickOpensTheFolderPickerAndAnswersAHandle() {
        DartSide.Reply reply = dart.send("pick");
        var picker = shadowOf(dart.activity).peekNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        // The bridge is expected to tag the picker with request code 43172, which MainActivity
        // routes back to it.
        assertEquals(43172, picker.requestCode);
        dart.answerPicker(folder);
        assertTrue(((Map<?, ?>) reply.await().value).get("handle") instanceof String);
    }

    @Test
    public void pickIsBusyWhileOpenAndCancelAnswersNull() {
        DartSide.Reply first = dart.send("pick");
        // A second pick while the first is open fails at once with code busy.
        assertEquals("busy: Folder picker already active", dart.call("pick").error);
        dart.answerPicker(null);
        assertTrue(first.await().done);
        // Cancelling answers success with a null value, not an error.
        assertNull(first.value);
        assertNull(first.error);
    }

    @Test
    public void listGivesTheRootAndASubFolderByItsToken() {
        String handle = dart.pick(folder);
        List<Map<String, Object>> root = list("handle", handle);
        // Three entries in name order (a.txt, b.txt, sub), so index 2 is the directory; sizes
        // arrive as Long.
        assertEquals(3, root.size());
        assertEquals("a.txt", root.get(0).get("name"));
        assertEquals(false, root.get(0).get("directory"));
        assertEquals(5L, root.get(0).get("size"));
        assertEquals(true, root.get(2).get("directory"));
        List<Map<String, Object>> sub = list("handle", handle, "directory", root.get(2).get("token"));
        assertEquals(1, sub.size());
        assertEquals("c.txt", sub.get(0).get("name"));
        assertEquals(7L, sub.get(0).get("size"));
    }

    @Test
    public void listPagesFromOffsetPlusCountAndRefusesUnknownDirectories() {
        String handle = dart.pick(folder);
        List<Map<String, Object>> first = list("handle", handle, "limit", 2);
        assertEquals(2, first.size());
        // Offset 2 with limit 2 leaves only the third entry, and an offset past the end gives an
        // empty list rather than an error.
        List<Map<String, Object>> next = list("handle", handle, "offset", 2, "limit", 2);
        assertEquals(1, next.size());
        assertEquals("sub", next.get(0).get("name"));
        assertTrue(list("handle", handle, "offset", 5).isEmpty());
        // A directory token the bridge never handed out is refused.
        assertEquals("folder_access: Unknown directory", dart.call("list", "handle", handle, "directory", "nowhere").error);
    }

    @Test
    public void readGivesTheBytesOfAListedFileOnly() {
        String handle = dart.pick(folder);
        assertArrayEquals("alpha".getBytes(), (byte[]) dart.call("read", "handle", handle, "token", token(handle, "a.txt")).value);
        String outside = new File(folder, "sub/c.txt").getPath();
        // c.txt does lie inside the picked folder, but its path was never listed from the root, so
        // it is refused as a token.
        assertEquals("folder_access: File is outside authorized tree", dart.call("read", "handle", handle, "token", outside).error);
    }

    @Test
    public void copyWritesAListedFileToTheTarget() throws Exception {
        String handle = dart.pick(folder);
        String token = token(handle, "b.txt");
        File target = new File(temp.getRoot(), "copy.txt");
        assertNull(dart.call("copy", "handle", handle, "token", token, "target", target.getPath()).error);
        assertEquals("bravo!", Files.readString(target.toPath()));
        assertEquals("folder_access: Missing target", dart.call("copy", "handle", handle, "token", token).error);
    }

    @Test
    public void releaseForgetsTheHandleAndClosesItsListings() {
        String handle = dart.pick(folder);
        // Limit 1 leaves two entries unread, so the bridge keeps an open listing in cursors until
        // release closes it.
        list("handle", handle, "limit", 1);
        assertFalse(dart.activity.folderBridge.cursors.isEmpty());
        assertNull(dart.call("release", "handle", handle).error);
        assertTrue(dart.activity.folderBridge.cursors.isEmpty());
        assertEquals("folder_access: Folder authorization expired", dart.call("list", "handle", handle).error);
        // A call with no handle at all gives a different error than a released one.
        assertEquals("folder_access: Missing handle", dart.call("list").error);
    }

    @Test
    public void unknownMethodsAreNotImplemented() {
        assertEquals("notImplemented", dart.call("rename", "handle", dart.pick(folder)).error);
    }

    @Test
    public void destroyAnswersAnOpenPickWithNullAndUnregistersTheChannel() {
        DartSide.Reply pick = dart.send("pick");
        // Destroy answers the open pick synchronously, so done is checked without await.
        controller.pause().stop().destroy();
        assertTrue(pick.done);
        assertNull(pick.value);
        // After dispose the channel has no handler, so the messenger stub answers notImplemented.
        assertEquals("notImplemented", dart.call("pick").error);
    }

    @Test
    public void otherRequestCodesGoToSuperAndLeaveThePickOpen() {
        DartSide.Reply pick = dart.send("pick");
        // A foreign request code must not complete the pick; the later picker answer still does.
        dart.activity.onActivityResult(1, Activity.RESULT_OK, new Intent());
        assertFalse(pick.done);
        dart.answerPicker(folder);
        assertTrue(pick.await().value instanceof Map);
    }
}
