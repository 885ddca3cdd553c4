/*
 * Redeclares all three parent queries as native, so JNI binds them to symbols named for this
 * class.
 */
package com.evnezo.NGraphics.GL;

import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NPoint;

public class NGLTabletPointEvent extends NGLTabletEvent {

	public NGLTabletPointEvent(NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	public native boolean isClickEvent();
	public native boolean isHoverEvent();	
	public native NPoint location();

}
