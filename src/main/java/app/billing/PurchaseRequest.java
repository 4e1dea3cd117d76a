/*
 * Purchase task whose purchased flag records that the billing service reported a state change.
 */
package app.billing;

import app.task.Task;

public final class PurchaseRequest extends Task
{
    public boolean purchased;

    public PurchaseRequest()
    {
        purchased = false;
    }
}
