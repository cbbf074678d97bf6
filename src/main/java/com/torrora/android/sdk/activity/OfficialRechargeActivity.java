/*
 * Shows a recharge web page inside a WebView whose address comes from ChannelConfig.rechargeUrl.
 * onCreate inflates the layout, binds the views through initViews, installs a client that keeps
 * every link inside this WebView and logs requests and key events, enables JavaScript and file
 * access, then loads the page. The back key steps back through the WebView's own history before
 * leaving the screen, while the back control leaves at once.
 */
package com.torrora.android.sdk.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.torrora.android.sdk.res.ResourceIds;
import com.torrora.android.sdk.model.ChannelConfig;

public class OfficialRechargeActivity extends FragmentActivity {

    private WebView webView;
    private String logTag = "OfficialRechargeActivity";
    private FrameLayout backLayout = null;

    /**
     * Must run after setContentView, because findViewById only searches the layout already
     * inflated; called earlier, webView and backLayout would be null and the listener setup would
     * throw.
     */
    public void initViews() {
        webView = (WebView) findViewById(ResourceIds.Id.rechargeWebView);
        backLayout = (FrameLayout) findViewById(ResourceIds.Id.rechargeBack);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OfficialRechargeActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.Layout.officialRecharge);
        initViews();
        String URL = ChannelConfig.rechargeUrl;
        Log.d(logTag, "URL=" + URL);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            // Returning null lets the WebView fetch every resource itself; this override only logs
            // each requested address.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                Log.d(logTag, "shouldInterceptRequest");
                Log.d(logTag, "Url=" + url);
                return null;
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                Log.d(logTag, "shouldOverrideKeyEvent");
                Log.d(logTag, "keyEvent" + event.toString());
                Log.d(logTag, "keyEvent" + event);
                /*执行浏览器行为*/
                return super.shouldOverrideKeyEvent(view, event);
            }

            // Each link is loaded into this same WebView and true marks it handled, so pages stay
            // on this screen and each visit adds to the history that onKeyDown walks back through.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(logTag, "shouldOverrideUrlLoading");
                view.loadUrl(url);
                return true;
            }


        });

        webView.getSettings().setJavaScriptEnabled(true);// 设置支持JS
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // 设置支持访问本地文件
        webView.getSettings().setAllowFileAccess(true);

        //拓展支持的宽度
        webView.getSettings().setUseWideViewPort(true);
        // Together with wide viewport support, overview mode starts a wide page zoomed out to fit
        // the screen width.
        webView.getSettings().setLoadWithOverviewMode(true);

        //去除缩放按钮
        webView.getSettings().setDisplayZoomControls(false);
        // All settings above are applied before this call, so the first page already runs with
        // JavaScript and the wide viewport.
        webView.loadUrl(URL);
    }

    /**
     * While the WebView has history, back goes one page back; for example, after two link clicks
     * two presses return to the first page and a third finishes the screen. Any other key returns
     * false, reporting it unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                finish();
            }
        }
        return false;
    }

}
