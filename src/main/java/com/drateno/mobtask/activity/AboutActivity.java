/*
 * Shows the about screen: a title, a version line made from a localized label plus the installed
 * package's version name, a tappable logo, and a back control, each wired to its own listener
 * object.
 */
package com.drateno.mobtask.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateno.mobtask.BaseActivity;
import com.drateno.mobtask.R;

public class AboutActivity extends BaseActivity {
	TextView titleView;
	TextView versionView;
	ImageView logoView;
	
	/**
	 * Looks up the version name of the app's own package by its package name. If the package
	 * manager cannot find it, a fixed version string is returned instead of failing.
	 */
	private static String getAppVersion (Context context) {
		String versionName = null;
		try {
			versionName = context.getPackageManager ().getPackageInfo (context.getPackageName (), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace ();
			versionName = "1.4.0";
		}
		return versionName;
	}
	
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		setContentView (R.layout.activity_about);
		
		titleView = (TextView)findViewById (R.id.layout_base_body_title);
		titleView.setText (R.string.about_title);

		versionView = (TextView)findViewById (R.id.activity_about_version);
		versionView.setText (getString (R.string.about_version) + " " + getAppVersion (AboutActivity.this));

		logoView = (ImageView)findViewById (R.id.activity_about_logo);
		logoView.setOnClickListener (new LogoClickListener (this));
		findViewById (R.id.layout_base_body_back).setOnClickListener (new AboutCloseListener (this));
	}
}
