package com.evnezo.android.remotix.UserInput.NRecognizer;

import android.graphics.PointF;
import android.os.Parcelable;

import com.evnezo.NFoundation.NPoint;

/**
 * A PointF with a millisecond timestamp. Pointer.speed() also returns one, holding px-per-ms
 * velocity with ms 0.
 */
public class PointFT extends PointF{
    public final Parcelable.Creator<PointF> CREATOR = null;
    public long ms;
    public PointFT(float x, float y, long ms){
        super(x, y);
        this.ms = ms;
    }
    public PointFT(PointFT point){
        super(point.x, point.y);
        this.ms = point.ms;
    }

    @Override
    public String toString(){
        return "PointFT("+x+", "+y+", "+ms+")";
    }

    public void set(float x, float y, long ms){
        super.set(x, y);
        this.ms = ms;
    }

    /**
     * Copies the values instead of sharing the object, so later changes to the source point don't
     * carry over.
     */
    void set(PointFT point){
        super.set(point.x, point.y);
        this.ms = point.ms;
    }

    public NPoint getNPoint(){
        return new NPoint(this.x, this.y);
    }

}
