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
 * the <code>BuildFloor2</code> command.
 */
public final class BuildFloorCommand implements TaskListener
{
    private String serviceUrl;
    private String namespace;

    /** The client session id. */
    public String sessionId;

    /** The floor type. */
    public int floorType;

    /** The id of the building. */
    public int buildingId;

    /**
     * Constructs a new <code>BuildFloorCommand</code>.
     *
     * @param serviceUrl the url of the service.
     * @param namespace the namespace of the service.
     * @param sessionId the client session id.
     * @param floorType the floor type.
     * @param buildingId the id of the building.
     */
    public BuildFloorCommand(final String serviceUrl, final String namespace, final String sessionId, final int floorType, final int buildingId)
    {
        this.serviceUrl = serviceUrl;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.floorType = floorType;
        this.buildingId = buildingId;
    }

    /** @see app.task.TaskListener#onFinished(app.task.Task) */
    @Override
    public final void onFinished(final Task task)
    {
        // Works only with an ObjectTask; otherwise ClassCastException. The outcome is set on that
        // task only.
        ObjectTask player = (ObjectTask) task;
        //invoke command
        StringBuffer soapRequest = new StringBuffer(SoapEnvelope.PREFIX);
        soapRequest.append("<BuildFloor2 xmlns=\"");
        soapRequest.append(namespace);
        soapRequest.append("\">");
        soapRequest.append("<sessionID>").append(sessionId).append("</sessionID>");
        // The element is named type, not floorType. Renaming the field does not change the name
        // sent.
        soapRequest.append("<type>").append(floorType).append("</type>");
        soapRequest.append("<buildingId>").append(buildingId).append("</buildingId>");
        soapRequest.append("</BuildFloor2>");
        soapRequest.append(SoapEnvelope.SUFFIX);
        StringTask soapCall = HttpHelper.post(serviceUrl, soapRequest.toString(), ContentTypes.SOAP_XML);
        soapCall.cancel();
        if (!soapCall.isSucceeded())
        {
            // HTTP failure copies the helper's result code and message, and success is not marked.
            player.setResult(soapCall.getResultCode(), soapCall.getMessage());
        }
        else
        {
            String result = soapCall.value;
            XmlParser parser = new XmlParser(result);
            // If BuildFloor2Result is missing, the task fails with -500 despite a successful
            // request.
            parser = XmlParser.findElement(parser, "BuildFloor2Result");
            if (parser == null)
            {
                player.setResult(-500, "Failed to parse result from soap call.");
            }
            else
            {
                // The value is assigned before markSucceeded, so success always comes with a
                // parsed status.
                player.value = PlayerStatus.parse(parser.getChild());
                player.markSucceeded();
            }
        }
    }
}
