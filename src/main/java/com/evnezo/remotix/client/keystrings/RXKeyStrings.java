package com.evnezo.remotix.client.keystrings;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;

import java.util.HashMap;

/** The human-readable texts of the model's keys and error codes. */
public class RXKeyStrings extends NObject {
	public RXKeyStrings(NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	private static final HashMap<String, String> TEXTS = new HashMap<>();

	static {
		TEXTS.put("errorName", "Please enter a name");
		TEXTS.put("errorAddress", "Please enter the host name or IP address");
		TEXTS.put("errorPort", "Please enter a port from 1 to 65535");
		TEXTS.put("errorMachineUID", "Please enter the computer ID");
		TEXTS.put("errorRedirectFolder", "Please enter the folder to share");
		TEXTS.put("errorSSHHost", "Please enter the SSH server's host name or IP address");
		TEXTS.put("errorSSHPort", "Please enter an SSH port from 1 to 65535");
		TEXTS.put("errorRDPTSGHost", "Please enter the gateway's host name or IP address");
		TEXTS.put("errorRDPTSGPort", "Please enter a gateway port from 1 to 65535");
		TEXTS.put("kNetScannerErrorAMTPort", "Invalid AMT port");
		TEXTS.put("kNetScannerErrorARDPort", "Invalid ARD port");
		TEXTS.put("kNetScannerErrorCategoryName", "Please enter group name");
		TEXTS.put("kNetScannerErrorIP", "Invalid IP address");
		TEXTS.put("kNetScannerErrorIPEnd", "Invalid end address: it must not come before the start address, and the range may hold at most 1024 addresses");
		TEXTS.put("kNetScannerErrorIPMask", "Invalid netmask: use 255.255.252.0 or a longer mask");
		TEXTS.put("kNetScannerErrorIPStart", "Invalid start address");
		TEXTS.put("kNetScannerErrorMaskBits", "Invalid mask bits: use 22 to 32");
		TEXTS.put("kNetScannerErrorRDPPort", "Invalid RDP port");
		TEXTS.put("kNetScannerErrorRFBPort", "Invalid VNC port");
		TEXTS.put("kNetScannerErrorSSHPort", "Invalid SSH port");
	}

	/** The key's text; a key without one stands for itself. */
	public static NString translateKeyNaked(NString key) {
		String text = TEXTS.get(key.jString());
		return text != null ? NString.stringWithJString(text) : key;
	}

	public static native NString translateError(int code, NObject argument);
}
