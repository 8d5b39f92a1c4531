// Stand-in for AndEngine's BitmapTextureAtlasTextureRegionFactory: a region takes the size of its image in
// assets/<base path>; a missing or unreadable image is logged and gives a 0 x 0 region, as the engine does.
package org.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.adt.io.in.IInputStreamOpener;
import org.andengine.util.debug.Debug;

public class BitmapTextureAtlasTextureRegionFactory {

    private static String sAssetBasePath = "";

    public static void setAssetBasePath(final String pAssetBasePath) {
        sAssetBasePath = pAssetBasePath;
    }

    /**
     * The atlas argument is not touched, whereas AndEngine adds the image to it as a source for
     * build to pack.
     */
    public static TextureRegion createFromAsset(final BuildableBitmapTextureAtlas pBitmapTextureAtlas,
            final Context pContext, final String pAssetPath) {
        final int[] size = readSize(pContext, pAssetPath);
        return new TextureRegion(size[0], size[1]);
    }

    public static TiledTextureRegion createTiledFromAsset(final BuildableBitmapTextureAtlas pBitmapTextureAtlas,
            final Context pContext, final String pAssetPath, final int pTileColumns, final int pTileRows) {
        final int[] size = readSize(pContext, pAssetPath);
        return new TiledTextureRegion(size[0], size[1], pTileColumns, pTileRows);
    }

    private static int[] readSize(final Context pContext, final String pAssetPath) {
        final String path = sAssetBasePath + pAssetPath;
        try {
            final BitmapTexture image = new BitmapTexture(null, new IInputStreamOpener() {
                @Override
                public InputStream open() throws IOException {
                    return pContext.getAssets().open(path);
                }
            });
            return new int[] {image.getWidth(), image.getHeight()};
        } catch (final IOException e) {
            Debug.e(e);
            return new int[] {0, 0};
        }
    }
}
