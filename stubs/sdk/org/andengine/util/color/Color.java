// Stand-in for AndEngine's Color: red, green and blue from 0 to 1.
package org.andengine.util.color;

/**
 * Has no alpha or setters, unlike AndEngine's Color.
 */
public class Color {

    public static final Color RED = new Color(1, 0, 0);

    private final float mRed;
    private final float mGreen;
    private final float mBlue;

    public Color(final float pRed, final float pGreen, final float pBlue) {
        mRed = pRed;
        mGreen = pGreen;
        mBlue = pBlue;
    }

    public float getRed() {
        return mRed;
    }

    public float getGreen() {
        return mGreen;
    }

    public float getBlue() {
        return mBlue;
    }
}
