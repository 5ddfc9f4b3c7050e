package com.tormeno.polisistanzeonline.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;

/**
 * The portal's WebViewClient. After each page it tells activityMain ("urlClient") which page the
 * login form was sent from and what was typed into it, then runs FORM_SCRIPT on the page.
 */
public class mainClient extends WebViewClient {

    // Fills an empty login form with the kept login and, when the form is sent, hands the typed
    // values and the page's host (the profile) to MYOBJECT.
    private static final String FORM_SCRIPT = "(function(){var p=document.querySelector('input[type=password]');"
            + "if(!p||!p.form)return;var f=p.form,u=f.querySelector('input[type=text],input[type=email],input:not([type])');"
            + "if(!u)return;if(!u.value)u.value=%s;if(!p.value)p.value=%s;"
            + "f.addEventListener('submit',function(){MYOBJECT.processLogin(u.value,p.value,location.host);});})();";

    private final Context mContext;
    private String lastUrl;

    public mainClient(Activity mActivity, Context mContext, String startUrl) {
        this.mContext = mContext;
        this.lastUrl = startUrl;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        Intent intent = new Intent("urlClient");
        intent.putExtra("lastUrl", lastUrl);
        intent.putExtra("u_usn", MyJavaScriptInterface.u_usn);
        intent.putExtra("u_pwd", MyJavaScriptInterface.u_pwd);
        intent.putExtra("u_prd", MyJavaScriptInterface.u_prd);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        lastUrl = url;

        String profile = mContext.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("u_prd", "");
        SharedPreferences kept = mContext.getSharedPreferences(String.format("Login_%s", profile), Context.MODE_PRIVATE);
        view.evaluateJavascript(String.format(FORM_SCRIPT, JSONObject.quote(kept.getString("u_nickname", "")),
                JSONObject.quote(kept.getString("u_password", ""))), null);
    }

    /**
     * The page's "MYOBJECT": keeps the login typed last until mainClient reports it.
     */
    public static class MyJavaScriptInterface {

        private static String u_usn, u_pwd, u_prd;

        @JavascriptInterface
        public void processLogin(String usn, String pwd, String prd) {
            u_usn = usn;
            u_pwd = pwd;
            u_prd = prd;
        }
    }
}
