// Stand-in for AndEngine's Font: only its size is kept (Text uses it for its own size); loading does nothing.
package org.andengine.opengl.font;

public class Font {

    private final float mSize;

    public Font(final float pSize) {
        mSize = pSize;
    }

    public float getSize() {
        return mSize;
    }

    public void load() {
    }
}
