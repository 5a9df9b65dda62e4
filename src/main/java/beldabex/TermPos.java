/*
 * Integer type codes for terms, and the separator that joins a term's fields.
 */
package beldabex;

public class TermPos {

	static public int DEFAULT = 0;
	static public int NUMBER = 1;
	static public int LETTER = 2;
	static public int CHNUMBER = 3;
	static public int USER_START = 4;

	static public String SEP = "##";

}
