/*
 * Builds the rows for a list of an article's preparation methods, each a centred white TextView.
 * When the article has showPreparationMethodsPerGroup set, getCount and getView both read the
 * group at preparationGroupIndex; otherwise the count comes from the article's method count and
 * the rows come from its combined group. Each row shows the method's description plus either a
 * not-for-sale label or a price suffix, and is tagged with the method id.
 */
package nl.alriza.mpluskassa.ListViewAdapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;

import nl.alriza.mpluskassa.DataClasses.MplusArticle;
import nl.alriza.mpluskassa.DataClasses.PreparationGroup;
import nl.alriza.mpluskassa.DataClasses.PreparationMethod;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.R;
import nl.alriza.mpluskassa.SoapObjects.ArticleSpecialPrice;
import nl.alriza.mpluskassa.SoapObjects.VatMethod;
import nl.alriza.mpluskassa.util.BigDecimalUtil;

public class AvailablePreparationMethodsAdapter extends BaseAdapter {
    public Context context;
    public MplusArticle mplusArticle;
    private int preparationGroupIndex;

    public AvailablePreparationMethodsAdapter(Context context, MplusArticle mplusArticle, int prepGroupIndex) {
        this.context = context;
        this.mplusArticle = mplusArticle;
        // Going through the setter also calls notifyDataSetChanged, even while the adapter is
        // being built.
        setPreparationGroupIndex(prepGroupIndex);
    }

    @Override
    public int getCount() {
        // A null article gives an empty list, so getView, which does not check the article itself,
        // is never asked for a row.
        if (mplusArticle == null) {
            return 0;
        }
        else if (mplusArticle.showPreparationMethodsPerGroup) {
            PreparationGroup preparationGroup = mplusArticle.getPreparationGroupByIndex(preparationGroupIndex);
            // An index that matches no group gives zero rows instead of failing.
            if (preparationGroup == null) {
                return 0;
            }
            return preparationGroup.getPreparationMethodsCount();
        }
        else {
            return mplusArticle.getPreparationMethodCount();
        }
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        TextView textView;

        if(view == null) {
            textView = new TextView(context);
        }
        else {
            textView = (TextView)view;
        }

        // Text is cleared first so that a recycled view shows nothing, rather than an old row,
        // when no group is found below.
        textView.setText("");
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(20);
        textView.setClickable(false);
        textView.setGravity(Gravity.CENTER);
        // Two fraction digits are always shown, so a price of 0.5 becomes "0.50"; the separators
        // follow the default locale.
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        PreparationGroup preparationGroup;
        // This must make the same choice as getCount, or positions could fall outside the group
        // that is read.
        if(mplusArticle.showPreparationMethodsPerGroup) {
            preparationGroup = mplusArticle.getPreparationGroupByIndex(preparationGroupIndex);
        }
        else {
            preparationGroup = mplusArticle.getCombinedPreparationGroup();
        }

        if (preparationGroup != null) {
            PreparationMethod preparationMethod = preparationGroup.getPreparationMethodByIndex(position);
            String sMethodName = preparationMethod.getDescription();
            //See if price needs to be added to name (or if article is not for sale)
            if (preparationMethod.getArticleSpecialPrice().getArticleSpecialPriceType() == ArticleSpecialPrice.ArticleSpecialPriceTypes.PRICE_NOT_FOR_SALE) {
                sMethodName += (" (" + context.getString(R.string.niet_verkoopbaar) + ")");
            }
            else {
                // The price depends on the VAT method of the current order buffer in
                // SettingsDatabase.
                VatMethod vatMethod = SettingsDatabase.INSTANCE.getOrderBuffer().getVatMethod();
                //Only add price behind article name when price != 0.00
                if (BigDecimalUtil.isNotZero(preparationMethod.getPrice(vatMethod))) {
                    sMethodName += (" (+" + df.format(preparationMethod.getPrice(vatMethod)) + ")");
                }
            }

            textView.setText(sMethodName);
            // The tag carries the method id, so click handling does not depend on the row
            // position.
            textView.setTag(preparationMethod.getPreparationMethodId());
        }

        return textView;
    }

    /**
     * Changing the group refreshes the list at once.
     */
    public void setPreparationGroupIndex(int group) {
        preparationGroupIndex = group;
        notifyDataSetChanged();
    }
}
