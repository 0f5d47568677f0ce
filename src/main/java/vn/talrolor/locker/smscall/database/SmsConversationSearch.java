/*
 * Search hit: the conversation, the query text, and the name and message to display.
 */
package vn.talrolor.locker.smscall.database;

public class SmsConversationSearch {
    public ConversationDetail conversation;
    public String searchText;
    public CharSequence resultName;
    public CharSequence resultMessage;
}
