package com.drateno.mobtask.activity;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Gives every tab an empty view; the ViewPager shows the tab's content.
 */
final class DummyTabFactory implements TabHost.TabContentFactory {
	final Context context;

	DummyTabFactory(Context ctx) {
		context = ctx;
	}

	public final View createTabContent(String tag) {
		View view = new View(context);
		view.setMinimumWidth(0);
		view.setMinimumHeight(0);
		return view;
	}
}
