/*
 * Draws a white text with a black copy at half opacity behind it as a drop shadow, each using its
 * own font and 256x256 atlas. setPosition places the shadow at a caller-given offset from the
 * text, and every other change is applied to both texts so they stay in step.
 */
package se.galvolin.rumble.GLES2;

import android.content.Context;
import android.graphics.Color;

import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ShadowedText {

	private ITexture wordTexture;
	private ITexture shadowTexture;
	private Font wordFont;
	private Font wordFontShadow;
	private Text wordText;
	private Text wordTextShadow;

	public ShadowedText( TextureManager textmng, VertexBufferObjectManager vbom, FontManager fontmng, Context context, float fontSize, String path ) {
		FontFactory.setAssetBasePath( "fonts/" );
		wordTexture = new BitmapTextureAtlas( textmng, 256, 256, TextureOptions.BILINEAR );
		shadowTexture = new BitmapTextureAtlas( textmng, 256, 256, TextureOptions.BILINEAR );
		
		wordFont = FontFactory.createFromAsset( fontmng, wordTexture, context.getAssets(), path, fontSize, true, Color.WHITE );
		wordFontShadow = FontFactory.createFromAsset( fontmng, shadowTexture, context.getAssets(), path, fontSize, true, Color.BLACK );
		wordFont.load();
		wordFontShadow.load();
		
		// Both texts start empty with room for 16 characters.
		wordText = new Text(0, 0, wordFont, "", 16, vbom);
		wordTextShadow = new Text(0, 0, wordFontShadow, "", 16, vbom);
		wordTextShadow.setAlpha( .5f );
	}
	
	/**
	 * Size comes from the main text only; the shadow offset is not included.
	 */
	public float getWidth() {
		return wordText.getWidthScaled();
	}
	
	public float getHeight() {
		return wordText.getHeightScaled();
	}
	
	public void setPosition( float x, float y, float offsetX, float offsetY ) {
		wordText.setPosition( x, y );
		wordTextShadow.setPosition( x+offsetX, y+offsetY );
	}
	
	public void bind( Scene scene ) {
		// Attaching the shadow first draws it beneath the main text when their z indexes are
		// equal.
		scene.attachChild( wordTextShadow );
		scene.attachChild( wordText );
	}
	
	public void registerEntityModifier( IEntityModifier mod ) {
		wordText.registerEntityModifier( mod );
		// The shadow receives a deep copy because a modifier instance keeps its own progress;
		// absolute coordinates in a move modifier are copied unchanged, so they place the shadow
		// without its offset.
		wordTextShadow.registerEntityModifier( mod.deepCopy() );
	}
	
	public void clearEntityModifiers() {
		wordText.clearEntityModifiers();
		wordTextShadow.clearEntityModifiers();
	}
	
	public void setText( String text ) {
		wordText.setText( text );
		wordTextShadow.setText( text );
	}
}
