// Stand-in for AndEngine's FontFactory: makes fonts of the given size without reading the font files.
package org.andengine.opengl.font;

import android.content.res.AssetManager;

import org.andengine.opengl.texture.ITexture;

public class FontFactory {

    /** The font files are not read, so the base path is not needed. */
    public static void setAssetBasePath(final String pAssetBasePath) {
    }

    public static Font createFromAsset(final FontManager pFontManager, final ITexture pTexture,
            final AssetManager pAssetManager, final String pAssetPath, final float pSize, final boolean pAntiAlias,
            final int pColor) {
        return new Font(pSize);
    }

    public static StrokeFont createStrokeFromAsset(final FontManager pFontManager, final ITexture pTexture,
            final AssetManager pAssetManager, final String pAssetPath, final float pSize, final boolean pAntiAlias,
            final int pColor, final float pStrokeWidth, final int pStrokeColor) {
        return new StrokeFont(pSize);
    }
}
