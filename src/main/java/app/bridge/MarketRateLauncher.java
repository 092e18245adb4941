package app.bridge;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

/**
 * 内部核心评分跳应用市场模块
 */
public final class MarketRateLauncher {

    public static final  String TAG = "MarketRateLauncher";
    public static final  String HEYTAP_PACKAGE = "com.heytap.market";
    public static final  String OPPO_PACKAGE = "com.oppo.market";
    public static final  String COMMENT_URI_PREFIX = "oaps://mk/developer/comment?pkg=";
    /** 直达评论页所需的应用市场最低 versionCode */
    public static final  long MIN_COMMENT_VERSION_CODE = 84000L;

    public static final  MarketRateLauncher INSTANCE = new MarketRateLauncher();

    /**
     * Uses the PackageInfoFlags overload on API 33+ and the int-flags overload below that; on API
     * 28+ the long version code is read. Returns -1 when the package is absent or the lookup
     * throws, so callers can compare against positive thresholds.
     */
    public long getVersionCode(final Activity activity, final String pkg) {
        try {
            final PackageInfo info;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                info = activity.getPackageManager()
                    .getPackageInfo(pkg, PackageManager.PackageInfoFlags.of(0));
            } else {
                //noinspection deprecation
                info = activity.getPackageManager().getPackageInfo(pkg, 0);
            }
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
        } catch (final PackageManager.NameNotFoundException ignored) {
            return -1;
        } catch (final Exception e) {
            Log.w(TAG, "getVersionCode " + pkg + ": " + e.getMessage());
            return -1;
        }
    }

    /**
     * A package that reports versionCode 0 counts as not installed, as does a missing one (-1).
     */
    public boolean isInstalled(final Activity activity, final String pkg) {
        return getVersionCode(activity, pkg) > 0;
    }

    /**
     * @param pkg 限定投递包名；null 表示不限定
     * @param useDetailsFlags 为 true 时添加 NEW_TASK
     */
    public boolean jumpApp(
        final Activity activity,
        final Uri uri,
        final String pkg,
        final boolean useDetailsFlags
    ) {
        try {
            final Intent i = new Intent(Intent.ACTION_VIEW, uri);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            if (useDetailsFlags) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // With a null pkg the intent stays implicit, so the system resolves a handler or shows
            // a chooser.
            if (pkg != null) {
                i.setPackage(pkg);
            }
            // Any exception from startActivity, such as no activity handling the URI in the named
            // package, is caught and reported as false so callers can try their next option.
            activity.startActivity(i);
            return true;
        } catch (final Exception e) {
            Log.w(TAG, "jumpApp failed uri=" + uri + " pkg=" + pkg + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * 一键：能直达评论页则直达；否则走应用市场详情页。
     */
    public boolean launchMarketComment(final Activity activity, final String packageName) {
        // Catches "" and whitespace-only names before any URI is built from them.
        if (StringsKt.isBlank(packageName)) {
            Log.w(TAG, "packageName blank");
            return false;
        }
        if (jumpToOppoComment(activity, packageName)) {
            return true;
        }
        return jumpToMarketDetails(activity, packageName);
    }

    /**
     * 依次尝试已安装的应用市场打开详情页，均失败时不限定包名再投递一次。
     */
    public boolean jumpToMarketDetails(final Activity activity, final String packageName) {
        final Uri uri = Uri.parse("market://details?id=" + packageName);

        final String[] appMarkets = new String[]{
                HEYTAP_PACKAGE,
                OPPO_PACKAGE,
                "com.bbk.appstore",
                "com.huawei.appmarket",
                "com.xiaomi.market",
                "com.sec.android.app.samsungapps",
                "com.tencent.android.qqdownloader",
        };

        // Array order is priority order: the first installed market that starts successfully wins,
        // and a market whose launch fails falls through to the next.
        for (final String pkg : ArraysKt.asList(appMarkets)) {
            if (isInstalled(activity, pkg)) {
                if (jumpApp(activity, uri, pkg, /*useDetailsFlags*/true)) {
                    return true;
                }
            }
        }
        // 各商店均被拦截/或未命中时，系统选择器投递（仍需 NEW_TASK）
        return jumpApp(activity, uri, /*pkg*/null, true);
    }

    public boolean jumpToOppoComment(final Activity activity, final String packageName) {
        final Uri uri = Uri.parse(COMMENT_URI_PREFIX + packageName);
        // A market that is not installed yields -1 and is skipped, as is one at 83999; at 84000 or
        // above it is tried. Unlike the details path, no NEW_TASK flag is added here.
        if (getVersionCode(activity, HEYTAP_PACKAGE) >= MIN_COMMENT_VERSION_CODE) {
            if (jumpApp(activity, uri, HEYTAP_PACKAGE, false)) return true;
        }
        if (getVersionCode(activity, OPPO_PACKAGE) >= MIN_COMMENT_VERSION_CODE) {
            if (jumpApp(activity, uri, OPPO_PACKAGE, false)) return true;
        }
        return false;
    }
}
