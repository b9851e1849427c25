/*
 * Shows the page whose address is passed in the fragment arguments under the key "url", in a
 * WebView below a toolbar whose back arrow calls the activity's onBackPressed. onCreateView
 * inflates the layout, clears the WebView cache and applies configureWebView's settings before
 * loading the URL, so the settings apply from the first request.
 */
package com.test.Fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.rhymebox.rain.R;
import com.test.Utils.DisplayUtils;

public class WebFragment extends BaseFragment {
    private WebView webView;

    public WebFragment() {
    }


    /**
     * Enables JavaScript, DOM storage, databases, file and content access, wide viewport and pinch
     * zoom without on-screen buttons. Uses hardware layers on KitKat and later and software layers
     * below it. Remote debugging is turned on only on KitKat and later, and only when
     * DisplayUtils.loggingEnabled is set.
     */
    private void configureWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);


        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (DisplayUtils.loggingEnabled)
                WebView.setWebContentsDebuggingEnabled(true);
        }


        webSettings.setAppCacheEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Cached copies are used even when expired, but because onCreateView clears the cache
        // first, each new view's first load goes to the network.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setSupportZoom(true);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        webView = (WebView) view.findViewById(R.id.redirect_fragment_webView);
        // The fragment must be created with an arguments Bundle holding "url", since bundle is
        // used without a null check.
        Bundle bundle = getArguments();

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_actionbar);
        toolbar.setNavigationIcon(VectorDrawableCompat.create(getResources(),R.drawable.ic_back,null));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        webView.clearCache(true);
        configureWebView(webView);

        String url = bundle.getString("url");
        webView.loadUrl(url);
        return view;
    }
}
