/*
 * Draws the current word inside a three-piece background box centred horizontally, and pops up the
 * points for a correct word or shakes the box for a wrong one. The constructor loads the three box
 * images into one texture atlas and creates the word and score texts. bind must run before
 * anything shows, since it attaches every piece to the scene. setText sizes and places the box
 * around the text and stores the box origin in boxPos, which incorrectAnimation reuses to reset
 * the pieces before shaking them.
 */
package se.galvolin.rumble.GLES2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveByModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.debug.Debug;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.LoopModifier;

public class WordTextObject {

	/**
	 * Holds the left, middle and right box images; it is built and loaded once in the constructor.
	 */
	private BuildableBitmapTextureAtlas mBitmapTextureAtlas;
	private TextureRegion leftSpriteRegion;
	private TextureRegion middleSpriteRegion;
	private TextureRegion rightSpriteRegion;

	private Sprite leftSprite;
	private Sprite middleSprite;
	private Sprite rightSprite;

	private ShadowedText wordtext;
	private ScoreTextObject topScoreText;

	/**
	 * Top-left of the box; y stays 105 and x is recomputed by each setText so the box stays
	 * centred.
	 */
	private PointF boxPos = new PointF(50f, 105.0f);

	public WordTextObject(TextureManager textureManager, VertexBufferObjectManager vertexBufferObjectManager, FontManager fontManager, Context context) {
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		this.mBitmapTextureAtlas = new BuildableBitmapTextureAtlas(textureManager, 128, 128);
		this.leftSpriteRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas, context, "textbg_left.png");
		this.middleSpriteRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas, context, "textbg_middle.png");
		this.rightSpriteRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas, context, "textbg_right.png");

		// The regions are only usable after the atlas is built and loaded; a build failure is
		// logged and the constructor carries on, so the sprites would then have no usable image.
		try {
			this.mBitmapTextureAtlas.build(new BlackPawnTextureAtlasBuilder<>(0, 0, 1));
			this.mBitmapTextureAtlas.load();
		}
		catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e) {
			Debug.e(e);
		}

		wordtext = new ShadowedText(textureManager, vertexBufferObjectManager, fontManager, context, 36f, "helvetica.ttf");
		topScoreText = new ScoreTextObject(textureManager, vertexBufferObjectManager, fontManager, context, 42f, "edgothic.ttf", Color.rgb(255, 193, 37), 8, 7f);

		leftSprite = new Sprite(0f, 0f, 20f, 73f, this.leftSpriteRegion, vertexBufferObjectManager);
		// The middle piece starts as wide as the text's width at this point; setText resizes it to
		// the real word.
		middleSprite = new Sprite(0f, 0f, wordtext.getWidth(), 73f, this.middleSpriteRegion, vertexBufferObjectManager);
		rightSprite = new Sprite(0f, 0f, 20f, 73f, this.rightSpriteRegion, vertexBufferObjectManager);
		wordtext.setPosition(0, 0, 0, 2f);
	}

	/**
	 * Pieces are attached in this order, so the text and score are drawn over the box.
	 */
	public void bind(Scene scene) {
		scene.attachChild(leftSprite);
		scene.attachChild(middleSprite);
		scene.attachChild(rightSprite);
		wordtext.bind(scene);
		topScoreText.bind(scene);
	}

	/**
	 * Stops any running score pop-up and makes the score invisible.
	 */
	public void hideScore() {
		topScoreText.stopAnimation();
		topScoreText.setAlpha(0f);
	}

	public void setText(String text) {
		wordtext.setText(text);
		// The middle piece stretches to the text width while the end caps stay 20 wide. For a
		// 100-wide word, fullWidth is 140, and with a 480-wide camera boxPos.x is 170.
		middleSprite.setWidth(wordtext.getWidth());

		float fullWidth = leftSprite.getWidthScaled() + middleSprite.getWidthScaled() + rightSprite.getWidthScaled();

		// center the box horizontally on the 480 wide screen
		boxPos.x = (GameActivityGles2.CAMERA_WIDTH - fullWidth) / 2F;

		leftSprite.setPosition(boxPos.x, boxPos.y);
		// Each piece starts one unit earlier than the previous one ends, so neighbours overlap by
		// a unit and no gap shows. In the 100-wide example, left is at 170, middle at 189 and
		// right at 288.
		middleSprite.setPosition(boxPos.x + leftSprite.getWidthScaled() - 1f, boxPos.y);
		rightSprite.setPosition(boxPos.x + leftSprite.getWidthScaled() + middleSprite.getWidthScaled() - 2f, boxPos.y);

		// The text starts at the end of the left cap (190 in the example) and is centred
		// vertically on the 73-high box, then moved down 3.
		wordtext.setPosition(boxPos.x + leftSprite.getWidthScaled(), boxPos.y + (middleSprite.getHeightScaled() - wordtext.getHeight()) / 2f + 3f, 0f, 2f);

		// An empty word hides the box but keeps it attached, so the next non-empty word only needs
		// to restore alpha.
		if ("".equals(text)) {
			leftSprite.setAlpha(0f);
			middleSprite.setAlpha(0f);
			rightSprite.setAlpha(0f);
		}
		else {
			leftSprite.setAlpha(1f);
			middleSprite.setAlpha(1f);
			rightSprite.setAlpha(1f);
		}

	}

	/**
	 * Shakes the box and word left and right three times: each loop moves 20 left and then 20
	 * back, 0.07 s per move, about 0.42 s in all, ending where it started.
	 */
	public void incorrectAnimation() {

		// A score pop-up from an earlier correct word is hidden so it does not show during the
		// shake.
		hideScore();

		LoopEntityModifier entityModifierLoop = new LoopEntityModifier(new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pEntityModifier, IEntity pEntity) {
			}
		}, 3, new LoopEntityModifier.ILoopEntityModifierListener() {

			@Override
			public void onLoopStarted(LoopModifier<IEntity> pLoopModifier, int pLoop, int pLoopCount) {
			}

			@Override
			public void onLoopFinished(LoopModifier<IEntity> pLoopModifier, int pLoop, int pLoopCount) {
			}

		}, new SequenceEntityModifier(new MoveByModifier(0.07f, -20f, 0f), new MoveByModifier(0.07f, 20f, 0f)));
		// The loop is removed from its entity when it ends, so finished shakes do not pile up on
		// the entity.
		entityModifierLoop.setAutoUnregisterWhenFinished(true);

		// Old modifiers are cleared, and the pieces put back where setText placed them, so that
		// repeated shakes do not stack their offsets.
		leftSprite.clearEntityModifiers();
		middleSprite.clearEntityModifiers();
		rightSprite.clearEntityModifiers();
		wordtext.clearEntityModifiers();
		leftSprite.setPosition(boxPos.x, boxPos.y);
		middleSprite.setPosition(boxPos.x + leftSprite.getWidthScaled() - 1f, boxPos.y);
		rightSprite.setPosition(boxPos.x + leftSprite.getWidthScaled() + middleSprite.getWidthScaled() - 2f, boxPos.y);
		wordtext.setPosition(boxPos.x + leftSprite.getWidthScaled(), boxPos.y + (middleSprite.getHeightScaled() - wordtext.getHeight()) / 2f + 3f, 0f, 2f);

		leftSprite.registerEntityModifier(entityModifierLoop);
		// Each entity gets its own deep copy because a modifier keeps its own progress and cannot
		// drive several entities at once.
		middleSprite.registerEntityModifier(entityModifierLoop.deepCopy());
		rightSprite.registerEntityModifier(entityModifierLoop.deepCopy());
		wordtext.registerEntityModifier(entityModifierLoop.deepCopy());
	}

	/**
	 * Shows the points, e.g. "+5" for 5, with start and end positions both 10 units above the
	 * right cap's y.
	 */
	public void correctAnimation(int point) {
		topScoreText.setText("+" + point);
		topScoreText.setAnimationPositions(new PointF(rightSprite.getX(), rightSprite.getY() - 10f), new PointF(rightSprite.getX(), rightSprite.getY() - 10f));
		topScoreText.startAnimation(null);
	}
}
