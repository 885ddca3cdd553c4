package com.evnezo.NGraphics.GL;

import com.evnezo.NFoundation.NObjectNonExistent;

/**
 * A GL control whose event handling and non-atomic setters are all native; this class adds no Java
 * logic of its own.
 */
public class NGLButton extends NGLControl {

    /**
     * Only forwards to the NGLControl constructor; nothing else is set up on the Java side.
     */
    public NGLButton(NObjectNonExistent nonExistent) {
        super(nonExistent);
    }

    public native boolean isOnOff();
    public native void setIsOnOff(boolean newValue);

    public native boolean isOn();
    public native void setIsOn(boolean newValue);

    public native boolean isPushed();
    public native void setIsPushed(boolean newValue);

    public native void setIsOnOffNonatomic(boolean isOnOff);

    public native void setIsOnNonatomic(boolean isOn);

    @Override
    public native void setEnabledNonatomic(boolean enabled);

    @Override
    public native void setTextureFilteringModeNonatomic(int mode);

    /**
     * Both callbacks share the (Object, String, boolean) shape used by the other ...CB methods.
     */
    public native void buttonPushedCB(Object obj, String selector, boolean isAnimated);

    public native void doubleClickedCB(Object obj, String selector, boolean isAnimated);

    @Override
    public native void handleMouseEvent(NGLMouseEvent event);

    @Override
    public native void handleMultiTouchEvent(NGLMultiTouchEvent event);

    @Override
    public native void handleHiLevelEvent(NGLHiLevelEvent event);
}
