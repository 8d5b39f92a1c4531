/*
 * Holds one round of a two-player word game: the board seeds, both players' scores, done flags and
 * moves, plus the round's word statistics. Moves are kept as compact hex strings and decoded on
 * demand into cached Move lists, and the setters that take lists keep both forms in step.
 * playBotRound fills the player 2 side with words from a per-language asset list, which is loaded
 * into static fields shared by all rounds. The isPlayer1 flag maps the player 1 and player 2
 * fields onto the "me" and "opponent" getters.
 */
package se.galvolin.rumble.model;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonIgnore;

import se.galvolin.rumble.util.Random;

public class Round extends RumbleData implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Shared by every Round: the bot word list for the language stored in botWordsDict. The value
	 * -1 means no list is loaded yet, so the first playBotRound always reads the asset.
	 */
	static List<String> botWords;
	static int botWordsDict=-1;
	private long gameId;
	private int round;
	/**
	 * Together with languageId, dictionaryVersion and round, these seeds are all that getBoard
	 * passes to Board.
	 */
	private long seed1;
	private long seed2;
	private long seed3;
	private long player1Score;
	private long player2Score;
	private boolean player1Done;
	private boolean player2Done;
	/**
	 * Hex-encoded move lists (see encodeMoves). Java serialization keeps these strings, not the
	 * transient lists below.
	 */
	private String player1Moves;
	private String player2Moves;
	private transient List<Move> player1MovesA=null;//work fast, cache parsed array.
	private transient List<Move> player2MovesA=null;//work fast, cache parsed array.
	private int wordsInRound;
	private int languageId;
	private String longestWord;
	private String bestWord;
	private int bestWordScore;
	private int dictionaryVersion;
	private long swipeDistance;
	private transient boolean isBotGame;
	
	/**
	 * Chooses which side the me/opponent getters read.
	 */
	private boolean isPlayer1;
	
	public Round(){
	}
	/**
	 * Builds the round as player 1, copies the one seed into all three seed fields, and stores
	 * player 1's moves both as a list and encoded.
	 */
	public Round(int languageId, long seed, List<Move> player1Moves){
		isPlayer1=true;
		seed1=seed;
		seed2=seed;
		seed3=seed;
		this.languageId=languageId;		
		setPlayer1MovesAsList(player1Moves);
	}
	public Board getBoard(Context ctx){
		return new Board(ctx,languageId,dictionaryVersion, new long[]{seed1,seed2,seed3},true, round);
	}
	public long getGameId() {
		return gameId;
	}
	public void setGameId(long gameId) {
		this.gameId = gameId;
	}
	public int getRound() {
		return round;
	}
	public void setRound(int round) {
		this.round = round;
	}
	public long getSeed1() {
		return seed1;
	}
	public void setSeed1(long seed1) {
		this.seed1 = seed1;
	}
	public long getSeed2() {
		return seed2;
	}
	public void setSeed2(long seed2) {
		this.seed2 = seed2;
	}
	public long getSeed3() {
		return seed3;
	}
	public void setSeed3(long seed3) {
		this.seed3 = seed3;
	}
	public long getPlayer1Score() {
		return player1Score;
	}
	public void setPlayer1Score(long player1Score) {
		this.player1Score = player1Score;
	}
	public long getPlayer2Score() {
		return player2Score;
	}
	public void setPlayer2Score(long player2Score) {
		this.player2Score = player2Score;
	}
	public boolean isPlayer1Done() {
		return player1Done;
	}
	public void setPlayer1Done(boolean player1Done) {
		this.player1Done = player1Done;
	}
	public boolean isPlayer2Done() {
		return player2Done;
	}
	public void setPlayer2Done(boolean player2Done) {
		this.player2Done = player2Done;
	}
	public String getPlayer1Moves() {
		return player1Moves;
	}
	public void setPlayer1Moves(String player1Moves) {
		this.player1Moves = player1Moves;
	}
	public String getPlayer2Moves() {
		return player2Moves;
	}
	public void setPlayer2Moves(String player2Moves) {
		this.player2Moves = player2Moves;
	}
	/**
	 * Decodes player1Moves on the first call only and returns the same cached list afterwards, so
	 * all callers share one list object.
	 */
	public @JsonIgnore List<Move> getPlayer1MovesAsList() {		
		if(player1MovesA==null)player1MovesA=decodeMoves(player1Moves);
		return player1MovesA;
	}
	/**
	 * Sets the cache and the encoded string together; a null list leaves both null.
	 */
	public void setPlayer1MovesAsList(List<Move> player1Moves) {
		player1MovesA=player1Moves;
		this.player1Moves=encodeMoves(player1MovesA);
	}	
	public @JsonIgnore List<Move> getPlayer2MovesAsList() {
		if(player2MovesA==null)player2MovesA=decodeMoves(player2Moves);
		return player2MovesA;
	}
	public void setPlayer2MovesAsList(List<Move> player2Moves) {
		player2MovesA=player2Moves;
		this.player2Moves=encodeMoves(player2MovesA);
	}
	public int getWordsInRound() {
		return wordsInRound;
	}
	public void setWordsInRound(int wordsInRound) {
		this.wordsInRound = wordsInRound;
	}
	public String getLongestWord() {
		return longestWord;
	}
	public void setLongestWord(String longestWord) {
		this.longestWord = longestWord;
	}
	public String getBestWord() {
		return bestWord;
	}
	public void setBestWord(String bestWord) {
		this.bestWord = bestWord;
	}
	public int getBestWordScore() {
		return bestWordScore;
	}
	public void setBestWordScore(int bestWordScore) {
		this.bestWordScore = bestWordScore;
	}
	public int getLanguageId() {
		return languageId;
	}
	public void setLanguageId(int languageId) {
		this.languageId = languageId;
	}

	/**
	 * Each move becomes one hex digit for its tile count minus one, then one hex digit per tile
	 * index. For example, {0,5,10} gives "2" then "05A", so "205A". A sequence must hold 1 to 16
	 * indices, each from 0 to 15, or the table lookup throws. An empty list gives "" rather than
	 * null.
	 */
	public String encodeMoves(List<Move> moves){
		if(moves==null)
			return null;
		String sequences="";
		char[] encoding = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
		for(Move m:moves){
			int[] seq = m.getSequence();
			sequences+=encoding[seq.length-1];
			for(int i:seq){
				sequences+=encoding[i];
			}			
		}
		return sequences;
	}
	/**
	 * Reverses encodeMoves: it reads a length digit, takes that value plus one following digits as
	 * tile indices, and jumps past them. Tracing "205A": numLetters is 3, the move is {0,5,10} and
	 * pos ends at 4. A character outside 0-9 and A-F makes decode.get return null, which throws
	 * when unboxed. A string cut short inside a move throws on the array read.
	 */
	public List<Move> decodeMoves(String sequencesSource){
		System.out.println("decode moves "+sequencesSource);
		if(sequencesSource==null||sequencesSource.length()==0)
			return new ArrayList<Move>();
		List<Move> moves=new ArrayList<Move>();
		HashMap<Character,Integer> decode = new HashMap<Character,Integer>();
		decode.put('0',0);
		decode.put('1',1);
		decode.put('2',2);
		decode.put('3',3);
		decode.put('4',4);
		decode.put('5',5);
		decode.put('6',6);
		decode.put('7',7);
		decode.put('8',8);
		decode.put('9',9);
		decode.put('A',10);
		decode.put('B',11);
		decode.put('C',12);
		decode.put('D',13);
		decode.put('E',14);
		decode.put('F',15);
		char[] seq = new char[sequencesSource.length()];
		sequencesSource.getChars(0, sequencesSource.length(), seq, 0);
		int pos=0;
		// A single trailing character cannot start a move, so the loop stops before it.
		while(pos<seq.length-1){
			List<Integer> sequence = new ArrayList<Integer>();
			int numLetters = decode.get(seq[pos])+1;
			for(int t=pos+1;t<=pos+numLetters;t++){
				sequence.add(decode.get(seq[t]));
			}
			int[] sequenceInt = new int[sequence.size()];
			for(int t=0;t<sequence.size();t++){
				sequenceInt[t]=sequence.get(t);
			}
			Move move = new Move(sequenceInt);
			moves.add(move);				
			pos=pos+numLetters+1;
		}
		
		
		return moves;
	}
	
	public void playBotRound(Context act){
		//Pick from word lists
		String botWordListFN[]={
		"botwords_en.txt",
		"botwords_no.txt",
		"botwords_nl.txt",
		"botwords_da.txt",
		"botwords_se.txt",
		"botwords_de.txt",
		"botwords_es.txt",
		"botwords_fr.txt",
		"botwords_br.txt",
		"botwords_it.txt",
		};
		
		Random r = Random.getInstance();
		// With a draw d, the target is 30 - (d%10 - 5). For non-negative d this gives 26 to 35;
		// for example, d = 47 gives 30 - 2 = 28 words.
		int wordTarget=(int)((30-(((r.random())%10)-5)));
		//Length:	1  2  3  4 5 6 7 8 9 10 11 12 13 14 15 16 17
    	int stat[]={0,28,16,14,10,8,8,5,3,2, 2, 1, 1, 1, 1, 0, 0};
    	// stat holds 100 weights in all, one per value of a draw mod 100, indexed by tile count
    	// minus one. indexArr expands them so that indexArr[k] for k from 0 to 99 is a length
    	// index; the first 28 entries are 1, meaning two-tile words. Indices 0 and 15 have weight
    	// 0, so one-tile and 16-tile words are never drawn.
    	int ip=0;
		int indexArr[]=new int[200];
		for(int l=0;l<16;l++){
			for(int s=0;s<stat[l];s++){
				indexArr[ip++]=l;
			}					
		}
			
		// Reloads only when the language differs from the cached one. languageId indexes
		// botWordListFN, so it must be 0 to 9.
		if (Round.botWordsDict!=this.languageId){
			try{				
				// The static list is replaced before reading. On an IOException it keeps whatever
				// lines were read, possibly none, while botWordsDict keeps its old value, so the
				// next call tries again.
				Round.botWords = new ArrayList<String>();		
				InputStream is=act.getAssets().open("dictionaries/"+botWordListFN[languageId]);
				BufferedReader br=new BufferedReader(new InputStreamReader(is,"iso-8859-1"));
				String thisLine="";
				try{
					while((thisLine= br.readLine())!=null){
						if(thisLine!=null)Round.botWords.add(thisLine.trim());
					}
				}finally{
					br.close();
				}
				
				Round.botWordsDict=languageId;
			}catch(IOException ee){
				ee.printStackTrace();
			}
		
		}
		
		
		HashSet<String> allAllowedWords=new HashSet<String>();
		for(String w:Round.botWords)allAllowedWords.add(w);
	
		Board b = getBoard(act);
		

		Set<Move> allWords = b.getSortedMoves();
		// Buckets the board's moves that appear in the bot list by tile count minus one, so
		// picking by length is a single list lookup.
		List<Move>[] moveLengthOrder = new List[17];
		for(int t=0;t<17;t++){
			moveLengthOrder[t]=new ArrayList<Move>();
		}
		HashSet<String> foundBoardWordsInBotsDict=new HashSet<String>();
		Iterator<Move> iter = allWords.iterator();
		while(iter.hasNext()){			
			Move t=iter.next();
			if(allAllowedWords.contains(t.getWord())){					
				moveLengthOrder[t.getSequence().length-1].add(t);
				if(stat[t.getSequence().length-1]>0)foundBoardWordsInBotsDict.add(t.getWord());
			}
		}
		
		
		// The target never exceeds the number of distinct bot-list words on the board of a length
		// the draw can pick (2 to 15 tiles).
		if(wordTarget>foundBoardWordsInBotsDict.size())
			wordTarget=foundBoardWordsInBotsDict.size();
		
		List<Move> botMoves=new ArrayList<Move>();
		
		// Each pass draws a length by weight, then a random move of that length; an empty bucket
		// just costs another pass.
		while(botMoves.size()<wordTarget){
			int lengthDraw=(int) (r.random()%100);
			List<Move> movesOfDrawnLength=moveLengthOrder[indexArr[lengthDraw]];
			if(movesOfDrawnLength.size()>0){
				int pickIndex=(int) (r.random()%movesOfDrawnLength.size());
				Move pickedMove=movesOfDrawnLength.get(pickIndex);
				//Check if this word has already been found (double)
				boolean pickedBefore=false;
				iter = botMoves.iterator();
				while(iter.hasNext()){	
					Move x=iter.next();
					if(x.getWord().equals(pickedMove.getWord())){
						pickedBefore=true;
						break;
					}
				}		
				// A new word is added and removed from its bucket. A move whose word was already
				// chosen through another tile path stays in its bucket and may be drawn again.
				if(!pickedBefore){
					botMoves.add(pickedMove);
					movesOfDrawnLength.remove(pickedMove);
				}
			}
		}
		
		
		// The bot's score is the sum of its moves' scores, and the bot always takes the player 2
		// side.
		int botMoveScore=0;

		iter = botMoves.iterator();
		while(iter.hasNext()){	
			Move m=iter.next();
			botMoveScore+=m.getScore();
		}
		setPlayer2MovesAsList(botMoves);
		setPlayer2Score(botMoveScore);

	}
	
	/**
	 * The field is transient and its getter is ignored by Jackson, so the flag lives only in this
	 * object.
	 */
	public @JsonIgnore boolean isBotGame() {
		return isBotGame;
	}
	public void setBotGame(boolean isBotGame) {
		this.isBotGame = isBotGame;
	}
	public boolean getisPlayer1() {
		return isPlayer1;
	}
	public void setisPlayer1(boolean isPlayer1) {
		this.isPlayer1 = isPlayer1;
	}
	
	/**
	 * This and the following five getters pick the player 1 or player 2 field according to
	 * isPlayer1.
	 */
	public boolean isMeDone(){
		return isPlayer1?isPlayer1Done():isPlayer2Done();
	}
	
	public boolean isOpponentDone(){
		return isPlayer1?isPlayer2Done():isPlayer1Done();
	}
	
	public long getMyScore(){
		return isPlayer1?getPlayer1Score():getPlayer2Score();
	}
	
	public long getOpponentScore(){
		return isPlayer1?getPlayer2Score():getPlayer1Score();
	}
	
	public List<Move> getMyMoves(){
		return isPlayer1?getPlayer1MovesAsList():getPlayer2MovesAsList();
	}
	
	public List<Move> getOpponentMoves(){
		return isPlayer1?getPlayer2MovesAsList():getPlayer1MovesAsList();
	}
	public int getDictionaryVersion() {
		return dictionaryVersion;
	}
	public void setDictionaryVersion(int dictionaryVersion) {
		this.dictionaryVersion = dictionaryVersion;
	}
	public long getSwipeDistance() {
		return swipeDistance;
	}
	public void setSwipeDistance(long swipeDistance) {
		this.swipeDistance = swipeDistance;
	}
	
	

}
