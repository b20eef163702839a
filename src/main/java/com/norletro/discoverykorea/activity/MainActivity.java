package com.norletro.discoverykorea.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.norletro.discoverykorea.R;
import com.norletro.discoverykorea.manager.AppDataManager;
import com.norletro.discoverykorea.manager.CustomLocationManager;
import com.norletro.discoverykorea.network.NetworkCheck;
import com.norletro.discoverykorea.ui.MainView;
import com.norletro.discoverykorea.utill.ActiveMessageHandler;
import com.norletro.discoverykorea.utill.CommonUtil;
import com.norletro.discoverykorea.web.ESLog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 메인 Activity Class
 * 1. MainView 생성 ( WebView )
 * 2. 네트워크 상태 체크
 * 백버튼 처리 및 Web javascript처리
 */
public class MainActivity extends Activity {

    /**
     * Request code of the page activity that MainView.showPage starts.
     */
    public static final int DISMISS_STAMP_ACTIVITY = 2000;
    /**
     * Image that showIntroView lays over MainView and contextRemoveIntroView takes off again; it
     * stays null if showIntroView got a null argument.
     */
    ImageView introView;
    AlertDialog.Builder mDialog;
    /**
     * 다음 resume에 refresh를 실행시킬것인지 알려주는 변수
     */
    protected boolean needRefresh = false;

    protected String pageUrl = null; // 디폴트 URI 시작 URL 저장
    protected MainView mainView = null; // 실제 MainView 클래스 -> WebView를 가지고 있음
    AppDataManager adm = null;

    /**
     * Set by the first back press on the mall base URL and cleared by a runnable posted for 2000
     * ms later; a second press while it is set ends the process.
     */
    boolean doubleBackToExitPressedOnce = false; // for Back Pressed

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The window leaves fullscreen, keeps the screen on while shown and resizes its content
        // when the soft keyboard opens, so page inputs stay visible.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setTheme(R.style.AppTheme);

        //context설정
        AppDataManager.getInstance().setContext(getApplicationContext());
        // The context and prefix go into the shared singleton before MainView is built; adm then
        // refers to that same instance.
        AppDataManager.getInstance().setPrefix("discoverykorea://");
        adm = AppDataManager.getInstance();


        // The field starts as null and onCreate runs once per instance, so this check passes on
        // every creation and a new MainView is always built.
        if (mainView == null) {
            mainView = new MainView(MainActivity.this);
        }
        mainView.setActivityClass(MainActivity.class);
        mainView.setActivity(MainActivity.this);
        mainView.setClickable(true);
        mainView.setFocusable(true);


        mDialog = new AlertDialog.Builder(this);

        //네트워크 체크
        if (NetworkCheck.isAvailable(this) == false) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("알림")
                    .setMessage("통신상태가 원활하지 않습니다. 네트워크 상태를 확인해 주시기 바랍니다.")
                    .setCancelable(false)
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                        moveTaskToBack(true);
                        finishAffinity();
                        android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
            dialog.create().show();
        }

        // URL 설정
        initPage();
        // The intro image gets a Z of 1 and is stretched with FIT_XY, so it covers the WebView
        // until contextRemoveIntroView removes it.
        showIntroView(this, mainView);

        ESLog.d("MainActivity onCreate(); " + pageUrl + " / " + (savedInstanceState == null ? "null" : "not null"));


        // initPage always leaves pageUrl non-null, so in practice only savedInstanceState decides
        // the branch: a restore from saved state goes to finish() instead of showing the page.
        if (savedInstanceState == null || pageUrl == null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setContentView(mainView);
            mainView.requestFocus(View.FOCUS_DOWN);
            mainView._webView.requestFocus(View.FOCUS_DOWN);
            mainView._webView.setFocusable(true);
            // Request code 100 is the one onRequestPermissionsResult matches to store the user's
            // answer.
            requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, 100);


            // When the keyguard restricts input, FLAG_DISMISS_KEYGUARD lets the window come up
            // over a non-secure lock screen.
            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            boolean bInputRestricted = km.inKeyguardRestrictedInputMode();
            if (bInputRestricted) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            }
            mainView.setBackgroundColor(Color.WHITE);

            // WebViewSetting
            mainView._webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    final AlertDialog alertDlg = new AlertDialog.Builder(MainActivity.this).create();
                    alertDlg.setTitle(MainActivity.this.getString(R.string.txt_wrd_alarm));
                    alertDlg.setMessage(message);
                    alertDlg.setCancelable(true);
                    // Ok 버튼 클릭시 수행
                    alertDlg.setButton(AlertDialog.BUTTON_POSITIVE, MainActivity.this.getString(R.string.txt_wrd_confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // dismiss does not trigger the cancel listener, so the result
                                    // is settled only once on this path.
                                    result.confirm();
                                    dialog.dismiss();
                                }
                            });
                    // Cancel 하면 result를 취소한다.
                    alertDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    });
                    alertDlg.setIcon(android.R.drawable.ic_dialog_info);
                    alertDlg.show();
                    return true;
                }

                @Override
                public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                    final AlertDialog alertDlg = new AlertDialog.Builder(MainActivity.this).create();
                    alertDlg.setTitle(MainActivity.this.getString(R.string.txt_wrd_alarm));
                    alertDlg.setMessage(message);
                    alertDlg.setCancelable(true);
                    // Ok 버튼 클릭시 수행
                    alertDlg.setButton(AlertDialog.BUTTON_POSITIVE, MainActivity.this.getString(R.string.txt_wrd_confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                    dialog.dismiss();
                                }
                            });

                    alertDlg.setButton(AlertDialog.BUTTON_NEGATIVE, MainActivity.this.getString(R.string.txt_wrd_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                    dialog.dismiss();
                                }
                            });
                    // Cancel 하면 result를 취소한다.
                    alertDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    });
                    alertDlg.setIcon(android.R.drawable.ic_dialog_info);
                    alertDlg.show();
                    return true;
                }
            });//setWebChromeClient
        } else {
            // 저장된 상태로 다시 생성된 경우 종료한다.
            finish();
        }
    }

    /**
     * Sets pageUrl and starts loading it: the "loadUrl" that MainView.showPage hands a page
     * activity, else the intro page of the mall base URL.
     */
    public void initPage() {
        ESLog.d(getString(R.string.url_page_mall));
        // The "loadUrl" extra is set only when another screen starts this activity with a target
        // page; without it the start page is url_page_mall followed by "/intro".
        String loadUrl = getIntent().getStringExtra("loadUrl");
        this.pageUrl = loadUrl != null ? loadUrl : getString(R.string.url_page_mall) + "/intro";
        mainView.loadUrl(pageUrl);
    }

    /**
     * Does nothing if either argument is null; otherwise adds the stretched intro image as the
     * topmost child of the given view.
     */
    public void showIntroView(Activity activity, ViewGroup mainView)
    {
        if (activity != null && mainView != null)
        {
            introView = new ImageView(activity);

            introView.setImageResource(R.mipmap.intro);

            introView.setScaleType(ImageView.ScaleType.FIT_XY);

            introView.setZ(1);

            mainView.addView(introView);
        }
    }

    public void contextRemoveIntroView()
    {
        // Posting to the view's queue makes the removal and the JavaScript call run on the UI
        // thread, whatever thread calls this method.
        mainView.post(new Runnable() {
            @Override
            public void run() {
                mainView.removeView(introView);

                try {
                    JSONObject param = new JSONObject();
                    String autoLogin = AppDataManager.getInstance().loadData("autoLogin");
                    // The JSON carries tokens only when autoLogin was saved as "Y". For example,
                    // after contextLogout the page receives bridge.callbackIntroView('{}'); with
                    // auto-login on it receives an object with accessToken and refreshToken.
                    if(autoLogin.equals("Y")){
                        String accessToken = AppDataManager.getInstance().loadData("accessToken");
                        String refreshToken = AppDataManager.getInstance().loadData("refreshToken");

                        param.put("accessToken", accessToken);
                        param.put("refreshToken", refreshToken);
                    }
                    mainView._webView.loadUrl("javascript:bridge.callbackIntroView('" + param + "');");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
    public void contextLogout()
    {
        // Runs on the UI thread, like the other context methods.
        mainView.post(new Runnable() {
            @Override
            public void run() {

                // Saving empty strings clears the stored session, so the next
                // contextRemoveIntroView sends an empty object.
                AppDataManager.getInstance().saveData("accessToken", "");
                AppDataManager.getInstance().saveData("refreshToken", "");
                AppDataManager.getInstance().saveData("autoLogin", "");

                mainView._webView.loadUrl("javascript:bridge.callbackLogout();");

            }
        });
    }


    @Override
    protected void onDestroy() {
        // MainView gets its onFinish before the activity's own teardown runs.
        if (mainView != null) mainView.onFinish();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The reaction depends on the current URL. The exact mall base URL leads to the
        // double-press exit, and base plus "/order" lets the page decide through
        // bridge.callbackBackPress. Any other URL steps back in the page's own history. With a
        // null URL nothing happens, and since super is never called the activity is not closed
        // either.
        String currentUrl = mainView._webView.getUrl();

        Log.d("currentUrl : ", String.valueOf(currentUrl));

        if(currentUrl != null) {

            if(currentUrl.equals(getString(R.string.url_page_mall))){

                // Example: a press at 0 s sets the flag and shows the toast. A press at 1.5 s then
                // kills the process, but a press at 2.5 s finds the flag already cleared and only
                // shows the toast again.
                if (doubleBackToExitPressedOnce) {
                    moveTaskToBack(true);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    return;
                }
                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(this, "Press once more to close the 韓国発見 app", Toast.LENGTH_SHORT).show();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce=false;
                    }
                }, 2000);
            }
            else if(currentUrl.equals(getString(R.string.url_page_mall) + "/order")){
                mainView._webView.loadUrl("javascript:bridge.callbackBackPress();");
            }
            else {
                mainView._webView.loadUrl("javascript:history.go(-1)");
            }
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
        ESLog.d("onStart() : " + ((pageUrl == null) ? "none" : pageUrl));
    }

    @Override
    protected void onPause() {
        ESLog.d("onPause()");
        // Marks that the next onResume must call mainView.refresh, so the page is reloaded after
        // any pause.
        needRefresh = true;												//다음에 resume시 refresh 실행하
        super.onPause();

        // Detached while paused and attached again in onResume, so the handler never holds a
        // paused activity.
        ActiveMessageHandler.instance(MainActivity.this).setActivity(null);

        if (mainView._webView != null)
            mainView._webView.onPause();									//webViewCore Pause시 -> 렌더링 스레드 멈춤
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mainView._webView != null)
            mainView._webView.onResume();								//webViewCore Resume시 -> 렌더링 스레드 동작
        mainView._webView.requestFocus(View.FOCUS_DOWN);

        // needRefresh is cleared after the check, so a resume with no pause before it does not
        // reload the page.
        if (needRefresh) {
            ESLog.d("refresh()");
            mainView.refresh();
        }
        needRefresh = false;
        ActiveMessageHandler.instance(MainActivity.this).setActivity(MainActivity.this);
    }

    // WebView와 연동
    public void contextLoadScheme(String url){
        // Opens the URI in whatever app handles it, in a new task. If no app handles it,
        // nothing opens.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // CATEGORY_BROWSABLE limits the match to activities that accept links opened from a
        // browser, and FLAG_ACTIVITY_NEW_TASK starts the target in its own task.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void contextCallTel(String tel) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
        // it needs no call permission; if no dialer exists, only a stack trace is printed.
        Uri phone = Uri.parse("tel:" + tel);
        Intent intent = new Intent(Intent.ACTION_DIAL, phone);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void contextTicketActivity(String url) {
        // The URL goes in the "ticketLink" extra, which TicketActivity reads in its onCreate and
        // loads into its own WebView.
        Intent intent = new Intent(this, TicketActivity.class);
        intent.putExtra("ticketLink", url);
        startActivity(intent);
    }

    public void contextUserLocation(){
        // Sends the current coordinates to the page as strings from AppDataManager.getData, unlike
        // the saved flags, which are read with loadData.
        mainView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject param = new JSONObject();

                    String latitude = AppDataManager.getInstance().getData("latitude");
                    String longitude = AppDataManager.getInstance().getData("longitude");

                    param.put("latitude", latitude);
                    param.put("longitude", longitude);

                    mainView._webView.loadUrl("javascript:bridge.callbackUserLocation('" + param + "');");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Sends the saved permission answer ("Y" or "N") and its timestamp, both written by
     * onRequestPermissionsResult, together with the current coordinates.
     */
    public void contextLocationPermission(){
        mainView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject param = new JSONObject();

                    String locationPermission = AppDataManager.getInstance().loadData("locationPermission");
                    String locationPermissionTime = AppDataManager.getInstance().loadData("locationPermissionTime");
                    String latitude = AppDataManager.getInstance().getData("latitude");
                    String longitude = AppDataManager.getInstance().getData("longitude");

                    param.put("value", locationPermission);
                    param.put("time", locationPermissionTime);
                    param.put("latitude", latitude);
                    param.put("longitude", longitude);

                    mainView._webView.loadUrl("javascript:bridge.callbackLocationPermission('" + param + "');");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                // Each entry of the result is handled in turn and saved under the same keys, so
                // the last permission's outcome is what stays stored. Example: fine location
                // denied and coarse granted first saves "N", then "Y".
                for (int i=0; i < grantResults.length; i++) {
                    if (grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {

                        long currentTime = System.currentTimeMillis();
                        Date date = new Date(currentTime);
                        AppDataManager.getInstance().saveData("PermissionNotDetermined", "false");
                        AppDataManager.getInstance().saveData("locationPermission", "Y");
                        // The timestamp uses the pattern yyyy-MM-dd HH:mm:ss in the device's
                        // default time zone.
                        AppDataManager.getInstance().saveData("locationPermissionTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
                        // Location is only asked of CustomLocationManager when location services
                        // are turned on.
                        if (CommonUtil.isLocationEnabled(this)) {
                            CustomLocationManager.getInstance(this).setLocation();
                        }

                        try {
                            String url = mainView._webView.getUrl();
                            // Only pages whose URL contains "/shop" are told right away; the JSON
                            // has the same four fields as in contextLocationPermission.
                            if (url.contains("/shop")) {
                                JSONObject param = new JSONObject();
                                param.put("value", AppDataManager.getInstance().loadData("locationPermission"));
                                param.put("time", AppDataManager.getInstance().loadData("locationPermissionTime"));
                                param.put("latitude", AppDataManager.getInstance().getData("latitude"));
                                param.put("longitude", AppDataManager.getInstance().getData("longitude"));

                                mainView._webView.loadUrl("javascript:bridge.callbackLocationPermission('" + param + "');");
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A denial is saved with its own timestamp, and the page is not told.
                        long currentTime = System.currentTimeMillis();
                        Date date = new Date(currentTime);
                        AppDataManager.getInstance().saveData("PermissionNotDetermined", "false");
                        AppDataManager.getInstance().saveData("locationPermission", "N");
                        AppDataManager.getInstance().saveData("locationPermissionTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
                    }
                }
        }
    }

}
