/*
 * Hosts either a WebView or an ImageView from one layout, chosen by useWebView. It can load a URL
 * into the web view and take a bitmap of what is shown. onCreateView inflates rootView and
 * onActivityCreated sets up the chosen view, so loadUrl and captureBitmap have to come after
 * onActivityCreated.
 */
package com.torrora.android.sdk.facebook.ui.gift;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.torrora.android.sdk.res.ResourceIds;
import com.torrora.android.sdk.fragment.BaseFragment;

public class WebPageFragment extends BaseFragment {
    private View rootView;
    private WebView webView;
    private ImageView imageView;

    /**
     * Selects the mode used by initView, loadUrl and captureBitmap; only the chosen view is looked
     * up, so the other field stays null.
     */
    private boolean useWebView = true;

    public static WebPageFragment newInstance() {
        Bundle args = new Bundle();
        WebPageFragment fragment = new WebPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initWebView(View rootView) {
        webView = (WebView) rootView.findViewById(ResourceIds.Id.pageWebView);
        webView.setVisibility(View.VISIBLE);

        WebSettings settings = webView.getSettings();
        // Together these settings lay a page out at its own viewport width and zoom out so the
        // whole page fits the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    private void initImageView(View rootView) {
        imageView = (ImageView) rootView.findViewById(ResourceIds.Id.pageImageView);
        imageView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initView(View rootView) {
        if (!useWebView)
            initImageView(rootView);
        else
            initWebView(rootView);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView(rootView);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds.Layout.webPageFragment, container, false);

        return rootView;
    }

    public void loadUrl(String url) {
        // In image mode the URL is ignored.
        if (useWebView)
            webView.loadUrl(url);
    }

    public Bitmap captureBitmap() {
        if (!useWebView)
            return ((BitmapDrawable) imageView.getDrawable()).getBitmap();

        // Enables the view's drawing cache, leaves it on, and returns that cache's bitmap.
        webView.setDrawingCacheEnabled(true);
        return webView.getDrawingCache();
    }
}
