package app.ellatec.soap;

public final class LevelStats {
	public int levelId;
	public int unlockLevel;
	public int rewardCrowns;
	public int rewardRubies;
	public int rewardSapphires;
	public int maxAnimals;
	public int requiredScore;
}
