/*
 * Launches the package's launcher activity under Robolectric with native graphics, renders its
 * window and any dialog fragments into one bitmap, and writes a PNG and a text listing of what is
 * visible. The class started comes from the package manager's launch intent, so the activity the
 * manifest declares as launcher is the one used. Dialogs are painted after the main window, each
 * over a dim layer and centred. Texts are gathered in the same order as the painting, main window
 * first and then each dialog, and every line is echoed to standard output.
 */
package com.evnezo.android.remotix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command (not part of the test run): starts the app as Android does, from its
 * manifest's launcher activity, and writes what the first screen shows to target/start-screen.png
 * and target/start-screen.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// With no launcher activity declared, launch is null and the next line throws, which ends
		// the run.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// setup drives the activity through create, start, resume and making it visible, so the
		// window is attached and measured; the idle then runs work posted during startup, such as
		// showing the first dialogs.
		Activity a = Robolectric.buildActivity(launcher, launch).setup().get();
		ShadowLooper.idleMainLooper();

		View root = a.getWindow().getDecorView();
		// The size is taken from the decor view after layout; a zero width or height makes
		// createBitmap throw.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		root.draw(canvas);
		// the dialogs shown over the screen (e.g. the startup chain's), centred as Android shows them
		List<View> dialogs = new ArrayList<>();
		if (a instanceof FragmentActivity)
			for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments())
				if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null)
					dialogs.add(((DialogFragment) f).getDialog().getWindow().getDecorView());
		for (View d : dialogs) {
			// Each dialog first dims everything painted so far with translucent black, so with two
			// dialogs the first one ends up dimmed under the second.
			canvas.drawColor(0x99000000);
			canvas.save();
			// The offset centres the dialog: for example, a 1080-pixel-wide root and a
			// 900-pixel-wide dialog give an x offset of 90; save and restore undo the shift before
			// the next dialog.
			canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
			canvas.restore();
		}
		// mkdirs leaves an existing directory alone; the relative path resolves against the
		// working directory of the run.
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		List<String> texts = new ArrayList<>();
		// The main window's texts come first, then each dialog's, so the text file lists the
		// screen beneath before what is drawn over it.
		visibleTexts(root, texts);
		for (View d : dialogs)
			visibleTexts(d, texts);
		try (PrintWriter w = new PrintWriter("target/start-screen.txt")) {
			for (String t : texts) {
				w.println(t);
				System.out.println("screen: " + t);
			}
		}
	}

	private static void visibleTexts(View v, List<String> out) {
		// Stricter than Screens.collect: isShown needs the view and all its ancestors to be
		// visible, and a false visible rect means nothing of the view lies on screen, so clipped
		// or zero-size views are skipped together with their children.
		if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect()))
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				visibleTexts(((ViewGroup) v).getChildAt(i), out);
	}
}
