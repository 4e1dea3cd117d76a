/*
 * Holds a player's currencies, score, likes, status, skip price and times as read from a SOAP
 * reply. parse walks the sibling elements at a parser position and sets the field whose element
 * name matches exactly, converting the text with Integer.parseInt or Long.parseLong. The select
 * song, sell food, set language and unlock minigame requests each store its result in their task.
 */
package app.game.soap;

/**
 * PlayerStatus object.
 */
public final class PlayerStatus {

	public int currentCrowns;
	public int currentRubies;
	public int status;
	public long finishTime;
	public int currentSapphires;
	public int currentScore;
	public int currentNumLikes;
	public int skipPrice;
	public long serverTime;
	
	public static PlayerStatus parse( app.xml.XmlParser parser ) {
		if ( parser == null )
			return null;
		
		PlayerStatus obj = new PlayerStatus();
		// Unrecognised elements are skipped, and a repeated element overwrites the earlier value.
		// Absent elements leave their field at 0, and non-numeric text throws
		// NumberFormatException.
		while ( parser.parseNext() ) {
			String name = parser.getName();
			// Matching is case-sensitive, so the server time is only read from an element spelled
			// Servertime.
			if ( name.equals( "Servertime" ) ) {
				String value = parser.getContent();
				obj.serverTime = Long.parseLong( value );
			} else if ( name.equals( "Status" ) ) {
				String value = parser.getContent();
				obj.status = Integer.parseInt( value );
			} else if ( name.equals( "FinishTime" ) ) {
				String value = parser.getContent();
				obj.finishTime = Long.parseLong( value );
			} else if ( name.equals( "CurrentRubies" ) ) {
				String value = parser.getContent();
				obj.currentRubies = Integer.parseInt( value );
			} else if ( name.equals( "CurrentCrowns" ) ) {
				String value = parser.getContent();
				obj.currentCrowns = Integer.parseInt( value );
			} else if ( name.equals( "CurrentSapphires" ) ) {
				String value = parser.getContent();
				obj.currentSapphires = Integer.parseInt( value );
			} else if ( name.equals( "CurrentScore" ) ) {
				String value = parser.getContent();
				obj.currentScore = Integer.parseInt( value );
			} else if ( name.equals( "CurrentNumLikes" ) ) {
				String value = parser.getContent();
				obj.currentNumLikes = Integer.parseInt( value );
			} else if ( name.equals( "SkipPrice" ) ) {
				String value = parser.getContent();
				obj.skipPrice = Integer.parseInt( value );
			}
		}
		return obj;
	}
}
