/*
 * Holds one chat conversation: its id plus the other party's IM account, display name and icon
 * URL, all settable after construction. Being Serializable lets it travel as an Intent extra, as
 * the new-message notification in CCPUtil does with a null conversation id.
 */
package com.rd.mbservice.voice.model;

import java.io.Serializable;

public class ConversationInfo implements Serializable {

    /**
     * Fixed so serialized copies stay readable while the fields are unchanged.
     */
    private static final long serialVersionUID=431111715900163761L;
    private String conversationId;
    private String toIMAccount;
    private String toName;

    private String toIconUrl;

    public ConversationInfo(String conversationId, String toIMAccount, String toName, String toIconUrl){
        this.conversationId = conversationId;
        this.toIMAccount = toIMAccount;
        this.toName = toName;
        this.toIconUrl = toIconUrl;
    }
    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getToIMAccount() {
        return toIMAccount;
    }

    public void setToIMAccount(String toIMAccount) {
        this.toIMAccount = toIMAccount;
    }

    public String getToIconUrl() {
        return toIconUrl;
    }

    public void setToIconUrl(String toIconUrl) {
        this.toIconUrl = toIconUrl;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }
}
