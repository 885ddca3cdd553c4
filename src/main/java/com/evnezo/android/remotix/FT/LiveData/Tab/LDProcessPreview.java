package com.evnezo.android.remotix.FT.LiveData.Tab;

import android.os.Environment;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NFileManager;
import com.evnezo.NFoundation.NString;
import com.evnezo.android.remotix.FT.FTViewer;
import com.evnezo.remotix.client.MRXPFileClient;
import com.evnezo.remotix.client.MRXPFileJobSession;
import com.evnezo.remotix.client.MRXPFileJobWithResult;
import com.evnezo.remotix.client.RXPFileDirEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

/**
 * Remote entries are downloaded into a temporary file before preview. Local entries are reported
 * by path directly.
 */
public class LDProcessPreview extends LDWithTimer {
    public LDProcessPreview(FileListFragmentVM vm) {
        super(vm);
    }

    private String mTmpPath;
    private String mLocalPath;

    public void getContent(RXPFileDirEntry item, String dir) {
        String remoteFilePathAbs = mVM.livePath().path2file(item.name().jString());

        if (mVM.tab() == FTViewer.tabs.remote) {
            NString pathToSync = NString.stringWithJString(remoteFilePathAbs);
            NString dirPathAbs = NString.stringWithJString(dir);
            NString expectedLocalFilePath = dirPathAbs.stringByAppendingPathComponent(item.name());
            // Any running job is cancelled before the download replaces it as current job.
            mVM.cancelCurrentJob(true);

            mTmpPath = expectedLocalFilePath.jString();

            MRXPFileClient fileClient = FTViewer.getRXPFileClient();
            if (fileClient == null)
                return;

            // The session receives into dirPathAbs, so the file is expected at dir/name, the same
            // path stored in mTmpPath.
            MRXPFileJobSession job = fileClient.startReceiveSession(NArray.arrayWithObject(pathToSync), dirPathAbs);
            if (job == null) {
                setValue(new LDProgress(mTmpPath, LDProgress.RESULT_ERROR));
                return;
            }
            job.didFinishCB(this, "previewDownloadJobCB", true);

            mVM.setCurrentJob(job);
            setValue(new LDProgress(mTmpPath, LDProgress.RESULT_INIT));
            startTimer();
            job.start();
        } else {
            // Local files need no transfer and are posted at once with result 0.
            mLocalPath = remoteFilePathAbs;
            setValue(new LDProgress(mLocalPath, 0));
        }
    }

    public void previewDownloadJobCB(MRXPFileJobWithResult session, int result, NString error) {
        cancelTimer(false);
        mVM.setCurrentJob(null);

        setValue(new LDProgress(mTmpPath, result));
    }

    /**
     * Only the downloaded copy is removed. A local or saved file is never deleted here, because
     * instantSaveRemoteTMP clears mTmpPath.
     */
    public void clearTmp() {
        if (mTmpPath != null && !mTmpPath.isEmpty()) {
            NFileManager fm = NFileManager.defaultManager();
            fm.removeItemAtPath(NString.stringWithJString(mTmpPath));
        }

        mTmpPath = null;
        mLocalPath = null;
    }

    public String makeActivityTitle() {

        if (mTmpPath != null && !mTmpPath.isEmpty())
            return NString.stringWithJString(mTmpPath).lastPathComponent().jString();

        if (mLocalPath != null && !mLocalPath.isEmpty())
            return NString.stringWithJString(mLocalPath).lastPathComponent().jString();

        return "File preview";
    }

    /**
     * A non-null mTmpPath wins even when empty.
     */
    public String path() {
        if (mTmpPath != null)
            return mTmpPath;

        return mLocalPath;
    }

    public boolean haveTMPPreview() {
        return mTmpPath != null && !mTmpPath.isEmpty();
    }

    /**
     * Moves the temp file into the public Downloads folder under the same name. FileOutputStream
     * truncates any existing file with that name.
     */
    public boolean instantSaveRemoteTMP() {
        try {
            File downloaded = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

            File srcFile = new File(mTmpPath);
            String name = srcFile.getName();
            File destFile = new File(downloaded, name);

            if (moveFile(srcFile, destFile)) {
                mLocalPath = destFile.getAbsolutePath();
                // Clearing mTmpPath hands ownership to mLocalPath, so clearTmp will not delete the
                // saved copy.
                mTmpPath = null;
                setValue(new LDProgress(mLocalPath, 0));
                return true;
            }
        } catch (Exception e) {
        }

        // On any failure the temp path is posted again with 0, and the preview stays on the temp
        // file.
        setValue(new LDProgress(mTmpPath, 0));
        return false;
    }

    /**
     * Copy then delete, so it also works across filesystems where a plain rename would not.
     */
    private boolean moveFile(File sourceFile, File destFile) {
        try (FileChannel destination = new FileOutputStream(destFile).getChannel();
             FileChannel source = new FileInputStream(sourceFile).getChannel()) {
            source.transferTo(0, source.size(), destination);
            source.close();
            sourceFile.delete();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public int getTimerDelay() {
        // Previews poll faster than copies: every 111 ms, about 9 updates a second.
        return 111;
    }
}
