/*
 * A Task with a flag that is set once the store reports a state change for it.
 */
package app.billing2;

import app.worker.Task;

public final class PurchaseTask extends Task
{
  public boolean purchased = false;
}
