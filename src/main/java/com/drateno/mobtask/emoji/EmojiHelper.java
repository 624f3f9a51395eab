/*
 * Turns emoji tags in text into inline 25dp images and inserts chosen emoji into an edit box. The
 * icon array and the name array loaded by the constructor are matched by position, so
 * emojiNames[i] must name emojiIcons[i]. buildEmojiList returns the icon ids as a list of maps
 * with the single key "image".
 */
package com.drateno.mobtask.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.drateno.mobtask.R;
import com.drateno.mobtask.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Emoji表情的管理类
 */
public final class EmojiHelper {

	/**表情的id*/
	public static int emojiIcons[] = {
			R.drawable.logo,
			R.drawable.emoji_1f601,
			R.drawable.emoji_1f605,
			R.drawable.emoji_1f609,
			R.drawable.emoji_1f60c,
			R.drawable.emoji_1f494,
			R.drawable.emoji_1f60a,
			R.drawable.emoji_1f510,
			R.drawable.emoji_1f525,
			R.drawable.emoji_1f603,
			R.drawable.emoji_263a,
			R.drawable.emoji_2744,
			R.drawable.emoji_1f493,
			R.drawable.emoji_1f44e,
			R.drawable.ic_launcher,		
			R.drawable.emoji_2764,
			R.drawable.emoji_1f618	
	};
	/**表情的名称*/
	public static String[] emojiNames;
	
	private Context context;
	
	/**
	 * The constructor fills the static emojiNames. An instance must therefore be created before
	 * toEmojiSpannable or insertEmoji, both of which read the names.
	 */
	public EmojiHelper(final Context context) {
		this.context = context;
		emojiNames = context.getResources().getStringArray(R.array.emoji_name_array);
	}

	/**
	 * 将文本中的表情标记替换为表情图片
	 */
	public static SpannableString toEmojiSpannable(final Context context, final String content) {
		try {
			return EmojiSpanBuilder.createEmojiSpannable(context, content, "\\[[一-龥]+\\]");
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 填充emoji的列表
	 */
	public static List buildEmojiList() {
		final List list = new ArrayList();
		for (int i = 0; i < emojiIcons.length; i ++) {
			final Map map = new HashMap();
			map.put("image", emojiIcons[i]);
			
			list.add(map);
		}
		
		return list;
	}

	/**
	 * 在输入框中插入指定位置的表情
	 */
	public static void insertEmoji(final Context context, final int position, final EditText editText) {
		final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), emojiIcons[position % emojiIcons.length]);
		final BitmapDrawable drawable = new BitmapDrawable(bitmap);
		drawable.setBounds(0, 0, AppUtils.dpToPx(context, 25.0F), AppUtils.dpToPx(context, 25.0F));
		final ImageSpan span = new ImageSpan(drawable);
		final SpannableString spannableString = new SpannableString(emojiNames[position].substring(0, emojiNames[position].length()));
		// The span covers the whole name text, so the name is what the field holds while the icon
		// is drawn in its place.
		spannableString.setSpan(span, 0, emojiNames[position].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		editText.append(spannableString);
	}


}
