package app.model;

import app.purchase.flow.local.DeviceProvider;
import app.tasks.QueuedObjectArrayTask;
import app.tasks.QueuedTask;

public final class PurchaseManager {
    private static boolean initialized       = false;

    private static Profile sessionStore;

    private static ProfileStore scheduler;

    private static Slot[] items             = {};
    public static ProviderSlot[] slots = {};

    public static Record primaryProvider;

    private static Profile[] sessions     = {};

    public static QueuedTask start() {
        // Initialize
        if (!initialized) {
            app.model.Catalog.init();

            HighscoreCatalog.init();

            // Initialize purchase data providers
            ProviderSlot loader;
            if (Config.loader != null) {
                loader = Config.loader;
            } else {
                (Config.loader = new ProviderSlot()).provider = new DeviceProvider();
                loader = Config.loader;
            }

            slots = new ProviderSlot[] {
                    loader
            };

            if (slots.length > 0) {
                primaryProvider = slots[0].provider;
            }

            // Load user session data
            scheduler = new ProfileStore();
            sessions  = scheduler.load();

            initialized = true;
        }

        // Asynchronously sync the providers and rebuild the item list
        QueuedTask task = new QueuedTask();
        task.setListener(new ProductSyncAction(slots));
        return task;
    }

    public static QueuedTask grantItem(final String productId, final long elapsedTime) {
        final Highscore session = sessionStore.findScore(productId);

        QueuedTask task = new QueuedTask();
        task.setListener(new ItemGrantAction(slots, session, elapsedTime));
        return task;
    }

    public static Product findSession(final String productId) {
        return sessionStore.findItem(productId);
    }

    public static void saveSessions() {
        scheduler.save(sessions);
    }

    /**
     * Refreshes a provider by finalizing tasks that are still running
     * @param slot The provider slot to refresh.
     */
    private static void refreshSlot(final ProviderSlot slot) {
        if (sessionStore != null && slot.provider.isActive()) {
            // There is a current session - finish whatever is running in the provider's queue
            if (slot.checkout != null) {
                slot.checkout.getSecondary().finish();
            }

            // Finish queues
            if (slot.grants != null) {
                slot.grants.getSecond().finish();
            }
        }
    }

    public static void finishPurchase(String productId) {
        // Make sure we have an active session
        if (isReady()) {
            Product session = sessionStore.findItem(productId);

            if (session != null) {
                session.progress = 100;
                saveSessions();

                // Start the checkout tasks of the active providers
                for (int i = 0; i < slots.length; i++) {
                    if (slots[i].checkout != null && slots[i].provider.isActive()) {
                        slots[i].checkout.getPrimary().start();
                    }
                }
            }
        }
    }


    public static void rebuildItems(final ProviderSlot[] slots) {
        Slots rebuilt = new Slots();

        for (int i = 0; i < slots.length; i++) {
            // Find the session for the primary provider, creating it if missing
            if (slots[i].provider == primaryProvider)  {
                String providerKey = primaryProvider.getLabel();

                boolean foundExisting = false;

                for (int j = 0; j < sessions.length; j++) {
                    if (sessions[j].getName().equals(providerKey)) {
                        sessionStore = sessions[j];
                        foundExisting = true;
                        break;
                    }
                }

                if (!foundExisting) {
                    Profile[] newSessions = new Profile[sessions.length + 1];

                    for (int j = 0; j < sessions.length; j++) {
                        newSessions[j] = sessions[j];
                    }

                    sessionStore = new Profile(providerKey);
                    newSessions[sessions.length] = sessionStore;
                    sessions = newSessions;
                }

                refreshSlot(slots[i]);
            } else {
                refreshSlot(slots[i]);
            }

            Slot[] catalog = {};

            // Retrieve any catalog items from the provider
            if (slots[i].catalog != null) {
                QueuedObjectArrayTask src = slots[i].catalog.getSource();
                src.finish();

                if (src.isReady()) {
                    catalog = (Slot[])src.value;

                    if (catalog == null) {
                        catalog = new Slot[0];
                    }
                }
            }

            int required = catalog.length;

            int newLength = rebuilt.slots.length;

            while (newLength < rebuilt.count + required) {
                newLength *= 2; // Always double the array in size when resizing
            }

            if (newLength != rebuilt.slots.length) {
                // Copy the items into the larger array
                Slot[] resized = new Slot[newLength];

                for (int j = 0; j < rebuilt.count; j++) {
                    resized[j] = rebuilt.slots[j];
                }

                rebuilt.slots = resized;
            }

            // Add the items from the provider at the end
            for (int j = 0; j < catalog.length; j++) {
                rebuilt.slots[rebuilt.count + j] = catalog[j];
            }

            rebuilt.count += catalog.length;
        }

        // Copy the collected items into an array of the exact size
        Slot[] newItems = new Slot[rebuilt.count];

        for (int i = 0; i < rebuilt.count; i++) {
            newItems[i] = rebuilt.slots[i];
        }

        // Overwrite the items array
        PurchaseManager.items = newItems;
        saveSessions();
    }

    public static boolean isReady() {
        return sessionStore != null && primaryProvider.isActive();
    }

    public static Product[] getSessions() {
        return sessionStore.getItems();
    }
}
