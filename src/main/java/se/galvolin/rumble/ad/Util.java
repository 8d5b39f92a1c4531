/*
 * String helpers shared by the ad adapters. getVal pulls one value out of a space-separated
 * key=value string. The read and write pairs store strings and ints as length-prefixed bytes for
 * VungleInterstitial's counter file.
 */
package se.galvolin.rumble.ad;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;

public final class Util {

	public static String getVal(final String attName, final String attributes) {
		// Matches the first place attName appears anywhere in attributes. With "a=1 b=2" and "b",
		// it skips the "=" and returns "2".
		int i = attributes.indexOf(attName);

		if (i < 0){
			return null;
		}

		i += attName.length();

		while (i < attributes.length() && (attributes.charAt(i) == '=' || attributes.charAt(i) == ' ')) {
			i++;
		}

		int j = i;

		while (j < attributes.length() && attributes.charAt(j) != '=' && attributes.charAt(j) != ' '){
			j++;
		}

		return attributes.substring(i, j);
	}

	public static String readStr(BufferedInputStream bis) throws IOException {
	    String s = null;
	    // A length of 0, or end of stream (-1), gives null, and readInt then fails to parse it.
	    int length = bis.read();
	    if (length > 0) {
	        byte[] c = new byte[length];
	        if (bis.read(c, 0, length) > 0) {
	            s = new String(c);
	        }
	    }
	    return s;
	}

	public static int readInt(BufferedInputStream bis) throws IOException {
	    return Integer.parseInt(readStr(bis));
	}

	public static void writeStr(BufferedOutputStream bos, String str) throws IOException {
	    // The length is written as a single byte, since OutputStream.write keeps only the low 8
	    // bits, and it counts chars while the bytes use the default charset. readStr therefore
	    // restores only strings of 1 to 255 chars that encode to the same number of bytes.
	    bos.write(str.length());
	    bos.write(str.getBytes());
	}

	public static void writeInt(BufferedOutputStream bos, int value) throws IOException {
	    writeStr(bos, Integer.valueOf(value).toString());
	}

	public static boolean nullOrEmpty(String str) {
	    return (str == null || str.isEmpty());
	}
}
