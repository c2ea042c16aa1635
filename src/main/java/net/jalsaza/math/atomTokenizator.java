/*
 * Splits an input line into tokens by turning each separating space into ';' and then splitting
 * the result on ';'.
 */
package net.jalsaza.math;

public class atomTokenizator {
	private static final String TAG = "JalsaZa.atomTokenizator";

	
	// Spaces outside brackets and quotes separate tokens
	public static String[] makeTokens(String s) {
		String[] tokens = null;
		if (s == null) return tokens;

		StringBuffer b = new StringBuffer();
		
		int len = s.length();
		// Bracket depths are counters, so nesting works, e.g. "1 (2 (3 4)) x" gives "1", "(2 (3
		// 4))" and "x"; quotes are on/off toggles and do not nest.
		int isRoundBracket = 0;
		int isSquareBracket = 0;
		int isSingleQuote = 0;
		int isDoubleQuote = 0;
		
		for (int j = 0; j < len; j++) {
			char z = s.charAt(j);
			
			if (z == '[') {
				isSquareBracket++;
			} else if (z == ']') {
				isSquareBracket--;
			} else if (z == '(') {
				isRoundBracket++;
			} else if (z == ')') {
				isRoundBracket--;
			} else if (z == '\'') {
				isSingleQuote = (isSingleQuote == 0) ? 1 : 0;
			} else if (z == '"') {
				isDoubleQuote = (isDoubleQuote == 0) ? 1 : 0;
			} else if ((z == ' ') && (isSquareBracket == 0) && (isRoundBracket == 0) && (isSingleQuote == 0) && (isDoubleQuote == 0)) {
				z = ';';
			}
			
			b.append(z);
		}
		
		// A ';' already in the input also splits, even inside brackets or quotes; runs of spaces
		// leave empty tokens between them, and String.split drops trailing empty ones.
		tokens = b.toString().split(";");
		
		return tokens;
	}
	
	
}
