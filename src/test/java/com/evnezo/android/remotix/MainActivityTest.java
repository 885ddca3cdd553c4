/*
 * Robolectric tests that start MainActivity through the FreshProcess rule and check the first
 * screen in each UI mode. On a phone that is the toolbar, two tabs, the FAB menu, the drawer and
 * the stored list's empty start form. On a large landscape screen it is the navigator fragment, no
 * tabs, the add button and the start form in the tablet list.
 */
package com.evnezo.android.remotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app starts from its manifest and opens its main screen, on a phone and on a tablet. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public final FreshProcess app = new FreshProcess();

	private MainActivity start() {
		return app.start(MainActivity.class);
	}

	@Test
	public void phoneShowsToolbarTabsAddButtonDrawerAndEmptyStartForm() {
		MainActivity a = start();
		assertTrue(a.getApplication() instanceof RXApp);
		// The main screen must be the resumed activity the tracker returns.
		assertSame(a, ActivityTracker.getAllWithState(ActivityTracker.activityState.resumed));
		assertEquals(MainActivity.appUImode.phone, a.currentUIMode());

		assertEquals("Computers", ((Toolbar) a.findViewById(R.id.mainToolbar)).getTitle());
		TabLayout tabs = a.findViewById(R.id.mainTabs);
		assertEquals(2, tabs.getTabCount());
		assertTrue(a.findViewById(R.id.mainFABmenu).isShown());
		assertNotNull(((DrawerLayout) a.findViewById(R.id.drawer_layout)));
		assertNotNull(a.getSupportFragmentManager().findFragmentByTag("MainDrawerFragment"));

		// the stored list holds only the main scanner's header, showing the start form
		RecyclerView list = a.findViewById(R.id.serverlistRecyclerView);
		// With nothing stored, the adapter holds one item, the main group's header, which carries
		// the start form.
		assertEquals(1, list.getAdapter().getItemCount());
		View header = list.getLayoutManager().findViewByPosition(0);
		assertTrue(header.findViewById(R.id.startEmptyForm).isShown());
		assertEquals("Add Manually", ((Button) header.findViewById(R.id.startEmptyFormBtn2)).getText());
	}

	@Test
	@Config(qualifiers = "large-land")
	public void tabletShowsNavigatorAndTheSelectedListWithItsStartForm() {
		MainActivity a = start();
		assertEquals(MainActivity.appUImode.tablet, a.currentUIMode());
		assertNotNull(a.findViewById(R.id.tablet_content));
		assertNotNull(a.getSupportFragmentManager().findFragmentByTag("NavigatorFragment"));
		assertNull(a.findViewById(R.id.mainTabs));
		assertTrue(a.findViewById(R.id.mainFABadd).isShown());
		// the selected scanner is the main stored one, which is empty
		assertEquals("__allServers__", a.getSelectedScannerUID().jString());
		View list = a.findViewById(R.id.mainTabletServerListPlace);
		assertTrue(list.findViewById(R.id.startEmptyForm).isShown());
	}
}
