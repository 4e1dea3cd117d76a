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
 * the <code>BuildGuest</code> command.
 */
public final class BuildGuestCommand implements TaskListener
{
    private String serviceUrl;
    private String namespace;

    /** The client session id. */
    public String sessionId;

    /** The guest type. */
    public int guestType;

    /** The guest id. */
    public int guestId;

    /**
     * Constructs a new <code>BuildGuestCommand</code>.
     *
     * @param serviceUrl the url of the service.
     * @param namespace the namespace of the service.
     * @param sessionId the client session id.
     * @param guestType the guest type.
     * @param guestId the id of the guest.
     */
    public BuildGuestCommand(final String serviceUrl, final String namespace, final String sessionId, final int guestType, final int guestId)
    {
        this.serviceUrl = serviceUrl;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.guestType = guestType;
        this.guestId = guestId;
    }

    /** @see app.task.TaskListener#onFinished(app.task.Task) */
    @Override
    public final void onFinished(final Task task)
    {
        // Requires an ObjectTask; another Task type throws ClassCastException. Outcome is set only
        // on this task.
        ObjectTask player = (ObjectTask) task;
        //invoke command
        StringBuffer soapRequest = new StringBuffer(SoapEnvelope.PREFIX);
        soapRequest.append("<BuildGuest xmlns=\"");
        soapRequest.append(namespace);
        soapRequest.append("\">");
        soapRequest.append("<sessionID>").append(sessionId).append("</sessionID>");
        // The wire names are type and guestID, unlike the field names guestType and guestId.
        // Renaming fields does not change them.
        soapRequest.append("<type>").append(guestType).append("</type>");
        soapRequest.append("<guestID>").append(guestId).append("</guestID>");
        soapRequest.append("</BuildGuest>");
        soapRequest.append(SoapEnvelope.SUFFIX);
        StringTask soapCall = HttpHelper.post(serviceUrl, soapRequest.toString(), ContentTypes.SOAP_XML);
        soapCall.cancel();
        if (!soapCall.isSucceeded())
        {
            // HTTP failure passes the helper's code and message to the task without marking
            // success.
            player.setResult(soapCall.getResultCode(), soapCall.getMessage());
        }
        else
        {
            String result = soapCall.value;
            XmlParser parser = new XmlParser(result);
            // A missing BuildGuestResult fails the task with -500 even when the request succeeded.
            parser = XmlParser.findElement(parser, "BuildGuestResult");
            if (parser == null)
            {
                player.setResult(-500, "Failed to parse result from soap call.");
            }
            else
            {
                // The status is stored as the task value before the task is marked succeeded.
                player.value = PlayerStatus.parse(parser.getChild());
                player.markSucceeded();
            }
        }
    }
}
