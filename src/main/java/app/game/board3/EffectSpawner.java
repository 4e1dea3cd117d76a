package app.game.board3;

/**
 * Creates scenes and keeps them in a shared list.
 */
public final class EffectSpawner {
    /** Active scenes. */
    public static app.collections2.ObjectList effects;
    /** Detail flag passed to every new scene. */
    static boolean highDetail;

    /**
     * Creates a new scene and adds it to the effect list.
     */
     
    public static void spawnEffect(short tokenId, int upgradeType, int startX, int startY, int tokenValue, final long animationSpeed, boolean refund, int direction) {
        // highDetail is passed by value, so each scene keeps the flag as it was at spawn time. The
        // effects list must already exist.
        app.cooking.BetScene scene = new app.cooking.BetScene(tokenId, upgradeType, startX, startY, tokenValue, animationSpeed, refund, app.game.board3.EffectSpawner.highDetail, direction);
        app.game.board3.EffectSpawner.effects.add(scene);
    }

}
