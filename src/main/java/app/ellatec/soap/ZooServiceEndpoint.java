package app.ellatec.soap;

import app.tasks.QueuedIntTask;
import app.tasks.QueuedObjectTask;

public final class ZooServiceEndpoint {
	public static String defaultBaseUrl = "http://service.example/";
	public static String cafeEndpointName = "cafe.asmx";
	public static String baseUrl = "http://service.example/";
	public String namespace;
	public String serviceUrl;
	public ZooServiceEndpoint(String endpointName, String baseUrl) {
		this.serviceUrl = baseUrl + endpointName;
		this.namespace = ZooServiceEndpoint.baseUrl;
	}

	public ZooServiceEndpoint() {
		this.serviceUrl = defaultBaseUrl + cafeEndpointName;
		this.namespace = ZooServiceEndpoint.baseUrl;
	}

	public final QueuedIntTask serveFood(String sessionId, int nr, int lvl, int layout) {
		QueuedIntTask ret = new QueuedIntTask();
		ret.setListener(new ServeFood2Request(serviceUrl, namespace, sessionId, nr, lvl, layout));
		return ret;
	}

	public final QueuedObjectTask updateFood(String sessionId) {
		QueuedObjectTask ret = new QueuedObjectTask();
		ret.setListener(new UpdateFoodRequest(serviceUrl, namespace, sessionId));
		return ret;
	}

	public final QueuedObjectTask cookPay(String sessionId, int slot, int lvl) {
		QueuedObjectTask ret = new QueuedObjectTask();
		ret.setListener(new CookPayRequest(serviceUrl, namespace, sessionId, slot, lvl));
		return ret;
	}

	public final QueuedObjectTask buildCook(String sessionId, int posX, int posY, int id) {
		QueuedObjectTask ret = new QueuedObjectTask();
		ret.setListener(new BuildCookRequest(serviceUrl, namespace, sessionId, posX, posY, id));
		return ret;
	}

	public final QueuedObjectTask buildStove(String sessionId, int newStoveId, int nr, int lvl, int layout) {
		QueuedObjectTask ret = new QueuedObjectTask();
		ret.setListener(new BuildStoveRequest(serviceUrl, namespace, sessionId, newStoveId, nr, lvl, layout));
		return ret;
	}

	public final QueuedObjectTask sellFood(String sessionId, int[] ids, int[] posX, int[] posY) {
		QueuedObjectTask ret = new QueuedObjectTask();
		ret.setListener(new SellFood2Request(serviceUrl, namespace, sessionId, ids, posX, posY));
		return ret;
	}

	public final QueuedObjectTask buildBuffet(String sessionId, int nr, int lvl, int layout) {
		QueuedObjectTask ret = new QueuedObjectTask();
		ret.setListener(new BuildBuffetRequest(serviceUrl, namespace, sessionId, nr, lvl, layout));
		return ret;
	}

	public final QueuedObjectTask buildFood(String sessionId, int posX, int posY, int stoveSlot, int dishes) {
		QueuedObjectTask ret = new QueuedObjectTask();
		ret.setListener(new BuildFoodRequest(serviceUrl, namespace, sessionId, posX, posY, stoveSlot, dishes));
		return ret;
	}

	public final QueuedObjectTask prepareFood(String sessionId, int nr, int lvl, int nuggetType) {
		QueuedObjectTask ret = new QueuedObjectTask();
		ret.setListener(new PrepareFoodRequest(serviceUrl, namespace, sessionId, nr, lvl, nuggetType));
		return ret;
	}

	public final QueuedObjectTask finishFood(String sessionId, int nr, int lvl, int layout) {
		QueuedObjectTask ret = new QueuedObjectTask();
		ret.setListener(new FinishFood2Request(serviceUrl, namespace, sessionId, nr, lvl, layout));
		return ret;
	}
}
