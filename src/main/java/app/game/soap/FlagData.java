package app.game.soap;

/**
 * Plain holder of a ranch nest record.
 */
public final class FlagData
{
	public short attractionNr;
	public short animalType;
	public short nestNr;
	public boolean isLocked;
}
