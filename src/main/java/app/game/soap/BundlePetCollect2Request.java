/*
 * Sends a BundlePetCollect2 SOAP call made of three int lists: floor numbers, building ids and
 * moods. It stores one of three outcomes on the ObjectTask given to onFinished: the HTTP failure,
 * a -500 parse failure, or the decoded BundlePetCollect2Result.
 */
package app.game.soap;

import app.net.ContentTypes;
import app.net.HttpHelper;
import app.net.SoapEnvelope;
import app.task.ObjectTask;
import app.task.StringTask;
import app.task.Task;
import app.task.TaskListener;
import app.xml.XmlParser;

public final class BundlePetCollect2Request implements TaskListener {
	private String url;
	private String namespace;
	
	public String sessionId;
	public int[] floorNrArray;
	public int[] buildingIdArray;
	public int[] moodArray;

	public BundlePetCollect2Request(String url, String ns, String sessionId,
	int[] floorNrArray, int[] buildingIdArray, int[] moodArray) {
		this.url = url;
		this.namespace = ns;
		this.sessionId = sessionId;
		this.floorNrArray = floorNrArray;
		this.buildingIdArray = buildingIdArray;
		this.moodArray = moodArray;
	}

	@Override
	public final void onFinished(Task task) {
		ObjectTask caller = (ObjectTask)task;

		// Create XML post data.
		String post = SoapEnvelope.header +
			"<BundlePetCollect2 xmlns=\"" + namespace + "\">";
		post += "<sessionID>" + this.sessionId + "</sessionID>";
		post += "<floorNrArray>";
		// Every array must be non-null. Each element becomes an int element in array order, so
		// floorNrArray {1, 2} gives <floorNrArray><int>1</int><int>2</int></floorNrArray>.
		for (int i = 0; i < floorNrArray.length; i++) {
			post += "<int>" + floorNrArray[i] + "</int>";
		}
		post += "</floorNrArray>";
		post += "<buildingIdArray>";
		// The lists are written one after another with no length check, so position i in each
		// array stays at position i in its own list.
		for (int i = 0; i < buildingIdArray.length; i++) {
			post += "<int>" + buildingIdArray[i] + "</int>";
		}
		post += "</buildingIdArray>";
		post += "<moodArray>";
		for (int i = 0; i < moodArray.length; i++) {
			post += "<int>" + moodArray[i] + "</int>";
		}
		post += "</moodArray>";
		post += "</BundlePetCollect2>";
		post += SoapEnvelope.footer;

		// Call soap.
		StringTask st = HttpHelper.post(this.url, post, ContentTypes.SOAP_XML);
		st.cancel();

		// Check for failed.
		if (!st.isSucceeded()) {
			caller.setResult(st.getResultCode(), st.getMessage());
			return;
		}

		// Parse the result.
		String response = st.value;
		XmlParser xml = XmlParser.findElement(new XmlParser(response), "BundlePetCollect2Result");
		if (xml == null) {
			caller.setResult(-500, "Failed to parse result from soap call.");
			return;
		}
		
		// Decode text and return.
		caller.value = DecodeText.decode(xml.getChild());
		// markSucceeded comes last, after value holds the decoded child of the result element.
		caller.markSucceeded();
	}
}
