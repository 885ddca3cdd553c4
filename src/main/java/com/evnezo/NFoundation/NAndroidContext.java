package com.evnezo.NFoundation;

/**
 * Every method here is native; calling one before its native library is loaded throws
 * UnsatisfiedLinkError.
 */
public class NAndroidContext extends NObject {
    public NAndroidContext(NObjectNonExistent r) {
        super(r);
    }
    public native void performSelectorOnMainThread(NSelector selector);
    public native void performSelectorOnMainThreadAfterDelay(NSelector selector, int miliseconds);
    public native NInputStream assetStream(NString path);
    public native NString sourceDir();
    public native NString rf_Simple_TR_Message();
    public native static NAndroidContext globalContext();
    public native static NString definedLibABI();
    public native int getCertHash();
    public native Object context();
    
    
}
