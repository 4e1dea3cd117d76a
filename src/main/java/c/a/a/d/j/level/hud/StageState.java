/*
 * Holds the stage number, the shared progress interpolator and the view offset that GameScene,
 * LevelFlow and MapCamera all read or write. setStage sets the progress target for each stage:
 * toward 0 in stages 0 and 2 and toward 255 in stage 1. Entering stage 2 also releases two image
 * ranges.
 */
package c.a.a.d.j.level.hud;

import app.ease.Interpolator;
import app.font.Effects;
import app.geometry2.Point2D;

public final class StageState {
    public static int stage;

    public static Interpolator progressBar;

    public static Point2D viewOffset;

    public static void setStage(int newStage) {
        stage = newStage;
        switch (newStage) {
            case 0:
                // progressBar must exist before setStage is called. LevelFlow.start creates it
                // right before its first call.
                progressBar.setTarget(0);
                break;
            case 1:
                progressBar.setTarget(255);
                break;
            case 2:
                progressBar.setTarget(0);

                Effects.releaseRange(2853, 11);
                Effects.releaseRange(1831, 20);
                break;
        }
    }
}
