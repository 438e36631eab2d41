/*
 * Prepares and installs a WeChat pay plugin jar. init picks the plugin package by channel and
 * computes three paths: an install path on external storage, the asset path and a download path in
 * internal storage. It then copies the plugin to the install path, records its MD5 in an encoded
 * verify file and sets the ready and needsUpdate flags. attachToActivity reuses the installed file
 * only when its MD5 still matches the recorded one; otherwise it copies again before installing
 * the apk and starting the install watcher. All state is static, so init must run before the other
 * methods.
 */
package cn.uc.paysdk.core.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import cn.uc.paysdk.base.crypto.CryptoException;
import cn.uc.paysdk.base.crypto.CryptoUtils;
import cn.uc.paysdk.base.util.PackageUtils;
import cn.uc.paysdk.base.util.StorageUtils;
import cn.uc.paysdk.report.StatReporter;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.utils.FileUtils;
import cn.uc.paysdk.lib.utils.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class WeixinPluginLoader {
    private static final String LOG_TAG = "WeiXinPayUtil";
    /**
     * 1048576 bytes is 1 MiB; hasEnoughStorage requires strictly more free space than this.
     */
    private static final int MIN_FREE_SPACE = 1048576;

    private static final String PLUGIN_DIR = "UCPaySDK/jars";
    private static final String SD_DATA_DIR = "secpay/data";
    private static final String APK_DIR = "apks";
    private static final String PLUGIN_JAR_NAME = "weixin_security_plugin.jar";

    public static final String PP_PLUGIN_PACKAGE = "cn.uc.paysdk.security.plugin.pp";
    public static final String JY_PLUGIN_PACKAGE = "cn.uc.paysdk.security.plugin.jy";

    /**
     * Set by init to PP_PLUGIN_PACKAGE for the "PP" channel (case-insensitive) and to
     * JY_PLUGIN_PACKAGE for every other channel.
     */
    static String pluginPackage;
    /** 插件释放后的路径 */
    private static String installedPath;
    /** 校验文件路径 */
    private static String verifyPath;
    /** 内置插件路径 */
    private static String assetPath;
    /** 插件下载路径 */
    private static String downloadPath;

    /** 插件对应的版本号 */
    private static int installedVersion = -1;

    /**
     * The verify file sits beside the installed jar under the same name plus this suffix.
     */
    private static final String VERIFY_SUFFIX = "_verify";

    /**
     * Created in init; until then it is null, and the start and stop calls are skipped.
     */
    private static PackageInstallWatcher installWatcher;

    /** 路径解析及插件复制接口 */
    private interface PluginPathResolver {
        String resolveInstallPath(Context context);
        boolean copyAssetToInstall();
        boolean copyDownloadToInstall();
    }

    /** 默认路径实现 */
    static class DefaultPluginPaths implements PluginPathResolver {
        @Override
        public String resolveInstallPath(Context context) {
            // Gives <external storage>/secpay/data/<app package>/apks/weixin_security_plugin.jar,
            // so each host app gets its own install location.
            return Environment.getExternalStorageDirectory() + File.separator + SD_DATA_DIR + File.separator + context.getPackageName()
                    + File.separator + APK_DIR + File.separator + PLUGIN_JAR_NAME;
        }

        @Override
        public boolean copyAssetToInstall() {
            // Both copy methods read the static paths that init assigns, so they only work after
            // init.
            return AssetUtils.copyAsset(assetPath, installedPath);
        }

        @Override
        public boolean copyDownloadToInstall() {
            return FileUtils.copyFile(downloadPath, installedPath);
        }
    }

    /**
     * Null until init runs; prepareAndVerify dereferences it without checking.
     */
    private static PluginPathResolver pathResolver;

    public static void stopInstallWatch() {
        if (installWatcher != null) { installWatcher.stopWatch(); }
    }

    public static void attachToActivity(Activity activity) {
        // An intact plugin skips copying; otherwise a fresh copy must succeed and be recorded, or
        // nothing is installed.
        if (!isPluginIntact() && !prepareAndVerify(activity)) {
            return;
        }
        PackageUtils.installApk(activity, installedPath);
        if (installWatcher != null) { installWatcher.startWatch(activity); }
    }

    public static void init(Context context, String gameChannelId) {
        // The paths must be set before prepareAndVerify runs, and checkPluginStatus relies on the
        // installedVersion that prepareAndVerify leaves behind.
        pathResolver = new DefaultPluginPaths();
        installWatcher = new PackageInstallWatcher();

        if ("PP".equalsIgnoreCase(gameChannelId)) {
            pluginPackage = PP_PLUGIN_PACKAGE;
        } else {
            pluginPackage = JY_PLUGIN_PACKAGE;
        }

        Logs.d(LOG_TAG, "初始化微信插件apk包名：" + pluginPackage);

        installedPath = pathResolver.resolveInstallPath(context);
        verifyPath = installedPath + VERIFY_SUFFIX;
        Logs.d(LOG_TAG, "初始化微信插件apk释放后路径：" + installedPath);

        assetPath = PLUGIN_DIR + File.separator + PLUGIN_JAR_NAME;
        Logs.d(LOG_TAG, "初始化微信插件apk在assets中的路径：" + assetPath);

        String installDir;
        if ("PP".equalsIgnoreCase(gameChannelId)) {
            // The download path depends on the channel: for "PP" it is
            // <filesDir>/UCPaySDK/jars/weixin_security_plugin.jar, and for other channels the same
            // layout under the cache dir.
            installDir = context.getFilesDir().getAbsolutePath();
        } else {
            installDir = context.getCacheDir().getAbsolutePath();
        }
        downloadPath = installDir + File.separator + PLUGIN_DIR + File.separator + PLUGIN_JAR_NAME;
        Logs.d(LOG_TAG, "微信插件apk下载路径：" + downloadPath);

        prepareAndVerify(context);
        checkPluginStatus(context);
    }

    public static boolean prepareAndVerify(Context context) {
        // A storage check failure returns false before anything is copied, leaving
        // installedVersion unchanged.
        if (!hasEnoughStorage()) return false;

        boolean copied = false;
        if (isAssetPluginPresent(context)) {
            copied = pathResolver.copyAssetToInstall();
            if (copied) {
                // installedVersion only changes when the asset copy succeeds; a failed copy keeps
                // the previous value, initially -1.
                installedVersion = PackageUtils.getApkVersionCode(context, installedPath);
            }
            else if (StorageUtils.isExternalStorageAvailable()) {
                // The failure is reported only when external storage is available.
                StatReporter.report("init", "init.wxplugin_from_assets_error", "");
            }
        }
        else {
            Logs.w(LOG_TAG, 6039, "微信支付插件不在assets中");
        }

        int downloaded = getDownloadedVersion(context);
        // For example, an asset version of 3 and a download version of 5 overwrite the install
        // file with the download and set installedVersion to 5. With no download file, downloaded
        // is -1 and never exceeds installedVersion. A failed replacement leaves copied as the
        // asset result.
        if (installedVersion < downloaded) {
            boolean replaced = pathResolver.copyDownloadToInstall();
            if (replaced) {
                installedVersion = downloaded;
                copied = true;
            }
        }
        // Only a plugin copied here from the assets or the download is recorded as verified.
        return copied && recordPluginMd5();
    }

    public static String getPluginPackageName() {
        return pluginPackage;
    }

    public static boolean isPluginInstalled(Context context) {
        return PackageUtils.isPackageInstalled(context, pluginPackage);
    }

    private static boolean ready = false;
    private static boolean needsUpdate;

    /**
     * Sets ready and needsUpdate by comparing the system-installed plugin version with
     * installedVersion. Example: system 4 and installed 6 with enough storage gives ready and
     * needsUpdate both true. Without enough storage, needsUpdate is false and ready depends on
     * whether the package is installed.
     */
    public static void checkPluginStatus(Context context) {
        if (!isWeixinInstalled(context)) {
            ready = false;
            needsUpdate = false;
            return;
        }
        int sysVersion = PackageUtils.getInstalledVersionCode(context, pluginPackage);
        // SDK和系统均不存在微信插件
        if (sysVersion == -1 && installedVersion == -1) {
            ready = false;
            needsUpdate = false;
            return;
        }
        // This also covers installedVersion -1 with any installed system version, so ready becomes
        // true with nothing to update.
        if (sysVersion >= installedVersion){
            // 系统中插件版本不低于SDK中的版本
            ready = true;
            needsUpdate = false;
        } else {
            // 系统中微信插件已过期，需要判断是否可以使用SDK中的较新版本的插件
            if (!hasEnoughStorage()) {
                // SD卡检测失败无法进行更新
                needsUpdate = false;
                // This branch is reached when the system version is lower than installedVersion,
                // including a system version of -1, so the package-installed check decides whether
                // an older plugin exists.
                if (!isPluginInstalled(context)) {
                    // 系统中还没有插件
                    ready = false;
                } else {
                    // 使用系统中的旧版本
                    ready = true;
                }
            } else {
                ready = true;
                needsUpdate = true;
            }
        }
    }

    public static boolean isPluginReady() {
        return ready;
    }

    public static boolean isPluginNeedsUpdate() {
        return needsUpdate;
    }

    public static boolean isWeixinInstalled(Context context) {
        return PackageUtils.isPackageInstalled(context, "com.tencent.mm");
    }

    /**
     * Uses the same -1 marker as installedVersion when no downloaded file exists, so the
     * comparison in prepareAndVerify fails.
     */
    private static int getDownloadedVersion(Context context) {
        File file = new File(downloadPath);
        if (!file.exists()) return -1;
        return PackageUtils.getApkVersionCode(context, downloadPath);
    }

    private static boolean isAssetPluginPresent(Context context) {
        try {
            // The stream is opened only to test that the asset exists; any exception counts as
            // absent.
            InputStream in = context.getAssets().open(assetPath);
            in.close();
            return true;
        }
        catch (Exception e) {
            Logs.w(LOG_TAG, 6024, "asset中不存在apk：" + assetPath);
        }
        return false;
    }

    private static boolean hasEnoughStorage() {
        long freeSize = StorageUtils.getAvailableSize();
        Logs.d(LOG_TAG, "SD卡剩余空间：" + freeSize);
        // Free space is logged before the check, and both conditions must hold.
        return StorageUtils.isExternalStorageAvailable() && freeSize > MIN_FREE_SPACE;
    }

    /** 将插件的md5写入校验文件 */
    private static boolean recordPluginMd5() {
        // The MD5 is encoded with CryptoUtils.encode before being written; readVerifyMd5 reverses
        // this with decode, so the two must stay in step. An empty MD5 or an encoding failure
        // returns false.
        String md5 = CryptoUtils.fileMd5(installedPath);
        if (!TextUtils.isEmpty(md5)) {
            try {
                byte[] binary = CryptoUtils.encode(md5);
                return FileUtils.writeFile(verifyPath, binary);
            }
            catch (CryptoException e) { e.printStackTrace(); }
        }
        return false;
    }

    /**
     * Returns false if either file is missing, either MD5 is empty or they differ; only a real
     * mismatch is reported as a stat event.
     */
    private static boolean isPluginIntact() {
        File installedFile = new File(installedPath);
        File verifyFile = new File(verifyPath);
        if (!installedFile.exists() || !verifyFile.exists()) {
            return false;
        }

        String installedMd5 = CryptoUtils.fileMd5(installedPath);
        if (!TextUtils.isEmpty(installedMd5)) {
            String verifyMd5 = readVerifyMd5();
            if (!TextUtils.isEmpty(verifyMd5)) {
                boolean equal = TextUtils.equals(installedMd5, verifyMd5);
                if (!equal) {
                    StatReporter.report("init", "init.wxplugin_md5_error", "");
                }
                return equal;
            }
        }
        return false;
    }

    private static String readVerifyMd5() {
        String verifyMd5 = null;
        try {
            InputStream in = new FileInputStream(new File(verifyPath));
            byte[] content = StreamUtils.readBytes(in);
            // Any failure while reading or decoding is logged and yields null, which
            // isPluginIntact treats as not intact.
            verifyMd5 = CryptoUtils.decode(content);
        } catch (Exception e) {
            Logs.e(LOG_TAG, 6025, "从校验文件读取md5失败：" + e.toString(), "");
            verifyMd5 = null;
        }
        return verifyMd5;
    }

}
