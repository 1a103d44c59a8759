/*
 * Lets the user switch between automatic and manual location and, in manual mode, search for an
 * address or pick one used before. onCreateView binds the views, and onViewCreated gets a
 * GeoConfigViewModel scoped to this fragment and wires the controls to it. User actions go to the
 * view model, and the fragment mirrors its LiveData for mode, loading state, search results and
 * previous locations. Choosing any listed entry saves it through the view model and finishes the
 * hosting activity with RESULT_OK.
 */
package com.callafen.weathernow;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.callafen.weathernow.helpers.GeoConfigViewModel;
import com.callafen.weathernow.helpers.LocationAdapter;
import com.callafen.weathernow.helpers.SimpleTextAdapter;

public class GeoConfigFragment5 extends Fragment {

    private GeoConfigViewModel viewModel;
    private SwitchMaterial toggle;
    private Group manualSearchGroup;
    private EditText searchInput;
    private Button searchButton;
    private RecyclerView searchResultsList;
    private RecyclerView previousLocationsList;
    private ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.geoconfigfragment5, container, false);

        toggle = v.findViewById(R.id.toggle_auto_manual);
        manualSearchGroup = v.findViewById(R.id.group_manual_search);
        searchInput = v.findViewById(R.id.input_search);
        searchButton = v.findViewById(R.id.button_search);
        searchResultsList = v.findViewById(R.id.list_search_results);
        previousLocationsList = v.findViewById(R.id.list_previous_locations);
        progressBar = v.findViewById(R.id.progress_bar);

        // Each RecyclerView needs a layout manager before its adapter is attached, or it shows no
        // items.
        searchResultsList.setLayoutManager(new LinearLayoutManager(getContext()));
        previousLocationsList.setLayoutManager(new LinearLayoutManager(getContext()));

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to this fragment, so its state survives configuration changes and the observers
        // below restore the screen from it.
        viewModel = new ViewModelProvider(this).get(GeoConfigViewModel.class);

        // The observer below calls setChecked with the view model's value, which fires this
        // listener again only when the state actually changes; a change from checked to unchecked
        // made that way also shows the toast.
        toggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            viewModel.setManualMode(isChecked);
            // Checked means manual entry, unchecked means automatic.
            toggle.setText(isChecked ? "Zelf" : "Auto");

            //Toast bericht bij terugschakelen naar automatische modus
            if (!isChecked) {
                Toast.makeText(getContext(), R.string.t8, Toast.LENGTH_SHORT).show();
            }

        });

        // The keyboard is hidden before the search starts; the text is passed exactly as typed,
        // empty input included.
        searchButton.setOnClickListener(v -> {
            hideKeyboard();
            viewModel.searchLocation(searchInput.getText().toString());
            });

        // Sets both the toggle and the visibility of the manual search group, so a recreated view
        // shows the controls that match the stored mode.
        viewModel.getIsManualMode().observe(getViewLifecycleOwner(), isManual -> {
            toggle.setChecked(isManual);
            manualSearchGroup.setVisibility(isManual ? View.VISIBLE : View.GONE);
        });

        viewModel.getIsLoading().observe(getViewLifecycleOwner(), isLoading ->
                progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE));

        // A null list keeps the current adapter; any other list replaces the adapter with a new
        // one.
        viewModel.getSearchResults().observe(getViewLifecycleOwner(), addresses -> {
            if (addresses != null) {
                LocationAdapter adapter = new LocationAdapter(addresses, address -> {
                    viewModel.saveSelectedLocation(address);
                    closeAndReturn(true);
                });
                searchResultsList.setAdapter(adapter);
            }
        });

        // The adapter is rebuilt on each emission; tapping an entry saves it through
        // savePreviousLocation and closes the screen.
        viewModel.getPreviousLocations().observe(getViewLifecycleOwner(), locations -> {
            SimpleTextAdapter adapter = new SimpleTextAdapter(locations, location -> {
                viewModel.savePreviousLocation(location);
                closeAndReturn(true);
            });
            previousLocationsList.setAdapter(adapter);
        });
    }

    /**
     * Sets the activity result and finishes the activity, or does nothing when the fragment is no
     * longer attached; both callers here pass true.
     */
    private void closeAndReturn(boolean success) {
        if (getActivity() != null) {
            if (success) {
                getActivity().setResult(Activity.RESULT_OK);
            } else {
                getActivity().setResult(Activity.RESULT_CANCELED);
            }
            getActivity().finish();
        }
    }

    /**
     * Needs an attached activity and a view for the window token; without either, it returns
     * without doing anything.
     */
    private void hideKeyboard() {
        if (getActivity() != null) {
            InputMethodManager imm = ContextCompat.getSystemService(getContext(), InputMethodManager.class);
            if (imm != null && getView() != null) {
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
        }
    }
}
