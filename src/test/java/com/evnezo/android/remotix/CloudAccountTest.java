/*
 * Robolectric tests that drive the cloud sign-in from the drawer header through the web login
 * screen back into MainActivity, then check the header text and the Nearby tab's rows. Before each
 * test the account server stub is reset and given one account with two computers, and then a main
 * activity is started. openLoginPage clicks the header and builds the web activity from the intent
 * that was started. pageEndsAt gives the final redirect URL to the web client and passes the
 * resulting intent to main through onNewIntent. logIn chains the two and idles the main looper so
 * the asynchronous sign-in completes. nearbyList reads every row of the Nearby tab and collects
 * its visible texts, so the assertions check what the user would see.
 */
package com.evnezo.android.remotix;

import static com.evnezo.android.remotix.DrawerTest.dialogText;
import static com.evnezo.android.remotix.DrawerTest.tapDialogButton;
import static com.evnezo.android.remotix.DrawerTest.tapDrawerRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.evnezo.android.remotix.MainDrawerMenuAdapter.menuItem;
import com.evnezo.stubs.CloudAccountServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Signing in to the cloud account, its computers in the list, signing out, and the header's states. */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest {
	/**
	 * The account's email on the server, which is also the header text once signed in.
	 */
	private static final String LOGIN = "ann@example.com";

	@Rule
	public final FreshProcess app = new FreshProcess();

	/**
	 * The token that addAccount returns; the login redirect carries it as its token parameter.
	 */
	private String mToken;
	private MainActivity main;

	@Before
	public void anAccountWithTwoComputers() {
		// Resets first, so each test begins with only the account and computers added below.
		CloudAccountServer.reset();
		mToken = CloudAccountServer.addAccount(LOGIN, "secret");
		// The arguments after the address are the computer's protocols; the Nearby row joins them
		// with a space, e.g. "VNC RDP".
		CloudAccountServer.addComputer(LOGIN, "m-1", "Office PC", "windows", "office.example", "VNC", "RDP");
		CloudAccountServer.addComputer(LOGIN, "m-2", "Home Mac", "macosx", "home.example", "VNC");
		// Main starts only after the server is filled, so the account already has both computers
		// when the activity starts.
		main = app.startMain();
	}

	/**
	 * Header text: a "Log into" prompt when signed out, the email when signed in, and status texts
	 * while signing in.
	 */
	private String header() {
		return ((TextView) main.findViewById(R.id.drawerLoginCloudText)).getText().toString();
	}

	/** A header tap while logged out opens the login page in the web screen (request 18). */
	private ActivityController<MegaJamWebActivity> openLoginPage() {
		main.findViewById(R.id.drawerHeaderLoginRoot).performClick();
		// The header tap has to start an activity for a result, and this request code is how main
		// later recognises results such as CODE_LOAD_ERROR.
		ShadowActivity.IntentForResult page = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MegaJamWebActivity.CODE_AUTH_CLOUD_REQUEST, page.requestCode);
		// setup runs create, start and resume, so by the time it returns the WebView has been
		// given its first URL.
		return Robolectric.buildActivity(MegaJamWebActivity.class, page.intent).setup();
	}

	private static WebView webView(ActivityController<MegaJamWebActivity> page) {
		return page.get().findViewById(R.id.wv);
	}

	/** The page ends at url: the web screen hands it to the app that takes it. */
	private void pageEndsAt(ActivityController<MegaJamWebActivity> page, String url) {
		WebView wv = webView(page);
		// true means the web screen does not load url itself and starts an intent for it instead.
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url));
		Intent back = shadowOf(page.get()).getNextStartedActivity();
		// Resolving through the package manager shows that MainActivity is the activity that
		// handles the redirect intent.
		assertEquals(MainActivity.class.getName(), main.getPackageManager().resolveActivity(back, 0).activityInfo.name);
		// The web screen is torn down before main receives the intent, which is the order the real
		// back stack would follow.
		page.pause().stop().destroy();
		main.onNewIntent(back);
	}

	private void logIn() {
		pageEndsAt(openLoginPage(), "rxcloud://login?token=" + mToken);
		// The sign-in continues in posted main-thread tasks; idling runs them so the header and
		// the list are final.
		ShadowLooper.idleMainLooper();
	}

	/** What the rows of the Nearby tab show. */
	private List<String> nearbyList() {
		List<String> texts = new ArrayList<>();
		// Each row is brought into view first, because RecyclerView only binds rows near the
		// visible area.
		for (int p = 0; p < nearbyRowCount(); p++)
			collect(nearbyRow(p), texts);
		return texts;
	}

	private RecyclerView nearbyRecyclerView() {
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>";
		// position 1 is the Nearby tab.
		return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":1")
				.getView().findViewById(R.id.serverlistRecyclerView);
	}

	private int nearbyRowCount() {
		return nearbyRecyclerView().getAdapter().getItemCount();
	}

	/** The Nearby tab's row p, scrolled into view. */
	private View nearbyRow(int p) {
		RecyclerView rv = nearbyRecyclerView();
		rv.scrollToPosition(p);
		// Robolectric does not lay the list out again after scrollToPosition, so measuring and
		// laying out at the current size binds row p; without this,
		// findViewHolderForAdapterPosition can return null.
		rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
		rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
		return rv.findViewHolderForAdapterPosition(p).itemView;
	}

	private static void collect(View v, List<String> texts) {
		// Hidden views are skipped together with their children, so text the user cannot see never
		// reaches the list.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			texts.add(((TextView) v).getText().toString());
		// Depth-first, a parent's text comes before its children's, which keeps texts in view
		// order.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), texts);
	}

	@Test
	public void theLoginPageSignsInAndTheAccountsComputersJoinTheList() {
		assertTrue(header().startsWith("Log into"));
		ActivityController<MegaJamWebActivity> page = openLoginPage();
		String url = shadowOf(webView(page)).getLastLoadedUrl();
		assertEquals("http://127.0.0.1:8480/auth?redirect=rxcloud%3A%2F%2Flogin", url);
		assertTrue(((Toolbar) page.get().findViewById(R.id.tb)).getTitle().toString().endsWith("Cloud"));
		// the page's own pages load in the web screen; only its last URL, with the token, leaves it
		WebViewClient client = shadowOf(webView(page)).getWebViewClient();
		assertFalse(client.shouldOverrideUrlLoading(webView(page), "http://127.0.0.1:8480/auth/next?token=abc"));
		assertFalse(client.shouldOverrideUrlLoading(webView(page), "rxcloud://login"));

		pageEndsAt(page, "rxcloud://login?token=" + mToken);
		ShadowLooper.idleMainLooper();
		assertEquals(LOGIN, header());
		List<String> list = nearbyList();
		// list.toString() is the failure message, so a failing run shows the rows that were
		// actually found.
		assertTrue(list.toString(), list.containsAll(List.of("Cloud", "Home Mac", "home.example", "VNC",
				"Office PC", "office.example", "VNC RDP")));
		// The "Cloud" heading comes before the account's computers.
		assertTrue(list.indexOf("Cloud") < list.indexOf("Home Mac"));
	}

	/** The web screen is told that a load of url failed; mainFrame: the page's own, else a part of it. */
	private static void loadFails(ActivityController<MegaJamWebActivity> page, String url, boolean mainFrame) {
		// The anonymous request and error implement only the accessors that WebViewClient
		// callbacks can read; mainFrame decides whether the failure belongs to the page itself.
		shadowOf(webView(page)).getWebViewClient().onReceivedError(webView(page), new WebResourceRequest() {
			@Override
			public Uri getUrl() {
				return Uri.parse(url);
			}

			@Override
			public boolean isForMainFrame() {
				return mainFrame;
			}

			@Override
			public boolean isRedirect() {
				return false;
			}

			@Override
			public boolean hasGesture() {
				return false;
			}

			@Override
			public String getMethod() {
				return "GET";
			}

			@Override
			public Map<String, String> getRequestHeaders() {
				return Map.of();
			}
		}, new WebResourceError() {
			@Override
			public int getErrorCode() {
				return -2;
			}

			@Override
			public CharSequence getDescription() {
				return "net::ERR_CONNECTION_REFUSED";
			}
		});
	}

	@Test
	public void aLoginPageThatFailsToLoadOpensTheLoginScreen() {
		ActivityController<MegaJamWebActivity> page = openLoginPage();
		// a missing favicon leaves the page that loaded
		loadFails(page, "http://127.0.0.1:8480/favicon.ico", false);
		assertFalse(page.get().isFinishing());
		// A failure of the page's own URL finishes the web screen with CODE_LOAD_ERROR.
		loadFails(page, "http://127.0.0.1:8480/auth?redirect=rxcloud%3A%2F%2Flogin", true);
		assertTrue(page.get().isFinishing());
		assertEquals(MegaJamWebActivity.CODE_LOAD_ERROR, shadowOf(page.get()).getResultCode());
		Intent pageIntent = page.getIntent();
		page.pause().stop().destroy();
		// Robolectric does not deliver the result on its own, so it is handed to main here; main
		// answers by starting the native login screen.
		shadowOf(main).receiveResult(pageIntent, MegaJamWebActivity.CODE_LOAD_ERROR, null);

		Intent screen = shadowOf(main).getNextStartedActivity();
		assertEquals(CloudLoginActivity.class.getName(), screen.getComponent().getClassName());
		ActivityController<CloudLoginActivity> login = Robolectric.buildActivity(CloudLoginActivity.class, screen).setup();
		CloudLoginActivity l = login.get();
		((EditText) l.findViewById(R.id.cloudLoginName)).setText(LOGIN);
		((EditText) l.findViewById(R.id.cloudLoginPassword)).setText("wrong");
		l.findViewById(R.id.cloudLoginButton).performClick();
		// The login request completes on the looper, so the message is read only after idling.
		ShadowLooper.idleMainLooper();
		assertEquals("Wrong email or password", ((TextView) l.findViewById(R.id.cloudLoginMessage)).getText().toString());
		// A wrong password keeps the screen open so the user can try again.
		assertFalse(l.isFinishing());

		((EditText) l.findViewById(R.id.cloudLoginPassword)).setText("secret");
		l.findViewById(R.id.cloudLoginButton).performClick();
		ShadowLooper.idleMainLooper();
		// A successful login finishes the screen, and the header changes without any onNewIntent.
		assertTrue(l.isFinishing());
		login.pause().stop().destroy();
		assertEquals(LOGIN, header());
		assertTrue(nearbyList().contains("Office PC"));
	}

	@Test
	public void withoutANetworkTheLoginSaysSo() {
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection, so the tap shows a toast and starts nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		main.findViewById(R.id.drawerHeaderLoginRoot).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No connection to"));
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void theHeadersLogoutRowSignsOutAndTheComputersGo() {
		logIn();
		// While signed in, a header tap opens the account's drawer rows rather than the login
		// page.
		main.findViewById(R.id.drawerHeaderLoginRoot).performClick();
		tapDrawerRow(main, menuItem.itemCloudLogout);
		assertTrue(dialogText(main).startsWith("Logout from"));
		tapDialogButton(main, R.id.dialogButton3); // OK

		assertTrue(header().startsWith("Log into"));
		List<String> list = nearbyList();
		// The Cloud heading leaves together with the account's computers.
		assertFalse(list.toString(), list.contains("Cloud") || list.contains("Office PC"));
	}

	@Test
	public void removingACloudComputerTakesItOffTheAccount() {
		logIn();
		// Heading rows have no serverName view, which is why name can be null.
		for (int p = 0; p < nearbyRowCount(); p++) {
			View row = nearbyRow(p);
			TextView name = row.findViewById(R.id.serverName);
			if (name != null && name.getText().toString().equals("Office PC"))
				row.findViewById(R.id.serverMenu).performClick();
		}
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		MenuItem delete = menu.getMenu().findItem(R.id.popup_delete);
		// The listener is called directly because the shadow popup is never shown interactively.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(delete);
		ShadowLooper.idleMainLooper();
		// The confirmation names the computer that is being removed.
		assertTrue(dialogText(main).contains("Trusted Users list on Office PC"));
		tapDialogButton(main, R.id.dialogButton3); // OK

		List<String> list = nearbyList();
		assertFalse(list.toString(), list.contains("Office PC"));
		assertTrue(list.contains("Home Mac"));
	}

	/** The header tells each status: refused, each failure (a tap then signs in anew), signing in. */
	@Test
	public void theHeaderShowsEachCloudStatus() {
		// Each pair is a failure mode for the server and the prefix the header should show after a
		// login attempt with it.
		Object[][] failures = {
				{CloudAccountServer.failure.wrongLogin, "Log into"},
				{CloudAccountServer.failure.upgradeNeeded, "Update the app to use the cloud"},
				{CloudAccountServer.failure.server, "Cloud server error"},
				{CloudAccountServer.failure.ssl, "Secure connection to the cloud failed"},
				{CloudAccountServer.failure.proxy, "Proxy error"},
				{CloudAccountServer.failure.unknown, "Error 11"},
				{CloudAccountServer.failure.noConnection, "No connection"},
		};
		for (Object[] f : failures) {
			CloudAccountServer.failWith((CloudAccountServer.failure) f[0]);
			// After each failure a header tap opens the login page again, so logIn can run on
			// every pass of the loop.
			logIn();
			assertTrue(f[0] + ": " + header(), header().startsWith((String) f[1]));
		}

		CloudAccountServer.failWith(CloudAccountServer.failure.none);
		pageEndsAt(openLoginPage(), "rxcloud://login?token=" + mToken);
		// Running one task at a time lets the passing status texts be seen before a full idle
		// would skip past them.
		runUntilTheHeaderChanges();
		assertEquals("Logging in...", header());
		runUntilTheHeaderChanges();
		assertEquals("Receiving list...", header());
		ShadowLooper.idleMainLooper();
		assertEquals(LOGIN, header());
	}

	/**
	 * Runs queued tasks until the header text changes; if the queue empties first, the isIdle
	 * assertion fails instead of looping forever.
	 */
	private void runUntilTheHeaderChanges() {
		String was = header();
		while (header().equals(was)) {
			assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}
}
