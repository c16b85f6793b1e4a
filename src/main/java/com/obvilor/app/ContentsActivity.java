/*
 * Shows one detail screen: start puts a title, a DetailsStyle and optionally a data object into
 * the intent, and onCreate shows the title in the toolbar and places an OtherFragment in the
 * constraint container. The home button finishes the activity, and a touch outside a focused text
 * field hides the keyboard. While it is started, the shared BluetoothManage stop-update flag is
 * set; onDestroy clears that flag and the static file picker.
 */
package com.obvilor.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.obvilor.app.data.IDetailsData;
import com.obvilor.app.databinding.ActivityContentsBinding;
import com.obvilor.app.service.BluetoothManage;
import com.obvilor.app.ui.other.OtherFragment;
import com.obvilor.app.utils.FilePickerUtil;

public class ContentsActivity extends AppCompatActivity {

    ActivityContentsBinding binding;

    /**
     * The enum style goes in as a Serializable extra; the "title" key must match the one onCreate
     * reads back.
     */
    public static void start(Context context, String title, DetailsStyle style) {
        Intent intent = new Intent(context, ContentsActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("style", style);
        context.startActivity(intent);
    }

    public static void start(Context context, String title, DetailsStyle style, IDetailsData data) {
        Intent intent = new Intent(context, ContentsActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("style", style);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityContentsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        String title = getIntent().getStringExtra("title");
        setSupportActionBar(binding.toolbar);
        Fragment fragment = new OtherFragment();
        // replace runs on every onCreate, including recreation, so a new OtherFragment takes the
        // container each time rather than being added on top.
        getSupportFragmentManager().beginTransaction().replace(com.obvilor.app.R.id.constraint, fragment).commit();

        if (getSupportActionBar() != null) {
            boolean canBack = true;
            getSupportActionBar().setDisplayHomeAsUpEnabled(canBack);
            getSupportActionBar().setHomeButtonEnabled(canBack);
            getSupportActionBar().setTitle((title == null ? "" : title));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        binding = null;
        FilePickerUtil.filePicker = null;
        BluetoothManage.getInstance().setStopUpdate(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        BluetoothManage.getInstance().setStopUpdate(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = this.getCurrentFocus();
        // Only finger-up and move events are checked, and only while some view holds focus.
        if (v != null && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE)) {
            if (v instanceof EditText && !(v.getClass().getName()).startsWith("android.webkit.")) {
                int[] sourceCoord = new int[2];
                v.getLocationOnScreen(sourceCoord);
                // Converts the raw screen point into the focused view's parent coordinates so it
                // can be compared with getLeft to getBottom: with the field at screen x 100, left
                // 20 and right 220, a touch at raw x 350 gives 350 + 20 - 100 = 270, past the
                // right edge, so focus is cleared and the keyboard hidden.
                float x = ev.getRawX() + v.getLeft() - sourceCoord[0];
                float y = ev.getRawY() + v.getTop() - sourceCoord[1];
                if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom()) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow((v).getWindowToken(), 0);
                }
            }
        }
        // The event is always passed on, so hiding the keyboard never swallows the touch.
        return super.dispatchTouchEvent(ev);
    }
}
