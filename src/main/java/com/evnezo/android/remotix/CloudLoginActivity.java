/*
 * Offers a plain email and password form for the cloud account, and holds the static helpers for
 * the web login: building the login page URL and taking back the token the page returns. A login
 * asks the server list's internet scanner to sign in, sets mWaiting, and then waits. On each
 * connection state update, the ServerListWrapper observer reads the scanner's status and either
 * closes the screen or shows the reason in the message line.
 */
package com.evnezo.android.remotix;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evnezo.NFoundation.NMutableDictionary;
import com.evnezo.NFoundation.NString;
import com.evnezo.android.NLocalized;
import com.evnezo.remotix.client.serverlist.RXNetScannerInet;

/**
 * The cloud account's own login screen (login and password), opened when the login page cannot
 * be loaded. It closes once the account is signed in.
 */
public class CloudLoginActivity extends AppCompatActivity {
	/** The login page ends at TOKEN_SCHEME://login?token=..., which the app takes (manifest). */
	static final String TOKEN_SCHEME = "rxcloud";

	private EditText mName;
	private EditText mPassword;
	private TextView mMessage;
	/**
	 * True from a login attempt until a final status arrives, so state updates that come while no
	 * attempt is pending are ignored.
	 */
	private boolean mWaiting;

	/** The login page's URL, or null when the cloud cannot be reached. */
	public static String makeMeLoginURL() {
		ConnectivityManager cm = (ConnectivityManager) RXApp.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network == null || !network.isConnected())
			return null;
		NMutableDictionary params = NMutableDictionary.mutableDictionary();
		params.setObjectForKey(NString.stringWithJString(TOKEN_SCHEME + "://login"), NString.stringWithJString("redirect"));
		return ServerListWrapper.getServerList().inetScanner().cloudAuthURL(params).jString();
	}

	/** Whether url is one the login page ends with, carrying the account's token. */
	public static boolean testURLbeMyToken(String url) {
		Uri u = Uri.parse(url);
		return TOKEN_SCHEME.equalsIgnoreCase(u.getScheme()) && u.isHierarchical()
				&& !TextUtils.isEmpty(u.getQueryParameter("token"));
	}

	/** Takes a login result that came back as an intent; false when intent is none. */
	public static boolean checkLoginIntentResult(Intent intent, Context context) {
		Uri data = intent.getData();
		if (data == null || !testURLbeMyToken(data.toString()))
			return false;
		// The token goes to the scanner's logIn; returning true tells the caller that the intent
		// was taken.
		ServerListWrapper.getServerList().inetScanner().logIn(NString.stringWithJString(data.getQueryParameter("token")));
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_login_activity);
		setSupportActionBar(findViewById(R.id.tb));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(NLocalized.localize("Log into the cloud", "[droid] cloud login screen"));

		mName = findViewById(R.id.cloudLoginName);
		mName.setHint(NLocalized.localize("Email", "[droid] cloud login screen"));
		mPassword = findViewById(R.id.cloudLoginPassword);
		mPassword.setHint(NLocalized.localize("Password", "[droid] cloud login screen"));
		mMessage = findViewById(R.id.cloudLoginMessage);
		Button login = findViewById(R.id.cloudLoginButton);
		login.setText(NLocalized.localize("Log in", "[droid] cloud login screen"));
		login.setOnClickListener(v -> logIn());

		ServerListWrapper.get().observe(this, ev -> {
			if (mWaiting && ev.cb == ServerListWrapper.callback.didUpdateConnectionState)
				showStatus();
		});
	}

	private void logIn() {
		// The email is trimmed; the password is used exactly as typed.
		String name = mName.getText().toString().trim();
		String password = mPassword.getText().toString();
		if (name.isEmpty() || password.isEmpty()) {
			show(NLocalized.localize("Enter your email and password", "[droid] cloud login screen"));
			return;
		}
		mWaiting = true;
		// Any earlier message is hidden while the new attempt runs.
		mMessage.setVisibility(View.GONE);
		ServerListWrapper.getServerList().inetScanner().logIn(NString.stringWithJString(name), NString.stringWithJString(password));
	}

	/** Signed in: the screen closes; refused or failed: it says why. */
	private void showStatus() {
		// Example: a status still at LoggingIn returns early and leaves mWaiting set, so the next
		// update is read as well. Every other status ends the wait.
		int status = ServerListWrapper.getServerList().inetScanner().status();
		switch (status) {
			case RXNetScannerInet.RXNetScannerStatus_LoggingIn:
				return;
			case RXNetScannerInet.RXNetScannerStatus_ReceivingList:
			case RXNetScannerInet.RXNetScannerStatus_LoggedAndReady:
				// ReceivingList counts as signed in, so the screen closes without waiting for the
				// list to arrive.
				finish();
				break;
			case RXNetScannerInet.RXNetScannerStatus_WrongLogin:
				show(NLocalized.localize("Wrong email or password", "[droid] cloud login screen"));
				break;
			case RXNetScannerInet.RXNetScannerStatus_NoConnection:
				show(NLocalized.localize("No connection", "[droid]"));
				break;
			default: {
				NString err = RXNetScannerInet.errorMessage(status);
				// An unknown status shows the scanner's own message when it has one, else the bare
				// number, for example "Error 42".
				show(err != null ? err.jString() : String.format(NLocalized.localize("Error %d", "[droid]"), status));
				break;
			}
		}
		mWaiting = false;
	}

	private void show(String message) {
		mMessage.setText(message);
		mMessage.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow closes the screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
