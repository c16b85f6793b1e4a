/*
 * Shows the settings list for the connected device. A ViewModel turns the connection's cached
 * parameter map into list rows, an observer copies each published array into sourceData, and the
 * adapter built over sourceData renders it. With no live connection, the ViewModel gets
 * placeholder data, so every section row still appears. Tapping a row opens that section's details
 * screen. If the row's style carries a password that PassWordDialogView's static password map does
 * not yet hold, a password prompt is shown first.
 */
package com.obvilor.app.ui.options;

import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.obvilor.app.BaseFragment;
import com.obvilor.app.ContentsActivity;
import com.obvilor.app.R;
import com.obvilor.app.service.BluetoothManage;
import com.obvilor.app.ui.options.data.BluetoothItem;
import com.obvilor.app.utils.ICommand;
import com.obvilor.app.utils.PassWordDialogView;
import com.obvilor.app.utils.SourceProxy;
import com.obvilor.app.view.SettingViewHolder;

public class SetOptionFragment extends BaseFragment implements SourceProxy.IAdapter.ViewBinder<SourceProxy.IItems, SourceProxy.SimpleViewHolder<SourceProxy.IItems>> {

    /**
     * Obtained through ViewModelProvider(this), so it is scoped to this fragment and outlives
     * configuration changes.
     */
    private SetOptionViewModel model;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        model = new ViewModelProvider(this).get(SetOptionViewModel.class);
        // The observer is registered before setup or update runs, with the fragment as lifecycle
        // owner. Each published array replaces the whole list: clear, add, then update so the
        // adapter redraws.
        model.getItems().observe(this, new Observer<SourceProxy.IItems[]>() {
            @Override
            public void onChanged(SourceProxy.IItems[] items) {
                sourceData.clear();
                sourceData.addItems(items);
                sourceData.update();
            }
        });

        // Built by getBuilder, which hands sourceData to the adapter; the fragment binds itself so
        // the adapter calls back into onCreateViewHolder.
        adapter = this.getBuilder().create();
        adapter.setViewBinder(this);
        // A live connection's cached map goes to setup, which parses it off the main thread.
        // Otherwise update publishes EMPTY_DATA_SET with no background step.
        if (BluetoothManage.getInstance().getConnection() != null
                && BluetoothManage.getInstance().getConnection().isConnection()) {
            model.setup(BluetoothManage.getInstance().getConnection().getCacheInfo());
        } else {
            model.update(SetOptionViewModel.EMPTY_DATA_SET);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Maps setting_list_item to SettingViewHolder and list_item to SimpleViewHolder. The ViewModel
     * tags its blank first row with list_item and each section row with setting_list_item, so the
     * layout id picks the holder.
     */
    private SourceProxy.SimpleAdapter.Builder getBuilder() {
        SourceProxy.SimpleAdapter.Builder builder = new SourceProxy.SimpleAdapter.Builder(this.getContext());
        builder.addTypeClassItem(R.layout.setting_list_item, SettingViewHolder.class);
        builder.addTypeClassItem(R.layout.list_item, SourceProxy.SimpleViewHolder.class);
        builder.setSource(sourceData);
        return builder;
    }

    @Override
    public void onBindViewHolder(SourceProxy.SimpleViewHolder<SourceProxy.IItems> viewHolder, SourceProxy.IItems data, int dataPos) {

    }

    /**
     * Only holders implementing ICommand.ITargetInvoker get a tap command. The receiver reads
     * holder.getData() each time the command fires rather than capturing it here.
     */
    @Override
    public void onCreateViewHolder(SourceProxy.SimpleViewHolder<SourceProxy.IItems> holder) {
        if (holder instanceof ICommand.ITargetInvoker) {
            ((ICommand.ITargetInvoker) holder).setCommand(ICommand.SimpleCommand.setup(new ICommand.IReceiver() {

                @Override
                public void action() {
                    // Rows whose data is not a BluetoothItem, such as the blank list_item row, do
                    // nothing when tapped.
                    if (holder.getData() instanceof BluetoothItem) {
                        BluetoothItem item = (BluetoothItem) holder.getData();
                        // An empty style password opens the details at once, with no prompt.
                        if (item.getStyle().getPassword().isEmpty()) {
                            viewDetails(item);
                        } else {
                            // Ask for the password unless it was already entered correctly
                            if (PassWordDialogView.password.containsKey(item.getStyle().getPassword())) {
                                viewDetails(item);
                            } else {
                                getPassWordDialogView(item).show(SetOptionFragment.this.getChildFragmentManager(), "Pwd");
                            }
                        }
                    }
                }

                @Override
                public void unAction() {

                }

                // Builds a new dialog per prompt. A match, compared ignoring case, opens the
                // details and stores the entered text in the static map so later taps can skip the
                // prompt. A wrong entry or cancel does nothing.
                private PassWordDialogView getPassWordDialogView(BluetoothItem item) {
                    PassWordDialogView dialog = new PassWordDialogView();
                    dialog.setPasswordEvent(new PassWordDialogView.PasswordEvent() {
                        @Override
                        public void onClick(String pwd) {
                            if (pwd.equalsIgnoreCase(item.getStyle().getPassword())) {
                                viewDetails(item);
                                PassWordDialogView.password.put(pwd, true);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    return dialog;
                }
            }));
        }
    }

    private void viewDetails(BluetoothItem item) {
        ContentsActivity.start(this.getContext(), item.getTitle(), item.getStyle(), item.getDetailsData());
    }

    @Override
    public void refreshView() {
        super.refreshView();
        Log.d("refreshView", "refreshView");
        // Repeats the connection check from onCreate, so a connection made or lost since creation
        // is reflected in the list.
        if (BluetoothManage.getInstance().getConnection() != null
                && BluetoothManage.getInstance().getConnection().isConnection()) {
            model.setup(BluetoothManage.getInstance().getConnection().getCacheInfo());
        } else {
            model.update(SetOptionViewModel.EMPTY_DATA_SET);
        }
    }
}
