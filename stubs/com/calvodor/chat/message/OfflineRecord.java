// Stands in for the call/IM SDK's offline record notice (ODR): the fields ChatMessage2.parse fills.
package com.calvodor.chat.message;

public class OfflineRecord extends ChatMessage2 {
    public String chatId;

    @Override
    public String getType() {
        return ODR;
    }
}
