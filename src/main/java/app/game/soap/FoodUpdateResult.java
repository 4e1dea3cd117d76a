package app.game.soap;

/**
 * FoodUpdateResult object.
 */
public final class FoodUpdateResult {

	public int [] plateNr;
	public int [] servingsLeft;
	public int crownPayout;
	public int rubyPayout;
	public int sapphirePayout;
	
	/**
	 * Returns null for a null parser; otherwise walks the sibling elements at the parser's
	 * position. Names must match exactly, so plateNr is lowercase while CrownPayout is
	 * capitalised. UpdateFoodRequest passes in the child of the UpdateFoodResult element.
	 */
	public static FoodUpdateResult parse( app.xml.XmlParser parser ) {
		if ( parser == null )
			return null;
		
		FoodUpdateResult obj = new FoodUpdateResult();
		// Unrecognised elements are skipped, and a repeated element overwrites the earlier value.
		// Absent elements leave the arrays null and the payouts 0.
		while ( parser.parseNext() ) {
			String name = parser.getName();
			if ( name.equals( "plateNr" ) ) {
				// Both integer lists are read from the element's child by IntListParser; the
				// payouts go through Integer.parseInt, which throws NumberFormatException on
				// non-numeric text.
				obj.plateNr = app.game.soap.IntListParser.parseIntArray( parser.getChild() );
			} else if ( name.equals( "servingsLeft" ) ) {
				obj.servingsLeft = app.game.soap.IntListParser.parseIntArray( parser.getChild() );
			} else if ( name.equals( "CrownPayout" ) ) {
				String value = parser.getContent();
				obj.crownPayout = Integer.parseInt( value );
			} else if ( name.equals( "RubyPayout" ) ) {
				String value = parser.getContent();
				obj.rubyPayout = Integer.parseInt( value );
			} else if ( name.equals( "SapphirePayout" ) ) {
				String value = parser.getContent();
				obj.sapphirePayout = Integer.parseInt( value );
			}
		}
		return obj;
	}
}
