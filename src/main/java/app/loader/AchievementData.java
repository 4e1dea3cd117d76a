/*
 * Supplies the achievement definitions as three parallel static arrays that stay empty until init
 * fills them with 31 entries each. Profile reads them by index when it is constructed, so init
 * must run first, or new profiles get no achievements and loaded progress has nothing to attach
 * to.
 */
package app.loader;

public final class AchievementData {
    /**
     * These start empty rather than null, so before init the Profile loop simply creates zero
     * achievements.
     */
    public static String[] classNames = new String[0];
    public static int[] gameIds = new int[0];
    public static int[] points = new int[0];

    /**
     * Replaces all three arrays at once. Entry i of classNames, gameIds and points describes one
     * achievement, so an entry added to one array needs matching entries at the same index in the
     * other two, or Profile throws ArrayIndexOutOfBoundsException.
     */
    public static void init() {
        classNames = new String[]{
                "com.kreamedie.uni.pixeline.stjernehotelletDE.FixinHerUp",
                "com.kreamedie.uni.pixeline.stjernehotelletDE.WorldClass",
                "com.kreamedie.uni.pixeline.stjernehotelletDE.BestThereIs",
                "com.kreamedie.uni.pixeline.stjernehotelletDE.GrowingUp",
                "com.kreamedie.uni.pixeline.stjernehotelletDE.StandingTall",
                "com.kreamedie.uni.pixeline.stjernehotelletDE.Skyrise",
                "com.kreamedie.uni.pixeline.stjernehotelletDE.AddingAttractions",
                "com.kreamedie.uni.pixeline.stjernehotelletDE.VeryAttractive",
                "com.kreamedie.uni.pixeline.stjernehotelletDE.SunGirl",
                "com.kreamedie.uni.pixeline.stjernehotelletDE.SunPrincess",
                "com.kreamedie.uni.pixeline.stjernehotelletDE.SunQueen",
                "com.kreamedie.uni.pixeline.stjernehotelletDE.HavingFun",
                "com.kreamedie.uni.pixeline.stjernehotelletDE.FunInTheSun",
                "com.kreamedie.uni.pixeline.stjernehotelletDE.SuncrownsGalore",
                "com.kreamedie.uni.pixeline.stjernehotelletDE.NotSoHardAfterAll",
                "com.kreamedie.uni.pixeline.stjernehotelletDE.IDidntEvenBreakASweat",
                "com.kreamedie.uni.pixeline.stjernehotelletDE.VIPInTheHouse",
                "com.kreamedie.uni.pixeline.stjernehotelletDE.BFF",
                "com.kreamedie.uni.pixeline.stjernehotelletDE.TourismIsGood",
                "com.kreamedie.uni.pixeline.stjernehotelletDE.SpreadTheLove",
                "com.kreamedie.uni.pixeline.stjernehotelletDE.FeedMe",
                "com.kreamedie.uni.pixeline.stjernehotelletDE.NiceDogs",
                "com.kreamedie.uni.pixeline.stjernehotelletDE.Hotdogs",
                "com.kreamedie.uni.pixeline.stjernehotelletDE.PetFriend",
                "com.kreamedie.uni.pixeline.stjernehotelletDE.YourPetsLikesYou",
                "com.kreamedie.uni.pixeline.stjernehotelletDE.TopNurse",
                "com.kreamedie.uni.pixeline.stjernehotelletDE.Moneymaker",
                "com.kreamedie.uni.pixeline.stjernehotelletDE.ZooPerPet",
                "com.kreamedie.uni.pixeline.stjernehotelletDE.PetZilla",
                "com.kreamedie.uni.pixeline.stjernehotelletDE.Pettastic",
                "com.kreamedie.uni.pixeline.stjernehotelletDE.DrDolittle"
        };
        // Ids start at 1179649 and step by 2, so entry 30 is 1179649 + 60 = 1179709.
        gameIds = new int[]{
                1179649, 1179651, 1179653, 1179655, 1179657, 1179659, 1179661, 1179663, 1179665, 1179667,
                1179669, 1179671, 1179673, 1179675, 1179677, 1179679, 1179681, 1179683, 1179685, 1179687,
                1179689, 1179691, 1179693, 1179695, 1179697, 1179699, 1179701, 1179703, 1179705, 1179707,
                1179709
        };
        // Point values follow classNames order; the 31 values total 1190, and the first
        // achievement is worth 20.
        points = new int[]{
                20, 30, 50, 20, 30, 50,
                30, 50, 20, 40, 60, 10,
                30, 60, 30, 60, 50, 50,
                50, 50, 20, 30, 50, 20,
                30, 50, 20, 30, 50, 50,
                50
        };
    }
}
