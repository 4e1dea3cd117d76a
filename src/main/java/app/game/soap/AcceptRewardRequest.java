/*
 * Sends an AcceptReward SOAP request when a task finishes and stores the decoded reply in that
 * task. The constructor captures the post target, the element namespace and three request values.
 * onFinished builds the envelope, posts it through HttpHelper, and writes either the post's
 * failure or the decoded AcceptRewardResult into the ObjectTask it was given.
 */
package app.game.soap;

import app.net.ContentTypes;
import app.net.HttpHelper;
import app.client.main.lib.net.SoapEnvelope;
import app.task.ObjectTask;
import app.task.StringTask;
import app.task.Task;
import app.task.TaskListener;
import app.xml.XmlParser;

/**
 * Accept Reward Soap command.
 * 
 */
public final class AcceptRewardRequest implements TaskListener {
    private String namespace;
    private String authToken;
    public String sessionId;
    public int rewardType;
    public long timestamp;

    /**
     * Initialize a new reward request.
     * 
     * @param authToken target passed to the SOAP post.
     * @param namespace namespace of the AcceptReward element.
     * @param sessionId current session id.
     * @param rewardType reward type.
     * @param timestamp current timestamp.
     */
    public AcceptRewardRequest(
        String authToken,
        String namespace,
        String sessionId,
        int rewardType,
        long timestamp) {
        
        this.authToken = authToken;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.rewardType = rewardType;
        this.timestamp = timestamp;
    }

    @Override
    public final void onFinished(Task task) {
        // The listener must be attached to an ObjectTask; any other Task type fails this cast with
        // ClassCastException.
        ObjectTask rTask = (ObjectTask)task;

        // Numeric fields are written in decimal, so rewardType 3 gives <rewardType>3</rewardType>
        // inside the AcceptReward element.
        String request = SoapEnvelope.start +
            "<AcceptReward xmlns=\"" + this.namespace +"\">" +
            "<sessionID>" + this.sessionId + "</sessionID>" +
            "<rewardType>" + this.rewardType + "</rewardType>" +
            "<timestamp>" + this.timestamp + "</timestamp>" +
            "</AcceptReward>" + SoapEnvelope.end;

        StringTask result = HttpHelper.post(
            this.authToken, request, ContentTypes.SOAP_XML);

        result.cancel();

        // A failed post copies its code and message into the caller's task and returns before any
        // parsing.
        if (!result.isSucceeded()) {
            rTask.setResult(
                result.getResultCode(),
                result.getMessage());
            return;
        }

        String s = result.value;

        XmlParser xml = XmlParser.findElement(new XmlParser(s), "AcceptRewardResult");
        // -500 marks a reply that arrived but has no AcceptRewardResult element, separate from the
        // post's own failure codes.
        if (xml == null) {
            rTask.setResult(-500, "Failed to parse result from soap call.");
        } else {
            rTask.value = DecodeText.decode(xml.getChild());
            rTask.markSucceeded();
        }
    }
}
