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
 * the <code>BuildCook2</code> command.
 */
public final class BuildCookCommand implements TaskListener
{
    private String serviceUrl;
    private String namespace;

    /** The client session id. */
    public String sessionId;

    /** The cook id. */
    public int cookId;

    /** The floor number. */
    public int floorNr;

    /** the building id. */
    public int buildingId;

    /**
     * Constructs a new <code>BuildCookCommand</code>.
     *
     * @param serviceUrl the url of the service.
     * @param namespace the namespace of the service.
     * @param sessionId the client session id.
     * @param cookId the cook id.
     * @param floorNr the floor number.
     * @param buildingId the building id.
     */
    public BuildCookCommand(final String serviceUrl, final String namespace, final String sessionId, final int cookId, final int floorNr, final int buildingId)
    {
        this.serviceUrl = serviceUrl;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.cookId = cookId;
        this.floorNr = floorNr;
        this.buildingId = buildingId;
    }

    /** @see app.task.TaskListener#onFinished(app.task.Task) */
    @Override
    public final void onFinished(final Task task)
    {
        // Casting requires an ObjectTask; other Task types throw ClassCastException. Results are
        // reported only through it.
        ObjectTask player = (ObjectTask) task;
        //invoke command
        StringBuffer soapRequest = new StringBuffer(SoapEnvelope.PREFIX);
        soapRequest.append("<BuildCook2 xmlns=\"");
        soapRequest.append(namespace);
        soapRequest.append("\">");
        // Values are written as plain text between the tags. A null sessionId appears as null.
        soapRequest.append("<sessionID>").append(sessionId).append("</sessionID>");
        soapRequest.append("<cookId>").append(cookId).append("</cookId>");
        soapRequest.append("<floorNr>").append(floorNr).append("</floorNr>");
        soapRequest.append("<buildingId>").append(buildingId).append("</buildingId>");
        soapRequest.append("</BuildCook2>");
        soapRequest.append(SoapEnvelope.SUFFIX);
        StringTask soapCall = HttpHelper.post(serviceUrl, soapRequest.toString(), ContentTypes.SOAP_XML);
        soapCall.cancel();
        if (!soapCall.isSucceeded())
        {
            // On HTTP failure the helper's code and message are copied to the task, and it is not
            // marked succeeded.
            player.setResult(soapCall.getResultCode(), soapCall.getMessage());
        }
        else
        {
            String result = soapCall.value;
            XmlParser parser = new XmlParser(result);
            // Only BuildCook2Result is looked for. Its absence fails the task with -500 even after
            // a successful request.
            parser = XmlParser.findElement(parser, "BuildCook2Result");
            if (parser == null)
            {
                player.setResult(-500, "Failed to parse result from soap call.");
            }
            else
            {
                // The status is parsed from the result's child parser and stored before success is
                // marked.
                player.value = PlayerStatus.parse(parser.getChild());
                player.markSucceeded();
            }
        }
    }
}
