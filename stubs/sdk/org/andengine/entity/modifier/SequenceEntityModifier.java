// Stand-in for AndEngine's SequenceEntityModifier: runs its modifiers one after another; time left over
// when one finishes goes to the next.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.BaseModifier;

public class SequenceEntityModifier extends BaseModifier<IEntity> implements IEntityModifier {

    private final IEntityModifier[] mModifiers;
    private int mCurrent;

    /**
     * An empty list is not refused when constructed, as AndEngine refuses it; here the first
     * update throws ArrayIndexOutOfBoundsException instead.
     */
    public SequenceEntityModifier(final IEntityModifier... pModifiers) {
        super(null);
        mModifiers = pModifiers;
    }

    @Override
    public float onUpdate(final float pSecondsElapsed, final IEntity pItem) {
        if (mFinished) {
            return 0;
        }
        onStart(pItem);
        float remaining = pSecondsElapsed;
        while (!mFinished) {
            remaining -= mModifiers[mCurrent].onUpdate(remaining, pItem);
            if (!mModifiers[mCurrent].isFinished()) {
                break;
            }
            mCurrent++;
            if (mCurrent == mModifiers.length) {
                onFinish(pItem);
            }
        }
        return pSecondsElapsed - remaining;
    }

    @Override
    public void reset() {
        super.reset();
        mCurrent = 0;
        for (IEntityModifier modifier : mModifiers) {
            modifier.reset();
        }
    }

    @Override
    public SequenceEntityModifier deepCopy() {
        return new SequenceEntityModifier(ParallelEntityModifier.deepCopy(mModifiers));
    }
}
