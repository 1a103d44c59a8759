/*
 * Shows one of four web maps inside a WebView, picked with four buttons. A tap writes the chosen
 * map type into KaartenViewModel, and an observer tied to the view lifecycle restyles the buttons
 * and loads that type's URL, built from the server name in Globals. Because the selection lives in
 * a fragment-scoped view model, it outlives a recreated view, and the observer re-applies it to
 * the new buttons and WebView. Each load hides the WebView behind a progress bar until the page
 * finishes or fails.
 */
package com.callafen.weathernow;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.callafen.weathernow.helpers.Globals;
import com.callafen.weathernow.helpers.KaartenViewModel;

public class KaartenFragment3 extends Fragment {

    /**
     * Obtained with ViewModelProvider(this), so the selection belongs to this fragment and
     * outlives its views; buttons write to it and the observer reads it.
     */
    private KaartenViewModel viewModel;
    private WebView webView;
    private ProgressBar progressiebalk;
    private AppCompatButton buttonTemp;
    private AppCompatButton buttonWind;
    private AppCompatButton buttonZicht;
    private AppCompatButton buttonAlarm;
    /**
     * Base server address; stays null when the application is not a Globals, and then buttons
     * still restyle but no map is ever loaded.
     */
    private String servernaam;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kaartenfragment3, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialiseer UI-componenten
        webView = view.findViewById(R.id.webView);
        progressiebalk = view.findViewById(R.id.progressiebalk);

        buttonTemp = view.findViewById(R.id.button1);
        buttonWind = view.findViewById(R.id.button2);
        buttonZicht = view.findViewById(R.id.button3);
        buttonAlarm = view.findViewById(R.id.button4);

        // Haal servernaam uit Globals
        if (getActivity() != null && getActivity().getApplication() instanceof Globals) {
            servernaam = ((Globals) getActivity().getApplication()).servernaam;
        }

        // ViewModel init
        viewModel = new ViewModelProvider(this).get(KaartenViewModel.class);

        // Klik-listeners -> update ViewModel
        buttonTemp.setOnClickListener(v -> viewModel.setSelectedKaart(KaartenViewModel.KaartType.TEMPERATUUR));
        buttonWind.setOnClickListener(v -> viewModel.setSelectedKaart(KaartenViewModel.KaartType.WIND));
        buttonZicht.setOnClickListener(v -> viewModel.setSelectedKaart(KaartenViewModel.KaartType.ZICHT));
        buttonAlarm.setOnClickListener(v -> viewModel.setSelectedKaart(KaartenViewModel.KaartType.WEERALARM));

        // Observeer ViewModel: knoppen bijwerken en bijbehorende kaart laden
        viewModel.getSelectedKaart().observe(getViewLifecycleOwner(), kaartType -> {
            // Restyling happens before the null check, so the highlighted button always follows
            // the selection even when nothing can be loaded.
            updateButtonStyles(kaartType);
            if (servernaam != null) {
                // The view model turns the map type plus server name into the page address.
                String url = viewModel.getUrlForKaart(kaartType, servernaam);
                loadUrlInWebView(url);
            }
        });
    }

    /**
     * At most one comparison is true, so at most one button is highlighted; a null selection
     * leaves all four in the unselected style.
     */
    private void updateButtonStyles(KaartenViewModel.KaartType selected) {
        updateSingleButton(buttonTemp, selected == KaartenViewModel.KaartType.TEMPERATUUR);
        updateSingleButton(buttonWind, selected == KaartenViewModel.KaartType.WIND);
        updateSingleButton(buttonZicht, selected == KaartenViewModel.KaartType.ZICHT);
        updateSingleButton(buttonAlarm, selected == KaartenViewModel.KaartType.WEERALARM);
    }

    /**
     * Selected buttons get bold white text, the others normal grey text.
     */
    private void updateSingleButton(Button button, boolean isSelected) {
        button.setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);
        button.setTextColor(isSelected ? Color.WHITE : Color.GRAY);
    }

    /**
     * Settings and the page client are re-applied on every call, so each load starts from the same
     * configuration.
     */
    private void loadUrlInWebView(String url) {
        progressiebalk.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the WebView's space in the layout while the spinner shows, so nothing
        // shifts when the page appears.
        webView.setVisibility(View.INVISIBLE);

        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE); // altijd verse versie laden

        // A transparent background lets the layout behind show through until the page paints.
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Overview mode with a wide viewport scales the page so its full width fits the screen.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays active while the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);

        // A new client replaces the previous one on each load, so only the latest callbacks act.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressiebalk.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                progressiebalk.setVisibility(View.GONE);
                // Skips the toast when the fragment is no longer attached to a context.
                if (getContext() != null) {
                    Toast.makeText(getContext(), R.string.t2, Toast.LENGTH_LONG).show();
                }
            }
        });

        webView.loadUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set only when hosted by MainActivity; other hosts are left untouched.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).ZetTitel(getResources().getString(R.string.app_name));
        }
    }
}
