/*
 * Builds and sends a ZooBuildItem SOAP request carrying seven values, and stores the server's
 * player state on success. All arguments are kept in fields by the constructor and only read when
 * onComplete fires. The envelope is posted synchronously via HttpClient. Transport failures copy
 * the response code and message into the ObjectResult, a reply without ZooBuildItemResult gives
 * -500, and a good reply sets a PlayerState and marks the result running.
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
 * Calls the ZooBuildItem web service operation and stores the returned player state.
 */
public final class BuildItemRequest2 implements CompletionListener
{
    /**
     * Every field here is written into the envelope; the constructor parameters arrive in a
     * different order than they are declared.
     */
    public boolean  inCellar;
    public int      rubyCost;
    public String   sessionId;
    public int      attractionNr;
    public int      slotNr;
    public int      type;
    public int      featureId;
    
    private String  endpoint;
    private String  namespace;

    public BuildItemRequest2(String endpoint, String namespace,
                             String sessionId, int attractionNr, int slotNr, int type, int featureId, int rubyCost, boolean inCellar)
    {
        this.endpoint = endpoint;
        this.namespace = namespace;
        
        this.sessionId = sessionId;
        this.attractionNr = attractionNr;
        this.slotNr = slotNr;
        this.type = type;
        this.featureId = featureId;
        this.rubyCost = rubyCost;
        this.inCellar = inCellar;
    }

    @Override
    public final void onComplete(Task task)
    {
        // Only an ObjectResult task is accepted; anything else throws ClassCastException.
        ObjectResult result = (ObjectResult)task;

            // build SOAP envelope
                    
        String envelope = EnvelopeStrings.header + "<ZooBuildItem xmlns=\"" + namespace + "\">";
        // Elements follow the order sessionID, attractionNr, slotNr, type, featureId, rubyCost,
        // inCellar.
        envelope += "<sessionID>" + sessionId + "</sessionID>";         
		envelope += "<attractionNr>" + attractionNr + "</attractionNr>";	
		envelope += "<slotNr>" + slotNr + "</slotNr>";	
		envelope += "<type>" + type + "</type>";	
		envelope += "<featureId>" + featureId + "</featureId>";	
		envelope += "<rubyCost>" + rubyCost + "</rubyCost>";	
		// Booleans concatenate as the literals true or false, e.g. inCellar false gives
		// <inCellar>false</inCellar>.
		envelope += "<inCellar>" + inCellar + "</inCellar>";	
        envelope += "</ZooBuildItem>";
        envelope += EnvelopeStrings.footer;

            // invoke web service
        
        StringResult response = HttpClient.post(endpoint, envelope, ContentTypes.SOAP_XML);
        response.complete();

            // something wrong within http client?
        
        if (!response.isRunning())
        {
            // The response's own code and message are passed on unchanged.
            result.setResult(response.getCode(), response.getMessage());
            return;
        }
            
            // parse the player state from the response
        
        MarkupParser parser = new MarkupParser(response.value);
        parser = MarkupParser.findElement(parser, "ZooBuildItemResult");
        
        if (parser == null)
        {
            result.setResult(-500, "Failed to parse result from soap call.");
            return;
        }

        // parser.getChild() is the content beneath the result element, handed to
        // PlayerState.fromXml.
        result.value = PlayerState.fromXml(parser.getChild());
        result.markRunning();
    }
}
