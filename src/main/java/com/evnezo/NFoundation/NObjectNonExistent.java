/*
 * Has a private constructor and no members, so no instance of it is ever made.
 */
package com.evnezo.NFoundation;

/** Marker type of NObject's one constructor; only ever passed as null. */
public final class NObjectNonExistent {
	private NObjectNonExistent() {
	}
}
