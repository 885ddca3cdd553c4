package com.evnezo.android.remotix;

/** The short name under which the code calls RemotixUtils. */
public abstract class u extends RemotixUtils {
}
