/*
 * The *CB methods take a target, a method name and a flag; in RXRemoteConnection the same pair
 * becomes the callback's target and method.
 */
package com.evnezo.remotix.client.remoteconnection;

import com.evnezo.NFoundation.NString;
import com.evnezo.remotix.client.RXPClientAuthCredentials;

/**
 * The RXP handshake: the connection asks (request*CB) and the client answers (continue*).
 */
public interface MRXRemoteConnectionRXP {

	public void continueSessionSelect(final NString selectedSession);

	public void continueWithCredentials(final RXPClientAuthCredentials clientAuthCredentials);

	public void continueWithInit();

	public void requestAuthTypeCB(final Object sender, final String result, final boolean finished);

	public void requestSessionSelectCB(final Object sender, final String result, final boolean finished);
}
