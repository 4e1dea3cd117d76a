/*
 * Holds public fields only, with no logic; nothing here checks the values, and any field left
 * unset stays 0.
 */
package app.ellatec.soap;

/**
 * One popstars band member template (PopstarsMemberTable, MemberArray; AvatarTemplateParser).
 */
public final class AvatarTemplate
{
	public int uid;
	public int posX;
	public int posY;
	public int crownCost;
	public int rubyCost;
	public int sapphireCost;
	public int defaultHair;
	public int defaultHead;
	public int defaultAcc;
	public int defaultShirt;
	public int defaultPants;
	public int defaultShoes;
	public int defaultInstrument;
}
