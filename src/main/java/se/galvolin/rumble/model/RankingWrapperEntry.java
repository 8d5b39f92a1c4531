/*
 * Holds a single ranking as a long, with a getter and setter.
 */
package se.galvolin.rumble.model;

public class  RankingWrapperEntry {
	
	long ranking;

	public long getRanking() {
		return ranking;
	}

	public void setRanking(long ranking) {
		this.ranking = ranking;
	}

	
}
