/*
 * Sends three int arrays in one SellFood2 SOAP call when the queued task fires and returns the
 * updated PlayerStatus as the task's object value. The arrays follow the session id as lists of
 * int elements under floorNr, buildingId and plateNr, in that order. The children of the reply's
 * SellFood2Result are then parsed.
 */
package app.ellatec.soap;

import app.markup.XmlParser;
import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;
import app.tasks.QueuedObjectTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

public final class SellFood2Request implements TaskListener {
    private String endpoint;
    private String namespace;
    public String sessionId;
    public int[] floorNrs;
    public int[] buildingIds;
    public int[] plateNrs;

    public SellFood2Request(String endpoint, String namespace, String sessionId, int[] floorNrs, int[] buildingIds, int[] plateNrs) {
        this.endpoint = endpoint;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.floorNrs = floorNrs;
        this.buildingIds = buildingIds;
        this.plateNrs = plateNrs;
    }

    @Override
    public final void onDone(QueuedTask mTask) {
        var task = (QueuedObjectTask) mTask;
        var soap = new StringBuilder()
                .append(SoapEnvelope.prefix)
                .append("<SellFood2 xmlns=\"").append(namespace).append("\">")
                .append("<sessionID>").append(sessionId).append("</sessionID>")
                .append("<floorNr>");
        // Each array becomes one wrapper holding an int element per entry. For example, floorNrs
        // {3, 5} writes <floorNr><int>3</int><int>5</int></floorNr>, and an empty array writes the
        // wrapper with nothing inside.
        for (var e : floorNrs) {
            soap.append("<int>").append(e).append("</int>");
        }
        soap.append("</floorNr>");
        soap.append("<buildingId>");
        // The arrays are written independently, so whatever lengths were passed are sent
        // unchanged; a null array throws NullPointerException in the for-each.
        for (var e : buildingIds) {
            soap.append("<int>").append(e).append("</int>");
        }
        soap.append("</buildingId>");
        soap.append("<plateNr>");
        for (var e : plateNrs) {
            soap.append("<int>").append(e).append("</int>");
        }
        soap.append("</plateNr>");
        soap.append("</SellFood2>").append(SoapEnvelope.suffix);
        var http = HttpClient.post(endpoint, soap.toString(), ContentTypes.soap);
        http.finish();
        if (!http.isReady()) {
            task.setError(http.getCode(), http.getMessage());
            return;
        }
        var func = new XmlParser(http.value);
        var result = XmlParser.findElement(func, "SellFood2Result");
        if (result == null) {
            task.setError(-500, "Failed to parse result from soap call.");
            return;
        }
        task.value = PlayerStatus.parse(result.getChild());
        task.markReady();
    }
}
