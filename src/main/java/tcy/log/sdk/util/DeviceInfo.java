/*
 * Static helpers that read device, SIM, display and network facts from the Android platform for
 * the SDK. Each method wraps its platform lookup in a try/catch, logs any failure through Logger
 * with the formatted exception, and returns a fallback value instead of throwing: an empty string,
 * a zero screen size, Operator.Other or NetworkType.None. Methods that take a Context return that
 * fallback at once when it is null. The methods keep no state between calls, so they can be called
 * in any order and from any thread the platform calls allow.
 */
package tcy.log.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import tcy.log.sdk.model.enums.NetworkType;
import tcy.log.sdk.model.enums.Operator;

public final class DeviceInfo {
    /**
     * 获取手机型号
     *
     * @return 手机型号
     */
    public static String getModel() {
        // The value starts as "" so that an exception and a null Build field lead to the same
        // empty-string result, and callers get a non-null string in every case.
        String model = "";
        try {
            model = Build.MODEL;
        } catch (Exception ex) {
            Logger.log("手机型号获取失败：%s", Utils.formatException(ex));
        }
        return model == null ? "" : model;
    }

    /**
     * 获取屏幕分辨率
     *
     * @param context 全局上下文对象
     * @return 屏幕宽度和高度(像素)
     */
    public static int[] getScreenSize(Context context) {
        // Width and height default to 0 and the array is returned even when the lookup throws, so
        // callers always get exactly two entries in the order width, height.
        int[] screens = new int[]{0,0};
        try {
            // An Activity is measured through its window's default display. Any other context uses
            // its resources' display metrics. A null context fails on getResources, and the catch
            // leaves {0,0}.
            if (context instanceof Activity) {
                DisplayMetrics outMetrics = new DisplayMetrics();
                Activity activity = (Activity) context;

                activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
                screens[0] = outMetrics.widthPixels;
                screens[1] = outMetrics.heightPixels;
            }
            else {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                screens[0] = dm.widthPixels;
                screens[1] = dm.heightPixels;
            }
        } catch (Exception ex) {
            Logger.log("屏幕分辨率获取失败：%s", Utils.formatException(ex));
        }
        return screens;
    }

    /**
     * 获取手机厂商
     *
     * @return 手机厂商
     */
    public static String getManufacturer() {
        String manufacturer = "";
        try {
            manufacturer = Build.MANUFACTURER;
        } catch (Exception ex) {
            Logger.log("手机厂商获取失败：%s", Utils.formatException(ex));
        }
        return manufacturer == null ? "" : manufacturer;
    }

    /**
     * Returns the Wi-Fi interface address from the current connection info. It returns "" when the
     * context, the connection info or the address is null, or when the lookup throws.
     */
    public static String getMacAddress(Context context) {
        if (context == null)
            return "";

        /*
         * 使用Wi-Fi所在网卡地址
         */
        String macAddress = "";
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null) {
                macAddress = info.getMacAddress();
            }
        } catch (Exception ex) {
            Logger.log("网卡地址获取失败：%s", Utils.formatException(ex));
        }
        return macAddress == null ? "" : macAddress;
    }

    /**
     * 获取手机原生版本号
     *
     * @return 手机原生版本号
     */
    public static String getOsVersion() {
        String version = "";
        try {
            version = Build.VERSION.RELEASE;
        } catch (Exception ex) {
            Logger.log("Android原生版本信息获取失败：%s", Utils.formatException(ex));
        }
        return version == null ? "" : version;
    }

    /**
     * 获取手机Sim卡ID
     *
     * @param context 全局上下文对象
     * @return 手机Sim卡ID
     */
    public static String getSimSerialNumber(Context context) {
        if (context == null)
            return "";

        String simSerialNumber = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The SIM serial comes straight from the telephony service. A null result, or any
            // exception from the service or the call, ends as "".
            simSerialNumber = tm.getSimSerialNumber();
        } catch (Exception ex) {
            Logger.log("Sim卡ID获取失败：%s", Utils.formatException(ex));
        }
        return simSerialNumber == null ? "" : simSerialNumber;
    }

    /**
     * 获取手机操作系统信息
     *
     * @return 手机系统信息
     */
    public static String getOsBuild() {
        String display = "";
        try {
            display = Build.DISPLAY;
        } catch (Exception ex) {
            Logger.log("操作系统信息获取失败：%s", Utils.formatException(ex));
        }
        return display == null ? "" : display;
    }

    /**
     * 获取手机Imei
     *
     * @param context 全局上下文对象
     * @return 手机Imei
     */
    public static String getImei(Context context) {
        if (context == null)
            return "";

        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The device ID from the telephony service is passed through as it is. Null and any
            // exception from the lookup both give "".
            imei = tm.getDeviceId();
        } catch (Exception ex) {
            Logger.log("Imei信息获取失败：%s", Utils.formatException(ex));
        }
        return imei == null ? "" : imei;
    }

    /**
     * 获取手机唯一标示ID
     *
     * @param context 全局上下文对象
     * @return 手机Android ID
     */
    public static String getAndroidId(Context context) {
        if (context == null)
            return "";

        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Folds a null or empty setting into "". The final null check then only matters when
            // the lookup itself throws.
            if (androidId == null || androidId == "" || androidId.isEmpty())
                androidId = "";
        } catch (Exception ex) {
            Logger.log("Android ID获取失败：%s", Utils.formatException(ex));
        }
        return androidId == null ? "" : androidId;
    }

    /**
     * 获取手机取国际移动用户识别码IMSI
     *
     * @param context 全局上下文对象
     * @return 手机Sim卡信息
     */
    public static String getImsi(Context context) {
        if (context == null)
            return "";

        String imsi = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service gives "" here instead of going through the catch. A null
            // subscriber ID is turned into "" on return.
            imsi = tm != null ? tm.getSubscriberId() : "";
        } catch (Exception ex) {
            Logger.log("Imsi信息获取失败：%s", Utils.formatException(ex));
        }
        return imsi == null ? "" : imsi;
    }

    /**
     * 获取运营商类型
     *
     * @param context 全局上下文对象
     * @return 运营商类型
     */
    public static Operator getOperator(Context context) {
        // Other is the result for a null context, for any code that matches none of the lists, and
        // for any failure during lookup.
        Operator op = Operator.Other;
        if (context == null)
            return op;

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Compares the SIM's MCC+MNC string against each carrier's codes: 46000, 46002, 46004,
            // 46007 and 46008 map to CM, 46001, 46006 and 46009 to CU, 46003, 46005 and 46011 to
            // CT, and anything else, or a thrown exception, leaves Other.
            String operator = tm.getSimOperator();
            // Only exact string matches count. For example, "46001" fails the first test and
            // matches the second, giving CU. A code such as "46010" fails all three tests and
            // stays Other.
            if (operator.equals("46000") || operator.equals("46002") || operator.equals("46004") || operator.equals("46007") || operator.equals("46008"))
                op = Operator.CM;  //中国移动
            else if (operator.equals("46001") || operator.equals("46006") || operator.equals("46009"))
                op = Operator.CU;  //中国联通
            else if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011"))
                op = Operator.CT;  //中国电信

        } catch (Exception ex) {
            Logger.log("运营商信息获取失败：%s", Utils.formatException(ex));
        }
        return op;
    }

    /**
     * 网络制式
     *
     * @param context 全局上下文对象
     * @return 网络制式
     */
    public static NetworkType getNetworkType(Context context) {
        // None stands for a null context, no active network, a network that is not connected, and
        // any exception during lookup.
        NetworkType netType = NetworkType.None;
        if (context == null)
            return netType;

        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // The connected check and the Wi-Fi check run before the subtype switch, so a Wi-Fi
            // connection is reported as Wifi whatever its subtype reads.
            if (info == null || !info.isConnected())
                netType = NetworkType.None;
            else if (info.getType() == ConnectivityManager.TYPE_WIFI)
                netType = NetworkType.Wifi;
            else {
                // The switch has no default branch. A connected mobile network whose subtype is
                // not listed, for example NETWORK_TYPE_UNKNOWN, therefore keeps the None it
                // started with.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_EDGE:             //2.75G EDGE
                    case TelephonyManager.NETWORK_TYPE_GPRS:             //2.5G GPRS
                    case TelephonyManager.NETWORK_TYPE_CDMA:             //2G for CDMA
                    case TelephonyManager.NETWORK_TYPE_1xRTT:            //2.7G CDMA
                    case TelephonyManager.NETWORK_TYPE_IDEN:             //iDen
                        netType = NetworkType.Net2G;
                        break;

                    case TelephonyManager.NETWORK_TYPE_EVDO_0:           //3G EV_0
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:           //3G EV_A
                    case TelephonyManager.NETWORK_TYPE_HSDPA:            //3.5G WCDMA
                    case TelephonyManager.NETWORK_TYPE_HSUPA:            //3.5G
                    case TelephonyManager.NETWORK_TYPE_HSPA:             //3G (WCDMA)
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:           //3G (CDMA: WCDMA) 3.75G
                    case TelephonyManager.NETWORK_TYPE_EHRPD:            //3.75G
                    case TelephonyManager.NETWORK_TYPE_HSPAP:            //3.9G (WCDMA)
                    case TelephonyManager.NETWORK_TYPE_UMTS:             //UMTS
                        netType = NetworkType.Net3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:              //4G LTE
                        netType = NetworkType.Net4G;
                        break;
                }
            }
        } catch (Exception ex) {
            Logger.log("网络制式信息获取失败：%s", Utils.formatException(ex));
        }
        return netType;
    }
}
