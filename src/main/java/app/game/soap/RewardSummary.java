/*
 * Collects a reward summary: three currency totals plus arrays of reward givers and individual
 * rewards. parse walks the sibling elements at a parser position and converts the totals with
 * Integer.parseInt. It hands the child of each array element to its own reader, and it returns
 * null for a null parser.
 */
package app.game.soap;

/**
 * RewardSummary object.
 */
public final class RewardSummary {

	public UserProfile [] rewardGivers;
	public Reward [] rewards;
	public int totalRubies;
	public int totalSapphires;
	public int totalCrowns;
	
	public static RewardSummary parse( app.xml.XmlParser parser ) {
		if ( parser == null )
			return null;
		
		RewardSummary obj = new RewardSummary();
		while ( parser.parseNext() ) {
			String name = parser.getName();
			if ( name.equals( "TotalRewardCrowns" ) ) {
				String value = parser.getContent();
				obj.totalCrowns = Integer.parseInt( value );
			} else if ( name.equals( "TotalRewardRubys" ) ) {
				String value = parser.getContent();
				obj.totalRubies = Integer.parseInt( value );
			} else if ( name.equals( "TotalRewardSapphires" ) ) {
				String value = parser.getContent();
				obj.totalSapphires = Integer.parseInt( value );
			} else if ( name.equals( "RewardGivers" ) ) {
				// A repeated array element replaces the earlier array. Arrays that never appear
				// stay null.
				obj.rewardGivers = app.game.soap.ObjectArrayReader.read( parser.getChild() );
			} else if ( name.equals( "Rewards" ) ) {
				obj.rewards = app.game.soap.RewardArrayReader.read( parser.getChild() );
			}
		}
		return obj;
	}
}
