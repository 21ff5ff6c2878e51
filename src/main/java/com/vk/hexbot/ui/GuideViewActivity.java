package com.vk.hexbot.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.vk.hexbot.R;

/**
 * The guide to the app, shown on the first start and from Settings. Once shown, the main screen
 * no longer opens it.
 */
public class GuideViewActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_view);
		getSharedPreferences(getPackageName(), MODE_PRIVATE).edit()
				.putBoolean("FirstEntry", false).commit();
		findViewById(R.id.btn_guide_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
