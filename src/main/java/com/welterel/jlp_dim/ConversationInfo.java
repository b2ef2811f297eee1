/*
 * Plain mutable record of conversation fields, with no behaviour of its own.
 */
package com.welterel.jlp_dim;

public class ConversationInfo {
    public String target;
    public String userID;
    public String originalUser;
    public String content;
    public boolean isGroup;
    public long timeStamp;
}
