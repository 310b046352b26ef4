/*
 * Shows one notice: the intent's serializable map supplies the notice id and title, the title goes
 * straight into a text view, and the body is fetched from the server by that id and rendered as
 * HTML in a WebView. onCreate reads the map and calls init, which wires the views, configures the
 * WebView and then starts the request. The request callbacks hide the progress bar and either load
 * the returned HTML or show a toast. The back key first steps back through the WebView's history
 * before closing the screen.
 */
package com.lorberia.Kindergarten;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorberia.Kindergarten.api.ApiClient;

import java.util.Map;

import org.apache.http.Header;

/**
 * 类  名： NotifyDetailActivity
 * 说  明：公告详情
 */
public class NotifyDetailActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "NotifyDetailActivity";
    private TextView tv_title;//公告标题
    private TextView tv_con;//公告内容
    private Map<String, String> mMap;
    private LinearLayout iv_back;
    private ScrollView sv;
    private WebView webView;
    /**
     * Stays "0" only when the intent has no map; if the map exists but lacks "noticeID", init
     * overwrites this with null.
     */
    private String noticeID = "0";//公告ID
    private String title = "";//公告标题
    private ProgressBar progressBar;

    private String url = "http://manage.example/notice/getNotice_Content?noticeID=";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notify_detail_activity);
        // Unchecked cast of the extra; when the extra is missing this is null and init keeps the
        // field defaults.
        mMap = (Map<String, String>) getIntent().getSerializableExtra("mMap");
        init();
    }

    private void init() {
        iv_back = (LinearLayout) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        if(mMap!=null){
            noticeID = mMap.get("noticeID");
            title = mMap.get("Title");
        }
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(title);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // The client and zoom settings are applied before the request starts, so the response HTML
        // is loaded into an already configured view.
        webHtml();
        getNotice_Content();
    }

    private void webHtml() {
        try {
            webView.setWebViewClient(new MyWebViewClient());
            WebSettings webSettings = webView.getSettings();
            webSettings.setBuiltInZoomControls(true);
            webSettings.setSupportZoom(true);//启用支持缩放
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);//设定缩放密度为CLOSE
            // Sets the initial scale to 100 percent, so the page opens unzoomed.
            webView.setInitialScale(100);//设置默认放大倍数
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Keeps link navigation inside this WebView and hides the progress bar when a page finishes,
     * so the bar is hidden either here or by the request callbacks.
     */
    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link in the same view and returning true stops the system from opening
            // it elsewhere, and the page enters this WebView's history so onKeyDown can go back to
            // it.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_back://返回
                this.finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int kCode, KeyEvent kEvent) {
        // While the WebView has history, back goes to the previous page and the event is consumed;
        // otherwise back closes the activity, and other keys get the default handling.
        if ((kCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();//退到上一个页面
            return true;
        } else if (kCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(kCode, kEvent);
    }

    /**
     * 公告接口
     */
    private void getNotice_Content() {
        RequestParams params = new RequestParams();
        params.put("noticeID", noticeID);
        Log.e(TAG, "noticeID:" + noticeID);
        ApiClient.get("getNotice_Content", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The response bytes are decoded with the platform default charset and treated as
                // a complete HTML document.
                Log.e(TAG, "getNotice_Content:" + new String(responseBody));
                progressBar.setVisibility(View.GONE);
                // The base URL is about:blank and no history URL is given, so this content is the
                // first entry in the WebView's history.
                webView.loadDataWithBaseURL("about:blank", new String(responseBody), "text/html", "utf-8", null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressBar.setVisibility(View.GONE);
                // On failure the title stays visible but no body is loaded; the user only sees the
                // toast.
                Toast.makeText(NotifyDetailActivity.this, "数据获取失败...", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
