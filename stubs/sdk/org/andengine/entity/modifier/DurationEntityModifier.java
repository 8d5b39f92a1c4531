// Stand-in for AndEngine's timed entity modifiers: sets a value along the way from start to end over a
// duration (a zero duration sets the end value at once).
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.BaseModifier;

public abstract class DurationEntityModifier extends BaseModifier<IEntity> implements IEntityModifier {

    protected final float mDuration;
    private float mSecondsElapsed;

    protected DurationEntityModifier(final float pDuration) {
        super(null);
        mDuration = pDuration;
    }

    @Override
    public float onUpdate(final float pSecondsElapsed, final IEntity pItem) {
        if (mFinished) {
            return 0;
        }
        onStart(pItem);
        final float remaining = mDuration - mSecondsElapsed;
        final float used;
        if (pSecondsElapsed >= remaining) {
            used = remaining;
            mSecondsElapsed = mDuration;
        } else {
            used = pSecondsElapsed;
            mSecondsElapsed += pSecondsElapsed;
        }
        onSetValue(pItem, mDuration == 0 ? 1 : mSecondsElapsed / mDuration);
        if (mSecondsElapsed >= mDuration) {
            onFinish(pItem);
        }
        return used;
    }

    @Override
    public void reset() {
        super.reset();
        mSecondsElapsed = 0;
    }

    /** pPercentageDone runs from 0 to 1. */
    protected abstract void onSetValue(IEntity pItem, float pPercentageDone);

    protected static float between(final float pFrom, final float pTo, final float pPercentageDone) {
        return pFrom + (pTo - pFrom) * pPercentageDone;
    }
}
