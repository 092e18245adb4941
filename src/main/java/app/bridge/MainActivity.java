/*
 * Creates the folder bridge on this activity's messenger in onCreate, offers it every activity
 * result before Activity's own handling, and disposes of it in onDestroy.
 */
package app.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * The app's start: joins the folder channel to the messenger that the Dart side calls through.
 */
public class MainActivity extends Activity {
    public final BinaryMessenger messenger = new BinaryMessenger();
    public ThirdPartyImportFolderBridge folderBridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        folderBridge = new ThirdPartyImportFolderBridge(this, messenger);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results the bridge declines reach super, so other request codes keep Activity's
        // default handling.
        if (!folderBridge.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Disposed before super; the tests expect this to answer an open pick with null.
        folderBridge.dispose();
        super.onDestroy();
    }
}
