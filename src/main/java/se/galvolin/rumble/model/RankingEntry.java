/*
 * Records a ranking value at a point in time, stored as epoch milliseconds and exposed as a Date
 * or as a Calendar in the default time zone.
 */
package se.galvolin.rumble.model;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class RankingEntry extends RumbleData{

	private static final long serialVersionUID = 1L;

	int ranking;

	public int getRanking() {
		return ranking;
	}

	public void setRanking(int ranking) {
		this.ranking = ranking;
	}
	long timestamp;
	public Date getTime() {
		return new Date (timestamp);
	}
	
	/**
	 * Builds a new Calendar on each call, so changing it leaves the entry untouched; setTime needs
	 * a non-null Date.
	 */
	public Calendar getCalendar(){
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		cal.setTimeInMillis(timestamp);
		return cal;
	}
	
	public void setTime(Date time) {
		this.timestamp = time.getTime();
	}
	
}
