package com.evnezo.android.remotix.UserInput.NRecognizer;

import android.graphics.PointF;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds every pointer of one gesture and derives center, shift, speed and zoom from the positions
 * each Pointer keeps per moment. Removed pointers stay in the map, flagged, until trimRemoved
 * runs.
 */
public class PointerSet  {
	
	public enum precision{
		exact,
		smooth,
	}//end precision enum
	
	public enum moments {
		start,
		setChanged,
		
		longTapConfirmed,
		moveConfirmed,
		zoomConfirmed,
		
		current
	}//end moments enum
	
	//**** external getters/setters
	public int buttonState() {
		// The count includes removed pointers, so a lifted pointer still in the map makes this
		// return 0.
		if(pointerCount() == 1) {
			for(HashMap.Entry<Integer, Pointer> entry: pointers.entrySet()) {
				return entry.getValue().getButtonState();
			}
		}
		
		return 0;
	}//end buttonState
	
	/**
	 * The flag is kept even when no pointer is active; only active pointers get the stamp.
	 */
	void confirm(moments when) {
		confirmations.put(when, true);
		
		for (int id : pointers.keySet()) {
			if (pointers.get(id).isRemoved() == false) {
				pointers.get(id).confirm(when);
			}
		}//end for
	}//end confirm
	
	/**
	 * Only the three confirmation moments are seeded in the constructor; any other key unboxes
	 * null and throws.
	 */
	public boolean isConfirmed(moments when) {
		return confirmations.get(when);
	}//end isConfirmed
	
	public boolean dropConfirmation(moments when) {
		// Returns the previous flag, so the same seeding rule applies.
		return confirmations.put(when, false);
	}//end dropConfirmation
	
	// **** fields
	
	private HashMap<Integer, Pointer> pointers;
	
	private HashMap<moments, Boolean> confirmations;
	
	private HashMap <moments, Float> maxZoomShift;
	
	public static float distance(PointF a, PointF b) {
		return PointF.length(a.x - b.x, a.y - b.y);
	}//end of distance
	
	public int pointerCount(){
		return pointers.size();
	}//end pointerCount
	
	/**
	 * Re-bases each active pointer on the new set and restarts the since-setChanged zoom shift at
	 * 0, while the since-start maximum keeps growing.
	 */
	private void setChanged() {
		for (int id: pointers.keySet()) {
			if (pointers.get(id).isRemoved() == false) {
				pointers.get(id).setChanged(this);
			}
		}//end of for
		
		maxZoomShift.put(moments.setChanged, (float) 0);
	}//end of setChanged
	
	void addPointer(int pointerId, float x, float y, long ms, int state){
		pointers.put(pointerId, new Pointer(x, y, ms, state));
		setChanged();
	}//end addPointer
	
	void updatePointer(int pointerId, float x, float y, long ms) {
		if (pointers.containsKey(pointerId)) {
			pointers.get(pointerId).update(x, y, ms);
		}
		
		// Tracks the largest change in any active pointer's distance from the center. For example,
		// 50 at setChanged and 80 now gives a shift of 30.
		if (activePointers() > 1) {
			PointFT start  = center(moments.setChanged, false);
			PointFT current = center(moments.current, false);
			
			for (int id: pointers.keySet()) {
				if (pointers.get(id).isRemoved() == false) {
					if (pointers.get(id).points == null) {
						continue;
					}
					
					float dOrig = distance(
							start,
							pointers.get(id).points.get(moments.setChanged));
					
					float dCur = distance(
							current,
							pointers.get(id).points.get(moments.current));
					
					float dShift = Math.abs(dOrig - dCur);
					
					maxZoomShift.put(moments.setChanged
							,Math.max(maxZoomShift.get(moments.setChanged), dShift));
					maxZoomShift.put(moments.start
							,Math.max(maxZoomShift.get(moments.start), dShift));
				}
			}//end for
		}//end if
	}//end updatePointer
	
	void removePointer(int pointerId) {
		// Marks the pointer rather than deleting it, so centers that include removed pointers
		// still see its last position.
		if (pointers.containsKey(pointerId)) pointers.get(pointerId).remove();
		setChanged();
	}//end removePointer
	
	void trimRemoved(){
		// Removing through the iterator avoids ConcurrentModificationException.
		for(Iterator<Map.Entry<Integer, Pointer>> it = pointers.entrySet().iterator(); it.hasNext();) {
			Map.Entry<Integer, Pointer> entry = it.next();
			if(entry.getValue().isRemoved()) it.remove();
		}//end of for
	}//end trimRemoved
	
	// **** helper algs
	public int activePointers(){
		int count = 0;
		for (int id: pointers.keySet()) {
			if (pointers.get(id).isRemoved() == false) count++;
		}//end of for
		
		return count;
	}//end activePointers
	
	public boolean allWithinMoveThreshold(float threshold, moments since) {
		for (int id: pointers.keySet()) {
			if (pointers.get(id).maxDistance.get(since) > threshold) return false;
		}//end of for
		
		return true;
	}//end allWithinMoveThreshold
	
	public boolean allWithinZoomThreshold(float threshold, moments since) {
		// Only start and setChanged are seeded, so other moments throw here.
		return (maxZoomShift.get(since) <= threshold);
	}//end allWithinZoomThreshold
	
	// **** Characteristics calculation methods
	public PointFT center (moments when, boolean with_removed) {
		// Averages the positions at one moment, stamped with the latest ms. For example, (0,0) and
		// (4,2) give (2,1). With no matching points it returns (0,0,0).
		float sum_x = 0, sum_y = 0;
		long latest_ms = 0;
		int count = 0;
		
		for (HashMap.Entry<Integer, Pointer> entry: pointers.entrySet()) {
			int id = entry.getKey();
			Pointer pointer = entry.getValue();
			
			if (with_removed == false && pointer.isRemoved()) continue;
			
			PointFT p = pointers.get(id).points.get(when);
			
			if (p != null) {
				sum_x += p.x;
				sum_y += p.y;
				latest_ms = Math.max(latest_ms, p.ms);
				count++;
			}
		}//end of for
		
		if (count > 0) return new PointFT(sum_x / count, sum_y / count, latest_ms);
		return new PointFT(0, 0, 0);
	}//end center
	
	public PointFT getMoveShift(precision p){
		PointFT start_center, cur_center, shift = new PointFT(0, 0, 0);
		
		// exact measures from the last set change, smooth from the move confirmation.
		switch (p) {
			case exact:
				start_center = center (moments.setChanged, true);
				break;
			
			case smooth:
			default:
				start_center = center (moments.moveConfirmed, true);
				break;
		}//end switch
		
		cur_center   = center (moments.current, true);
		
		shift.x = cur_center.x - start_center.x;
		shift.y = cur_center.y - start_center.y;
		
		return shift;
	}//end getMoveShift
	
	/**
	 * Mean speed of active pointers; zero when none are active.
	 */
	public PointFT getMoveSpeed() {
		PointFT speed = new PointFT(0, 0, 0);
		int count = 0;
		
		for (HashMap.Entry<Integer, Pointer> entry: pointers.entrySet()) {
			Pointer pointer = entry.getValue();
			
			if (pointer.isRemoved()) continue;
			PointFT p = pointer.speed();
			
			speed.x += p.x;
			speed.y += p.y;
			
			count++;
		}//end of for
		
		if (count != 0) {
			speed.x /= count;
			speed.y /= count;
		}//end if
		
		return speed;
	}//end getMoveSpeed
	
	public float getZoomRatio(precision p) {
		// The map size includes removed pointers.
		if (pointers.size() == 1) return 1;
		
		moments start;
		switch (p) {
			case exact:
				start = moments.setChanged;
				break;
			
			case smooth:
			default:
				start = moments.zoomConfirmed;
				break;
		}//end switch
		
		PointFT start_center = center (start     , true);
		PointFT cur_center   = center (moments.current, true);

        // Ratio of summed distances to the center. Two fingers 50 from the center at start and 100
        // now give 2. A zero start sum, including an empty set, gives positive infinity.
        float dStart     = 0,
              dEnd       = 0,
              ratio      = 0;

        for (int id: pointers.keySet()) {
        	if (pointers.get(id).isRemoved()) continue;
            dStart     += distance(start_center, pointers.get(id).points.get(start));
            dEnd       += distance(cur_center  , pointers.get(id).points.get(moments.current));
        }//end for

         if (dStart == 0) ratio = Float.POSITIVE_INFINITY;
         else ratio = dEnd / dStart;

        return ratio;
	}//end getZoomRatio
	
	
	
	// **** construction and timestamps
	
	PointerSet() {
		pointers      = new HashMap<Integer, Pointer>();
		confirmations = new HashMap<moments , Boolean>();
		maxZoomShift  = new HashMap<moments , Float>();
		
		confirmations.put(moments.moveConfirmed, false);
		confirmations.put(moments.zoomConfirmed, false);
		confirmations.put(moments.longTapConfirmed, false);
		
		maxZoomShift.put(moments.start, (float)0);
		maxZoomShift.put(moments.setChanged, (float)0);
	}//end constructor
	
	void copyTimeStamp (PointerSet o, moments when) {
		// Pairs entries by their position in each map's key order and does nothing when the sizes
		// differ.
		if (pointers.size() == o.pointers.size()) {
			Object[] keys = pointers.keySet().toArray();
			Object[] okeys = o.pointers.keySet().toArray();
			
			for (int i = 0; i < pointers.size(); i++) {
				pointers.get(keys[i]).points.get(when).ms =
						o.pointers.get(okeys[i]).points.get(when).ms;
			}//end for
		}//end if
	}//end copyTimeStamp
}//end class PointerSet
