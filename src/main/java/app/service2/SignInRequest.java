/*
 * Listener for a sign-in ObjectTask. onFinished builds a SignIn SOAP request from the stored
 * values, posts it and turns the SignInResult element into a SessionInfo as the task's value.
 * Transport failures are copied onto the task as code and message.
 */
package app.service2;

import app.net.ContentTypes;
import app.net.HttpHelper;
import app.net.SoapEnvelope;
import app.task.ObjectTask;
import app.task.StringTask;
import app.task.Task;
import app.task.TaskListener;
import app.xml.XmlParser;

public final class SignInRequest implements TaskListener
{
  public int identifierType;
  public String identifier;

  public String clientPlatform;
  public int screenWidth;
  public int screenHeight;

  public int clientVersion;
  public int gameId;

  private String url;
  private String namespace;

  public SignInRequest(String serviceUrl, String serviceNamespace,
      int identifierType, String identifier,
      String clientPlatform, int screenWidth, int screenHeight, int clientVersion, int gameId)
  {
    url = serviceUrl;
    namespace = serviceNamespace;

    this.identifierType = identifierType;
    this.identifier = identifier;

    this.clientPlatform = clientPlatform;
    this.screenWidth = screenWidth;
    this.screenHeight = screenHeight;

    this.clientVersion = clientVersion;
    this.gameId = gameId;
  }

  @Override
  public final void onFinished(Task finishedTask)
  {
    ObjectTask object = (ObjectTask)finishedTask;

    String xml;

    // The envelope prefix and suffix come from SoapEnvelope; namespace is the endpoint's base URL,
    // set by ApiEndpoint.
    xml = SoapEnvelope.prefix;

    // The identifier (it may be the device's account name, an e-mail address) is escaped;
    // clientPlatform is concatenated as it is, so it must not contain markup characters.
    xml += "<SignIn xmlns=\"" + namespace + "\">";

    xml += "<identifierTypeIn>" + identifierType + "</identifierTypeIn>";
    xml += "<identifier>" + escapeXml(identifier) + "</identifier>";

    xml += "<clientPlatform>" + clientPlatform + "</clientPlatform>";
    xml += "<screenWidth>" + screenWidth + "</screenWidth>";
    xml += "<screenHeight>" + screenHeight + "</screenHeight>";

    xml += "<clientVersion>" + clientVersion + "</clientVersion>";
    xml += "<gameId>" + gameId + "</gameId>";

    xml += "</SignIn>";
    xml += SoapEnvelope.suffix;

    StringTask response = HttpHelper.post(url, xml, ContentTypes.SOAP_XML);

    response.cancel();

    if (!response.isSucceeded())
    {
      // The code and message from the HTTP task are copied, so the caller sees why sign-in failed.
      object.setResult(response.getResultCode(), response.getMessage());
      return;
    }

    String safeXml = response.value;

    XmlParser result = new XmlParser(safeXml);
    result = XmlParser.findElement(result, "SignInResult");
    if (result == null)
    {
      return;
    }
    // The session fields are the children of SignInResult; bad numeric content throws from
    // parseSession before markSucceeded runs.
    object.value = SessionInfo.parseSession(result.getChild());

    object.markSucceeded();
  }

  /**
   * Escapes only &, < and >, so "a<b&c" becomes "a&lt;b&amp;c"; quotes are left as they are, and
   * null passes through as null.
   */
  private static String escapeXml(String text)
  {
    // & is replaced first, so the entities added after it are not escaped again.
    return text == null ? null : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
