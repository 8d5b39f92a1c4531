// Stand-in for AndEngine's rectangular shapes: an entity with a width and height that can be a touch area
// (Scene.registerTouchArea).
package org.andengine.entity.shape;

import org.andengine.entity.Entity;
import org.andengine.input.touch.TouchEvent;

public class Shape extends Entity {

    protected float mWidth;
    protected float mHeight;

    public Shape(final float pX, final float pY, final float pWidth, final float pHeight) {
        super(pX, pY);
        mWidth = pWidth;
        mHeight = pHeight;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    public void setWidth(final float pWidth) {
        mWidth = pWidth;
    }

    public float getWidthScaled() {
        return mWidth * getScaleX();
    }

    public float getHeightScaled() {
        return mHeight * getScaleY();
    }

    /** The unscaled rectangle from the position, in scene coordinates. */
    public boolean contains(final float pX, final float pY) {
        return pX >= getX() && pX <= getX() + mWidth && pY >= getY() && pY <= getY() + mHeight;
    }

    /** Only shapes registered with Scene.registerTouchArea get touches; by default they do not consume them. */
    public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX,
            final float pTouchAreaLocalY) {
        return false;
    }
}
