package com.evnezo.NFoundation;

public class NURL extends NObject {
	public NURL(NObjectNonExistent nonExistent) {
		super(nonExistent);
	}
	
	/**
	 * URLs are built from an NString. Use fileURLWithPath instead for a local pathname.
	 */
	public static native NURL URLWithString(NString URLString); 
	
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
	
	public native NString scheme();
	public native NString user();
	public native NString password();
	public native NString path();
	public native NString query();
	public native NString fragment();
	public native NString host();
	/**
	 * The port is an NNumber object, not a primitive, so read its value before doing arithmetic
	 * with it.
	 */
	public native NNumber port();
	public native NString parameterString();

	public native NDictionary parameters();
	
	@Override
	public native NString description();

	@Override
	public native boolean isEqual(NObject object);
	
	@Override
	public native long hash();
	
}
