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
 * The BuildItem3 command.
 */
public final class BuildItemCommand implements TaskListener
{
    private String serviceUrl;
    private String namespace;

    /** The session id. */
    public String sessionId;

    /** The floor number. */
    public int floorNr;

    /** The building id. */
    public int buildingId;

    /** The slot id to place item in. */
    public int slotId;

    /** The type of item to build. */
    public int itemType;

    /** The id of the item to build. */
    public int itemId;

    /** The cost of building the item in crowns. */
    public int priceCrowns;

    /** The cost of building the item in rubies. */
    public int priceRubies;

    /** The cost of building the item in sapphires. */
    public int priceSapphires;

    /**
     * Constructs a new <code>BuildItemCommand</code>.
     *
     * @param serviceUrl the service url.
     * @param namespace the namespace.
     * @param sessionId the session id.
     * @param floorNr the floor number.
     * @param buildingId the building id.
     * @param slotId the slot id to place item in.
     * @param itemType the type of item to build.
     * @param itemId the id of the item.
     * @param priceCrowns the cost in crowns.
     * @param priceRubies the cost in rubies.
     * @param priceSapphires the cost in sapphires.
     */
    public BuildItemCommand(final String serviceUrl, final String namespace, final String sessionId, final int floorNr, final int buildingId, final int slotId, final int itemType, final int itemId, final int priceCrowns, final int priceRubies, final int priceSapphires)
    {
        this.serviceUrl = serviceUrl;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.floorNr = floorNr;
        this.buildingId = buildingId;
        this.slotId = slotId;
        this.itemType = itemType;
        this.itemId = itemId;
        this.priceCrowns = priceCrowns;
        this.priceRubies = priceRubies;
        this.priceSapphires = priceSapphires;
    }

    /** @see app.task.TaskListener#onFinished(app.task.Task) */
    @Override
    public final void onFinished(final Task task)
    {
        // The task must be an ObjectTask; other types throw ClassCastException. The outcome is
        // reported only through it.
        ObjectTask player = (ObjectTask) task;
        //invoke command
        StringBuffer soapRequest = new StringBuffer(SoapEnvelope.PREFIX);
        soapRequest.append("<BuildItem3 xmlns=\"");
        soapRequest.append(namespace);
        soapRequest.append("\">");
        // All nine values are written as plain decimal or string text in this fixed order. A null
        // sessionId is written as null.
        soapRequest.append("<sessionID>").append(sessionId).append("</sessionID>");
        soapRequest.append("<floorNr>").append(floorNr).append("</floorNr>");
        soapRequest.append("<buildingId>").append(buildingId).append("</buildingId>");
        soapRequest.append("<slotId>").append(slotId).append("</slotId>");
        // This element name is all lowercase (itemtype), unlike itemId next to it. Changing the
        // case changes the request sent.
        soapRequest.append("<itemtype>").append(itemType).append("</itemtype>");
        soapRequest.append("<itemId>").append(itemId).append("</itemId>");
        // The three prices are sent exactly as passed to the constructor. Nothing here checks them
        // against shop or lot definitions.
        soapRequest.append("<priceCrowns>").append(priceCrowns).append("</priceCrowns>");
        soapRequest.append("<priceRubies>").append(priceRubies).append("</priceRubies>");
        soapRequest.append("<priceSapphires>").append(priceSapphires).append("</priceSapphires>");
        soapRequest.append("</BuildItem3>");
        soapRequest.append(SoapEnvelope.SUFFIX);
        StringTask soapCall = HttpHelper.post(serviceUrl, soapRequest.toString(), ContentTypes.SOAP_XML);
        soapCall.cancel();

        if (!soapCall.isSucceeded())
        {
            // When the HTTP call fails, the helper's result code and message go to the task and
            // success is not marked.
            player.setResult(soapCall.getResultCode(), soapCall.getMessage());
        }
        else
        {
            String result = soapCall.value;
            XmlParser parser = new XmlParser(result);
            // Only BuildItem3Result is used. A reply without it fails the task with -500 even
            // though the request succeeded.
            parser = XmlParser.findElement(parser, "BuildItem3Result");
            if (parser == null)
            {
                player.setResult(-500, "Failed to parse result from soap call.");
            }
            else
            {
                // The status is parsed from the result's child parser and assigned before
                // markSucceeded, so a successful task always carries it.
                player.value = PlayerStatus.parse(parser.getChild());
                player.markSucceeded();
            }
        }
    }
}
