package com.evnezo.NModules.Keychain;

import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;

public class NKeychainCloud extends NKeychain implements MKeychainCloud {

    /**
     * State codes 0 to 7, each distinct and without gaps.
     */
    public static final int _Off = 0;
    public static final int _Offline = 1;
    public static final int _WaitStorage = 2;
    public static final int _EmptyKeychain = 3;
    public static final int _NoPassword = 4;
    public static final int _WrongPassword = 5;
    public static final int _Syncing = 6;
    public static final int _ErrorOldVersion = 7;

    public NKeychainCloud(NObjectNonExistent nonExistent) {
        super(nonExistent);
    }

    /**
     * super(null) resolves to NKeychain(NObjectNonExistent), its only constructor; adding another
     * one-reference constructor there would make this call ambiguous. ctor0 then runs with the
     * given keychain, after the superclass constructor as Java requires.
     */
    public NKeychainCloud(NKeychain keychain) {
        super(null);
        ctor0(keychain);
    }

    private native void ctor0(NKeychain keychain);


    public native long countCredentials();

    public native boolean hasPassword();

    public native boolean checkPassword(NString test);

    public native int changePassword(NString newPassword);

    public native int setPassword(NString password, boolean rewriteExistingItems);

    public native int deleteKeychain();

    public native int state();

    public native void didChangeStateCB(Object obj, String cmd, boolean isAnimation);

    public native void didUpdateItemWithAttrsCB(Object obj, String cmd, boolean isAnimation);

    /**
     * Redeclared so this class supplies its own native query update and removal in place of
     * NKeychain's.
     */
    public native int setAttributesAndDataForQuery(NDictionary query, NDictionary attributes);

    public native int removeItemsForQuery(NDictionary query);
}
