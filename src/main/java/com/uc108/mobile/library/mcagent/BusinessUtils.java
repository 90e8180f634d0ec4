/*
 * Keeps the Activity passed to init, and the extras of the Intent that launched it, in static
 * fields for static helpers. The directory helpers build paths under external storage when
 * DeviceUtils reports SD card support, and under the app's files directory otherwise. They create
 * each folder with a single mkdir. Native methods supply app configuration such as the app code
 * and recommender ID. init must run first because most helpers dereference the stored Activity;
 * onDestroy clears that state.
 */
package com.uc108.mobile.library.mcagent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.uc108.mobile.library.mcagent.struct.LaunchParamInfo;

import java.io.File;

public class BusinessUtils {
    /**
     * Set by init and cleared by onDestroy; every helper except getUpdateDirectory(Context) and
     * notifyPlatformToUpdateGame dereferences it without a null check.
     */
    private static Activity sActivity;
    /**
     * Extras read once in init; may be null when the Intent carries none.
     */
    private static Bundle sBundle;
    private static final String ENGINE_VERSION_STRING = "1.2.20160530";
    private static final String ENGINE_VERSION_CODE = "9";

    /**
     * mkdir creates one level only, so the hidden package folder is made before "temp". Example:
     * package com.example.game gives <external>/.com.example.game/temp, or <filesDir>/temp without
     * an SD card.
     */
    private static void makeTempDir() {
        String pkName = sActivity.getPackageName();
        String uri = Environment.getExternalStorageDirectory().getPath() +
                "/." + pkName;
        if (DeviceUtils.isSdCardSupported()) {
            File directory = new File(uri);
            if (!directory.exists()) {
                directory.mkdir();
            }
            uri += "/temp";
            File dir = new File(uri);
            if (!dir.exists()) {
                dir.mkdir();
            }
        } else {
            uri = sActivity.getFilesDir().getAbsolutePath() + "/temp";
            File directory = new File(uri);
            if (!directory.exists()) {
                directory.mkdir();
            }
        }
    }

    public static void init(Activity activity) {
        sActivity = activity;
        // makeTempDir runs after sActivity is set because it reads the package name and files
        // directory from it.
        makeTempDir();
        sBundle = sActivity.getIntent().getExtras();
    }

    public static void onDestroy(Activity activity) {
        // State is cleared only when the Activity being destroyed is the stored one, so an
        // Activity that called init later is kept.
        if (sActivity == activity) {
            sActivity = null;
            sBundle = null;
        }
    }

    public static String getCommonDirectory() {
        String resultDir = "";
        if (DeviceUtils.isSdCardSupported()) {
            // This folder sits at the root of external storage and is shared rather than per
            // package.
            resultDir = Environment.getExternalStorageDirectory().getPath() +
                    "/tcy/";
            File directory = new File(resultDir);
            if (!directory.exists()) {
                directory.mkdir();
            }
        } else {
            resultDir = sActivity.getFilesDir().getAbsolutePath() + "/tcy/";
            File directory = new File(resultDir);
            if (!directory.exists()) {
                directory.mkdir();
            }
        }
        return resultDir;
    }

    public static String getEngineVersion() {
        return ENGINE_VERSION_STRING;
    }

    public static String getTempDirectory() {
        // The temp folder is ensured first so the returned path exists. Unlike the folder
        // makeTempDir creates, the returned path ends with a slash.
        makeTempDir();
        String resultDir = "";
        if (DeviceUtils.isSdCardSupported()) {
            String pkName = sActivity.getPackageName();
            resultDir = Environment.getExternalStorageDirectory().getPath() +
                    "/." + pkName + "/temp/";
        } else {
            resultDir = sActivity.getFilesDir().getAbsolutePath() + "/temp/";
            File directory = new File(resultDir);
            if (!directory.exists()) {
                directory.mkdir();
            }
        }
        return resultDir;
    }

    private static final String UPDATE_DIR = "/Update/";
    public static String getUpdateDirectory() {
        // Always under internal files, whatever the SD card state.
        String resultDir = sActivity.getFilesDir().getAbsolutePath() + UPDATE_DIR;
        File directory = new File(resultDir);
        if (!directory.exists()) {
            directory.mkdir();
        }
        return resultDir;
    }

    private static final String CLOAKROOM_FOLDERNAME = "/.Cloakroom/";
    public static String getCloakroomDirectory() {
        String resultDir = sActivity.getFilesDir().getAbsolutePath() + CLOAKROOM_FOLDERNAME;
        File directory = new File(resultDir);
        if (!directory.exists()) {
            directory.mkdir();
        }
        return resultDir;
    }

    public static String getUpdateDirectory(Context ctx) {
        // Same as the no-argument version but uses the given Context, so it works without init.
        String resultDir = ctx.getFilesDir().getAbsolutePath() + UPDATE_DIR;
        File directory = new File(resultDir);
        if (!directory.exists()) {
            directory.mkdir();
        }
        return resultDir;
    }

    public static String getRecommendInfoPath() {
        // The folder is named by the native app code, e.g. <filesDir>/<appCode>/.
        String resultDir = sActivity.getFilesDir().getAbsolutePath() + "/"
                + nativeGetAppCode() + "/";
        File directory = new File(resultDir);
        if (!directory.exists()) {
            directory.mkdir();
        }
        return resultDir;
    }

    public static void notifyPlatformToUpdateGame(String packName) {
        if (sActivity != null) {
            // Sent as an ordered broadcast carrying the package name; nothing is sent when no
            // Activity is stored.
            Intent updateIntent = new Intent("com.uc108.mobile.action.gameUpdate");
            updateIntent.putExtra("gamePackageName", packName);
            sActivity.sendOrderedBroadcast(updateIntent, null);
        }
    }

    public static Object getLaunchParamInfo() {
        LaunchParamInfo info = new LaunchParamInfo();
        // With no extras, or a missing key, the int fields stay 0 and the strings stay null.
        if (null != sBundle) {
            info.type = sBundle.getInt("type", 0);
            info.subtype = sBundle.getInt("subtype", 0);
            info.source = sBundle.getInt("source", 0);
            info.destination = sBundle.getInt("destination", 0);
            info.content = sBundle.getString("content");
            info.extra = sBundle.getString("extra");
        }
        return info;
    }

    public static int getRecommendIDValue() {
        int value = 0;
        try {
            // A null or non-numeric recommender ID throws NumberFormatException, which is caught,
            // so the method returns 0.
            value = Integer.parseInt(nativeGetRecommenderId());
        } catch (NumberFormatException e) {
        }

        return value;
    }

    /**
     * These declarations are bound to a loaded native library; calling one before that library is
     * loaded throws UnsatisfiedLinkError.
     */
    public static native String nativeGetUmengAppKey();

    public static native String nativeGetUmengChannelID();

    public static native boolean nativeIsUploaderDebugMode();

    public static native boolean nativeIsSupportTcyLogSDK();

    public static native boolean nativeIsTcyLogSDKDebugMode();

    public static native boolean nativeIsTcyLogSDKSupportGPS();

    public static native boolean nativeIsSupportTcyFriendSDK();

    public static native boolean nativeIsTcyFriendSDKDebugMode();

    public static native String nativeGetAppVersion();

    public static native boolean nativeIsUmengGame();

    public static native String nativeGetAppCode();

    public static native String nativeGetRecommenderId();

    public static native String nativeGetSharedUrl();

    public static native String nativeGetSharedTitle();

    public static native String nativeGetSharedContent();

    public static native String nativeGetSharedGameName();

    public static native boolean nativeIsModeAlone();

    public static native boolean nativeIsLBSSDKDebugMode();
}
