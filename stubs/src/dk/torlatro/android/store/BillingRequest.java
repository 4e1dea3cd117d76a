package dk.torlatro.android.store;

/**
 * A request sent to the billing service (stand-in, see BillingService); its name goes into the
 * store's error text.
 */
public class BillingRequest {
    public final String name;

    public BillingRequest(String name) {
        this.name = name;
    }
}
