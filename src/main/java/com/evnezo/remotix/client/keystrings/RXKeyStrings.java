package com.evnezo.remotix.client.keystrings;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;

/** The human-readable texts of the model's keys and error codes. */
public class RXKeyStrings extends NObject {
	public RXKeyStrings(NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	/** The message of a scanner setting's error key; any other key as it is. */
	public static NString translateKeyNaked(NString key) {
		switch (key.jString()) {
			case "kNetScannerErrorAMTPort":
				return NString.stringWithJString("Invalid AMT port");
			case "kNetScannerErrorARDPort":
				return NString.stringWithJString("Invalid ARD port");
			case "kNetScannerErrorCategoryName":
				return NString.stringWithJString("Please enter group name");
			case "kNetScannerErrorIP":
				return NString.stringWithJString("Invalid IP address");
			case "kNetScannerErrorIPEnd":
				return NString.stringWithJString("Invalid end address: it must not come before the start address, and the range may hold at most 1024 addresses");
			case "kNetScannerErrorIPMask":
				return NString.stringWithJString("Invalid netmask: use 255.255.252.0 or a longer mask");
			case "kNetScannerErrorIPStart":
				return NString.stringWithJString("Invalid start address");
			case "kNetScannerErrorMaskBits":
				return NString.stringWithJString("Invalid mask bits: use 22 to 32");
			case "kNetScannerErrorRDPPort":
				return NString.stringWithJString("Invalid RDP port");
			case "kNetScannerErrorRFBPort":
				return NString.stringWithJString("Invalid VNC port");
			case "kNetScannerErrorSSHPort":
				return NString.stringWithJString("Invalid SSH port");
			default:
				return key;
		}
	}

	public static native NString translateError(int code, NObject argument);
}
