/*
 * Holds six public int fields with no behaviour of its own.
 */
package app.webservice;

public final class ScoreConfig
{
  public int maxLevel, minLevel, stepA, stepB, stepC, stepD;
}
