/*
 * Records one user's progress on one achievement within one application: how many steps are done
 * and whether the achievement is completed. Every field defaults to zero or false until its setter
 * runs.
 */
package se.galvolin.rumble.datastructure;

public class UserAchievement {
	private long achivementId, applicationId, userId;
	private int stepsComplete;
	private boolean completed;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getAchivementId() {
		return achivementId;
	}

	public void setAchivementId(long achivementId) {
		this.achivementId = achivementId;
	}

	public long getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(long applicationId) {
		this.applicationId = applicationId;
	}

	public int getStepsComplete() {
		return stepsComplete;
	}

	public void setStepsComplete(int stepsComplete) {
		this.stepsComplete = stepsComplete;
	}

	public boolean getCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

}
