/*
 * Factory for cafe-service tasks, which all share one service URL and namespace set in the
 * constructor. Each method creates a new task and attaches, as its listener, a request object
 * built from serviceUrl, namespace and the method's arguments. It returns the task without sending
 * anything. serveFood yields an int task; the other nine methods yield object tasks.
 */
package app.ellatec.soap;

import app.tasks.QueuedIntTask;
import app.tasks.QueuedObjectTask;

public final class ZooServiceEndpoint {
	public static String defaultBaseUrl = "http://service.example/";
	public static String cafeEndpointName = "cafe.asmx";
	public static String baseUrl = "http://service.example/";
	public String namespace;
	public String serviceUrl;
	/**
	 * The baseUrl parameter only prefixes endpointName. The namespace always reads the static
	 * ZooServiceEndpoint.baseUrl, so changing that static before construction changes the
	 * namespace.
	 */
	public ZooServiceEndpoint(String endpointName, String baseUrl) {
		this.serviceUrl = baseUrl + endpointName;
		this.namespace = ZooServiceEndpoint.baseUrl;
	}

	/**
	 * The default URL is defaultBaseUrl plus cafe.asmx, read at construction time. Later changes
	 * to these statics do not affect instances that already exist.
	 */
	public ZooServiceEndpoint() {
		this.serviceUrl = defaultBaseUrl + cafeEndpointName;
		this.namespace = ZooServiceEndpoint.baseUrl;
	}

	/**
	 * Only this method returns a QueuedIntTask; every other method here returns a
	 * QueuedObjectTask.
	 */
	public final QueuedIntTask serveFood(String sessionId, int floorNr, int buildingId, int stoveNr) {
		QueuedIntTask ret = new QueuedIntTask();
		ret.setListener(new ServeFood2Request(serviceUrl, namespace, sessionId, floorNr, buildingId, stoveNr));
		return ret;
	}

	public final QueuedObjectTask updateFood(String sessionId) {
		QueuedObjectTask ret = new QueuedObjectTask();
		ret.setListener(new UpdateFoodRequest(serviceUrl, namespace, sessionId));
		return ret;
	}

	public final QueuedObjectTask cookPay(String sessionId, int floorNr, int buildingId) {
		QueuedObjectTask ret = new QueuedObjectTask();
		ret.setListener(new CookPayRequest(serviceUrl, namespace, sessionId, floorNr, buildingId));
		return ret;
	}

	public final QueuedObjectTask buildCook(String sessionId, int cookId, int floorNr, int buildingId) {
		QueuedObjectTask ret = new QueuedObjectTask();
		ret.setListener(new BuildCookRequest(serviceUrl, namespace, sessionId, cookId, floorNr, buildingId));
		return ret;
	}

	/**
	 * Argument order matters: stoveId comes before stoveNr, followed by floorNr and buildingId, in
	 * the same order as the BuildStoveRequest constructor call.
	 */
	public final QueuedObjectTask buildStove(String sessionId, int stoveId, int stoveNr, int floorNr, int buildingId) {
		QueuedObjectTask ret = new QueuedObjectTask();
		ret.setListener(new BuildStoveRequest(serviceUrl, namespace, sessionId, stoveId, stoveNr, floorNr, buildingId));
		return ret;
	}

	/**
	 * The three arrays are passed to SellFood2Request as they are, with no length check here.
	 */
	public final QueuedObjectTask sellFood(String sessionId, int[] floorNrs, int[] buildingIds, int[] plateNrs) {
		QueuedObjectTask ret = new QueuedObjectTask();
		ret.setListener(new SellFood2Request(serviceUrl, namespace, sessionId, floorNrs, buildingIds, plateNrs));
		return ret;
	}

	public final QueuedObjectTask buildBuffet(String sessionId, int buffetId, int floorNr, int buildingId) {
		QueuedObjectTask ret = new QueuedObjectTask();
		ret.setListener(new BuildBuffetRequest(serviceUrl, namespace, sessionId, buffetId, floorNr, buildingId));
		return ret;
	}

	public final QueuedObjectTask buildFood(String sessionId, int foodId, int floorNr, int buildingId, int stoveNr) {
		QueuedObjectTask ret = new QueuedObjectTask();
		ret.setListener(new BuildFoodRequest(serviceUrl, namespace, sessionId, foodId, floorNr, buildingId, stoveNr));
		return ret;
	}

	public final QueuedObjectTask prepareFood(String sessionId, int floorNr, int buildingId, int stoveNr) {
		QueuedObjectTask ret = new QueuedObjectTask();
		ret.setListener(new PrepareFoodRequest(serviceUrl, namespace, sessionId, floorNr, buildingId, stoveNr));
		return ret;
	}

	public final QueuedObjectTask finishFood(String sessionId, int floorNr, int buildingId, int stoveNr) {
		QueuedObjectTask ret = new QueuedObjectTask();
		ret.setListener(new FinishFood2Request(serviceUrl, namespace, sessionId, floorNr, buildingId, stoveNr));
		return ret;
	}
}
