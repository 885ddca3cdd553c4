package com.evnezo.NNetwork;

/**
 * Network rate figures of a transport destination (RXPTransportDest.networkRateInfo); no Java
 * caller uses its members.
 */
public interface MNetworkRateInfo {
}
