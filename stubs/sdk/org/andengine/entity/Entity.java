// Stand-in for AndEngine's Entity: keeps position, scale, alpha, colour, visibility, z-index and children
// (nothing is drawn) and, on each engine tick, runs its modifiers, update handlers and children.
package org.andengine.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.opengl.util.GLState;
import org.andengine.util.color.Color;

public class Entity implements IEntity {

    private float mX;
    private float mY;
    private float mScaleX = 1;
    private float mScaleY = 1;
    /**
     * This stub keeps alpha apart from mColor. In AndEngine the alpha is the colour's own alpha,
     * so setColor(Color) changes it too.
     */
    private float mAlpha = 1;
    private Color mColor = new Color(1, 1, 1);
    private boolean mVisible = true;
    private int mZIndex;
    private Entity mParent;
    private final ArrayList<Entity> mChildren = new ArrayList<Entity>();
    private final ArrayList<IEntityModifier> mEntityModifiers = new ArrayList<IEntityModifier>();
    private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();

    public Entity(final float pX, final float pY) {
        mX = pX;
        mY = pY;
    }

    @Override
    public float getX() {
        return mX;
    }

    @Override
    public float getY() {
        return mY;
    }

    @Override
    public void setPosition(final float pX, final float pY) {
        mX = pX;
        mY = pY;
    }

    public float getScaleX() {
        return mScaleX;
    }

    @Override
    public void setScale(final float pScale) {
        mScaleX = pScale;
        mScaleY = pScale;
    }

    public float getScaleY() {
        return mScaleY;
    }

    public float getAlpha() {
        return mAlpha;
    }

    @Override
    public void setAlpha(final float pAlpha) {
        mAlpha = pAlpha;
    }

    public Color getColor() {
        return mColor;
    }

    /**
     * This stub keeps the given object, so later changes to it show here. AndEngine copies its
     * values into the entity's own Color instead.
     */
    public void setColor(final Color pColor) {
        mColor = pColor;
    }

    public void setColor(final float pRed, final float pGreen, final float pBlue) {
        mColor = new Color(pRed, pGreen, pBlue);
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(final boolean pVisible) {
        mVisible = pVisible;
    }

    public void setZIndex(final int pZIndex) {
        mZIndex = pZIndex;
    }

    public int getChildCount() {
        return mChildren.size();
    }

    public Entity getChildByIndex(final int pIndex) {
        return mChildren.get(pIndex);
    }

    /**
     * This stub does not check for an existing parent, while AndEngine throws
     * IllegalStateException when the entity already has one.
     */
    public void attachChild(final Entity pEntity) {
        pEntity.mParent = this;
        mChildren.add(pEntity);
    }

    public void detachSelf() {
        if (mParent != null) {
            mParent.mChildren.remove(this);
            mParent = null;
        }
    }

    /** Orders the children by z-index; children with the same z-index keep their order. */
    public void sortChildren() {
        Collections.sort(mChildren, new Comparator<Entity>() {
            @Override
            public int compare(final Entity pA, final Entity pB) {
                return Integer.compare(pA.mZIndex, pB.mZIndex);
            }
        });
    }

    public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
        mUpdateHandlers.add(pUpdateHandler);
    }

    public void registerEntityModifier(final IEntityModifier pEntityModifier) {
        mEntityModifiers.add(pEntityModifier);
    }

    public void clearEntityModifiers() {
        mEntityModifiers.clear();
    }

    /** Nothing is drawn, so nothing calls this; subclasses may still override it. */
    protected void preDraw(final GLState pGLState, final Camera pCamera) {
    }

    /**
     * One engine tick: modifiers, then update handlers, then children. It works on copies, so a
     * listener or handler may attach, detach or clear while it runs.
     */
    public void onUpdate(final float pSecondsElapsed) {
        for (IEntityModifier modifier : new ArrayList<IEntityModifier>(mEntityModifiers)) {
            modifier.onUpdate(pSecondsElapsed, this);
            if (modifier.isFinished() && modifier.isAutoUnregisterWhenFinished()) {
                mEntityModifiers.remove(modifier);
            }
        }
        for (IUpdateHandler handler : new ArrayList<IUpdateHandler>(mUpdateHandlers)) {
            handler.onUpdate(pSecondsElapsed);
        }
        for (Entity child : new ArrayList<Entity>(mChildren)) {
            child.onUpdate(pSecondsElapsed);
        }
    }
}
