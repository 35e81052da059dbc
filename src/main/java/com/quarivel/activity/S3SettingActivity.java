/*
 * Shows one of several S3 setup guides as a web page inside the screen. The intent's "position"
 * picks both the title from titles and the page to load; positions 1 to 3 each load a page, and 1
 * is the default. A loading overlay covers the view until the WebView reports that a page has
 * finished. onDestroy clears the cache, form data and cookies before destroying the WebView.
 */
package com.quarivel.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarivel.toole.L;

import java.io.File;

public class S3SettingActivity extends BaseActivity {
    private WebView webView;
    private String[] titles = { "电箱安装指导", "S3-T30S通讯模组操作指导",
            "S3-T30通讯模组操作指导", "S3系列物联网空开地址码设置指导" };
    /**
     * Index into titles that also chooses the page; it is 1 when the intent carries no value.
     */
    private int position = 1;

    private String t30sGuideUrl = "http://docs.vendor.example/guide-s3-t30s.html";
    private String t30GuideUrl = "http://docs.vendor.example/guide-s3-t30.html";
    private String addressGuideUrl = "http://docs.vendor.example/guide-s3.html";
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.s3_setting);
        position = getIntent().getIntExtra("position", 1);
        TextView title= (TextView)findViewById(R.id.title);
        title.setText(titles[position]);
        title.setSelected(true);

        // Declared final so that the WebViewClient's onPageFinished can hide it.
        final RelativeLayout loadingbg = (RelativeLayout) findViewById(R.id.loadingbg);

        webView = (WebView) findViewById(R.id.webview);
        if(webView != null){
            WebSettings wSet = webView.getSettings();
            wSet.setJavaScriptEnabled(true);

            // 设置可以支持缩放
            wSet.setSupportZoom(true);
            // 设置出现缩放工具
            wSet.setBuiltInZoomControls(true);
            wSet.setDisplayZoomControls(false);
            // A wide viewport, overview mode and the 50 percent initial scale below fit a wide
            // page to the screen at first. Zoom still works through gestures, because only the
            // on-screen controls are hidden.
            wSet.setUseWideViewPort(true);
            // 自适应屏幕
            wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            wSet.setLoadWithOverviewMode(true);
            // 设置不使用缓存，用最新数据
            wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);

            webView.setInitialScale(50);

            webView.setWebViewClient(new WebViewClient(){

                // Each link loads in this same WebView and true is returned, so navigation stays
                // inside this screen instead of going to a browser.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // 返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                    view.loadUrl(url);
                    return true;
                }
                @Override
                public void onScaleChanged(WebView view, float oldScale,
                                           float newScale) {
                    super.onScaleChanged(view, oldScale, newScale);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);

                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    L.i("----------onReceivedHttpError------------");
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    L.i( "开始加栽了");
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                   L.i("加载结束了::::" + url);
                    // Hides the overlay after every finished load, including pages reached through
                    // links.
                    loadingbg.setVisibility(View.GONE);
                }
            });
            // Any other position, including 0, loads no page, so the overlay stays up.
            if(position == 1){
                webView.loadUrl(t30sGuideUrl);
            }else if(position == 2){
                webView.loadUrl(t30GuideUrl);
            }else if(position == 3){
                webView.loadUrl(addressGuideUrl);
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All WebView cleanup happens before webView.destroy() at the end, because the view cannot
        // be used after it is destroyed.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);
        webView.clearFormData();
        File file = getCacheDir();
        file.delete();

        // CookieSyncManager.createInstance has to run before getInstance, which the older-API
        // branch calls in order to sync.
        CookieSyncManager.createInstance(getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        //版本判断，移除cookie
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookies(null);
            cookieManager.removeAllCookie();
            cookieManager.flush();
        } else {
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }
        webView.destroy();
    }

    public void backAction(View view){
        finish();
    }
}
