/*
 * Robolectric tests of MainActivity's own behaviour: the first screen, the offline notice, page
 * alert and confirm dialogs, the back key, links the page tries to open, and pause and resume. One
 * ActivityController per test lets a test arrange system state, such as network info, before
 * start() creates, starts and resumes the activity. pageDialog calls the WebChromeClient directly
 * and returns the dialog it shows, and click presses a button and then idles the main looper so
 * the dialog's result handling has run.
 */
package com.norletro.discoverykorea.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norletro.discoverykorea.utill.ActiveMessageHandler;
import com.norletro.discoverykorea.web.EchossJSInterface;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 2, 3, 4, 7, 14 and 15: the start, dialogs, back key, page links, pause and resume. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Base address the activity is expected to load; paths such as /intro, /order and /shop are
     * appended to it.
     */
    private static final String MALL = "http://localhost:8080";

    /**
     * Built but not yet created, so a test can change system services before start() runs setup.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
    private MainActivity activity;
    private WebView webView;

    private void start() {
        activity = controller.setup().get();
        webView = activity.mainView._webView;
    }

    @Test
    public void startLoadsIntroUnderImageWithBridgeAndAsksForLocation() {
        start();
        assertEquals(MALL + "/intro", shadowOf(webView).getLastLoadedUrl());
        assertSame(activity.mainView, activity.introView.getParent());
        // The higher Z keeps the intro image drawn above the WebView while both are children of
        // mainView.
        assertTrue(activity.introView.getZ() > webView.getZ());
        assertTrue(shadowOf(webView).getJavascriptInterface("Android") instanceof EchossJSInterface);
        assertEquals(Color.WHITE, ((ColorDrawable) activity.mainView.getBackground()).getColor());
        // 100 is the request code of the location prompt; BridgeTest delivers permission results
        // with the same code.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void offlineNoticeCannotBeDismissedAndEndsTheApp() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Both Wi-Fi and mobile are marked disconnected before start, so the activity finds no
        // network while being created and shows the notice.
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("알림", shadowOf(dialog).getTitle().toString());
        // Not cancelable, so back and outside touches cannot close it; only the positive button,
        // which finishes the activity and kills the process.
        assertFalse(shadowOf(dialog).isCancelable());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * A one-element array so the lambda in jsResult can record the outcome; JUnit builds a new
     * test object per test, so it starts false each time.
     */
    private final boolean[] confirmed = {false};

    private JsResult jsResult() {
        // The receiver runs on confirm and on cancel alike; getResult tells them apart and is true
        // only after confirm.
        return new JsResult(result -> confirmed[0] = result.getResult());
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog pageDialog(boolean confirm, JsResult result) {
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // The client must return true, meaning it shows its own dialog and will complete the
        // JsResult itself.
        assertTrue(confirm ? chrome.onJsConfirm(webView, MALL, "question?", result)
                : chrome.onJsAlert(webView, MALL, "message", result));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("알림", shadowOf(dialog).getTitle().toString());
        assertEquals("확인", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        return dialog;
    }

    @Test
    public void alertOkConfirmsAndBackCancels() {
        start();
        click(pageDialog(false, jsResult()), AlertDialog.BUTTON_POSITIVE);
        assertTrue(confirmed[0]);

        JsResult cancelled = jsResult();
        // Back on the dialog must reach the JsResult as a cancel, so the page script is not left
        // waiting for an answer.
        pageDialog(false, cancelled).onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(cancelled).wasCancelled());
    }

    @Test
    public void confirmOkConfirmsCancelAndBackCancel() {
        start();
        click(pageDialog(true, jsResult()), AlertDialog.BUTTON_POSITIVE);
        assertTrue(confirmed[0]);

        JsResult byButton = jsResult();
        AlertDialog dialog = pageDialog(true, byButton);
        assertEquals("취소", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The negative button of a confirm cancels the JsResult, so the page's confirm() gets
        // false.
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(shadowOf(byButton).wasCancelled());

        JsResult byBack = jsResult();
        pageDialog(true, byBack).onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(byBack).wasCancelled());
    }

    @Test
    public void backOnRootPageNeedsASecondPressWithinTwoSeconds() {
        start();
        webView.loadUrl(MALL);
        // On the root address the first press only shows the toast and opens a two-second window
        // for a second press.
        activity.onBackPressed();
        assertEquals("Press once more to close the 韓国発見 app", ShadowToast.getTextOfLatestToast());
        // 2001 ms is just past the window, so the next press counts as a new first press and must
        // not exit; the press right after it falls inside the new window and kills the process.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        activity.onBackPressed();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        activity.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backOnOrderPageAsksThePageAndElsewhereGoesBackInHistory() {
        start();
        webView.loadUrl(MALL + "/order");
        // On an order page back goes to the page's callbackBackPress instead of navigating.
        activity.onBackPressed();
        assertEquals("javascript:bridge.callbackBackPress();", shadowOf(webView).getLastLoadedUrl());
        webView.loadUrl(MALL + "/shop");
        activity.onBackPressed();
        // Other pages step back through history; neither case shows the exit toast.
        assertEquals("javascript:history.go(-1)", shadowOf(webView).getLastLoadedUrl());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void pageLinks() {
        start();
        shadowOf(activity).clearNextStartedActivities();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The contextInitJSContext host of the app scheme makes the app call bridge.initContext on
        // the page.
        assertTrue(client.shouldOverrideUrlLoading(webView, "discoverykorea://contextInitJSContext"));
        assertEquals("javascript:bridge.initContext();", shadowOf(webView).getLastLoadedUrl());

        // showpage starts a new MainActivity for the address after the question mark, here MALL +
        // "/event".
        assertTrue(client.shouldOverrideUrlLoading(webView, "discoverykorea://showpage?" + MALL + "/event"));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), page.getComponent().getClassName());

        // An intent: URL whose package is not installed opens the store page for the package named
        // after package=.
        String app = "intent://scan#Intent;scheme=other;package=com.example.other;end";
        assertTrue(client.shouldOverrideUrlLoading(webView, app));
        assertEquals("market://details?id=com.example.other", shadowOf(activity).getNextStartedActivity().getDataString());
        ComponentName installed = new ComponentName("com.example.other", "com.example.other.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(installed);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(installed, launcher);
        assertTrue(client.shouldOverrideUrlLoading(webView, app));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("other://scan", opened.getDataString());
        assertTrue(opened.hasCategory(Intent.CATEGORY_BROWSABLE));

        // Store links are handed on as an intent with unchanged data.
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=com.example.other"));
        assertEquals("market://details?id=com.example.other", shadowOf(activity).getNextStartedActivity().getDataString());

        // Returning false lets the WebView load ordinary http pages itself, and nothing is
        // started.
        assertFalse(client.shouldOverrideUrlLoading(webView, MALL + "/shop"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        MainActivity pageActivity = Robolectric.buildActivity(MainActivity.class, page).setup().get();
        assertEquals(MALL + "/event", shadowOf(pageActivity.mainView._webView).getLastLoadedUrl());
        shadowOf(activity.getApplication()).checkActivities(true);
        // After setActivityClass(null), showpage still starts an intent that carries the address
        // in the "loadUrl" extra.
        activity.mainView.setActivityClass(null);
        assertTrue(client.shouldOverrideUrlLoading(webView, "discoverykorea://showpage?" + MALL + "/event"));
        assertEquals(MALL + "/event", shadowOf(activity).getNextStartedActivity().getStringExtra("loadUrl"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "discoverykorea://dismissPage"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumeAfterPauseRefreshesAndHoldsTheActivity() {
        start();
        // The first start does not reload; only the resume that follows a pause does.
        assertEquals(0, shadowOf(webView).getReloadInvocations());
        controller.pause();
        assertTrue(shadowOf(webView).wasOnPauseCalled());
        // Pausing clears the held activity, so anything reading ActiveMessageHandler while paused
        // sees null.
        assertNull(ActiveMessageHandler.instance(activity).getActivity());
        controller.resume();
        assertTrue(shadowOf(webView).wasOnResumeCalled());
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertSame(activity, ActiveMessageHandler.instance(activity).getActivity());
    }
}
