/*
 * Describes one button of a store button layout: the article it stands for, its column and row,
 * colours for the normal, pressed and down states, a label and three flags. The darker normal
 * shade is never set on its own; setNormalColor derives it, and every constructor goes through
 * that setter. The state crosses process bounds as a Parcel, written by writeToParcel and read by
 * the Parcel constructor in the same field order, and it can also be Java-serialized with default
 * field handling.
 */
package nl.alriza.mpluskassa.DataClasses.ButtonLayout;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import nl.alriza.mpluskassa.Hulpfuncties;

public class StoreButton implements Parcelable, Serializable {
	private static final long serialVersionUID = 0L;
	private long lArticleNumber=0;
	private int iRow,
				iColumn,
				iPressed,
				iDown;
	private int iNormalColor,
				iNormalDarkerColo;
	private String strLabel;
	private boolean bAskForText=false,
					bIsPreparationMethod=false,
					bIsTableComment=false;
	
	/**
	 * The label is copied, so it must not be null. The normal colour also sets the darker shade.
	 * isTableComment sets the table comment flag.
	 */
	public StoreButton(long article, int column, int row, int colorNormal, int colorPressed, int colorDown, String label, boolean askForText, boolean prepMethodShortCut, boolean isTableComment){
		lArticleNumber=article;
		iColumn=column;
		iRow=row;
		setNormalColor(colorNormal);
		iPressed=colorPressed;
		iDown=colorDown;
		strLabel = new String(label);
		bAskForText=askForText;
		bIsPreparationMethod = prepMethodShortCut;
		setIsTableComment(isTableComment);
	}
	
	/**
	 * Uses the one colour for the normal, pressed and down states alike.
	 */
	public StoreButton(long article, int column, int row, int color, String label, boolean askForText, boolean prepMethodShortCut, boolean isTableComment){
		lArticleNumber=article;
		iColumn=column;
		iRow=row;
		setNormalColor(color);
		iPressed=color;
		iDown=color;
		strLabel = new String(label);
		bAskForText=askForText;
		bIsPreparationMethod = prepMethodShortCut;
		setIsTableComment(isTableComment);
	}
	
	public StoreButton(Parcel in){
		// A null parcel leaves the defaults: article 0, all flags false, all colours 0 and a null
		// label.
		if(in==null) return;
		
		lArticleNumber = in.readLong();
		iColumn = in.readInt();
		iRow = in.readInt();
		setNormalColor(in.readInt());
		iPressed = in.readInt();
		iDown = in.readInt();
		strLabel = in.readString();
		// Flags travel as 1 for true and 0 for false; any other int reads as false.
		bAskForText = in.readInt()==1?true:false;
		bIsPreparationMethod = in.readInt()==1?true:false;
		bIsTableComment = in.readInt()==1?true:false;
	}

	public static final Creator CREATOR = new Creator() {
		@Override
		public StoreButton createFromParcel(Parcel source) {
			return new StoreButton(source);
		}

		@Override
		public StoreButton[] newArray(int size) {
			return new StoreButton[size];
		}

	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(lArticleNumber);
		dest.writeInt(iColumn);
		dest.writeInt(iRow);
		dest.writeInt(iNormalColor);
		dest.writeInt(iPressed);
		dest.writeInt(iDown);
		// A null label is sent as an empty string, so the copy read back has "" instead of null.
		if(strLabel==null) dest.writeString("");
		else dest.writeString(strLabel);
		dest.writeInt(bAskForText?1:0);
		dest.writeInt(bIsPreparationMethod?1:0);
		dest.writeInt(bIsTableComment?1:0);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public int getDown() {
		return iDown;
	}
	
	public void setDown(int colorDown) {
		this.iDown = colorDown;
	}
	public int getPressed() {
		return iPressed;
	}
	public void setPressed(int colorPressed) {
		this.iPressed = colorPressed;
	}
	public int getNormal() {
		return iNormalColor;
	}
	public int getNormalDarker(){
		return iNormalDarkerColo;
	}

	/**
	 * Keeps iNormalDarkerColo in step with the normal colour; assigning iNormalColor directly
	 * would leave a stale darker shade.
	 */
	public void setNormalColor(int colorNormal) {
		this.iNormalColor = colorNormal;
		this.iNormalDarkerColo = Hulpfuncties.getDarkerColor(colorNormal);
	}
	public int getRow() {
		return iRow;
	}
	public void setRow(int row) {
		this.iRow = row;
	}
	public int getColumn() {
		return iColumn;
	}
	public void setColumn(int column) {
		this.iColumn = column;
	}
	public long getArticleNumber() {
		return lArticleNumber;
	}
	public void setArticleNumber(long article) {
		this.lArticleNumber = article;
	}
	public String getLabel() {
		return strLabel;
	}
	/**
	 * A null label is refused with -1 and the old label is kept; otherwise this returns 0. The
	 * given string is stored as it is, not copied.
	 */
	public int setLabel(String label) {
		if(label==null) return -1;
		this.strLabel = label;
		
		return 0;
	}
	public boolean isAskForText() {
		return bAskForText;
	}
	public void setAskForText(boolean askForText) {
		this.bAskForText = askForText;
	}
	public boolean isPreparationMethod() {
		return bIsPreparationMethod;
	}
	public void setIsPreparationMethod(boolean isPreparationMethod) {
		this.bIsPreparationMethod = isPreparationMethod;
	}
	public boolean isTableComment() {
		return bIsTableComment;
	}
	public void setIsTableComment(boolean bIsTableComment) {
		this.bIsTableComment = bIsTableComment;
	}
	

}
