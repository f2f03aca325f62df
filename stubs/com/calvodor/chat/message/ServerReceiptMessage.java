// Stands in for the call/IM SDK's server receipt of a sent message (MSR): the fields ChatMessage2.parse fills.
package com.calvodor.chat.message;

public class ServerReceiptMessage extends ChatMessage2 {
    public String messageId;

    /** The receipt of the message whose id the push names. */
    static ServerReceiptMessage fromJson(org.json.JSONObject json) {
        ServerReceiptMessage message = new ServerReceiptMessage();
        message.messageId = readString(json, PARAMS_MSG_MESSAGE_ID_KEY);
        return message;
    }

    @Override
    public String getType() {
        return MSR;
    }
}
