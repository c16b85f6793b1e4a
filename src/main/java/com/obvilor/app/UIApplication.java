/*
 * Stores the running Application in a static field and installs a global RxJava error handler that
 * logs errors no subscriber could receive. Crash reporting starts after that handler is installed.
 */
package com.obvilor.app;

import android.app.Application;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

public class UIApplication extends Application {
    /**
     * Null until onCreate runs.
     */
    private static UIApplication application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;

        RxJavaPlugins.setErrorHandler(e -> {
            // For undeliverable errors the wrapped cause is logged.
            if (e instanceof UndeliverableException) {
                // 处理无法投递的异常
                Log.e("RxJava", "Undeliverable exception", e.getCause());
            } else {
                // 处理其他类型的错误
                Log.e("RxJava", "Unhandled RxJava error", e);
            }
        });
        // An exception from crash-report setup is caught, so onCreate still completes.
        try {
            // 第三个参数为SDK调试模式开关
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        } catch (Exception e) {

        }
    }

    public static UIApplication getApplication() {
        return application;
    }
}
