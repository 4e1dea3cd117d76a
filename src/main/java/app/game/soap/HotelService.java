/*
 * Builds ObjectTask instances for the hotel.asmx service. Each method creates a new task, sets a
 * request or command object as its listener using this instance's url and namespace plus its
 * arguments, and returns the task without starting it. url and namespace are fixed at construction
 * from the static defaults or from the constructor arguments.
 */
package app.game.soap;

import app.task.ObjectTask;

public final class HotelService {
    public static String defaultNamespace = "http://soap.example/";

    public String namespace;

    /**
     * Concatenated directly with serviceFile, so its trailing slash is the only separator in url.
     */
    public static String defaultBaseUrl = "http://soap.example/";

    public static String serviceFile= "hotel.asmx";

    public String url;

    public HotelService() {
        this.url = defaultBaseUrl + serviceFile;
        this.namespace = defaultNamespace;
    }

    /**
     * Argument order is file name then base, but url is built as base followed by file. The
     * namespace is always the static default.
     */
    public HotelService(String serviceFilename, String baseUrl) {
        this.url = baseUrl + serviceFilename;
        this.namespace = defaultNamespace;
    }

    public final ObjectTask newIdCall(String sessionId, int floorNr) {
        ObjectTask task = new ObjectTask();
        task.setListener(new DeleteTopFloorRequest(url, namespace, sessionId, floorNr));
        return task;
    }

    public final ObjectTask newRangeCall(String sessionId, int floorNr, int price) {
        ObjectTask task = new ObjectTask();
        task.setListener(new BuildFloorCommand(url, namespace, sessionId, floorNr, price));
        return task;
    }

    public final ObjectTask newTripleCall(String sessionId, int guestPetId, int guestPdridnerId, int energy) {
        ObjectTask task = new ObjectTask();
        task.setListener(new FinishItem2Request(url, namespace, sessionId, guestPetId, guestPdridnerId, energy));
        return task;
    }

    /**
     * Eight ints follow sessionId and are forwarded positionally to BuildItemCommand. The compiler
     * cannot catch two swapped int arguments, so keep this order aligned with that constructor.
     */
    public final ObjectTask newOctetCall(String sessionId, int slotX, int slotY, int floorNr, int plantNr, int buildingNr, int gridNr, int baseItemId, int price) {
        ObjectTask task = new ObjectTask();
        task.setListener(new BuildItemCommand(url, namespace, sessionId, slotX, slotY, floorNr, plantNr, buildingNr, gridNr, baseItemId, price));
        return task;
    }

    /**
     * pictureId is the only String after sessionId and is passed last.
     */
    public final ObjectTask newNamedCall(String sessionId, int floorNr, int buildingNr, int gridNr, int weight, String pictureId) {
        ObjectTask task = new ObjectTask();
        task.setListener(new ReplaceFloorRequest(url, namespace, sessionId, floorNr, buildingNr, gridNr, weight, pictureId));
        return task;
    }

    public final ObjectTask newShortCall(String sessionId, short buildingId) {
        ObjectTask task = new ObjectTask();
        task.setListener(new BuildBuildingCommand(url, namespace, sessionId, buildingId));
        return task;
    }

    /**
     * Same signature as newCountCall, but it attaches SelectJukeboxSongRequest instead of
     * BuyJukeboxSongRequest, so choose between the two by the request they build.
     */
    public final ObjectTask newIntCall(String sessionId, int musicId) {
        ObjectTask task = new ObjectTask();
        task.setListener(new SelectJukeboxSongRequest(url, namespace, sessionId, musicId));
        return task;
    }

    public final ObjectTask newCountCall(String sessionId, int musicId) {
        ObjectTask task = new ObjectTask();
        task.setListener(new BuyJukeboxSongRequest(url, namespace, sessionId, musicId));
        return task;
    }
}
