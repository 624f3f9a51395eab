/*
 * Drives the task-detail ViewPager from the tabs registered with addTab and keeps the TabHost, the
 * pager and TaskDetailActivity's static radio buttons in step. The constructor registers the
 * adapter as the tab listener, as the pager's adapter and as the page listener. Page 0 is built as
 * a TaskDetailFragment and any later page as a TalkFragment, and each new instance is also stored
 * in a TaskDetailActivity static field.
 */
package com.drateno.mobtask.activity;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.drateno.mobtask.adapter.TalkFragment;
import com.drateno.mobtask.adapter.TaskDetailFragment;

import java.util.ArrayList;

/**
 * Ties a TabHost to a ViewPager: a tab change moves the pager, and onPageSelected moves the tab and checks the
 * matching radio button.
 */
public final class TaskDetailTabAdapter extends FragmentPagerAdapter implements
		ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener {

	private final Context context;

	private final TabHost tabHost;

	private final ViewPager viewPager;

	private final ArrayList tabs = new ArrayList();

	public TaskDetailTabAdapter(FragmentActivity fragmentactivity, TabHost tabhost, ViewPager viewpager) {
		super(fragmentactivity.getSupportFragmentManager());
		context = fragmentactivity;
		tabHost = tabhost;
		viewPager = viewpager;
		tabHost.setOnTabChangedListener(this);
		viewPager.setAdapter(this);
		viewPager.setOnPageChangeListener(this);
	}

	/**
	 * FragmentPagerAdapter calls this only when no fragment yet exists for the position, so the
	 * static fields hold the most recently created instances; the casts throw ClassCastException
	 * if tabs were added with other classes or in another order.
	 */
	public final Fragment getItem(int position) {
		TabInfo tabInfo = (TabInfo) tabs.get(position);
		if (position == 0) {
			TaskDetailActivity.detailFragment = (TaskDetailFragment) Fragment.instantiate(context,
							 tabInfo.clazz.getName(), tabInfo.arguments);
			return TaskDetailActivity.detailFragment;
		}
		TaskDetailActivity.talkFragment = (TalkFragment) Fragment.instantiate(context,
						tabInfo.clazz.getName(), tabInfo.arguments);
		return TaskDetailActivity.talkFragment;
	}

	public final void onPageScrolled(int i, float f, int k) {
	}

	public final int getCount() {
		return tabs.size();
	}

	public final void onPageScrollStateChanged(int i) {
	}

	public final void onTabChanged(String s) {
		int i = tabHost.getCurrentTab();
		viewPager.setCurrentItem(i);
	}

	public final void onPageSelected(int position) {
		TabWidget tabWidget = tabHost.getTabWidget();
		int previousFocusability = tabWidget.getDescendantFocusability();
		// Descendant focus is blocked while the tab switches, so the tab widget cannot take focus,
		// and the earlier setting is restored afterwards.
		tabWidget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		tabHost.setCurrentTab(position);
		tabWidget.setDescendantFocusability(previousFocusability);
		if (position == 0)
			TaskDetailActivity.detailRadioButton.setChecked(true);
		else
			TaskDetailActivity.talkRadioButton.setChecked(true);
	}

	public final void addTab(android.widget.TabHost.TabSpec tabspec,
			Class clazz) {
		// DummyTabFactory supplies the tab's content, so the visible pages come only from the
		// pager; notifyDataSetChanged lets the pager see the new count.
		tabspec.setContent(new DummyTabFactory(context));
		String tag = tabspec.getTag();
		TabInfo tabInfo = new TabInfo(tag, clazz);
		tabs.add(tabInfo);
		tabHost.addTab(tabspec);
		this.notifyDataSetChanged();
	}
}
