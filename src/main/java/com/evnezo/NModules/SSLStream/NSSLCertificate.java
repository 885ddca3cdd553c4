/*
 * Three values set once by the three-argument constructor and read back unchanged; the marker
 * constructor leaves all three null. Dispatcher keeps one of these when a connection asks about a
 * certificate. When the user accepts it, Dispatcher stores its fingerprint with the stored
 * computer.
 */
package com.evnezo.NModules.SSLStream;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;

/**
 * A server's TLS certificate as the connect dialogs show it: subject and issuer common names and
 * the fingerprint. Filled by the connection that received it; null parts are unknown.
 */
public class NSSLCertificate extends NObject {
	private NString mSubjectCommonName;
	private NString mIssuerCommonName;
	private NString mFingerprint;

	public NSSLCertificate(NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	public NSSLCertificate(NString subjectCommonName, NString issuerCommonName, NString fingerprint) {
		super(null);
		mSubjectCommonName = subjectCommonName;
		mIssuerCommonName = issuerCommonName;
		mFingerprint = fingerprint;
	}

	public NString subjectCommonName() {
		return mSubjectCommonName;
	}

	public NString issuerCommonName() {
		return mIssuerCommonName;
	}

	public NString fingerprintString() {
		return mFingerprint;
	}
}
