package com.evnezo.android.remotix;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

/** The cloud account's login screen; its login flow comes with the cloud account work (README). */
public class CloudLoginActivity extends AppCompatActivity {
	/** The login page's URL, or null when the cloud cannot be reached. */
	public static native String makeMeLoginURL();

	/** Whether url is one the login page ends with, carrying the account's token. */
	public static native boolean testURLbeMyToken(String url);

	/** Takes a login result that came back as an intent; false when intent is none. */
	public static native boolean checkLoginIntentResult(Intent intent, Context context);
}
