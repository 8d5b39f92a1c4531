// Stand-in for AndEngine's Text: keeps its text; its size follows the text (one line, every character
// 0.6 of the font size wide, the font size high), since no glyphs are measured. The character maximum is
// not enforced.
package org.andengine.entity.text;

import org.andengine.entity.shape.Shape;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Text extends Shape {

    private final Font mFont;
    private CharSequence mText;

    public Text(final float pX, final float pY, final Font pFont, final CharSequence pText, final int pCharactersMaximum,
            final VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, 0, 0);
        mFont = pFont;
        setText(pText);
    }

    public CharSequence getText() {
        return mText;
    }

    public void setText(final CharSequence pText) {
        mText = pText;
        mWidth = pText.length() * mFont.getSize() * 0.6f;
        mHeight = mFont.getSize();
    }
}
