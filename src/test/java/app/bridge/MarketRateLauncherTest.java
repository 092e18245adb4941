/*
 * Checks MarketRateLauncher's choice of store against packages faked in Robolectric's package
 * manager. Each case reads the intents the launcher started, in order, through the activity's
 * shadow. The tests expect the comment page only from a HeyTap or OPPO market at version 84000 or
 * above. Otherwise they expect a market details page aimed at the first installed store.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarketRateLauncherTest {
    final MarketRateLauncher launcher = MarketRateLauncher.INSTANCE;
    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * Installing a package again replaces its version, which the tests use to downgrade a store
     * between calls.
     */
    void install(String pkg, long versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.setLongVersionCode(versionCode);
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** The one intent started since the last call, checked by its URI, package and NEW_TASK. */
    void assertStarted(String uri, String pkg, boolean newTask) {
        // getNextStartedActivity removes the intent it returns, so the final null check proves
        // exactly one was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
        assertEquals(pkg, intent.getPackage());
        assertEquals(newTask, (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void launchMarketCommentOpensTheCommentPageOrFallsBackToDetails() {
        // A blank package name starts nothing and answers false.
        assertFalse(launcher.launchMarketComment(activity, " "));
        assertNull(shadowOf(activity).getNextStartedActivity());
        install("com.heytap.market", 84000);
        assertTrue(launcher.launchMarketComment(activity, "app.bridge"));
        assertStarted("oaps://mk/developer/comment?pkg=app.bridge", "com.heytap.market", false);
        // One below the threshold drops to the details URI, still aimed at HeyTap but now with
        // NEW_TASK.
        install("com.heytap.market", 83999);
        assertTrue(launcher.launchMarketComment(activity, "app.bridge"));
        assertStarted("market://details?id=app.bridge", "com.heytap.market", true);
    }

    @Test
    public void jumpToOppoCommentTriesOppoAfterAnOldHeyTap() {
        install("com.heytap.market", 83999);
        install("com.oppo.market", 84000);
        // With HeyTap too old, the OPPO market at 84000 gets the comment page.
        assertTrue(launcher.jumpToOppoComment(activity, "app.bridge"));
        assertStarted("oaps://mk/developer/comment?pkg=app.bridge", "com.oppo.market", false);
        install("com.oppo.market", 83999);
        // With both below 84000 the comment path gives up instead of falling back to details.
        assertFalse(launcher.jumpToOppoComment(activity, "app.bridge"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void jumpToMarketDetailsTakesTheFirstInstalledStoreOrNone() {
        // With no known store installed the intent has no package; it still counts as started
        // because Robolectric does not check activities by default.
        assertTrue(launcher.jumpToMarketDetails(activity, "app.bridge"));
        assertStarted("market://details?id=app.bridge", null, true);
        install("com.xiaomi.market", 1);
        install("com.bbk.appstore", 1);
        // With both installed, com.bbk.appstore is chosen over com.xiaomi.market.
        assertTrue(launcher.jumpToMarketDetails(activity, "app.bridge"));
        assertStarted("market://details?id=app.bridge", "com.bbk.appstore", true);
    }

    @Test
    public void versionCodeIsMinusOneForAMissingPackage() {
        install("com.oppo.market", 84000);
        assertEquals(84000, launcher.getVersionCode(activity, "com.oppo.market"));
        assertTrue(launcher.isInstalled(activity, "com.oppo.market"));
        assertEquals(-1, launcher.getVersionCode(activity, "com.missing"));
        assertFalse(launcher.isInstalled(activity, "com.missing"));
    }

    @Test
    public void jumpAppFailsWhenNothingTakesTheIntentAndTheNextStoreIsTried() {
        // From here startActivity throws when no activity matches, so jumpApp is expected to
        // return false.
        shadowOf(activity.getApplication()).checkActivities(true);
        Uri uri = Uri.parse("market://details?id=app.bridge");
        assertFalse(launcher.jumpApp(activity, uri, null, true));
        install("com.bbk.appstore", 1);
        install("com.xiaomi.market", 1);
        ComponentName store = new ComponentName("com.xiaomi.market", "com.xiaomi.market.Details");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        // Only the xiaomi store gets a market VIEW activity, so the installed but unresolvable bbk
        // store fails and the launcher moves on to xiaomi.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(store, filter);
        assertTrue(launcher.jumpToMarketDetails(activity, "app.bridge"));
        assertStarted("market://details?id=app.bridge", "com.xiaomi.market", true);
    }
}
