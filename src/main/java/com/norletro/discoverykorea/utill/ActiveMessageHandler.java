/*
 * Process-wide holder for one Activity reference; every caller gets the same handler whatever
 * Context it passes, and sees whatever the last setActivity call stored, including null.
 */
package com.norletro.discoverykorea.utill;

import android.app.Activity;
import android.content.Context;

/**
 * 지금 화면에 있는 (resume 된) Activity 를 들고 있는다. pause 되면 null.
 */
public class ActiveMessageHandler {
    private static ActiveMessageHandler _instance = null;
    private Activity _activity = null;

    public static synchronized ActiveMessageHandler instance( Context pa_context ) {
        if ( _instance == null )
            _instance = new ActiveMessageHandler();
        return _instance;
    }

    public void setActivity( Activity pa_activity ) {
        _activity = pa_activity;
    }

    public Activity getActivity() {
        return _activity;
    }
}
