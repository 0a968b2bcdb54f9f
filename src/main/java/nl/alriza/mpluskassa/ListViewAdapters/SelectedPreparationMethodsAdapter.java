/*
 * Renders the preparation lines of one ordered article as centred white text rows, one row for
 * each line of type LINE_TYPE_PREPARATION. Each row looks up its ordered preparation by position.
 * Free-text notes show their note text. Other lines are resolved to a PreparationMethod through
 * the article's groups and labelled with its description, plus a surcharge when the price under
 * the order buffer's VAT method is non-zero. Setting the group index refreshes the list.
 */
package nl.alriza.mpluskassa.ListViewAdapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import nl.alriza.mpluskassa.CustomWidgets.CustomTextView;
import nl.alriza.mpluskassa.DataClasses.ArticleOrdered;
import nl.alriza.mpluskassa.DataClasses.LineType;
import nl.alriza.mpluskassa.DataClasses.MplusArticle;
import nl.alriza.mpluskassa.DataClasses.OrderedPreparationMethod;
import nl.alriza.mpluskassa.DataClasses.PreparationGroup;
import nl.alriza.mpluskassa.DataClasses.PreparationMethod;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.SoapObjects.VatMethod;
import nl.alriza.mpluskassa.util.BigDecimalUtil;

public class SelectedPreparationMethodsAdapter extends BaseAdapter
{
    private Context context;
    private ArticleOrdered articleOrdered;
    private MplusArticle mplusArticle;

    private int preparationGroupIndex;

    /**
     * References are stored as passed. The setter call at the end also fires notifyDataSetChanged.
     */
    public SelectedPreparationMethodsAdapter(Context context, MplusArticle mplusArticle, ArticleOrdered articleOrdered,
                                             int preparationGroupIndex)
    {
        this.context = context;
        this.mplusArticle = mplusArticle;
        this.articleOrdered = articleOrdered;
        setPreparationGroupIndex(preparationGroupIndex);
    }

    @Override
    public int getCount()
    {
        // Only preparation-type lines are counted. getView reads by position with the same line
        // type, so every position lines up with that filtered sequence.
        return articleOrdered.getPreparationMethodCount(LineType.LINE_TYPE_PREPARATION);
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row keeps whatever the previous position set, so every property below is
        // reset.
        CustomTextView textview = (convertView == null)
                ? new CustomTextView(context)
                : (CustomTextView) convertView;

        textview.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        textview.setTextSize(20);
        textview.setTextColor(Color.WHITE);
        textview.setClickable(false);
        textview.setTag(position);
        // Cleared first so each early return below yields a blank row instead of stale text.
        textview.setText("");

        final OrderedPreparationMethod orderedPreparationMethod =
                articleOrdered.getPreparationMethodByIndex(LineType.LINE_TYPE_PREPARATION, position);

        if (orderedPreparationMethod == null)
            return textview;

        // Free-text preparation note.
        if (orderedPreparationMethod.getPreparationGroupIndex() < 0 || orderedPreparationMethod.getPreparationMethodId() < 0)
        {
            textview.setText(orderedPreparationMethod.getPreparationNote().getPreparationNote());
            return textview;
        }

        // With per-group display the line's stored group index selects the group. Otherwise the
        // single combined group is searched for the method id.
        final PreparationGroup group = mplusArticle.showPreparationMethodsPerGroup
                ? mplusArticle.getPreparationGroupByIndex(orderedPreparationMethod.getPreparationGroupIndex())
                : mplusArticle.getCombinedPreparationGroup();

        // Selected group was not found in the article.
        if (group == null)
            return textview;

        final PreparationMethod method = group
                .getPreparationMethodById(orderedPreparationMethod.getPreparationMethodId());

        if (method == null)
            return textview;

        String text = method.getDescription();

        // The price is read under the order buffer's current VAT method. A method with a non-zero
        // price shows its description followed by " (+", the formatted amount and ")". A zero
        // price shows the bare description.
        final VatMethod vatMethod = SettingsDatabase.INSTANCE.getOrderBuffer().getVatMethod();
        if (BigDecimalUtil.isNotZero(method.getPrice(vatMethod)))
            text += " (+" + BigDecimalUtil.formatMoney(method.getPrice(vatMethod)) + ")";

        textview.setText(text);

        return textview;
    }
	
	/**
	 * Stores the index and notifies observers so attached lists redraw.
	 */
	public void setPreparationGroupIndex(int preparationGroupIndex)
	{
		this.preparationGroupIndex = preparationGroupIndex;
		
		notifyDataSetChanged();
	}
}
