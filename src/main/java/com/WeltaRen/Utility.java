/*
 * Static helpers with no shared state: phone id, per-account file names, input checks, private
 * string preferences, thumbnails, and the update check, which fetches Config.UPDATE_URL through
 * ReadUrl, parses it with ParseUpdate and compares the result with the installed versionCode.
 */
package com.WeltaRen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class Utility {

	/**
	 * Same rule as the logins in Utill and BootCompletedReceiver: no SIM gives twelve zeros,
	 * otherwise the subscriber id, then the device id, then twelve zeros. Never null.
	 */
	public static String GetIMSI(Context context) {
		String imsi;
		TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The SIM state is checked first, so a phone without a SIM never asks for the subscriber
		// id.
		if (TelephonyManager.SIM_STATE_ABSENT == mTelephonyMgr.getSimState()) {
			imsi = "000000000000";
		} else {
			imsi = mTelephonyMgr.getSubscriberId();
			if (imsi == null) {
				imsi = mTelephonyMgr.getDeviceId();
				if (imsi == null) {
					imsi = "000000000000";
				}
			}
		}
		return imsi;
	}

	/**
	 * One file name per account: the MD5 of server, user and password in hex, so it holds no "/"
	 * or ":" and the password is not readable from it.
	 */
	public static String ToFileName(String server, String userName, String password) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// The separators keep inputs apart: server "ab" with user "c" hashes differently from
			// "a" with "bc". "%02x" keeps leading zeros, so the 16 digest bytes always give 32
			// characters.
			byte[] digest = md.digest((server + "|" + userName + "|" + password).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				sb.append(String.format("%02x", digest[i] & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Fallback when MD5 or UTF-8 is unavailable: the decimal hashCode of the plain
			// concatenation, which may start with '-'.
			return String.valueOf((server + userName + password).hashCode());
		}
	}

	public static boolean isZh(Context context) {
		// Only the language part is compared, so any Chinese locale, whatever its region, gives
		// true.
		return context.getResources().getConfiguration().locale.getLanguage().equals("zh");
	}

	public static boolean isSDCardAvaible() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Four dotted decimal parts, each 0 to 255. */
	public static boolean isValidIP(String ip) {
		// The limit -1 keeps trailing empty parts: "1.2.3.4." splits into five parts and is
		// rejected, where a plain split would drop the empty one and accept it.
		String[] parts = ip.split("\\.", -1);
		if (parts.length != 4) {
			return false;
		}
		for (int i = 0; i < 4; i++) {
			// The pattern check runs first, so parseInt only sees one to three digits; "256" fails
			// the range, while "010" passes.
			if (!parts[i].matches("[0-9]{1,3}") || Integer.parseInt(parts[i]) > 255) {
				return false;
			}
		}
		return true;
	}

	public static boolean isValidNumber(String str) {
		return str.matches("[0-9]+");
	}

	/** Returns null when the key was never written. */
	public static String ReadLocal(Context context, String file, String key) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void WriteLocal(Context context, String file, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit returns only after the value is written to storage.
		editor.commit();
	}

	/** Thumbnail of an image file, decoded at a reduced size first; null when it cannot be read. */
	public static Bitmap GetThumbImage(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// The first decode reads only the size. The sample doubles while the image halved again
		// still covers the target: 1920x1080 to 160x120 gives 8, decoding about 240x135, which
		// extractThumbnail then crops and scales to 160x120, recycling the larger bitmap.
		while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bmp = BitmapFactory.decodeFile(path, opts);
		if (bmp == null) {
			return null;
		}
		return ThumbnailUtils.extractThumbnail(bmp, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	public static Bitmap getBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Reads the update description at Config.UPDATE_URL. A version above the installed
	 * versionCode gives NEED_UPDATE with Url, Version and Log; otherwise LATEST_VERSTION. No
	 * answer, or a description without a download target, gives CONNECT_FAIL.
	 */
	public static UpdateInfo IsUpdate(Context context) {
		UpdateInfo info = new UpdateInfo();
		byte[] data = ReadUrl(Config.UPDATE_URL);
		if (data == null) {
			return info;
		}
		try {
			ParseUpdate parse = new ParseUpdate(new String(data, "UTF-8"));
			if (parse.getUrl() == null) {
				return info;
			}
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			info.Version = parse.getVersionCode();
			info.Url = parse.getUrl();
			info.Log = parse.getLog();
			// A higher version, say 12 against an installed 11, gives NEED_UPDATE; an equal or
			// lower one gives LATEST_VERSTION.
			info.State = info.Version > packInfo.versionCode ? UpdateInfo.NEED_UPDATE : UpdateInfo.LATEST_VERSTION;
		} catch (Exception e) {
			e.printStackTrace();
			// Parsing failures and a failed package lookup end here as CONNECT_FAIL.
			info.State = UpdateInfo.CONNECT_FAIL;
		}
		return info;
	}

	/** The body at url, null when it cannot be read. */
	public static byte[] ReadUrl(String url) {
		try {
			HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
			http.setReadTimeout(20 * 1000);
			http.setConnectTimeout(20 * 1000);
			// getInputStream throws for error statuses as well as for network failures, so both
			// end in the catch and give null; the whole body is held in memory.
			InputStream in = http.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Hands the downloaded package to the installer, as AcLogin.update() does. */
	public static void OpenAPKFile(String path, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
