package com.evnezo.android.remotix.UserInput.NRecognizer;

import java.util.HashMap;

/**
 * One touch pointer's snapshots, keyed by moment. start, setChanged and current always exist, and
 * confirmation moments exist only while confirmed. maxDistance holds the farthest travel from
 * start and from setChanged.
 */
public class Pointer {
    HashMap<PointerSet.moments, PointFT> points = new HashMap<PointerSet.moments, PointFT>();
    HashMap<PointerSet.moments, Float> maxDistance = new HashMap<PointerSet.moments, Float>();
    private boolean removed = false;
    private SpeedQueue speedQueue = new SpeedQueue();

    private int createTimeButtonState = 0;

    /**
     * Ring buffer of the last five per-step velocities in px per ms. pushes counts every push, so
     * pushes % 5 is the next slot to overwrite.
     */
    private class SpeedQueue {
        final int QUEUE_LENGTH = 5;
        final int SPEED_LIMIT = 5000;
        float[] queueX = new float[QUEUE_LENGTH];
        float[] queueY = new float[QUEUE_LENGTH];
        private int pushes = 0;
        public void push(PointFT oldEvent, PointFT newEvent) {
            if (newEvent.ms == oldEvent.ms) {
                // equal timestamps would divide by a zero time delta
                return;
            }
            queueX[pushes % QUEUE_LENGTH] = (newEvent.x - oldEvent.x) / (newEvent.ms - oldEvent.ms);
            queueY[pushes % QUEUE_LENGTH] = (newEvent.y - oldEvent.y) / (newEvent.ms - oldEvent.ms);
            pushes++;
        }
        public PointFT average() {
            float sumX = 0;
            float sumY = 0;
            // Before five pushes only the filled slots are summed; after that every slot is used
            // and order doesn't matter. For example, velocities 1, 2, 3 average to 2.
            for (int i = 0; i < QUEUE_LENGTH && i < pushes; i++) {
                sumX += queueX[i];
                sumY += queueY[i];
            }

            if (pushes == 0) {
                return new PointFT(0, 0, 0);
            }
            return new PointFT(sumX / Math.min(QUEUE_LENGTH, pushes),
                    sumY / Math.min(QUEUE_LENGTH, pushes),
                    0);
        }
    }

    int getButtonState() {
        return createTimeButtonState;
    }

    public void update(float x, float y, long ms){
        // A removed pointer stays in its set but is frozen at its last position.
        if (removed) { return;}

        PointFT current = points.get(PointerSet.moments.current);
        // The copy must be taken before set(), because current is changed in place.
        PointFT prev = new PointFT(current);
        current.set(x, y, ms);
        speedQueue.push(prev, current);

        // recalculate max distance since start

        maxDistance.put(PointerSet.moments.start,
                Math.max(maxDistance.get(PointerSet.moments.start ),
                        PointerSet.distance(points.get(PointerSet.moments.start), current)));
        // recalculate max distance since point set changed
        maxDistance.put(PointerSet.moments.setChanged,
                Math.max(maxDistance.get(PointerSet.moments.setChanged ),
                        PointerSet.distance(points.get(PointerSet.moments.setChanged), current)));

    }

    void setChanged(PointerSet parent){
        PointFT currentPoint = points.get(PointerSet.moments.current);

        points.get(PointerSet.moments.setChanged).set(currentPoint);
        maxDistance.put(PointerSet.moments.setChanged, 0f);
        // Each confirmation point is moved to the current position while the parent set still has
        // that gesture confirmed, and dropped otherwise.
        for (PointerSet.moments moment : new PointerSet.moments[]{PointerSet.moments.longTapConfirmed, PointerSet.moments.moveConfirmed, PointerSet.moments.zoomConfirmed}){
            if (parent.isConfirmed(moment)){
                points.put(moment, new PointFT(currentPoint));
            }else{
                points.remove(moment);
            }
        }
    }
    void confirm(PointerSet.moments gestureMoment){
        PointFT currentCoords = points.get(PointerSet.moments.current);
        PointFT newCoords = new PointFT(currentCoords.x, currentCoords.y, currentCoords.ms);
        points.put(gestureMoment, newCoords);
    }

    public void remove(){
        removed = true;
    }

    public boolean isRemoved(){
        return removed;
    }

    public PointFT speed() {
        return speedQueue.average();
    }

    public Pointer(float x, float y, long ms, int buttonState){
        this.createTimeButtonState = buttonState;
        points.put(PointerSet.moments.start, new PointFT(x, y, ms));
        points.put(PointerSet.moments.setChanged, new PointFT(x, y, ms));
        points.put(PointerSet.moments.current, new PointFT(x, y, ms));
        maxDistance.put(PointerSet.moments.start, 0f);
        maxDistance.put(PointerSet.moments.setChanged, 0f);
    }



}
