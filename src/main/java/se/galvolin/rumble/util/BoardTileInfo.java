package se.galvolin.rumble.util;

import java.util.HashMap;

import se.galvolin.rumble.R;
import se.galvolin.rumble.model.Board;

/**
 * Per-tile board data keyed by position 0..15.
 */
public class BoardTileInfo{

	/*
	 * Variables
	 */
	private static int boardSize = 16;
	public HashMap boardHash;
	
	/*
	 * Initial Setup of HashMap 
	 */
	public BoardTileInfo(Board rumbleBoard){
		// The board's tile, bonus and points arrays must each hold at least 16 entries, or the
		// loop throws.
		boardHash = createBoardInfoHashMap(boardSize, rumbleBoard);
	}
	
	/*
	 * Place all the info given from board as a hash map with position as key in beginning
	 */
	public HashMap<Integer, HashMap> createBoardInfoHashMap(int boardSize, Board rumbleBoard){
		//create empty HashMap
		HashMap<Integer, HashMap> boardTileInfo = new HashMap<Integer, HashMap>();
		
		char[] boardLetters = rumbleBoard.getTiles();
		char[] multipliers = rumbleBoard.getBonus();
		int[] pointValues = rumbleBoard.getPoints();
	
		for(int i = 0; i < boardSize; i++){
			HashMap<String, Comparable> singleTileValues = new HashMap<String, Comparable>();
			
			//Populate the HashMap with the board values
			singleTileValues.put("letter", boardLetters[i]);
			singleTileValues.put("multiplier", multipliers[i]);
			singleTileValues.put("pointValue", pointValues[i]);
			// Only the bonus codes D, T, V and W count as multipliers. Every other char is stored
			// with isMultiplier false.
			if(String.valueOf(multipliers[i]).equals("D") || String.valueOf(multipliers[i]).equals("T") || String.valueOf(multipliers[i]).equals("V") || String.valueOf(multipliers[i]).equals("W")){
				singleTileValues.put("isMultiplier", true);
			} else {
				singleTileValues.put("isMultiplier", false);
			}
			singleTileValues.put("layoutValue", determineLayoutValue(String.valueOf(multipliers[i])));
			
			//put this single tile's values with its position in the new HashMap.
			boardTileInfo.put(i, singleTileValues);
		}
		
		return boardTileInfo;
	}
	
	public HashMap getTileValues(){
		return boardHash;
	}
	
	
	/*
	 * Determines what layout type depending on Multiplier value
	 */
	public int determineLayoutValue(String tileValue){
		int defaultLayoutToInflate = R.layout.gametile_new;
		
		if(tileValue.equals("D")){
			defaultLayoutToInflate = R.layout.gametile_new; 
		} else if(tileValue.equals("T")){
			defaultLayoutToInflate = R.layout.gametile_new;
		} else if(tileValue.equals("V")){
			defaultLayoutToInflate = R.layout.gametile_new;
		} else if(tileValue.equals("W")){
			defaultLayoutToInflate = R.layout.gametile_new;
		} 
		
		return defaultLayoutToInflate;
	}
	

}
