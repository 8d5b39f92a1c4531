// Stand-in for AndEngine's FontManager (fonts are plain objects, so it holds nothing).
package org.andengine.opengl.font;

public class FontManager {
}
