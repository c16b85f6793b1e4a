/*
 * Base for list screens: each instance builds a data source when created and shares the
 * activity-scoped MainModelView. When its view is created, it inflates a layout whose RecyclerView
 * gets a vertical linear layout and, if one was already set, the adapter's RecyclerView adapter.
 */
package com.obvilor.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvilor.app.databinding.FragmentBaseBinding;
import com.obvilor.app.utils.SourceProxy;

public class BaseFragment extends Fragment {
    protected FragmentBaseBinding binding;
    protected RecyclerView recyclerView;
    protected SourceProxy.SimpleAdapter<?> adapter;
    protected SourceProxy.SimpleSourceData<SourceProxy.IItems> sourceData;
    protected MainModelView mainModelView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate rather than onCreateView, so the source lives as long as the fragment,
        // not just its view.
        sourceData = new SourceProxy.SimpleSourceData<>(getContext());
        if (getActivity() != null) {
            // Scoped to the activity, so every fragment of that activity gets the same
            // MainModelView instance.
            mainModelView = new ViewModelProvider(getActivity()).get(MainModelView.class);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = FragmentBaseBinding.inflate(inflater, container, false);
        View root = binding.getRoot();
        this.recyclerView = binding.recyclerView;
        this.recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // adapter must be assigned before onCreateView runs; a later assignment is not attached
        // here.
        if (adapter != null) {
            this.recyclerView.setAdapter(adapter.getAdapter());
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /**
     * MainActivity.onResume calls this on the current primary navigation fragment; this version
     * does nothing.
     */
    public void refreshView() {

    }
}
