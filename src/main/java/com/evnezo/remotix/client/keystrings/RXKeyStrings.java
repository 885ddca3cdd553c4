/*
 * Turns text keys and NResult codes into English messages from two fixed maps filled once when the
 * class loads. A key without an entry comes back unchanged, and a code without an entry becomes
 * "Error " plus its number, so the UI always has some text to show. Nothing is added or changed
 * after the static blocks run.
 */
package com.evnezo.remotix.client.keystrings;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NResult;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;

import java.util.HashMap;

/** The human-readable texts of the model's keys and error codes. */
public class RXKeyStrings extends NObject {
	public RXKeyStrings(NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	/**
	 * Message key to display text. The setting models' validation errors and the network scanner's
	 * errors are looked up here.
	 */
	private static final HashMap<String, String> TEXTS = new HashMap<>();

	static {
		TEXTS.put("errorName", "Please enter a name");
		TEXTS.put("errorAddress", "Please enter the host name or IP address");
		// The port texts state the accepted range 1 to 65535; the scanner texts below state the
		// limits the scanner enforces (at most 1024 addresses, mask bits 22 to 32).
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
		// The key must be non-null, since jString() is called on it. For example "errorPort" gives
		// "Please enter a port from 1 to 65535", while "foo" returns the same NString object
		// passed in.
		String text = TEXTS.get(key.jString());
		return text != null ? NString.stringWithJString(text) : key;
	}

	/**
	 * NResult code to display text; the int codes are boxed as Integer keys.
	 */
	private static final HashMap<Integer, String> ERRORS = new HashMap<>();

	static {
		ERRORS.put(NResult.Fail, "The operation failed");
		ERRORS.put(NResult.Timeout, "The connection timed out");
		ERRORS.put(NResult.Cancelled, "Cancelled");
		ERRORS.put(NResult.NoPermission, "Permission denied");
		ERRORS.put(NResult.NotFound, "Not found");
		ERRORS.put(NResult.WrongPassword, "Wrong password");
		ERRORS.put(NResult.Socket_ConnectionRefused, "Connection refused");
		ERRORS.put(NResult.Socket_HostUnreachable, "Host unreachable");
		// This is the text users see when RXPFileClient.request turns a dropped connection into an
		// ERR answer.
		ERRORS.put(NResult.Socket_ConnectionResetByPeer, "The connection was reset by the remote computer");
		ERRORS.put(NResult.Socket_NetworkIsUnreachable, "Network unreachable");
		ERRORS.put(NResult.File_IOError, "Input/output error");
		ERRORS.put(NResult.File_AccessDenied, "Access denied");
		ERRORS.put(NResult.File_Exists, "Folder or file with this name already exists");
		ERRORS.put(NResult.File_NoEntry, "No such file or folder");
		ERRORS.put(NResult.File_NoFreeSpace, "Not enough free space");
		ERRORS.put(NResult.RFBClient_AddressResolveError, "Host not found");
		// The generic timeout and the RFB connection timeout share one message, so the user sees
		// the same text for both.
		ERRORS.put(NResult.RFBClient_ConnectionTimeoutError, "The connection timed out");
		ERRORS.put(NResult.RFBClient_ConnectionError, "Could not connect to the computer");
		ERRORS.put(NResult.RFBClient_AuthFailed, "Authentication failed");
		ERRORS.put(NResult.RFBClient_ConnectionClosedByRemoteUser, "The remote computer closed the connection");
		ERRORS.put(NResult.RFBClient_InvalidServerData, "The remote computer sent invalid data");
		ERRORS.put(NResult.RFBClient_NoSupportedConnections, "The computer does not support known security types");
		ERRORS.put(NResult.SSHAuthenticationFailed, "SSH authentication failed");
		ERRORS.put(NResult.SSHChannelRequestDenied, "The SSH server refused the tunnel");
		ERRORS.put(NResult.RDPGateway_AuthenticationFailed, "RD gateway authentication failed");
		ERRORS.put(NResult.RDPGateway_TSConnectFailed, "The RD gateway could not reach the computer");
		ERRORS.put(NResult.RXP_SessionFinished, "The session was declined");
		ERRORS.put(NResult.GS_WrongMachineUID, "Wrong computer ID");
	}

	/** The text of an NResult error code; a code without one is named by its number. */
	public static NString translateError(int code, NObject argument) {
		// For a code with no entry, for example 12345, the text is "Error 12345".
		String text = ERRORS.get(code);
		return NString.stringWithJString(text != null ? text : "Error " + code);
	}
}
