/*
 * Holds one block of store buttons on a layout grid: the block's own position, its caption, three
 * button colors and the list of StoreButton objects, and moves all of it across Android Parcels or
 * Java serialization. Buttons come in through addStoreButton, which also widens the column and row
 * counts so they reach past the highest column and row added so far; the counts start at zero and
 * no code here lowers them. Buttons are read back through index-based getters or through
 * getButton, which finds one by grid position and returns a copy. The Parcel constructor must read
 * fields in exactly the order writeToParcel writes them. The normal color always goes through
 * setColorNormal so its darker variant stays in step.
 */
package nl.alriza.mpluskassa.DataClasses;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Hulpfuncties;

public class LayoutSubGroup implements Parcelable, Serializable
{
    private static final long serialVersionUID=0;

    /**
     * Stays null when a constructor gets a null caption; SetCaption never sets it back to null.
     */
    private  String strSubGroupCaption;

    /**
     * Grid size derived from the buttons added; the value constructors never set these, so they
     * start at 0 until addStoreButton or the Parcel constructor fills them.
     */
    private  int iColumnCount;
    private  int iRowCount;

    /**
     * Position of the subgroup itself; each StoreButton keeps its own column and row.
     */
    private  int iColumn;
    private  int iRow;

    /**
     * Set only through setColorNormal, which also refreshes iColorNormalDarker.
     */
    private  int iColorNormal;
    private  int iColorNormalDarker;    // Een variant van de normale kleur die donkerder is
    private  int iColorDown;
    private  int iColorPressed;

    /**
     * Created by every constructor; the order of entries is the index used by GetButton and the
     * deprecated accessors.
     */
    private  ArrayList<StoreButton> alLayOutStoreButtons;

    /**
     * Rebuilds a subgroup from a Parcel in the exact order writeToParcel wrote it; swapping any
     * two reads would put values into the wrong fields without any error.
     */
    public LayoutSubGroup(Parcel in)
    {
        this.iColumn=in.readInt();
        this.iRow=in.readInt();

        this.iColumnCount=in.readInt();
        this.iRowCount=in.readInt();

        this.iColorDown=in.readInt();
        this.iColorPressed=in.readInt();
        // The normal color goes through setColorNormal because the darker variant is not in the
        // Parcel and has to be recomputed.
        this.setColorNormal(in.readInt());

        this.strSubGroupCaption=in.readString();

        // The count is written before the buttons, so it tells how many StoreButton entries
        // follow; each is read with StoreButton's class loader so its CREATOR can be found.
        int iNumberOfStoreButtons=in.readInt();
        this.alLayOutStoreButtons=new ArrayList<StoreButton>();

        for (int i=0 ; i<iNumberOfStoreButtons ; i++)
            this.alLayOutStoreButtons.add(in.readParcelable(StoreButton.class.getClassLoader()));
    }

    /**
     * Mirror of the Parcel constructor: position, counts, down, pressed and normal colors,
     * caption, then the button count and each button. iColorNormalDarker is left out because it is
     * derived.
     */
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(this.iColumn);
        out.writeInt(this.iRow);

        out.writeInt(this.iColumnCount);
        out.writeInt(this.iRowCount);

        out.writeInt(this.iColorDown);
        out.writeInt(this.iColorPressed);
        out.writeInt(this.iColorNormal);

        out.writeString(this.strSubGroupCaption);

        out.writeInt(this.alLayOutStoreButtons.size());
        for (int i=0 ; i<this.alLayOutStoreButtons.size() ; i++)
            out.writeParcelable(this.alLayOutStoreButtons.get(i), flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LayoutSubGroup> CREATOR = new
            Creator<LayoutSubGroup>() {
                @Override
                public LayoutSubGroup createFromParcel(Parcel in) {
                    return new LayoutSubGroup(in);
                }

                @Override
                public LayoutSubGroup[] newArray(int size)
                {
                    return new LayoutSubGroup[size];
                }
            };

    /**
     * Returns 0 when the list is missing, whereas GetStoreButtonCount returns -1 in that case.
     */
    public int iGetStoreButtonCount()
    {
        if (alLayOutStoreButtons!=null)
            return(alLayOutStoreButtons.size());

        return(0);
    }

    public String getCaption()
    {
        return(strSubGroupCaption);
    }

    /**
     * Returns -1 and keeps the old caption for null input; otherwise stores a copy and returns 0.
     */
    public int SetCaption(String strCaption)
    {
        if (strCaption==null)
            return(-1);

        strSubGroupCaption=new String(strCaption);

        return(0);
    }

    /**
     * Deze constructor wordt gebruikt om een SubGroup aan te maken.
     * Een SubGroup is een aantal buttons in een Layout geplaatst.
     * @param iColorNormal           Normale kleur van de button
     */
    public LayoutSubGroup(int iColumn, int iRow, String strSubGroupCaption, int iColorNormal, int iColorDown, int iColorPressed)
    {
        // A null caption leaves the field null; iColumnCount and iRowCount stay 0 until buttons
        // are added.
        if (strSubGroupCaption!=null)
            this.strSubGroupCaption=new String(strSubGroupCaption);

        this.alLayOutStoreButtons=new ArrayList<StoreButton>();

        this.iColumn=iColumn;
        this.iRow=iRow;

        setColorNormal(iColorNormal);
        this.iColorDown=iColorDown;
        this.iColorPressed=iColorPressed;
    }

    public LayoutSubGroup(int iColumn, int iRow, String strSubGroupCaption, int iColorNormal)
    {
        if (strSubGroupCaption!=null)
            this.strSubGroupCaption=new String(strSubGroupCaption);

        this.alLayOutStoreButtons=new ArrayList<StoreButton>();

        this.iColumn=iColumn;
        this.iRow=iRow;

        setColorNormal(iColorNormal);
        // Without separate colors, the down and pressed states reuse the normal color.
        this.iColorDown=iColorNormal;
        this.iColorPressed=iColorNormal;
    }

    public void setColorDown(int iColor)
    {
        iColorDown=iColor;
    }

    public int getColorDown()
    {
        return(iColorDown);
    }

    /**
     * Keeps iColorNormalDarker derived from the normal color through Hulpfuncties.getDarkerColor;
     * assigning iColorNormal directly would leave the two out of step.
     */
    public void setColorNormal(int iColor)
    {
        iColorNormal=iColor;
        iColorNormalDarker=Hulpfuncties.getDarkerColor(iColorNormal);
    }

    public int getColorNormal()
    {
        return(iColorNormal);
    }

    public int getColorNormalDarker()
    {
        return(iColorNormalDarker);
    }

    public void setColorPressed(int iColor)
    {
        iColorPressed=iColor;
    }

    public int getColorPressed()
    {
        return(iColorPressed);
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

    /**
     * Met addStoreButton wordt een storeButton toegevoegd aan de subgroup.
     * Het aantal kolommen en rijen groeit mee met de positie van de button.
     */
    public int addStoreButton(StoreButton sbStoreButton)
    {
        int iColumn;
        int iRow;

        // The button object itself is stored, not a copy, so later changes to it show up in the
        // subgroup; a null button throws at getColumn before anything is added.
        iColumn=sbStoreButton.getColumn();
        iRow=sbStoreButton.getRow();

        alLayOutStoreButtons.add(sbStoreButton);

        // Counts are one past the highest zero-based index seen. Adding a button at column 3, row
        // 1 to an empty subgroup gives 4 columns and 2 rows, and a later button at column 1, row 0
        // changes neither. A second button at an occupied place is added as well.
        if (iColumn>=this.iColumnCount) this.iColumnCount=iColumn+1;
        if (iRow>=this.iRowCount) this.iRowCount=iRow+1;

        return(0);
    }

    /**
     * Deze functie geeft aan hoeveel buttons de subgroup bevat
     * @return      het aantal buttons, of negatief in geval van fout
     */
    public int GetStoreButtonCount()
    {
        int iSize;

        try {
            // -1 marks a missing list; any exception is logged through SettingsDatabase and also
            // gives -1.
            iSize = -1;

            if (this.alLayOutStoreButtons != null)
                iSize = alLayOutStoreButtons.size();

        } catch (Exception ex)
        {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
            return(-1);
        }

        return(iSize);
    }

    /**
     * Deze functie geeft de StoreButton op de gegeven index terug, of null als de index ongeldig is.
     */
    public StoreButton GetButton(int iIndex)
    {
        try
        {
            // Returns the stored object, not a copy, so changes made by the caller reach the
            // subgroup. Out-of-range indexes return null, and a missing list makes size() throw,
            // which is logged and also ends in null.
            if (iIndex>=0 && iIndex<alLayOutStoreButtons.size())
                return alLayOutStoreButtons.get(iIndex);
        }
        catch (Exception ex)
        {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }

        return null;
    }

    /**
     * Deze functie geeft een kopie van de StoreButton op de gegeven kolom en rij terug,
     * of null als er geen button op die plek staat.
     */
    public StoreButton getButton(int iColumn, int iRow)
    {
        int i;
        int iButtonColumn;
        int iButtonRow;

        StoreButton sbBut;

        sbBut=null;

        // Negative coordinates return null without searching.
        if (iColumn >= 0 && iRow >= 0)
        {
            // Scans every button without stopping at a match, so when two buttons share a place
            // the last one in the list is returned.
            for (i = 0; i < alLayOutStoreButtons.size(); i++) {
                iButtonColumn = alLayOutStoreButtons.get(i).getColumn();
                iButtonRow = alLayOutStoreButtons.get(i).getRow();
                // The copy passes the normal, pressed and down colors in the constructor's order,
                // so editing the result leaves the stored button unchanged; that constructor
                // recomputes the darker color.
                if (iButtonColumn == iColumn && iButtonRow == iRow)
                {
                    // kopie maken
                    sbBut=new StoreButton(alLayOutStoreButtons.get(i).getArticleNumber(),
                                          alLayOutStoreButtons.get(i).getColumn(),
                                          alLayOutStoreButtons.get(i).getRow(),
                                          alLayOutStoreButtons.get(i).getNormal(),
                                          alLayOutStoreButtons.get(i).getPressed(),
                                          alLayOutStoreButtons.get(i).getDown(),
                                          alLayOutStoreButtons.get(i).getLabel(),
                                          alLayOutStoreButtons.get(i).isAskForText(),
                                          alLayOutStoreButtons.get(i).isPreparationMethod(),
                                          alLayOutStoreButtons.get(i).isTableComment());
                }
            }
        }

        return(sbBut);
    }

    /**
     * Like the other deprecated index accessors below, returns -1 (null for the label) when the
     * list is missing or the index is out of range, so a stored value of -1 looks the same as a
     * failure.
     */
    @Deprecated
    public int getStoreButtonDown(int iStoreButtonIndex)
    {
        if (alLayOutStoreButtons==null) return(-1);

        if (iStoreButtonIndex<0 || iStoreButtonIndex>=alLayOutStoreButtons.size()) {
            return (-1);
        }

        return(alLayOutStoreButtons.get(iStoreButtonIndex).getDown());
    }

    @Deprecated
    public int setStoreButtonDown(int iStoreButtonIndex, int iDown)
    {
        if (alLayOutStoreButtons==null) return(-1);

        if (iStoreButtonIndex<0 || iStoreButtonIndex>=alLayOutStoreButtons.size())
            return(-1);

        alLayOutStoreButtons.get(iStoreButtonIndex).setDown(iDown);
        return(0);
    }

    @Deprecated
    public int getStoreButtonPressed(int iStoreButtonIndex)
    {
        if (alLayOutStoreButtons==null) return(-1);

        if (iStoreButtonIndex<0 || iStoreButtonIndex>=alLayOutStoreButtons.size())
            return(-1);

        return(alLayOutStoreButtons.get(iStoreButtonIndex).getPressed());
    }

    @Deprecated
    public int setStoreButtonPressed(int iStoreButtonIndex, int iPressed)
    {
        if (alLayOutStoreButtons==null) return(-1);

        if (iStoreButtonIndex<0 || iStoreButtonIndex>=alLayOutStoreButtons.size())
            return(-1);

        alLayOutStoreButtons.get(iStoreButtonIndex).setPressed(iPressed);
        return(0);
    }

    @Deprecated
    public int getStoreButtonNormal(int iStoreButtonIndex)
    {
        if (alLayOutStoreButtons==null) return(-1);

        if (iStoreButtonIndex<0 || iStoreButtonIndex>=alLayOutStoreButtons.size())
            return(-1);

        return(alLayOutStoreButtons.get(iStoreButtonIndex).getNormal());
    }

    @Deprecated
    public int setStoreButtonNormal(int iStoreButtonIndex, int iNormal)
    {
        if (alLayOutStoreButtons==null) return(-1);

        if (iStoreButtonIndex<0 || iStoreButtonIndex>=alLayOutStoreButtons.size())
            return(-1);

        alLayOutStoreButtons.get(iStoreButtonIndex).setNormalColor(iNormal);
        return(0);
    }

    @Deprecated
    public int getStoreButtonRow(int iStoreButtonIndex)
    {
        if (alLayOutStoreButtons==null) return(-1);

        if (iStoreButtonIndex<0 || iStoreButtonIndex>=alLayOutStoreButtons.size())
            return(-1);

        return(alLayOutStoreButtons.get(iStoreButtonIndex).getRow());
    }

    /**
     * Moving a button here, or with setStoreButtonColumn, leaves iRowCount and iColumnCount as
     * they are; only addStoreButton grows them.
     */
    @Deprecated
    public int setStoreButtonRow(int iStoreButtonIndex, int iRow)
    {
        if (alLayOutStoreButtons==null) return(-1);

        if (iStoreButtonIndex<0 || iStoreButtonIndex>=alLayOutStoreButtons.size())
            return(-1);

        alLayOutStoreButtons.get(iStoreButtonIndex).setRow(iRow);
        return(0);
    }

    @Deprecated
    public int getStoreButtonColumn(int iStoreButtonIndex)
    {
        if (alLayOutStoreButtons==null) return(-1);

        if (iStoreButtonIndex<0 || iStoreButtonIndex>=alLayOutStoreButtons.size())
            return(-1);

        return(alLayOutStoreButtons.get(iStoreButtonIndex).getColumn());
    }

    @Deprecated
    public int setStoreButtonColumn(int iStoreButtonIndex, int iColumn)
    {
        if (alLayOutStoreButtons==null) return(-1);

        if (iStoreButtonIndex<0 || iStoreButtonIndex>=alLayOutStoreButtons.size())
            return(-1);

        alLayOutStoreButtons.get(iStoreButtonIndex).setColumn(iColumn);
        return(0);
    }

    @Deprecated
    public long getStoreButtonArtNr(int iStoreButtonIndex)
    {
        if (alLayOutStoreButtons==null) return(-1);

        if (iStoreButtonIndex<0 || iStoreButtonIndex>=alLayOutStoreButtons.size())
            return(-1);

        return(alLayOutStoreButtons.get(iStoreButtonIndex).getArticleNumber());
    }

    @Deprecated
    public int setStoreButtonArticleNumber(int iStoreButtonIndex, long iArticleNumber)
    {
        if (alLayOutStoreButtons==null) return(-1);

        if (iStoreButtonIndex<0 || iStoreButtonIndex>=alLayOutStoreButtons.size())
            return(-1);

        alLayOutStoreButtons.get(iStoreButtonIndex).setArticleNumber(iArticleNumber);
        return(0);
    }

    @Deprecated
    public String getStoreButtonLabel(int iStoreButtonIndex)
    {
        if (alLayOutStoreButtons==null) return(null);

        if (iStoreButtonIndex<0 || iStoreButtonIndex>=alLayOutStoreButtons.size())
            return(null);

        return(alLayOutStoreButtons.get(iStoreButtonIndex).getLabel());
    }

    @Deprecated
    public int setStoreButtonLabel(int iStoreButtonIndex, String strLabel)
    {
        if (alLayOutStoreButtons==null) return(-1);

        if (iStoreButtonIndex<0 || iStoreButtonIndex>=alLayOutStoreButtons.size())
            return(-1);

        alLayOutStoreButtons.get(iStoreButtonIndex).setLabel(strLabel);
        return(0);
    }

    /**
     * Het aantal rijen in de subgroup
     */
    public int getRowCount()
    {
        // One more than the highest row index of any button added, or 0 when none were added.
        return(iRowCount);
    }

    /**
     * Het aantal kolommen in de subgroup
     */
    public int getColumnCount()
    {
        return(iColumnCount);
    }

}
