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
 * the <code>BuildConsumable2</code> command.
 */
public final class BuildConsumableCommand implements TaskListener
{
    private String serviceUrl;
    private String namespace;

    /** The client session id. */
    public String sessionId;

    /** The consumable id. */
    public int consumableId;

    /** The floor number. */
    public int floorNr;

    /** the building id. */
    public int buildingId;

    /**
     * Constructs a new <code>BuildConsumableCommand</code>.
     *
     * @param serviceUrl the url of the service.
     * @param namespace the namespace of the service.
     * @param sessionId the client session id.
     * @param consumableId the consumable id.
     * @param floorNr the floor number.
     * @param buildingId the building id.
     */
    public BuildConsumableCommand(final String serviceUrl, final String namespace, final String sessionId, final int consumableId, final int floorNr, final int buildingId)
    {
        this.serviceUrl = serviceUrl;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.consumableId = consumableId;
        this.floorNr = floorNr;
        this.buildingId = buildingId;
    }

    /** @see app.task.TaskListener#onFinished(app.task.Task) */
    @Override
    public final void onFinished(final Task task)
    {
        // The task must be an ObjectTask or this cast throws ClassCastException. The call's
        // outcome is set only on that task.
        ObjectTask player = (ObjectTask) task;
        //invoke command
        StringBuffer soapRequest = new StringBuffer(SoapEnvelope.PREFIX);
        soapRequest.append("<BuildConsumable2 xmlns=\"");
        soapRequest.append(namespace);
        soapRequest.append("\">");
        // Field values are inserted as plain text; a null sessionId becomes the text null.
        soapRequest.append("<sessionID>").append(sessionId).append("</sessionID>");
        soapRequest.append("<consumableId>").append(consumableId).append("</consumableId>");
        soapRequest.append("<floorNr>").append(floorNr).append("</floorNr>");
        soapRequest.append("<buildingId>").append(buildingId).append("</buildingId>");
        soapRequest.append("</BuildConsumable2>");
        soapRequest.append(SoapEnvelope.SUFFIX);
        StringTask soapCall = HttpHelper.post(serviceUrl, soapRequest.toString(), ContentTypes.SOAP_XML);
        soapCall.cancel();
        if (!soapCall.isSucceeded())
        {
            // A failed HTTP request hands the helper's result code and message to the task, and
            // success is not marked.
            player.setResult(soapCall.getResultCode(), soapCall.getMessage());
        }
        else
        {
            String result = soapCall.value;
            XmlParser parser = new XmlParser(result);
            // The reply must contain BuildConsumable2Result. Otherwise the task fails with -500
            // although the request itself went through.
            parser = XmlParser.findElement(parser, "BuildConsumable2Result");
            if (parser == null)
            {
                player.setResult(-500, "Failed to parse result from soap call.");
            }
            else
            {
                // Parsed status becomes the task value before the task is marked succeeded.
                player.value = PlayerStatus.parse(parser.getChild());
                player.markSucceeded();
            }
        }
    }
}
