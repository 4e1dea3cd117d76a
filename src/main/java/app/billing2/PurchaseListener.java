package app.billing2;

public interface PurchaseListener
{
}
