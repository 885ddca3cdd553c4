/*
 * End-to-end tests of the FTViewer file-transfer screen against a RemoteComputer that serves a
 * temporary "Docs" folder holding note.txt. open() registers that computer's local address with
 * CloudAccountServer under a machine id, stores a computer entry with the same id, and opens it
 * from the main screen through the File Transfer (NEAR) choice and the access code. The resulting
 * FTViewer is opened as the activity the main screen started for a result. Tab 0 lists the
 * device's external storage and tab 1 the computer. Listings arrive asynchronously, so row and
 * names poll until a name shows, and each test then checks the files on disk on both sides.
 */
package com.evnezo.android.remotix;

import static com.evnezo.android.remotix.ConnectTest.dialogWith;
import static com.evnezo.android.remotix.ConnectTest.waitFor;
import static com.evnezo.android.remotix.Screens.click;
import static com.evnezo.android.remotix.Screens.dialog;
import static com.evnezo.android.remotix.Screens.enter;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evnezo.android.remotix.FT.FTViewer;
import com.evnezo.stubs.CloudAccountServer;
import com.evnezo.stubs.RemoteComputer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * The file-transfer screen of a stored NEAR computer, connected for real to a stand-in computer
 * that shares the folder "Docs".
 */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {
	/**
	 * Gives every test a reset app and the activity controllers used by open().
	 */
	@Rule
	public final FreshProcess app = new FreshProcess();
	/**
	 * Holds the shared "Docs" folder, which is deleted after each test.
	 */
	@Rule
	public final TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set by open(); stop() closes it, which relies on every test calling open().
	 */
	private RemoteComputer pc;
	private File docs;

	@After
	public void stop() throws Exception {
		pc.close();
	}

	/** Connects to the computer for file transfer; the screen shows the local tab. */
	private FTViewer open() throws Exception {
		docs = tmp.newFolder("Docs");
		// The remote tests read this content back from the device copy and from the viewer's file.
		Files.write(new File(docs, "note.txt").toPath(), "remote text".getBytes());
		// The "1234" passed here matches the code typed into the access code dialog below.
		pc = new RemoteComputer("near", "Office").accept(5, "", "1234").share(docs);
		CloudAccountServer.addMachine("123456789", "127.0.0.1:" + pc.start(0));
		ConnectTest.store("connectionTypeRXP", "Office", "machineUID", "123456789");
		MainActivity main = app.startMain();
		ConnectTest.tapComputer(main, "Office");
		Screens.tapRow(dialogWith("File Transfer (NEAR)").dialogList, "File Transfer (NEAR)");
		dialogWith("access code").dialogEditText2.setText("1234");
		// dialogButton3 confirms the access code and starts the connection.
		click(AppUi.dialog().dialogButton3);
		// Connecting happens off the main thread, so this polls until the main screen has started
		// the transfer screen for a result.
		waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		return app.openStartedFrom(main, FTViewer.class);
	}

	/** The remote tab, in the share. */
	private static void openDocs(FTViewer v) throws Exception {
		// Item 1 is the remote tab; its root lists the shares, and Docs is entered by clicking its
		// row.
		v.mViewPager.setCurrentItem(1);
		row(v, "Docs").performClick();
	}

	/** The visible tab's row that shows name, once it is there. */
	private static View row(FTViewer v, String name) throws Exception {
		// Waits for the asynchronous listing, then uses the name's index in the list's texts as
		// the child index.
		waitFor(() -> names(v).contains(name));
		RecyclerView list = v.getVisibleFragment().getView().findViewById(R.id.recyclerView);
		return list.getChildAt(names(v).indexOf(name));
	}

	private static List<String> names(FTViewer v) {
		RecyclerView list = v.getVisibleFragment().getView().findViewById(R.id.recyclerView);
		return AppUi.texts(list, R.id.name);
	}

	private static File localRoot() {
		// The local tab's root is external storage, so tests write their files here before open()
		// to have them in the first listing.
		return Environment.getExternalStorageDirectory();
	}

	@Test
	public void aLocalFileCopiedToTheComputerArrivesInItsFolder() throws Exception {
		// 300000 bytes from a seed-1 Random give content that is the same every run and can be
		// compared byte for byte.
		byte[] data = new byte[300000];
		new Random(1).nextBytes(data);
		localRoot().mkdirs();
		Files.write(new File(localRoot(), "photo.jpg").toPath(), data);
		FTViewer v = open();
		// A long press selects the file; tbGet then switches to the remote tab, as the assertion
		// after it checks.
		row(v, "photo.jpg").performLongClick();
		click(v.findViewById(R.id.tbGet));
		assertEquals(1, v.mViewPager.getCurrentItem());
		row(v, "Docs").performClick();
		// Waiting for note.txt makes sure the Docs listing is shown before the drop.
		row(v, "note.txt");
		click(v.findViewById(R.id.tbDrop));
		// The copy has finished once photo.jpg is listed, so the bytes on disk can be compared.
		row(v, "photo.jpg");
		assertArrayEquals(data, Files.readAllBytes(new File(docs, "photo.jpg").toPath()));
	}

	@Test
	public void aFolderLeftBeforeItsListingIsShownLeavesTheListOfItsParent() throws Exception {
		new File(localRoot(), "Music").mkdirs();
		Files.write(new File(localRoot(), "Music/song.mp3").toPath(), new byte[1]);
		Files.write(new File(localRoot(), "photo.jpg").toPath(), new byte[1]);
		FTViewer v = open();
		// The long press puts the list into selection before Music is opened.
		row(v, "photo.jpg").performLongClick();
		row(v, "Music").performClick();
		// The Music listing finishes on another thread, but the main looper is not idled, so its
		// result is still pending when Back is pressed.
		Thread.sleep(500); // the folder is listed; its callback waits for the main thread
		v.onKeyUp(KeyEvent.KEYCODE_BACK, null);
		// About one second of idling (50 times 20 ms) lets both pending results run, and the stale
		// Music one must not replace the parent's list.
		for (int i = 0; i < 50; i++) { // the parent's listing comes
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// The list must show the parent's entries, not song.mp3.
		assertEquals(Arrays.asList("Music", "photo.jpg"), names(v));
	}

	@Test
	public void aRemoteFileCopiedToTheDeviceArrivesInItsFolder() throws Exception {
		FTViewer v = open();
		openDocs(v);
		row(v, "note.txt").performLongClick();
		click(v.findViewById(R.id.tbGet));
		// Getting a remote file switches to tab 0, the local tab.
		assertEquals(0, v.mViewPager.getCurrentItem());
		click(v.findViewById(R.id.tbDrop));
		row(v, "note.txt");
		assertEquals("remote text", new String(Files.readAllBytes(new File(localRoot(), "note.txt").toPath())));
	}

	@Test
	public void aRemoteFolderIsCreatedRenamedAndDeleted() throws Exception {
		FTViewer v = open();
		openDocs(v);
		row(v, "note.txt");
		shadowOf(v).clickMenuItem(R.id.ftMenuAddFolder);
		enter(dialog(v), "Plans");
		// The long press selects the new folder, so the toolbar's rename and delete act on it.
		row(v, "Plans").performLongClick();
		assertTrue(new File(docs, "Plans").isDirectory());

		click(v.findViewById(R.id.tbRename));
		enter(dialog(v), "Ideas");
		row(v, "Ideas").performLongClick();
		assertFalse(new File(docs, "Plans").exists());
		assertTrue(new File(docs, "Ideas").isDirectory());

		click(v.findViewById(R.id.tbDelete));
		// dialogButton3 confirms the delete, and the list updates asynchronously, hence the wait.
		click(dialog(v).dialogButton3);
		waitFor(() -> !names(v).contains("Ideas"));
		assertFalse(new File(docs, "Ideas").exists());
	}

	@Test
	public void aFolderNameThatCannotBeOrIsTakenIsRefused() throws Exception {
		FTViewer v = open();
		openDocs(v);
		row(v, "note.txt");
		shadowOf(v).clickMenuItem(R.id.ftMenuAddFolder);
		// A name with a slash is refused locally with a toast, and the dialog stays open for
		// another try.
		enter(dialog(v), "a/b");
		assertEquals("Wrong folder name", ShadowToast.getTextOfLatestToast());
		assertTrue(Screens.hasDialog(v));

		enter(dialog(v), "note.txt");
		// The clash with the existing file is only known after the computer answers, so the toast
		// is awaited.
		waitFor(() -> "Folder or file with this name already exists".equals(ShadowToast.getTextOfLatestToast()));
		// No folder was created, so Docs still holds only note.txt.
		assertArrayEquals(new String[]{"note.txt"}, docs.list());
	}

	@Test
	public void aRemoteTextFileIsShownAndItsCopyGoesOnBack() throws Exception {
		FTViewer v = open();
		openDocs(v);
		// Clicking a text file opens it in the web view from a copy on the device, whose file URI
		// is its last loaded URL.
		row(v, "note.txt").performClick();
		View web = v.getVisibleFragment().getView().findViewById(R.id.wv);
		waitFor(() -> web.getVisibility() == View.VISIBLE);
		File shown = new File(new URI(shadowOf((android.webkit.WebView) web).getLastLoadedUrl()));
		assertEquals("remote text", new String(Files.readAllBytes(shown.toPath())));
		assertEquals("note.txt", v.getSupportActionBar().getTitle());

		v.onKeyUp(KeyEvent.KEYCODE_BACK, null);
		row(v, "note.txt");
		// Going back to the list deletes the device copy the viewer showed.
		assertFalse(shown.exists());
	}
}
