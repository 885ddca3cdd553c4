package com.evnezo.android.remotix;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.DiffUtil;

import com.evnezo.remotix.client.serverlist.RXCloudSettings;
import com.evnezo.remotix.client.serverlist.RXNetScanner;
import com.evnezo.remotix.client.settings.RFBServerSettings;
import com.evnezo.remotix.client.settings.RXCommonSettings;
import com.evnezo.remotix.client.settings.RXServerInfoConnection;

import java.util.ArrayList;

/**
 * DiffUtil callback over (uid, display text) pairs. Items match on the uid's string form and
 * contents on the text, both ignoring case.
 */
class UIDiffCallback extends DiffUtil.Callback
{
    /**
     * Lets the caller force a rebind of a row whose text is unchanged.
     */
    interface forcedInvalidator
    {
        boolean shouldInvalidateThisUID (trueUID uid);
    }
    
    ArrayList<Pair<trueUID, String> > oldList, newList;
    forcedInvalidator uidInvalidator = null;
    
    public UIDiffCallback (forcedInvalidator invalidator, ArrayList<Pair<trueUID, String> > _oldList, ArrayList<Pair<trueUID, String> > _newList) 
    {
        oldList = _oldList;
        newList = _newList;
        uidInvalidator = invalidator;
    }
    
    @Override
    public int getOldListSize() 
    {
        return oldList.size();
    }

    @Override
    public int getNewListSize() 
    {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) 
    {
        // Identity is trueUID.toString, so uids that render to the same string are treated as the
        // same row.
        return oldList.get(oldItemPosition).first.toString().equalsIgnoreCase(newList.get(newItemPosition).first.toString());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) 
    {
        if ( uidInvalidator != null )
        {
            // Checked against the old item's uid only. Returning true reports a change even when
            // the texts are equal.
            if ( uidInvalidator.shouldInvalidateThisUID(oldList.get(oldItemPosition).first) ) return false;
        }
        return oldList.get(oldItemPosition).second.equalsIgnoreCase(newList.get(newItemPosition).second);
    }
    
    static class trueUID
    {
        enum uidType
        {
            justStringWrapper,
            scannerUID,
            serverUID,
            scannerUIDServerAddress,
            unknown
        }
        
        uidType type = uidType.unknown;
        
        String scannerUID;
        String scannerType;
        String serverUID;
        String address;
        String commonID;
        String matchedStoredUID;

        public trueUID (RXNetScanner scanner) { scannerType = scanner.scannerType().jString(); type = uidType.scannerUID; scannerUID = scanner.scannerUID().jString(); serverUID = null; matchedStoredUID = null; }
        public trueUID (RXNetScanner scanner, RXCommonSettings serverSettings) 
        { 
            scannerType = scanner.scannerType().jString(); 

            if ( serverSettings instanceof RFBServerSettings )
            {
                RFBServerSettings rfbSettings = (RFBServerSettings)serverSettings;
                // address stays null for other settings types or a missing address, and that
                // selects serverUID below.
                if ( rfbSettings.address() != null ) address = rfbSettings.address().jString();
            }
            else if ( serverSettings instanceof RXCloudSettings )
            {
                address = serverSettings.humanReadableAddress().jString();    
            }
            
            // Stored entries, and entries without an address, are keyed by server uid alone.
            // Others are keyed by scanner uid plus address, so one server seen by two scanners
            // gives two rows.
            if ( scannerType.equalsIgnoreCase("kNetScannerTypeStored") || address == null )  type = uidType.serverUID;
            else                                                                             type = uidType.scannerUIDServerAddress; 
            
            serverUID = serverSettings.uid().jString();
            scannerUID = scanner.scannerUID().jString();
            matchedStoredUID = null;

            // Set only for unsaved settings whose matched stored uid still resolves in the server
            // list. toString never uses it.
            if ( !ServerListWrapper.isStored(serverSettings) )
            {
                RXServerInfoConnection serverInfoConnection = serverSettings.serverInfoConnection();
                if ( serverInfoConnection != null && serverInfoConnection.hasMatchedStored() )
                {
                    RXCommonSettings storedSettings = ServerListWrapper.getServerList().findServer(serverInfoConnection.matchedStoredUID());
                    if ( storedSettings != null ) matchedStoredUID = storedSettings.uid().jString();
                }   
            }
        }
        public trueUID (String wrapper) {type = uidType.justStringWrapper; commonID = wrapper;}
        
        @Override
        public String toString()
        {
            switch (type)
            {
                case justStringWrapper        : return commonID; 
                case scannerUID               : return scannerUID;
                case serverUID                : return serverUID;
                case scannerUIDServerAddress  : return scannerUID + address; 
                // unknown uses Object.toString, which differs for each instance, so such rows
                // never match another.
                default                       : return super.toString();
            }
        }
    }
}
