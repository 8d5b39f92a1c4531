// Stand-in for AndEngine's BitmapTexture: reads the image's width and height from the stream (the pixels
// are not decoded); loading uploads nothing.
package org.andengine.opengl.texture.bitmap;

import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.util.adt.io.in.IInputStreamOpener;

public class BitmapTexture implements ITexture {

    private final int mWidth;
    private final int mHeight;

    /**
     * The manager is ignored; AndEngine's BitmapTexture keeps it, plus a format and options, for
     * loading.
     */
    public BitmapTexture(final TextureManager pTextureManager, final IInputStreamOpener pInputStreamOpener)
            throws IOException {
        final InputStream in = pInputStreamOpener.open();
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            mWidth = options.outWidth;
            mHeight = options.outHeight;
        } finally {
            in.close();
        }
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public void load() {
    }
}
