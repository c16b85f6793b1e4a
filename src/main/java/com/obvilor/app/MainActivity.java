/*
 * Main screen: it applies the saved language, ties a bottom navigation bar and the toolbar to the
 * navigation graph, and starts and binds SocketsService, handing the bound service to the
 * activity-scoped MainModelView. The toolbar's home button is reused as a language picker, and
 * choosing a language recreates the activity. The static isPro flag decides whether the bottom bar
 * shows and is reapplied on every start. Connection updates arrive through update and reach the
 * view model only when live.
 */
package com.obvilor.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obvilor.app.databinding.ActivityMainBinding;
import com.obvilor.app.service.BluetoothManage;
import com.obvilor.app.service.IUpdateConnect;
import com.obvilor.app.service.SocketsService;
import com.obvilor.app.ui.IVersion;
import com.obvilor.app.utils.LanguageUtils;
import com.obvilor.app.utils.ScanConnectHelper;

import java.util.Locale;

public class MainActivity extends AppCompatActivity implements IUpdateConnect, IVersion {
    /**
     * Static, so the value survives recreate and is shared by any code reading MainActivity.isPro;
     * onStart reapplies it to the new views.
     */
    public static boolean isPro = false;
    private ActivityMainBinding binding;
    private MainModelView modelView;
    private SocketsService socketService;
    private boolean isBound = false;

    @Override
    public void setupProVersion(boolean isPro) {
        MainActivity.isPro = isPro;
        if (isPro) {
            binding.navView.setVisibility(View.VISIBLE);
        } else {
            binding.navView.setVisibility(View.GONE);
        }
        modelView.notifyUpdate();
    }

    @Override
    public boolean isPro() {
        return isPro;
    }

    // 启动和绑定服务
    private void startAndBindService() {
        Intent serviceIntent = new Intent(this, SocketsService.class);
        // 先启动 Service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(serviceIntent);
        } else {
            startService(serviceIntent);
        }
        // 再绑定服务
        bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
    }

    // ServiceConnection 回调
    private final ServiceConnection connection = new ServiceConnection() {
        private static final String TAG = "MainActivity";

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Works only for an in-process service whose binder is a LocalBinder; the cast gives
            // direct access to the service object.
            SocketsService.LocalBinder binder = (SocketsService.LocalBinder) service;
            socketService = binder.getService();
            // Binding completes asynchronously after onCreate, so the view model receives the
            // service here, not at startup.
            modelView.setService(socketService);
            isBound = true;
            Log.d(TAG, "服务已绑定");
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clearing isBound keeps onDestroy from unbinding after the service has disconnected.
            isBound = false;
            Log.d(TAG, "服务已解绑");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageUtils.setupLanguage(this);
        modelView = new ViewModelProvider(this).get(MainModelView.class);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);
        ScanConnectHelper.canConnect(this);

        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.

        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_status, R.id.navigation_value, R.id.navigation_bms, R.id.navigation_my)
                .build();
        // The layout must hold a NavHostFragment at this id; both the cast and getNavController
        // rely on it.
        NavHostFragment navHostFragment =
                (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
        NavController navController = navHostFragment.getNavController();
        // With these four destinations marked top-level, NavigationUI shows no up arrow on them;
        // the home button is instead set up below as the language picker.
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(binding.navView, navController);
        startAndBindService();

        if (getSupportActionBar() != null) {
            boolean canBack = true;
            getSupportActionBar().setDisplayHomeAsUpEnabled(canBack);
            getSupportActionBar().setDisplayShowHomeEnabled(canBack);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_language);
        }
        // Registered after NavigationUI's own listener, so on each destination change its toolbar
        // settings are applied last.
        navController.addOnDestinationChangedListener(new NavController.OnDestinationChangedListener() {
            @Override
            public void onDestinationChanged(@NonNull NavController controller,
                                             @NonNull NavDestination destination, @Nullable Bundle arguments) {
                // Only the status destination restores the language icon; other destinations keep
                // whatever NavigationUI set on the toolbar.
                boolean isStatus = R.id.navigation_status == destination.getId();
                setTitle(destination.getLabel());
                binding.toolbar.setTitle(destination.getLabel());
                if (isStatus) {
                    setTitle(destination.getLabel());
                    binding.toolbar.setNavigationIcon(null);
                    if (getSupportActionBar() != null) {
                        boolean canBack = true;
                        getSupportActionBar().setDisplayHomeAsUpEnabled(canBack);
                        getSupportActionBar().setDisplayShowHomeEnabled(canBack);
                        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_language);
                    }
                }
            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        setupProVersion(isPro);
        // The socket connects only when a Bluetooth device connection exists and is live, and only
        // after binding; before onServiceConnected runs, socketService is null and the call is
        // skipped.
        if (BluetoothManage.getInstance().getConnection() != null &&
                BluetoothManage.getInstance().getConnection().isConnection()) {
            if (socketService != null) {
                socketService.connect();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FragmentManager fragmentManager = getSupportFragmentManager();
        NavHostFragment fragment = (NavHostFragment) fragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main);
        if (fragment != null) {
            // The primary navigation fragment is the destination currently shown; only
            // BaseFragment instances get refreshView.
            Fragment main = fragment.getChildFragmentManager().getPrimaryNavigationFragment();
            if (main instanceof BaseFragment) {
                ((BaseFragment) main).refreshView();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only while the connection is marked bound, and resets the flag so it is not
        // unbound twice.
        if (isBound) {
            unbindService(connection);
            isBound = false;
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    public void update(BluetoothManage.DeviceConnection connection) {
        // Null or disconnected connections are ignored, so the view model keeps its previous
        // connection.
        if (connection != null && connection.isConnection()) {
            modelView.setConnection(connection);
        }
    }

    private void setLanguage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Locale currentLanguage = LanguageUtils.getLanguage(this);
        // This index selects a row in LANGUAGE_LIST, and switchLanguage receives the same index.
        // The order here must match that list, one branch a listed language; a locale not in it
        // falls back to row 0.
        int id = 0;
        if (currentLanguage.equals(Locale.ENGLISH)) {
            id = 1;
        } else if (currentLanguage.equals(Locale.JAPANESE)) {
            id = 2;
        } else if (currentLanguage.equals(Locale.forLanguageTag("ar"))) {
            id = 3;
        } else if (currentLanguage.equals(Locale.forLanguageTag("es"))) {
            id = 4;
        } else if (currentLanguage.equals(Locale.forLanguageTag("de"))) {
            id = 5;
        } else if (currentLanguage.equals(Locale.forLanguageTag("fr"))) {
            id = 6;
        } else if (currentLanguage.equals(Locale.forLanguageTag("pt"))) {
            id = 7;
        } else if (currentLanguage.equals(Locale.forLanguageTag("ru"))) {
            id = 8;
        } else if (currentLanguage.equals(Locale.forLanguageTag("vi"))) {
            id = 9;
        } else if (currentLanguage.equals(Locale.forLanguageTag("ko"))) {
            id = 10;
        }
        // The dialog opens with row id checked; which is the tapped row, passed as-is to
        // switchLanguage, after which refreshView recreates the activity in the new language.
        builder.setSingleChoiceItems(LanguageUtils.LANGUAGE_LIST, id, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LanguageUtils.switchLanguage(MainActivity.this, which);
                refreshView();
            }
        });
        builder.setTitle(R.string.language);
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home button carries the language icon on this screen, so it opens the picker instead
        // of navigating up.
        if (id == android.R.id.home) {
            setLanguage();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void refreshView() {
        // recreate rebuilds the activity; the activity-scoped MainModelView is kept across it, so
        // notifyUpdate reaches the same model the new instance will use.
        recreate();
        modelView.notifyUpdate();
    }
}
