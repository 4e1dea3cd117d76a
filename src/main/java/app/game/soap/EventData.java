package app.game.soap;

/**
 * Plain holder of a ranch shop record, with no behaviour.
 */
public final class EventData
{
	public long finishTime;
	public short shopNr;
	public short shopType;
	public boolean isUnderConstruction;
}
