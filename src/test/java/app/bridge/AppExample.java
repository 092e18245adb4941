/*
 * Runs the whole folder flow once against a folder on disk and prints each answer instead of
 * asserting. DartSide opens the picker and answers it with the folder. List, read, copy and
 * release then reuse the returned handle, and the last list shows the error that follows release.
 */
package app.bridge;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts MainActivity, serves the folder -Dfolder through the storage stand-in and plays the Dart
 * side: pick, list, read, copy, release; then rates the package -Dpkg.
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {
    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartSide dart = new DartSide(activity);
        // The folder property defaults to the working directory.
        String handle = dart.pick(new File(System.getProperty("folder", ".")).getAbsoluteFile());
        System.out.println("pick: " + handle);
        List<?> root = (List<?>) dart.call("list", "handle", handle).value;
        System.out.println("list: " + root);
        Object file = null;
        // Prints each sub-folder's listing by its token and keeps the token of the first plain
        // file for read and copy; if the root holds no files, file stays null.
        for (Object entry : root) {
            Map<?, ?> map = (Map<?, ?>) entry;
            if (map.get("directory").equals(true)) {
                System.out.println("list " + map.get("name") + ": " + dart.call("list", "handle", handle, "directory", map.get("token")).value);
            } else if (file == null) {
                file = map.get("token");
            }
        }
        System.out.println("read: " + new String((byte[]) dart.call("read", "handle", handle, "token", file).value));
        File target = File.createTempFile("copy", null);
        dart.call("copy", "handle", handle, "token", file, "target", target.getPath());
        System.out.println("copy: " + target.length() + " bytes to " + target);
        System.out.println("release: " + dart.call("release", "handle", handle).value);
        // Expected to fail, since release forgets the handle.
        System.out.println("list after release: " + dart.call("list", "handle", handle).error);
        // Defaults to this app's own package; the intent the launcher started is printed as a URI.
        String pkg = System.getProperty("pkg", activity.getPackageName());
        System.out.println("launchMarketComment: " + MarketRateLauncher.INSTANCE.launchMarketComment(activity, pkg)
            + " " + shadowOf(activity).getNextStartedActivity().toUri(0));
    }
}
