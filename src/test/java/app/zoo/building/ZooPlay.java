package app.zoo.building;

import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.ZooCache;
import app.game.scene.layers.EntityPool;
import app.game.scene.layers.GameScene;
import app.game.scene.layers.GameScreen;
import app.geometry.Point;
import app.minigame.AreaPlay;
import app.minigame.IslandRun;
import app.sprite.AnimatedActor;

/** The zoo as a player plays it: entered from the island's tile 11, then taps on its scene. */
final class ZooPlay extends AreaPlay {

    ZooPlay() throws Exception {
        super(11, () -> Config.isLoaded);
    }

    /** Taps a balloon as a player does, until one is caught (it pays crowns). */
    void tapBalloon() {
        tapRoamer("balloon");
    }

    @Override
    protected Point view() {
        return (Point) IslandRun.get(GameScene.class, null, "camOrigin");
    }

    /** The balloons. */
    @Override
    protected app.collections.ObjectList roamers() {
        return (app.collections.ObjectList) IslandRun.get(EntityPool.class, null, "pool");
    }

    @Override
    protected AnimatedActor sprite(Object balloon) {
        return ((Entity) balloon).sprite;
    }

    @Override
    protected Object roamerAt(int x, int y) {
        return GameScene.layerThreeAt(x, y);
    }

    @Override
    protected boolean hud(int x, int y) {
        return GameScreen.isButtonHit(x, y) || GameScreen.isFireHit(x, y) || GameScreen.isBombHit(x, y)
                || GameScreen.isLeftHit(x, y) || GameScreen.isSoundHit(x, y) || GameScreen.isRightHit(x, y);
    }

    /** The zoo as the server keeps it. */
    static ZooCache serverZoo() throws Exception {
        return (ZooCache) await(ServiceConfig.zooService.loadEntities(ServiceConfig.dataSet.sessionId));
    }
}
