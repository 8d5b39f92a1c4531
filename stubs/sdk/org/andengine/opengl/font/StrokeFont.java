// Stand-in for AndEngine's StrokeFont.
package org.andengine.opengl.font;

public class StrokeFont extends Font {

    public StrokeFont(final float pSize) {
        super(pSize);
    }
}
