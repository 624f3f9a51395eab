/*
 * Picks a cache directory once, at construction, and stores it in the public cacheDir field. It
 * uses the app's internal cache only when external storage is unmounted and removable, and
 * otherwise uses an external path. A static helper turns text into a lowercase hex MD5 digest.
 */
package com.drateno.mobtask.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class CacheDirHelper {
	  public File cacheDir;

    public CacheDirHelper(Context context)
    {
        File dir = null;
        String cachePath = "";
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        // Internal cache only when external storage is unmounted and removable
        if(!sdCardExist && (Build.VERSION.SDK_INT >= 9 ? Environment.isExternalStorageRemovable() : true))
        {
            File cacheDir = context.getCacheDir();
            cachePath = cacheDir.getPath();
        } else
        {
            dir = null;
            // getExternalCacheDir needs API 8. When that call is unavailable or returns null, the
            // root of external storage is used instead.
            if(Build.VERSION.SDK_INT >= 8)
                dir = context.getExternalCacheDir();
            if(dir == null)
                dir = new File(Environment.getExternalStorageDirectory().getPath());
            cachePath = dir.getPath();
        }
        cacheDir = new File(cachePath);
      }
    /**
     * Each digest byte is masked to 0..255 and written as two hex digits, so the 16-byte MD5 gives
     * a 32-character string. For example, a byte of 0x0a becomes "0a" through the zero padding
     * below.
     */
    public static String md5(String text) {
        try {
            MessageDigest msgDigest = MessageDigest.getInstance("MD5");
            msgDigest.update(text.getBytes());
            byte[] byteDigest = msgDigest.digest();
            StringBuffer strHexString = new StringBuffer();
            for (int i = 0; i < byteDigest.length; i++) {
                String hex = Integer.toHexString(0xFF & byteDigest[i]);
                if (hex.length() == 1)
                    strHexString.append('0');
                strHexString.append(hex);
            }
            return strHexString.toString();
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the decimal String.hashCode of the text is returned instead,
            // so the result is shorter and not hex.
            return String.valueOf(text.hashCode());
        }
    } 
}
