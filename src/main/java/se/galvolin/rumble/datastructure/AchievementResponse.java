/*
 * Holds a list of Achievement objects that starts empty rather than null.
 */
package se.galvolin.rumble.datastructure;

import java.util.ArrayList;

public class AchievementResponse {
	
	public ArrayList<Achievement> achievement = new ArrayList<Achievement>();

}
