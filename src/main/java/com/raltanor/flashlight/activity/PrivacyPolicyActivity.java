/*
 * Shows the privacy policy page, whose address comes from a string resource, in a WebView under a
 * toolbar, with slide-in and slide-out transitions. On destroy the WebView is blanked, detached
 * and destroyed before the activity finishes destroying.
 */
package com.raltanor.flashlight.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.device.ScreenUtils;

import com.flashlight.superled.freeflashlight.R;

/**
 * Privacy Policy Activity.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {
    /**
     * The slide-in played here pairs with the slide-out in finish.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, PrivacyPolicyActivity.class));
        activity.overridePendingTransition(R.anim.slide_bottom_in, 0);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_bottom_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy_activity);

        ScreenUtils.setTransparentStatusBar(this);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.privacy_policy);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        webView = findViewById(R.id.webview);
        // Links the user follows are loaded in this same WebView, so the page never opens an
        // outside browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                webView.loadUrl(url);
                return super.shouldOverrideUrlLoading(webView, url);
            }
        });
        webView.loadUrl(getString(R.string.privacy_poliy_url));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow goes through onBackPressed, the same path as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public WebView webView;

    @Override
    public void onDestroy() {
        if (webView != null) {
            try {
                // The content and history are cleared and the view is detached from its parent
                // before destroy. Any throwable, such as a missing parent, is swallowed so that
                // super.onDestroy still runs.
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                webView.clearHistory();
                ((ViewGroup) webView.getParent()).removeView(webView);
                webView.destroy();
                webView = null;
            } catch (Throwable e) {
                e.getMessage();
            }
        }


        super.onDestroy();
    }
}
