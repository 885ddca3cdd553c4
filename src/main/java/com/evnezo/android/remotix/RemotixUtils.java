package com.evnezo.android.remotix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NMutableDictionary;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NPropertyList;
import com.evnezo.NFoundation.NString;
import com.evnezo.NGraphics.NBitmap;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class RemotixUtils {

	public static String n2j(NString nstr) {
		return n2j(nstr, "");
	}

	private static String n2j(NString nstr, String def) {
		return (nstr != null) ? nstr.jString() : def;
	}

	/**
	 * Bitmaps flagged as inverted are mirrored top to bottom about their centre into a new bitmap;
	 * otherwise the bitmap from jBitmap is returned as is.
	 */
	static Bitmap n2j(NBitmap nbitmap) {
		Bitmap result = (Bitmap) nbitmap.jBitmap();
		if (nbitmap.isInverted()) {
			Matrix matrix = new Matrix();
			matrix.postScale(1, -1, (float) result.getWidth() / 2f,
					(float) result.getHeight() / 2f);
			result = Bitmap.createBitmap(result, 0, 0, result.getWidth(),
					result.getHeight(), matrix, true);
		}
		return result;
	}

	public static String md5(String st) throws NoSuchAlgorithmException {
		MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		messageDigest.update(st.getBytes());
		byte[] digest = messageDigest.digest();
		StringBuilder hexString = new StringBuilder();
		for (byte aDigest : digest) {
			// Masking with 0xFF widens the signed byte to 0..255, so a byte such as -16 becomes
			// "f0" rather than a sign-extended "fffffff0"; a byte below 16 keeps its leading zero.
			hexString.append(String.format("%02x", 0xFF & aDigest));
		}
		return hexString.toString();
	}

	/**
	 * Scale that fits a vwW x vwH picture into the root view, keeping 14 pixels of height spare
	 * and never enlarging past 1. Example: root 1080x1920 and picture 1920x1080 give min(0.5625,
	 * 1.765) = 0.5625.
	 */
	static double calculateInitialScaleFactor(Activity a, long vwW, long vwH) {
		double vhSF;

		View root = a.getWindow().getDecorView().getRootView();
		double vwSF = (float) root.getWidth() / vwW;
		vhSF = (root.getHeight() - 14.0f) / vwH;
		return Math.min(1, Math.min(vwSF, vhSF));
	}

	/**
	 * Every element must be a String or null, otherwise the cast throws ClassCastException.
	 */
	public static String[] toStringArray(Object[] objarray) {
		String[] strarray = new String[objarray.length];
		for (int i = 0; i < objarray.length; i++) {
			strarray[i] = (String) objarray[i];
		}
		return strarray;
	}

	static NDictionary loadHosts(String st) {
		NObject host_dict = NPropertyList.propertyListWithFile(NString
				.stringWithJString(st));
		// When no property list comes back, an empty mutable dictionary is returned, so callers
		// never get null. A non-null root must be a dictionary for the cast.
		if (host_dict == null)
			return NMutableDictionary.mutableDictionary();
		else
			return (NDictionary) host_dict;
	}

	public static String getShowcaseURL(String url) {
		int slash = url.indexOf(".com/");
		int lastdot = url.substring(0, slash).lastIndexOf(".") + 1;
		String tmp = url.substring(slash + 5);
		int second = tmp.indexOf("/");
		if (second == -1)
			second = tmp.length();
		return url.substring(lastdot, slash + 5 + second);
	}

	public static void hideDroidUI(View decorView) {
		int uiflags = View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		decorView.setSystemUiVisibility(uiflags);
	}

	/**
	 * The view is left untouched unless text contains link. Every occurrence is wrapped, and the
	 * whole text is parsed as HTML, so other markup in it is rendered too.
	 */
	static void makeLink(TextView view, String text, String link, String color) {
		if (!text.contains(link))
			return;
		String done = text.replace(link,
				String.format("<font color='%s'><u>%s</u></font>", color, link));
		view.setText(Html.fromHtml(done));
	}

	/**
	 * A null menu or an id with no item makes each helper do nothing.
	 */
	public static class menu {
		public static void setTitle(Menu menu, int resourceId, String title) {
			if (menu == null)
				return;
			final MenuItem item = menu.findItem(resourceId);
			if (item != null)
				item.setTitle(title);
		}

		public static void setVisible(Menu menu, int resourceId,
				boolean enabled) {
			if (menu == null)
				return;
			final MenuItem item = menu.findItem(resourceId);
			if (item != null)
				item.setVisible(enabled);
		}

		static void setEnabled(Menu menu, int resourceId, boolean enabled) {
			if (menu == null)
				return;
			final MenuItem item = menu.findItem(resourceId);
			if (item != null)
				item.setEnabled(enabled);
		}

		public static void setChecked(Menu menu, int resourceId, boolean enabled) {
			if (menu == null)
				return;
			final MenuItem item = menu.findItem(resourceId);
			if (item != null)
				item.setChecked(enabled);
		}
	}

}
