/*
 * Helpers for Robolectric tests that act on a screen and then drain the main looper, so each check
 * sees the state after posted work such as fragment transactions and click handlers has run.
 * dialog and hasDialog scan the activity's support fragment manager for added
 * GenericDialogFragment instances. tapRow and rows lay a list out at a fixed large size so its
 * rows exist before they are read. texts walks a view tree depth first and collects the non-empty
 * texts of visible TextViews, and the other helpers use it to match rows.
 */
package com.evnezo.android.remotix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evnezo.android.remotix.UI.Dialogs.GenericDialogFragment;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** What a user sees and taps: dialogs, list rows and texts. */
public class Screens {
	/** The dialog shown last on activity a. */
	public static GenericDialogFragment dialog(AppCompatActivity a) {
		// Idling first runs pending fragment transactions, so a dialog whose show() was only
		// posted is already in the fragment list.
		ShadowLooper.idleMainLooper();
		GenericDialogFragment d = null;
		// Each match overwrites d, so the last matching fragment in the manager's list wins; with
		// none, the assertion fails the test.
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f instanceof GenericDialogFragment && f.isAdded())
				d = (GenericDialogFragment) f;
		assertNotNull("no dialog on " + a, d);
		return d;
	}

	/**
	 * Same scan as dialog, but it answers false instead of failing, so a test can check that no
	 * dialog is up.
	 */
	public static boolean hasDialog(AppCompatActivity a) {
		ShadowLooper.idleMainLooper();
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f instanceof GenericDialogFragment && f.isAdded())
				return true;
		return false;
	}

	public static void click(View v) {
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Taps the row of list whose texts hold text. */
	public static void tapRow(ListView list, String text) {
		// A ListView that was never laid out has no size, so it is measured and given 1000 by
		// 100000 pixels; rows are then built fresh from the adapter with no recycled view.
		list.measure(0, 0);
		list.layout(0, 0, 1000, 100000);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(text)) {
				// The position is also passed as the row id, rather than the adapter's getItemId.
				list.performItemClick(row, i, i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		// Reached only when no row holds a text equal to the whole of text, because contains
		// compares complete strings.
		fail("no row " + text);
	}

	/** The texts of each row the recycler view shows, row by row. */
	public static List<List<String>> rows(RecyclerView list) {
		ShadowLooper.idleMainLooper();
		// Exact specs of 1000 by 100000 make the recycler bind every row that starts within that
		// height, and rows below it are not returned.
		list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1000, 100000);
		List<List<String>> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(texts(list.getChildAt(i)));
		return rows;
	}

	/** The texts shown in v and below it. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A hidden or gone view cuts off its whole subtree; whether the view lies on screen is not
		// checked.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Buttons are TextViews too, so their labels are collected, while empty texts such as
		// blank fields add nothing.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** Types text into the dialog's first field and presses its positive button. */
	public static void enter(GenericDialogFragment d, String text) {
		d.dialogEditText1.setText(text);
		// Going through click idles the looper, so the dialog's reaction is done when enter
		// returns.
		click(d.dialogButton3);
	}
}
