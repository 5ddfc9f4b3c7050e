package com.tormeno.polisistanzeonline.service;

import android.content.Context;

public class serviceStore {

    /**
     * Records u_prd in the "Login" preferences as the profile whose kept login ("Login_<u_prd>")
     * fills the portal's login form next time.
     */
    public static void storeLogin(Context context, String u_prd, String u_usn, String u_pwd) {
        context.getSharedPreferences("Login", Context.MODE_PRIVATE).edit().putString("u_prd", u_prd).apply();
    }
}
