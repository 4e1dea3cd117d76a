/*
 * Calls the ZooBuildShop SOAP operation with a shop type and shop number, and turns the reply into
 * a PlayerState. Values are captured in the constructor and serialized only inside onComplete.
 * HttpClient.post sends the envelope and complete() is called on the response before its status is
 * checked. Errors land on the ObjectResult as a code and message, with -500 for a reply missing
 * ZooBuildShopResult.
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
 * Calls the ZooBuildShop web service operation and stores the returned player state.
 */
public final class BuildShopRequest2 implements CompletionListener
{
    /**
     * Constructor takes shopType before shopNr, matching the element order in the envelope.
     */
    public int      shopNr;
    public String   sessionId;
    public int      shopType;
    
    private String  endpoint;
    private String  namespace;

    public BuildShopRequest2(String endpoint, String namespace,
                             String sessionId, int shopType, int shopNr)
    {
        this.endpoint = endpoint;
        this.namespace = namespace;
        
        this.sessionId = sessionId;
        this.shopType = shopType;
        this.shopNr = shopNr;
    }

    @Override
    public final void onComplete(Task task)
    {
        // The task has to be an ObjectResult, or a ClassCastException is thrown.
        ObjectResult result = (ObjectResult)task;
        
            // build SOAP envelope
        
        String envelope = EnvelopeStrings.header + "<ZooBuildShop xmlns=\"" + namespace + "\">";
        envelope += "<sessionID>" + sessionId + "</sessionID>";         
        // With shopType 1 and shopNr 3 this produces <shopType>1</shopType><shopNr>3</shopNr>.
        envelope += "<shopType>" + shopType + "</shopType>";  
		envelope += "<shopNr>" + shopNr + "</shopNr>";	
        envelope += "</ZooBuildShop>";
        envelope += EnvelopeStrings.footer;

            // invoke web service
        
        StringResult response = HttpClient.post(endpoint, envelope, ContentTypes.SOAP_XML);
        response.complete();
        
            // something wrong within http client?
        
        if (!response.isRunning())
        {
            result.setResult(response.getCode(), response.getMessage());
            return;
        }
        
            // parse the player state from the response
        
        MarkupParser parser = new MarkupParser(response.value);
        parser = MarkupParser.findElement(parser, "ZooBuildShopResult");
        
        if (parser == null)
        {
            // -500 is set by this class when the expected element is absent from the reply.
            result.setResult(-500, "Failed to parse result from soap call.");
            return;
        }
        
        result.value = PlayerState.fromXml(parser.getChild());
        result.markRunning();
    }
}
