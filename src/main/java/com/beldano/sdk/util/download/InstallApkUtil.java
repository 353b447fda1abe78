/*
 * checkPermission stores the path in APK_FILE_PATH, then either sends the player to the
 * unknown-sources settings screen or calls installApk straight away. installApk fires an
 * ACTION_VIEW intent with the APK MIME type. apkIsIntact lets callers check a downloaded file
 * before installing it.
 */
package com.beldano.sdk.util.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Installs a downloaded APK through the system installer, first asking for the right to install
 * unknown apps where Android needs it.
 */
public class InstallApkUtil {

    /**
     * Request code of the unknown-sources settings screen; the SDK's onActivityResult resumes the
     * install on it.
     */
    public static final int CODE_APPLY_INSTALL_UNKNOWN_APP = 0x5a12;

    /**
     * The APK waiting for that permission.
     */
    public static volatile String APK_FILE_PATH;

    /**
     * True when the file exists and the package manager can read it as an APK.
     */
    public static boolean apkIsIntact(Context context, String path) {
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        // getPackageArchiveInfo returns null when the file cannot be parsed as a package, for
        // example a truncated download.
        return context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
    }

    /**
     * Installs the APK, or on Android 8+ without the install right opens its settings screen first.
     */
    public static void checkPermission(Activity activity, String apkPath) {
        // The path is stored before the branch, so it is still available when the settings screen
        // returns.
        APK_FILE_PATH = apkPath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, CODE_APPLY_INSTALL_UNKNOWN_APP);
            return;
        }
        installApk(activity, new File(apkPath));
    }

    /**
     * Opens the system installer on the file; from Android 7 on the file is shared through the
     * SDK's FileProvider (authority: package name + ".awsdk.fileprovider").
     */
    public static void installApk(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".awsdk.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK opens the installer in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
