/*
 * Shows an error title and message taken from the launching intent, plus a close button. The close
 * button, the back key and the exit menu item all call main.closeApplications instead of returning
 * to an earlier screen. The review, apps and privacy menu items open links through
 * serviceOpenLink.
 */
package com.tormeno.polisistanzeonline.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tormeno.polisistanzeonline.R;
import com.tormeno.polisistanzeonline.function.main;
import com.tormeno.polisistanzeonline.service.serviceBanner;
import com.tormeno.polisistanzeonline.service.serviceOpenLink;

public class activityErrore extends AppCompatActivity {

	private final Activity mActivity = this;
    private final Context mContext = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.act_errore);
		serviceBanner.getBannerAd(mActivity,mContext);
		Intent intent = getIntent();
		// These come from the "erroTitle" and "errorMessage" extras; if an extra is missing, the
		// getter returns null.
		String msg = intent.getStringExtra("erroTitle");
		String msg2 = intent.getStringExtra("errorMessage");
		TextView textView =findViewById(R.id.errorTitle);
		// TextView.setText treats null as empty text, so a missing extra leaves the field blank.
		textView.setText(msg);
		textView =findViewById(R.id.errorMessage);
		textView.setText(msg2);
		Button btn=findViewById(R.id.close);
		btn.setOnClickListener(v -> main.closeApplications(mContext,mActivity));


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_help, menu);

		// Unlike the download screen, this screen leaves the download entry's visibility as the
		// menu resource defines it.
		menu.findItem(R.id.main).setVisible(true);
		menu.findItem(R.id.exit).setVisible(true);

		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch (item.getItemId()) {
			case R.id.action_review: {
				serviceOpenLink.openWebLink(mActivity, mContext,getString(R.string.app_market),true);
				return true;
			}

			case R.id.action_applications: {
				serviceOpenLink.openWebLink(mActivity, mContext,getString(R.string.market_apps),true);
				return true;
			}
			case R.id.action_privacy: {

				serviceOpenLink.openWebLink(mActivity, mContext,getString(R.string.app_privacy),true);
				return true;
			}
			case R.id.exit:{
				main.closeApplications(mContext,mActivity);
				return true;
			}


			default:
				return super.onOptionsItemSelected(item);
		}
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Overrides the default back behaviour, which would only finish this activity, so going back
	 * also closes the app.
	 */
	@Override
	public void onBackPressed() {
		main.closeApplications(mContext,mActivity);
	}
}
