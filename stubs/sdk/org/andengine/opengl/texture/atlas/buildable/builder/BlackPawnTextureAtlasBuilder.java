// Stand-in for AndEngine's BlackPawnTextureAtlasBuilder (nothing is packed, so the spacings are not used).
package org.andengine.opengl.texture.atlas.buildable.builder;

public class BlackPawnTextureAtlasBuilder<A> implements ITextureAtlasBuilder<A> {

    public BlackPawnTextureAtlasBuilder(final int pTextureAtlasBorderSpacing, final int pTextureAtlasSourceSpacing,
            final int pTextureAtlasSourcePadding) {
    }
}
