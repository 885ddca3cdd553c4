package com.evnezo.NGraphics.GL;

import com.evnezo.NFoundation.NIntSize;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;

/**
 * Instances come from stateManager(context), and context() returns that context.
 */
public class NGLStateManager extends NObject {

    public NGLStateManager(NObjectNonExistent nonExistent) {
        super(nonExistent);
    }

    static public native NGLStateManager stateManager(NGLContext context);

    public native NGLContext context();

    /**
     * Both limits come back as an NIntSize carrying width and height, not a single edge length.
     */
    public native NIntSize getMaxTextureSize();

    public native NIntSize getMaxViewportSize();

    public native int graphicsAPI();

    public native boolean isFrameBufferSupported();

    public native int getMaxVertexUniformComponents();

    public native int getMaxFragmentUniformComponents();

    public native NGLProgram createProgram();

    public native NGLVertexBuffer createVertexBuffer();

    public native NGLFrameBuffer createFrameBuffer();

    public native NGLTexture createTexture();

    /**
     * Each add...ToPool here has a matching remove...FromPool taking the same type; undo an add
     * with the remove of the same kind.
     */
    public native void addModelToPool(NGLModel model);

    public native void removeModelFromPool(NGLModel model);

    public native void addTextureToPool(NGLTexture tex);

    public native void removeTextureFromPool(NGLTexture tex);

    public native void addFrameBufferToPool(NGLFrameBuffer fb);

    public native void removeFrameBufferFromPool(NGLFrameBuffer fb);

    public native void addEffectToPool(NGLEffect effect);

    public native void removeEffectFromPool(NGLEffect effect);

    public native void invalidateState();

    public native int setPolygonOffset(boolean enabled);

    public native int setScissorTest(boolean enabled);

    /**
     * This is the only setter with an explicit force flag.
     */
    public native int setViewPort(int x, int y, int width, int height, boolean force);

    public native int setLineWidth(float width);

    /**
     * Blend is read and written as an int, unlike the boolean depth-test, depth-mask and cull
     * flags, so pass back the int from blend() rather than a boolean.
     */
    public native int blend();

    public native int setBlend(int enabled);

    public native int setBlendFunc(int sRGB, int dRGB, int sAlpha, int dAlpha);

    public native void pushBlend();

    public native void popBlend();

    public native int setStencilTest(boolean enabled);

    public native int setStencilCompareFunc(int nfunc, int nref, int nmask);

    public native int setStencilChangeFunc(int nfail, int znfail, int npass);

    public native int setStencilMask(int value);

    public native int setStencilClearValue(int value);

    public native boolean depthTest();

    public native int setDepthTest(boolean enabled);

    public native boolean depthMask();

    public native int setDepthMask(boolean enabled);

    public native void setClearColor(final float r, final float g, final float b, final float a);

    public native int beginRendering();

    public native int clearBuffer(int mask);

    public native int setMainFrameBuffer();

    public native NGLFrameBuffer currentFrameBuffer();

    public native int setFrameBuffer(NGLFrameBuffer frameBuffer);

    public native void onResetContext();

    public native void onLostContext();

    public native void cleanup();

    public native boolean isExtensionSupported(int extension);

    public native boolean cullFace();
    public native int setCullFace(boolean flag);

    public native boolean frontFaceCCW();
    public native int setFrontFaceCCW(boolean flag);
}
