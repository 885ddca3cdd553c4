package com.evnezo.remotix.client;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;

public class RXPFileClientShare extends NObject {

	/**
	 * Each flag is a distinct bit: combine with | and test with &. For example, Read | Write =
	 * 0x0003.
	 */
	public static final int RXPFileShareFlag_Read		= 0x0001;
	public static final int RXPFileShareFlag_Write		= 0x0002;
	/**
	 * Volume (0x0004) and Volumes (0x0800) are different bits, so testing one never matches the
	 * other.
	 */
	public static final int RXPFileShareFlag_Volume		= 0x0004;
	public static final int RXPFileShareFlag_Folder		= 0x0008;
	public static final int RXPFileShareFlag_Home		= 0x0010;
	public static final int RXPFileShareFlag_Desktop	= 0x0020;
	public static final int RXPFileShareFlag_Documents	= 0x0040;
	public static final int RXPFileShareFlag_Downloads	= 0x0080;
	public static final int RXPFileShareFlag_Music		= 0x0100;
	public static final int RXPFileShareFlag_Pictures	= 0x0200;
	public static final int RXPFileShareFlag_Videos		= 0x0400;
	public static final int RXPFileShareFlag_Volumes	= 0x0800;

	public RXPFileClientShare(final NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	private NString mName;

	/** A shared folder of the remote computer, by its name. */
	static RXPFileClientShare make(final String name) {
		final RXPFileClientShare s = new RXPFileClientShare(null);
		s.mName = NString.stringWithJString(name);
		return s;
	}

	public int flags() {
		return RXPFileShareFlag_Read | RXPFileShareFlag_Write | RXPFileShareFlag_Folder;
	}

	public NString genericPath() {
		return NString.stringWithJString("/" + mName.jString());
	}

	public native NString nativePath();

	public NString name() {
		return mName;
	}

	public native NString description();
}
