/*
 * Tracks one game id and whether a push for it has been marked as sent.
 */
package se.galvolin.rumble.datastructure;

public class RoundPush {

	private long id = 0;
	private boolean pushed = false;

	/**
	 * gID is unboxed into a long, so a null argument throws NullPointerException.
	 */
	public RoundPush(Long gID) {
		this.id = gID;
	}

	public void markAsPushed() {
		this.pushed = true;
	}

	public boolean isPushed() {
		return pushed;
	}

	public long getGameID() {
		return id;
	}

}
