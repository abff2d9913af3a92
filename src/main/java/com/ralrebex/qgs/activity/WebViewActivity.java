/*
 * Shows a web page from the "intent_url" extra in a WebView, with back, forward, refresh and close
 * buttons and a progress bar. Each opened URL, and each link followed inside the page, is logged
 * through LogRecord as action "20", and downloads are handed to another app. Leaving by the close
 * button or the system back key runs the same step, chosen by "url_from_type": goods launches log
 * action "4" with their id, and mall launches reopen MainActivity.
 */
package com.ralrebex.qgs.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.ralrebex.qgs.R;
import com.ralrebex.qgs.debug.Console;
import com.ralrebex.qgs.util.LogRecord;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values of the "url_from_type" extra that change what happens on leaving; any other value,
     * including the default 0, adds no extra step.
     */
    public static final int URL_FROM_GOODS = 1;
    public static final int URL_FROM_MALL = 4;
    private static String TAG = "WebViewActivity";

    private ImageButton imageButtonBack, imageButtonNext, imageButtonRefresh, imageButtonClose;
    private ProgressBar progressBar;
    private WebView webView;

    private String url;
    private int fromType = 0;
    private String id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        findView();
        init();
        setListener();
    }

    public void findView() {
        imageButtonBack = (ImageButton) findViewById(R.id.imagebutton_webview_back);
        imageButtonNext = (ImageButton) findViewById(R.id.imagebutton_webview_next);
        imageButtonRefresh = (ImageButton) findViewById(R.id.imagebutton_webview_refresh);
        imageButtonClose = (ImageButton) findViewById(R.id.imagebutton_webview_close);
        progressBar = (ProgressBar) findViewById(R.id.progresspar_webview);
        webView = (WebView) findViewById(R.id.webview_webview);
    }

    public void setListener() {
        imageButtonBack.setOnClickListener(this);
        imageButtonNext.setOnClickListener(this);
        imageButtonRefresh.setOnClickListener(this);
        imageButtonClose.setOnClickListener(this);

    }

    /**
     * Must run after findView, since webViewSetting and loadUrl both use the WebView.
     */
    public void init() {
        Intent intent = getIntent();
        url = intent.getStringExtra("intent_url");
        fromType = intent.getIntExtra("url_from_type", 0);
        id = intent.getStringExtra("url_from_type_id");
        webViewSetting();
        loadUrl();
    }

    private void webViewSetting() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        // Stored cookies are removed each time this screen opens, so the first page loads without
        // cookies kept from earlier visits.
        cookieManager.removeAllCookie();
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The bar is visible while a page loads and hidden at 100; its visibility is
                // changed only when it differs from the wanted state.
                if (progress == 100) {
                    if (progressBar != null && progressBar.isShown()) {
                        progressBar.setVisibility(View.GONE);
                    }

                } else {
                    if (progressBar != null && !progressBar.isShown()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                }

            }
        });

        webView.setWebViewClient(new WebViewClient() {
            // 点击page page itemclick时跳调用
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // Each followed link is logged and then loaded in this same WebView rather than
                // handed to another app.
                Console.d(TAG, "url " + url);
                LogRecord.getInstance(getActivity()).setLogData(getActivity(), "20", "", "", "", "", "", "", "", url);
                view.loadUrl(url);
                return false;
            }
        });
        webView.setDownloadListener(new MyWebViewDownLoadListener());
    }

    public void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after the activity's own teardown.
        webView.destroy();
    }

    private void loadUrl() {
        // The open is logged on a separate thread so the log call does not hold up the page load.
        new Thread(new Runnable() { // 记录每次被打开的url

                    public void run() {
                        LogRecord.getInstance(getActivity()).setLogData(getActivity(), "20", "", "", "", "", "", "", "",
                                url);
                    }
                }).start();
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.imagebutton_webview_back:
            // The toolbar back button steps back in page history, while the system back key leaves
            // the screen.
            webView.goBack();
            break;
        case R.id.imagebutton_webview_next:
            webView.goForward();
            break;
        case R.id.imagebutton_webview_refresh:
            webView.reload();
            break;
        case R.id.imagebutton_webview_close:
            // Runs the same per-source step as onBackPressed, then closes the screen.
            switch (fromType) {
            case URL_FROM_GOODS:
                // A goods launch logs action "4" with its id; an empty id logs nothing.
                if (!"".equals(id)) {
                    LogRecord.getInstance(this).setLogData(this, "4", "", "", "", "", "", "2", "", id);
                }
                break;
            case URL_FROM_MALL:
                openMainActivity();
                break;
            default:
                break;
            }
            this.finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        switch (fromType) {
        case URL_FROM_GOODS:
            if (!"".equals(id)) {
                LogRecord.getInstance(this).setLogData(this, "4", "", "", "", "", "", "2", "", id);
            }
            break;
        case URL_FROM_MALL:
            openMainActivity();
            break;
        default:
            break;
        }

        super.onBackPressed();
    }

    /**
     * Passes this launch's "key" extra on to MainActivity.
     */
    private void openMainActivity() {
        String key = getIntent().getStringExtra("key");
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("key", key);
        startActivity(intent);
    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                long contentLength) {
            // Download details are only logged; the file is not saved here, and the URL is opened
            // with ACTION_VIEW so another app handles it.
            Console.i("tag", "url=" + url);
            Console.i("tag", "userAgent=" + userAgent);
            Console.i("tag", "contentDisposition=" + contentDisposition);
            Console.i("tag", "mimetype=" + mimetype);
            Console.i("tag", "contentLength=" + contentLength);
            // 下载链接交给系统打开
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }
}
