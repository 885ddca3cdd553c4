package com.evnezo.android.remotix;

import androidx.appcompat.app.AppCompatActivity;

import com.evnezo.android.remotix.Settings.RXViewerMenu;

/**
 * The remote screen. Its screen, renderer and input come with the connection work (README); it
 * holds the members the code calls, which act on nothing until then.
 */
public class Viewer extends AppCompatActivity {
	public void showPointerLockerButton() {
	}

	public void menuVisibility(boolean visible) {
	}

	public void onMenuClick(RXViewerMenu.viewerMenu item) {
	}

	public void settingsResumed() {
	}
}
