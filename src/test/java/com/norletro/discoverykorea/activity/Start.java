/*
 * Resolves the launcher activity through the package manager's launch intent and builds it with
 * that intent under Robolectric. It then prints the launcher class name, the first URL the WebView
 * loaded, whether the intro image sits above the WebView inside mainView, and whether the
 * "Android" bridge is registered. It asserts nothing, so it fails only if building the activity or
 * one of the casts throws.
 */
package com.norletro.discoverykorea.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: starts the app under Robolectric from the manifest's launcher intent and prints what
 * the screen holds. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException when the launcher is not an Activity, and the cast
        // on the next line needs it to be MainActivity or a subclass.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity activity = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        WebView webView = activity.mainView._webView;
        System.out.println("launcher activity: " + launcher.getName());
        System.out.println("WebView loaded: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("intro image on top: " + (activity.introView.getParent() == activity.mainView
                && activity.introView.getZ() > webView.getZ()));
        System.out.println("bridge Android registered: " + (shadowOf(webView).getJavascriptInterface("Android") != null));
    }
}
