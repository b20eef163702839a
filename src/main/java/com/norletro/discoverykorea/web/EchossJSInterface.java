/*
 * Registered on the WebView as the page's JavaScript bridge; each annotated method runs when page
 * script calls it. Only contextLogin does its own work, persisting the three login values through
 * AppDataManager so they survive a restart. Every other call is forwarded unchanged to the hosting
 * MainActivity, which answers the page where an answer is needed.
 */
package com.norletro.discoverykorea.web;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.norletro.discoverykorea.activity.MainActivity;
import com.norletro.discoverykorea.manager.AppDataManager;

/**
 * 웹 페이지의 javascript 가 "Android" 로 부르는 bridge.
 * 각 호출은 같은 이름의 MainActivity 메소드로 넘긴다.
 */
public class EchossJSInterface {
    private final MainActivity _activity;

    public EchossJSInterface( Context pa_context, WebView pa_webView ) {
        // The cast requires the Context to be a MainActivity; any other Context throws
        // ClassCastException here, at construction.
        _activity = (MainActivity) pa_context;
    }

    // 페이지가 로그인 정보를 넘긴다. autoLogin 이 "Y" 이면 다음 인트로 제거 때 token 을 돌려준다.
    @JavascriptInterface
    public void contextLogin( String pa_autoLogin, String pa_accessToken, String pa_refreshToken ) {
        // Bridge calls arrive on a WebView thread rather than the main thread; since saveData uses
        // apply, the next loadData, such as the one on intro removal, already sees these values.
        AppDataManager.getInstance().saveData("autoLogin", pa_autoLogin);
        AppDataManager.getInstance().saveData("accessToken", pa_accessToken);
        AppDataManager.getInstance().saveData("refreshToken", pa_refreshToken);
    }

    @JavascriptInterface
    public void contextRemoveIntroView() {
        _activity.contextRemoveIntroView();
    }

    @JavascriptInterface
    public void contextLogout() {
        _activity.contextLogout();
    }

    @JavascriptInterface
    public void contextLoadScheme( String pa_url ) {
        _activity.contextLoadScheme(pa_url);
    }

    @JavascriptInterface
    public void contextCallTel( String pa_tel ) {
        _activity.contextCallTel(pa_tel);
    }

    @JavascriptInterface
    public void contextTicketActivity( String pa_url ) {
        _activity.contextTicketActivity(pa_url);
    }

    @JavascriptInterface
    public void contextUserLocation() {
        _activity.contextUserLocation();
    }

    @JavascriptInterface
    public void contextLocationPermission() {
        _activity.contextLocationPermission();
    }
}
