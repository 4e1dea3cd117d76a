/*
 * Sends the ServeFood2 SOAP operation for one floor, building and stove number when the queued
 * task fires, and returns the reply's integer as the task's int value. floorNr, buildingId and
 * stoveNr are written as decimal text after the session id. After posting, the reply is searched
 * for ServeFood2Result.
 */
package app.ellatec.soap;

import app.markup.XmlParser;
import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;
import app.tasks.QueuedIntTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

public final class ServeFood2Request implements TaskListener {
    private String endpoint;
    private String namespace;
    public String sessionId;
    public int floorNr;
    public int buildingId;
    public int stoveNr;

    public ServeFood2Request(String endpoint, String namespace, String sessionId, int floorNr, int buildingId, int stoveNr) {
        this.endpoint = endpoint;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.floorNr = floorNr;
        this.buildingId = buildingId;
        this.stoveNr = stoveNr;
    }

    @Override
    public final void onDone(QueuedTask mTask) {
        var task = (QueuedIntTask) mTask;
        var soap = new StringBuilder()
                .append(SoapEnvelope.prefix)
                .append("<ServeFood2 xmlns=\"").append(namespace).append("\">")
                .append("<sessionID>").append(sessionId).append("</sessionID>")
                .append("<floorNr>").append(floorNr).append("</floorNr>")
                .append("<buildingId>").append(buildingId).append("</buildingId>")
                .append("<stoveNr>").append(stoveNr).append("</stoveNr>")
                .append("</ServeFood2>")
                .append(SoapEnvelope.suffix)
                .toString();
        var http = HttpClient.post(endpoint, soap, ContentTypes.soap);
        http.finish();
        // isReady() is read after finish(). When it is false, the task gets the HTTP code and
        // message and nothing is parsed.
        if (!http.isReady()) {
            task.setError(http.getCode(), http.getMessage());
            return;
        }
        var func = new XmlParser(http.value);
        var result = XmlParser.findElement(func, "ServeFood2Result");
        if (result == null) {
            task.setError(-500, "Failed to parse result from soap call.");
            return;
        }
        // Integer.parseInt throws NumberFormatException if the result text is not a plain decimal
        // int. In that case the task is neither marked ready nor given an error here.
        task.value = Integer.parseInt(result.getContent());
        task.markReady();
    }
}
