package com.evnezo.android.remotix;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evnezo.crashreporter.MemLog;

/**
 * Loads PARAM_URL in a WebView, using PARAM_CAPTION as the title. If the page itself fails to load,
 * it finishes with CODE_LOAD_ERROR so the caller can switch back to the old API.
 */
public class MegaJamWebActivity extends AppCompatActivity {
    //----
    //input
    public static final String PARAM_URL = "param_url";
    public static final String PARAM_CAPTION = "param_caption";
    private String mURL;
    private String mCaption;
    //----
    //output
    public static final int CODE_AUTH_CLOUD_REQUEST = 18;
    /**
     * Result code for a failed page load, treated like an HTTP error by the caller.
     */
    public static final int CODE_LOAD_ERROR = 665; //ну давайте считать что это - аналог http ошибки

    private static final String TAG = "MegaJamWebActivity";

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, url);
            // URLs accepted by testURLbeMyToken are handed to the system as ACTION_VIEW. Returning
            // true keeps the WebView from loading them itself.
            if (CloudLoginActivity.testURLbeMyToken(url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }
            else {
                return false;
            }
        }

        @Override
        public void onReceivedError(
                WebView view,
                WebResourceRequest request,
                WebResourceError error
        ) {
            MemLog.d(TAG, "onReceivedError!");
            // A subresource (an image, the favicon) that fails leaves the loaded page as it is.
            if (!request.isForMainFrame())
                return;
            // WebResourceError.getDescription needs API 23 (M).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                RXApp.cToast(String.format("Back to old API (%s)!", error.getDescription()));
            }
            else
                RXApp.cToast("Back to old API!");
            // The result is set and the activity finished on the UI thread.
            runOnUiThread(() -> {
                setResult(CODE_LOAD_ERROR);
                finish();
            });
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            MemLog.d(TAG, consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
            // Page console output goes to MemLog. Returning true marks each message as handled.
            return true;
        }
    }

    @Override
    public void onCreate(Bundle args) {
        MemLog.d(TAG, "onCreate");
        super.onCreate(args);

        Bundle extras = getIntent().getExtras();
        // parseBundle fails when the extras or PARAM_URL are missing.
        if (!parseBundle(extras))
            finish(); //args are not correct
        setContentView(R.layout.jam_web_activity);

        Toolbar toolbar = findViewById(R.id.tb);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(mCaption);

        WebView webView = findViewById(R.id.wv);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.loadUrl(mURL);
    }

    private boolean parseBundle(Bundle extras) {
        if (extras == null) return false;
        if (!extras.containsKey(PARAM_URL)) return false;
        mURL = extras.getString(PARAM_URL);
        //============
        if (extras.containsKey(PARAM_CAPTION)) {
            mCaption = extras.getString(PARAM_CAPTION);
        }
        else {
            // Without a caption, the URL itself becomes the toolbar title.
            mCaption = mURL;
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow closes this activity.
                if (!isFinishing()) finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
