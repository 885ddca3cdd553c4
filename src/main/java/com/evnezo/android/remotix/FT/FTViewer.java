package com.evnezo.android.remotix.FT;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.evnezo.android.NLocalized;
import com.evnezo.android.remotix.Dispatcher;
import com.evnezo.android.remotix.FT.LiveData.Tab.FileListFragmentVM;
import com.evnezo.android.remotix.FT.LiveData.Viewer.FTViewerVM;
import com.evnezo.android.remotix.FT.LiveData.Viewer.LDProgress;
import com.evnezo.android.remotix.R;
import com.evnezo.android.remotix.RXApp;
import com.evnezo.crashreporter.MemLog;
import com.evnezo.remotix.client.MRXPFileClient;
import com.evnezo.remotix.client.RXRemoteConnectionRXP;
import com.evnezo.remotix.client.remoteconnection.RXRemoteConnection;

import java.util.ArrayList;

public class FTViewer extends AppCompatActivity
{
	private static final String TAG = "FTViewer";
	/**
	 * Each tab's index is its pager position and anotherTabIndex is the opposite tab. byIndex
	 * falls back to local for any unknown index.
	 */
	public  enum  tabs   { local(0, 1), remote(1, 0); public static tabs byIndex(int i) { for (tabs t : tabs.values()) if (t.index == i) return t; return local; } int index, anotherTabIndex; tabs(int index, int anotherTabIndex) { this.index = index; this.anotherTabIndex = anotherTabIndex;}}
	/**
	 * Toolbar menu entries. onCreateOptionsMenu and checkExist match entries to items by resource
	 * id.
	 */
	public  enum  menu
	{
		selectAll(R.id.ftMenuMultichoice),
		refresh(R.id.ftMenuRefresh),
		addFolder(R.id.ftMenuAddFolder),
        savePreview(R.id.ftMenuSavePreview)
		;

		public int getId()
		{
			return id;
		}

		int id;
		menu(int id){
			this.id = id;
		}
	}

	private Handler mBackKeyHandler = new Handler();
	/**
	 * Null means no menu item is visible, because checkExist returns false for a null array.
	 */
	private menu[]  mPendingMenuElements2Show = null;

	public ViewPager mViewPager;
	public PagerAdapter mPagerAdapter;
	public TextView mTBText;
	public AppCompatImageButton mTBGet, mTBDrop, mTBEdit, mTBDelete;
	public View mToolbarRoot, mProgressRoot;
	public ProgressBar mProgressBar;
	public TextView mProgressPercentLabel, mProgressLabel;
	public AppCompatImageButton mProgressCancel;

	/**
	 * Returns null whenever the current connection is not an RXP one.
	 */
	public static RXRemoteConnectionRXP getRXP()
	{
		RXRemoteConnection conn = Dispatcher.get().nConnection();
		if (!(conn instanceof RXRemoteConnectionRXP)) return null;
		return (RXRemoteConnectionRXP)conn;
	}

	public static MRXPFileClient getRXPFileClient()
	{
		RXRemoteConnectionRXP rxp = getRXP();
		return rxp != null ? rxp.fileClient() : null;
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		MemLog.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		Dispatcher d = Dispatcher.get();
		// With no connection thread, finish with the same 555 result that disconnect uses. This
		// happens before setContentView, so no views or listeners are set up.
		if (!d.isThereThread()) // disconnect
		{
			Bundle b = new Bundle();
			b.putBoolean("master_password", false);
			setResult(555, new Intent().putExtras(b));
			finish();
			return;
		}

		setContentView(R.layout.ft_viewer);

		mViewPager = findViewById(R.id.viewPager);

		mPagerAdapter = new PagerAdapter(getSupportFragmentManager());

		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){}
			// The selected page is stored in the view model. The liveTab observer then drives the
			// pager, so the view model stays the source of truth for the current tab.
			@Override public void onPageSelected(int position)
			{
				VM().liveTab().setCurrentTab(tabs.byIndex(position));
			}
			@Override public void onPageScrollStateChanged(int state){}
		});

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mToolbarRoot = findViewById(R.id.toolbarRoot);
		mProgressRoot = findViewById(R.id.progressRoot);

		mTBText = findViewById(R.id.tbText);
		mTBText.setText("");

		mTBGet = findViewById(R.id.tbGet);
		mTBGet.setOnClickListener(v->
		{
			// With a selection, Get jumps to the other tab so a drop folder can be picked there.
			// With none, it only reports zero selected items.
			int count = VM().liveSelection().size();
			if (count > 0)
			{
				VM().liveTab().swapTab();
				RXApp.cToast(NLocalized.localize("Select one of the folders to drop files into", "droid ft pre-copy message"));
			}
			else
				RXApp.cToast(String.format(NLocalized.localize("Selected %d items", "droid ft zero selection msg"), 0));
		});

		mTBDrop = findViewById(R.id.tbDrop);
		mTBDrop.setOnClickListener(vl->getVisibleFragment().pastePressed());

		mTBEdit = findViewById(R.id.tbRename);
		mTBEdit.setOnClickListener(v->getVisibleFragment().renamePressed());

		mTBDelete = findViewById(R.id.tbDelete);
		mTBDelete.setOnClickListener(v->getVisibleFragment().deletePressed());

		mProgressBar = findViewById(R.id.progressBar);
		mProgressPercentLabel = findViewById(R.id.progressPercentLabel);
		mProgressLabel = findViewById(R.id.progressLabel);
		mProgressCancel = findViewById(R.id.progressCancel);
		mProgressCancel.setOnClickListener(vl->getVisibleFragment().VM().cancelCurrentJob(true));

		VM().liveTab().observe(this, p->
		{
			MemLog.d(TAG, String.format("liveTab.observe [%s]", p.tab().name()));

			if (mViewPager != null)
				mViewPager.setCurrentItem(p.tab().index);
			IntegralDesigner.kick(this, getVisibleFragment());
		});

		VM().liveSelection().observe(this, p->
		{
			MemLog.d(TAG, String.format("liveTab.liveSelection [%s - %d]", p.selectionEvent().name(), p.selection().size()));
			IntegralDesigner.kick(this, getVisibleFragment());

			// After a drop, or on leaving selection mode, the selection's origin tab may be the
			// hidden one. In that case that list is refreshed instead of the visible one.
			boolean isDrop = p.selectionEvent() == LDProgress.selectionEvent.drop;
			boolean isModeChanged = p.selectionEvent() == LDProgress.selectionEvent.modeChanged && !VM().liveSelection().isInSelectionMode();

			boolean tabRelevant = VM().liveSelection().tabOrigin() != getVisibleFragment().meTab();
			if ((isDrop || isModeChanged) && tabRelevant)
				getInVisibleFragment().adapterDataChanged();
			else
				getVisibleFragment().adapterDataChanged();
		});
	}

	/*package*/      FTViewerVM VM()
	{
		// The view model is scoped to this activity, so every call returns the same instance for
		// the activity's lifetime.
		return ViewModelProviders.of(this).get(FTViewerVM.class);
	}

	@Override
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event)
	{
		// Back is handled in order: the fragment's own back first, then leaving selection mode,
		// then the double-tap disconnect. Back never reaches super.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (getVisibleFragment().backHandled())
				return true;
			if (VM().liveSelection().isInSelectionMode())
			{
				VM().liveSelection().drop();
				return true;
			}
			accumulate2AndDisconnect();
			return true;
		}
		else
			return super.onKeyUp(keyCode, event);
	}

	public boolean onCreateOptionsMenu(Menu ctxMenu)
	{
		getMenuInflater().inflate(R.menu.ft_viewer_menu, ctxMenu);

		// Only items listed in mPendingMenuElements2Show are shown. hide/showThisAppBarButtons
		// rerun this through invalidateOptionsMenu.
		for(menu m : menu.values())
		{
			MenuItem mi = ctxMenu.findItem(m.getId());
			if (mi != null)
				mi.setVisible(checkExist(m, mPendingMenuElements2Show));
		}
		return super.onCreateOptionsMenu(ctxMenu);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		FileListFragment frag = getVisibleFragment();
		switch (item.getItemId())
		{
			// Up acts like back but skips the selection-mode step.
			case android.R.id.home:
			{
				if (frag.backHandled())
					return true;
				accumulate2AndDisconnect();
				return true;
			}
			case R.id.ftMenuAddFolder:
				frag.addPressed();
				break;

			case R.id.ftMenuMultichoice:
			{
				VM().liveSelection().invertMode(frag.meTab());
				return true;
			}

			case R.id.ftMenuRefresh:
				// Refresh starts only when the visible tab has no job running.
				if (frag.VM().currentJob() == null)
					frag.VM().fetchListData(true);
				else
					RXApp.cToast(NLocalized.localize("Connection is busy, try again later", "[droid]"));
				break;
			case R.id.ftMenuSavePreview:
                 if (frag.VM().liveProcessPreview().haveTMPPreview())
                 {
					 frag.mWebView.loadUrl("about:blank");
                     if (frag.VM().liveProcessPreview().instantSaveRemoteTMP())
                         RXApp.cToast(NLocalized.localize("Saved!", "[droid] ft"));
                     else
                         RXApp.cToast(NLocalized.localize("Can't save temp file to download folder!", "[droid] ft"));
                 }else
                 {
                     RXApp.cToast(NLocalized.localize("Already saved!", "[droid] ft"));
                 }
				 break;
		}
		// Add folder, refresh and save preview fall through to super. Home and multichoice return
		// true right away.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The fragment is picked by the view model's tab, not by the pager's current item. Returns
	 * null when there is no pager or the item is not a FileListFragment.
	 */
	public FileListFragment getVisibleFragment()
	{
		if (mViewPager != null)
		{
			int      pos = VM().liveTab().currentTab().index;
			Fragment f   = mPagerAdapter.getItem(pos);
			if (f instanceof FileListFragment)
				return (FileListFragment)f;
		}
		return null;
	}

	public FileListFragment getInVisibleFragment()
	{
		if (mViewPager != null)
		{
			int      pos = VM().liveTab().currentTab().anotherTabIndex;
			Fragment f   = mPagerAdapter.getItem(pos);
			if (f instanceof FileListFragment)
				return (FileListFragment)f;
		}
		return null;
	}

	/**
	 * The visible tab's job wins. The hidden tab is checked only when the visible one has none,
	 * and fragments not yet added are skipped.
	 */
	public FileListFragmentVM.percentJob percentJob()
	{
		FileListFragment vf = getVisibleFragment();
		if (vf.isAdded()) if (vf.VM().currentPercentJob() != FileListFragmentVM.percentJob.none) return vf.VM().currentPercentJob();

		FileListFragment iv = getInVisibleFragment();
		if (iv.isAdded()) if (iv.VM().currentPercentJob() != FileListFragmentVM.percentJob.none) return iv.VM().currentPercentJob();

		return FileListFragmentVM.percentJob.none;
	}

	/**
	 * Uses the same priority as percentJob, so the progress matches the job it reports.
	 */
	public com.evnezo.android.remotix.FT.LiveData.Tab.LDProgress percentProgress()
	{
		FileListFragment vf = getVisibleFragment();
		if (vf.isAdded()) if (vf.VM().currentPercentJob() != FileListFragmentVM.percentJob.none) return vf.VM().currentPercentProgress();

		FileListFragment iv = getInVisibleFragment();
		if (iv.isAdded()) if (iv.VM().currentPercentJob() != FileListFragmentVM.percentJob.none) return iv.VM().currentPercentProgress();

		return null;
	}

	/**
	 * The result carries the master_password flag to the caller. The connection and dialogs are
	 * dropped before the activity finishes.
	 */
	public void disconnect(CharSequence msg2Toast, boolean disconnectPwd)
	{
		MemLog.d("Viewer", "disconnect enter");
		if (msg2Toast != null)
			RXApp.cToast(msg2Toast.toString());

        getVisibleFragment().mWebView.loadUrl("about:blank");
		getInVisibleFragment().mWebView.loadUrl("about:blank");

		Bundle b = new Bundle();
		b.putBoolean("master_password", disconnectPwd);
		Intent  i = new Intent(); i.putExtras(b);

		setResult(555, i);

		Dispatcher.get().dropConnectionAndDialogs();
		finish();
		MemLog.d("Viewer", "disconnect finish");
	}

	private boolean mDoubleBackGateOpened = false;
	/**
	 * The first back press opens a 1000 ms gate. A second press inside it cancels the pending
	 * reset and disconnects. When the gate expires, the hint toast shows only if a connection
	 * still exists, and any exception in that task is swallowed.
	 */
	protected void accumulate2AndDisconnect()
	{
		if (mDoubleBackGateOpened)
		{
			mBackKeyHandler.removeCallbacksAndMessages(null);
			disconnect(NLocalized.localize("Disconnecting", "[droid] viewer toast"), false);
		}
		else
		{
			mDoubleBackGateOpened = true;
			mBackKeyHandler.postDelayed(()->
			{
				try
				{
					mDoubleBackGateOpened = false;
					if (Dispatcher.get().jConnection() != null)
						RXApp.cToast(NLocalized.localize("Tap twice for exit", "[droid] viewer toast"));
				}
				catch (Exception e)
				{
					return;
				}
			}, 1000);
		}
	}

	public void hideAllAppBarButtons()
	{
		mPendingMenuElements2Show = null;
		invalidateOptionsMenu();
	}

	public void showThisAppBarButtons(menu[] array)
	{
		mPendingMenuElements2Show = array;
		invalidateOptionsMenu();
	}

	/**
	 * Entries are matched by resource id. A null array matches nothing.
	 */
	private boolean checkExist(menu m, menu[] array)
	{
		if (array == null)
			return false;
		for(menu mn : array)
			if (m.id == mn.id)
				return true;
		return false;
	}



	static class PagerAdapter extends FragmentPagerAdapter
	{
		private ArrayList<FileListFragment> fragments = null;

		/**
		 * After recreation the FragmentManager already holds the restored list fragments. They are
		 * reused only when exactly two are found; otherwise getFragment builds new ones.
		 */
		PagerAdapter(FragmentManager fragmentManager)
		{
			super(fragmentManager);
			if (fragments == null)
			{
				fragments = new ArrayList<>();
				for (Fragment f : fragmentManager.getFragments())
					if (f instanceof FileListFragment)
						fragments.add((FileListFragment)f);
				if (fragments.size() != 2)
					fragments = null;
			}
		}

		/**
		 * Built lazily in tab order: local at index 0, rooted at external storage, and remote at
		 * index 1 with a null path. Positions must stay in line with tabs.index.
		 */
		FileListFragment getFragment(int position)
		{
			if (fragments == null)
			{
				fragments = new ArrayList<>();
				// fill fragments
				String localPath = Environment.getExternalStorageDirectory().getPath();

				fragments.add(new FileListFragmentLocal().initPath(localPath));
				fragments.add(new FileListFragmentRemote().initPath(null));
			}

			return fragments.get(position);
		}

		@Override public Fragment getItem(int position)
		{
			return getFragment(position);
		}
		/**
		 * The page count follows the tabs enum, which is two.
		 */
		@Override public int getCount() { return tabs.values().length; }
		@Override public CharSequence getPageTitle(int position)
		{
			return getFragment(position).uiName();
		}
	}
}
