package app.game.soap;

// soap class holding a vendor placement
public final class IntBlock4 {
	/**
	 * Plain holder; all four values start at zero until assigned.
	 */
	public int floorId;
	public int posX;
	public int posY;
	public int vendorType;
}
