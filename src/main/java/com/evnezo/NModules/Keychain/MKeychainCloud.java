package com.evnezo.NModules.Keychain;

import com.evnezo.NFoundation.NString;

/**
 * Cloud keychain operations; NKeychainCloud implements every member natively.
 */
public interface MKeychainCloud {

    public long countCredentials();

    public boolean hasPassword();

    public boolean checkPassword(NString test);

    public int changePassword(NString newPassword);

    public int setPassword(NString password, boolean rewriteExistingItems);

    public int deleteKeychain();

    /**
     * NKeychainCloud declares named int codes _Off through _ErrorOldVersion alongside this int
     * result.
     */
    public int state();

    public void didChangeStateCB(Object obj, String cmd, boolean isAnimation);

    public void didUpdateItemWithAttrsCB(Object obj, String cmd, boolean isAnimation);
}
