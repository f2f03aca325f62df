// Stands in for the chat SDK (Hyphenate/Easemob): a file shared in a group.
package com.hyphenate.chat;

public class EMMucSharedFile {
}
