// Stand-in for the phone's camera, which these machines lack. Robolectric's shadow camera gets a
// back camera, and when the app's QR scanner (a ZXingScannerView) is open, this holds a QR code
// for a given text in its viewfinder: zxing's encoder draws the code, and the picture goes to the
// scanner as a preview frame (NV21) through the camera's preview callback, as a real camera would
// deliver it. The scanner decodes the frame itself and hands the result to its ResultHandler.
package com.obvilor.app.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Rect;
import android.hardware.Camera.CameraInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.CameraPreview;
import me.dm7.barcodescanner.core.CameraWrapper;
import me.dm7.barcodescanner.core.DisplayUtils;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

@SuppressWarnings("deprecation") // android.hardware.Camera, the API the scanner uses
public final class Camera {
    private Camera() {
    }

    /**
     * Shows the QR code for the text to the QR scanner in the latest open dialog that has one.
     * Throws IllegalStateException if no scanner is open or it did not read the code.
     */
    public static void show(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            ZXingScannerView scanner = dialog.isShowing() && dialog.getWindow() != null
                    ? find(dialog.getWindow().getDecorView()) : null;
            if (scanner != null) {
                showTo(scanner, text);
                return;
            }
        }
        throw new IllegalStateException("no QR scanner is open");
    }

    /** Like show, for the scanner in or under the given view (a window's decor view, say). */
    public static void showTo(View view, String text) {
        ZXingScannerView scanner = find(view);
        if (scanner == null) {
            throw new IllegalStateException("no QR scanner under " + view);
        }
        addBackCamera();
        CameraWrapper wrapper = startedCamera(scanner);
        android.hardware.Camera camera = wrapper.mCamera;
        ShadowCamera shadow = Shadow.extract(camera);

        // The system gives the preview its surface (Robolectric's has none), and the preview starts
        // the camera, as it does when its surface changes.
        CameraPreview preview = (CameraPreview) field(scanner, BarcodeScannerView.class, "mPreview");
        preview.surfaceCreated(preview.getHolder());
        preview.showCameraPreview();
        if (!shadow.isPreviewing()) {
            throw new IllegalStateException("the scanner did not start the camera preview");
        }

        // The picture as the scanner will see it after turning the frame to the screen.
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        int turns = DisplayUtils.getScreenOrientation(scanner.getContext()) == 1 ? scanner.getRotationCount() : 0;
        boolean turned = turns == 1 || turns == 3;
        int width = turned ? size.height : size.width;
        int height = turned ? size.width : size.height;
        Rect box = scanner.getFramingRectInPreview(width, height);
        if (box == null || box.isEmpty()) {
            throw new IllegalStateException("the scanner's viewfinder has no size (not laid out)");
        }
        // The picture is ideal, pure black modules on white with no blur, noise or perspective, so
        // it is easier to read than a real camera's frame.
        byte[] luma = picture(text, width, height, box);

        // Back to the sensor's own orientation: four quarter turns make a whole one.
        for (int i = 0; turned && i < 4 - turns; i++) {
            luma = quarterTurn(luma, width, height);
            int swap = width;
            width = height;
            height = swap;
        }
        byte[] frame = new byte[width * height * 3 / 2];
        System.arraycopy(luma, 0, frame, 0, luma.length);
        Arrays.fill(frame, luma.length, frame.length, (byte) 128);

        // A real camera keeps delivering preview frames until its preview stops; here exactly one
        // frame is delivered, so if the scanner fails to decode it, there is no second chance and
        // show throws.
        shadow.invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
        if (shadow.isPreviewing()) {
            throw new IllegalStateException("the scanner did not read the QR code");
        }
    }

    /** The QR scanner at or under the view, or null. */
    public static ZXingScannerView find(View view) {
        if (view instanceof ZXingScannerView) {
            return (ZXingScannerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ZXingScannerView found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The phone has one camera, id 0, on its back, mounted a quarter turn as phones have it. */
    private static void addBackCamera() {
        if (android.hardware.Camera.getNumberOfCameras() == 0) {
            CameraInfo info = new CameraInfo();
            info.facing = CameraInfo.CAMERA_FACING_BACK;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(0, info);
        }
    }

    /** Waits up to 5 s for the camera the scanner opens on its own thread when it resumes. */
    private static CameraWrapper startedCamera(ZXingScannerView scanner) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            CameraWrapper wrapper = (CameraWrapper) field(scanner, BarcodeScannerView.class, "mCameraWrapper");
            if (wrapper != null) {
                return wrapper;
            }
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("the scanner did not open the camera (is it resumed?)");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
    }

    /** White paper with the black QR code filling the viewfinder's box; one byte of luma a pixel. */
    private static byte[] picture(String text, int width, int height, Rect box) {
        int side = Math.min(box.width(), box.height());
        BitMatrix code;
        try {
            code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side,
                    Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
        } catch (WriterException e) {
            throw new IllegalArgumentException("no QR code for " + text, e);
        }
        byte[] luma = new byte[width * height];
        Arrays.fill(luma, (byte) 255);
        int left = box.centerX() - code.getWidth() / 2;
        int top = box.centerY() - code.getHeight() / 2;
        if (left < 0 || top < 0 || left + code.getWidth() > width || top + code.getHeight() > height) {
            throw new IllegalArgumentException("the QR code for this text is too big for the frame");
        }
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    luma[(top + y) * width + left + x] = 0;
                }
            }
        }
        return luma;
    }

    /** The scanner's own quarter turn of a frame: width x height in, height x width out. */
    private static byte[] quarterTurn(byte[] in, int width, int height) {
        byte[] out = new byte[in.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                out[x * height + height - y - 1] = in[x + y * width];
            }
        }
        return out;
    }

    private static Object field(Object object, Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
