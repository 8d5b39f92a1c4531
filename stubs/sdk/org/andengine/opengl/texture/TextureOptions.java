// Stand-in for AndEngine's TextureOptions.
package org.andengine.opengl.texture;

public class TextureOptions {

    /**
     * Both carry no filter settings, unlike AndEngine's.
     */
    public static final TextureOptions NEAREST = new TextureOptions();
    public static final TextureOptions BILINEAR = new TextureOptions();

    private TextureOptions() {
    }
}
