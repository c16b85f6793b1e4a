// Stand-in for the phone: Robolectric plays Android, and this class does what the phone's system
// does for the app at a start, nothing more: Bluetooth on, the permissions granted at install,
// the started service created and bound, then the launcher activity; later, the activities the
// app starts and the back key.
package com.obvilor.app.phone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvilor.app.MainActivity;
import com.obvilor.app.service.BluetoothManage;
import com.obvilor.app.service.SocketsService;
import com.obvilor.app.utils.PassWordDialogView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public final class Phone {
    public final Application application = RuntimeEnvironment.getApplication();
    public ServiceController<SocketsService> service;
    public ActivityController<MainActivity> activity;
    /** Activities the app started over the launcher's, the one shown first. */
    private final Deque<ActivityController<? extends Activity>> opened = new ArrayDeque<>();

    public Phone() {
        // On a real phone from Android 6 on, dangerous permissions such as camera and location are
        // granted by the user at run time; here they are all granted up front.
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.POST_NOTIFICATIONS);
        BluetoothManager manager = (BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE);
        manager.getAdapter().enable();
    }

    /** Points the app's server setting (ServiceData's prefs) at this machine. */
    public Phone server(int port) {
        application.getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putString("adders", "127.0.0.1").putInt("port", port).commit();
        return this;
    }

    /** Taps the launcher icon: the activity starts, and the service it starts and binds runs. */
    public MainActivity start() {
        service = Robolectric.buildService(SocketsService.class).create();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, SocketsService.class), service.get().onBind(null));
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        service.startCommand(0, 1);
        idle(Duration.ofMillis(500));
        return activity.get();
    }

    /** The app's process ends: its activity and service are destroyed, its static state goes. */
    public void close() {
        while (!opened.isEmpty()) {
            opened.pop().pause().stop().destroy();
        }
        if (activity != null) {
            activity.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        // A real process end drops every static of the app; this resets only the state named here,
        // so any other static or singleton state carries over to the next start in the same JVM.
        BluetoothManage.getInstance().disconnectedAll();
        forget(BluetoothManage.getInstance(), "deviceConnection");
        BluetoothManage.exitTransparentMode();
        BluetoothManage.getInstance().setStopUpdate(false);
        MainActivity.isPro = false;
        PassWordDialogView.password.clear();
    }

    /** Clears an instance field of the app's, as the process's end does to its statics. */
    private static void forget(Object object, String name) {
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(object, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity the app asked for last, as the system does: the one shown goes behind. */
    public <T extends Activity> T startNext(Class<T> type) {
        Intent intent = shadowOf(application).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new IllegalStateException("the app started no " + type.getSimpleName() + ": " + intent);
        }
        (opened.isEmpty() ? activity : opened.peek()).pause().stop();
        opened.push(Robolectric.buildActivity(type, intent).setup());
        idle(Duration.ofMillis(500));
        return type.cast(opened.peek().get());
    }

    /** The back key: the activity shown finishes and the one behind it comes back. */
    public void back() {
        opened.pop().pause().stop().destroy();
        (opened.isEmpty() ? activity : opened.peek()).restart().resume();
        idle(Duration.ofMillis(500));
    }

    /** The activity on the screen. */
    public Activity shown() {
        return opened.isEmpty() ? activity.get() : opened.peek().get();
    }

    /** Lets the main looper run for the given time, the other threads going on meanwhile. */
    public void idle(Duration duration) {
        long end = System.currentTimeMillis() + duration.toMillis();
        do {
            // Each pass moves the looper's clock 50 ms but sleeps only about 20 ms of real time,
            // so the main looper's clock gains on the wall clock that other threads run by; on a
            // phone the two move together.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** The texts that the screen shows, in view order. */
    public List<String> texts() {
        return texts(shown().getWindow().getDecorView());
    }

    /** The texts that a part of the screen shows, in view order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The first view on the screen that shows the text, as a user finds a button by its word. */
    public View view(String text) {
        ArrayList<View> found = new ArrayList<>();
        shown().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Draws the screen into a PNG file. */
    public File screenshot(String name) throws IOException {
        View root = activity.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
