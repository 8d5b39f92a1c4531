// Stand-in for AndEngine's BaseModifier: the started/finished state and the listener calls.
package org.andengine.util.modifier;

public abstract class BaseModifier<T> implements IModifier<T> {

    /**
     * A single listener fixed at construction; AndEngine keeps a list changed by
     * addModifierListener and removeModifierListener.
     */
    protected final IModifierListener<T> mModifierListener;
    protected boolean mStarted;
    protected boolean mFinished;
    private boolean mAutoUnregisterWhenFinished = true;

    protected BaseModifier(final IModifierListener<T> pModifierListener) {
        mModifierListener = pModifierListener;
    }

    @Override
    public boolean isFinished() {
        return mFinished;
    }

    @Override
    public void reset() {
        mStarted = false;
        mFinished = false;
    }

    @Override
    public boolean isAutoUnregisterWhenFinished() {
        return mAutoUnregisterWhenFinished;
    }

    @Override
    public void setAutoUnregisterWhenFinished(final boolean pAutoUnregisterWhenFinished) {
        mAutoUnregisterWhenFinished = pAutoUnregisterWhenFinished;
    }

    /** Called at the top of onUpdate: tells the listener once that the modifier started. */
    protected void onStart(final T pItem) {
        if (!mStarted) {
            mStarted = true;
            if (mModifierListener != null) {
                mModifierListener.onModifierStarted(this, pItem);
            }
        }
    }

    protected void onFinish(final T pItem) {
        mFinished = true;
        if (mModifierListener != null) {
            mModifierListener.onModifierFinished(this, pItem);
        }
    }
}
