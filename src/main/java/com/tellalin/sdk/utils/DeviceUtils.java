package com.tellalin.sdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.tellalin.sdk.debugging.Logger;

import java.util.List;
import java.util.Locale;

/**
 * Reads device, app and network facts for ad requests. A value the device cannot give is "", or
 * null for the location.
 */
public class DeviceUtils {

    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    /** The device's ANDROID_ID. */
    public static String getUdid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return (id == null) ? "" : id;
    }

    /** "Wifi", "Mobile", "Ethernet" or the platform's name for another type; "" when offline. */
    @SuppressWarnings("deprecation")
    public static String getConnectionType(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = (manager == null) ? null : manager.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "";
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return "Wifi";
                case ConnectivityManager.TYPE_MOBILE:
                    return "Mobile";
                case ConnectivityManager.TYPE_ETHERNET:
                    return "Ethernet";
                default:
                    return info.getTypeName();
            }
        } catch (SecurityException e) {
            // ACCESS_NETWORK_STATE not granted.
            Logger.printStackTrace(e);
            return "";
        }
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /** Screen width in pixels. */
    public static String getScreenWidth(Context context) {
        return Integer.toString(metrics(context).widthPixels);
    }

    /** Screen height in pixels. */
    public static String getScreenHeight(Context context) {
        return Integer.toString(metrics(context).heightPixels);
    }

    /** Physical pixels per inch along x. */
    public static String getScreenDensityX(Context context) {
        return Float.toString(metrics(context).xdpi);
    }

    /** Physical pixels per inch along y. */
    public static String getScreenDensityY(Context context) {
        return Float.toString(metrics(context).ydpi);
    }

    /** The density bucket: "ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi" or "xxxhdpi". */
    public static String getScreenDensityCategory(Context context) {
        int dpi = metrics(context).densityDpi;
        if (dpi <= DisplayMetrics.DENSITY_LOW) return "ldpi";
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM) return "mdpi";
        if (dpi <= DisplayMetrics.DENSITY_HIGH) return "hdpi";
        if (dpi <= DisplayMetrics.DENSITY_XHIGH) return "xhdpi";
        if (dpi <= DisplayMetrics.DENSITY_XXHIGH) return "xxhdpi";
        return "xxxhdpi";
    }

    /**
     * The newest last known location of the enabled providers, or null without a location
     * permission or fix.
     */
    public static Location getLocation(Context context) {
        if (!hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && !hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            Logger.printStackTrace(e);
        }
        return best;
    }

    private static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The address lines of the location joined by ", ", or "" when the geocoder finds none. */
    @SuppressWarnings("deprecation")
    public static String getAddress(Context context, Location location) {
        if (location == null || !Geocoder.isPresent()) {
            return "";
        }
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                return "";
            }
            Address address = addresses.get(0);
            StringBuilder lines = new StringBuilder();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                if (i > 0) {
                    lines.append(", ");
                }
                lines.append(address.getAddressLine(i));
            }
            return lines.toString();
        } catch (Exception e) {
            Logger.printStackTrace(e);
            return "";
        }
    }

    /** Battery charge in percent, or "" when unknown. */
    public static String getBatteryLevel(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return "";
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0) {
            return "";
        }
        return Integer.toString(level * 100 / scale);
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The app's versionName, or "" when it has none. */
    public static String getAppVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return (name == null) ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppBundleName(Context context) {
        return context.getPackageName();
    }

    /** "Tablet" when the smallest screen side is at least 600dp, else "Phone". */
    public static String getDeviceType(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "Tablet" : "Phone";
    }

    /** The mobile network operator's name, or "" without one. */
    public static String getCarrierName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = (manager == null) ? null : manager.getNetworkOperatorName();
        return (name == null) ? "" : name;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** ISO 639 language code of the default locale, e.g. "en". */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
