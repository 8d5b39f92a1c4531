// Stand-in for AndEngine's MoveByModifier: moves the entity by a distance from wherever it is.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class MoveByModifier extends DurationEntityModifier {

    private final float mX;
    private final float mY;
    private float mPercentageDone;

    public MoveByModifier(final float pDuration, final float pX, final float pY) {
        super(pDuration);
        mX = pX;
        mY = pY;
    }

    @Override
    protected void onSetValue(final IEntity pItem, final float pPercentageDone) {
        final float step = pPercentageDone - mPercentageDone;
        pItem.setPosition(pItem.getX() + mX * step, pItem.getY() + mY * step);
        mPercentageDone = pPercentageDone;
    }

    @Override
    public void reset() {
        super.reset();
        mPercentageDone = 0;
    }

    @Override
    public MoveByModifier deepCopy() {
        return new MoveByModifier(mDuration, mX, mY);
    }
}
