package com.evnezo.NFoundation;

public class NSystemDirectories extends NObject {
	public NSystemDirectories(NObjectNonExistent nonExistent) {
		super(nonExistent);
	}
	
	/**
	 * Use this static accessor to obtain an instance. Every folder method returns an NString path
	 * rather than an NURL. Wrap it with NURL.fileURLWithPath when a file URL is needed.
	 */
	public static NSystemDirectories systemDirectories() {
		return new NSystemDirectories(null);
	}

	public native NString currentUserHomeFolder();
	
	public native NString currentUserDownloadsFolder();
	public native NString currentUserDesktopFolder();
	public native NString currentUserDocumentsFolder();
	public native NString currentUserVideosFolder();
	public native NString currentUserMusicFolder();
	public native NString currentUserPicturesFolder();
	
	public native NString currentUserTrueHomeFolder();
	
	/** The app's own files folder. */
	public NString documentsFolder() {
		android.content.Context c = (android.content.Context) NAndroidContext.globalContext().context();
		return NString.stringWithJString(c.getFilesDir().getAbsolutePath());
	}
	public native NString resourcesFolder();
	
	public native NString volumesFolder();
	
	public native NString externalStorageFolder();
	
	public native NString tempFolder();
	public native NString cacheFolder();
	
	public native NString logsFolder();
	
	public native NString exePath();
	
	public native NString windowsFolder();
	
	public native NString appFilesFolder(NString appId);
}
