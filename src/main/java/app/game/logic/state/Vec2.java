/*
 * Mutable integer 2D vector. Every method changes this instance in place, and scale runs each
 * component through EvtaNex.fixedMul; Intersector moves values between vectors with copyFrom.
 */
package app.game.logic.state;

import app.mathutil.EvtaNex;

public final class Vec2 {
    public int vecX;
    public int vecY;

    public Vec2() {
        this.vecX = 0;
        this.vecY = 0;
    }

    public Vec2(int x, int y) {
        this.vecX = x;
        this.vecY = y;
    }

    public final void scale(int s) {
        this.vecX = EvtaNex.fixedMul(this.vecX, s);
        this.vecY = EvtaNex.fixedMul(this.vecY, s);
    }

    public final void set(int x, int y) {
        this.vecX = x;
        this.vecY = y;
    }

    public final void copyFrom(Vec2 v) {
        this.vecX = v.vecX;
        this.vecY = v.vecY;
    }

    public final void add(Vec2 v) {
        this.vecX += v.vecX;
        this.vecY += v.vecY;
    }
}
