package se.galvolin.rumble.model;

import java.io.Serializable;

/**
 * Any data class that is present in the json data model should inherit from this class.
 */
public abstract class RumbleData implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Each standing carries a fixed int code, 0 for unknown through 3 for win.
	 */
	public enum GameStanding{
		kGameStandingUnknown(0),
		kGameStandingDraw(1),
		kGameStandingLose(2),
		kGameStandingWin(3);
		
		private int standing;
		
		
		GameStanding(int standing) {
			this.standing = standing;
		}
		
		public int getStanding() {
			return standing;
		}
	}
}
