/*
 * Static helpers that check and request the runtime permissions listed in CAMERA_PERMISSIONS,
 * which holds only the camera permission. checkAllPermissions is the gate for the other two
 * methods. requestAllPermissions and getMissingPermissionsMessage each return early when
 * everything is granted; otherwise they check each permission again to collect the denied ones.
 * The outcome of a request is delivered to the activity's onRequestPermissionsResult under the
 * given request code, not to this class.
 */
package com.obvilor.app.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class CameraPermissionChecker {
    private static final String TAG = "CameraPermissionChecker";

    // 必需的摄像头权限数组
    private static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA
    };

    /**
     * 检查所有必需的摄像头权限
     * @param context Context 上下文
     * @return boolean true表示所有权限都已授予，false表示至少有一个权限未授予
     */
    public static boolean checkAllPermissions(Context context) {
        for (String permission : CAMERA_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                // Stops at the first denied permission; the remaining ones are not checked.
                return false;
            }
        }
        return true;
    }

    /**
     * 获取所有必需的摄像头权限数组
     * @return String[] 权限数组
     */
    public static String[] getRequiredPermissions() {
        // Returns the internal array itself, not a copy, so a caller that writes into it changes
        // what every other method checks.
        return CAMERA_PERMISSIONS;
    }

    /**
     * 请求所有必需的权限
     * @param activity Activity 活动上下文
     * @param requestCode int 请求码
     */
    public static void requestAllPermissions(Activity activity, int requestCode) {
        // 检查是否已经拥有所有权限
        if (checkAllPermissions(activity)) {
            return;
        }

        // 收集未授予的权限
        List<String> permissionsToRequest = new ArrayList<>();
        for (String permission : CAMERA_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }

        // 请求权限
        if (!permissionsToRequest.isEmpty()) {
            // Only the still-denied permissions are requested. The requestCode comes back
            // unchanged in the activity's result callback, so the activity can tell this request
            // apart from others.
            ActivityCompat.requestPermissions(
                    activity,
                    permissionsToRequest.toArray(new String[0]),
                    requestCode
            );
        }
    }

    /**
     * 获取用户友好的权限描述信息
     * @param context Context 上下文
     * @return String 缺少的权限描述
     */
    public static String getMissingPermissionsMessage(Context context) {
        if (checkAllPermissions(context)) {
            // An empty string means nothing is missing, so callers can test isEmpty() instead of
            // calling checkAllPermissions again.
            return "";
        }

        StringBuilder message = new StringBuilder("缺少摄像头权限:");
        List<String> missingPermissions = new ArrayList<>();

        for (String permission : CAMERA_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(getPermissionDisplayName(permission));
            }
        }

        if (!missingPermissions.isEmpty()) {
            // With the camera denied, the result is the prefix followed by "相机"; several missing
            // permissions are joined with ", ".
            message.append(String.join(", ", missingPermissions));
        }

        return message.toString();
    }

    /**
     * 获取权限的显示名称
     * @param permission String 权限字符串
     * @return String 权限的显示名称
     */
    private static String getPermissionDisplayName(String permission) {
        if (permission.equals(Manifest.permission.CAMERA)) {
            return "相机";
        }
        // Permissions without a display name fall back to their manifest string.
        return permission;
    }
}
