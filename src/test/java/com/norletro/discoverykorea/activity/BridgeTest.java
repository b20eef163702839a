/*
 * Robolectric tests that drive MainActivity through the "Android" object it registers on its
 * WebView, then check the outcome: started intents, saved login data, and the javascript:bridge
 * callback URLs the app loads into the WebView. Each test calls a bridge method and then reads its
 * answer with callback, which drains the main looper and parses the JSON argument from the last
 * loaded URL. start resets the in-memory coordinates because AppDataManager is a process-wide
 * singleton whose map outlives each activity.
 */
package com.norletro.discoverykorea.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;

import com.norletro.discoverykorea.R;
import com.norletro.discoverykorea.manager.AppDataManager;
import com.norletro.discoverykorea.web.EchossJSInterface;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 5, 6, 8 to 13: what the page asks through the bridge "Android", and the location answer. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * The "time" field must match this: four-digit year, two-digit month and day, then hours,
     * minutes and seconds joined by colons.
     */
    private static final String TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";

    private MainActivity activity;
    private WebView webView;
    private EchossJSInterface bridge;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.mainView._webView;
        // Taken from the WebView shadow rather than constructed, so it is the very instance the
        // activity registered.
        bridge = (EchossJSInterface) shadowOf(webView).getJavascriptInterface("Android");
        // Drops intents started during setup, so getNextStartedActivity returns only what a bridge
        // call started.
        shadowOf(activity).clearNextStartedActivities();
        // The singleton map survives between tests; nulling both keys makes every test start with
        // no known position.
        AppDataManager.getInstance().setData("latitude", null);
        AppDataManager.getInstance().setData("longitude", null);
    }

    /** The JSON argument of the last bridge.callbackNAME('…') the app sent to the page. */
    private JSONObject callback(String name) throws Exception {
        // Runs the work the app posted to the main thread, so the last loaded URL already holds
        // the callback.
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf(webView).getLastLoadedUrl();
        String head = "javascript:bridge." + name + "('";
        assertTrue(url, url.startsWith(head) && url.endsWith("');"));
        // Cuts the prefix and the trailing three characters "');", so for
        // javascript:bridge.callbackX('{"a":1}'); the text {"a":1} is parsed.
        return new JSONObject(url.substring(head.length(), url.length() - 3));
    }

    @Test
    public void introRemovalHandsBackTokensOnlyWithAutoLogin() throws Exception {
        bridge.contextRemoveIntroView();
        // Without an auto login the callback carries an empty JSON object, and the intro image is
        // detached from its parent.
        assertEquals(0, callback("callbackIntroView").length());
        assertNull(activity.introView.getParent());

        // "Y" as autoLogin is what makes the next intro removal include both tokens.
        bridge.contextLogin("Y", "access-2", "refresh-2");
        bridge.contextRemoveIntroView();
        JSONObject tokens = callback("callbackIntroView");
        assertEquals("access-2", tokens.getString("accessToken"));
        assertEquals("refresh-2", tokens.getString("refreshToken"));
    }

    @Test
    public void logoutClearsLoginAndTellsThePage() throws Exception {
        bridge.contextLogin("Y", "access", "refresh");
        bridge.contextLogout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:bridge.callbackLogout();", shadowOf(webView).getLastLoadedUrl());
        assertEquals("", AppDataManager.getInstance().loadData("accessToken"));
        bridge.contextRemoveIntroView();
        // After logout the intro callback is empty again, so the earlier auto login no longer
        // applies.
        assertEquals(0, callback("callbackIntroView").length());
    }

    @Test
    public void loadSchemeOpensAnotherAppInANewTask() {
        bridge.contextLoadScheme("kakaotalk://open");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("kakaotalk://open", intent.getDataString());
        // With checkActivities on, an intent nothing resolves is not started; the second call must
        // then start nothing and must not throw.
        shadowOf(activity.getApplication()).checkActivities(true);
        bridge.contextLoadScheme("kakaotalk://open");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void callTelOpensTheDialer() {
        bridge.contextCallTel("0212345678");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:0212345678", intent.getDataString());
        shadowOf(activity.getApplication()).checkActivities(true);
        bridge.contextCallTel("0212345678");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void ticketScreenShowsTheLinkAndCloses() {
        String link = "http://localhost:8080/ticket/7";
        bridge.contextTicketActivity(link);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TicketActivity.class.getName(), intent.getComponent().getClassName());
        // Replays the started intent into a real TicketActivity to check it loads exactly the link
        // and finishes on the close button.
        TicketActivity ticket = Robolectric.buildActivity(TicketActivity.class, intent).setup().get();
        assertEquals(link, shadowOf((WebView) ticket.findViewById(R.id.ticketWebView)).getLastLoadedUrl());
        ((ImageView) ticket.findViewById(R.id.closeBtn)).performClick();
        assertTrue(ticket.isFinishing());
    }

    private LocationManager locationManager() {
        return activity.getSystemService(LocationManager.class);
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void grantStoresYesTakesAFixAndTellsTheShopPage() throws Exception {
        // Grant, enabled GPS and a last known fix are all arranged before the result arrives,
        // since the activity reads the position while handling the grant.
        shadowOf(activity.getApplication()).grantPermissions(LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(37.5, 127.0));
        webView.loadUrl("http://localhost:8080/shop");
        activity.onRequestPermissionsResult(100, LOCATION, new int[] {PackageManager.PERMISSION_GRANTED});

        JSONObject told = callback("callbackLocationPermission");
        assertEquals("Y", told.getString("value"));
        assertTrue(told.getString("time").matches(TIME));
        // 37.5 reaches the page as "37.5" and 127.0 as "127.0", because the coordinates are stored
        // as String.valueOf of the doubles.
        assertEquals("37.5", told.getString("latitude"));
        assertEquals("127.0", told.getString("longitude"));

        // The single update requested after the grant delivers this fix and overwrites the stored
        // latitude with 35.1.
        shadowOf(locationManager()).simulateLocation(fix(35.1, 129.0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("35.1", AppDataManager.getInstance().getData("latitude"));
    }

    @Test
    public void userLocationSendsCoordinatesOnlyWhenKnown() throws Exception {
        bridge.contextUserLocation();
        // With both coordinates null the callback carries an empty JSON object, not zeros.
        assertEquals(0, callback("callbackUserLocation").length());

        AppDataManager.getInstance().setData("latitude", "37.5");
        AppDataManager.getInstance().setData("longitude", "127.0");
        bridge.contextUserLocation();
        JSONObject sent = callback("callbackUserLocation");
        assertEquals("37.5", sent.getString("latitude"));
        assertEquals("127.0", sent.getString("longitude"));
    }

    @Test
    public void denialIsStoredAndSentWithPermissionState() throws Exception {
        // A denial under request code 100 is kept, so a later contextLocationPermission reports
        // "N" with a time and no coordinates.
        activity.onRequestPermissionsResult(100, LOCATION, new int[] {PackageManager.PERMISSION_DENIED});
        bridge.contextLocationPermission();
        JSONObject sent = callback("callbackLocationPermission");
        assertEquals("N", sent.getString("value"));
        assertTrue(sent.getString("time").matches(TIME));
        assertFalse(sent.has("latitude"));
    }
}
