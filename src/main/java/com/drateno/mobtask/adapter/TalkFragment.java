/*
 * Runs the chat screen of one task, whose id comes from the activity's "main_task_id" extra.
 * Messages live in a local database through TalkDao, and refreshMessages reloads them into
 * messages, which TalkListAdapter shows. GET_TALK_LIST replies replace the stored first page and
 * add later ones. Text sends are stored with send state 1 and posted as SEND_MESSAGE tasks that
 * carry the message's list index, which the result callbacks use to set status and send state.
 * Album and camera pictures are copied into the cache directory, stored, then uploaded by
 * SendImageRunnable, and the helper classes in this package use the package-private fields
 * directly.
 */
package com.drateno.mobtask.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.ObjectAnimator;
import com.drateno.mobtask.R;
import com.drateno.mobtask.activity.TalkCheckPhoto;
import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.api.request.TalkRequests;
import com.drateno.mobtask.database.ContactDao;
import com.drateno.mobtask.database.TalkDao;
import com.drateno.mobtask.emoji.EmojiHelper;
import com.drateno.mobtask.model.UserProfile;
import com.drateno.mobtask.prefs.UserPrefs;
import com.drateno.mobtask.service.MobTaskService;
import com.drateno.mobtask.util.AppUtils;
import com.drateno.mobtask.util.AudioPlayer;
import com.drateno.mobtask.view.TalkPullRefresh;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkFragment extends TaskFragment implements View.OnClickListener {

	public EditText commentInput;
	public GridView emojiGrid;
	LayoutInflater inflater;
	ListView commentList;
	ImageView voiceButton;
	LinearLayout toolPanel;
	private LinearLayout cameraLayout;
	private LinearLayout albumLayout;
	TextView sendTextView;
	private TalkDao talkDao;
	ContactDao contactDao;
	/**
	 * Entries of the list view, cast to UserProfile everywhere; refreshMessages swaps in a fresh
	 * list, so a position saved for a pending send indexes whichever list is current when its
	 * reply arrives.
	 */
	List messages;
	/**
	 * Created on first use by whichever path needs it; afterwards it is only notified of changes.
	 */
	TalkListAdapter adapter;
	String taskId;
	private String pendingText;
	UserPrefs userSession;
	TalkRequests requestFactory;
	TalkPullRefresh pullRefresh;
	/**
	 * Set from the last list reply: true only when it held exactly pageSize comments, and
	 * TalkRefreshListener asks for another page only then.
	 */
	boolean hasMore;
	private ImageView emojiButton;
	private CacheDirHelper storage;
	EmojiHelper emojiHelper;
	/**
	 * Where the camera app writes its picture; set before launching the camera and read back in
	 * onActivityResult.
	 */
	private File photoFile;
	/**
	 * True until the first list reply with comments is handled; while it is true, that reply
	 * clears the task's stored messages and refreshMessages scrolls to the bottom.
	 */
	private boolean firstPage = true;
	int offset = 0;
	int pageSize = 20;
	AudioPlayer audioPlayer;
	/**
	 * Handed to MobTaskService in onCreate and withdrawn in onDestroy.
	 */
	private Handler messageHandler = new TalkHandler(this);
	TextWatcher textWatcher = new InputWatcher(this);

	/**
	 * Reads every stored message of the task afresh from the database, then builds the adapter
	 * once or tells it the data changed. Selecting position messages.size(), for example 20 with
	 * 20 rows, scrolls to the last row; after the first page this is skipped so that loading more
	 * does not move the view.
	 */
	final void refreshMessages() {
		messages = talkDao.listByTask(taskId);
		if (adapter == null) {
			adapter = new TalkListAdapter(this);
			commentList.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		if (firstPage) {
			commentList.setSelection(messages.size());
		}
	}

	// Slides the tool panel down and hides it once the animation is over
	private void animatePanelOut() {
		ObjectAnimator animator = ObjectAnimator.ofFloat(toolPanel, "translationY", new float[] { 0.0F,
				toolPanel.getHeight() });
		animator.setDuration(200L);
		animator.start();
		// Uses the same 200 ms as passed to animator.setDuration. HidePanelRunnable sets the panel GONE only
		// after that delay.
		new Handler().postDelayed(new HidePanelRunnable(this), 200L);
	}

	/**
	 * The index is the message's position in messages, which SendImageRunnable uses to update that
	 * entry after the upload.
	 */
	void uploadImage(String path, int index) {
		new Thread(new SendImageRunnable(this, path, index)).start();
	}

	/**
	 * Returns true when neither the emoji grid nor the tool panel was showing, so nothing was
	 * closed; otherwise it hides the grid at once, slides the panel out and returns false.
	 */
	public final boolean closePanels() {
		boolean isHidden = true;
		if ((emojiGrid.getVisibility() == View.VISIBLE)
				|| (toolPanel.getVisibility() == View.VISIBLE)) {
			isHidden = false;
			emojiGrid.setVisibility(View.GONE);
			animatePanelOut();
		}
		return isHidden;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.talk_fragment, null);
		commentList = (ListView) view.findViewById(R.id.lv_message_list);
		// Any finger lift on the list hides the keyboard and the panels through TalkTouchListener.
		commentList.setOnTouchListener(new TalkTouchListener(this));
		sendTextView = (TextView) view.findViewById(R.id.handle_s);
		// pull-to-refresh container
		pullRefresh = (TalkPullRefresh) view.findViewById(R.id.pull_layout);
		pullRefresh.setPullView(view);
		// Pulling the list fetches another page through TalkRefreshListener.
		pullRefresh.setOnRefreshListener(new TalkRefreshListener(this));
		commentInput = (EditText) view.findViewById(R.id.comment_input);
		commentInput.setOnClickListener(this);
		// InputWatcher swaps the send and voice buttons as text appears or is cleared.
		commentInput.addTextChangedListener(textWatcher);
		// After 200 ms a simulated click on the input runs the comment_input branch of onClick,
		// which scrolls to the newest message.
		new Handler().postDelayed(new ClickInputRunnable(this), 200L);
		voiceButton = (ImageView) view.findViewById(R.id.handle_voice);
		voiceButton.setOnClickListener(this);
		toolPanel = (LinearLayout) view.findViewById(R.id.tool_panel);
		cameraLayout = (LinearLayout) view.findViewById(R.id.choose_camere);
		cameraLayout.setOnClickListener(this);
		albumLayout = (LinearLayout) view.findViewById(R.id.choose_album);
		albumLayout.setOnClickListener(this);
		sendTextView = (TextView) view.findViewById(R.id.handle_s);
		sendTextView.setOnClickListener(this);
		emojiButton = (ImageView) view.findViewById(R.id.my_face_btn);
		emojiButton.setOnClickListener(this);
		emojiGrid = (GridView) view.findViewById(R.id.choose_face);
		// Each map from buildEmojiList supplies its "image" value to the ItemImage view of one
		// grid cell.
		String[] from = { "image" };
		int[] to = { R.id.ItemImage };
		emojiGrid.setAdapter(new SimpleAdapter(getActivity(), EmojiHelper
				.buildEmojiList(), R.layout.simples_grid_item, from, to));
		emojiGrid.setOnItemClickListener(new GridItemClickListener(this));
		emojiGrid.setVisibility(View.GONE);
		// The tool panel starts VISIBLE, and HideGridRunnable sets it GONE 100 ms later, so the
		// screen settles with both panels hidden.
		toolPanel.setVisibility(View.VISIBLE);
		new Handler().postDelayed(new HideGridRunnable(this), 100L);
		return view;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Album result: request code 101 is the one used to start TalkCheckPhoto, and the picked
		// file's path arrives in the "path" extra with result code 200.
		if ((requestCode == 101) && (resultCode == 200) && (intent != null)) {
			String path = intent.getStringExtra("path");
			String cacheDir = storage.cacheDir.getAbsolutePath();
			String separator = File.separator;
			// The cache copy is named by CacheDirHelper.md5 of the source path and placed in the
			// storage cache directory.
			String newPath = cacheDir + separator + CacheDirHelper.md5(path);
			try {
				AppUtils.copyFile(path, newPath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			AppUtils.log("" + newPath);
			UserProfile comment = new UserProfile();
			comment.setTaskId(taskId);
			comment.setContent(newPath);
			comment.setUserId(userSession.getUid());
			comment.setTime(String.valueOf(System.currentTimeMillis()));
			// Each image added here gets message id "1" and type 1; send state 1 marks it pending
			// until SendImageRunnable sets it to 0.
			comment.setMessageId("1");
			comment.setType(1);
			comment.setStatus(1);
			comment.setSendState(1);
			messages.add(comment);
			talkDao.insertMessage(comment);
			if (adapter == null) {
				adapter = new TalkListAdapter(this);
				commentList.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			// messages.size() - 1 is the position of the message just added.
			uploadImage(newPath, messages.size() - 1);
		} else if ((requestCode == 102) && (resultCode == Activity.RESULT_OK)) {
			String cacheDir = storage.cacheDir.getAbsolutePath();
			String separator = File.separator;
			String path = cacheDir
					+ separator
					+ CacheDirHelper.md5(photoFile.getAbsolutePath());
			try {
				AppUtils.copyFile(photoFile.getAbsolutePath(), path);
				// The temporary file is deleted only when the copy did not throw, because the
				// delete comes after copyFile inside the try.
				if (photoFile.exists()) {
					photoFile.delete();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			UserProfile userProfile = new UserProfile();
			userProfile.setTaskId(taskId);
			userProfile.setContent(path);
			userProfile.setUserId(userSession.getUid());
			userProfile.setTime(String.valueOf(System.currentTimeMillis()));
			userProfile.setMessageId("1");
			userProfile.setType(1);
			userProfile.setStatus(1);
			userProfile.setSendState(1);
			messages.add(userProfile);
			talkDao.insertMessage(userProfile);
			if (adapter == null) {
				adapter = new TalkListAdapter(this);
				commentList.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			uploadImage(path, messages.size() - 1);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		emojiHelper = new EmojiHelper(getActivity());
		// Every request and database query in this fragment uses this task id.
		taskId = getActivity().getIntent().getStringExtra("main_task_id");
		talkDao = new TalkDao(getActivity());
		contactDao = new ContactDao(getActivity());
		userSession = new UserPrefs(getActivity());
		requestFactory = new TalkRequests(getActivity());
		// From here on MobTaskService can deliver messages to TalkHandler, which reloads the list
		// on message code 333.
		MobTaskService.setUiHandler(messageHandler);
		storage = new CacheDirHelper(getActivity());
		// The camera's file outlives a recreation while the camera app is in front.
		if (savedInstanceState != null) {
			photoFile = (File) savedInstanceState.getSerializable("photo_file");
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// File is Serializable, so it goes into the bundle as it is.
		outState.putSerializable("photo_file", photoFile);
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Shows the stored messages first, then asks the server for a page using offset and
		// pageSize, which start at 0 and 20.
		refreshMessages();
		// The fourth argument, which TalkRefreshListener fills with a message's time, is here the
		// current time plus 120000 ms, two minutes ahead.
		long timeout = System.currentTimeMillis() + 120000L;
		String[] request = requestFactory.talkListRequest(taskId, offset,
				pageSize, timeout);
		startTaskWithCode(ApiEndpoint.GET_TALK_LIST, request[0], request[1],
				0);
	}

	/**
	 * Callback without a reply body; for SEND_MESSAGE, data is the list index passed to
	 * startTaskWithData.
	 */
	@Override
	public final void onTaskResult(ApiEndpoint endpoint, Object data) {
		super.onTaskResult(endpoint, data);
		if (endpoint == ApiEndpoint.SEND_MESSAGE) {
			int index = (Integer) data;
			// The index is checked against the current list size, which may have shrunk since the
			// send; for example, index 5 with 4 messages is ignored.
			if (index <= messages.size() - 1) {
				String messageId = ((UserProfile) messages.get(index))
						.getMessageId();
				// This path writes send state 0 and status 0 to both memory and the database. The
				// data path in onTaskResultWithData sets status 1 only on a reply with code 200.
				talkDao.updateSuccess(messageId, 0);
				((UserProfile) messages.get(index)).setSendState(0);
				((UserProfile) messages.get(index)).setStatus(0);
				if (adapter == null) {
					adapter = new TalkListAdapter(this);
					commentList.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		} else if (endpoint == ApiEndpoint.GET_TALK_LIST) {
			// Only the refresh spinner is hidden, and no messages change.
			pullRefresh.hideRefreshDelayed();
		}
	}

	@Override
	public final void onTaskResultWithData(ApiEndpoint endpoint,
			String response, Object extra) {
		super.onTaskResultWithData(endpoint, response, extra);
		if (endpoint == ApiEndpoint.GET_TALK_LIST) {
			pullRefresh.hideRefreshDelayed();
			try {
				JSONObject rootJson = new JSONObject(response);
				int errorCode = Integer.parseInt(rootJson.optString("code"));
				if ((errorCode == 200) && (rootJson.has("data"))) {
					JSONObject jsonObject = rootJson.getJSONObject("data");
					if (jsonObject.has("comments")) {
						JSONArray jsonsArray = jsonObject
								.getJSONArray("comments");
						// The first page replaces the task's stored comments, and later pages are
						// added to them.
						if (firstPage) {
							talkDao.deleteByTask(taskId);
						}
						// With pageSize 20, a reply of 20 comments sets hasMore true and a reply
						// of 7 comments sets it false.
						if (jsonsArray.length() == pageSize) {
							hasMore = true;
						} else {
							hasMore = false;
						}
						int index = 0;
						while (index < jsonsArray.length()) {
							JSONObject jsonIndex = jsonsArray.getJSONObject(index);
							// Fields absent from a comment stay empty strings.
							String comment_id = "";
							String comment_note = "";
							String comment_time = "";
							String user_id = "";
							String user_name = "";
							String comment_image = "";
							String comment_image_thumbnail = "";
							String user_avatar = "";
							if (jsonIndex.has("comment_id")) {
								comment_id = jsonIndex.getString("comment_id");
							}
							if (jsonIndex.has("comment_note")) {
								comment_note = jsonIndex
										.getString("comment_note");
							}
							if (jsonIndex.has("comment_time")) {
								comment_time = jsonIndex
										.getString("comment_time");
							}
							if (jsonIndex.has("user_id")) {
								user_id = jsonIndex.getString("user_id");
							}
							if (jsonIndex.has("user_name")) {
								user_name = jsonIndex.getString("user_name");
							}
							if (jsonIndex.has("comment_image")) {
								comment_image = jsonIndex
										.getString("comment_image");
							}
							if (jsonIndex.has("comment_image_thumbnail")) {
								comment_image_thumbnail = jsonIndex.getString("comment_image_thumbnail");
							}
							if (jsonIndex.has("user_avatar")) {
								user_avatar = jsonIndex.getString("user_avatar");
							}
							UserProfile comment = new UserProfile();
							// No image means a text comment of type 0 whose content is the note.
							if ((comment_image == null) || (comment_image.equals(""))) {
								comment.setContent(comment_note);
								comment.setType(0);
							} else {
								comment.setContent(comment_image);
								// "amr" files are voice messages, anything else is an image
								String res = comment_image.substring(
										comment_image.length() - 3, comment_image
												.length());
								// For example, ".../a.amr" gives "amr" and type 2, while
								// ".../b.jpg" gives "jpg" and type 1.
								if (res.equals("amr")) {
									comment.setType(2);
								} else {
									comment.setType(1);
								}
							}
							comment.setTime(comment_time);
							comment.setMessageId(comment_id);
							comment.setUserId(user_id);
							comment.setTaskId(taskId);
							comment.setNickname(user_name);
							// Server comments are marked sent with status 1, and their send state
							// is not set here.
							comment.setStatus(1);
							comment.setAvatar(user_avatar);
							comment.setThumbnailUrl(comment_image_thumbnail);
							// Comments are only stored here; the list sees them through the
							// refreshMessages call after the loop.
							talkDao.insertMessage(comment);
							index++;
						}
						refreshMessages();
						// firstPage is cleared after refreshMessages, so the first load still
						// scrolls to the bottom and later pages do not.
						firstPage = false;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (endpoint == ApiEndpoint.SEND_MESSAGE) {
			// extra is the list index given to startTaskWithData in onClick.
			int index = (Integer) extra;
			if (index <= messages.size() - 1) {
				UserProfile local = (UserProfile) messages.get(index);
				// Only a reply with code 200 marks the message as sent (status 1).
				int sent = 0;
				try {
					JSONObject rootJson = new JSONObject(response);
					int errorCode = Integer.parseInt(rootJson
							.optString("code"));
					if (errorCode == 200) {
						sent = 1;
					}
					// The server's comment_time is written to the database only, and the in-memory
					// entry keeps its local time until the list is reloaded.
					if ((errorCode == 200) && (rootJson.has("data"))) {
						JSONObject jsonObject = rootJson.getJSONObject("data");
						if (jsonObject.has("comment_time")) {
							String commentTime = jsonObject.getString("comment_time");
							talkDao.updateTime(local.getMessageId(), commentTime);
						}
					}
				} catch (JSONException mobtaskError) {
					mobtaskError.printStackTrace();
				}
				// A reply that fails to parse leaves sent at 0, so the message is marked unsent.
				local.setStatus(sent);
				local.setSendState(0);
				String messageId = local.getMessageId();
				// The database gets the same status, matched by the message id.
				talkDao.updateSuccess(messageId, sent);
				if (adapter == null) {
					adapter = new TalkListAdapter(this);
					commentList.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
	}

	@Override
	public final void onPause() {
		super.onPause();
		// Releases the audio player, if one was set, when the screen leaves the foreground.
		if (audioPlayer != null) {
			audioPlayer.release();
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Stops MobTaskService from sending further refresh messages to this fragment's handler.
		MobTaskService.setUiHandler(null);
	}

	@Override
	public void onClick(View v) {
		FragmentActivity activity;
		switch (v.getId()) {
		// Voice button: needs a network connection, then hides the keyboard and emoji grid and
		// toggles the tool panel.
		case R.id.handle_voice:
			if (!AppUtils.isNetworkAvailable(getActivity())) {
				Toast.makeText(getActivity(), getString(R.string.net_error),
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				AppUtils.hideSoftInput(getActivity(), 0L);
				emojiGrid.setVisibility(View.GONE);
				if (toolPanel.getVisibility() == View.VISIBLE) {
					animatePanelOut();
				} else {
					// The panel is made visible before the animation so it can slide up from one
					// panel height below into place.
					toolPanel.setVisibility(View.VISIBLE);
					ObjectAnimator animator = ObjectAnimator.ofFloat(toolPanel, "translationY", new float[] {
							toolPanel.getHeight(), 0.0F });
					animator.setDuration(200L);
					animator.start();
				}
			}
			break;

		case R.id.handle_s:
			if (!AppUtils.isNetworkAvailable(getActivity())) {
				Toast.makeText(getActivity(), getString(R.string.net_error),
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				pendingText = commentInput.getText().toString();
				String input = pendingText;
				if (!TextUtils.isEmpty(input)) {
					UserProfile newComment = new UserProfile();
					newComment.setTaskId(taskId);
					newComment.setContent(input);
					newComment.setUserId(userSession.getUid());
					newComment.setTime(String.valueOf(System
							.currentTimeMillis()));
					// The local id is the list size plus one, for example "6" when five messages
					// are shown; updateSuccess later finds the row by this id.
					newComment.setMessageId(String
							.valueOf(messages.size() + 1));
					// Send state 1 marks the message pending; no status or type is set here.
					newComment.setSendState(1);
					talkDao.insertMessage(newComment);
					messages.add(newComment);
					if (adapter == null) {
						adapter = new TalkListAdapter(this);
						commentList.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					commentList.setSelection(messages.size());
					String[] request = requestFactory.sendMessageRequest(
							taskId, input);
					// The index of the new entry, messages.size() - 1, travels with the task and
					// comes back as extra in onTaskResultWithData.
					startTaskWithData(ApiEndpoint.SEND_MESSAGE, request[0],
							request[1], Integer.valueOf(messages.size() - 1));
					// Clearing the input makes InputWatcher show the voice button again.
					commentInput.setText("");
				}
			}
			break;

		// Emoji button: slides the tool panel out, toggles the grid, hides the keyboard and
		// scrolls to the newest message.
		case R.id.my_face_btn:
			animatePanelOut();
			if (emojiGrid.getVisibility() == View.GONE) {
				emojiGrid.setVisibility(View.VISIBLE);
			} else {
				emojiGrid.setVisibility(View.GONE);
			}
			AppUtils.hideSoftInput(getActivity(), 0L);
			commentList.setSelection(messages.size());
			break;

		case R.id.choose_camere:
			animatePanelOut();
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			File path = Environment.getExternalStorageDirectory();
			String time = String.valueOf(System.currentTimeMillis());
			activity = getActivity();
			String uid = (new UserPrefs(activity)).getUid();
			// The photo goes to the external storage root, named by user id and current time; for
			// example, uid 42 at time 1000 gives 42_1000_temp.jpg.
			photoFile = new File(path, uid + "_" + time + "_temp" + ".jpg");
			// The "output" extra asks the camera app to write the picture to that file, and the
			// result comes back with request code 102.
			intent.putExtra("output", Uri.fromFile(photoFile));
			startActivityForResult(intent, 102);
			break;

		case R.id.choose_album:
			animatePanelOut();
			// The album screen answers with request code 101, which the first branch of
			// onActivityResult handles.
			activity = getActivity();
			startActivityForResult(new Intent(activity, TalkCheckPhoto.class),
					101);
			break;

		// A tap on the input, real or from ClickInputRunnable, hides the grid and panel and
		// scrolls to the newest message.
		case R.id.comment_input:
			animatePanelOut();
			if (emojiGrid.getVisibility() == View.VISIBLE) {
				emojiGrid.setVisibility(View.GONE);
			}
			if (toolPanel.getVisibility() == View.VISIBLE) {
				animatePanelOut();
			}
			commentList.setSelection(messages.size());
			break;
		}
	}
}
