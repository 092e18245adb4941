package app.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The app's start: joins the folder channel to the messenger that the Dart side calls through.
 */
public class MainActivity extends Activity {
    public final no.d_2 messenger = new no.d_2();
    public ThirdPartyImportFolderBridge folderBridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        folderBridge = new ThirdPartyImportFolderBridge(this, messenger);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!folderBridge.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        folderBridge.dispose();
        super.onDestroy();
    }
}
