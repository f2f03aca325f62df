// Stands in for the chat SDK (Hyphenate/Easemob): the content part of a message.
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
