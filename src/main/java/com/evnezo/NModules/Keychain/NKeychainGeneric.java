package com.evnezo.NModules.Keychain;

import com.evnezo.NFoundation.NData;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;

/**
 * Overrides only NKeychain's query-based write and removal; the service and identifier methods are
 * inherited unchanged.
 */
public class NKeychainGeneric extends NKeychain implements MKeychainGeneric {

    public NKeychainGeneric(NObjectNonExistent nonExistent) {
        super(nonExistent);
    }

    public native int setKeychainFilePath(NString filePath);

    public native int setEncryptionKey(NData key);

    public native int setAttributesAndDataForQuery(NDictionary query, NDictionary attributes);

    public native int removeItemsForQuery(NDictionary query);
}
