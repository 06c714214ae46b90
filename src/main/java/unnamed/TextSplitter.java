/*
 * Splits a string at a delimiter into trimmed tokens, optionally dropping tokens that begin with a
 * prefix. Two static helpers scan rows in order and return the first index matching a given pair
 * or four flags, or -1 when none match.
 */
package unnamed;

import java.util.Vector;

public final class TextSplitter {

	public TextSplitter() { }

	public static int indexOfPair(int[][] pairs, int a, int b){
				        
	    for (int i=0; i < pairs.length; i++)
			if ((pairs[i][0] == a) && (pairs[i][1] == b))
				return i;
		
	    return -1;
	 }

	public static int indexOfFlags(boolean[][] flags, boolean u, boolean d, boolean l, boolean r){
		
		for (int i = 0; i < flags.length; i++)
			if ((flags[i][0] == u) && (flags[i][1] == d) && (flags[i][2] == l) && (flags[i][3] == r))
				return i;
		
		return -1;
	}
	
	private TextSplitter(
			String text, 
			String delimiter)
	{
		this.text = text;
		this.delimiter = delimiter;
		tokens = new Vector();
		length = this.text.length();
		hasPrefix = false;
	}
	
	/**
	 * 
	 * Splits text at the delimiter, skipping tokens that start with the given prefix
	 */
	public TextSplitter(String text, String delimiters, String prefix)
	{
		this(text, delimiters);
		this.prefix = prefix;
		hasPrefix = true;
	}
	
	public final String[] split()
	{		
		int beginIdx = 0;
		int endIdx = 0;
		
		while(beginIdx < length)
		{
			try
			{
				// indexOf searches from beginIdx; when no delimiter is left, the rest of the text
				// becomes the last token.
				endIdx = text.indexOf(delimiter, beginIdx);
				
				if (endIdx == -1)
					endIdx = text.length();
	
				// For example "a,#b,,c" with "," and prefix "#" yields a, an empty token, and c; a
				// trailing delimiter adds no empty token.
				String token = text.substring(beginIdx, endIdx).trim();			
				
				//skip comments
				if (!hasPrefix || !token.startsWith(prefix))
					tokens.addElement(token);
				
				//skip separator
				beginIdx = endIdx + 1;
			}
			catch (Exception ex)
			{
				break;
			}
		}
		
		//convert Vector to array
		parts = new String[tokens.size()];
		for(int i = 0; i < tokens.size(); i++){
			parts[i] = (String)tokens.elementAt(i);
		}
		
		return parts;
	}
		
	private String text;
	
	private String delimiter;
	
	private String prefix;
	
	private int length;
	
	private Vector tokens;
	
	private String[] parts;
	
	private boolean hasPrefix;
}
