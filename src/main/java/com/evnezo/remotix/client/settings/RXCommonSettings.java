/*
 * Base for every computer entry. It keeps the uid, name, machine UID, categories, host OS and
 * thumbnail flag as values under string keys, plus two fields outside the value map that hold what
 * a scanner learnt about the computer. Accessors wrap the raw key-value reads with defaults, so
 * callers get "" or an empty array instead of null. The address, protocol list and validation
 * methods here are fallbacks that RFBServerSettings overrides, and copyStateTo carries the scanner
 * fields over to the target model.
 */
package com.evnezo.remotix.client.settings;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NMutableArray;
import com.evnezo.NFoundation.NNumber;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;
import com.evnezo.remotix.client.common.settingsmodel.RXSettingsModel;
import com.evnezo.remotix.client.common.settingsmodel.RXSettingsModelValidateError;

import java.util.UUID;

/**
 * What every computer entry has: a uid, a name, the categories (stored scanner UIDs) it belongs
 * to, and, for a computer a scanner found, what the scanner learnt about it (serverInfo,
 * serverInfoConnection). All of it is kept as values under the keys below.
 */
public class RXCommonSettings extends RXSettingsModel {
	public static final String kRXCommonSettingsKeyUID = "uid";
	public static final String kRXCommonSettingsKeyName = "name";
	public static final String kRXCommonSettingsKeyMachineUID = "machineUID";
	public static final String kRXCommonSettingsKeyCategories = "categories";
	public static final String kRXCommonSettingsKeyHostOS = "hostOS";
	public static final String kRXCommonSettingsKeyPrivacyStoreThumbnail = "privacy.storeThumbnail";
	public static final String kRXCommonSettingsErrorName = "errorName";

	/**
	 * Set only through setServerInfo and handed on by copyStateTo; neither field is a value under
	 * a key.
	 */
	private RXServerInfo mServerInfo;
	private RXServerInfoConnection mServerInfoConnection;

	/** A new entry gets a new random uid, and keeps screenshot thumbnails. */
	public RXCommonSettings(NObjectNonExistent nonExistent) {
		super(nonExistent);
		// straight into the map: subclasses may override setValueForKey
		mValues.put(kRXCommonSettingsKeyUID, NString.stringWithJString(UUID.randomUUID().toString()));
		// Thumbnail keeping starts on, and privacyStoreThumbnail also reads true when the key is
		// missing.
		mValues.put(kRXCommonSettingsKeyPrivacyStoreThumbnail, NNumber.numberWithBool(true));
	}

	/**
	 * Wraps a key constant as the NString the value accessors take, creating a new object on each
	 * call.
	 */
	protected static NString key(String key) {
		return NString.stringWithJString(key);
	}

	/** Never null: an unset text value reads as "". */
	protected NString stringOrEmpty(String key) {
		NString s = stringValueForKey(key(key));
		return s != null ? s : NString.string();
	}

	public NString uid() {
		return stringValueForKey(key(kRXCommonSettingsKeyUID));
	}

	public NString name() {
		return stringOrEmpty(kRXCommonSettingsKeyName);
	}

	public void setName(NString name) {
		setValueForKey(name, key(kRXCommonSettingsKeyName));
	}

	public NString machineUID() {
		return stringValueForKey(key(kRXCommonSettingsKeyMachineUID));
	}

	/** The UIDs (NStrings) of the categories the entry is in; never null. */
	public NArray categories() {
		NObject o = valueForKey(key(kRXCommonSettingsKeyCategories));
		return o instanceof NArray ? (NArray) o : NMutableArray.mutableArray();
	}

	public void setCategories(NArray categories) {
		// Stores deepCopy(categories) rather than the caller's array; null is passed through as
		// null.
		setValueForKey(categories == null ? null : deepCopy(categories), key(kRXCommonSettingsKeyCategories));
	}

	/** What a scanner learnt about the computer; null for an entry no scanner has seen. */
	public RXServerInfo serverInfo() {
		return mServerInfo;
	}

	/** The connection a scanner found the computer through; null for an entry no scanner has seen. */
	public RXServerInfoConnection serverInfoConnection() {
		return mServerInfoConnection;
	}

	/** What a scanner learnt about the computer, and the connection it shows the computer by. */
	public void setServerInfo(RXServerInfo info, RXServerInfoConnection connection) {
		// Info and connection are set together; passing nulls returns the entry to the state of
		// one no scanner has seen.
		mServerInfo = info;
		mServerInfoConnection = connection;
	}

	/**
	 * The text a list shows under the name; the machine UID here, else the address a scanner found
	 * the computer at, "" when there is none.
	 */
	public NString humanReadableAddress() {
		NString m = machineUID();
		// The stored machine UID is used first, then the scanner's address. RFBServerSettings
		// replaces this with its own address and port.
		if (m == null && mServerInfo != null)
			m = mServerInfo.address();
		return m != null ? m : NString.string();
	}

	/** "macosx", "windows", "linux", or "" when the host OS is not known. */
	public NString hostOSHeuristics() {
		return stringOrEmpty(kRXCommonSettingsKeyHostOS);
	}

	/** The protocol names the entry can connect with: those of the connections a scanner found. */
	public NArray protocolListHeuristics() {
		NMutableArray names = NMutableArray.mutableArray();
		// Without scanner info the list is empty. Each name comes from a connection's
		// humanReadableString, and duplicates are kept.
		NArray connections = mServerInfo != null ? mServerInfo.supportedConnections() : NMutableArray.mutableArray();
		for (long i = 0; i < connections.count(); i++)
			names.addObject(((RXServerInfoConnection) connections.objectAtIndex(i)).humanReadableString());
		return names;
	}

	/** Whether screenshots of this computer may be kept; true unless switched off. */
	public boolean privacyStoreThumbnail() {
		NObject o = valueForKey(key(kRXCommonSettingsKeyPrivacyStoreThumbnail));
		// A missing or non-number value reads as true, so only a stored false switches thumbnails
		// off.
		return !(o instanceof NNumber) || ((NNumber) o).boolValue();
	}

	/** A name is required. */
	@Override
	public NArray settingsValidateFields() {
		NMutableArray errors = NMutableArray.mutableArray();
		// name() never returns null, so an unset name reads as "" and fails the trim check, as "
		// " does.
		if (name().jString().trim().isEmpty())
			errors.addObject(RXSettingsModelValidateError.errorWithKey(kRXCommonSettingsErrorName, kRXCommonSettingsKeyName));
		return errors;
	}

	@Override
	protected void copyStateTo(RXSettingsModel c) {
		// After the superclass copies its state, the copy gets the same scanner references, not
		// duplicates.
		super.copyStateTo(c);
		RXCommonSettings s = (RXCommonSettings) c;
		s.mServerInfo = mServerInfo;
		s.mServerInfoConnection = mServerInfoConnection;
	}
}
