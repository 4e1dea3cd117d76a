/*
 * Builds one StoreProduct per entry of InAppStore's tables, stores the array as the query's value
 * and marks the query ready. The id doubles as the title, and the label is the price's string form
 * in DKK. Example: 6.0F gives the label "6.0".
 */
package app.purchase.store;

import app.tasks.QueuedObjectArrayTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

final class ProductQueryListener implements TaskListener {
    @Override
    public final void onDone(QueuedTask event) {
        QueuedObjectArrayTask query = (QueuedObjectArrayTask)event;

        StoreProduct[] result = new StoreProduct[InAppStore.productIds.length];

        for (int i = 0; i < InAppStore.productIds.length; i++) {
            result[i] = new StoreProduct(InAppStore.productIds[i], InAppStore.productIds[i], InAppStore.productPrices[i], "" + InAppStore.productPrices[i], "DKK");
        }

        query.value = result;

        query.markReady();
    }
}
