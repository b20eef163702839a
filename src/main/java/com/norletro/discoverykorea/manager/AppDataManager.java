/*
 * Keeps app-wide strings in two stores behind one lazily created instance: saveData and loadData
 * go through a private SharedPreferences file that outlives the process, while setData and getData
 * use an in-memory map that is lost when the process ends. setContext must run before the first
 * saveData or loadData, because getPreferences dereferences the stored Context.
 */
package com.norletro.discoverykorea.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * 앱 데이터 관리 (singleton)
 * saveData / loadData : SharedPreferences 에 저장되는 값
 * setData / getData : 앱이 실행되는 동안만 메모리에 있는 값
 */
public class AppDataManager {
    private static final String PREF_NAME = "discoverykorea";
    private static AppDataManager _instance = null;

    private Context _context = null;
    private String _prefix = null;
    /**
     * Guarded by the synchronized setData and getData; HashMap accepts null values, so storing
     * null makes getData return null exactly as for a key never set.
     */
    private final HashMap<String, String> _data = new HashMap<>();

    public static synchronized AppDataManager getInstance() {
        if ( _instance == null )
            _instance = new AppDataManager();
        return _instance;
    }

    public void setContext( Context pa_context ) {
        _context = pa_context;
    }

    public void setPrefix( String pa_prefix ) {
        _prefix = pa_prefix;
    }

    public String getPrefix() {
        return _prefix;
    }

    public void saveData( String pa_key, String pa_value ) {
        // apply() writes to disk asynchronously but updates the in-memory preferences at once, so
        // a loadData right after this call already sees the new value.
        getPreferences().edit().putString(pa_key, pa_value).apply();
    }

    // 저장된 적 없는 key 는 "" 를 돌려준다.
    public String loadData( String pa_key ) {
        return getPreferences().getString(pa_key, "");
    }

    public synchronized void setData( String pa_key, String pa_value ) {
        _data.put(pa_key, pa_value);
    }

    // 설정된 적 없는 key 는 null
    public synchronized String getData( String pa_key ) {
        return _data.get(pa_key);
    }

    private SharedPreferences getPreferences() {
        return _context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
