// Stand-in for AndEngine's ITextureAtlasBuilder: A is the kind of atlas it builds.
package org.andengine.opengl.texture.atlas.buildable.builder;

public interface ITextureAtlasBuilder<A> {

    /** Never thrown here: nothing is packed, so nothing can fail to fit. */
    class TextureAtlasBuilderException extends Exception {
    }
}
