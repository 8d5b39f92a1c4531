/*
 * Serializable holder for a tile's letter, points and bonus labels, kept as strings with no
 * accessors in this class.
 */
package se.galvolin.rumble.model;

import java.io.Serializable;

public class Tile implements Serializable {
	private static final long serialVersionUID = 1L;
	private String letterLabel;
	private String pointsLabel;
	private String bonusType;
	
	
	public void setSelected(boolean selected, boolean clearAdjacent, boolean keepRed){}
}
