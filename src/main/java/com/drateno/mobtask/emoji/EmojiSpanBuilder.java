/*
 * Replaces each tag that matches the given pattern, names a known emoji and has a nonzero icon id
 * with an ImageSpan of that icon. createEmojiSpannable logs any exception from the recursive
 * replaceEmojis and returns the text with whatever spans were set before the failure.
 */
package com.drateno.mobtask.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;

import com.drateno.mobtask.util.AppUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoji表情builder
 */
public final class EmojiSpanBuilder {

	/**
	 * 创建一个emoji表情的span
	 */
	public static SpannableString createEmojiSpannable(final Context context, final String emotionText,
			final String emojiPatternStr) {
		final SpannableString emotionSpan = new SpannableString(emotionText);
		final Pattern emotionPattern = Pattern.compile(emojiPatternStr, Pattern.CASE_INSENSITIVE);
		
		try {
			replaceEmojis(context, emotionSpan, emotionPattern, 0);
		} catch (Exception e) {
			Log.e("dealEmoji", e.getMessage());
		}
		return emotionSpan;
	}
	
	/**
	 * 进行表情的替换
	 */
	private static void replaceEmojis(final Context context, final SpannableString bigUISpan, final Pattern emotionPattern, final int start) {
		Bitmap emotionImage;
		BitmapDrawable emotionDrawable;

		final Matcher matcher = emotionPattern.matcher(bigUISpan);
		while (matcher.find()) {
			final String faceMarkStr = matcher.group();
			if (matcher.start() < start) {
				continue;
			}

			// An unknown name yields -1 and is skipped. A known index also indexes emojiIcons, so
			// a name list longer than the icon list throws, and createEmojiSpannable catches it.
			final int index = getFaceIndex(faceMarkStr);
			if (index < 0) {
				continue;
			}
			final int imageId = EmojiHelper.emojiIcons[index];
			if (imageId != 0) {
				emotionImage = BitmapFactory.decodeResource(context.getResources(), imageId);
				emotionDrawable = new BitmapDrawable(emotionImage);
				emotionDrawable.setBounds(0, 0, AppUtils.dpToPx(context, 25.0F), AppUtils.dpToPx(context, 25.0F));

				final ImageSpan smallUIImageSpan = new ImageSpan(emotionDrawable);
				bigUISpan.setSpan(smallUIImageSpan, matcher.start(), matcher.start() + faceMarkStr.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				final int newStart = matcher.start() + faceMarkStr.length();
				// continue to replace
				if (newStart < bigUISpan.length()) {
					replaceEmojis(context, bigUISpan, emotionPattern, newStart);
				}

				break;
			}
		}
	}
	
	/**
	 * 寻找表情名称的位置，找不到时返回-1
	 */
	protected static int getFaceIndex(final String faceCode) {
		// Reads the static emojiNames, which stays null until an EmojiHelper has been constructed.
		for (int i = 0; i < EmojiHelper.emojiNames.length; i ++) {
			if (TextUtils.equals(faceCode, EmojiHelper.emojiNames[i])) {
				return i;
			}
		}
		return -1;
	}
}
