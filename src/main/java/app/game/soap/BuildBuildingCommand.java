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
 * the <code>BuildBuilding</code> command.
 */
public final class BuildBuildingCommand implements TaskListener
{
    private String serviceUrl;
    private String namespace;

    /** The client session id. */
    public String sessionId;

    /** The id of the building. */
    public short buildingId;

    /**
     * Constructs a new <code>BuildBuildingCommand</code>.
     *
     * @param serviceUrl the url of the service.
     * @param namespace the namespace of the service.
     * @param sessionId the client session id.
     * @param buildingId the id of the building.
     */
    public BuildBuildingCommand(final String serviceUrl, final String namespace, final String sessionId, final short buildingId)
    {
        this.serviceUrl = serviceUrl;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.buildingId = buildingId;
    }

    /** @see app.task.TaskListener#onFinished(app.task.Task) */
    @Override
    public final void onFinished(final Task task)
    {
        // Needs an ObjectTask. Another Task type throws ClassCastException, and results are
        // delivered only through this task.
        ObjectTask player = (ObjectTask) task;
        //invoke command
        StringBuffer soapRequest = new StringBuffer(SoapEnvelope.PREFIX);
        soapRequest.append("<BuildBuilding xmlns=\"");
        soapRequest.append(namespace);
        soapRequest.append("\">");
        soapRequest.append("<sessionID>").append(sessionId).append("</sessionID>");
        // The short id is written as decimal text, within -32768 to 32767.
        soapRequest.append("<buildingId>").append(buildingId).append("</buildingId>");
        soapRequest.append("</BuildBuilding>");
        soapRequest.append(SoapEnvelope.SUFFIX);
        StringTask soapCall = HttpHelper.post(serviceUrl, soapRequest.toString(), ContentTypes.SOAP_XML);
        soapCall.cancel();
        if (!soapCall.isSucceeded())
        {
            // Transport failure passes the helper's code and message on, without marking success.
            player.setResult(soapCall.getResultCode(), soapCall.getMessage());
        }
        else
        {
            String result = soapCall.value;
            XmlParser parser = new XmlParser(result);
            // A reply lacking BuildBuildingResult counts as a failure with code -500.
            parser = XmlParser.findElement(parser, "BuildBuildingResult");
            if (parser == null)
            {
                player.setResult(-500, "Failed to parse result from soap call.");
            }
            else
            {
                // The task value is set before markSucceeded, so a listener woken by success sees
                // the status.
                player.value = PlayerStatus.parse(parser.getChild());
                player.markSucceeded();
            }
        }
    }
}
