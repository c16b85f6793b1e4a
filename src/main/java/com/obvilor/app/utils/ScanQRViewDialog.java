/*
 * Shows a dialog pinned to the top of the screen with a 300 dp tall ZXing camera preview. A
 * decoded code is forwarded to a handler kept in a static weak reference, and then the camera
 * stops and the dialog dismisses. The camera starts in onResume and stops in onStop. Cancel,
 * dismiss and close all clear the shared handler, so it must be set again before each scan.
 */
package com.obvilor.app.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScanQRViewDialog extends DialogFragment implements ZXingScannerView.ResultHandler {
    private ZXingScannerView scannerView;
    /**
     * Static, so it is shared by every instance and the last setHandler call wins. The weak
     * reference means a collected handler silently receives nothing.
     */
    public static WeakReference<ZXingScannerView.ResultHandler> handler;
    public void setHandler(ZXingScannerView.ResultHandler searchHandler){
        ScanQRViewDialog.handler =new WeakReference<>(searchHandler);
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout layout=new FrameLayout(getContext());
        Dialog d = getDialog();
        d.getWindow().setGravity(Gravity.TOP);
        Window window=d.getWindow();
        scannerView=new ZXingScannerView(getContext());
        scannerView.setResultHandler(this);
        setCancelable(true);
        window.setBackgroundDrawable(new ColorDrawable(0));
        // 300 dp is converted to pixels for the screen's density; at density 2.0 that gives 600
        // px.
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                300,
                getResources().getDisplayMetrics()
        ));
        layout.addView(scannerView,params);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The result handler is registered again on each resume, before the back camera starts.
        scannerView.setResultHandler(this);
        scannerView.requestLayout();
        scannerView.startCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        scannerView.setAutoFocus(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Makes the window full width and the same 300 dp height as the preview, so the window
            // matches the view.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    300,
                    getResources().getDisplayMetrics()
            ));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(scannerView!=null){
            // Releases the camera whenever the dialog leaves the screen, and onResume starts it
            // again.
            scannerView.stopCamera();
        }
    }
    /**
     * Enables every format ZXing defines. It does nothing until onCreateView has created the
     * scanner view.
     */
    public void setupFormats() {
        if(scannerView!=null) {
            List<BarcodeFormat> formats = new ArrayList<>();
            BarcodeFormat[] list = BarcodeFormat.values();
            formats.addAll(Arrays.asList(list));
            scannerView.setFormats(formats);
        }
    }
    public void close(){
        if(scannerView!=null){
            scannerView.stopCamera();
        }
        // Leaves a WeakReference that holds null, so a later result finds no receiver.
        setHandler(null);
    }
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        handler=null;
    }

    @Override
    public void dismiss() {
        // Also removes any fragment tagged "Scan1". commitAllowingStateLoss avoids an exception
        // when the activity state is already saved.
        super.dismiss();
        if(getActivity() instanceof AppCompatActivity){
            AppCompatActivity activity=(AppCompatActivity)getActivity();
            FragmentManager fragmentManager= activity.getSupportFragmentManager();
            Fragment fragment=fragmentManager.findFragmentByTag("Scan1");
            if(fragment!=null){
                fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
        handler=null;
    }

    @Override
    public void handleResult(Result result) {
        // Without a handler the decoded result is dropped, but the dialog still dismisses.
        if(handler!=null){
            if(handler.get()!=null) {
                handler.get().handleResult(result);
            }
            close();
        }
        dismiss();
    }
}
