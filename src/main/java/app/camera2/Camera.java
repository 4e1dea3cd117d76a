/*
 * Keeps a 1280-wide, 768-tall view inside a map by easing two per-axis interpolators toward a
 * clamped scroll target. init must run first, because it builds every vector, the scale factors
 * and both interpolators. After that, updateScroll picks a new target and either jumps or eases to
 * it, update steps the easing once per call, and getResult hands out the clamped position. Every x
 * is clamped to [0, mapWidth - 1280] and every y to [minY, mapHeight - viewHeight].
 */
package app.camera2;

import app.geom2.Vector2i;
import app.interp.Interpolator;

public final class Camera {
    private Vector2i origin;
    private Vector2i offset;
    private Vector2i scale;
    private Vector2i bounds;
    private Vector2i position;
    private int viewHeight;
    private int mode;
    private boolean lowered;
    /**
     * The same object is returned by every getResult call, so its values change on the next call.
     */
    private Vector2i result;
    public Interpolator xAxis;
    public Interpolator yAxis;

    public Vector2i getResult() {
        this.result.x = this.position.x;
        this.result.y = this.position.y;
        return this.result;
    }

    /**
     * Steps both interpolators and re-clamps their output into position. While lowered, offset.y
     * also drops by another 768 on each call.
     */
    public void update() {
        int minY;
        this.xAxis.step();
        this.yAxis.step();
        if (this.lowered) {
            this.offset.y -= 768;
            minY = -768;
        } else {
            minY = 0;
        }
        this.position.x = this.xAxis.getValue();
        this.position.y = this.yAxis.getValue();
        // When the map is narrower than 1280, the upper bound is negative and Math.max pins x to
        // 0.
        this.position.x = Math.max(0, Math.min(this.position.x, this.bounds.x - 1280));
        this.position.y = Math.max(minY, Math.min(this.position.y, this.bounds.y - this.viewHeight));
    }

    public void init(int speed, int delay, int mapWidth, int mapHeight, Vector2i focus, int flags, boolean snap) {
        int minY;
        this.viewHeight = 768;
        this.lowered = false;
        this.mode = 0;
        this.origin = new Vector2i(focus.x, focus.y);
        this.position = new Vector2i(0, 0);
        this.result = new Vector2i(0, 0);
        this.offset = new Vector2i(0, 0);
        this.scale = new Vector2i(0, 0);
        this.bounds = new Vector2i(0, 0);
        this.bounds.x = mapWidth;
        this.bounds.y = mapHeight;
        // Scale is the 16.16 ratio (map + view) / map. For mapWidth 2560 it is (3840 << 16) / 2560
        // = 98304, which is 1.5. A zero map size throws ArithmeticException here.
        this.scale.x = ((this.bounds.x + 1280) << 16) / this.bounds.x;
        this.scale.y = ((this.bounds.y + this.viewHeight) << 16) / this.bounds.y;
        // Centres the view on focus: focus.x 300 gives 300 - 640 = -340, which the clamp below
        // raises to 0.
        this.offset.x = focus.x - 640;
        this.offset.y = focus.y - (this.viewHeight / 2);
        if (this.lowered) {
            this.offset.y -= 768;
            minY = -768;
        } else {
            minY = 0;
        }
        this.offset.x = Math.max(0, Math.min(this.offset.x, this.bounds.x - 1280));
        this.offset.y = Math.max(minY, Math.min(this.offset.y, this.bounds.y - this.viewHeight));
        this.xAxis = new Interpolator(this.offset.x, delay, speed);
        this.yAxis = new Interpolator(this.offset.y, delay, speed);
        // init sets 1048576 (16 << 16), and each updateScroll afterwards lowers it to 65536.
        this.xAxis.threshold = 1048576;
        this.yAxis.threshold = 1048576;
    }

    public void updateScroll(Vector2i target, boolean snap) {
        int minY;
        switch (this.mode) {
            case 0:
                this.offset.x = target.x - 640;
                this.offset.y = target.y - (this.viewHeight / 2);
                break;
            default:
                // Any nonzero mode maps the target proportionally by dividing by the 16.16 scale.
                // With scale.x 98304, target.x 1920 gives (1920 << 16) / 98304 = 1280.
                this.offset.x = (target.x << 16) / this.scale.x;
                this.offset.y = (target.y << 16) / this.scale.y;
                break;
        }
        if (this.lowered) {
            this.offset.y -= 768;
            minY = -768;
        } else {
            minY = 0;
        }
        this.origin.x = Math.max(0, Math.min(this.offset.x, this.bounds.x - 1280));
        this.origin.y = Math.max(minY, Math.min(this.offset.y, this.bounds.y - this.viewHeight));
        // snap jumps straight to the clamped origin through reset. Otherwise only the target
        // moves, and update eases toward it.
        if (snap) {
            this.xAxis.reset(this.origin.x);
            this.yAxis.reset(this.origin.y);
        } else {
            this.xAxis.setTarget(this.origin.x);
            this.yAxis.setTarget(this.origin.y);
        }
        // position is refreshed here too, so getResult is current without waiting for the next
        // update.
        this.position.x = this.xAxis.getValue();
        this.position.y = this.yAxis.getValue();
        this.position.x = Math.max(0, Math.min(this.position.x, this.bounds.x - 1280));
        this.position.y = Math.max(minY, Math.min(this.position.y, this.bounds.y - this.viewHeight));
        this.xAxis.threshold = 65536;
        this.yAxis.threshold = 65536;
    }
}
