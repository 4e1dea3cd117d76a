/*
 * Mutable 2D vector that SweepCollider uses for axes, normals and scratch values; every method
 * changes the receiver in place, so shared instances such as the unit axes are copied before they
 * are scaled.
 */
package app.minigame.physics;

import app.evtanex.EvtaNex;

/**
 * 2D vector whose components are 16.16 fixed point, as scale multiplies through EvtaNex.mul.
 */
public final class Vec2 {
  public int x;
  public int y;

  public Vec2() {
    this.x = 0;
    this.y = 0;
  }

  public Vec2(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public final void scale(int s) {
    this.x = EvtaNex.mul(this.x, s);
    this.y = EvtaNex.mul(this.y, s);
  }

  public final void set(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public final void copyFrom(Vec2 other) {
    this.x = other.x;
    this.y = other.y;
  }

  public final void add(Vec2 other) {
    this.x += other.x;
    this.y += other.y;
  }
}
