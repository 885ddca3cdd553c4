package com.evnezo.NFoundation;

public class NString extends NObject {
	/**
	 * The encoding ids are not contiguous and include large negative values, so always pass one of
	 * these constants and never compute an id or iterate over a range.
	 */
	public static final int NASCIIStringEncoding							=	1;
	public static final int NNEXTSTEPStringEncoding							=	2;
	public static final int NJapaneseEUCStringEncoding						=	3;
	public static final int NUTF8StringEncoding								=	4;
	public static final int NISOLatin1StringEncoding						=	5;
	public static final int NSymbolStringEncoding							=	6;
	public static final int NNonLossyASCIIStringEncoding					=	7;
	public static final int NShiftJISStringEncoding							=	8;
	public static final int NISOLatin2StringEncoding						=	9;
	public static final int NUTF16StringEncoding							=	10;
	public static final int NUTF16BigEndianStringEncoding					=	-1879047936;
	public static final int NUTF16LittleEndianStringEncoding				=	-1811939072;
	public static final int NUTF32StringEncoding							=	-1946156800;
	public static final int NUTF32BigEndianStringEncoding					=	-1744830208;
	public static final int NUTF32LittleEndianStringEncoding				=	-1677721344;
	public static final int NProprietaryStringEncoding						=	65536;
	public static final int NWindowsCP1251StringEncoding					=	11;
	public static final int NWindowsCP1252StringEncoding					=	12;
	public static final int NWindowsCP1253StringEncoding					=	13;
	public static final int NWindowsCP1254StringEncoding					=	14;
	public static final int NWindowsCP1250StringEncoding					=	15;
	public static final int NISO2022JPStringEncoding						=	21;
	public static final int NMacOSRomanStringEncoding						=	30;
	
	/**
	 * Search and compare options are bit flags: 1, 2, 4, 8 and 64. Combine them with |, for
	 * example NCaseInsensitiveSearch | NBackwardsSearch is 5. Pass the result as the long mask or
	 * options argument.
	 */
	public static final int NCaseInsensitiveSearch							=	1;
	public static final int NLiteralSearch									=	2;
	public static final int NBackwardsSearch								=	4;
	public static final int NAnchoredSearch									=	8;
	public static final int NNumericSearch									=	64;
		
	/**
	 * This is the only Java constructor, and it just forwards its argument to NObject. Obtain
	 * instances through the static factories below.
	 */
	public NString(NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	String text;

	public static NString string() {
		return stringWithJString("");
	}

	public static NString stringWithJString(String string) {
		if (string == null)
			return null;
		NString s = new NString(null);
		s.text = string;
		return s;
	}
	
	public static native NString stringWithContentsOfFile(NString path, int encoding);
	public static native NString stringWithData(NData data, int encoding);
	
	public String jString() {
		return text;
	}

	public native NData dataUsingEncoding(int encoding);

	
	public native boolean hasPrefix(NString prefix);
	public native boolean hasSuffix(NString suffix);
	
	/**
	 * Lengths and indexes are long, not int, so cast explicitly when passing them to java.lang
	 * APIs that take int.
	 */
	public native long length();
	public native char charAtIndex(long index);
	
	public native NRange rangeOfString(NString str);
	/**
	 * The overloads differ only in whether mask and range are given.
	 */
	public native NRange rangeOfString(NString str, long mask);
	public native NRange rangeOfString(NString str, long mask, NRange range);
	
	public native NArray componentsSeparatedByString(NString str);
	
	public long compare(NString string) {
		return compare(string, 0);
	}

	public long compare(NString string, long options) {
		int c = (options & NCaseInsensitiveSearch) != 0 ? text.compareToIgnoreCase(string.text) : text.compareTo(string.text);
		return Integer.signum(c);
	}
	public native long compare(NString string, long options, NRange range);
	
	public native NString stringByAppendingString(NString string);

	public NString stringByAppendingPathComponent(NString str) {
		if (text.isEmpty())
			return str;
		return stringWithJString(text.endsWith("/") ? text + str.text : text + "/" + str.text);
	}
	
	public native NString stringByReplacingCharactersInRangeWithString(NRange range, NString replacement);
	public native NString stringByReplacingOccurrencesOfString(NString target, NString replacement); 
	public native NString stringByReplacingOccurrencesOfString(NString target, NString replacement, long options, NRange searchRange);
	
	public native NString stringByTrimmingWhitespaces();
	
	public native NString substringWithRange(NRange range);
	public native NString substringFromIndex(long from);
	public native NString substringToIndex(long to);
	
	public native NString stringByAddingPercentEscapesUsingEncoding(int encoding);
	public native NString stringByReplacingPercentEscapesUsingEncoding(int encoding);
	
	public native NArray pathComponents();
	public NString lastPathComponent() {
		String s = trimmedPath();
		return stringWithJString(s.equals("/") ? s : s.substring(s.lastIndexOf('/') + 1));
	}

	public NString stringByDeletingLastPathComponent() {
		String s = trimmedPath();
		int i = s.lastIndexOf('/');
		return stringWithJString(i < 0 ? "" : i == 0 ? "/" : s.substring(0, i));
	}

	private String trimmedPath() {
		String s = text;
		while (s.length() > 1 && s.endsWith("/"))
			s = s.substring(0, s.length() - 1);
		return s;
	}
	
	public native NString stringByDeletingPathExtension();
	public NString pathExtension() {
		String last = lastPathComponent().text;
		int i = last.lastIndexOf('.');
		return stringWithJString(i <= 0 ? "" : last.substring(i + 1));
	}

	public native NString lowercaseString();
	public native NString uppercaseString();
	
	public native NString decomposedStringWithCanonicalMapping();
	public native NString decomposedStringWithCompatibilityMapping();
	public native NString precomposedStringWithCanonicalMapping();
	public native NString precomposedStringWithCompatibilityMapping();
	
	public native NString genericPathname();
	public native NString pathnameWithSeparator(NString separator);
	
	@Override
	public NString description() {
		return this;
	}

	@Override
	public long hash() {
		return text.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof NString && text.equals(((NString) o).text);
	}

	@Override
	public int hashCode() {
		return text.hashCode();
	}

	@Override
	public String toString() {
		return text;
	}
	
	/**
	 * intValue returns a Java int, so a result wider than 32 bits cannot be represented. Use
	 * integerValue or longLongValue for wider values.
	 */
	public native int intValue();	
	public native long integerValue();
	public native double doubleValue();
	public native long longLongValue();
}
