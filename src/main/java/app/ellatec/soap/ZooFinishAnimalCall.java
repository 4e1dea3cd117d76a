/*
 * Sends a ZooFinishAnimal SOAP request for one attraction number and payment and stores the
 * decoded reply on the task that triggered it. The listener is created with the endpoint, the
 * namespace and the request values; onDone builds the envelope, posts it, checks the response and
 * then sets either an error or a value on the task.
 */
package app.ellatec.soap;

import app.markup.XmlParser;
import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;
import app.tasks.QueuedObjectTask;
import app.tasks.QueuedStringTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

public final class ZooFinishAnimalCall implements TaskListener
{
    private String url;
    private String namespace;
    public String sessionId;
    public short attractionNr;
    public int payment;

    public ZooFinishAnimalCall(String url, String namespace, String sessionId, short attractionNr, int payment)
    {
        this.url = url;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.attractionNr = attractionNr;
        this.payment = payment;
    }

    @Override
    public final void onDone(QueuedTask task)
    {
        // The task must be a QueuedObjectTask, or this cast throws ClassCastException before any
        // request is sent.
        QueuedObjectTask qt = (QueuedObjectTask)task;

        // Field values are written into the body as they are, so sessionId, attractionNr and
        // payment appear as their string forms.
        String xml = SoapEnvelope.prefix;
        xml += "<ZooFinishAnimal xmlns=\"" + namespace + "\">";
        xml += "<sessionID>" + sessionId + "</sessionID>";
        xml += "<attractionNr>" + attractionNr + "</attractionNr>";
        xml += "<payment>" + payment + "</payment>";
        xml += "</ZooFinishAnimal>";
        xml += SoapEnvelope.suffix;

        QueuedStringTask resp = HttpClient.post(
            url, xml, ContentTypes.soap
        );
        // finish() is called on the response before its readiness is checked below.
        resp.finish();

        if (!resp.isReady()) {
            // The HTTP code and message are passed on, and the method returns before value is set
            // or markReady is called.
            qt.setError(resp.getCode(), resp.getMessage());
            return;
        }

        xml = resp.value;
        XmlParser reader = XmlParser.findElement(
            new XmlParser(xml), "ZooFinishAnimalResult"
        );

        if (reader == null) {
            // -500 marks a response that arrived but has no ZooFinishAnimalResult element.
            qt.setError(-500, "Failed to parse result from soap call.");
            return;
        }

        // value is set before markReady, so whoever sees the task as ready also sees the decoded
        // result.
        qt.value = DecodeText.decode(reader.getChild());
        qt.markReady();
    }
}
