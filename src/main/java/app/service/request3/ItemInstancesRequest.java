/*
 * Builds and posts a SOAP SelectItemInstances request when its task completes, then puts the
 * outcome into that task. The constructor stores the endpoint, namespace, session and item name.
 * onComplete assembles the envelope and posts it synchronously. It then finds the
 * SelectItemInstancesResult element and stores that element's text, without a CDATA wrapper, as
 * the task's value.
 */
package app.service.request3;

import c.a.a.a.http.ContentTypes;
import c.a.a.a.http.HttpClient;
import c.a.a.a.markup.MarkupParser;
import app.worker.CompletionListener;
import app.worker.StringResult;
import app.worker.Task;
import app.service3.SyncLock;

public final class ItemInstancesRequest implements CompletionListener 
{

	private String namespace;
	public String sessionId;
	public String itemName;
	private String url;
	private String extraXml;

	public ItemInstancesRequest(String url, String namespace, String sessionId, String itemName, String extraXml)
	{
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.itemName = itemName;
		this.extraXml = extraXml;
		// A null extraXml is replaced by an empty string, so onComplete appends nothing rather
		// than the text null.
		if ((this.extraXml == null) || (this.extraXml.length() == 0))
		{
			this.extraXml = "";
		}
	}

	@Override
	public final void onComplete(Task task)
	{
		StringResult localStringResult = (StringResult)task;
		String soapBody = "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:ccd=\"" + this.namespace + "\"><soap:Header/><soap:Body>";
	
		soapBody +=  "<SelectItemInstances xmlns=\"" + this.namespace + "\">";
		soapBody += "<sessionID>" + this.sessionId + "</sessionID>";
		soapBody += "<itemName>" + this.itemName + "</itemName>";
		// Inserted as is, as child elements of SelectItemInstances, such as the propertyConditions
		// filter that BannerManager builds.
		soapBody += this.extraXml;			
		soapBody +="</SelectItemInstances>";
		soapBody += "</soap:Body></soap:Envelope>";
		
		String encoding = ContentTypes.SOAP_XML;
		StringResult resultString = HttpClient.post(this.url, soapBody, encoding);
		resultString.complete();
		// A post that is not running after complete() counts as failed, and its code and message
		// are copied to the caller's task.
		if (resultString.isRunning() == false) 
		{
			localStringResult.setResult(resultString.getCode(), resultString.getMessage());
		}
		else 
		{
			String document = resultString.value;
			// Waits for the shared SyncLock monitor before parsing.
			SyncLock.instance.lock();
			MarkupParser parser = new MarkupParser(document);
			parser = MarkupParser.findElement(parser, "SelectItemInstancesResult");
			if(parser == null)
			{
				// Code 10 reports a response that has no result element.
				localStringResult.setResult(10, "XmlParser was null!");
			}
			else
			{
				String _content = parser.getContent();
				// strip the CDATA wrapper around the returned XML
				if(_content.startsWith("<![CDATA["))
				{
					// Drops the 9-character opening and the 3-character closing, so
					// <![CDATA[<Banners/>]]> becomes <Banners/>.
					String cleanContent = _content.substring(9, _content.length()-3);
					localStringResult.value = cleanContent;
				}
				else
				{
					localStringResult.value = _content;
				}
				// Marks the task running, which BannerManager reads as success once the task is
				// ready.
				localStringResult.markRunning();
			}
		}
	}
}
