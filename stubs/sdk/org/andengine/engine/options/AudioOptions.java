// Stand-in for AndEngine's AudioOptions.
package org.andengine.engine.options;

public class AudioOptions {

    private boolean mNeedsSound;

    /**
     * Nothing in this stub reads the flag, while AndEngine's Engine creates its SoundManager only
     * when it is set.
     */
    public void setNeedsSound(final boolean pNeedsSound) {
        mNeedsSound = pNeedsSound;
    }
}
