package app.game.soap;

import app.net.ContentTypes;
import app.net.HttpHelper;
import app.net.SoapEnvelope;
import app.task.ObjectTask;
import app.task.StringTask;
import app.task.Task;
import app.task.TaskListener;
import app.xml.XmlParser;

/**
 * Holds data for the information necessary to execute
 * the <code>BuildBuffet2</code> command.
 */
public final class BuildBuffetCommand implements TaskListener
{
    private String serviceUrl;
    private String namespace;

    /** The client session id. */
    public String sessionId;

    /** The buffet id. */
    public int buffetId;

    /** The floor number. */
    public int floorNr;

    /** the building id. */
    public int buildingId;

    /**
     * Constructs a new <code>BuildBuffetCommand</code>.
     *
     * @param serviceUrl the url of the service.
     * @param namespace the namespace of the service.
     * @param sessionId the client session id.
     * @param buffetId the buffet id.
     * @param floorNr the floor number.
     * @param buildingId the building id.
     */
    public BuildBuffetCommand(final String serviceUrl, final String namespace, final String sessionId, final int buffetId, final int floorNr, final int buildingId)
    {
        this.serviceUrl = serviceUrl;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.buffetId = buffetId;
        this.floorNr = floorNr;
        this.buildingId = buildingId;
    }

    /** @see app.task.TaskListener#onFinished(app.task.Task) */
    @Override
    public final void onFinished(final Task task)
    {
        // The listener has to be attached to an ObjectTask; any other Task type throws
        // ClassCastException. The outcome is reported only through that task.
        ObjectTask player = (ObjectTask) task;
        //invoke command
        StringBuffer soapRequest = new StringBuffer(SoapEnvelope.PREFIX);
        soapRequest.append("<BuildBuffet2 xmlns=\"");
        soapRequest.append(namespace);
        soapRequest.append("\">");
        // Values go in as plain text between the tags. A null sessionId is written as the text
        // null, and ints as decimal digits.
        soapRequest.append("<sessionID>").append(sessionId).append("</sessionID>");
        soapRequest.append("<buffetId>").append(buffetId).append("</buffetId>");
        soapRequest.append("<floorNr>").append(floorNr).append("</floorNr>");
        soapRequest.append("<buildingId>").append(buildingId).append("</buildingId>");
        soapRequest.append("</BuildBuffet2>");
        soapRequest.append(SoapEnvelope.SUFFIX);
        StringTask soapCall = HttpHelper.post(serviceUrl, soapRequest.toString(), ContentTypes.SOAP_XML);
        soapCall.cancel();
        // On a failed HTTP call the task takes the helper's result code and message, and
        // markSucceeded is never called.
        if (!soapCall.isSucceeded())
        {
            player.setResult(soapCall.getResultCode(), soapCall.getMessage());
        }
        else
        {
            String result = soapCall.value;
            XmlParser parser = new XmlParser(result);
            // Only the BuildBuffet2Result element is used. If it is missing, the task fails with
            // -500 even though the HTTP call succeeded.
            parser = XmlParser.findElement(parser, "BuildBuffet2Result");
            if (parser == null)
            {
                player.setResult(-500, "Failed to parse result from soap call.");
            }
            else
            {
                // The status is parsed from the result's child parser and stored before the task
                // is marked succeeded.
                player.value = PlayerStatus.parse(parser.getChild());
                player.markSucceeded();
            }
        }
    }
}
