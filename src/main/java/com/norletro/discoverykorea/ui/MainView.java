/*
 * Hosts a WebView inside a FrameLayout, sets it up for JavaScript pages and routes special URLs to
 * app actions. Every constructor builds and attaches a new WebView through initView. initView also
 * registers the JavaScript bridge under the name "Android" and installs the nested client. The
 * client turns intent: and market: links into activity launches, and prefixed command URLs into a
 * bridge init call, showPage or dismissPage. showPage needs setActivity to have been called first,
 * and dismissPage tears down the WebView and finishes the hosting Activity.
 */
package com.norletro.discoverykorea.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.norletro.discoverykorea.activity.MainActivity;
import com.norletro.discoverykorea.manager.AppDataManager;
import com.norletro.discoverykorea.utill.CommonUtil;
import com.norletro.discoverykorea.web.ESLog;
import com.norletro.discoverykorea.web.EchossJSInterface;

public class MainView extends FrameLayout {
    public WebView _webView;
    private JsResult _result = null;
    public MainActivity _parent = null;
    private Boolean _isDismiss = false;

    Class<? extends Activity> _activityClass = null;
    protected Context _context;
    public CustomWebViewClient _customWebViewClient;

    public MainView(Context context) {
        super(context);
        this._context = context;
        initView(null);
    }

    public MainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this._context = context;
        initView(null);
    }

    public MainView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this._context = context;
        initView(null);
    }

    public void loadUrl( String url ) {
        CommonUtil.loadUrlToWebView(_context, _webView, url);
    }

    /**
     * A non-null argument is configured but not added to this layout. With null, a new full-size
     * WebView is created and added as a child.
     */
    public void initView( WebView pa_webView  ) {
        if ( pa_webView != null)
            _webView = pa_webView;
        else {
            _webView = new WebView(getContext());
            _webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            this.addView(_webView);
        }
        _webView.setBackgroundColor(0xFFFFFFFF);
        _webView.setScrollbarFadingEnabled(false);
        _webView.setHorizontalScrollBarEnabled(false);
        _webView.setVerticalScrollBarEnabled(false);
        _webView.setAlwaysDrawnWithCacheEnabled(false);
        _webView.setFocusable(true);
        _webView.setFocusableInTouchMode(true);
        _webView.setVerticalScrollbarOverlay(false);
        _webView.getSettings().setDomStorageEnabled(true);

        WebSettings settings = _webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);
        // With the cache clearing in onPageFinished, pages are always fetched from the network
        // instead of the WebView cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowUniversalAccessFromFileURLs(false);

        WebView.setWebContentsDebuggingEnabled(true);

        if ( _customWebViewClient == null )
            _customWebViewClient = new CustomWebViewClient();

        _webView.setWebViewClient(_customWebViewClient);

        _webView.setDrawingCacheEnabled(false);
        _webView.setAlwaysDrawnWithCacheEnabled(false);
        _webView.setAnimationCacheEnabled(false);

        _webView.addJavascriptInterface(new EchossJSInterface(_context, _webView), "Android");

        _webView.requestFocus(View.FOCUS_DOWN);
        // Moving focus to the WebView on press and release lets it take keyboard input. Returning
        // false leaves the touch to the WebView's normal handling.
        _webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                final int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }

                return false;
            }
        });
    }

    public void setActivity( MainActivity pa_activity )
    {
        _parent = pa_activity;
    }

    /**
     * Reloads only once a page has loaded. Before the first load getUrl() is null and nothing
     * happens.
     */
    public void refresh() {
        ESLog.d( "webView URL " + _webView.getUrl() );
        if( _webView.getUrl() != null )
        {
            ESLog.d( "doReset" );
            _webView.reload();
        }
    }

    public void onFinish()
    {
        if ( _result != null )
            _result.cancel();
        _result = null;
    }

    public void setActivityClass( Class<? extends Activity> pa_class )
    {
        _activityClass = pa_class;
    }

    // Returns the part of the URL after the first '?', or null when it has none
    private String getSplitUrlsFrom( String pa_url )
    {
        int pa_indexOf = pa_url.indexOf("?");
        if ( pa_indexOf < 0 )
            return null;
        String pa_urlStr = pa_url.substring(pa_indexOf+1);
        return pa_urlStr;
    }

    /**
     * Opens the URL in a new Activity of the class given to setActivityClass, or MainActivity by
     * default, passing it as the loadUrl extra. _parent must be set. The result comes back to the
     * parent under DISMISS_STAMP_ACTIVITY.
     */
    public void showPage( String pa_url, String pa_params, String pa_animationType )
    {
        ESLog.d( "showPage - URL : " + pa_url + "\n\t\tAnimation Type : " + pa_animationType + "\n\t\tParams : " + pa_params );
        Intent intent = new Intent();
        if ( _activityClass != null )
        {
            intent.setClass(_parent, _activityClass);
        }
        else
        {
            intent.setClass(_parent, MainActivity.class);
        }
        intent.putExtra("loadUrl", pa_url );
        intent.putExtra("params", pa_params );
        intent.putExtra("animationType", pa_animationType);

        _parent.startActivityForResult(intent, MainActivity.DISMISS_STAMP_ACTIVITY);
    }

    /**
     * History, form data and cache are cleared and a blank page is loaded before destroy(). After
     * that _webView is null and this view must not be used again. _context must be an Activity.
     * RESULT_OK with its launch intent is set only when an animation type is given.
     */
    public void removePage( final String pa_animationType ) {
        _webView.clearHistory();
        _webView.clearFormData();
        _webView.clearCache(true);
        _webView.loadUrl("about:blank");
        _webView.destroy();
        _webView = null;
        Activity pa_activity = (Activity) _context;
        if( pa_animationType != null )
            pa_activity.setResult(Activity.RESULT_OK, pa_activity.getIntent());
        pa_activity.finish();
    }

    public void dismissPage( String pa_animationType )
    {
        // Allows teardown only once, since a second removePage would act on a WebView already
        // destroyed and set to null.
        if ( _isDismiss )
            return;
        _isDismiss = true;
        removePage( pa_animationType );
    }

    //// 웹 뷰의 기본 설정  ////
    public class CustomWebViewClient extends WebViewClient
    {
        CustomWebViewClient() {}

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished( WebView view, String url )
        {
            super.onPageFinished(view, url);
            // Runs after every finished page and clears both memory and disk cache, because the
            // flag is true.
            view.clearCache(true);
        }

        @Override
        public boolean shouldOverrideUrlLoading( WebView view, String url )
        {
            ESLog.d("EchossView [" + view.getUrl() + "] REQUEST : " + url );

            if (url.startsWith("intent:")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    PackageManager packageManager = MainView.this._parent.getPackageManager();
                    Intent executeIntent = packageManager.getLaunchIntentForPackage(intent.getPackage());
                    if (executeIntent != null) {
                        MainView.this._parent.startActivity(intent);
                    } else {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                        MainView.this._parent.startActivity(marketIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true stops the WebView from loading the link itself, even when
                // launching failed and the exception was only printed.
                return true;
            }
            else if (url.startsWith("market://")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (intent != null) {
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        MainView.this._parent.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            // Strips the first match of the app's command prefix and lowercases the rest, so
            // "SHOWPAGE" and "showpage" match alike.
            String pa_url = url.replaceFirst(AppDataManager.getInstance().getPrefix(), "").toLowerCase();

            if (pa_url.startsWith("contextinitjscontext"))
            {
                ESLog.d("callbackInitJavaScriptContext();");
                view.loadUrl("javascript:bridge.initContext();");
                return true;

            }
            else if (pa_url.startsWith("showpage"))
            {
                // Takes the original url instead of the lowercased copy, so the target keeps its
                // case. With no '?', the new page gets a null loadUrl.
                String pa_splitUrl = getSplitUrlsFrom(url);
                showPage( pa_splitUrl, "none", "none" );
                return true;
            }
            else if (pa_url.startsWith("dismisspage"))
            {
                // Passing null makes removePage finish the Activity without setting RESULT_OK.
                dismissPage( null );
                return true;
            }
            else{
                return super.shouldOverrideUrlLoading( view, url );
            }
        }
    }
}
