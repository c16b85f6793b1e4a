/*
 * Gathers the checks and requests an Activity needs before BLE scanning: runtime permissions,
 * Bluetooth adapter state and location service state. The permission set depends on the SDK level.
 * API 31 and above need scan, connect and fine location, while earlier releases need only fine
 * location, and the check and request methods all choose the set the same way. isBleReady combines
 * the three checks, and getMissingRequirementsMessage turns the failing ones into one localized
 * string. The request methods only start system dialogs or screens; results arrive later in the
 * calling Activity's callbacks under the given request code.
 */
package com.obvilor.app.utils;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obvilor.app.R;
import com.obvilor.app.UIApplication;

import java.util.ArrayList;
import java.util.List;

public class BlePermissionChecker {
    private static final String TAG = "BlePermissionChecker";



    /**
     * Each call builds a fresh array, so a caller may change the returned array without affecting
     * later calls.
     */
    private static String[] getBluetoothPermissions12() {
        return new String[]{
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
    }

    private static String[] getBluetoothPermissionsLegacy() {
        return new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION
        };
    }


    /**
     * 检查蓝牙和位置所有必要权限是否授予
     * @param context 上下文
     * @return 全部权限是否授予
     */
    public static boolean checkAllPermissions(Context context) {
        String[] permissions;

        // Stops at the first denied permission. Example: on API 31 with scan granted but connect
        // denied, it returns false before checking location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions = getBluetoothPermissions12();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        } else {
            permissions = getBluetoothPermissionsLegacy();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * 获取当前系统版本所需的BLE权限列表
     * @return 权限数组
     */
    public static String[] getRequiredPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return getBluetoothPermissions12();
        } else {
            return getBluetoothPermissionsLegacy();
        }
    }

    /**
     * 在Activity中请求所有必要权限
     * @param activity 发起请求的Activity
     * @param requestCode 请求码
     */
    public static void requestAllPermissions(Activity activity, int requestCode) {
        // Asks only for the permissions still missing, so a partly granted set produces a smaller
        // dialog. Nothing happens when everything is already granted.
        if (!checkAllPermissions(activity)) {
            String[] permissions = getRequiredPermissions();
            List<String> missingPermissions = new ArrayList<>();

            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missingPermissions.add(permission);
                }
            }

            if (!missingPermissions.isEmpty()) {
                ActivityCompat.requestPermissions(activity,
                        missingPermissions.toArray(new String[0]), requestCode);
            }
        }
    }

    /**
     * 检查蓝牙是否开启
     * @return 蓝牙是否开启
     */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on a device without Bluetooth, which counts as not
        // enabled.
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * 请求开启蓝牙
     * @param activity 发起请求的Activity
     * @param requestCode 请求码
     */
    public static void requestEnableBluetooth(Activity activity, int requestCode) {
        if (!isBluetoothEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

            // Android 12+ 需要额外权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On API 31 and above, sending ACTION_REQUEST_ENABLE needs BLUETOOTH_CONNECT.
                // Without it, this method requests the missing permissions under the same
                // requestCode and returns, so the caller gets onRequestPermissionsResult instead
                // of onActivityResult and must call again after the grant.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestAllPermissions(activity, requestCode);
                    return;
                }
            }

            // The user's answer comes back in onActivityResult with requestCode. Nothing is sent
            // when Bluetooth is already on.
            activity.startActivityForResult(enableBtIntent, requestCode);
        }
    }
    /**
     * 检查位置服务是否开启
     * @param context 上下文
     * @return 位置服务是否开启
     */
    public static boolean isLocationEnabled(Context context) {
        // LocationManager.isLocationEnabled exists from API 28. Below that, location counts as on
        // if either the GPS or the network provider is enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager != null && locationManager.isLocationEnabled();
        } else {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager != null &&
                    (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        }
    }

    /**
     * 请求开启位置服务（跳转到设置页）
     * @param activity 发起请求的Activity
     */
    public static void requestEnableLocation(Activity activity) {
        if (!isLocationEnabled(activity)) {
            Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // Opens the system location settings without a result callback, so the caller has to
            // call isLocationEnabled again to learn the outcome.
            activity.startActivity(locationIntent);
        }
    }

    /**
     * 检查BLE运行的所有前提条件是否满足（权限+蓝牙+位置）
     * @param context 上下文
     * @return 是否满足所有条件
     */
    public static boolean isBleReady(Context context) {
        // Evaluates left to right and stops early, so a missing permission ends the check before
        // the adapter or the location service is queried.
        return checkAllPermissions(context) &&
                isBluetoothEnabled() &&
                isLocationEnabled(context);
    }

    /**
     * 获取缺失条件的描述信息
     * @param context 上下文
     * @return 缺失条件描述（空表示无缺失）
     */
    public static String getMissingRequirementsMessage(Context context) {
        // Parts are appended in the order permissions, Bluetooth, location, with no separator
        // except one space before the permissions word. trim only strips the ends, and the result
        // is empty when all three checks pass.
        StringBuilder message = new StringBuilder();

        if (!checkAllPermissions(context)) {
            message.append(context.getString(R.string.missing_bluetooth_location_permissions));

            // 检查每个权限的状态
            List<String> missingPermissions = new ArrayList<>();
            String[] permissions = getRequiredPermissions();

            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    missingPermissions.add(getPermissionDisplayName(permission));
                }
            }

            // Example: on API 31 with only location granted, the list holds the display names for
            // scan and connect, joined by ", ".
            if (!missingPermissions.isEmpty()) {
                message.append(context.getString(R.string.need_to_grant))
                        .append(String.join(", ", missingPermissions))
                        .append(" ")
                        .append(context.getString(R.string.permissions));
            }
        }

        if (!isBluetoothEnabled()) {
            message.append(context.getString(R.string.enable_bluetooth));
        }

        if (!isLocationEnabled(context)) {
            message.append(context.getString(R.string.needed_for_bt_scan));
        }

        return message.toString().trim();
    }

    private static String getPermissionDisplayName(String permission) {
        // Display strings come from the application context held by UIApplication, not from the
        // caller's context. A permission not listed in the switch is shown as its raw name.
        Context context = UIApplication.getApplication();
        return switch (permission) {
            case Manifest.permission.BLUETOOTH_SCAN -> context.getString(R.string.bluetooth_scan);
            case Manifest.permission.BLUETOOTH_CONNECT -> context.getString(R.string.bt_connect);
            case Manifest.permission.ACCESS_FINE_LOCATION -> context.getString(R.string.location);
            default -> permission;
        };
    }
}
