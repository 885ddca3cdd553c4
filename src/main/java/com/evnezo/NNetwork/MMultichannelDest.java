package com.evnezo.NNetwork;

/**
 * The multichannel side of a transport destination (RXPTransportDest.mcDest); no Java caller uses
 * its members.
 */
public interface MMultichannelDest {
}
