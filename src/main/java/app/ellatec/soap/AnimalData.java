package app.ellatec.soap;

/**
 * One zoo animal type (ZooAnimalTable, the zoo cache's AnimalArray; AttractionParser).
 */
public final class AnimalData
{
	public int type;
	public int featureId;
	public int crownCost;
	public int rubyCost;
	public int sapphireCost;
	public int buildTime;
	public boolean isAdult;
	public int attractionType;
	public int crownPayout;
	public int rubyPayout;
	public int sapphirePayout;
}
