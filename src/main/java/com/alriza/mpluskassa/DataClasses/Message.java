/*
 * Holds one message: its id, API ident, sender, text, create and deliver times, branch and
 * terminal numbers, and a type. The text is the only field that can change after construction,
 * through setText. getTitle builds a display title from the ident and the sender.
 */
package com.alriza.mpluskassa.DataClasses;

import java.util.Date;

public class Message {
    public enum MessageTypes {
        MESSAGE_TYPE_INFO,
        MESSAGE_TYPE_OK,
        MESSAGE_TYPE_WARNING
    }

    private long lMessageId;

    private String strApiIdent;
    private String strSender;
    private String strText;

    /**
     * The Date objects passed to the constructor are stored as they are and returned by the
     * getters, so changing one of them changes the message's timestamp.
     */
    private Date dtCreateTimestamp;
    private Date dtDeliverTimestamp;

    private int iBranchNumber;
    private int iTerminalNumber;

    private MessageTypes mtMessageType;

    public Message( long lMessageId_In, String strApiIdent_In, String strSender_In, String strText_In, Date dtCreateTimestamp_In,
                    Date dtDeliverTimestamp_In, int iBranchNumber_In, int iTerminalNumber_In, MessageTypes mtMessageType_In ) {
        lMessageId = lMessageId_In;

        strApiIdent = strApiIdent_In;
        strSender   = strSender_In;

        setText( strText_In );

        dtCreateTimestamp  = dtCreateTimestamp_In;
        dtDeliverTimestamp = dtDeliverTimestamp_In;

        iBranchNumber	= iBranchNumber_In;
        iTerminalNumber = iTerminalNumber_In;

        mtMessageType = mtMessageType_In;
    }

    public long getMessageId() {
        return lMessageId;
    }

    public String getApiIdent() {
        return strApiIdent;
    }

    public String getSender() {
        return strSender;
    }

    public void setText( String strText_In ) {
        strText = strText_In;
    }

    public String getText() {
        return strText;
    }

    public Date getCreateTimestamp() {
        return dtCreateTimestamp;
    }

    public Date getDeliverTimestamp() {
        return dtDeliverTimestamp;
    }

    public int getBranchNumber() {
        return iBranchNumber;
    }

    public int getTerminalNumber() {
        return iTerminalNumber;
    }

    public MessageTypes getMessageType() {
        return mtMessageType;
    }

    /**
     * Both getApiIdent() and getSender() must be non-null, since length() is called on each.
     * Example: ident "API" and sender "Shop" give "API Shop"; an empty ident with sender "Shop"
     * gives "Shop".
     */
    public String getTitle() {
        // Combine the API ident and the sender when filled, otherwise fall back to the application name.
        if ((getApiIdent().length() > 0) && (getSender().length() > 0)) {
            return getApiIdent() + " " + getSender();
        } else if (getApiIdent().length() > 0) {
            return getApiIdent();
        } else if (getSender().length() > 0) {
            return getSender();
        } else {
            return "Mplus Kassa";
        }
    }
}
