/*
 * Shows the page passed in the "ticketLink" extra in the activity_ticket layout's WebView, with a
 * back button that finishes the activity and returns to the caller. The WebView runs JavaScript
 * and DOM storage, never zooms and loads without cache.
 */
package com.norletro.discoverykorea.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.norletro.discoverykorea.R;

public class TicketActivity extends Activity {

    private ImageView closeBtn = null;
    private WebView webView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket);

        closeBtn = findViewById(R.id.closeBtn);
        closeBtn.setBackgroundResource(R.drawable.btn_back);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = findViewById(R.id.ticketWebView);
        webView.setScrollbarFadingEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setAlwaysDrawnWithCacheEnabled(true);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.setVerticalScrollbarOverlay(false);
        // A plain WebViewClient keeps clicked links inside this WebView instead of handing them to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);		// wide viewport
        // LOAD_NO_CACHE fetches every resource from the network each time.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        webView.setDrawingCacheEnabled(true);
        webView.setAlwaysDrawnWithCacheEnabled(true);
        webView.setAnimationCacheEnabled(true);
        webView.setDrawingCacheQuality(WebView.DRAWING_CACHE_QUALITY_AUTO);
        webView.requestFocus(View.FOCUS_DOWN);

        Intent intent = getIntent();
        String ticketLink = intent.getStringExtra("ticketLink");
        // The link is the one MainActivity.contextTicketActivity put in the extra.
        webView.loadUrl(ticketLink);
    }

}
