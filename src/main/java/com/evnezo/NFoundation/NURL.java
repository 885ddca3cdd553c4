package com.evnezo.NFoundation;

import android.net.Uri;

public class NURL extends NObject {
	public NURL(NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	/** The parsed URL. */
	private Uri uri;
	
	/**
	 * URLs are built from an NString. Use fileURLWithPath instead for a local pathname.
	 */
	public static NURL URLWithString(NString URLString) {
		if (URLString == null)
			return null;
		NURL url = new NURL(null);
		url.uri = Uri.parse(URLString.jString());
		return url;
	}
	
	/**
	 * These two methods convert between an NDictionary and an NString query string. They are
	 * declared as a pair but are separate native calls.
	 */
	public static native NString buildParameterString(NDictionary parameters);
	
	public static native NDictionary parseParameterString(NString parameterString);

	public static native NURL fileURLWithPath(NString pathname);
	
	/**
	 * The declared return type is NObject, so callers must cast the result back.
	 */
	@Override
	public native NObject copy();
	@Override
	public native NObject mutableCopy();
	
	public native NString absoluteString();
	public native NString absoluteStringWithoutHost();
	
	public native NURL absoluteURL();
	
	public NString scheme() {
		return NString.stringWithJString(uri.getScheme());
	}
	/** The user name: the user info before any ':'. */
	public NString user() {
		String info = uri.getUserInfo();
		return NString.stringWithJString(info == null ? null : info.split(":", 2)[0]);
	}
	public native NString password();
	public native NString path();
	public native NString query();
	public native NString fragment();
	public NString host() {
		return NString.stringWithJString(uri.getHost());
	}
	/**
	 * The port is an NNumber object, not a primitive, so read its value before doing arithmetic
	 * with it.
	 */
	public NNumber port() {
		return uri.getPort() < 0 ? null : NNumber.numberWithInt(uri.getPort());
	}
	public native NString parameterString();

	/** The query's values by name, decoded; null for a URL that has no query part. */
	public NDictionary parameters() {
		if (uri.isOpaque() || uri.getQuery() == null)
			return null;
		NMutableDictionary params = NMutableDictionary.mutableDictionary();
		for (String name : uri.getQueryParameterNames())
			params.setObjectForKey(NString.stringWithJString(uri.getQueryParameter(name)), NString.stringWithJString(name));
		return params;
	}
	
	@Override
	public native NString description();

	@Override
	public native boolean isEqual(NObject object);
	
	@Override
	public native long hash();
	
}
