/*
 * Picks a random game seed for a dictionary index. On the first request for an index, getGame
 * reads that index's seed file from the classpath under gamedb/ and caches the array in
 * seedsByDictionary. Later requests for the same index reuse the cached array. The file is parsed
 * as big-endian unsigned 32-bit words, and SecureRandom chooses one entry.
 */
package se.galvolin.rumble.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.logging.Logger;

public class GameDatabase {
 
  
  private final static Logger log = Logger.getLogger(GameDatabase.class.getName());
  
  /**
   * Created on the first getInstance call. Only that creation is synchronized.
   */
  public static GameDatabase sDB = null;
    
  public static synchronized GameDatabase getInstance() {
    if(sDB == null)
      sDB = new GameDatabase();
    return sDB;
  }

  SecureRandom rnd = new SecureRandom();

  /**
   * Keyed by dictionary index. Once an array, including the fallback one, has been cached for an
   * index, the file is not read again.
   */
  HashMap<Integer, long[]> seedsByDictionary = new HashMap<Integer, long[]>();

  // Same as readLong, but logs the raw bytes
  private long readLongAndLogBytes(byte[] buf) {
	   int b1 = buf[0];
	   int b2 = buf[1];
	   int b3 = buf[2];
	   int b4 = buf[3];
	   	   log.warning("b1 = " + b1);
		   log.warning("b2 = " + b2);
		   log.warning("b3 = " + b3);
	   	   log.warning("b4 = " + b4);
	    	  // Adding 256 maps a signed byte to 0..255, so -1 becomes 255. The result therefore
	    	  // stays within 0..4294967295.
	    	  if(b1 < 0) b1 += 256;
		      if(b2 < 0) b2 += 256;
		      if(b3 < 0) b3 += 256;
		      if(b4 < 0) b4 += 256;
	   	    	   return (((long)b1) << 24)
		       | (((long)b2) << 16)
		       | (((long)b3) << 8)
		       | (long)b4;
	   	  }

  // Big-endian unsigned 32-bit value from the first four bytes
  private long readLong(byte[] buf) {
	   int b1 = buf[0];
	   int b2 = buf[1];
	   int b3 = buf[2];
	   int b4 = buf[3];
	    	  if(b1 < 0) b1 += 256;
		      if(b2 < 0) b2 += 256;
		      if(b3 < 0) b3 += 256;
		      if(b4 < 0) b4 += 256;
	   	    	   // Bytes 0x00 0x00 0x01 0x02 give (1 << 8) | 2 = 258.
	   	    	   return (((long)b1) << 24)
		       | (((long)b2) << 16)
		       | (((long)b3) << 8)
		       | (long)b4;
	   	  }
  private void read4Bytes(InputStream in, byte[] buf) throws Exception {
    // At end of stream, read() returns -1, which is stored here as the byte -1.
    buf[0]=(byte)in.read();
    buf[1] = (byte)in.read();
    buf[2]=(byte)in.read();
    buf[3]=(byte)in.read();
  }
  private long[] readSeeds(int dictionary) {
    String[] filenames = {"en.sd", "no.sd", "nl-2.sd", "dk-2.sd", "se-2.sd",
    	    "de.sd", "es.sd", "fr.sd", "br.sd", "it.sd"};
    
    try {
    	// An index outside 0..9 throws here, and a missing resource gives a null stream that fails
    	// in read4Bytes. The catch below handles both cases.
    	String filename = filenames[dictionary];
    	InputStream in = GameDatabase.class.getClassLoader().getResourceAsStream("gamedb/" + filename);
    	 	  log.warning("Got input Stream for " + filename + " " + in);
    	 	  
    	      byte[] word = new byte[4];
    	      
    	      // header: the third word holds the number of seeds
    	      read4Bytes(in, word);
    	      // The first two header words are read and discarded. Only the third word, the seed
    	      // count, is kept.
    	      read4Bytes(in, word);
    	      read4Bytes(in, word);
    	      int numSeeds = (int)readLong(word);
    	      long[] seeds = new long[numSeeds];
    	      for(int i = 0;i < seeds.length;i++) {
    	    	  read4Bytes(in, word);
    	    	  seeds[i] = readLong(word);
    	      }
    	      in.close();
    	      return seeds;
    } catch(Exception e ) {
    	log.warning("error reading seeds");
    	e.printStackTrace();
    }
    // If reading fails, a one-element array is returned, so getGame always gets a non-empty array.
    return new long[]{19088743};
  }
  
  public long[] readSeedsTest(int dictionary) {
	    String[] filenames = {"en.sd", "no.sd", "nl-2.sd", "dk-2.sd", "se-2.sd",
	    	    "de.sd", "es.sd", "fr.sd", "br.sd", "it.sd"};
	    
	    
	    	String filename = filenames[dictionary];

	    	try {
	    	// Reads one fixed local file whatever the index is. The chosen filename is only
	    	// logged.
	    	InputStream in = new FileInputStream("/Users/developer/Documents/Seeds/se.sd");
	    	 	  log.warning("Got input Stream for " + filename + " " + in);
	    	 	  
	    	      byte[] word = new byte[4];
	    	      in.read(word);
	    	      in.read(word);
	    	      in.read(word);
	    	      int numSeeds = (int)readLong(word);
	    	      long[] seeds = new long[numSeeds];
	    	      System.out.println("Reading numSeeds " + numSeeds);
	    	      for(int i = 0;i < seeds.length;i++) {
	    	    	  in.read(word);
	    	    	  long seed = readLong(word);
	    	    	  seeds[i] = seed;
	    	    	  // Logs the raw bytes of the entry at index 2176.
	    	    	  if(i == 2176) {
	    	    		  	   readLongAndLogBytes(word);
	    	    		  System.out.println("seed " + seed);
	    		      }
	    	      }
	    	      in.close();
	    	      return seeds;
	    	} catch(Exception e ) {
	    		e.printStackTrace();
	    	}
	    	
	    	return new long[]{19088743};
	    
	 
	  }
  
    

  public long getGame(int language) {
    long[] seeds = seedsByDictionary.get(language);
    if(seeds == null) {
      seeds = readSeeds(language);
      if(seeds != null) {
        seedsByDictionary.put(language, seeds);
      }
    }
    // The random value is in 0..999,999,999. Taking it modulo the length picks the index, so 1234
    // % 1000 = 234.
    int index = (int)(getRandomUnsignedInt() % seeds.length);
    return seeds[index];
  }
  
  public int getRandomUnsignedInt() {
    return rnd.nextInt(1000000000);

  }

  /**
   * Loads seeds through readSeedsTest(4) and prints a line whenever an entry equals the given
   * value.
   */
  public static void main(String[] args) {
	  GameDatabase g = new GameDatabase();
	  long[] seeds = g.readSeedsTest(4);
		for(int i = 0;i < seeds.length;i++) {
			if(seeds[i] == 2085904155L) {
				System.out.println("found it");
			}
		}
  }
}
