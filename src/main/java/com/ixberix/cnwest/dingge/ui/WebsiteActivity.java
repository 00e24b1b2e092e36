/*
 * Shows one web page in an embedded WebView with back, forward and refresh buttons, under a title
 * taken from the launching intent. initData reads the name and URL extras, initView binds and
 * configures the views, and onCreate attaches the WebViewClient and the listeners and then loads
 * the URL. onCreate dereferences fields that initView assigns and loads the websiteURL that
 * initData sets, so both must have run by the time super.onCreate returns. The client shows a
 * loading overlay when a page starts, hides it when the page finishes, and shows a reload overlay
 * when loading fails.
 */
package com.ixberix.cnwest.dingge.ui;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixberix.cnwest.base.BaseActivity;
import com.ixberix.cnwest.common.CommonData;
import com.ixberix.dingge.R;

public class WebsiteActivity extends BaseActivity {

    private Button btnLeft;

    private WebView webViewShanxi;// 显示陕西热点网站

    private ImageButton imageButtonback;// 返回

    private ImageButton imageButtongo;// 前进

    private ImageButton imageButtonrefresh;// 刷新

    private RelativeLayout reLayoutLoading, reLayoutReload;

    public int mType;

    /**
     * Title text, read from the intent in initData.
     */
    public String websiteName;

    public String websiteURL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aContext.finish();
            }
        });
        webViewShanxi.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps every followed link inside this WebView instead of handing it to another
                // app; returning true tells the WebView that the URL has been handled.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                reLayoutLoading.setVisibility(View.GONE);

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书有误时不继续加载
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The reload overlay stays visible until tapped; its listener hides it again.
                reLayoutReload.setVisibility(View.VISIBLE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                reLayoutLoading.setVisibility(View.VISIBLE);
            }

        });
        // Initial load of the address passed in the intent.
        webViewShanxi.loadUrl(websiteURL);

        reLayoutReload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The loading overlay is shown before the reload, and the retry loads websiteURL,
                // the original address, rather than the page that failed.
                reLayoutLoading.setVisibility(View.VISIBLE);
                reLayoutReload.setVisibility(View.GONE);
                try {
                    webViewShanxi.loadUrl(websiteURL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        // 返回操作
        imageButtonback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webViewShanxi.goBack();
            }
        });

        // 前进操作
        imageButtongo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webViewShanxi.goForward();
            }
        });

        // 刷新操作
        imageButtonrefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads whatever page is current, unlike the reload overlay, which always goes
                // back to websiteURL.
                webViewShanxi.reload();
            }
        });

    }

    @Override
    protected void initData() {
        // toString() on a missing extra throws NullPointerException, so the launching intent must
        // carry both the name and the URL extras.
        websiteName = getIntent().getSerializableExtra(CommonData.INTENT_WEBSITE_NAME).toString();
        websiteURL = getIntent().getSerializableExtra(CommonData.INTENT_WEBSITE_URL).toString();
    }

    @Override
    protected void initView() {
        // The title uses websiteName, so initData must already have filled it.
        setContentView(R.layout.activity_website);
        ((TextView) findViewById(R.id.tvCenterTitle)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tvCenterTitle)).setText(websiteName);
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setVisibility(View.VISIBLE);
        reLayoutReload = (RelativeLayout) findViewById(R.id.reLayoutReload);
        reLayoutLoading = (RelativeLayout) findViewById(R.id.reLayoutLoading);
        webViewShanxi = (WebView) findViewById(R.id.webViewShanxi);
        imageButtonback = (ImageButton) findViewById(R.id.imageButtonback);
        imageButtongo = (ImageButton) findViewById(R.id.imageButtongo);
        imageButtonrefresh = (ImageButton) findViewById(R.id.imageButtonrefresh);
        reLayoutLoading = (RelativeLayout) findViewById(R.id.reLayoutLoading);
        reLayoutReload = (RelativeLayout) findViewById(R.id.reLayoutReload);
        // Makes the WebView honour the page's viewport meta tag, with a wide layout viewport.
        webViewShanxi.getSettings().setUseWideViewPort(true);
        webViewShanxi.getSettings().setUseWideViewPort(true);
        webViewShanxi.getSettings().setJavaScriptEnabled(true);
        webViewShanxi.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webViewShanxi.getSettings().setAllowFileAccess(true);
        // Enables pinch zoom together with the WebView's built-in zoom controls.
        webViewShanxi.getSettings().setSupportZoom(true);
        webViewShanxi.getSettings().setBuiltInZoomControls(true);
        webViewShanxi.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Cached copies are used only while they are fresh; expired ones are fetched again.
        webViewShanxi.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // DOM storage and the web database APIs are available to pages loaded here.
        webViewShanxi.getSettings().setDomStorageEnabled(true);
        webViewShanxi.getSettings().setDatabaseEnabled(true);
    }

    @Override
    protected void initViewVisible() {
    }

    @Override
    protected void LoadData() {
    }
}
