/*
 * Decides how connecting starts for a server UID from the app's list. It looks the settings up,
 * then does one of three things: shows the choice between remote control and file transfer,
 * connects at once through the dispatcher, or shows the connection type choice.
 */
package com.evnezo.android.remotix.Server;

import com.evnezo.NFoundation.NString;
import com.evnezo.android.remotix.Dispatcher;
import com.evnezo.android.remotix.ServerListWrapper;
import com.evnezo.remotix.client.settings.RFBServerSettings;
import com.evnezo.remotix.client.settings.RXCommonSettings;
import com.evnezo.remotix.client.settings.RXPSettings;

/** Starts a connection to a computer of the list. */
public class Connector {
	/**
	 * A stored computer connects with its own settings (a NEAR one first offers remote control or
	 * file transfer); any other first offers its connection types.
	 */
	public static void connect(NString serverUID) {
		RXCommonSettings s = ServerListWrapper.getServerList().findServer(serverUID);
		// An unknown UID does nothing.
		if (s == null)
			return;
		// RXPSettings is tested first, so it wins for a stored object that would pass both tests.
		if (s instanceof RXPSettings && ServerListWrapper.isStored(s))
			ConnectingDialogs.selectConnectionTypeRCorFT(s);
		else if (s instanceof RFBServerSettings && ServerListWrapper.isStored(s))
			Dispatcher.get().connect((RFBServerSettings) s, 0);
		else
			chooseConnectionTypeAndConnect(s);
	}

	public static void chooseConnectionTypeAndConnect(RXCommonSettings settings) {
		ConnectingDialogs.selectConnectionType(settings);
	}
}
