/*
 * Requests the ZooBuildShopItem operation for one shop, item type and cellar flag, and stores the
 * returned player state. Construction just records the arguments. On completion the envelope is
 * built from the current field values, posted synchronously through HttpClient, and the response
 * is checked twice: first for a client failure, whose code and message are copied, then for the
 * ZooBuildShopItemResult element, whose absence gives -500.
 */
package app.webservice;

import app.worker.CompletionListener;
import app.worker.ObjectResult;
import app.worker.StringResult;
import app.worker.Task;
import c.a.a.a.http.ContentTypes;
import c.a.a.a.http.EnvelopeStrings;
import c.a.a.a.http.HttpClient;
import c.a.a.a.markup.MarkupParser;

/**
 * Calls the ZooBuildShopItem web service operation and stores the returned player state.
 */
public final class BuildShopItemRequest implements CompletionListener
{
    /**
     * Fields are public and read only in onComplete, so they may be changed before the task
     * completes.
     */
    public int      shopNr;
    public String   sessionId;
    public boolean  inCellar;
    public int      itemType;
    
    private String  endpoint;
    private String  namespace;

    public BuildShopItemRequest(String endpoint, String namespace,
                             String sessionId, int shopNr, int itemType, boolean inCellar)
    {
        this.endpoint = endpoint;
        this.namespace = namespace;
        
        this.sessionId = sessionId;
        this.shopNr = shopNr;
        this.itemType = itemType;
        this.inCellar = inCellar;
    }

    @Override
    public final void onComplete(Task task)
    {
        // Throws ClassCastException unless the task is an ObjectResult.
        ObjectResult result = (ObjectResult)task;
        
            // build SOAP envelope
        
        String envelope = EnvelopeStrings.header + "<ZooBuildShopItem xmlns=\"" + namespace + "\">";
        envelope += "<sessionID>" + sessionId + "</sessionID>";         
        // Written in the order shopNr, itemType, inCellar, e.g. 2, 5, true gives
        // <shopNr>2</shopNr><itemType>5</itemType><inCellar>true</inCellar>.
        envelope += "<shopNr>" + shopNr + "</shopNr>";  
		envelope += "<itemType>" + itemType + "</itemType>";	
		envelope += "<inCellar>" + inCellar + "</inCellar>";	
        envelope += "</ZooBuildShopItem>";
        envelope += EnvelopeStrings.footer;

            // invoke web service
        
        StringResult response = HttpClient.post(endpoint, envelope, ContentTypes.SOAP_XML);
        response.complete();
        
            // something wrong within http client?
        
        if (!response.isRunning())
        {
            // Copies the client's failure code and message and stops before parsing.
            result.setResult(response.getCode(), response.getMessage());
            return;
        }
        
            // parse the player state from the response
        
        MarkupParser parser = new MarkupParser(response.value);
        parser = MarkupParser.findElement(parser, "ZooBuildShopItemResult");
        
        if (parser == null)
        {
            result.setResult(-500, "Failed to parse result from soap call.");
            return;
        }
        
        // Set before markRunning so the value is already in place when the result is marked.
        result.value = PlayerState.fromXml(parser.getChild());
        result.markRunning();
    }
}
