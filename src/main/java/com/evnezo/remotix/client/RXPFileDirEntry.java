package com.evnezo.remotix.client;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;

public class RXPFileDirEntry extends NObject {

	/**
	 * Sequential codes 0 to 7, not bits; compare with ==, never with a mask.
	 */
	public static final int RXPFileType_Unknown			= 0;
	public static final int RXPFileType_Directory		= 1;
	public static final int RXPFileType_Regular			= 2;
	public static final int RXPFileType_SymbolicLink	= 3;
	public static final int RXPFileType_Socket			= 4;
	public static final int RXPFileType_CharacterSpecial= 5;
	public static final int RXPFileType_BlockSpecial	= 6;
	public static final int RXPFileType_FIFO			= 7;

	public static final int RXPFileOp_Dir				= 0;
	public static final int RXPFileOp_File				= 1;
	public static final int RXPFileOp_Symlink			= 2;

	public static final int RXPFileMode_Read			= 0x0001;
	public static final int RXPFileMode_Write			= 0x0002;

	/**
	 * CreateNew is 0, so (x & RXPFile_CreateNew) is always 0; test it as (x &
	 * RXPFile_AccessDisposition) == RXPFile_CreateNew.
	 */
	public static final int RXPFile_CreateNew							= 0x00000000;	/* 0b00000000000000000000000000000000 */
	public static final int RXPFile_CreateTruncate						= 0x00000001;	/* 0b00000000000000000000000000000001 */
	public static final int RXPFile_OpenExisting						= 0x00000002;	/* 0b00000000000000000000000000000010 */
	/**
	 * OpenOrCreate (3) equals CreateTruncate | OpenExisting numerically, so read the masked field
	 * as one value, not as separate bits.
	 */
	public static final int RXPFile_OpenOrCreate						= 0x00000003;	/* 0b00000000000000000000000000000011 */
	public static final int RXPFile_TruncateExiting						= 0x00000004;	/* 0b00000000000000000000000000000100 */
	/**
	 * Masks the low three bits that hold the disposition values 0 to 4.
	 */
	public static final int RXPFile_AccessDisposition					= 0x00000007;	/* 0b00000000000000000000000000000111 */

	/**
	 * Lies outside AccessDisposition, so it can be ORed in: OpenExisting | OpenSymlink = 0x0A, and
	 * 0x0A & 0x07 = 0x02.
	 */
	public static final int RXPFile_OpenSymlink							= 0x00000008;

	public RXPFileDirEntry(final NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	private NString mName;
	private int mType, mSymlinkTargetType;
	private boolean mHasSymlinkTarget, mHidden;
	private long mSize;

	/** An entry as a listing gives it. */
	static RXPFileDirEntry make(final String name, final int type, final int symlinkTargetType, final boolean hasSymlinkTarget,
			final long size, final boolean hidden) {
		final RXPFileDirEntry e = new RXPFileDirEntry(null);
		e.mName = NString.stringWithJString(name);
		e.mType = type;
		e.mSymlinkTargetType = symlinkTargetType;
		e.mHasSymlinkTarget = hasSymlinkTarget;
		e.mSize = size;
		e.mHidden = hidden;
		return e;
	}

	public NString name() {
		return mName;
	}

	public int type() {
		return mType;
	}

	public int symlinkTargetType() {
		return mSymlinkTargetType;
	}

	public boolean hasSymlinkTarget() {
		return mHasSymlinkTarget;
	}

	public long size() {
		return mSize;
	}

	public boolean isHidden() {
		return mHidden;
	}

	public native NString description();
}
