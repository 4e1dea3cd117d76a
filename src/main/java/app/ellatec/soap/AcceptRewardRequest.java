/*
 * Acts as a task listener that sends an AcceptReward SOAP call and stores the decoded reply on the
 * task passed to onDone. The constructor fixes the endpoint, namespace, session id, reward type
 * and timestamp. onDone builds the envelope from them, escaping only the session id through
 * escapeXml, and posts it with HttpClient. It then either copies the HTTP task's error onto the
 * task or reads the AcceptRewardResult element, decodes its child with DecodeText and marks the
 * task ready.
 */
package app.ellatec.soap;

import app.markup.XmlParser;
import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;
import app.tasks.QueuedObjectTask;
import app.tasks.QueuedStringTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

public final class AcceptRewardRequest implements TaskListener {
   // The SOAP service link
   private String url;
   // Namespace for the service call
   private String namespace;
   // Session id of the current user
   public String sessionId;
   // Reward type
   public int rewardType;
   // Reward timestamp
   public long timestamp;

   public AcceptRewardRequest(String url, String namespace, String sessionId, int rewardType, long timestamp) {
      this.url = url;
      this.namespace = namespace;
      this.sessionId = sessionId;
      this.rewardType = rewardType;
      this.timestamp = timestamp;
   }

   @Override
   public final void onDone(QueuedTask task) {
      // The cast throws ClassCastException unless the listener is attached to a QueuedObjectTask,
      // which is where the result or the error ends up.
      QueuedObjectTask queuedTask = (QueuedObjectTask) task;
      // Only sessionId goes through escapeXml; the namespace is inserted as given, and the two
      // numbers print as decimal text, so rewardType 3 gives <rewardType>3</rewardType>.
      String message = SoapEnvelope.prefix + "<AcceptReward xmlns=\"" + namespace + "\">";
      message += "<sessionID>" + escapeXml(sessionId) + "</sessionID>";
      message += "<rewardType>" + rewardType + "</rewardType>";
      message += "<timestamp>" + timestamp + "</timestamp>";
      message += "</AcceptReward>";
      message += SoapEnvelope.suffix;

      QueuedStringTask queuedRequestTask = HttpClient.post(url, message, ContentTypes.soap);
      // finish() is called on the request before its readiness is checked.
      queuedRequestTask.finish();

      if (!queuedRequestTask.isReady()) {
         // The HTTP task's code and message are copied unchanged, so callers can tell a transport
         // error from the -500 parse error below.
         queuedTask.setError(queuedRequestTask.getCode(), queuedRequestTask.getMessage());
         return;
      }

      message = queuedRequestTask.value;
      XmlParser xml = new XmlParser(message);
      XmlParser parsedResult = XmlParser.findElement(xml, "AcceptRewardResult");

      if (parsedResult == null) {
         // -500 marks a reply that arrived but has no AcceptRewardResult element.
         queuedTask.setError(-500, "Failed to parse result from soap call.");
      } else {
         // Only the result element's child is kept, and it is decoded before it becomes the task's
         // value.
         queuedTask.value = DecodeText.decode(parsedResult.getChild());
         queuedTask.markReady();
      }
   }

   // Escapes the characters that have a meaning in XML
   private static String escapeXml(String text) {
      // String concatenation writes a null return into the envelope as the text null.
      if (text == null) {
         return null;
      }
      // The length is only a starting capacity, since each entity adds characters. For example,
      // "a<b" becomes "a&lt;b".
      StringBuffer escaped = new StringBuffer(text.length());
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         // All five XML special characters become entities, including &, so text that already
         // holds an entity is escaped again, e.g. &lt; becomes &amp;lt;.
         switch (c) {
            case '&':
               escaped.append("&amp;");
               break;
            case '<':
               escaped.append("&lt;");
               break;
            case '>':
               escaped.append("&gt;");
               break;
            case '"':
               escaped.append("&quot;");
               break;
            case '\'':
               escaped.append("&apos;");
               break;
            default:
               escaped.append(c);
         }
      }
      return escaped.toString();
   }
}
