// Stand-in for AndEngine's ParallelEntityModifier: runs its modifiers together; it finishes with the
// longest.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.BaseModifier;

public class ParallelEntityModifier extends BaseModifier<IEntity> implements IEntityModifier {

    private final IEntityModifier[] mModifiers;

    /**
     * An empty list is accepted here and finishes on its first update, using no time, whereas
     * AndEngine refuses an empty modifier list.
     */
    public ParallelEntityModifier(final IEntityModifier... pModifiers) {
        super(null);
        mModifiers = pModifiers;
    }

    @Override
    public float onUpdate(final float pSecondsElapsed, final IEntity pItem) {
        if (mFinished) {
            return 0;
        }
        onStart(pItem);
        float used = 0;
        boolean allFinished = true;
        for (IEntityModifier modifier : mModifiers) {
            used = Math.max(used, modifier.onUpdate(pSecondsElapsed, pItem));
            allFinished &= modifier.isFinished();
        }
        if (allFinished) {
            onFinish(pItem);
        }
        return used;
    }

    @Override
    public void reset() {
        super.reset();
        for (IEntityModifier modifier : mModifiers) {
            modifier.reset();
        }
    }

    @Override
    public ParallelEntityModifier deepCopy() {
        return new ParallelEntityModifier(deepCopy(mModifiers));
    }

    static IEntityModifier[] deepCopy(final IEntityModifier[] pModifiers) {
        final IEntityModifier[] copies = new IEntityModifier[pModifiers.length];
        for (int i = 0; i < pModifiers.length; i++) {
            copies[i] = pModifiers[i].deepCopy();
        }
        return copies;
    }
}
