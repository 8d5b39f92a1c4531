/*
 * Finds dictionary words on a 4 by 4 letter board through a native library. A dictionary asset,
 * chosen by language id and version, is handed to native code. The static fields record which
 * dictionary is loaded, so it is reloaded only when a Solver with another language or version is
 * used. The board search walks every path of adjacent unused tiles. It asks native lookup whether
 * the path spells a word and native containsPrefix whether any word starts with it, and it extends
 * only paths that pass the prefix check. Every native call happens under the shared static lock,
 * because the loaded dictionary serves all instances.
 */
package se.galvolin.rumble.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import se.galvolin.rumble.model.Board;
import se.galvolin.rumble.model.Move;

public class Solver {
	
	static {
		System.loadLibrary("rumbleapi");
	}
	
	private native void loadDictionary(FileDescriptor fd, long offset, long length);
	private native boolean lookup(int languageId, byte[] word);
	private native Set<String> solveBoard(int languageId, byte[] board, HashSet<String> wordset);
	private native List<Move> solveBoardForMoves(int languageId, byte[] tiles);
	private native boolean containsPrefix(byte[] word);
	/**
	 * These record the dictionary held by native code for all Solver instances; -1 means none is
	 * loaded yet.
	 */
	static int _loadedDictionary = -1;
	static int _loadedVersion = -1;
	int languageId;
	int version;
	Context context;
	/**
	 * One lock object for all instances, so loading and searching never overlap.
	 */
	static Integer lock = 1;

	public Solver(Context context, int languageId, int version) {
		this.languageId = languageId;
		this.context = context;
		this.version = version;
		synchronized(lock) {
			this.ensureDictionary();
		}
	}
	
	
	
	/**
	 * Callers must hold lock. Version 1 picks from dicts and any other version picks from
	 * dicts_v2, both indexed by languageId. If opening the asset fails, the error is printed and
	 * the loaded fields stay unchanged, so the next call tries again.
	 */
	private void ensureDictionary() {
			if (_loadedDictionary != languageId || _loadedVersion != version) {
				try {
					String[] dicts = {"en.jet", "no.jet", "nl.jet", "da.jet", "se.jet", "de.jet", "es.jet", "fr.jet", "br.jet", "it.jet"};
					String[] dicts_v2 = {"en.jet", "no.jet", "nl-2.jet", "da-2.jet", "se-2.jet", "de.jet", "es.jet", "fr.jet", "br.jet", "it.jet"};
					String s = version == 1 ? dicts[languageId] : dicts_v2[languageId];
					AssetFileDescriptor fd = context.getAssets().openFd("dictionaries/" + s);
					
					// Native code receives the asset's file descriptor with its start offset and
					// length, which locate the dictionary inside the package file.
					this.loadDictionary(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
					fd.close();
					
					_loadedDictionary = languageId;
					_loadedVersion  = version;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	}
	
	/**
	 * The word is encoded as ISO-8859-1 bytes, one byte per letter, before the native lookup in
	 * the loaded dictionary.
	 */
	public boolean lookup(String word) {
		try {
			synchronized(lock) {
				this.ensureDictionary();
				return this.lookup(_loadedDictionary, word.getBytes("iso-8859-1"));
			}
		} catch (UnsupportedEncodingException e) {
			return false;
		}
		
	}
	
	/**
	 * Starts one search from each of the 16 tiles. Each search puts that tile first in the chain
	 * and sets its bit in the used-tile mask. The set keeps each word once even when several paths
	 * spell it.
	 */
	public Set<String> solveBoard(Board board) {
		try {
			synchronized(lock) {
				this.ensureDictionary();
				HashSet<String> wordset = new HashSet<String>();
				for (int i = 0; i < 16; i++) {
					int[] selectionChain = new int[16];
					selectionChain[0] = i;
					int match = 1 << i;
					recursiveSolveBoard(board.getTiles(), selectionChain, 1, match, wordset);
				}
				return wordset;
			}
		} catch (UnsupportedEncodingException e1) {
			return new HashSet<String>();
		}
	}
	
	/**
	 * Works like solveBoard but keeps every path, so a word reachable two ways gives two Moves.
	 */
	public List<Move> solveBoardForMoves(Board board) {
		try {
			synchronized(lock) {
				this.ensureDictionary();
				ArrayList<Move> moves = new ArrayList<Move>();
				for (int i = 0; i < 16; i++) {
					int[] selectionChain = new int[16];
					selectionChain[0] = i;
					int match = 1 << i;
					recursiveSolveBoardForMoves(board.getTiles(), selectionChain, 1, match, moves);
				}
				return moves;
			}
		} catch (UnsupportedEncodingException e) {
			return new ArrayList<Move>();
		}
	}
	
	/**
	 * Extends a chain of length tiles by each unused tile touching the last one, along a row, a
	 * column or a diagonal. Tile index i sits at column i % 4 and row i >> 2. From tile 5 (column
	 * 1, row 1), tile 10 (column 2, row 2) is a neighbour, but tile 4 (column 0, row 1) cannot
	 * follow tile 3 (column 3, row 0). Words are tested from two tiles up, so one-tile words are
	 * never reported.
	 */
	private void recursiveSolveBoard(char[] tiles, int[] selectionChain, int length, int match, HashSet<String> solutions) throws UnsupportedEncodingException {
		for (int j = 0; j < 16; j++)
		{
			int tst = 1 << j;
			if ((match & tst) == 0)
			{
				int lastIndex = selectionChain[length - 1];
				int x = lastIndex % 4;
				int y = lastIndex >> 2;

				int nx = j % 4;
				int ny = j >> 2;

				if (Math.abs(x - nx) > 1) continue;
				if (Math.abs(y - ny) > 1) continue;

				// selectionChain is shared by the whole search. Each branch overwrites entry
				// length, and only entries 0 to length are read.
				selectionChain[length] = j;
				
				int match2 = match | tst;	

				char[] word = new char[length+1];
	            int cnt = 0;
	            for (int idx = 0; idx <= length; idx++) {
	            	int i = selectionChain[idx];
	            	// Tiles '[' and '(' become Å and Ü here; every other tile is copied as it is.
	            	if (tiles[i] == '[') {
	            		word[cnt] = 'Å';
	            	} else if (tiles[i] == 'Ä') {
	            		word[cnt] = 'Ä';
	            	} else if (tiles[i] == 'Ö') {
	            		word[cnt] = 'Ö';
	            	} else if (tiles[i] == '(') {
	            		word[cnt] = 'Ü';
	            	} else if (tiles[i] == 'Æ') {
	            		word[cnt] = 'Æ';
	            	} else if (tiles[i] == 'Ø') {
	            		word[cnt] = 'Ø';
	            	} else {
	            		word[cnt] = tiles[i];
	            	}
	            	cnt += 1;
	            }
	            String w = new String(word);
	            byte[] wordBytes = w.getBytes("iso-8859-1");
				if (lookup(_loadedDictionary, wordBytes)) {
					if (solutions != null) {
						solutions.add(w);
					}
				}

				//check if current path is a part of any words found on this
				//dictionary reading
				if (containsPrefix(wordBytes) && length < 16)
				{
					// Recursion stops once native containsPrefix reports that no word starts with
					// this path, which prunes the search.
					recursiveSolveBoard(tiles, selectionChain, length+1, match2, solutions);
				}
			}
		}
	}
	
	
	
	/**
	 * Runs the same walk as recursiveSolveBoard, but stores each found word together with its tile
	 * path.
	 */
	private void recursiveSolveBoardForMoves(char[] tiles, int[] selectionChain, int length, int match, List<Move> moves) throws UnsupportedEncodingException {
		for (int j = 0; j < 16; j++)
		{
			int tst = 1 << j;
			if ((match & tst) == 0)
			{
				int lastIndex = selectionChain[length - 1];
				int x = lastIndex % 4;
				int y = lastIndex >> 2;

				int nx = j % 4;
				int ny = j >> 2;

				if (Math.abs(x - nx) > 1) continue;
				if (Math.abs(y - ny) > 1) continue;

				selectionChain[length] = j;
				
				int match2 = match | tst;	

				char[] word = new char[length+1];
	            int cnt = 0;
	            for (int idx = 0; idx <= length; idx++) {
	            	int i = selectionChain[idx];
	            	if (tiles[i] == '[') {
	            		word[cnt] = 'Å';
	            	} else if (tiles[i] == 'Ä') {
	            		word[cnt] = 'Ä';
	            	} else if (tiles[i] == 'Ö') {
	            		word[cnt] = 'Ö';
	            	} else if (tiles[i] == '(') {
	            		word[cnt] = 'Ü';
	            	} else if (tiles[i] == 'Æ') {
	            		word[cnt] = 'Æ';
	            	} else if (tiles[i] == 'Ø') {
	            		word[cnt] = 'Ø';
	            	} else {
	            		word[cnt] = tiles[i];
	            	}
	            	cnt += 1;
	            }
	            String w = new String(word);
	            byte[] wordBytes = w.getBytes("iso-8859-1");
				if (lookup(_loadedDictionary, wordBytes)) {
					// The chain is copied because later branches overwrite it. sequence holds tile
					// indices in the order chosen, e.g. [5, 10, 11] for a three-letter word.
					int[] sequence = new int[length + 1];
					for (int q = 0; q <= length; q++) {
						sequence[q] = selectionChain[q];
					}
					Move move = new Move(sequence, w);
					moves.add(move);

				}

				//check if current path is a part of any words found on this
				//dictionary reading
				if (containsPrefix(wordBytes) && length < 16)
				{
					recursiveSolveBoardForMoves(tiles, selectionChain, length+1, match2, moves);
				}
			}
		}
	}


	
	
}
