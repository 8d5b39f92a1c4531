/*
 * Carries a list of PlayerStats, which stays null until something assigns it.
 */
package se.galvolin.rumble.datastructure;

import java.util.ArrayList;

import se.galvolin.rumble.model.PlayerStats;

public class AllPlayerStatsResponse {

	public ArrayList<PlayerStats> statistics;
}
