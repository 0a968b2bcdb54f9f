/*
 * Supplies a list view with a header row followed by one row of three text columns (number, amount
 * and item count) for each table info record held by the SettingsDatabase singleton. getCount adds
 * the single header row to the record count, and getView maps each later position back to a record
 * index by subtracting that header. Recycled rows keep their three TextViews and only get new
 * text. Any failure, such as a missing singleton, context or record, is logged through the
 * singleton, and the row is returned as it stands.
 */
package com.alriza.mpluskassa.ListViewAdapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alriza.mpluskassa.DataClasses.TableInfo;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.R;

public class TablesInfoAdapter extends BaseAdapter
{
    private Context mContext;
    /**
     * Number of TextViews built into each row; getView creates and indexes exactly this many
     * children.
     */
    private final int iColumnTotal = 3;
    /**
     * Rows shown before the first record: getCount adds it and getView subtracts it, so list
     * position 1 shows record index 0.
     */
    private final int iHeaderRowTotal = 1;

    /**
     * Holds the record fetched by the latest getView call; it is overwritten on every data row.
     */
    TableInfo TableInfo;

    public TablesInfoAdapter(Context ThisContext)
    {
        mContext = ThisContext;
    }

    @Override
    public long getItemId(int position)
    {
        // No stable ids are offered; every row reports id 0.
        return 0;
    }


    // Builds a row with one column per value; row 0 is the header row
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Declared outside the try so the catch block can still return whatever row was created or
        // reused.
        LinearLayout ListViewRow = null;

        try
        {
            if(convertView == null)
                ListViewRow = new LinearLayout(mContext);
            else
                ListViewRow = (LinearLayout)convertView;

            ListViewRow.setOrientation(LinearLayout.HORIZONTAL);

            if((SettingsDatabase.INSTANCE != null) && (mContext != null))
            {
                // A fresh LinearLayout has no children, so it gets three new TextViews; a recycled
                // row that already has three keeps them and is only re-filled below.
                if(ListViewRow.getChildCount() < iColumnTotal)
                {
                    ListViewRow.removeAllViews();

                    for(int iCount = 0; iCount < iColumnTotal; iCount++)
                    {
                        TextView ListViewRowItem = new TextView(mContext);
                        ListViewRowItem.setTextSize(20);
                        // Zero-independent width with equal weight 1.0 makes the three columns
                        // share the row width evenly.
                        ListViewRowItem.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                        ListViewRow.addView(ListViewRowItem);

                        // Sets each column's alignment; the first column is centred.
                        switch(iCount)
                        {
                            case 0:
                                ListViewRowItem.setGravity(Gravity.CENTER_HORIZONTAL);
                                break;
                            case 1:
                                ListViewRowItem.setGravity(2);
                                break;
                            case 2:
                                ListViewRowItem.setGravity(2);
                                break;
                        }
                    }
                }

                if(position == 0)
                {
                    TextView HeaderSub = (TextView)ListViewRow.getChildAt(0);
                    HeaderSub.setText("#");

                    HeaderSub = (TextView)ListViewRow.getChildAt(1);
                    // Uses the localised label when the database holds a context, otherwise a
                    // fixed text.
                    if(SettingsDatabase.INSTANCE.getContext() != null) {
                        HeaderSub.setText(SettingsDatabase.INSTANCE.getContext().getString(R.string.amount));
                    }
                    else {
                        HeaderSub.setText("Bedrag");
                    }

                    HeaderSub = (TextView)ListViewRow.getChildAt(2);
                    if(SettingsDatabase.INSTANCE.getContext() != null) {
                        HeaderSub.setText(SettingsDatabase.INSTANCE.getContext().getString(R.string.items));
                    }
                    else {
                        HeaderSub.setText("Items");
                    }
                    // Recycled views can move between header and data positions, so the third
                    // column's gravity is set on both paths (see the data branch below).
                    HeaderSub.setGravity(Gravity.CENTER_HORIZONTAL);
                }
                else
                {
                    // Position minus the header count gives the record index, for example position
                    // 3 reads record 2.
                    TableInfo = SettingsDatabase.INSTANCE.GetTableInfoByIndex(position - iHeaderRowTotal);
                    if(TableInfo != null)
                    {
                        TextView ExistingTextView = (TextView)ListViewRow.getChildAt(0);
                        ExistingTextView.setText("" + TableInfo.getTableNr());

                        ExistingTextView = (TextView)ListViewRow.getChildAt(1);
                        // Two decimals in the default locale, for example 12.5 becomes "12.50".
                        ExistingTextView.setText("" + String.format("%.2f", TableInfo.getTotalPriceOrderedArticles()));

                        ExistingTextView = (TextView)ListViewRow.getChildAt(2);
                        ExistingTextView.setText("" + TableInfo.getOrderedItemsCount());
                        ExistingTextView.setGravity(2);
                    }
                    else
                    {
                        // A missing record jumps to the catch, which logs it; the row then keeps
                        // whatever text it already had.
                        throw new Exception("");
                    }
                }
            }
            else
            {
                // Reached when the singleton or the context is missing; it is handled the same way
                // through the catch.
                throw new Exception("");
            }
        }
        catch (Exception E)
        {
            SettingsDatabase.INSTANCE.logStacktrace(E);

            // Makes sure a view is returned even when the failure happened before the row was
            // assigned.
            if(ListViewRow == null)
                ListViewRow = new LinearLayout(mContext);
        }

        return ListViewRow;
    }

    @Override
    public int getCount()
    {
        // Stays 0 when the singleton is missing; otherwise it is the record count plus the header,
        // so an empty database still shows the header row.
        int iReturnValue = 0;
        try
        {
            if(SettingsDatabase.INSTANCE != null)
            {
                iReturnValue = (SettingsDatabase.INSTANCE.GetTableInfoCount() + iHeaderRowTotal);
            }
        }
        catch (Exception E)
        {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }

        return iReturnValue;
    }

    @Override
    public Object getItem(int arg0)
    {
        // No item object is exposed; rows are built directly from the database by position.
        return null;
    }
}
