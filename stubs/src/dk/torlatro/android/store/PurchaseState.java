package dk.torlatro.android.store;

/**
 * The state of a purchase as the billing service reports it, in the order of its numbers 0-2.
 */
public enum PurchaseState {
    PURCHASED,
    CANCELED,
    REFUNDED
}
