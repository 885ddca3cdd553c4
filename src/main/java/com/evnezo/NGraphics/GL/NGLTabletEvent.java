/*
 * Tablet input event type under NGLEvent; its click, hover and location queries are native methods
 * with no Java body.
 */
package com.evnezo.NGraphics.GL;

import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NPoint;

public class NGLTabletEvent extends NGLEvent {

	public NGLTabletEvent(NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	public native boolean isClickEvent();
	public native boolean isHoverEvent();
	public native NPoint location();
}
