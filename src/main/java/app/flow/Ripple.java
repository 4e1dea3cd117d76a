/*
 * Builds random per-lane values for a ripple effect. The usable height is split into bands of
 * Constants.limitYLarge, and each band gets three lanes. Each lane gets an x below baseX, a phase
 * inside its band and a signed amplitude.
 */
package app.flow;

import app.evtanex.EvtaNex;
import app.fx.tween.Constants;
import app.minigame.physics.MathUtil;

public final class Ripple {
    int baseX;
    int[] xs;
    private int[] phases;
    int[] amps;
    private int[] offsets;
    int[] rates;
    int dir;

    public Ripple(int width, int height) {
        int usable = EvtaNex.mul(height - (Constants.spanFixed * 4), 16384);
        this.baseX = EvtaNex.mul(width, 16384);
        int screenHeight = Constants.screenHeight;
        // With usable 250 and limitYLarge 100 there are 3 bands and 9 lanes, and the last band is
        // clipped to 200..250. When usable is an exact multiple, the last band's start and end are
        // equal.
        int groups = (usable / Constants.limitYLarge) + 1;
        int len = groups * 3;
        this.xs = new int[len];
        this.phases = new int[len];
        this.amps = new int[len];
        this.offsets = new int[len];
        this.rates = new int[len];
        this.dir = MathUtil.randomBelow(1) == 0 ? -1 : 1;
        for (int group = 0; group < groups; group++) {
            int start = group * Constants.limitYLarge;
            int end = (group + 1) * Constants.limitYLarge;
            if (end > usable) {
                end = usable;
            }
            for (int lane = 0; lane < 3; lane++) {
                int k = (group * 3) + lane;
                this.xs[k] = MathUtil.randomBelow(this.baseX);
                this.phases[k] = MathUtil.randomRange(start, end);
                // Every amplitude shares the sign dir and has a size between 10360 and 20000.
                this.amps[k] = MathUtil.randomRange(10360, 20000) * this.dir;
            }
        }
    }
}
