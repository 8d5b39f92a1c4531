// Stand-in for AndEngine's Sound: playing makes no sound.
package org.andengine.audio.sound;

public class Sound {

    public void play() {
    }
}
