/*
 * Names a group of avatar ids and flags whether the group is limited to premium users. It is
 * Serializable, so it can be written out whole.
 */
package se.galvolin.rumble.model;

import java.io.Serializable;

public class AvatarGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	private String groupName;
	private int[] avatarIds;
	/**
	 * The constructor does not set this, so it stays false until setPremiumOnly runs.
	 */
	private boolean premiumOnly;

	public AvatarGroup(String groupName, int[] avatarIds) {
		this.groupName = groupName;
		this.avatarIds = avatarIds;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * Returns the stored array itself, so a caller that modifies it changes this group.
	 */
	public int[] getAvatarIds() {
		return avatarIds;
	}

	public void setAvatarIds(int[] avatarIds) {
		this.avatarIds = avatarIds;
	}

	public boolean isPremiumOnly() {
		return premiumOnly;
	}

	public void setPremiumOnly(boolean premiumOnly) {
		this.premiumOnly = premiumOnly;
	}

}
