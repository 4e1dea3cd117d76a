package app.graphics;

import app.storage.BfcArchive;

public final class TextLayout
{
	public static int[]     charAdvance;
	protected static boolean[]   variableWidth;
	protected static byte[][]    charWidths;
	protected static short[][]   charOffsets;
	public static int[]     charSpacing;
	protected static byte[][]    lineIndex;
	public static short[][] charToGlyph;
															
	public static int[]     lineHeight;
	public static int[]     baseline;
	protected static int[]       fontIds;
	protected static int[]       leading;
	
	public static int countFit( int width, int fontIndex, String text, int start )
	{
		if( !variableWidth[ fontIndex ] )
		{
			return( ( charSpacing[ fontIndex ] + width ) / ( charAdvance[ fontIndex ] + charSpacing[ fontIndex ] ) );
		}
		
		int length = text.length();
		
		char codePoint;
		
		for( int i = start; i < length; i++ )
		{
			codePoint = text.charAt( i );
			
			if( ( codePoint < 0 ) || ( codePoint >= 2048 ) )
			{
				codePoint = 32;
			}
			
			if( ( width -= charWidths[ fontIndex ][ codePoint ] ) < 0 )
			{
				return( i - start );
			}
																						
			width -= charSpacing[ fontIndex ];
		}
		
		return( length - start );
	}
	
	public static int measureText( String line, int fontIndex )
	{
		int width;
		if( !variableWidth[ fontIndex ] )
		{
			width = line.length() * ( charAdvance[ fontIndex ] + charSpacing[ fontIndex ] ) - charSpacing[ fontIndex ];
		}
		else
		{
			width = 0;
			int len = line.length();
			char codePoint;
			for( int j = 0; j < len; j++ )
			{
				codePoint = line.charAt( j );
				if( ( codePoint < 0 ) || ( codePoint >= 2048 ) )
				{
					codePoint = ' ';
				}
				width += charWidths[ fontIndex ][ codePoint ];
			}
			width += (len - 1) * charSpacing[ fontIndex ];
		}
		return width;
	}

			
	public static void allocate( int count )
	{
		// The table always holds seven fonts; the argument is not used.
		charToGlyph = new short[ 7 ][];
		charAdvance          = new int[ 7 ];
		lineHeight           = new int[ 7 ];
		charSpacing          = new int[ 7 ];
		baseline             = new int[ 7 ];
		variableWidth        = new boolean[ 7 ];
		fontIds              = new int[ 7 ];
		
		
		for (int i = 0; i < 7; i++)
		{
			fontIds[ i ] = -1;
		}
		
		leading              = new int[ 7 ];
		charOffsets          = new short[ 7 ][];

		charWidths           = new byte[ 7 ][];
		lineIndex            = new byte[ 7 ][];
	}
	
	public static void loadFont( int fontIndex, short fontId, short entryIndex, byte defaultWidth, short texHandle, int cellH, int ascent, int extra) {
		charToGlyph[ fontIndex ]  = new short[ 2048 ];
		charWidths[ fontIndex ]	= new byte[ 2048 ];
		byte[] widths  = BfcArchive.readEntry( entryIndex );
		short[] charCodes = BfcArchive.readShortArray( texHandle );
		int codeCount = charCodes.length;
		fontIds[ fontIndex ] = fontId;
		Effects.select( fontIds[ fontIndex ] );
		charOffsets[ fontIndex ] = new short[ codeCount ];
		lineIndex[ fontIndex ] = new byte[ codeCount ];

		for (int j = 0; j < 2048; ++j) {
			charToGlyph[ fontIndex ][ j ] = -1;
			charWidths[ fontIndex ][ j ] = defaultWidth;
		}

		int maxWidth = Effects.textureWidth( fontIds[ fontIndex ] );
		short curOffset = 0;
		int curLine = 0;

		for (short k = 0; k < codeCount; ++k) {
			short ch = charCodes[ k ];
			charToGlyph[ fontIndex ][ ch ] = k;
			charWidths[ fontIndex ][ ch ] = widths[ k ];
			if ( widths[ k ] + curOffset > maxWidth )
			{
				curOffset = 0;
				curLine++;
			}

			lineIndex[ fontIndex ][ k ] = (byte) curLine;
			charOffsets[ fontIndex ][ k ] = curOffset;
			curOffset = ( short ) ( curOffset + widths[ k ] + 1 );
		}

		curLine++;

		lineHeight[ fontIndex ] = Effects.textureHeight( fontIds[ fontIndex ] ) / curLine - 1;
		charAdvance[ fontIndex ] = Effects.textureWidth( fontIds[ fontIndex ] ) / codeCount;
		charSpacing[ fontIndex ] = 1;
		leading[ fontIndex ] = -1;

		variableWidth[ fontIndex ] = true;
		if ( !variableWidth[ fontIndex ] ) {
			charAdvance[ fontIndex ] = 0;
		}

	}
	
	
	public static boolean isLoaded( int fontIndex )
	{
		return( fontIds[ fontIndex ] >= 0 );
	}
	
	public static int[] wrapLines( int maxWidth, String text, int fontIndex )
	{
		if( fontIds[ fontIndex ] == -1 )
		{
			return( null );
		}
		
		int textLength = text.length();
		int[] breaks = new int[ textLength ];
		boolean hasContent = false;
		int settingsDone = 0;
		boolean keepNewLine = true;
		int breakCount = 0;

		
		for( int i = 0; i < textLength; )
		{
			char ch = text.charAt( i );
			switch( ch )
			{
				case '\u000F':
					i++;
					break;

				case ' ':
					i++;
					break;

				case '\n':
					// Consecutive newlines after the first line start an empty line
					if( (!keepNewLine) && (settingsDone > 0) )
					{
						if( breakCount >= breaks.length )
						{
							return( null );
						}
						
						breaks[ breakCount++ ] = i;
					}
					
					settingsDone++;
					i++;
					break;
					
				default:
					settingsDone = 0;
					hasContent = true;
					break;
			}
			
			if( hasContent )
			{
				hasContent = false;
				keepNewLine = false;
				int fitCount = countFit( maxWidth, fontIndex, text, i );
				int breakIdx = fitCount + i;
				
				if( breakIdx > textLength )
				{
					breakIdx = textLength;
				}
				
				int lastBreak = -1;
				
				int j;
				
				for( j = i; j < breakIdx; j++ )
				{
					if( text.charAt( j ) == '\n' )
					{
						lastBreak = j;
						break;
					}
					
					if( (text.charAt( j ) == ' ') || (text.charAt( j ) == '\u000F') )
					{
						lastBreak = j;
					}
				}
				
				if( (j >= textLength) || (lastBreak <= 0) || (text.charAt( j ) == ' ') )
				{
					lastBreak = j;
				}

				if( lastBreak >= 99999 ){
					lastBreak = 99999;
					textLength = 0;
				}
				if(i > lastBreak) { i = lastBreak; }

				if( breakCount >= breaks.length )
				{
					return( null );
				}
				
				breaks[ breakCount++ ] = i;
				i = lastBreak;
			}
		}
		int[] newBreaks = new int[breakCount];
		for (int k=0; k<breakCount; k++) {
			newBreaks[k] = breaks[k];
		}

		return( newBreaks );
	}
	
	
	public static String[] splitLines( int maxWidth, String text, int fontIndex )
	{
		
		int[] breaks = wrapLines( maxWidth, text, fontIndex );
		
		String[] lines;
		
		if( breaks == null )
		{
			lines = null;
		}
		else
		{
			lines = new String[ breaks.length ];
			
			for( int i = 0; i < breaks.length; i++ )
			{
				if( i == ( breaks.length - 1 ) )
				{
					lines[ i ] = text.substring( breaks[ i ] );
				}
				else
				{
					lines[ i ] = text.substring( breaks[ i ], breaks[ i + 1 ] );
				}
			}
		}
		
		return( lines );
	}
}
