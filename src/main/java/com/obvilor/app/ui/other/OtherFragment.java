/*
 * Shows a scrolling list of row views chosen by layout, filled from OtherViewModel and wired to
 * write, scan and file-send commands. onCreate reads a style and a data object from the host
 * activity's intent and passes them to the view model. It then mirrors every items update into
 * sourceData, which backs the adapter built in getBuilder. The file picker is registered in
 * onCreate, and only when the data is FirmwareData, because activity result launchers must be
 * registered before the fragment starts. onCreateViewHolder checks each new holder's interfaces to
 * attach commands, and a picked file reaches its holder through FilePickerUtil's callback, which
 * onDestroyView clears.
 */
package com.obvilor.app.ui.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvilor.app.DetailsStyle;
import com.obvilor.app.R;
import com.obvilor.app.commands.FirmwareReceiver;
import com.obvilor.app.commands.ScanQRReceiver;
import com.obvilor.app.commands.WriteItemReceiver;
import com.obvilor.app.commands.WriterBtCodeReceiver;
import com.obvilor.app.commands.WriterOtherReceiver;
import com.obvilor.app.data.IDetailsData;
import com.obvilor.app.databinding.FragmentBaseBinding;
import com.obvilor.app.ui.IFileSelectTarget;
import com.obvilor.app.ui.IWriteCodeTarget;
import com.obvilor.app.ui.IWriteStringTarget;
import com.obvilor.app.ui.IWriteTarget;
import com.obvilor.app.ui.my.data.FirmwareData;
import com.obvilor.app.utils.FilePickerUtil;
import com.obvilor.app.utils.ICommand;
import com.obvilor.app.utils.ICommand.SimpleCommand;
import com.obvilor.app.utils.SourceProxy.IAdapter;
import com.obvilor.app.utils.SourceProxy.IItems;
import com.obvilor.app.utils.SourceProxy.SimpleAdapter;
import com.obvilor.app.utils.SourceProxy.SimpleSourceData;
import com.obvilor.app.utils.SourceProxy.SimpleViewHolder;
import com.obvilor.app.view.BatteryInfoItemView;
import com.obvilor.app.view.ButtonViewItem;
import com.obvilor.app.view.FileSelectView;
import com.obvilor.app.view.ManufactureView;
import com.obvilor.app.view.PasswordView;
import com.obvilor.app.view.ProductionPlateView;
import com.obvilor.app.view.ServiceAdderView;
import com.obvilor.app.view.TabTitleView;
import com.obvilor.app.view.ValueButtonView;
import com.obvilor.app.view.VersionView;

public class OtherFragment extends Fragment implements
        IAdapter.ViewBinder<IItems, SimpleViewHolder<IItems>> {
    protected FragmentBaseBinding binding;

    protected RecyclerView recyclerView;

    protected SimpleSourceData<IItems> sourceData;

    protected OtherViewModel model;

    protected SimpleAdapter<?> adapter;

    private ActivityResultLauncher<String> filePickerLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the observer below and before getBuilder, which hands it to the adapter
        // as its source.
        sourceData = new SimpleSourceData<>(getContext());
        // Scoped to this fragment, so the model outlives configuration changes together with it.
        model = new ViewModelProvider(this).get(OtherViewModel.class);

        if (getActivity() != null) {
            // Both extras come from the activity's intent, so every OtherFragment in that activity
            // sees the same style and data; data may be null, and the model is set up only when a
            // style is present.
            DetailsStyle style = (DetailsStyle) getActivity().getIntent().getSerializableExtra("style");
            IDetailsData data = (IDetailsData) getActivity().getIntent().getSerializableExtra("data");

            if (data instanceof FirmwareData)
                initFilePicker();

            if (style != null)
                model.setup(style, data);
        }

        // Bound to the fragment's lifecycle rather than its view's; each update clears sourceData
        // and refills it with the whole list instead of merging.
        model.getItems().observe(this, items -> {
            sourceData.clear();
            sourceData.addItems(items);
            sourceData.update();
        });

        // The adapter lives as long as the fragment and is reattached to each new view in
        // onCreateView; setting this fragment as binder routes holder creation and binding to the
        // two callbacks below.
        adapter = getBuilder().create();
        adapter.setViewBinder(this);
    }

    private void initFilePicker() {
        // GetContent opens the system content picker; a cancelled pick delivers a null uri, which
        // is ignored.
        filePickerLauncher = registerForActivityResult(
                new ActivityResultContracts.GetContent(),
                uri -> {
                    if (uri != null) {
                        // FilePickerUtil hands the result to whichever target the pick receiver in
                        // getButtonCommand stored last.
                        FilePickerUtil.handleActivityResult(getContext(), uri);
                    }
                }
        );
    }

    /**
     * Maps each row layout to the holder class that serves it; BatteryInfoItemView and
     * TabTitleView each serve two layouts.
     */
    private SimpleAdapter.Builder getBuilder() {
        SimpleAdapter.Builder builder = new SimpleAdapter.Builder(getContext());
        builder.addTypeClassItem(R.layout.list_item_tab_title, TabTitleView.class);
        builder.addTypeClassItem(R.layout.battery_list_info_item, BatteryInfoItemView.class);
        builder.addTypeClassItem(R.layout.battery_list_event_item, BatteryInfoItemView.class);
        builder.addTypeClassItem(R.layout.list_item_tab_title_02, TabTitleView.class);

        builder.addTypeClassItem(R.layout.list_item_value_button, ValueButtonView.class);
        builder.addTypeClassItem(R.layout.list_button_item, ButtonViewItem.class);
        builder.addTypeClassItem(R.layout.list_password_item, PasswordView.class);
        builder.addTypeClassItem(R.layout.list_production_plate2, ProductionPlateView.class);
        builder.addTypeClassItem(R.layout.list_version_item, VersionView.class);
        builder.addTypeClassItem(R.layout.list_manufacture_item, ManufactureView.class);
        builder.addTypeClassItem(R.layout.service_adder_list, ServiceAdderView.class);
        builder.addTypeClassItem(R.layout.file_list_select_button, FileSelectView.class);
        builder.addTypeClassItem(R.layout.list_item, SimpleViewHolder.class);

        builder.setSource(sourceData);
        return builder;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = FragmentBaseBinding.inflate(inflater, container, false);
        FrameLayout root = binding.getRoot();

        recyclerView = binding.recyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // onCreate sets adapter before onCreateView runs, and the same adapter is attached again
        // whenever the view is recreated.
        if (adapter != null) {
            recyclerView.setAdapter(adapter.getAdapter());
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding releases the old view while the fragment lives on; clearing the
        // callback stops a later pick result from reaching a holder of the destroyed view.
        binding = null;
        FilePickerUtil.setCallback(null);
    }

    @Override
    public void onCreateViewHolder(SimpleViewHolder<IItems> holder) {
        // Such a holder is cast to both IWriteStringTarget and IWriteTarget, so it must implement
        // both, and the host activity must be an AppCompatActivity for the scan receiver; button1,
        // button2 and button3 get a WriterBtCodeReceiver, WriteItemReceiver and ScanQRReceiver
        // aimed at the same holder.
        if (holder instanceof ICommand.IMultipleInvoker) {
            ICommand.IMultipleInvoker target = (ICommand.IMultipleInvoker) holder;
            ICommand command1 = SimpleCommand.setup(new WriterBtCodeReceiver(getContext(), (IWriteStringTarget)holder));
            ICommand command2 = SimpleCommand.setup(new WriteItemReceiver(getContext(), (IWriteTarget) holder));
            ICommand command3 = SimpleCommand.setup(new ScanQRReceiver((AppCompatActivity) getActivity(), (IWriteStringTarget)holder));

            target.setCommand(R.id.button1, command1);
            target.setCommand(R.id.button2, command2);
            target.setCommand(R.id.button3, command3);
        }

        // IWriteCodeTarget is checked first, so a holder implementing both it and IWriteTarget
        // gets only the WriterOtherReceiver command; this runs even for holders that already
        // received the three button commands above.
        if (holder instanceof IWriteCodeTarget) {
            IWriteCodeTarget target = (IWriteCodeTarget) holder;
            ICommand command = SimpleCommand.setup(new WriterOtherReceiver(getContext(), target));
            target.setCommand(command);
        } else if (holder instanceof IWriteTarget) {
            IWriteTarget target = (IWriteTarget) holder;
            ICommand command = SimpleCommand.setup(new WriteItemReceiver(getContext(), target));
            target.setCommand(command);
        }

        // File-select holders get a ButtonCommand where button1 picks a file and button2 sends it
        // through FirmwareReceiver.
        if (holder instanceof IFileSelectTarget) {
            IFileSelectTarget target = (IFileSelectTarget) holder;
            ICommand.ButtonCommand command = getButtonCommand(target);
            target.setCommand(command);
        }
    }

    /**
     * The pick receiver stores the holder as FilePickerUtil's callback just before launching, so
     * the result goes to the holder that was tapped, not to one tapped earlier.
     */
    private ICommand.ButtonCommand getButtonCommand(IFileSelectTarget target) {
        ICommand.IReceiver pickReceiver = new ICommand.IReceiver() {
            @Override
            public void action() {
                FilePickerUtil.setCallback(target);
                filePickerLauncher.launch("application/*");
            }

            @Override
            public void unAction() {
            }
        };

        ICommand.ButtonCommand command = new ICommand.ButtonCommand();
        FirmwareReceiver send = new FirmwareReceiver(getContext(), target);
        command.addCommand(R.id.button1, pickReceiver);
        command.addCommand(R.id.button2, send);
        return command;
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder<IItems> holder, IItems data, int position) {

    }
}
