package app.ellatec.soap;

public final class ResourceCosts {
	public int stoveId;
	public int costC;
	public int costB;
	public int costA;
}
