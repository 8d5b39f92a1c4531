// Stand-in for AndEngine's LoopEntityModifier.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.LoopModifier;

public class LoopEntityModifier extends LoopModifier<IEntity> implements IEntityModifier {

    public LoopEntityModifier(final IEntityModifierListener pEntityModifierListener, final int pLoopCount,
            final ILoopEntityModifierListener pLoopModifierListener, final IEntityModifier pEntityModifier) {
        super(pEntityModifierListener, pLoopCount, pLoopModifierListener, pEntityModifier);
    }

    @Override
    public LoopEntityModifier deepCopy() {
        return new LoopEntityModifier((IEntityModifierListener) mModifierListener, mLoopCount,
                (ILoopEntityModifierListener) mLoopModifierListener, (IEntityModifier) mModifier.deepCopy());
    }

    public interface ILoopEntityModifierListener extends LoopModifier.ILoopModifierListener<IEntity> {
    }
}
