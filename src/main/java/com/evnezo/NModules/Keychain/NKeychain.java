package com.evnezo.NModules.Keychain;

import com.evnezo.NFoundation.NData;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;

/**
 * Items are addressed three ways: by service name, by identifier, or by a query dictionary.
 */
public class NKeychain extends NObject {

    public NKeychain(NObjectNonExistent nonExistent) {
        super(nonExistent);
    }

    static public native NKeychain defaultKeychain();

    public native NDictionary attributesForService(NString service);

    public native int setAttributesAndDataForService(NString service, NDictionary attributes, NData data);

    public native NData dataForIdentifier(NString identifier);

    /**
     * Data comes before the identifier here, while setAttributesAndDataForService takes the
     * service first; check the argument order when switching between them.
     */
    public native int setDataForIdentifier(NData data, NString identifier);

    public native NData dataForService(NString service);

    public native int setAttributesAndDataForQuery(NDictionary query, NDictionary attributes);

    public native int removeItemForService(NString service);

    public native int removeItemForIdentifier(NString identifier);

    public native int removeItemsForQuery(NDictionary query);
}
