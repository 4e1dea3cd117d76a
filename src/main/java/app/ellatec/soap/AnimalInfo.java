package app.ellatec.soap;

/**
 * One EllaTec animal type (EllaTecAnimalTable, the EllaTec cache's AnimalArray; AttractionConfigParser).
 */
public final class AnimalInfo
{
	public int type;
	public int featureId;
	public int crownCost;
	public int rubyCost;
	public int sapphireCost;
	public int buildTime;
	public boolean adult;
	public int attractionType;
	public int crownPayout;
	public int rubyPayout;
	public int sapphirePayout;
}
