/*
 * Builds self-removing AndEngine entity modifiers that fade an entity out, optionally after a
 * delay and with a scale-up; GLTile uses fadeOut to hide its selection highlight.
 */
package se.galvolin.rumble.GLES2;

import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;

public class GLAnimations {

	public static SequenceEntityModifier fadeOutScaleUp(float duration, float delay, float maxScale)
	{
		// The first pair holds alpha and scale at 1 for delay seconds, acting as a wait that also
		// snaps the entity to full opacity and normal size; the second pair then fades to 0 while
		// scaling to maxScale over duration.
		SequenceEntityModifier para = new SequenceEntityModifier(
					new ParallelEntityModifier(
							new AlphaModifier(delay, 1f, 1f),
							new ScaleModifier(delay, 1.f, 1.f)
					),
					new ParallelEntityModifier(
							new AlphaModifier(duration, 1f, 0f),
							new ScaleModifier(duration, 1.f, maxScale)
					)
		);		
	
		para.setAutoUnregisterWhenFinished(true);
		return para;
		
	}
	
	public static ParallelEntityModifier fadeOut(final float duration) {
		ParallelEntityModifier para = new ParallelEntityModifier(
											new AlphaModifier(duration, 1f, 0f)
											);
		para.setAutoUnregisterWhenFinished(true);
		return para;
	}

}
