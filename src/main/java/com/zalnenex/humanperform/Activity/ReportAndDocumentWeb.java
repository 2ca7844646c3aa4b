/*
 * Loads the URL passed in the WebUrl extra into a WebView and shows a progress bar. A URL
 * containing pdf goes through callUrl, and any other URL through inVoice; both show the bar and
 * start the load. MyBrowser keeps link navigation inside the WebView and hides the bar when a page
 * finishes, while WebChromeClientDemo feeds load progress to the bar. The URL survives activity
 * recreation through onSaveInstanceState.
 */
package com.zalnenex.humanperform.Activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.zalnenex.humanperform.R;

public class ReportAndDocumentWeb extends AppCompatActivity {
    private WebView web;
    private ProgressBar progressBar;
    /**
     * Set on the first retry, so an empty title triggers at most one reload for the life of the
     * activity.
     */
    private boolean reloaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_and_document_web);
        View decor = getWindow().getDecorView();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        final String mReportUrl;
        // A fresh launch reads the intent extra, while a recreated activity reads the value saved
        // in onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                mReportUrl = null;
            } else {
                mReportUrl = extras.getString("WebUrl");
            }
        } else {
            mReportUrl = (String) savedInstanceState.getSerializable("WebUrl");
        }
        Log.e("WebUrl", mReportUrl);

        web = (WebView) findViewById(R.id.webView_BookingTab);

        web.setWebViewClient(new MyBrowser());
        web.setWebChromeClient(new WebChromeClientDemo());
        // Scale 1, together with overview mode and a wide viewport, opens the page zoomed out to
        // fit its width.
        web.setInitialScale(1);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setLoadWithOverviewMode(true);
        web.getSettings().setUseWideViewPort(true);
        web.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        web.setScrollbarFadingEnabled(false);
        progressBar = (ProgressBar) findViewById(R.id.prgBar_BookingTab);
        // This is a plain substring test, so any URL with pdf anywhere in its path or query, such
        // as report.pdf or ?type=pdf, takes the viewer branch.
        if (mReportUrl.contains("pdf")){
            callUrl(mReportUrl);
        }else {
            inVoice(mReportUrl);
        }
    }

    private void inVoice(String mReportUrl) {
        progressBar.setVisibility(View.VISIBLE);
        web.loadUrl(mReportUrl);
    }

    // PDFs are shown through the embedded Google Drive viewer
    private void callUrl(String mReportUrl) {
        progressBar.setVisibility(View.VISIBLE);
        web.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(mReportUrl));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the intent's extra rather than the page currently shown, so recreation restores
        // the original link.
        outState.putSerializable("WebUrl", getIntent().getStringExtra("WebUrl"));
    }


    private class WebChromeClientDemo extends WebChromeClient {

        public WebChromeClientDemo() {
        }

        public void onProgressChanged(WebView view, int progress) {
            progressBar.setProgress(progress);
        }
    }

    private class MyBrowser extends WebViewClient {
        /**
         * Returning true after loading the URL itself keeps every followed link inside this
         * WebView.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            progressBar.setVisibility(View.VISIBLE);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            progressBar.setProgress(100);
            Log.e("mTitle", view.getTitle() + "");
            // An empty title means the page did not load; try again once
            if ("".equals(view.getTitle()) && !reloaded) {
                reloaded = true;
                view.reload();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each new page resets the bar to 0 and shows it again.
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
        }
    }
}
