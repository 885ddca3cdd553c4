package com.evnezo.remotix.client;

/**
 * Handler registered on RXPTransportSrc by tag; no Java caller uses its members.
 */
public interface MRXPTransportCallback {
}
