package com.evnezo.NModules.Keychain;

import com.evnezo.NFoundation.NData;
import com.evnezo.NFoundation.NString;

/**
 * File path and encryption key setup; both setters return an int, and the key is raw NData.
 */
public interface MKeychainGeneric {

    public int setKeychainFilePath(NString filePath);

    public int setEncryptionKey(NData key);
}
