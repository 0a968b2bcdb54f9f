/*
 * Describes one button in a layout subgroup: its grid column and row, the article number it stands
 * for, a label, three colors with a derived darker variant of the normal color, and three yes/no
 * flags. It can be copied through an Android Parcel, where the Parcel constructor must read fields
 * in the same order writeToParcel writes them, or through Java serialization. Both value
 * constructors and the Parcel constructor set the normal color through setNormalColor so the
 * darker color is kept in step.
 */
package nl.alriza.mpluskassa.DataClasses;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import nl.alriza.mpluskassa.Hulpfuncties;

public class StoreButton implements Parcelable, Serializable
{
   private static final long serialVersionUID=0;

   private  int              iColumn;

   private  int              iRow;

   private  int              iDown;

   private  int              iPressed;

   private  int              iNormalColor;

   private  int              iNormalDarkerColo;    // Een variant van de normale kleur die donkerder is

   private  long             lArticleNumber = 0;

   private  String           strLabel;

   private  boolean          bAskForText    = false;

   private  boolean          bIsPreparationMethod    = false;

   private  boolean          bIsTableComment        = false;

   /**
    * On a null Parcel this returns early, leaving the label null, every number 0 and every flag
    * false.
    */
   public StoreButton(Parcel in)
   {
      if (in == null)
         return;

      // Read order matches writeToParcel exactly: article number, column, row, normal, pressed,
      // down, label, then the three flags.
      this.lArticleNumber = in.readLong();
      this.iColumn = in.readInt();
      this.iRow = in.readInt();
      // Goes through setNormalColor because the darker variant is not written to the Parcel.
      this.setNormalColor(in.readInt());
      this.iPressed = in.readInt();
      this.iDown = in.readInt();
      this.strLabel = in.readString();

      // Flags travel as ints; only 1 reads as true, any other value as false.
      this.bAskForText = (in.readInt() == 1);
      this.bIsPreparationMethod = (in.readInt() == 1);
      this.bIsTableComment      = (in.readInt() == 1);
   }

   @Override
   public void writeToParcel(Parcel out, int flags)
   {
      out.writeLong(this.lArticleNumber);
      out.writeInt(this.iColumn);
      out.writeInt(this.iRow);
      out.writeInt(this.iNormalColor);
      out.writeInt(this.iPressed);
      out.writeInt(this.iDown);
      // A null label is written as an empty string, so after a round trip through a Parcel it
      // comes back as "" rather than null.
      if (this.strLabel == null)
         out.writeString("");
      else
         out.writeString(this.strLabel);

      out.writeInt((this.bAskForText ? 1 : 0));
      out.writeInt((this.bIsPreparationMethod ? 1 : 0));
      out.writeInt((this.bIsTableComment ? 1 : 0));
   }

   @Override
   public int describeContents()
   {
      return 0;
   }

   public static final Creator<StoreButton> CREATOR     = new
                                                             Creator<StoreButton>()
                                                             {
                                                                @Override
                                                                public StoreButton createFromParcel(Parcel in)
                                                                {
                                                                   return new StoreButton(in);
                                                                }

                                                                @Override
                                                                public StoreButton[] newArray(int size)
                                                                {
                                                                   return new StoreButton[size];
                                                                }
                                                             };

    /**
     * Takes colors in the order normal, pressed, down. strCaption must not be null, because new
     * String(null) throws NullPointerException, and the label stores a copy of it.
     */
    public StoreButton(long lArticleNumber, int iColumn, int iRow, int iNormalColor, int iPressedColor, int iDownColor, String strCaption, boolean bAskForText, boolean bIsPreparationMethod, boolean bIsTableComment)
    {
        this.lArticleNumber=lArticleNumber;
        
        this.iColumn=iColumn;
        this.iRow=iRow;

        this.setNormalColor(iNormalColor);

        this.iPressed=iPressedColor;
        this.iDown=iDownColor;

        this.strLabel=new String(strCaption);
        
        this.bAskForText=bAskForText;
        this.bIsPreparationMethod=bIsPreparationMethod;
        this.setIsTableComment(bIsTableComment);
    }

    /**
     * Single-color variant: normal, pressed and down all get iCommonColor, and the darker variant
     * is derived from it.
     */
    public StoreButton(long lArticleNumber, int iColumn, int iRow, int iCommonColor, String strCaption, boolean bAskForText, boolean bIsPreparationMethod, boolean bIsTableComment)
    {
        this.lArticleNumber=lArticleNumber;
        
        this.iColumn=iColumn;
        this.iRow=iRow;

        this.setNormalColor(iCommonColor);

        this.iPressed=iCommonColor;
        this.iDown=iCommonColor;

        this.strLabel=new String(strCaption);
        
        this.bAskForText=bAskForText;
        this.bIsPreparationMethod=bIsPreparationMethod;
        this.setIsTableComment(bIsTableComment);
    }

    public int getDown()
    {
        return(iDown);
    }

    public void setDown(int iDown)
    {
        this.iDown=iDown;
    }

    public int getPressed()
    {
        return(iPressed);
    }

    public void setPressed(int iPressed)
    {
        this.iPressed=iPressed;
    }

    public int getNormal()
    {
        return(iNormalColor);
    }

    public int getNormalDarker() { return(iNormalDarkerColo); }

    /**
     * The darker color is recomputed on each call and has no setter of its own.
     */
    public void setNormalColor(int iColor)
    {
        this.iNormalColor=iColor;
        this.iNormalDarkerColo= Hulpfuncties.getDarkerColor(iColor);
    }

    public int getRow()
    {
        return(iRow);
    }

    public void setRow(int iRow)
    {
        this.iRow=iRow;
    }

    public int getColumn()
    {
        return(iColumn);
    }

    public void setColumn(int iColumn)
    {
        this.iColumn=iColumn;
    }

    public long getArticleNumber()
    {
        return(lArticleNumber);
    }

    public void setArticleNumber(long lArticleNumber)
    {
        this.lArticleNumber=lArticleNumber;
    }

    public String getLabel()
    {
        return(strLabel);
    }

    /**
     * Rejects null with -1 and keeps the previous label. Otherwise it stores the given string
     * itself, not a copy as the constructors do, and returns 0.
     */
    public int setLabel(String strLabel)
    {
        if (strLabel==null)
            return(-1);

        this.strLabel=strLabel;

        return(0);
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
