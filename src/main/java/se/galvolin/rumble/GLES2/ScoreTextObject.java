/*
 * Shows a floating score label made of two stacked Text entities with the same string: a white
 * text with a coloured stroke and a plain white overlay one z index above it. Each setter applies
 * its change to both texts. The label starts at alpha 0 and becomes visible through setAlpha or
 * startAnimation, whose default fades it in while moving it between the points given to
 * setAnimationPositions.
 */
package se.galvolin.rumble.GLES2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;

import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.font.StrokeFont;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ScoreTextObject {

	private ITexture wordTexture;
	private ITexture overlayTexture;
	private StrokeFont wordFont;
	private Text wordText;
	private PointF startAnim = new PointF( 0, 0 );
	private PointF endAnim = new PointF( 0, 0 );
	private Font overlayFont;
	private Text overlayText;

	public ScoreTextObject( TextureManager textmng, VertexBufferObjectManager vbom, FontManager fontmng, Context context, float fontSize, String path, int strokeColor, int maxChars, float strokeSize ) {
		// Sets the global FontFactory asset path, so path names a file under assets/fonts/; each
		// font gets its own 256x256 atlas.
		FontFactory.setAssetBasePath( "fonts/" );
		wordTexture = new BitmapTextureAtlas( textmng, 256, 256, TextureOptions.BILINEAR );
		overlayTexture = new BitmapTextureAtlas( textmng, 256, 256, TextureOptions.BILINEAR );
		
		wordFont = FontFactory.createStrokeFromAsset( fontmng, wordTexture, context.getAssets(), path, fontSize, true, Color.WHITE, strokeSize, strokeColor );
		wordFont.load();
		// maxChars sets the character capacity reserved for each text; the text stays hidden until
		// animated or given an alpha.
		wordText = new Text(0, 0, wordFont, "+9000", maxChars, vbom);
		wordText.setAlpha(0f);
		
		overlayFont = FontFactory.createFromAsset( fontmng, overlayTexture, context.getAssets(), path, fontSize, true, Color.WHITE );
		overlayFont.load();
		overlayText = new Text( 0, 0, overlayFont, "+9000", maxChars, vbom );
		overlayText.setAlpha( 0f );
	}
	
	public void setPosition( float x, float y ) {
		wordText.setPosition( x, y );
		overlayText.setPosition( x, y );
	}
	
	public void setPositionCentered( float x, float y ) {
		wordText.setPosition( x - wordText.getWidth()/2, y - wordText.getHeight()/2 );
		// Both texts are centred using wordText's size, so the overlay sits exactly on the stroked
		// text.
		overlayText.setPosition( x - wordText.getWidth()/2, y - wordText.getHeight()/2 );
	}
	
	public void setZIndex( int index ) {
		wordText.setZIndex(index);
		// The overlay always draws one level above the stroked text.
		overlayText.setZIndex(index+1);
	}
	
	public void setAnimationPositions( PointF start, PointF end ) {
		// Keeps the caller's PointF objects rather than copies, so later edits to them change the
		// next default animation.
		startAnim = start;
		endAnim = end;
	}
	
	public void startAnimation( IEntityModifier mod ) {
		// With no modifier, each text gets its own freshly built default; a given modifier goes to
		// wordText and a deep copy to overlayText, since one modifier instance cannot drive two
		// entities.
		if ( mod == null ) {
			wordText.registerEntityModifier( getModifier() );
			overlayText.registerEntityModifier( getModifier() );
		} else {
			wordText.registerEntityModifier( mod );
			overlayText.registerEntityModifier( mod.deepCopy() );
		}
	}
	
	public void stopAnimation() {
		wordText.clearEntityModifiers();
		overlayText.clearEntityModifiers();
	}
	
	public void setText( String text ) {
		wordText.setText( text );
		overlayText.setText( text );
	}
	
	public void setAlpha( float alpha ) {
		wordText.setAlpha( alpha );
		overlayText.setAlpha( alpha );
	}
	
	public void bind( Scene scene ) {
		scene.attachChild( wordText );
		scene.attachChild( overlayText );
	}
	
	private ParallelEntityModifier getModifier() {
		// Fades from 0 to 1 and moves from startAnim to endAnim over 0.4 seconds, then removes
		// itself, leaving alpha at 1.
		ParallelEntityModifier para = new ParallelEntityModifier(
								new AlphaModifier( .4f, 0f, 1f ), 
								new MoveModifier( .4f, startAnim.x, endAnim.x, startAnim.y, endAnim.y ) 
						);
		para.setAutoUnregisterWhenFinished( true );
		return para;		
	}
}
