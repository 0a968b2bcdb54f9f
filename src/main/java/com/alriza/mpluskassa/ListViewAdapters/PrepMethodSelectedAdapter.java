/*
 * Lists the preparation entries already recorded on one ordered article: an existing order line
 * when the index is 0 or more, otherwise the article being built in the order buffer. The
 * constructor chooses that article and prunes entries beyond the current group level. getView then
 * resolves each entry. A chosen method is looked up in the turnover group's preparation groups,
 * the article's own group, or the article's combined group, and is shown as its description plus a
 * price when that price is not zero. Any other entry is shown as its free text note. Failures are
 * logged, not thrown.
 */
package com.alriza.mpluskassa.ListViewAdapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alriza.mpluskassa.CustomWidgets.CustomTextView;
import com.alriza.mpluskassa.DataClasses.ArticleOrdered;
import com.alriza.mpluskassa.DataClasses.MplusArticle;
import com.alriza.mpluskassa.DataClasses.OrderedPreparationMethod;
import com.alriza.mpluskassa.DataClasses.PreparationGroup;
import com.alriza.mpluskassa.DataClasses.PreparationMethod;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class PrepMethodSelectedAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Group level the selection has reached; only the constructor uses it to prune, so a later
     * setMethodGroupIndex call changes the field without pruning again.
     */
    private int iMethodGroupIndex;
    /**
     * Negative means the article still being composed in the order buffer rather than a stored
     * order line.
     */
    private int iOrderedArticleIndex;
    private ArticleOrdered orderedArticle;

    public PrepMethodSelectedAdapter(Context ctx, int orderedArtIdx, int iMethodGroupIndex){
        try{
            this.iOrderedArticleIndex = orderedArtIdx;

            setMethodGroupIndex(iMethodGroupIndex);
            mContext = ctx;

            // The call below passes iMethodGroupIndex + 1 (2 when the level is 1), so entries for
            // groups up to the current level stay on the article.
            if (this.iOrderedArticleIndex >= 0){
                this.orderedArticle = SettingsDatabase.INSTANCE.getOrderBuffer().getArticleOrdered(iOrderedArticleIndex);
            }
            else {
                this.orderedArticle = SettingsDatabase.INSTANCE.getOrderBuffer().getArticleOrderedBuffer();
            }

            // Remove all the sub child methods:
            this.orderedArticle.removeAllPreparationMethodsWithGroupNrFrom(this.iMethodGroupIndex +1 );

        }catch(Exception E){
            // If this fails, orderedArticle can stay null; getCount then throws on it, logs, and
            // reports 0 rows.
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
    }

    @Override
    public int getCount() {
        int iReturnStatus = 0;
        try{
            iReturnStatus = orderedArticle.getPreparationMethodCount();
        }catch(Exception E){
            SettingsDatabase.INSTANCE.logStacktrace(E);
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

        CustomTextView ThisCustomTextView = null;

        try{

            if (convertView == null){
                ThisCustomTextView = new CustomTextView(mContext);
            }
            else
                ThisCustomTextView = (CustomTextView)convertView;

            ThisCustomTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            ThisCustomTextView.setTextSize(20f);
            ThisCustomTextView.setTextColor(Color.WHITE);
            ThisCustomTextView.setClickable(false);
            // A tag such as "INDEX\t3" lets a handler map the view back to entry 3 of the ordered
            // article.
            ThisCustomTextView.setTag("INDEX" + "\t" + position);
            ThisCustomTextView.setText("");


            // Two fixed fraction digits make a price of 1.5 read "1.50", with symbols from the
            // default locale.
            DecimalFormat df = new DecimalFormat(); // Used to display prices in currency.
            df.setMaximumFractionDigits(2);
            df.setMinimumFractionDigits(2);

            if (SettingsDatabase.INSTANCE == null || mContext == null)
                throw new Exception("SettingsDatabase == null or mContext == null");

            OrderedPreparationMethod opmOrderedPreparationMethod = orderedArticle.getPreparationMethodByIndex(
                    position);

            // A missing entry leaves the row with the empty text set above.
            if (opmOrderedPreparationMethod != null) {

                MplusArticle art = SettingsDatabase.INSTANCE.getArticle(orderedArticle.getArticleNumber());

                // Both values non-negative marks an entry that refers to a chosen method;
                // otherwise the entry carries a free note, handled in the else branch.
                if(opmOrderedPreparationMethod.getPreparationGroupIndex() >= 0 && opmOrderedPreparationMethod.getPreparationMethodId() >= 0) {

                    // An article without its own groups falls back to its turnover group's groups.
                    // The lookup uses the entry's own group index.
                    if (art.getPreparationGroupsCount() == 0)
                            {
                            PreparationGroup pgPreparationGroup =
                            SettingsDatabase.INSTANCE.GetArticleGroupByGroupNr(art.getTurnoverGroup()).GetPreparationGroupByIndex(opmOrderedPreparationMethod.getPreparationGroupIndex());
                        if (pgPreparationGroup != null) {

                            PreparationMethod prepMethod = pgPreparationGroup.getPreparationMethodById(
                                    opmOrderedPreparationMethod.getPreparationMethodId());
                            String txt = prepMethod.getDescription();

                            // compareTo is used rather than equals because BigDecimal equals is
                            // scale-sensitive; with compareTo, both 0 and 0.00 count as no
                            // surcharge and get no price suffix.
                            if (prepMethod.getPrice(SettingsDatabase.INSTANCE.getOrderBuffer().getVatMethod().getVatMethodType()).compareTo(
                                    BigDecimal.ZERO) != 0) {
                                // A method priced 0.5 under the order's VAT method shows as its
                                // description followed by " (+0.50)".
                                txt += " (+" + df.format(prepMethod.getPrice(SettingsDatabase.INSTANCE.getOrderBuffer().getVatMethod().getVatMethodType())) + ")";
                            }

                            ThisCustomTextView.setText(txt);
                        }
                    } else {

                            PreparationGroup pgPreparationGroup;

                            // Per-group display looks the method up in the entry's own group;
                            // otherwise all methods sit in one combined group, and the entry's
                            // group index plays no part.
                            if (art.isShowPreparationMethodsPerGroup())
                            {
                                pgPreparationGroup = art.getPreparationGroupByIndex(opmOrderedPreparationMethod.getPreparationGroupIndex());
                            }
                            else
                            {
                                pgPreparationGroup = art.getCombinedPreparationGroup();
                            }

                            if (pgPreparationGroup != null) {

                                PreparationMethod prepMethod = pgPreparationGroup.getPreparationMethodById(opmOrderedPreparationMethod.getPreparationMethodId());

                                // An id not found in the group leaves the row blank instead of
                                // failing.
                                if(prepMethod != null) {

                                    String txt = prepMethod.getDescription();

                                    if (prepMethod.getPrice(SettingsDatabase.INSTANCE.getOrderBuffer().getVatMethod().getVatMethodType()).compareTo(
                                            BigDecimal.ZERO) != 0) {
                                        txt += " (+" + df.format(prepMethod.getPrice(SettingsDatabase.INSTANCE.getOrderBuffer().getVatMethod().getVatMethodType())) + ")";
                                    }

                                    ThisCustomTextView.setText(txt);
                                }
                            }
                        }

                } else {

                    // Entries without a group and method hold only typed text, which is shown as
                    // is.
                    String txt = opmOrderedPreparationMethod.getPreparationNote().getPreparationNote();

                    ThisCustomTextView.setText(txt);
                }

            }

        } catch (Exception E){

            // The text is cleared before filling it, so after a failure or a skipped entry a
            // recycled view shows no earlier text.
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }

        return ThisCustomTextView;
    }

    /**
     * Only stores the level; pruning in the constructor has already used the value given there.
     */
    public void setMethodGroupIndex(int iMethodGroupIndex) {
        this.iMethodGroupIndex = iMethodGroupIndex;
    }
}
