// Stand-in for AndEngine's Scene: the root entity. A touch goes to the last registered touch area that
// contains it and consumes it, else to the scene's touch listener.
package org.andengine.entity.scene;

import java.util.ArrayList;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.shape.Shape;
import org.andengine.input.touch.TouchEvent;

public class Scene extends Entity {

    private final ArrayList<Shape> mTouchAreas = new ArrayList<Shape>();
    private IOnSceneTouchListener mOnSceneTouchListener;
    private SpriteBackground mBackground;

    public Scene() {
        super(0, 0);
    }

    public void setOnSceneTouchListener(final IOnSceneTouchListener pOnSceneTouchListener) {
        mOnSceneTouchListener = pOnSceneTouchListener;
    }

    public void setBackground(final SpriteBackground pBackground) {
        mBackground = pBackground;
    }

    public void registerTouchArea(final Shape pTouchArea) {
        mTouchAreas.add(pTouchArea);
    }

    /** pSceneTouchEvent is in scene (camera) coordinates; areas get coordinates local to themselves. */
    public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
        final float x = pSceneTouchEvent.getX();
        final float y = pSceneTouchEvent.getY();
        for (int i = mTouchAreas.size() - 1; i >= 0; i--) {
            final Shape area = mTouchAreas.get(i);
            if (area.contains(x, y) && area.onAreaTouched(pSceneTouchEvent, x - area.getX(), y - area.getY())) {
                return true;
            }
        }
        return mOnSceneTouchListener != null && mOnSceneTouchListener.onSceneTouchEvent(this, pSceneTouchEvent);
    }
}
