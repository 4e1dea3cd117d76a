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
 * the <code>BuildFood2</code> command.
 */
public final class BuildFoodCommand implements TaskListener
{
    private String serviceUrl;
    private String namespace;

    /** The client session id. */
    public String sessionId;

    /** The food id. */
    public int foodId;

    /** The floor nr. */
    public int floorNr;

    /** The building id. */
    public int buildingId;

    /** The stove nr. */
    public int stoveNr;

    /**
     * Constructs a new <code>BuildFoodCommand</code>.
     *
     * @param serviceUrl the url of the service.
     * @param namespace the namespace of the service.
     * @param sessionId the client session id.
     * @param foodId the id of the food.
     * @param floorNr the nr of the floor.
     * @param buildingId the id of the building.
     * @param stoveNr the nr of the stove.
     */
    public BuildFoodCommand(final String serviceUrl, final String namespace, final String sessionId, final int foodId, final int floorNr, final int buildingId, final int stoveNr)
    {
        this.serviceUrl = serviceUrl;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.foodId = foodId;
        this.floorNr = floorNr;
        this.buildingId = buildingId;
        this.stoveNr = stoveNr;
    }

    /** @see app.task.TaskListener#onFinished(app.task.Task) */
    @Override
    public final void onFinished(final Task task)
    {
        // The task must be an ObjectTask or the cast throws ClassCastException. All results go
        // through it.
        ObjectTask player = (ObjectTask) task;
        //invoke command
        StringBuffer soapRequest = new StringBuffer(SoapEnvelope.PREFIX);
        soapRequest.append("<BuildFood2 xmlns=\"");
        soapRequest.append(namespace);
        soapRequest.append("\">");
        // The five values go in as plain text in this fixed order. A null sessionId is written as
        // null.
        soapRequest.append("<sessionID>").append(sessionId).append("</sessionID>");
        soapRequest.append("<foodId>").append(foodId).append("</foodId>");
        soapRequest.append("<floorNr>").append(floorNr).append("</floorNr>");
        soapRequest.append("<buildingId>").append(buildingId).append("</buildingId>");
        soapRequest.append("<stoveNr>").append(stoveNr).append("</stoveNr>");
        soapRequest.append("</BuildFood2>");
        soapRequest.append(SoapEnvelope.SUFFIX);
        StringTask soapCall = HttpHelper.post(serviceUrl, soapRequest.toString(), ContentTypes.SOAP_XML);
        soapCall.cancel();
        if (!soapCall.isSucceeded())
        {
            // On HTTP failure the task gets the helper's result code and message and is not marked
            // succeeded.
            player.setResult(soapCall.getResultCode(), soapCall.getMessage());
        }
        else
        {
            String result = soapCall.value;
            XmlParser parser = new XmlParser(result);
            // Only BuildFood2Result is read. Without it the task fails with -500 although the
            // request succeeded.
            parser = XmlParser.findElement(parser, "BuildFood2Result");
            if (parser == null)
            {
                player.setResult(-500, "Failed to parse result from soap call.");
            }
            else
            {
                // The status parsed from the result's child parser is stored before success is
                // marked.
                player.value = PlayerStatus.parse(parser.getChild());
                player.markSucceeded();
            }
        }
    }
}
