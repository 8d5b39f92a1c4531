// Stand-in for AndEngine's TouchOptions.
package org.andengine.engine.options;

public class TouchOptions {

    /**
     * The interval is only stored; nothing here reads it, so touches are never held back by it as
     * they are in AndEngine's engine.
     */
    private long mTouchEventIntervalMilliseconds;

    public void setTouchEventIntervalMilliseconds(final long pTouchEventIntervalMilliseconds) {
        mTouchEventIntervalMilliseconds = pTouchEventIntervalMilliseconds;
    }
}
