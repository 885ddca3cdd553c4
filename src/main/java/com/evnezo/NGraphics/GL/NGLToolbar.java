package com.evnezo.NGraphics.GL;

import com.evnezo.NFoundation.NObjectNonExistent;

/**
 * A sprite that holds a second sprite as its more-indicator; layout and event handling are native.
 */
public class NGLToolbar extends NGLSprite {

    public NGLToolbar(NObjectNonExistent nonExistent) {
        super(nonExistent);
    }

    public native NGLSprite moreIndicator();
    public native void setMoreIndicator(NGLSprite newValue);

    public native void doubleClickedCB(Object obj, String selector, boolean isAnimated);

    @Override
    public native void layoutSubObjects();

    @Override
    public native void handleMouseEvent(NGLMouseEvent event);

    @Override
    public native void handleHiLevelEvent(NGLHiLevelEvent event);

    /**
     * Same (Object, String, boolean) callback shape as doubleClickedCB.
     */
    public native void moreIndicatorVisibilityChangedCB(Object obj, String selector, boolean isAnimated);
}
