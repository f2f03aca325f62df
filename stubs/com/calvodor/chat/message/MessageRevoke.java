// Stands in for the call/IM SDK's message revoke notice (MRV): the fields ChatMessage2.parse fills.
package com.calvodor.chat.message;

public class MessageRevoke extends ChatMessage2 {
    public String messageId;

    @Override
    public String getType() {
        return MRV;
    }
}
