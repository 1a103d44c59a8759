/*
 * Shows a web page for one of four radar layers inside a WebView, switched by four buttons. Each
 * button click stores a layer type in a fragment-scoped RadarViewModel. An observer tied to the
 * view lifecycle then restyles the buttons and, when a server name was read from the Globals
 * application object, asks the view model for that layer's URL and loads it. While a page loads, a
 * progress bar takes the WebView's place until the page finishes or fails. On resume the fragment
 * sets the activity title through MainActivity.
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
import com.callafen.weathernow.helpers.RadarViewModel;

public class RadarFragment1 extends Fragment {
        private WebView webView;
        private String servernaam;
        private RadarViewModel viewModel;
        private ProgressBar progressiebalk;
        private AppCompatButton buttonRadar, buttonBliksem, buttonWind, buttonTemp;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.radarfragment1, container, false);
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            webView = view.findViewById(R.id.webView);
            progressiebalk = view.findViewById(R.id.progressiebalk);
            buttonRadar = view.findViewById(R.id.button1);
            buttonBliksem = view.findViewById(R.id.button11);
            buttonWind = view.findViewById(R.id.button2);
            buttonTemp = view.findViewById(R.id.button3);

            // Both the activity and the application type are checked, so a detached fragment or
            // another Application class leaves servernaam null instead of throwing, and then no
            // page is ever loaded.
            if (getActivity() != null && getActivity().getApplication() instanceof Globals) {
                servernaam = ((Globals) getActivity().getApplication()).servernaam;
            }

            // Scoped to this fragment, so the selected layer survives configuration changes such
            // as rotation.
            viewModel = new ViewModelProvider(this).get(RadarViewModel.class);

            buttonRadar.setOnClickListener(v -> viewModel.setSelectedRadar(RadarViewModel.RadarType.RADAR));
            buttonBliksem.setOnClickListener(v -> viewModel.setSelectedRadar(RadarViewModel.RadarType.BLIKSEM));
            buttonWind.setOnClickListener(v -> viewModel.setSelectedRadar(RadarViewModel.RadarType.WIND));
            buttonTemp.setOnClickListener(v -> viewModel.setSelectedRadar(RadarViewModel.RadarType.TEMP));

            // Observing with the view lifecycle owner removes the observer when the view is
            // destroyed, so a recreated view never gets duplicate observers; button styles still
            // update when servernaam is null and no URL can be loaded.
            viewModel.getSelectedRadar().observe(getViewLifecycleOwner(), selectedRadar -> {
                updateButtonStyles(selectedRadar);
                if (servernaam != null) {
                    loadUrlInWebView(viewModel.getUrlForRadar(selectedRadar, servernaam));
                }
            });
        }

        /**
         * Only the button whose type equals selectedRadar is styled as selected; a null selection
         * leaves all four gray and normal weight.
         */
        private void updateButtonStyles(RadarViewModel.RadarType selectedRadar) {
            updateSingleButton(buttonRadar, selectedRadar == RadarViewModel.RadarType.RADAR);
            updateSingleButton(buttonBliksem, selectedRadar == RadarViewModel.RadarType.BLIKSEM);
            updateSingleButton(buttonWind, selectedRadar == RadarViewModel.RadarType.WIND);
            updateSingleButton(buttonTemp, selectedRadar == RadarViewModel.RadarType.TEMP);
        }

        private void updateSingleButton(Button button, boolean isSelected) {
            button.setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);
            button.setTextColor(isSelected ? Color.WHITE : Color.GRAY);
        }

        /**
         * Hides the WebView and shows the progress bar before loading; the client installed below
         * reverses that swap once the page finishes.
         */
        private void loadUrlInWebView(String url) {
            progressiebalk.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);

            WebSettings webSettings = webView.getSettings();
            // Caching is off so each load fetches the page again instead of showing an earlier
            // copy.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.setBackgroundColor(Color.TRANSPARENT);
            // Overview mode together with a wide viewport zooms the page out to fit the view
            // width.
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    progressiebalk.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    progressiebalk.setVisibility(View.GONE);
                    // The callback can arrive after the fragment is detached, when getContext
                    // returns null and no toast can be shown.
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
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).ZetTitel(getResources().getString(R.string.app_name));
            }
        }
    }
