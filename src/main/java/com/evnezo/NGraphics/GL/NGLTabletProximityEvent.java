/*
 * A second NGLTabletEvent subtype that, like the point event, overrides all three queries with
 * native methods of its own.
 */
package com.evnezo.NGraphics.GL;

import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NPoint;

public class NGLTabletProximityEvent extends NGLTabletEvent {

	public NGLTabletProximityEvent(NObjectNonExistent nonExistent) {
		super(nonExistent);
	}
	
	public native boolean isClickEvent();
	public native boolean isHoverEvent();	
	public native NPoint location();

}
