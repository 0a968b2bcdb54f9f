/*
 * A value holder for one message with its id, source ident, sender, text, creation and delivery
 * times, branch and terminal numbers and a type. Only the text can change after construction, and
 * getTitle builds a heading from the ident and sender.
 */
package nl.alriza.mpluskassa.DataClasses;

import java.util.Date;

public class Message
{
	public enum MessageTypes
	{
		MESSAGE_TYPE_INFO,
		MESSAGE_TYPE_OK,
		MESSAGE_TYPE_WARNING,
	}

	private long         lMessageId 			= 0;
	private Date         dtCreateTimestamp = null;
	private Date         dtDeliverTimestamp = null;
	private int          iBranchNumber 	= 0;
	private int          iTerminalNumber 	= 0;
	private MessageTypes mtMessageType 		= MessageTypes.MESSAGE_TYPE_INFO;
	/**
	 * These start empty, and getTitle treats an empty ident or sender as absent.
	 */
	private String strApiIdent = "";
	private String strSender = "";
	private String strText = "";

	public Message( long lMessageId, String strApiIdent, String strSender, String strText, Date dtCreateTimestamp, Date dtDeliverTimestamp, int iBranchNumber, int iTerminalNumber, MessageTypes mtMessageType )
	{
		this.lMessageId = lMessageId;
		this.strApiIdent = strApiIdent;
		this.strSender = strSender;
		this.setText( strText );
		this.dtCreateTimestamp = dtCreateTimestamp;
		this.dtDeliverTimestamp = dtDeliverTimestamp;
		this.iBranchNumber = iBranchNumber;
		this.iTerminalNumber = iTerminalNumber;
		this.mtMessageType = mtMessageType;
	}

	public long getMessageId()
	{
		return lMessageId;
	}

	public String getApiIdent()
	{
		return strApiIdent;
	}

	public String getSender()
	{
		return strSender;
	}

	public void setText( String strText )
	{
		this.strText = strText;
	}

	public String getText()
	{
		return strText;
	}

	public Date getCreateTimestamp()
	{
		return dtCreateTimestamp;
	}

	public Date getDeliverTimestamp()
	{
		return dtDeliverTimestamp;
	}

	public int getBranchNumber()
	{
		return iBranchNumber;
	}

	public int getTerminalNumber()
	{
		return iTerminalNumber;
	}

	public MessageTypes getMessageType()
	{
		return mtMessageType;
	}

	public String getTitle()
	{
		// Joins ident and sender with a space when both are non-empty, so ident "POS" and sender
		// "Desk" give "POS Desk". Otherwise it uses whichever one is non-empty, and a fixed
		// default when both are empty. Both must be non-null, since length() is called on them.
		if( getApiIdent().length() > 0 && getSender().length() > 0 )
		{
			return getApiIdent() + " " + getSender();
		}

		if( getApiIdent().length() > 0 )
		{
			return getApiIdent();
		}

		if( getSender().length() > 0 )
		{
			return getSender();
		}
		else
		{
			return "Mplus Kassa";
		}
	}
}
