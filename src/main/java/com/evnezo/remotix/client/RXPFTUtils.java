/*
 * Two static lookups for the file list. isValidName scans a proposed name one char at a time, and
 * fileTypeByExtension maps a lower-cased extension to a type code through a table filled once in
 * the static block. After class initialisation the table is only read, so concurrent callers can
 * share it without locking.
 */
package com.evnezo.remotix.client;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * File transfer helpers. Both are pure logic and work in Java.
 */
public class RXPFTUtils extends NObject {

	/**
	 * File type codes of fileTypeByExtension; the list rows pick their icon by them.
	 */
	public static final int FileType_Archive	= 0;
	public static final int FileType_Sound		= 1;
	public static final int FileType_Code		= 2;
	public static final int FileType_Image		= 3;
	public static final int FileType_PDF		= 4;
	public static final int FileType_Text		= 5;
	public static final int FileType_Video		= 6;
	public static final int FileType_Generic	= 7;

	/**
	 * Characters no name may hold: the path separators of both kinds of remote computer and the
	 * characters Windows reserves.
	 */
	private static final String FORBIDDEN = "/\\:*?\"<>|";

	/**
	 * Maps an extension, in lower case and without the dot, to its FileType code; each extension
	 * sits in one put call, and a repeated one would take the later type.
	 */
	private static final Map<String, Integer> TYPES = new HashMap<>();

	static {
		put(FileType_Archive, "zip", "rar", "7z", "tar", "gz", "tgz", "bz2", "tbz", "tbz2", "xz", "txz", "lz", "lzma",
				"z", "zst", "cab", "arj", "iso", "dmg", "jar", "apk", "war", "cpio", "deb", "rpm", "pkg");
		put(FileType_Sound, "mp3", "wav", "aac", "m4a", "flac", "ogg", "oga", "opus", "wma", "aif", "aiff", "mid",
				"midi", "amr", "ape", "caf", "ac3", "mka");
		put(FileType_Code, "c", "h", "cpp", "cc", "cxx", "hpp", "hh", "hxx", "m", "mm", "java", "kt", "kts", "js",
				"py", "rb", "php", "pl", "sh", "bash", "zsh", "swift", "go", "rs", "cs", "vb", "lua", "sql", "html", "htm",
				"xhtml", "css", "xml", "json", "yml", "yaml", "gradle", "bat", "cmd", "ps1", "scala", "asm", "s", "plist");
		put(FileType_Image, "jpg", "jpeg", "png", "gif", "bmp", "tif", "tiff", "webp", "heic", "heif", "ico", "icns",
				"svg", "psd", "raw", "cr2", "nef", "dng", "tga");
		put(FileType_PDF, "pdf");
		put(FileType_Text, "txt", "text", "rtf", "md", "log", "csv", "ini", "cfg", "conf", "doc", "docx", "odt",
				"pages", "tex");
		put(FileType_Video, "mp4", "m4v", "mov", "avi", "mkv", "wmv", "flv", "webm", "mpg", "mpeg", "3gp", "3g2",
				"mts", "m2ts", "vob", "ogv", "asf");
	}

	/**
	 * Varargs let each type list all its extensions in a single call.
	 */
	private static void put(final int type, final String... extensions) {
		for (String e : extensions)
			TYPES.put(e, type);
	}

	public RXPFTUtils(final NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	/**
	 * Whether name can be the name of a new file or folder: not empty, not "." or "..", no
	 * control character and none of / \ : * ? " < > |.
	 */
	public static boolean isValidName(final NString name) {
		if (name == null)
			return false;
		final String s = name.jString();
		// A missing Java string counts as an empty name.
		if (s == null || s.isEmpty() || s.equals(".") || s.equals(".."))
			return false;
		for (int i = 0; i < s.length(); i++) {
			final char c = s.charAt(i);
			// Rejects C0 controls below 0x20, DEL 0x7f and the forbidden set; "a:b" fails on ':'
			// while "a b.txt" passes.
			if (c < 0x20 || c == 0x7f || FORBIDDEN.indexOf(c) >= 0)
				return false;
		}
		return true;
	}

	/**
	 * Type of a file by its extension (without the dot, any case): 0 archive, 1 sound, 2 code,
	 * 3 image, 4 pdf, 5 text, 6 video, 7 anything else.
	 */
	public static int fileTypeByExtension(final NString extension) {
		// A null extension, or one with no Java string, is generic (7).
		if (extension == null || extension.jString() == null)
			return FileType_Generic;
		// Lower-casing with Locale.ROOT keeps the lookup independent of the device language, so
		// "ICO" cannot turn into a dotless-i form; "JPG" becomes "jpg" and gives 3, while "tar.gz"
		// is not a key and gives 7.
		final Integer type = TYPES.get(extension.jString().toLowerCase(Locale.ROOT));
		return type != null ? type : FileType_Generic;
	}
}
