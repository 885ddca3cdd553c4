/*
 * Keeps a gateway's values in the map inherited from RXSettingsModel, with each string key wrapped
 * into an NString by key() before it is read or written. The constructor gives every new object a
 * random uid. persistentProperties() exports all the values, and uidBasedOnContent() hashes all of
 * them except the uid. Subclasses change which values count as secrets by overriding secretKeys(),
 * which drives removeKeychainInfo(), and change what name() shows by overriding it.
 */
package com.evnezo.remotix.client.settings;

import com.evnezo.NFoundation.NData;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NMutableDictionary;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;
import com.evnezo.remotix.client.common.settingsmodel.RXSettingsModel;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * A gateway computers are reached through (an SSH server, an RD gateway): a uid, a name and its
 * values. This build has no separate keychain: the secrets stay among the values and are stored
 * with persistentProperties().
 */
public class RXGatewaySettings extends RXSettingsModel {
	public static final String kRXGatewaySettingsKeyUID = "uid";
	public static final String kRXGatewaySettingsKeyName = "name";

	/** A new gateway gets a new random uid. */
	public RXGatewaySettings(NObjectNonExistent nonExistent) {
		super(nonExistent);
		// under the key of the subclass's setUID
		setUID(NString.stringWithJString(UUID.randomUUID().toString()));
	}

	protected static NString key(String key) {
		return NString.stringWithJString(key);
	}

	/** The keys that hold secrets; none here. */
	protected String[] secretKeys() {
		// With an empty array the loop in removeKeychainInfo() runs zero times, so this class
		// clears nothing.
		return new String[0];
	}

	public NString uid() {
		return stringValueForKey(key(kRXGatewaySettingsKeyUID));
	}

	public void setUID(NString uid) {
		setValueForKey(uid, key(kRXGatewaySettingsKeyUID));
	}

	/** The name given to the gateway; "" when none. */
	public NString name() {
		NString n = stringValueForKey(key(kRXGatewaySettingsKeyName));
		// An empty string instead of null lets callers such as SSHServerSettings.name() call
		// jString() without a null check.
		return n != null ? n : NString.string();
	}

	/** Forgets the secrets (the values under secretKeys()). */
	public void removeKeychainInfo() {
		// Each secret key gets a null value; the uid, the name and every other value stay as they
		// are.
		for (String k : secretKeys())
			setValueForKey(null, key(k));
	}

	/**
	 * There is no keychain apart from the values in this build, so there is nothing to move: the
	 * secrets are stored with persistentProperties().
	 */
	public void saveToKeychain() {
	}

	/** Every value, by key, secrets included (see the class comment). */
	public NDictionary persistentProperties() {
		NMutableDictionary d = NMutableDictionary.mutableDictionary();
		// Every entry is copied under an NString key, uid and secrets included; nothing is
		// filtered out.
		for (Map.Entry<String, NObject> e : mValues.entrySet())
			d.setObjectForKey(e.getValue(), key(e.getKey()));
		return d;
	}

	/** A uid made from the values other than the uid: equal contents give equal uids. */
	public NString uidBasedOnContent() {
		// A TreeMap sorts the keys, so the text built below, and with it the uid, does not depend
		// on the order the values were set in.
		TreeMap<String, NObject> sorted = new TreeMap<>(mValues);
		// Removing the uid keeps the result independent of the random uid from the constructor, so
		// two gateways with equal values give the same result.
		sorted.remove(kRXGatewaySettingsKeyUID);
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, NObject> e : sorted.entrySet()) {
			NObject v = e.getValue();
			// NData is written byte by byte through Arrays.toString, for example "[1, -2]", so its
			// bytes feed the hash. Other values go through String.valueOf, which gives "null" for
			// a null value.
			String text = v instanceof NData ? Arrays.toString(((NData) v).byteArray()) : String.valueOf(v);
			b.append(e.getKey()).append('=').append(text).append('\n');
		}
		// nameUUIDFromBytes builds an MD5-based UUID from the UTF-8 text. A given text, such as
		// "name=Jump\n", always yields the same 36-character uid.
		return NString.stringWithJString(UUID.nameUUIDFromBytes(b.toString().getBytes(StandardCharsets.UTF_8)).toString());
	}
}
