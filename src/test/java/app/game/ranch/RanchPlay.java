package app.game.ranch;

import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.RanchState;
import app.game.hud.panel.ActorManager;
import app.game.hud.panel.HudScreen;
import app.game.hud.panel.Scene;
import app.geometry.Point;
import app.minigame.AreaPlay;
import app.minigame.IslandRun;
import app.sprite.AnimatedActor;

/** The horse ranch as a player plays it: entered from the island's tile 15, then taps on its scene. */
final class RanchPlay extends AreaPlay {

    RanchPlay() throws Exception {
        super(15, () -> GameData.ready);
    }

    /** Taps a roaming horse as a player does, until one is caught (it pays crowns). */
    void tapRoamer() {
        tapRoamer("horse");
    }

    @Override
    protected Point view() {
        return (Point) IslandRun.get(Scene.class, null, "viewOffset");
    }

    /** The roaming horses. */
    @Override
    protected app.collections.ObjectList roamers() {
        return (app.collections.ObjectList) IslandRun.get(ActorManager.class, null, "actors");
    }

    @Override
    protected AnimatedActor sprite(Object horse) {
        return ((RanchRoamer) horse).sprite;
    }

    @Override
    protected Object roamerAt(int x, int y) {
        return Scene.findSpriteAt(x, y);
    }

    @Override
    protected boolean hud(int x, int y) {
        return HudScreen.isOverBottomButton(x, y) || HudScreen.isOverLeftArrow(x, y) || HudScreen.isOverRightArrow(x, y)
                || HudScreen.isOverLeftButton(x, y) || HudScreen.isOverToggle(x, y) || HudScreen.isOverRightButton(x, y);
    }

    /** The ranch as the server keeps it. */
    static RanchState serverRanch() throws Exception {
        return (RanchState) await(ServiceConfig.ellaTecService.createLoadEntitiesRequest(ServiceConfig.dataSet.sessionId));
    }
}
