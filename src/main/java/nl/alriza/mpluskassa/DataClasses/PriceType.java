/*
 * Wraps one PriceTypes value and converts it to and from hyphenated uppercase codes such as
 * PRICE-TYPE-ARTICLE. The String constructor parses through FromString, and toString() formats
 * through toString(PriceTypes), so a known code survives a round trip unchanged.
 */
package nl.alriza.mpluskassa.DataClasses;

import java.io.Serializable;

public class PriceType implements Serializable
{
	private static final long	serialVersionUID	= 0L;
	
	public static enum PriceTypes
	{
		PRICE_TYPE_UNKNOWN, 
		PRICE_TYPE_ARTICLE, 
		PRICE_TYPE_SPECIAL, 
		PRICE_TYPE_POINT, 
		PRICE_TYPE_PAYMENT, 
		PRICE_TYPE_BRANCH, 
		PRICE_TYPE_MENU_MAIN_ARTICLE, 
		PRICE_TYPE_SUB_ADDITION, 
		PRICE_TYPE_EXCHANGE_RATE_BUY, 
		PRICE_TYPE_EXCHANGE_RATE_SELL, 
		PRICE_TYPE_GIFT_CARD, 
		PRICE_TYPE_FIXED, 
	}
	
	private PriceTypes priceType;
	
	public PriceType(PriceTypes priceType)
	{
		this.priceType = priceType;
	}
	
	/**
	 * Unrecognised text gives PRICE_TYPE_UNKNOWN rather than an error.
	 */
	public PriceType(String priceType)
	{
		this.priceType = FromString(priceType);
	}
	
	/**
	 * Formats the given value rather than this instance's own value. PRICE_TYPE_UNKNOWN falls to
	 * the default branch and gives PRICE-TYPE-UNKNOWN.
	 */
	public String toString(PriceTypes priceType)
	{
		switch(priceType)
		{
			case PRICE_TYPE_ARTICLE:
				return "PRICE-TYPE-ARTICLE";
			case PRICE_TYPE_SPECIAL:
				return "PRICE-TYPE-SPECIAL";
			case PRICE_TYPE_POINT:
				return "PRICE-TYPE-POINT";
			case PRICE_TYPE_PAYMENT:
				return "PRICE-TYPE-PAYMENT";
			case PRICE_TYPE_BRANCH:
				return "PRICE-TYPE-BRANCH";
			case PRICE_TYPE_MENU_MAIN_ARTICLE:
				return "PRICE-TYPE-MENU-MAIN-ARTICLE";
			case PRICE_TYPE_SUB_ADDITION:
				return "PRICE-TYPE-SUB-ADDITION";
			case PRICE_TYPE_EXCHANGE_RATE_BUY:
				return "PRICE-TYPE-EXCHANGE-RATE-BUY";
			case PRICE_TYPE_EXCHANGE_RATE_SELL:
				return "PRICE-TYPE-EXCHANGE-RATE-SELL";
			case PRICE_TYPE_GIFT_CARD:
				return "PRICE-TYPE-GIFT-CARD";
			case PRICE_TYPE_FIXED:
				return "PRICE-TYPE-FIXED";
			default:
				return "PRICE-TYPE-UNKNOWN";
		}
	}
	
	/**
	 * Compares the text exactly against each code in turn, where compareTo returning 0 means the
	 * strings are equal. Any unmatched text, including PRICE-TYPE-UNKNOWN itself, reaches the
	 * final branch, so "price-type-article" maps to PRICE_TYPE_UNKNOWN. A new enum constant needs
	 * a branch both here and in toString(PriceTypes), or it will format and parse as unknown.
	 */
	public PriceTypes FromString(String strPriceType)
	{
		if(strPriceType.compareTo("PRICE-TYPE-ARTICLE") == 0)
		{
			return PriceTypes.PRICE_TYPE_ARTICLE;
		}
		else if(strPriceType.compareTo("PRICE-TYPE-SPECIAL") == 0)
		{
			return PriceTypes.PRICE_TYPE_SPECIAL;
		}
		else if(strPriceType.compareTo("PRICE-TYPE-POINT") == 0)
		{
			return PriceTypes.PRICE_TYPE_POINT;
		}
		else if(strPriceType.compareTo("PRICE-TYPE-PAYMENT") == 0)
		{
			return PriceTypes.PRICE_TYPE_PAYMENT;
		}
		else if(strPriceType.compareTo("PRICE-TYPE-BRANCH") == 0)
		{
			return PriceTypes.PRICE_TYPE_BRANCH;
		}
		else if(strPriceType.compareTo("PRICE-TYPE-MENU-MAIN-ARTICLE") == 0)
		{
			return PriceTypes.PRICE_TYPE_MENU_MAIN_ARTICLE;
		}
		else if(strPriceType.compareTo("PRICE-TYPE-SUB-ADDITION") == 0)
		{
			return PriceTypes.PRICE_TYPE_SUB_ADDITION;
		}
		else if(strPriceType.compareTo("PRICE-TYPE-EXCHANGE-RATE-BUY") == 0)
		{
			return PriceTypes.PRICE_TYPE_EXCHANGE_RATE_BUY;
		}
		else if(strPriceType.compareTo("PRICE-TYPE-EXCHANGE-RATE-SELL") == 0)
		{
			return PriceTypes.PRICE_TYPE_EXCHANGE_RATE_SELL;
		}
		else if(strPriceType.compareTo("PRICE-TYPE-GIFT-CARD") == 0)
		{
			return PriceTypes.PRICE_TYPE_GIFT_CARD;
		}
		else if(strPriceType.compareTo("PRICE-TYPE-FIXED") == 0)
		{
			return PriceTypes.PRICE_TYPE_FIXED;
		}
		else
		{
			return PriceTypes.PRICE_TYPE_UNKNOWN;
		}
	}
	
	public PriceTypes GetPriceType()
	{
		return this.priceType;
	}
	
	public String toString()
	{
		return this.toString(this.priceType);
	}
}
