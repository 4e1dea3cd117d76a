package app.graphics;

import android.opengl.GLES11;

import app.evtanex.EvtaNex;
import app.render.gl2.GlRenderState;
import dk.torlatro.android.PMGraphics;

public final class TextRenderer
{
	public static int  screenWidth;
	public static int  screenHeight;
	public static int  viewWidth;
	public static int  viewHeight;
	public static int  targetId;
	public static int  clipX;
	public static int  clipY;
	public static int  clipW;
	public static int  clipH;
	public static boolean  subpixelText   = true;
	public static boolean  debugMode = false;
	
	public static final void initRenderer() {
		String gpuVendor = GLES11.glGetString( GLES11.GL_RENDERER );
		if ( gpuVendor.contains("PowerVR") ) {
			subpixelText = false;
		}
		
		GlRenderState.init();
		PMGraphics.init();
	}

	public static final void fillCircle( int x, int y, int r )
	{
		PMGraphics.fillCircle( x, y, r );
	}

	public static final void resetViewport( int targetId )
	{
		setRenderTarget( -1, false );
	}

	public static final void clearFrame()
	{
		PMGraphics.flushBuffer();
		setClipRect( 0, 0, screenWidth, screenHeight );
		GlRenderState.setClearColor( 0xFF000000 | PMGraphics.getColor() );
		GLES11.glClear( GLES11.GL_COLOR_BUFFER_BIT );
	}
	
	public static final void setClipRect( int x, int y, int w, int h )
	{
		applyClip( x, y, w, h, false );
	}

	private static void applyClip( int x, int y, int width, int height, boolean force )
	{
		if( ( clipX != x ) || ( clipY != y ) || ( clipW != width ) || ( clipH != height ) || force )
		{
			clipX = x;
			clipY = y;
			clipW = width;
			clipH = height;
			
			GlRenderState.setClipRect( x, y, width, height );
		}
	}

	public static void drawString( int x, int y, String text, int fontIndex )
	{
		drawSubstring( x, y, text, fontIndex, 0, text.length() );
	}

	private static void drawSubstring( int x, int y, String text, int fontIndex, int start, int end )
	{
		
		int clipBottom = clipH + clipY;
		
		if( ( TextLayout.lineHeight[ fontIndex ] + y < clipY ) || ( clipBottom < y) )
		{
			return;
		}
		
		
		// x == 32768 requests horizontal centring on the screen
		if( x == 32768 )
		{
			x = ( screenWidth - TextLayout.measureText( text, fontIndex ) ) / 2;
		}
		
		Effects.select( TextLayout.fontIds[ fontIndex ] );
		
		short effectIndex = Effects.entries[ TextLayout.fontIds[ fontIndex ] ].index;
		int bmpType = ( Effects.flags[ effectIndex ] & 0xF );
		
		int blendMode = 0;
		
		switch( bmpType )
		{
			case 0:
			case 12:
				blendMode = 2;
				break;
				
			case 13:
				if( subpixelText )
				{
					blendMode = 1;
				}
				else
				{
					blendMode = 2;
				}
				break;
		}
		
		
		for( int i = start; i < end; i++ )
		{
			char charCode = text.charAt( i );
			
			if( ( charCode < 0 ) || ( charCode >= 2048 ) )
			{
				charCode = 32;
			}
			
			if( ( x > screenWidth ) || ( charCode == '\u000F' ) )
			{
				continue;
			}
			
			short glyphIdx = TextLayout.charToGlyph[ fontIndex ][ charCode ];
			int charW = ( TextLayout.charWidths[ fontIndex ] == null ) ? 
				TextLayout.charAdvance[ fontIndex ] + x + TextLayout.charSpacing[ fontIndex ] :
				TextLayout.charWidths[ fontIndex ][ charCode ] + x + TextLayout.charSpacing[ fontIndex ];
			
			if( glyphIdx != -1 )
			{
				int charH = TextLayout.lineHeight[ fontIndex ];
				int charAdv;

				if( TextLayout.charWidths[ fontIndex ] == null )
				{
					charAdv = TextLayout.charAdvance[ fontIndex ];
				}
				else
				{
					charAdv = TextLayout.charWidths[ fontIndex ][ charCode ];
				}
				
				GlyphLayout gl = Effects.layouts[ effectIndex ];
				
				int atlasX = TextLayout.charOffsets[ fontIndex ][ glyphIdx ] << 16;
				int atlasY = TextLayout.lineIndex[ fontIndex ][ glyphIdx ] * ( TextLayout.lineHeight[ fontIndex ] + 1 ) << 16;
				int ax = 0 + EvtaNex.mul( atlasX, gl.scaleX );
				int ay = 0 + EvtaNex.mul( atlasY, gl.scaleY );
					
				int bx = charAdv << 16;
				int by = charH << 16;
				bx = ax + EvtaNex.mul( bx, gl.scaleX );
				by = ay + EvtaNex.mul( by, gl.scaleY );
				
				drawImage( gl.textureId, blendMode, ( short )( charAdv ), ( short )( charH ), ( short )0, ( short )0, ax + 0, ay + 0, bx + 0, by + 0, x, y, false, 0, 255, 65536, 65536 );
			}
			
			x = charW;
		}
	}

	public static final void setRenderTarget( int targetId, boolean bForceNotifyBackend) {

		if ( TextRenderer.targetId != targetId) {
			PMGraphics.flushBuffer();
		} else if ( !bForceNotifyBackend ) {
			return;
		}

		if (targetId == -1){
			screenWidth = 960;
			screenHeight = 540;
			if (( TextRenderer.targetId != targetId) || (bForceNotifyBackend)) {
				TextRenderer.targetId = targetId;
				GlRenderState.setViewport( ( viewWidth - screenWidth ) / 2, ( viewHeight - screenHeight ) / 2, screenWidth, screenHeight );
				GlRenderState.setOrthoProjection( 0, 0, screenWidth, screenHeight );
				applyClip( 0, 0, screenWidth, screenHeight, bForceNotifyBackend);
			}
		}

		PMGraphics.setTargetSize(screenWidth, screenHeight);
	}

	public static final void setBlack( int red, int green, int blue )
	{
		PMGraphics.setColor(0, 0, 0);
	}

	public static final void fillRect( int x, int y, int w, int h )
	{
		PMGraphics.fillRect( x, y, w, h );
	}

	public static final void drawBorder( int x, int y, int w, int h )
	{

		PMGraphics.drawRect( x, y, w, h );
	}

	public static final void drawImageFloat(
			int textureId, int blendMode,
			short cellWidth, short cellHeight, short originX, short originY,
			int startX, int startY, int endX, int endY,
			float posX, float posY,
			boolean flipX, float rotation,
			float alpha,	float scaleX, float scaleY
	)
	{
		PMGraphics.drawImagef( textureId, blendMode, cellWidth, cellHeight, originX, originY, startX, startY, endX, endY, posX, posY, flipX, rotation, alpha, scaleX, scaleY );
	}

	public static final void drawImage(
			int textureId, int blendMode,
			short cellWidth, short cellHeight, short originX, short originY,
			int startX, int startY, int endX, int endY,
			int posX, int posY,
			boolean flipX, int rotation,
			int alpha,	int scaleX, int scaleY
	)
	{
		PMGraphics.drawImage( textureId, blendMode, cellWidth, cellHeight, originX, originY, startX, startY, endX, endY, posX, posY, flipX, rotation, alpha, scaleX, scaleY );
	}

	public static final void setColor( int rgb )
	{
		PMGraphics.setColor((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, (rgb >> 0) & 0xFF);
	}

	public static final void flush()
	{
		PMGraphics.flushBuffer();
	}

	static
	{
		System.loadLibrary( "rflib" );
	}

	public static final void fillTriangle( int x0, int y0, int x1, int y1, int x2, int y2 )
	{
		PMGraphics.fillTriangle( x0, y0, x1, y1, x2, y2 );
	}

	public static int wrapText( int left, int top, int width, int height, String text, int fontIndex, int charIndex, int charLimit, boolean bCentered )
	{
		if( !TextLayout.isLoaded( fontIndex ) )
		{
			return( -2 );
		}
		
		int textLen = text.length();
		int bottom = top + height - ( TextLayout.lineHeight[ fontIndex ] + TextLayout.leading[ fontIndex ] - 1 );
		boolean hasSpaces = true;
		int keepNewLine = 0;
		boolean settingsDone = false;

		for( ;(charIndex < textLen) && (top < bottom); ) {

			char ch = text.charAt(charIndex);
			switch (ch)
			{
				case '\n':
					// Consecutive newlines after the first line advance by an empty line
					if( !hasSpaces && ( keepNewLine > 0 ) )
					{
						top += ( TextLayout.lineHeight[ fontIndex ] + TextLayout.leading[ fontIndex ] );
						
						if( top > bottom )
						{
							return( charIndex );
						}
					}
					keepNewLine++;
					break;
										
				case ' ':
					break;

				case '\u000f':
					break;

				default:
					keepNewLine = 0;
					settingsDone = true;

			}



			if (!settingsDone)
			{
					charIndex++;
					continue;
			}

			settingsDone = false;
			hasSpaces = false;

			int breakPoint = charIndex + TextLayout.countFit(width, fontIndex, text, charIndex);
			if(breakPoint > textLen) { breakPoint = textLen; }
			
			int splitPoint = -1;
			boolean foundBreak = false;
			for ( int i = charIndex; i < breakPoint; ++i ) {
				char newCh = text.charAt(i);
				if (newCh == '\n')
				{
					splitPoint = i;
					foundBreak = true;
					break;
				}
				else if ( (newCh == ' ') || (newCh == '\u000F') )
				{
					splitPoint = i;
				}
			}

			if( !foundBreak && !((breakPoint < textLen) && (splitPoint > 0) && ((text.charAt(breakPoint) != ' ') && (text.charAt(breakPoint) != '\u000f')))){
				splitPoint = breakPoint;
			}
			breakPoint = splitPoint;
																							
			if( breakPoint >= charLimit )
			{
				textLen = 0;
				breakPoint = charLimit;
			}
			
			if( charIndex > breakPoint )
			{
				charIndex = breakPoint;
			}
			
			if( bCentered )
			{
				String line = text.substring( charIndex, breakPoint );
				double centeredX = left + ( width - TextLayout.measureText( line, fontIndex ) ) / 2;
				drawString( (int)centeredX, top, line, fontIndex );
			}
			else
			{
				drawSubstring( left, top, text, fontIndex, charIndex, breakPoint );
			}
			
			top += ( TextLayout.lineHeight[ fontIndex ] + TextLayout.leading[ fontIndex ] );
			charIndex = breakPoint;
		}
		
		if( ( charIndex < textLen ) && ( text.charAt( charIndex ) != ' ' ) && (text.charAt(charIndex) != '\u000F') )
		{
			return( charIndex );
		}
		
		return charIndex+1;
	}
}
