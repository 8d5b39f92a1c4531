// Stand-in for AndEngine's ScaleModifier.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class ScaleModifier extends DurationEntityModifier {

    private final float mFromScale;
    private final float mToScale;

    public ScaleModifier(final float pDuration, final float pFromScale, final float pToScale) {
        super(pDuration);
        mFromScale = pFromScale;
        mToScale = pToScale;
    }

    @Override
    protected void onSetValue(final IEntity pItem, final float pPercentageDone) {
        pItem.setScale(between(mFromScale, mToScale, pPercentageDone));
    }

    @Override
    public ScaleModifier deepCopy() {
        return new ScaleModifier(mDuration, mFromScale, mToScale);
    }
}
