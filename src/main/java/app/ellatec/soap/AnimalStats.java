package app.ellatec.soap;

public final class AnimalStats {
	public int animalId;
	public int price;
	public int happiness;
	public int cleanliness;
	public int water;
	public int food;
}
