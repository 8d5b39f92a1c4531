// Stand-in for AndEngine's SoundManager (sounds are plain objects, so it holds nothing).
package org.andengine.audio.sound;

public class SoundManager {
}
