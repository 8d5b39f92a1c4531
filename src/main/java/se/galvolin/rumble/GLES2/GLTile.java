/*
 * Draws one letter tile of a grid as layered AndEngine entities: a base sprite, a highlight sprite
 * taken from the next frame of the same tiled texture, the letter, its score and an invisible
 * square touch area. The constructor computes every pixel position once from the grid cell, and
 * afterwards only scale and move modifiers change them. bind must be called to put the entities in
 * a scene and register the touch area. Touches then notify listeners with the cell until
 * selected() is called, while unselected(), animateUp and animateDown drive the highlight and text
 * animations.
 */
package se.galvolin.rumble.GLES2;

import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.EventListener;

import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.color.Color;

public class GLTile {

	/**
	 * Static layout shared by all tiles: offset is the pixel origin of cell (0,0), and the
	 * negative margin makes neighbouring tiles overlap by 10 pixels.
	 */
	private static Point offset = new Point(5, 200);
	private static int margin = -10;
	private static float scale = 1.0f;
	/**
	 * Side in pixels of the square touch rectangle, which the constructor centres in the sprite.
	 */
	private static int hitArea = 80;
	private static Point textOffset = new Point(-4,12);
	/**
	 * Offsets of the letter and score from the tile centre; the score modifiers multiply
	 * scoreTextOffset by 1.15 and 1.05 so the score drifts outward as it grows.
	 */
	private static Point scoreTextOffset = new Point(28,-38);
	
	private AnimatedSprite mySprite;
	private ArrayList<OnTileTouchedListener> listeners = new ArrayList<OnTileTouchedListener>();

	public interface OnTileTouchedListener extends EventListener {
		public void onTileTouched(Point pos);
	}

	/**
	 * Grid cell as (row, column): x drives the vertical step and y the horizontal step in the
	 * constructor, and this same Point is passed to listeners.
	 */
	private Point matrixPosition;

	private Rectangle rect;

	private Font mTileFont;
	private Font mScoreFont;
	private Text tileText;
	private Text tileScoreText;
	private AnimatedSprite fadeSprite;
	/**
	 * True between selected() and unselected(); while set, touches are still consumed but fire no
	 * events.
	 */
	private boolean selected = false;
	private String myChar = "";
	private int score = 0;
	private float rectX;
	private float rectY;
	private float scoreX;
	private float scoreY;
	private float tempScale = scale;
	private float posX;
	private float posY;

	public GLTile(ITiledTextureRegion tiledTextureRegion,
			VertexBufferObjectManager vertexBufferObjectManager,
			String tileType,  Point p, String tileChar, int tileScore,
			Font font, Font scoreFont) {
		matrixPosition = p;
		mTileFont = font;
		mScoreFont = scoreFont;
		myChar = tileChar;
		score = tileScore;

		int id = getIdFromBonusType(tileType);

		// Create the sprite.
		mySprite = new AnimatedSprite(offset.x, offset.y, tiledTextureRegion,
				vertexBufferObjectManager);
		mySprite.setCurrentTileIndex(id);
		mySprite.setScale(scale);
		
		// Create a second sprite used for the selection highlight
		fadeSprite = new AnimatedSprite(offset.x, offset.y, tiledTextureRegion,
				vertexBufferObjectManager);
		// The highlight uses the frame after the bonus frame, so each bonus type owns a pair of
		// adjacent frames; it starts fully transparent.
		fadeSprite.setCurrentTileIndex(id+1);
		fadeSprite.setScale( tempScale );
		fadeSprite.setAlpha(0f);
				
		// Centres the hitArea square inside the sprite, e.g. width 100 gives 10. It goes negative
		// when the sprite is narrower than 80.
		float rectOffset = (mySprite.getWidthScaled() - hitArea) / 2;

		// Example: with a 100 pixel wide sprite, cell (row 1, column 2) gives posX = 5 + 2 * 90 =
		// 185 and posY = 200 + 1 * 90 = 290.
		posX = offset.x + (matrixPosition.y * (mySprite.getWidthScaled() + margin));
		posY = offset.y + (matrixPosition.x * (mySprite.getHeightScaled() + margin)); 
		
		rectX = posX + rectOffset;
		rectY = posY + rectOffset;
		
		// Letter
		tileText = new Text(0, 0, mTileFont, myChar,
				myChar.length(), vertexBufferObjectManager);
		float centerTextX = tileText.getWidthScaled() / 2;
		float centerTextY = tileText.getHeightScaled() / 2;

		float centerTileX = mySprite.getWidthScaled() / 2;
		float centerTileY =  mySprite.getWidthScaled() / 2;

		// set position of text
		tileText.setPosition(
			posX + (centerTileX - centerTextX) + textOffset.x,
			posY + (centerTileY - centerTextY) + textOffset.y);
		tileText.setAlpha(0.75f);
		
		// Score
		tileScoreText = new Text(0, 0, mScoreFont, String.valueOf(score),
				String.valueOf(score).length(), vertexBufferObjectManager);
		tileScoreText.setAlpha(0.75f);
		// scoreX and scoreY keep the tile centre so unselected() and the score modifiers can
		// rebuild the score position from it.
		scoreX = (posX + mySprite.getWidthScaled() / 2);
		scoreY = (posY + mySprite.getHeightScaled()/2);
		tileScoreText.setPosition( scoreX + scoreTextOffset.x, scoreY + scoreTextOffset.y);

		rect = new Rectangle(rectX, rectY, hitArea, hitArea, vertexBufferObjectManager){

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// Down and move events both land here, so dragging across an unselected tile fires
				// once per event; only the up action returns false and reports the event as not
				// handled.
				if ( !pSceneTouchEvent.isActionUp() ) {
					if ( ! selected )
						fireEvent( matrixPosition );
					return true;
				}
				return false;
			}
			
		};
		// The rectangle is kept at alpha 0, so it serves only as the touch target.
		rect.setColor(Color.RED);
		rect.setAlpha(0.0f);
		
		mySprite.setPosition(posX, posY);
		fadeSprite.setPosition( posX, posY);
		
	}


	public String getTileChar() {
		return myChar;
	}

	/**
	 * Maps the bonus letter to the base frame index: blank 0, T 2, V 4, D 6, W 8; any other string
	 * also gives 0, and a null type throws NullPointerException.
	 */
	private int getIdFromBonusType(String type) {
		int id = 0;

		if (type.equals(" ")) id = 0;
			else if (type.equals("T")) id = 2;
			else if (type.equals("V")) id = 4;
			else if (type.equals("D")) id = 6;
			else if (type.equals("W")) id = 8;

		return id;
	}

	public void setOnTileTouchedListener(OnTileTouchedListener tileTouchedListener ) {
		listeners.add( tileTouchedListener );
	}
	
	/**
	 * Listeners are called in the order they were added; adding the same listener twice calls it
	 * twice.
	 */
	private void fireEvent( Point pos ) {
		for( OnTileTouchedListener l : listeners ) {
			l.onTileTouched( pos );
		}

    }
	
	/**
	 * Z indexes stack base sprite, highlight, then letter and score on top; the touch rectangle
	 * must be registered as a touch area for onAreaTouched to be called.
	 */
	public void bind( Scene scene ) {
		
		mySprite.setZIndex(10);
		fadeSprite.setZIndex(11);
		tileText.setZIndex(12);
		tileScoreText.setZIndex(12);
		
		scene.attachChild(mySprite);
		scene.attachChild(fadeSprite);
		scene.attachChild(tileText);
		scene.attachChild(tileScoreText);
		scene.attachChild(rect);
		scene.registerTouchArea(rect);
		
	}
	
	/**
	 * Shows the highlight at once, with no fade, and stops further touch events from this tile.
	 */
	public void selected() {
		fadeSprite.setAlpha(1f);
		selected = true;
	}
	
	/**
	 * Snaps letter and score back to normal scale and the score to its resting position, then
	 * replaces any running highlight animation with a 0.2 second fade out.
	 */
	public void unselected() {
		tileText.setScale( scale );
		tileScoreText.setScale( scale );
		tileScoreText.setPosition( scoreX + scoreTextOffset.x, scoreY + scoreTextOffset.y);
		fadeSprite.clearEntityModifiers();
		fadeSprite.registerEntityModifier( GLAnimations.fadeOut(.2f) );
		selected = false;
	}
	
	/**
	 * Grows highlight and letter from scale 1 to 1.15 over 0.2 seconds; the score also moves, its
	 * x offset going from 28 to 32.2 and its y offset from -38 to -43.7 relative to the tile
	 * centre.
	 */
	public void animateUp() {
		fadeSprite.clearEntityModifiers();
		fadeSprite.registerEntityModifier(getAnimateUpModifier( 0.2f ) );
		
		tileText.clearEntityModifiers();
		tileText.registerEntityModifier(getAnimateUpModifier( 0.2f ) );
		
		tileScoreText.clearEntityModifiers();
		tileScoreText.registerEntityModifier(getAnimateUpScoreModifier( 0.2f ) );
	}
	
	/**
	 * Shrinks the same three entities from 1.15 to 1.05 and moves the score to 1.05 times its
	 * offsets; the modifiers start from the end values of animateUp, so without a prior animateUp
	 * the entities jump to those values first.
	 */
	public void animateDown( boolean reset ) {
		fadeSprite.clearEntityModifiers();
		fadeSprite.registerEntityModifier(getAnimateDownModifier( 0.2f ) );
		
		tileText.clearEntityModifiers();
		tileText.registerEntityModifier(getAnimateDownModifier( 0.2f ) );
		
		tileScoreText.clearEntityModifiers();
		tileScoreText.registerEntityModifier(getAnimateDownScoreModifier( 0.2f ) );
	}
	
	public void hideText() {
		tileText.setVisible(false);
		tileScoreText.setVisible(false);
	}
	
	public void showText() {
		tileText.setVisible(true);
		tileScoreText.setVisible(true);
	}
	
	public PointF getPixelPosition() {
		return new PointF( posX, posY );
	}
	
	/**
	 * Centre of the tile in scene pixels: the top-left posX/posY plus half the scaled sprite size.
	 */
	public PointF getCenterPixelPosition() {
		return new PointF( posX + mySprite.getWidthScaled()/2, posY + mySprite.getHeightScaled()/2 );
	}
	
    public PointF getPixelSize() {
    	return new PointF( mySprite.getWidthScaled(), mySprite.getHeightScaled());
    }
	
	/**
	 * Each builder returns a new modifier per call, since a modifier instance tracks its own
	 * elapsed time and cannot drive two entities at once.
	 */
	private ParallelEntityModifier getAnimateDownModifier( final float duration ) {
		ParallelEntityModifier para = new ParallelEntityModifier(
					new ScaleModifier( duration, scale + .15f, scale +.05f)
				);
		para.setAutoUnregisterWhenFinished(true);
		return para;
	}
	
	private ParallelEntityModifier getAnimateDownScoreModifier( final float duration ) {
		ParallelEntityModifier para = new ParallelEntityModifier(
					new IEntityModifier[] {
						new ScaleModifier( duration, scale + .15f, scale +.05f),
						new MoveModifier( duration, scoreX + scoreTextOffset.x * 1.15f, scoreX + scoreTextOffset.x * 1.05f, scoreY + scoreTextOffset.y * 1.15f, scoreY + scoreTextOffset.y * 1.05f)
					}
				);
		para.setAutoUnregisterWhenFinished(true);
		return para;
	}
	
	private ParallelEntityModifier getAnimateUpModifier( final float duration ) {
		ParallelEntityModifier para = new ParallelEntityModifier(
					new ScaleModifier( duration, scale, scale+.15f)
				);
		para.setAutoUnregisterWhenFinished(true);
		return para;
	}
	
	private ParallelEntityModifier getAnimateUpScoreModifier( final float duration ) {
		ParallelEntityModifier para = new ParallelEntityModifier(
					new IEntityModifier[] {
						new ScaleModifier( duration, scale, scale+.15f),
						new MoveModifier( duration, scoreX + scoreTextOffset.x, scoreX + scoreTextOffset.x * 1.15f, scoreY + scoreTextOffset.y, scoreY + scoreTextOffset.y * 1.15f)						
					}
				);
		para.setAutoUnregisterWhenFinished(true);
		return para;
	}



}
