// Stand-in for AndEngine's TextureManager (textures are plain objects, so it holds nothing).
package org.andengine.opengl.texture;

public class TextureManager {
}
