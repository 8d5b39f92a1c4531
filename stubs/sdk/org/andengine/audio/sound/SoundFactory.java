// Stand-in for AndEngine's SoundFactory: makes sounds without reading the sound files.
package org.andengine.audio.sound;

import android.content.Context;

import java.io.IOException;

public class SoundFactory {

    /** The sound files are not read, so the base path is not needed. */
    public static void setAssetBasePath(final String pAssetBasePath) {
    }

    /** Never throws here, since nothing is read. */
    public static Sound createSoundFromAsset(final SoundManager pSoundManager, final Context pContext,
            final String pAssetPath) throws IOException {
        return new Sound();
    }
}
