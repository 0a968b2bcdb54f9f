/*
 * Lists the preparation methods that can be chosen for one article at one group level. getView
 * takes the method source in three cases. The turnover group's preparation group at
 * iMethodGroupIndex is used when the article has no groups of its own. Otherwise the article's
 * group at that index is used when it shows methods per group, or else its combined group.
 * getCount follows the same three cases. Each row shows the description, plus the price when that
 * price is not zero, and carries a tag encoding list position, group index and method id.
 */
package com.alriza.mpluskassa.ListViewAdapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alriza.mpluskassa.DataClasses.MplusArticle;
import com.alriza.mpluskassa.DataClasses.PreparationGroup;
import com.alriza.mpluskassa.DataClasses.PreparationMethod;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class PrepMethodToSelectAdapter extends BaseAdapter {

    private Context ctx;
    /**
     * Article number fixed at construction; every count and row looks the article up again by this
     * number.
     */
    private long lArtNr;
    private int iMethodGroupIndex;

    public PrepMethodToSelectAdapter(Context ctx, long artNr, int iMethodGroupIndex)
    {
        this.ctx = ctx;
        this.lArtNr = artNr;
        setMethodGroupIndex(iMethodGroupIndex);
    }

    @Override
    public int getCount() {

        int iReturnStatus = 0;

        // Without the database the list is empty.
        if(SettingsDatabase.INSTANCE != null){

            try{
                MplusArticle art = SettingsDatabase.INSTANCE.getArticle(lArtNr);

                PreparationGroup prepGroup;

                // A missing article is thrown, logged below, and leaves the count at 0.
                if (art == null)
                throw new Exception("art == null");

                if (art.getPreparationGroupsCount() == 0){

                    // When the turnover group has no preparation groups at all, the count stays 0
                    // without asking for a group at iMethodGroupIndex.
                    if(SettingsDatabase.INSTANCE.GetArticleGroupByGroupNr(art.getTurnoverGroup()).GetPreparationGroupCount() != 0){

                        prepGroup = SettingsDatabase.INSTANCE.GetArticleGroupByGroupNr(art.getTurnoverGroup()).GetPreparationGroupByIndex(iMethodGroupIndex);

                        if (prepGroup != null){
                            iReturnStatus = prepGroup.getPreparationSubMethodCount();
                        }
                    }

                } else {
                    if (art.isShowPreparationMethodsPerGroup()){
                        prepGroup = art.getPreparationGroupByIndex(iMethodGroupIndex);
                        if(prepGroup != null){
                            iReturnStatus = prepGroup.getPreparationSubMethodCount();
                        }
                    } else {
                        // In combined mode the count comes from the article's own method count,
                        // not from a group.
                        iReturnStatus = art.getPreparationMethodCount();
                    }
                }
            }catch(Exception E){
                SettingsDatabase.INSTANCE.logStacktrace(E);
            }
        }

        return iReturnStatus;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextView textView;

        if (convertView == null) {
            textView = new TextView(ctx);
        } else {
            textView = (TextView)convertView;
        }

        // Resetting text first matters because the early returns below hand back recycled views,
        // which then show empty instead of an old method.
        textView.setText("");
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(20f);
        textView.setClickable(false);

        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        DecimalFormat df = new DecimalFormat(); // Used to display prices in currency.
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        try{

            MplusArticle art = SettingsDatabase.INSTANCE.getArticle(lArtNr);

            PreparationGroup prepGroup;

            if (art.getPreparationGroupsCount() == 0){

                prepGroup =
                        SettingsDatabase.INSTANCE.GetArticleGroupByGroupNr(art.getTurnoverGroup()).GetPreparationGroupByIndex(iMethodGroupIndex);

                // Returning here also skips the tag below, so a recycled view keeps the tag of the
                // row it showed before.
                if (prepGroup == null)
                    return textView;

                String txt = "";

                PreparationMethod prepMethod = prepGroup.getPreparationMethodByIndex(position);
                txt += prepMethod.getDescription();

                if (prepMethod.getPrice(SettingsDatabase.INSTANCE.getOrderBuffer().getVatMethod().getVatMethodType()).compareTo(
                        BigDecimal.ZERO) != 0){
                    txt += " (+" + df.format(prepMethod.getPrice(SettingsDatabase.INSTANCE.getOrderBuffer().getVatMethod().getVatMethodType())) + ")";
                }

                textView.setText(txt);
            } else {

                String txt = "";

                if (art.isShowPreparationMethodsPerGroup()) {
                    prepGroup = art.getPreparationGroupByIndex(iMethodGroupIndex);
                } else {
                    prepGroup = art.getCombinedPreparationGroup();
                }

                if (prepGroup == null)
                    return textView;

                PreparationMethod prepMethod = prepGroup.getPreparationMethodByIndex(position);

                txt += prepMethod.getDescription();

                if (prepMethod.getPrice(SettingsDatabase.INSTANCE.getOrderBuffer().getVatMethod().getVatMethodType()).compareTo(
                        BigDecimal.ZERO) != 0){
                    txt += " (+" + df.format(prepMethod.getPrice(SettingsDatabase.INSTANCE.getOrderBuffer().getVatMethod().getVatMethodType())) + ")";
                }

                textView.setText(txt);

            }

            // Position 2 in group 1 with method id 15 gives
            // "LISTVIEWINDEX\t2\tGROUPINDEX\t1\tMETHODID\t15"; keys and values alternate,
            // separated by tabs.
            textView.setTag("LISTVIEWINDEX\t" + position + "\tGROUPINDEX\t" + iMethodGroupIndex
                    + "\tMETHODID\t" + prepGroup.getPreparationMethodByIndex(position).getMethodID());

        } catch(Exception E){
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }

        return textView;
    }

    /**
     * Switches the level that both getCount and getView read; existing rows change only when the
     * list is redrawn.
     */
    public void setMethodGroupIndex(int iMethodGroupIndex) {
        this.iMethodGroupIndex = iMethodGroupIndex;
    }
}
