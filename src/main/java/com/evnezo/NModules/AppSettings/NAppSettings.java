package com.evnezo.NModules.AppSettings;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;

public class NAppSettings extends NObject {

    public NAppSettings(NObjectNonExistent nonExistent) {
        super(nonExistent);
    }

    /**
     * Two static accessors, localSettings and defaultSettings.
     */
    static public native NAppSettings localSettings();

    static public native NAppSettings defaultSettings();

    public native NString stringForKey(NString key);

    /**
     * Setters take the value first and the key second; setObjectForKey and setValueForKey have
     * identical parameters.
     */
    public native void setObjectForKey(NObject object, NString key);

    public native void setValueForKey(NObject object, NString key);

    public native NObject objectForKey(NString key);

    public native void removeObjectForKey(NString key);

    public native int synchronize();

    public native int setSettingsFilePath(NString filePath);

    /**
     * intForKey works in a Java int (32 bits) and integerForKey in a long (64 bits); a value above
     * 2147483647 fits only the integer pair.
     */
    public native int intForKey(NString key);

    public native void setIntForKey(int value, NString key);

    public native long integerForKey(NString key);

    public native void setIntegerForKey(long value, NString key);

    public native double doubleForKey(NString key);

    public native void setDoubleForKey(double value, NString key);

    public native boolean boolForKey(NString key);

    public native void setBoolForKey(boolean value, NString key);

    public native boolean containsKey(NString key);
}
