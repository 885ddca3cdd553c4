/*
 * Adds SSH fields to a gateway. The constructor declares the form fields. secretKeys() names the
 * password, the private key and the passphrase, so removeKeychainInfo() clears exactly those.
 * port() and authType() supply 22 and password authentication when nothing is stored. name() falls
 * back to a text built from the username and host, and settingsValidateFields checks the host,
 * then the port.
 */
package com.evnezo.remotix.client.settings;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NMutableArray;
import com.evnezo.NFoundation.NNumber;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;
import com.evnezo.remotix.client.common.settingsmodel.RXSettingsModelValidateError;

/**
 * An SSH server that computers are tunnelled through.
 */
public class SSHServerSettings extends RXGatewaySettings {
	public static final String kSSHServerSettingsKeyHost = "ssh.host";
	public static final String kSSHServerSettingsKeyPort = "ssh.port";
	public static final String kSSHServerSettingsKeyUsername = "ssh.username";
	public static final String kSSHServerSettingsKeyAuthType = "ssh.tunnelAuthType";
	public static final String kSSHServerSettingsAuthTypePassword = "ssh.tunnelAuthType.passwordOrInteractive";
	public static final String kSSHServerSettingsAuthTypePublicKey = "ssh.tunnelAuthType.publickey";
	public static final String kSSHServerSettingsKeyPassword = "ssh.password";
	public static final String kSSHServerSettingsKeyPrivateKey = "ssh.privateKey";
	public static final String kSSHServerSettingsKeyPrivateKeyPassphrase = "ssh.privateKeyPassphrase";
	public static final String kSSHServerSettingsErrorHost = "errorSSHHost";
	public static final String kSSHServerSettingsErrorPort = "errorSSHPort";
	public static final long kSSHServerSettingsDefaultPort = 22;

	public SSHServerSettings(NObjectNonExistent nonExistent) {
		super(nonExistent);
		describe("keySSHHeader", "sectionHeader", "SSH server", null, null, null);
		describe(kRXGatewaySettingsKeyName, "string", "Name", "name", null, null);
		describe(kSSHServerSettingsKeyHost, "ipaddress", "Address", "host name or IP address", null, null);
		describe(kSSHServerSettingsKeyPort, "int", "Port", "22", null, null);
		describe(kSSHServerSettingsKeyUsername, "string", "Username", "username", null, null);
		// The two arrays run in parallel: the first holds the value stored for each choice, the
		// second its label. Index 0 stores kSSHServerSettingsAuthTypePassword and shows
		// "Password".
		describe(kSSHServerSettingsKeyAuthType, "select", "Authentication",  null,
				new String[]{kSSHServerSettingsAuthTypePassword, kSSHServerSettingsAuthTypePublicKey},
				new String[]{"Password", "Private key"});
		describe(kSSHServerSettingsKeyPassword, "password", "Password", "password", null, null);
		describe(kSSHServerSettingsKeyPrivateKey, "privateKey", "Private key", null, null, null);
		describe(kSSHServerSettingsKeyPrivateKeyPassphrase, "password", "Private key passphrase", "passphrase", null, null);
	}

	@Override
	protected String[] secretKeys() {
		// These three keys are the ones removeKeychainInfo() sets to null; host, port, username
		// and auth type survive.
		return new String[]{kSSHServerSettingsKeyPassword, kSSHServerSettingsKeyPrivateKey, kSSHServerSettingsKeyPrivateKeyPassphrase};
	}

	/** kSSHServerSettingsAuthTypePassword unless the public key type is chosen. */
	public NString authType() {
		NString t = stringValueForKey(key(kSSHServerSettingsKeyAuthType));
		// Any stored non-null text is returned unchanged, even a value that matches neither
		// constant.
		return t != null ? t : NString.stringWithJString(kSSHServerSettingsAuthTypePassword);
	}

	public NString password() {
		return stringValueForKey(key(kSSHServerSettingsKeyPassword));
	}

	public NString privateKeyPassphrase() {
		return stringValueForKey(key(kSSHServerSettingsKeyPrivateKeyPassphrase));
	}

	private long port() {
		NObject o = valueForKey(key(kSSHServerSettingsKeyPort));
		// A port stored as anything other than an NNumber, such as the text "2222", falls back to
		// 22. intValue narrows the number to an int before it widens back to a long.
		return o instanceof NNumber ? ((NNumber) o).intValue() : kSSHServerSettingsDefaultPort;
	}

	/** The given name, else "user@host" (or the host alone). */
	@Override
	public NString name() {
		NString n = super.name();
		if (!n.jString().isEmpty())
			return n;
		NString host = stringValueForKey(key(kSSHServerSettingsKeyHost));
		NString user = stringValueForKey(key(kSSHServerSettingsKeyUsername));
		// With no host there is nothing to build a name from, so the empty name from super is
		// returned.
		if (host == null)
			return n;
		return NString.stringWithJString(user == null || user.jString().isEmpty() ? host.jString() : user.jString() + "@" + host.jString());
	}

	/** Host and port are checked. */
	@Override
	public NArray settingsValidateFields() {
		// Starts from an empty array instead of super.settingsValidateFields(), so only the host
		// and the port are checked.
		NMutableArray errors = NMutableArray.mutableArray();
		NString host = stringValueForKey(key(kSSHServerSettingsKeyHost));
		if (host == null || host.jString().trim().isEmpty())
			errors.addObject(RXSettingsModelValidateError.errorWithKey(kSSHServerSettingsErrorHost, kSSHServerSettingsKeyHost));
		long port = port();
		// For example, 0 or 70000 fail; the default 22 passes when no port is stored.
		if (port < 1 || port > 65535)
			errors.addObject(RXSettingsModelValidateError.errorWithKey(kSSHServerSettingsErrorPort, kSSHServerSettingsKeyPort));
		return errors;
	}
}
