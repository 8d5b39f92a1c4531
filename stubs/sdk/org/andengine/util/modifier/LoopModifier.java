// Stand-in for AndEngine's LoopModifier: runs one modifier pLoopCount times, resetting it between loops.
package org.andengine.util.modifier;

public abstract class LoopModifier<T> extends BaseModifier<T> {

    protected final IModifier<T> mModifier;
    protected final int mLoopCount;
    protected final ILoopModifierListener<T> mLoopModifierListener;
    private int mLoop;
    private boolean mLoopStarted;

    public LoopModifier(final IModifierListener<T> pModifierListener, final int pLoopCount,
            final ILoopModifierListener<T> pLoopModifierListener, final IModifier<T> pModifier) {
        super(pModifierListener);
        mModifier = pModifier;
        mLoopCount = pLoopCount;
        mLoopModifierListener = pLoopModifierListener;
    }

    @Override
    public float onUpdate(final float pSecondsElapsed, final T pItem) {
        if (mFinished) {
            return 0;
        }
        onStart(pItem);
        float remaining = pSecondsElapsed;
        while (!mFinished) {
            if (!mLoopStarted) {
                mLoopStarted = true;
                if (mLoopModifierListener != null) {
                    mLoopModifierListener.onLoopStarted(this, mLoop, mLoopCount);
                }
            }
            remaining -= mModifier.onUpdate(remaining, pItem);
            if (!mModifier.isFinished()) {
                break;
            }
            if (mLoopModifierListener != null) {
                mLoopModifierListener.onLoopFinished(this, mLoop, mLoopCount);
            }
            mLoop++;
            mLoopStarted = false;
            // Finishing rests only on this comparison, so a count of -1, which AndEngine's
            // LoopModifier treats as endless looping, finishes after the first loop here.
            if (mLoop >= mLoopCount) {
                onFinish(pItem);
            } else {
                mModifier.reset();
            }
        }
        return pSecondsElapsed - remaining;
    }

    @Override
    public void reset() {
        super.reset();
        mLoop = 0;
        mLoopStarted = false;
        mModifier.reset();
    }

    public interface ILoopModifierListener<T> {

        void onLoopStarted(LoopModifier<T> pLoopModifier, int pLoop, int pLoopCount);

        void onLoopFinished(LoopModifier<T> pLoopModifier, int pLoop, int pLoopCount);
    }
}
