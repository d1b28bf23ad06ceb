/*
 * Stores and reads a single first-launch flag in a private SharedPreferences file. The constructor
 * opens the file and creates one editor, which setFirstTimeLaunch reuses for every write.
 */
package com.solnevel.siutungurahua.Util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    SharedPreferences pref;
    Context _context;
    SharedPreferences.Editor editor;

    // Shared preferences file name
    private static final String PREF_NAME = "androidhive-welcome";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";


    public PrefManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }


    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        // commit writes to disk synchronously before returning, so a read right after sees the new
        // value.
        editor.commit();
    }
    public boolean isFirstTimeLaunch() {
        // Returns true when the flag has never been written, so the app reports a first launch
        // until setFirstTimeLaunch(false) is called.
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }


}
