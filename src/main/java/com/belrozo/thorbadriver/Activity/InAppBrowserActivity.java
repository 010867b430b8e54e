/*
 * Opens the page named by the "key_url" extra in a WebView with JavaScript turned on, inside this
 * screen. A progress dialog opens when each page starts loading and closes when it finishes. Load
 * errors from both the older and the newer WebViewClient callbacks end in one toast that shows the
 * error description.
 */
package com.belrozo.thorbadriver.Activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import com.belrozo.thorbadriver.R;

public class InAppBrowserActivity extends ActivityBase {
    private WebView mWebview;
    private String URL, Call_Flag;
    ImageButton back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_browser);

        mWebview = findViewById(R.id.in_app_browser);
        // The page to show comes with the intent.
        URL = getIntent().getStringExtra("key_url");
        back = findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mWebview.getSettings().setJavaScriptEnabled(true);


        // The dialog is shown at once, before loading starts, and being cancelable lets the user
        // close it without waiting for onPageFinished.
        final ProgressDialog pd = ProgressDialog.show(this, "", getString(R.string.loding), false);
        pd.setCancelable(true);

        mWebview.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                Toast.makeText(InAppBrowserActivity.this, description, Toast.LENGTH_SHORT).show();
            }

            // The request-based callback passes its error code, description and URL to the older
            // overload, so both paths show the same toast.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Redirect to deprecated method
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // This runs on every page start, including links followed inside the view, so the
                // dialog can open several times.
                pd.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pd.dismiss();
            }
        });

        // Loading starts only after the client is set, so the first page already triggers the
        // start, finish and error callbacks.
        mWebview.loadUrl(URL);

    }
}
