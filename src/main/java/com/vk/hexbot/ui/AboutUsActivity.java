/*
 * Fills the about screen: it hides the English-name view for GB and US locales, shows the
 * installed versionName, and turns the website text into a link through MyURLSpan; the action
 * bar's up button closes the activity.
 */
package com.vk.hexbot.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.vk.hexbot.R;
import com.vk.hexbot.util.MyURLSpan;

public class AboutUsActivity extends Activity{

	private static final String TAG = "AboutUsActivity";
	private Context mContext;
	private static Resources mRes;
	private TextView mVKName;
	private TextView mWebsite;
	private TextView mVersion;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_us);
		
		ActionBar bar = getActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        
    	mContext = this;
    	mRes = getResources();
    	
    	findViewById();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * A no-argument overload, separate from Activity.findViewById(int), which it calls for each
	 * view.
	 */
	private void findViewById() {
		mWebsite = (TextView)findViewById(R.id.website);
		mVKName  = (TextView)findViewById(R.id.vk_name_english);
		mVersion = (TextView)findViewById(R.id.version);
		
		String country = mRes.getConfiguration().locale.getCountry();
		// Only these two country codes hide the view; any other locale, English or not, shows it.
		if (country.equals("GB") || country.equals("US")) {
			mVKName.setVisibility(View.GONE);
		}else{
			mVKName.setVisibility(View.VISIBLE);
		}
		// Stays empty if the package lookup fails, so the version view then shows no text.
		String verName = "";
		try {
			verName= this.getApplicationContext().getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mVersion.setText(verName);
		
		MyURLSpan.setSpan(this, mWebsite);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem mi) {
		boolean result = true;

		switch (mi.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			// Returning false lets the framework handle menu items this screen does not know.
			result = false;
			break;
		}
		return result;
	}
	
}
