/*
 * Offers the zoo calls as deferred tasks. Each method builds a request listener from serviceUrl,
 * namespaceUri, the session id and its own arguments. It attaches the listener to a new IntTask or
 * ObjectTask with setListener and returns that task without invoking the listener. The instance
 * fields are read at call time, so changing serviceUrl or namespaceUri on an existing service
 * affects only calls made afterwards.
 */
package app.game.soap;

import app.task.IntTask;
import app.task.ObjectTask;
import app.task.TaskListener;

/** Client-side access to the zoo SOAP service. */
public final class ZooService {

	public static String cafeAsmxPath = "cafe.asmx";
	public static String defaultNamespace = "http://game-server.example/";
	public static String defaultBaseUrl = "http://game-server.example/";

	public String serviceUrl;
	public String namespaceUri;

	/**
	 * The default endpoint is defaultBaseUrl followed by cafeAsmxPath, both read once here.
	 */
	public ZooService() {
		this.serviceUrl = defaultBaseUrl + cafeAsmxPath;
		this.namespaceUri = defaultNamespace;
	}

	public ZooService(String serviceUrl, String namespaceUri) {
		this.serviceUrl = namespaceUri + serviceUrl;
		this.namespaceUri = defaultNamespace;
	}

	//------------------------------------------------------------------------
	// Public API
	//------------------------------------------------------------------------

	public final IntTask getStub(String sessionId, int a, int b, int c) {
		// getStub is the only method here that returns an IntTask. The rest return a raw
		// ObjectTask, so callers must know and cast the type of the stored value themselves.
		IntTask result = new IntTask();
		TaskListener action =
				new ServeFood2Request(serviceUrl, namespaceUri, sessionId, a, b, c);
		result.setListener(action);

		return result;
	}

	public final ObjectTask updateFood(String sessionId) {
		ObjectTask result = new ObjectTask();
		TaskListener action = new UpdateFoodRequest(serviceUrl, namespaceUri, sessionId);
		result.setListener(action);

		return result;
	}

	/**
	 * The arguments pass through in the order received; this method checks neither a nor b before
	 * building the listener.
	 */
	public final ObjectTask cookPay2(String sessionId, int a, int b) {
		ObjectTask result = new ObjectTask();
		TaskListener action =
				new CookPay2Request(serviceUrl, namespaceUri, sessionId, a, b);
		result.setListener(action);

		return result;
	}

	public final ObjectTask buildCook(String sessionId, int a, int b, int c) {
		ObjectTask result = new ObjectTask();
		TaskListener action =
				new BuildCookCommand(serviceUrl, namespaceUri, sessionId, a, b, c);
		result.setListener(action);

		return result;
	}

	public final ObjectTask buildStove2(String sessionId, int a, int b, int c, int d) {
		ObjectTask result = new ObjectTask();
		TaskListener action =
				new BuildStove2Request(serviceUrl, namespaceUri, sessionId, a, b, c, d);
		result.setListener(action);

		return result;
	}

	/**
	 * The three arrays are handed to the listener as they are, with no copy made here, so changing
	 * them before the task runs may change what the listener reads.
	 */
	public final ObjectTask sellFood2(String sessionId, int[] a, int[] b, int[] c) {
		ObjectTask result = new ObjectTask();
		TaskListener action =
				new SellFood2Request(serviceUrl, namespaceUri, sessionId, a, b, c);
		result.setListener(action);

		return result;
	}

	public final ObjectTask buildBuffet(String sessionId, int a, int b, int c) {
		ObjectTask result = new ObjectTask();
		TaskListener action =
				new BuildBuffetCommand(serviceUrl, namespaceUri, sessionId, a, b, c);
		result.setListener(action);

		return result;
	}

	public final ObjectTask buildFood(String sessionId, int a, int b, int c, int d) {
		ObjectTask result = new ObjectTask();
		TaskListener action =
				new BuildFoodCommand(serviceUrl, namespaceUri, sessionId, a, b, c, d);
		result.setListener(action);

		return result;
	}

	public final ObjectTask prepareFood(String sessionId, int a, int b, int c) {
		ObjectTask result = new ObjectTask();
		TaskListener action =
				new PrepareFoodRequest(serviceUrl, namespaceUri, sessionId, a, b, c);
		result.setListener(action);

		return result;
	}

	/**
	 * As in every method here, a null session id is not rejected; it reaches the listener
	 * unchanged.
	 */
	public final ObjectTask finishFood2(String sessionId, int a, int b, int c) {
		ObjectTask result = new ObjectTask();
		TaskListener action =
				new FinishFood2Request(serviceUrl, namespaceUri, sessionId, a, b, c);
		result.setListener(action);

		return result;
	}

}
