/*
 * Builds tasks for the pet.asmx service. Each method wraps a new request object, created from this
 * instance's url and namespace and the method's arguments, in a fresh task. newPagedCall returns
 * an ObjectArrayTask and every other method returns an ObjectTask. url and namespace are fixed
 * when the instance is constructed.
 */
package app.game.soap;

import app.task.ObjectArrayTask;
import app.task.ObjectTask;

public final class PetService {
    public static String defaultNamespace = "http://soap.example/";

    public String namespace;

    public static String defaultBaseUrl = "http://soap.example/";

    public static String serviceFile= "pet.asmx";

    public String url;

    public PetService() {
        this.url = defaultBaseUrl + serviceFile;
        this.namespace = defaultNamespace;
    }

    /**
     * url becomes baseUrl followed directly by serviceFilename, and namespace is always the static
     * default.
     */
    public PetService(String serviceFilename, String baseUrl) {
        this.url = baseUrl + serviceFilename;
        this.namespace = defaultNamespace;
    }

    /**
     * The three ints are passed as floorNr, feedbackType and i, which is a different order from
     * newNamedRangeCall.
     */
    public final ObjectTask newRangeCall(String sessionId, int floorNr, int feedbackType, int i) {
        ObjectTask task = new ObjectTask();
        task.setListener(new BuildConsumableCommand(url, namespace, sessionId, floorNr, feedbackType, i));
        return task;
    }

    /**
     * Here i comes before feedbackType, which is the reverse of newRangeCall, so check positions
     * when changing either method.
     */
    public final ObjectTask newNamedRangeCall(String sessionId, int floorNr, int i, int feedbackType, String resourceId) {
        ObjectTask task = new ObjectTask();
        task.setListener(new BuildPetFloor2Request(url, namespace, sessionId, floorNr, i, feedbackType, resourceId));
        return task;
    }

    public final ObjectTask newNamedCall(String sessionId, int pictureId, int connectorId, String pictureDescription) {
        ObjectTask task = new ObjectTask();
        task.setListener(new RenamePetRequest(url, namespace, sessionId, pictureId, connectorId, pictureDescription));
        return task;
    }

    /**
     * The three arrays are handed to BundlePetCollect2Request as given. No length check is made
     * here.
     */
    public final ObjectTask newArrayCall(String sessionId, int[] boxCells, int[] boxTypes, int[] buildingIds) {
        ObjectTask task = new ObjectTask();
        task.setListener(new BundlePetCollect2Request(url, namespace, sessionId, boxCells, boxTypes, buildingIds));
        return task;
    }

    // The last argument is ignored; the request always uses 25.
    public final ObjectArrayTask newPagedCall(String sessionId, int i, int buildingCount) {
        // This factory returns an ObjectArrayTask, unlike the others in this class.
        ObjectArrayTask task = new ObjectArrayTask();
        task.setListener(new GetPetHighscoreRequest(url, namespace, sessionId, i, 25));
        return task;
    }

    /**
     * buildingType, buildingId and newValue are forwarded to PetCollect2Request in that order.
     */
    public final ObjectTask newIndexCall(String sessionId, int buildingType, int buildingId, int newValue) {
        ObjectTask task = new ObjectTask();
        task.setListener(new PetCollect2Request(url, namespace, sessionId, buildingType, buildingId, newValue));
        return task;
    }
}
