/*
 * Runs the main screen: a header with title, filter and search controls, a side drawer, four
 * bottom tabs that swap fragments into main_content, a first-run notice and a filter popup. Every
 * click goes through onClick, which dispatches on the view id, updates header panels and calls
 * into mainFragment. Shared state carries between paths: currentTab (0 tasks, 1 contacts, 2
 * settings, 3 group), filterMode (0, 1, 2) and searchActive. onCreate must run first because it
 * binds every view and preference object the other methods use.
 */
package com.drateno.mobtask.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.drateno.mobtask.BaseActivity;
import com.drateno.mobtask.R;
import com.drateno.mobtask.adapter.BlankFragment;
import com.drateno.mobtask.adapter.ContactsFragment;
import com.drateno.mobtask.adapter.MenuFragment;
import com.drateno.mobtask.adapter.TaskListFragment;
import com.drateno.mobtask.database.ContactDao;
import com.drateno.mobtask.database.TaskDao;
import com.drateno.mobtask.model.Participant;
import com.drateno.mobtask.prefs.ConfigPrefs;
import com.drateno.mobtask.prefs.UserPrefs;
import com.drateno.mobtask.receiver.MetaDataReader;
import com.drateno.mobtask.util.AppUtils;
import com.drateno.mobtask.util.DialogUtils;
import com.drateno.mobtask.util.ImageTransform;

/**
 * 本类为程序主界面
 *
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout contactsTab;
	private LinearLayout menuButton;
	private ImageView searchIcon;
	private LinearLayout bottomBar;
	private LinearLayout mainTab;
	private LinearLayout groupTab;
	private ImageView filterIcon;
	private LinearLayout searchPanel;
	private LinearLayout sortPanel;
	private TextView filterLabel;
	private TextView subtitleView;
	private LinearLayout settingsTab;
	public static ImageView avatarView;
	private TextView nicknameView;
	private TaskListFragment mainFragment;
	private ContactsFragment contactsFragment;
	private MenuFragment settingsFragment;
	private BlankFragment groupFragment;
	private DrawerLayout drawerLayout;
	private RelativeLayout drawerMenu;
	private UserPrefs userSession;
	private ConfigPrefs preferences;
	private RelativeLayout noticeLayout;
	private PopupWindow menuPopup;
	private FragmentManager fragmentManager;
	/**
	 * Index of the fragment in main_content; it starts at 0 because onCreate places the task list
	 * there.
	 */
	private int currentTab = 0;
	/**
	 * Task filter: 0 all, 1 awaiting, 2 handled, matching the view_all, view_awaiting and
	 * view_handled popup rows.
	 */
	private int filterMode = 0;
	private boolean searchActive = false;
	/**
	 * Back presses counted toward the double-press exit in onKeyDown.
	 */
	int backPressCount = 0;
	private TextView titleView;
	private RelativeLayout headerBar;
	/**
	 * Source of the per-filter task counts shown in the popup.
	 */
	private TaskDao statsDao;

	/**
	 * Fills the drawer avatar and nickname from UserPrefs. A stored avatar URL is loaded with
	 * Picasso through ImageTransform. Without one, a non-empty account gets a built-in avatar
	 * chosen by the mobile number modulo 6: 100 % 6 = 4 gives avatar_4, and a remainder of 0 gives
	 * avatar_0. A mobile that is not a number makes Long.valueOf throw NumberFormatException.
	 */
	final void refreshProfile() {
		if (!userSession.getAvatarUrl().equals("")) {
			com.squareup.picasso.Picasso.with(this).load(userSession.getAvatarUrl()).transform(new ImageTransform()).into(avatarView);
		} else {
			if (!TextUtils.isEmpty(userSession.getAccount())) {
				String account = userSession.getUserMobile();
				if ((account != null) && !account.equals("")) {
					long userPhone = Long.valueOf(account);
					if (userPhone % 6L == 1L) {
						avatarView.setImageResource(R.drawable.avatar_1);
					} else if (userPhone % 6L == 2L) {
						avatarView.setImageResource(R.drawable.avatar_2);
					} else if (userPhone % 6L == 3L) {
						avatarView.setImageResource(R.drawable.avatar_3);
					} else if (userPhone % 6L == 4L) {
						avatarView.setImageResource(R.drawable.avatar_4);
					} else if (userPhone % 6L == 5L) {
						avatarView.setImageResource(R.drawable.avatar_5);
					} else {
						avatarView.setImageResource(R.drawable.avatar_0);
					}
				}
			}
		}

		// An empty name shows the title_nickname placeholder instead.
		if (userSession.getName().equals("")) {
			this.nicknameView = ((TextView) findViewById(R.id.txtNickname));
			this.nicknameView.setText(getString(R.string.title_nickname));
		} else {
			this.nicknameView = ((TextView) findViewById(R.id.txtNickname));
			this.nicknameView.setText(userSession.getName());
		}

	}

	/**
	 * Switches to a tab and swaps its fragment in. Only index 0 restyles the tab bar and header
	 * here; onClick restyles the others before calling in. The filter icon is chosen from the mode
	 * held before the call, and filterMode is reset to 0 afterwards. The fragment is replaced only
	 * when the index differs from currentTab, so tapping the current tab keeps its fragment and
	 * state, while any change builds a new instance.
	 */
	public final void selectTab(int tabIndex) {
		if (tabIndex == 0) {
			this.mainTab.setBackgroundColor(getResources().getColor(R.color.tab_content_pressed));
			this.contactsTab.setBackgroundColor(Color.parseColor("#00ffffff"));
			this.groupTab.setBackgroundColor(Color.parseColor("#00ffffff"));
			this.settingsTab.setBackgroundColor(Color.parseColor("#00ffffff"));
			this.titleView.setText(getString(R.string.title_main_task));
			this.searchIcon.setVisibility(View.VISIBLE);
			this.bottomBar.setVisibility(View.VISIBLE);
			if ((this.filterMode == 0) || (this.filterMode == 1)) {
				this.filterIcon.setImageResource(R.drawable.tab_sort_default);
			} else {
				this.filterIcon.setImageResource(R.drawable.tab_filter_default);
			}
		}
		filterMode = 0;
		// The drawer closes on every call, even when the tab is unchanged.
		drawerLayout.closeDrawers();
		if (tabIndex != currentTab) {
			currentTab = tabIndex;
			FragmentTransaction fragmentTx = fragmentManager.beginTransaction();
			switch (tabIndex) {
			case 0:
				this.mainFragment = TaskListFragment.newInstance();
				fragmentTx.replace(R.id.main_content, this.mainFragment, "maintask_tag");
				fragmentTx.commit();
				break;
			case 1:
				this.contactsFragment = ContactsFragment.newInstance();
				fragmentTx.replace(R.id.main_content, this.contactsFragment, "contact_tag");
				fragmentTx.commit();
				break;
			case 3:
				this.groupFragment = BlankFragment.newInstance();
				fragmentTx.replace(R.id.main_content, this.groupFragment, "contact_tag");
				fragmentTx.commit();
				break;
			case 2:
				this.settingsFragment = MenuFragment.getInstance();
				fragmentTx.replace(R.id.main_content, this.settingsFragment, "contact_tag");
				fragmentTx.commit();
			}
		}
	}

	/**
	 * Applies filterMode to the header. Mode 0 hides both panels and shows the bottom bar; mode 1
	 * shows the sort panel and hides the bottom bar; mode 2 shows the sort panel and bottom bar
	 * with the filter icon. Each mode turns search off through hideSearch, so mainFragment must be
	 * set; a mode outside 0 to 2 changes nothing.
	 */
	public final void updateFilterView() {
		if (filterMode == 0) {
			this.filterIcon.setImageResource(R.drawable.tab_sort_default);
			this.searchActive = false;
	        this.mainFragment.hideSearch();
			this.menuButton.setVisibility(View.VISIBLE);
			this.bottomBar.setVisibility(View.VISIBLE);
			this.sortPanel.setVisibility(View.GONE);
			this.searchPanel.setVisibility(View.GONE);
		} else if (this.filterMode == 1) {
			this.menuButton.setVisibility(View.VISIBLE);
			this.bottomBar.setVisibility(View.GONE);
			this.filterIcon.setImageResource(R.drawable.tab_sort_default);
			this.searchActive = false;
	        this.mainFragment.hideSearch();
			this.sortPanel.setVisibility(View.VISIBLE);
			this.filterLabel.setText(getString(R.string.txt_filter_desc));
			this.searchPanel.setVisibility(View.GONE);
		} else if (this.filterMode == 2) {
			this.menuButton.setVisibility(View.VISIBLE);
			this.bottomBar.setVisibility(View.VISIBLE);
			this.filterIcon.setImageResource(R.drawable.tab_filter_default);
			this.searchActive = false;
	        this.mainFragment.hideSearch();
			this.sortPanel.setVisibility(View.VISIBLE);
			this.filterLabel.setText(getString(R.string.txt_filter_desc));
			this.searchPanel.setVisibility(View.GONE);
		}
	}

	/**
	 * Request 200 is the sign-in launched from onClick; on success the task tab is rebuilt with a
	 * new TaskListFragment, whatever tab was showing. Request 2001 refreshes the contacts fragment
	 * only when that tab is current.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 200) {
			if (resultCode == Activity.RESULT_OK) {
				this.drawerLayout.closeDrawers();
				this.currentTab = 0;
				FragmentTransaction fragmentTx = fragmentManager.beginTransaction();
				this.mainFragment = TaskListFragment.newInstance();
				fragmentTx.replace(R.id.main_content, this.mainFragment, "maintask_tag");
				fragmentTx.commit();
			}
		} else {
			if (requestCode == 2001 && resultCode == Activity.RESULT_OK) {
				if (this.currentTab == 1) {
					if (contactsFragment != null) {
						contactsFragment.refreshList();
					}
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		// One handler serves every clickable view, including the filter popup rows, which are
		// registered when the popup is built.
		int viewId = view.getId();
		// Tapping the avatar starts sign-in when logged out; otherwise it opens the user's own
		// detail page, but only if the local contact table has a row for their uid.
		if (viewId == R.id.img_avatar) {
			if (!AppUtils.isLoggedIn(this)) {
				startActivityForResult(new Intent(this, SignInActivity.class), 200);
			} else {
				ContactDao contactDao = new ContactDao(this);
				Participant contact = contactDao.getContactById(this.userSession.getUid());
				if (contact != null) {
					Intent intent = new Intent(this, ContactsDetailActivity.class);
					intent.putExtra("contact_detail", contact);
					startActivity(intent);
				}
			}
		} else {
			if (viewId == R.id.tabTask) {
				selectTab(0);
			} else {
				if (viewId == R.id.tabFriend) {
					// The contacts tab hides search and shows the bottom bar, whose button then
					// opens LocalContactActivity through the layoutRight branch.
					this.contactsTab.setBackgroundColor(getResources().getColor(R.color.tab_content_pressed));
					this.groupTab.setBackgroundColor(Color.parseColor("#00ffffff"));
					this.mainTab.setBackgroundColor(Color.parseColor("#00ffffff"));
					this.settingsTab.setBackgroundColor(Color.parseColor("#00ffffff"));
					this.sortPanel.setVisibility(View.GONE);
					this.titleView.setText(getString(R.string.title_contact));
					this.searchIcon.setVisibility(View.GONE);
					this.bottomBar.setVisibility(View.VISIBLE);
					this.filterIcon.setImageResource(R.drawable.tab_sort_default);
					selectTab(1);
				} else {
					if (viewId == R.id.tabSetting) {
						this.settingsTab.setBackgroundColor(getResources().getColor(R.color.tab_content_pressed));
						this.groupTab.setBackgroundColor(Color.parseColor("#00ffffff"));
						this.contactsTab.setBackgroundColor(Color.parseColor("#00ffffff"));
						this.mainTab.setBackgroundColor(Color.parseColor("#00ffffff"));
						this.sortPanel.setVisibility(View.GONE);
						this.titleView.setText(getString(R.string.title_settings));
						this.searchIcon.setVisibility(View.GONE);
						this.bottomBar.setVisibility(View.GONE);
						selectTab(2);
					} else {
						if (viewId == R.id.tabGroup) {
							this.groupTab.setBackgroundColor(getResources().getColor(R.color.tab_content_pressed));
							this.contactsTab.setBackgroundColor(Color.parseColor("#00ffffff"));
							this.mainTab.setBackgroundColor(Color.parseColor("#00ffffff"));
							this.settingsTab.setBackgroundColor(Color.parseColor("#00ffffff"));
							this.sortPanel.setVisibility(View.GONE);
							this.titleView.setText(getString(R.string.title_group));
							this.searchIcon.setVisibility(View.GONE);
							this.bottomBar.setVisibility(View.GONE);
							selectTab(3);
						} else {
							// Both the backdrop and the enable button hide the notice and record
							// it through setUserGuideOneDone, which onCreate's isUserGuideOne check
							// reads on the next launch.
							if (viewId == R.id.layout_bg) {
								this.noticeLayout.setVisibility(View.GONE);
								this.preferences.setUserGuideOneDone();
							} else {
								if (viewId == R.id.btnEnable) {
									this.noticeLayout.setVisibility(View.GONE);
									this.preferences.setUserGuideOneDone();
									// Besides dismissing the notice, the enable button goes
									// straight into adding a task.
									this.mainFragment.addTask();
								} else {
									// These ids are registered only on the popup's views, so
									// menuPopup is set whenever they are clicked. Each row sets
									// filterMode, passes it to switchFilter and applies the same
									// panel states that updateFilterView gives that mode.
									if (viewId == R.id.view_all) {
										this.drawerLayout.closeDrawers();
										this.menuPopup.dismiss();
										this.titleView.setText(getString(R.string.title_main_task));
										this.filterMode = 0;
										this.mainFragment.switchFilter(filterMode);
										this.filterIcon.setImageResource(R.drawable.tab_sort_default);
										this.searchActive = false;
								        this.mainFragment.hideSearch();
										this.menuButton.setVisibility(View.VISIBLE);
										this.bottomBar.setVisibility(View.VISIBLE);
										this.sortPanel.setVisibility(View.GONE);
										this.searchPanel.setVisibility(View.GONE);
									} else {
										if (viewId == R.id.view_awaiting) {
											this.drawerLayout.closeDrawers();
											this.menuPopup.dismiss();
											this.titleView.setText(getString(R.string.title_my_process));
											this.filterMode = 1;
											this.mainFragment.switchFilter(filterMode);
											this.menuButton.setVisibility(View.VISIBLE);
											this.bottomBar.setVisibility(View.GONE);
											this.filterIcon.setImageResource(R.drawable.tab_sort_default);
											this.searchActive = false;
								            this.mainFragment.hideSearch();
											this.sortPanel.setVisibility(View.VISIBLE);
											this.filterLabel.setText(getString(R.string.txt_filter_desc));
											this.searchPanel.setVisibility(View.GONE);
										} else {
											if (viewId == R.id.view_handled) {
												this.drawerLayout.closeDrawers();
												this.menuPopup.dismiss();
												this.titleView.setText(getString(R.string.title_processed_by_me));
												this.filterMode = 2;
												this.mainFragment.switchFilter(filterMode);
												this.menuButton.setVisibility(View.VISIBLE);
												this.bottomBar.setVisibility(View.VISIBLE);
												this.filterIcon.setImageResource(R.drawable.tab_filter_default);
												this.searchActive = false;
												this.mainFragment.hideSearch();
												this.sortPanel.setVisibility(View.VISIBLE);
												this.filterLabel.setText(getString(R.string.txt_filter_desc));
												this.searchPanel.setVisibility(View.GONE);
											} else {
												if (viewId == R.id.layout_menu) {
													if (drawerLayout.isDrawerOpen(drawerMenu)) {
														drawerLayout.closeDrawer(drawerMenu);
													} else {
														drawerLayout.openDrawer(drawerMenu);
													}
												} else if (viewId == R.id.layoutSearch) {
													// The search panel forwards the tap to the
													// fragment's search.
													this.mainFragment.doSearch();
												} else if (viewId == R.id.layoutRight) {
													// The right-hand button depends on context. On the
													// task tab, mode 2 enters selection mode and other
													// modes add a task. On the contacts tab it opens the
													// phone-book invite screen, or sign-in with request
													// 200 when logged out. On other tabs it does
													// nothing.
													if (this.currentTab == 0) {
														if (this.filterMode == 2) {
															this.mainFragment.enterSelectMode();
														} else {
															this.mainFragment.addTask();
														}
													} else if (this.currentTab == 1) {
														if (!AppUtils.isLoggedIn(this)) {
															startActivityForResult(
																	new Intent(this, SignInActivity.class),
																	200);
														} else {
															Intent inviteIntent;
															inviteIntent = new Intent(this, LocalContactActivity.class);
															startActivity(inviteIntent);
														}
													}
												} else {
													if (viewId == R.id.bar_filter) {
														// The sort panel toggles search: turning it on hides
														// the menu button and shows the search panel with
														// the search label; turning it off restores the
														// filter label.
														if (this.searchActive) {
															this.searchActive = false;
												            this.mainFragment.hideSearch();
															this.menuButton.setVisibility(View.VISIBLE);
															this.searchPanel.setVisibility(View.GONE);
															this.filterLabel.setText(getString(R.string.txt_filter_desc));
														} else {
															this.searchActive = true;
												            this.mainFragment.showSearch();
															this.menuButton.setVisibility(View.GONE);
															this.searchPanel.setVisibility(View.VISIBLE);
															this.filterLabel.setText(getString(R.string.text_search));
														}
													} else {
														if (viewId == R.id.layout_rightbar) {
															// The filter popup opens only on the task tab. The
															// check marks follow filterMode, and the counts come
															// from countTasks for modes 0, 1 and 2.
															if (this.currentTab == 0) {
																// The popup is rebuilt on each open, so its check
																// marks and counts reflect the current filterMode
																// and task table.
																LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
																View menuView = inflater.inflate(R.layout.popup_filter_menu, null);
																LinearLayout allView = (LinearLayout) menuView.findViewById(R.id.view_all);
																allView.setOnClickListener(this);
																LinearLayout awaittingView = (LinearLayout) menuView.findViewById(R.id.view_awaiting);
																awaittingView.setOnClickListener(this);
																LinearLayout handledView = (LinearLayout) menuView.findViewById(R.id.view_handled);
																handledView.setOnClickListener(this);
																ImageView mark1 = (ImageView) menuView.findViewById(R.id.img_mark_all);
																ImageView mark2 = (ImageView) menuView.findViewById(R.id.img_mark_awaiting);
																ImageView mark3 = (ImageView) menuView.findViewById(R.id.img_mark_handled);
																switch (this.filterMode) {
																case 0:
																	mark1.setVisibility(View.VISIBLE);
																	mark2.setVisibility(View.GONE);
																	mark3.setVisibility(View.GONE);
																	break;
																case 1:
																	mark1.setVisibility(View.GONE);
																	mark2.setVisibility(View.VISIBLE);
																	mark3.setVisibility(View.GONE);
																	break;
																case 2:
																	mark1.setVisibility(View.GONE);
																	mark2.setVisibility(View.GONE);
																	mark3.setVisibility(View.VISIBLE);
																}
																TextView count1 = (TextView) menuView.findViewById(R.id.view_count_all);
																// Counts are read from TaskDao each time the popup
																// opens, one query per filter mode.
																count1.setText("(" + String.valueOf(this.statsDao.countTasks(0)) + ")");
																TextView count2 = (TextView) menuView.findViewById(R.id.view_count_awaiting);
																count2.setText("(" + String.valueOf(this.statsDao.countTasks(1)) + ")");
																TextView count3 = (TextView) menuView.findViewById(R.id.view_count_handled);
																count3.setText("(" + String.valueOf(this.statsDao.countTasks(2)) + ")");
																// The popup spans the screen width and is 184 dp
																// tall, converted to pixels. The BitmapDrawable
																// background with outside touch and focus lets a tap
																// outside close it, and it drops below headerBar.
																this.menuPopup = new PopupWindow(menuView, this.getResources().getDisplayMetrics().widthPixels,
																		AppUtils.dpToPx(this, 184.0f));
																this.menuPopup.setBackgroundDrawable(new BitmapDrawable());
																this.menuPopup.setOutsideTouchable(true);
																this.menuPopup.setFocusable(true);
																this.menuPopup.showAsDropDown(headerBar);
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Binds views and listeners before anything reads them, since selectTab, updateFilterView and
	 * onClick all use these fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		this.userSession = new UserPrefs(this);
		this.preferences = new ConfigPrefs(this);
		this.headerBar = (RelativeLayout) findViewById(R.id.layout_header);
		this.menuButton = (LinearLayout) findViewById(R.id.layout_menu);
		this.menuButton.setOnClickListener(this);
		this.titleView = (TextView) findViewById(R.id.txtTitle);
		this.titleView.setText(getString(R.string.title_main_task));
		findViewById(R.id.layout_rightbar).setOnClickListener(this);
		this.searchIcon = (ImageView) findViewById(R.id.img_search);
		this.filterIcon = (ImageView) findViewById(R.id.img_filter);
		this.bottomBar = (LinearLayout) findViewById(R.id.layoutRight);
		this.bottomBar.setOnClickListener(this);
		this.bottomBar.setVisibility(View.VISIBLE);
		this.sortPanel = (LinearLayout) findViewById(R.id.bar_filter);
		this.sortPanel.setOnClickListener(this);
		this.filterLabel = (TextView) findViewById(R.id.txt_filter);
		this.searchPanel = (LinearLayout) findViewById(R.id.layoutSearch);
		this.searchPanel.setOnClickListener(this);
		this.subtitleView = (TextView) findViewById(R.id.txtSubtitle);
		this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		this.drawerLayout.setDrawerListener(new MainRefreshListener(this));
		this.drawerMenu = (RelativeLayout)findViewById(R.id.left_drawer);
		this.contactsTab = (LinearLayout) findViewById(R.id.tabFriend);
		this.contactsTab.setOnClickListener(this);
		this.mainTab = (LinearLayout) findViewById(R.id.tabTask);
		this.mainTab.setOnClickListener(this);
		this.groupTab = (LinearLayout) findViewById(R.id.tabGroup);
		this.groupTab.setOnClickListener(this);
		this.settingsTab = (LinearLayout) findViewById(R.id.tabSetting);
		this.settingsTab.setOnClickListener(this);
		// The task tab starts highlighted to match currentTab 0.
		this.mainTab.setBackgroundColor(getResources().getColor(R.color.tab_content_pressed));
		this.contactsTab.setBackgroundColor(Color.parseColor("#00ffffff"));
		this.groupTab.setBackgroundColor(Color.parseColor("#00ffffff"));
		avatarView = (ImageView) findViewById(R.id.img_avatar);
		avatarView.setOnClickListener(this);
		LinearLayout allowButton = (LinearLayout) findViewById(R.id.btnEnable);
		allowButton.setOnClickListener(this);
		this.noticeLayout = (RelativeLayout) findViewById(R.id.layout_bg);
		noticeLayout.setOnClickListener(this);
		// The first-run notice shows until onClick records setUserGuideOneDone.
		if (this.preferences.isUserGuideOne()) {
			this.noticeLayout.setVisibility(View.VISIBLE);
		} else {
			this.noticeLayout.setVisibility(View.GONE);
		}
		statsDao = new TaskDao(this);
		fragmentManager = getSupportFragmentManager();
		// Looking the fragment up by tag reuses one that FragmentManager restored after recreation
		// instead of adding a second.
		this.mainFragment = (TaskListFragment) fragmentManager.findFragmentByTag("maintask_tag");
		if (this.mainFragment == null) {
			this.mainFragment = TaskListFragment.newInstance();
			FragmentTransaction fragmentTx = fragmentManager.beginTransaction();
			fragmentTx.replace(R.id.main_content, this.mainFragment, "maintask_tag");
			fragmentTx.commit();
		}
		// Push registration with the api_key meta-data value starts only for a logged-in user.
		if (AppUtils.isLoggedIn(this)) {
			PushManager.startWork(getApplicationContext(), 0,
				MetaDataReader.getMetaValue(this, "api_key"));
		}
		// A reset_login extra opens sign-in over the main screen without a request code, so
		// onActivityResult does not rebuild the task tab afterwards.
		if (getIntent().getBooleanExtra("reset_login", false)) {
			startActivity(new Intent(this, SignInActivity.class));
		}
		// The upgrade dialog appears when an upgrade is advised and the stored app version differs
		// from this build's version name; the confirm callback receives the update URL.
		if (this.preferences.isAdviceUpgrade()) {
			String strVersionCode = AppUtils.getVersionName(this);
			if (!this.preferences.getAppVersion().equals(strVersionCode)) {
				final String msg = this.preferences.getAppUpdateMsg();
				final String url = this.preferences.getAppUpdateUrl();
				Dialog dialog = DialogUtils.createChoiceDialog(this,
						getString(R.string.notice_upgrade), msg,
						new InviteCallback(this, url),
						new MainDialogCancelListener(this));
				dialog.show();
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves search first when it is active, calling switchFilter with the current mode,
		// and returns without exiting. Otherwise the first press raises backPressCount to 1, shows
		// the exit hint and posts MainUpdateRunnable 2000 ms later; a press while the count is 1
		// finishes the activity. Returning false without calling super stops the default back
		// handling from closing the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((this.searchActive) && (this.mainFragment != null) && (this.mainFragment.isAdded())) {
	            this.mainFragment.switchFilter(this.filterMode);
				return false;
			}
			if (this.backPressCount != 1) {
				++this.backPressCount;
				Toast.makeText(this, getString(R.string.hint_exit),
						Toast.LENGTH_SHORT).show();
				new Handler().postDelayed(new MainUpdateRunnable(this), 2000L);
				return false;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		// The drawer profile is refreshed on every resume so it shows the current UserPrefs
		// values.
		super.onResume();
		refreshProfile();
	}
}
