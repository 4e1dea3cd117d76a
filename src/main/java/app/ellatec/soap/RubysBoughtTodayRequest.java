/*
 * Runs the RubysBoughtToday SOAP call when a queued task completes and hands the integer answer
 * back through that task. onDone builds the envelope from the stored namespace and session id and
 * posts it. It then either records an error on the task or sets the task's value and marks it
 * ready; exactly one of these ends each call that does not throw.
 */
package app.ellatec.soap;

import app.markup.XmlParser;
import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;
import app.tasks.QueuedIntTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

public final class RubysBoughtTodayRequest implements TaskListener {
    private String endpoint;
    private String namespace;
    public String sessionId;

    public RubysBoughtTodayRequest(String endpoint, String namespace, String sessionId) {
        this.endpoint = endpoint;
        this.namespace = namespace;
        this.sessionId = sessionId;
    }

    @Override
    public final void onDone(QueuedTask mTask) {
        // The cast assumes the task is a QueuedIntTask; any other type throws ClassCastException.
        var task = (QueuedIntTask) mTask;
        var soap = new StringBuilder()
                .append(SoapEnvelope.prefix)
                .append("<RubysBoughtToday xmlns=\"").append(namespace).append("\">")
                .append("<sessionID>").append(sessionId).append("</sessionID>")
                .append("</RubysBoughtToday>")
                .append(SoapEnvelope.suffix)
                .toString();
        var http = HttpClient.post(endpoint, soap, ContentTypes.soap);
        http.finish();
        if (!http.isReady()) {
            task.setError(http.getCode(), http.getMessage());
            return;
        }
        var func = new XmlParser(http.value);
        var result = XmlParser.findElement(func, "RubysBoughtTodayResult");
        if (result == null) {
            task.setError(-500, "Failed to parse result from soap call.");
            return;
        }
        task.value = Integer.parseInt(result.getContent());
        task.markReady();
    }
}
