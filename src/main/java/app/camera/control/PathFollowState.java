/*
 * Moves the scene camera along a SequenceState track. cursorX is a segment index and cursorY is
 * the distance into that segment; each update advances it by vel.x and sampleAt turns it into a
 * position. Segments 0 and length-1 span halfW, and the middle segments span area.valueAt(i).
 * Leaving either end hands control to WallSlideState. When world.active is set, moving from the
 * middle into an end segment bounces instead, and a wall hit at either side of the box also
 * bounces. world.phase holds the direction: 1 means toward higher offsets.
 */
package app.camera.control;

import app.battle.GameWorld;
import app.battle.SequenceState;
import app.game.play.motion.Vec2;
import app.geom.Rect2;

public final class PathFollowState extends CameraState {
    private Rect2 pathBox;

    public PathFollowState(SceneModel model, CameraView view, CameraController controller) {
        this.world = model;
        this.renderer = view;
        this.controller = controller;

        this.pathBox = new Rect2();
    }

    @Override
    public final void enter() {
        final Vec2 vel = this.world.velocity;

        // Phase 1 gives a positive speed, so the cursor moves toward higher offsets and segments.
        if (this.world.phase == 1) {
            vel.x = this.world.computeRange();
        } else {
            vel.x = -this.world.computeRange();
        }

        vel.y = 0;
        this.renderer.setMode(0);
    }

    @Override
    public final void update() {
        final Vec2 vel = this.world.velocity;
        final Vec2 pos = this.world.origin;
        final Vec2 bounds = this.world.bounds;

        final SequenceState area = this.world.config;

        // Early exit: inactive area
        if (!area.active) {
            // An inactive track drops the camera into WallSlideState, which keeps the current
            // velocity.
            this.controller.setMode(0);
            return;
        }

        int cursorX = this.world.cursorX;
        int cursorY = this.world.cursorY;

        int halfW = bounds.x >> 1;

        // Advance cursor position
        int nextY = cursorY + vel.x;

        // Segment 0 spans 0 to halfW. Below 0, the camera leaves the track; above halfW, the
        // excess carries into segment 1. For example, halfW 8 and nextY 11 give segment 1 at
        // offset 3.
        if (cursorX == 0) {
            // At left end: transition path or slide
            if (nextY < 0) {
                cursorY = nextY;
                this.controller.setMode(0);
            } else if (nextY <= halfW) {
                cursorY = nextY;
                this.world.setCursor(cursorX, cursorY);
            } else {
                cursorX++;
                nextY -= halfW;

                cursorY = nextY;
                this.world.setCursor(cursorX, cursorY);
            }
        } else if (cursorX == area.length - 1) {
            // At right end: transition path or slide
            if (nextY >= 0) {
                if (nextY > halfW) {
                    cursorY = nextY;
                    this.controller.setMode(0);
                } else {
                    cursorY = nextY;
                    this.world.setCursor(cursorX, cursorY);
                }
            } else {
                // Stepping back from the last segment adds the width of the segment being entered.
                // For example, nextY -5 with width 40 gives 35.
                cursorX--;
                int segW = area.valueAt(cursorX);
                nextY += segW;

                cursorY = nextY;
                this.world.setCursor(cursorX, cursorY);
            }
        } else {
            if (nextY < 0) {
                cursorX--;
                // Entering segment 0 from the middle bounces when world.active is set: the cursor
                // stays in segment 1 and phase becomes 1. Otherwise, the offset is measured back
                // from the end of segment 0's halfW span.
                if (cursorX == 0) {
                    if (this.world.active) {
                        cursorX++;
                        // Reverse direction
                        vel.x = -vel.x;
                        this.world.phase = 1;
                    } else {
                        nextY += halfW;
                    }
                } else {
                    int segW = area.valueAt(cursorX);
                    nextY += segW;
                }

                cursorY = nextY;
                this.world.setCursor(cursorX, cursorY);
            } else {
                int segW = area.valueAt(cursorX);
                if (nextY > segW) {
                    cursorX++;
                    // Moving forward subtracts the width of the segment just left. Entering the
                    // last segment while world.active is set instead stays in place, reverses and
                    // sets phase 0.
                    if (cursorX != area.length - 1 || !this.world.active) {
                        // Continue to next segment
                        int prevW = area.valueAt(cursorX - 1);
                        nextY -= prevW;
                    } else {
                        cursorX--;
                        // Reverse direction
                        vel.x = -vel.x;
                        this.world.phase = 0;
                    }

                    cursorY = nextY;
                    this.world.setCursor(cursorX, cursorY);
                } else {
                    cursorY = nextY;
                    this.world.setCursor(cursorX, cursorY);
                }
            }
        }

        // Sample camera position at cursor
        area.sampleAt(cursorX, cursorY, halfW, pos);

        // Check for blocking collisions at left/right boundaries
        final GameWorld view = this.world.view;

        // After sampling, the box's left edge is probed 10 below its top. An overlap moves the
        // cursor forward by the overlap width, resamples the position and turns the camera toward
        // higher offsets.
        int testX = pos.x - halfW;
        if (view.canMove(testX, pos.y - bounds.y + 10, this.pathBox)) {
            cursorY = cursorY + (this.pathBox.right - testX);
            this.world.setCursor(cursorX, cursorY);
            area.sampleAt(cursorX, cursorY, halfW, pos);
            // Reverse on collision
            vel.x = -vel.x;
            this.world.phase = 1;
        }

        // The right edge works the same way: it pulls the cursor back by the overlap and sets
        // phase 0.
        testX = pos.x + halfW;
        if (view.canMove(testX, pos.y - bounds.y + 10, this.pathBox)) {
            cursorY = cursorY - (testX - this.pathBox.left);
            this.world.setCursor(cursorX, cursorY);
            area.sampleAt(cursorX, cursorY, halfW, pos);
            // Reverse on collision
            vel.x = -vel.x;
            this.world.phase = 0;
        }
    }
}
