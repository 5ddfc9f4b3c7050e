/*
 * Under the splash theme, finishes every activity in this task when the intent extra EXITALL
 * equals "EXITALL". If DESTRUCT also equals "DESTRUCT", it then kills the process. Otherwise the
 * activity stays open with no content view.
 */
package com.tormeno.polisistanzeonline.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tormeno.polisistanzeonline.R;

public class activityEnd extends AppCompatActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// setTheme must run before super.onCreate for the theme to apply.
		setTheme(R.style.AppTheme_splashScreenLauncher);

		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String exitAll,destroy;
		exitAll = intent.getStringExtra("EXITALL");
		destroy = intent.getStringExtra("DESTRUCT");

		if (exitAll!=null) {
			if (exitAll.equals("EXITALL")) {
				finishAffinity();
				finish();
				if (destroy!=null){
					if (destroy.equals("DESTRUCT")) {
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
						super.finish();
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
