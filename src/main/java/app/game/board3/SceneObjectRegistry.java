package app.game.board3;

/**
 * Keeps the list of active objects and finds them by position or type.
 */
public final class SceneObjectRegistry {
    /** Collection of currently active objects. */
    public static app.collections2.ObjectList objects;

    /**
     * Returns the first object that collides with a 50x50 box centered on the given position, or null.
     */
     
    public static app.cooking.Shot findObjectAt(app.geometry2.Point2D pos) {
        int size = app.game.board3.SceneObjectRegistry.objects.getSize();
        // The box reaches 25 pixels each way from pos. For example, pos (100,40) gives corners
        // (75,15) and (125,65).
        app.collision.Rect2 clickRect = new app.collision.Rect2(pos.x - 25, pos.y - 25, pos.x + 25, pos.y + 25);
        for (int i = 0; i < size; i++) {
            // Null slots are skipped. The first colliding object in list order wins.
            if ((app.game.board3.SceneObjectRegistry.objects.get(i) != null) && ((app.cooking.Shot) app.game.board3.SceneObjectRegistry.objects.get(i)).collidesWith(clickRect)) {
                return (app.cooking.Shot) app.game.board3.SceneObjectRegistry.objects.get(i);
            }
        }
        return null;
    }

    /**
     * Returns every consumable in the service table whose kind matches the given type.
     */
     
    public static app.collections2.ObjectList getObjectsOfType(int type) {
        app.webservice.Consumable[] source = app.economy.ServiceConfig.serviceTable.consumables;
        // This value is only the starting capacity of the result list and does not limit how many
        // matches are added.
        final int length = source.length / 3;
        app.collections2.ObjectList result = new app.collections2.ObjectList(length);
        for (int i = 0; i < source.length; i++) {
            if (source[i].kind == type) result.add(source[i]);
        }
        return result;
    }

    /**
     * Creates a new object and adds it to the list.
     */
     
    public static void addObject(int id, short type, int cookableId, long ttlTicks) {
        // No check for an existing object with the same id and type is made here.
        app.game.board3.SceneObjectRegistry.objects.add(new app.cooking.Shot(id, type, cookableId, ttlTicks));
    }
}
