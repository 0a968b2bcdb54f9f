/*
 * Describes one grid button: the article number it refers to, its column and row, its normal,
 * pressed and down colors, a label and three flags (ask for text, preparation method, table
 * comment). A darker shade of the normal color is kept alongside it and recomputed whenever the
 * normal color is set. The button travels between Android components as a Parcel, and the field
 * order in writeToParcel and the Parcel constructor must match.
 */
package com.alriza.mpluskassa.DataClasses;

import android.os.Parcel;
import android.os.Parcelable;

import com.alriza.mpluskassa.Hulpfuncties;

import java.io.Serializable;

public class StoreButton implements Parcelable, Serializable {

	private long lArticleNumber;
	private int iColumn;
	private int iRow;
	private int iNormalColor;
	/**
	 * This is a derived value and has no setter of its own: setNormalColor recomputes it, and each
	 * constructor that assigns a color goes through that setter so the pair stays consistent.
	 */
	private int iNormalDarkerColo;
	private int iPressed;
	private int iDown;
	private String strLabel;
	private boolean bAskForText;
	private boolean bIsPreparationMethod;
	private boolean bIsTableComment;
	private static final long serialVersionUID 	= 0L;
	
	public static final Parcelable.Creator<StoreButton> CREATOR = new Parcelable.Creator<StoreButton>() {
			public StoreButton createFromParcel(Parcel in) {
				return new StoreButton(in);
			}
	
			public StoreButton[] newArray(int size) {
				return new StoreButton[size];
			}
		};
	
	/**
	 * Full constructor with explicit pressed and down colors; the label is copied into a new
	 * String rather than shared.
	 */
	public StoreButton( long lArticleNumber, int iColumn, int iRow, int iNormalColor, int iPressed, int iDown, String strLabel, boolean bAskForText, boolean bIsPreparationMethod, boolean bIsTableComment ) {
		  this.lArticleNumber	= lArticleNumber;
		  this.iColumn			= iColumn;
		  this.iRow				= iRow;
		  setNormalColor(iNormalColor);
		  this.iPressed			= iPressed;
		  this.iDown			= iDown;
		  this.strLabel			= new String(strLabel);
		  this.bAskForText      = bAskForText;
		  this.bIsPreparationMethod = bIsPreparationMethod;
		  setIsTableComment( bIsTableComment );
	}

	/**
	 * Shorter constructor in which the pressed and down colors both start equal to the normal
	 * color, until setPressed or setDown changes them.
	 */
	public StoreButton( long lArticleNumber, int iColumn, int iRow, int iNormalColor, String strLabel, boolean bAskForText, boolean bIsPreparationMethod, boolean bIsTableComment ) {
		  this.lArticleNumber	= lArticleNumber;
		  this.iColumn			= iColumn;
		  this.iRow				= iRow;
		  setNormalColor(iNormalColor);
		  this.iPressed			= iNormalColor;
		  this.iDown			= iNormalColor;
		  this.strLabel			= new String(strLabel);
		  this.bAskForText      = bAskForText;
		  this.bIsPreparationMethod = bIsPreparationMethod;
		  setIsTableComment( bIsTableComment );
	}

	/**
	 * Reads a long, five ints, a string and three ints in exactly the order writeToParcel writes
	 * them. A null parcel leaves every field at its Java default (0, null, false), including a
	 * darker color of 0.
	 */
	public StoreButton( Parcel ParcelIn ) {
		if (ParcelIn != null) {	
			lArticleNumber	= ParcelIn.readLong();
			iColumn			= ParcelIn.readInt();
			iRow			= ParcelIn.readInt();
			setNormalColor(ParcelIn.readInt());
			iPressed			= ParcelIn.readInt();
			iDown				= ParcelIn.readInt();
			strLabel			= ParcelIn.readString();
			// Booleans travel as ints, and only the value 1 reads back as true.
			bAskForText			= (ParcelIn.readInt() == 1);
			bIsPreparationMethod	= (ParcelIn.readInt() == 1);
			bIsTableComment 	= (ParcelIn.readInt() == 1);
		}
	}
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel ParcelOut, int iFlags) {
		ParcelOut.writeLong(lArticleNumber);
		ParcelOut.writeInt(iColumn);
		ParcelOut.writeInt(iRow);
		ParcelOut.writeInt(iNormalColor);
		ParcelOut.writeInt(iPressed);
		ParcelOut.writeInt(iDown);
		// A null label is written as an empty string, so after a round trip through a parcel
		// getLabel returns "" rather than null.
		if (strLabel == null) {
			ParcelOut.writeString("");
		} else {
			ParcelOut.writeString(strLabel);
		}
		ParcelOut.writeInt(bAskForText ? 1 : 0);
		ParcelOut.writeInt(bIsPreparationMethod ? 1 : 0);
		ParcelOut.writeInt(bIsTableComment ? 1 : 0);
	}

	public int getDown() {
		return iDown;
	}

	public void setDown(int iDown) {
		this.iDown = iDown;
	}

	public int getPressed() {
		return iPressed;
	}

	public void setPressed(int iPressed) {
		this.iPressed = iPressed;
	}

	public int getNormal() {
		return iNormalColor;
	}

	public int getNormalDarker() {
		return iNormalDarkerColo;
	}
	/**
	 * Always set the normal color through this method rather than assigning the field, so that
	 * getNormalDarker stays in step; the darker shade comes from Hulpfuncties.getDarkerColor.
	 */
	public void setNormalColor(int iNormalColor) {
		this.iNormalColor = iNormalColor;
		this.iNormalDarkerColo = Hulpfuncties.getDarkerColor(iNormalColor);
	}

	public int getRow() {
		return iRow;
	}

	public void setRow(int iRow) {
		this.iRow = iRow;
	}

	public int getColumn() {
		return iColumn;
	}

	public void setColumn(int iColumn) {
		this.iColumn = iColumn;
	}

	public long getArticleNumber() {
		return lArticleNumber;
	}

	public void setArticleNumber(long lArticleNumber) {
		this.lArticleNumber = lArticleNumber;
	}

	public String getLabel() {
		return strLabel;
	}

	/**
	 * A null label is rejected with -1 and the old label is kept; any other value is stored and 0
	 * is returned.
	 */
	public int setLabel( String strLabel ) {
		if ( strLabel == null ) {
			return -1;
		}
		this.strLabel = strLabel;
		return 0;
	}
	
	public boolean isAskForText() {
		return bAskForText;
	}

	public void setAskForText(boolean bAskForText) {
		this.bAskForText = bAskForText;
	}

	public boolean isPreparationMethod() {
		return bIsPreparationMethod;
	}

	public void setIsPreparationMethod(boolean bIsPreparationMethod) {
		this.bIsPreparationMethod = bIsPreparationMethod;
	}

	public boolean isTableComment() {
		return bIsTableComment;
	}

	public void setIsTableComment(boolean bIsTableComment) {
		this.bIsTableComment = bIsTableComment;
	}
}
