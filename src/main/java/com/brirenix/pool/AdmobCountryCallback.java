/*
 * Stores the boolean passed to onIsAdmobCountry in the static DoodleHelper.isadmobcountry field
 * and logs it, while the Main reference is never read.
 */
package com.brirenix.pool;

import android.util.Log;

class AdmobCountryCallback {
    final Main main;

    public void onIsAdmobCountry(boolean isadmobcountry) {
        DoodleHelper.isadmobcountry = isadmobcountry;
        Log.e("A AdmobCountry", ""+isadmobcountry);
    }

    AdmobCountryCallback(Main main) {

        this.main = main;
    }
}
