package com.evnezo.NFoundation;

import android.content.Context;

/**
 * Every method here but the context accessors is native; calling one before its native library is
 * loaded throws UnsatisfiedLinkError.
 */
public class NAndroidContext extends NObject {
    public NAndroidContext(NObjectNonExistent nonExistent) {
        super(nonExistent);
    }

    private static NAndroidContext sGlobal;
    private Context mContext;

    /** The application hands its context in when it starts. */
    public static void setContext(Context context) {
        sGlobal = new NAndroidContext(null);
        sGlobal.mContext = context;
    }

    public native void performSelectorOnMainThread(NSelector selector);
    public native void performSelectorOnMainThreadAfterDelay(NSelector selector, int miliseconds);
    public native NInputStream assetStream(NString path);
    public native NString sourceDir();
    public native NString rf_Simple_TR_Message();
    public static NAndroidContext globalContext() {
        return sGlobal;
    }
    public native static NString definedLibABI();
    public native int getCertHash();
    public Object context() {
        return mContext;
    }
    
    
}
