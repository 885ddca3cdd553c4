/*
 * The set of calls the cloud chat makes on its owner: two callback registrations, connection and
 * login status queries, hub status and activation address, and sending a message dictionary that
 * returns a result code.
 */
package com.evnezo.remotix.client.chat;

import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NString;

/**
 * What the cloud chat needs of its owner (RXNetScannerInet).
 */
public interface MRXChatDelegate {
	void didReceiveChatMessageCB(Object sender, String event, boolean flag);

	void didUpdateConnectionStateCB(Object sender, String event, boolean flag);

	NString hubActivationURL();

	boolean isChatConnected();

	boolean isChatLoggedIn();

	boolean isHubActive();

	int sendChatMessage(NDictionary message);
}
