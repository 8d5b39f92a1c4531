/*
 * Callback through which the implementer is handed a word as an int array path.
 */
package se.galvolin.rumble.util;

public interface IGameViewDelegate {

	public void processWord(int[] path);
	
}
