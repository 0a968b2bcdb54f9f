/*
 * Supplies a list view with rows of three equal-width text columns, counting one header row plus
 * the table-info entries reported by the settings database. getView reuses or builds a horizontal
 * LinearLayout, gives it three TextViews when it has fewer, and writes the header labels at
 * position 0, using fixed text when the database has no application context. Every other position,
 * and any exception, is logged through the database, and the layout is returned as it stands.
 */
package nl.alriza.mpluskassa.ListViewAdapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.alriza.mpluskassa.DataClasses.TableInfo;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.R;

public class TablesInfoAdapter extends BaseAdapter {
    /**
     * Sets how many TextViews each row gets and is the threshold for the reuse check in getView.
     */
    private final int iColumnTotal = 3;
    /**
     * Added to the database count, so four table entries give five rows.
     */
    private final int iHeaderRowTotal = 1;

    private Context mContext;

    TableInfo tableInfo;

    public TablesInfoAdapter(Context c)
    {
        mContext = c;
    }

    //---get number of rows, header row included---
    public int getCount()
    {
        try
        {
            return SettingsDatabase.INSTANCE.getTableInfoCount() + iHeaderRowTotal;
        }
        catch (Exception ex)
        {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
            // On failure the list shows no rows at all, not even the header.
            return 0;
        }
    }

    //---get the item, position based---
    public Object getItem(int position) {
        return null;
    }

    //---get the item id, position based---
    public long getItemId(int position)
    {
        return 0;
    }

    //---Create view based on position---
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        LinearLayout parentView = null;
        try
        {
            if (convertView == null)
                parentView = new LinearLayout(mContext);
            else
                parentView = (LinearLayout)convertView;
            parentView.setOrientation(LinearLayout.HORIZONTAL);

            if(mContext == null)
                throw new Exception("");

            // A recycled row that already holds three children keeps them with their old text and
            // gravity; only a fresh or shorter layout is rebuilt.
            if(parentView.getChildCount() < iColumnTotal)
            {
                //Verwijder eerst de oude data
                parentView.removeAllViews();
                for(int i = 0; i < iColumnTotal; i++)
                {
                    TextView textview = new TextView(mContext);
                    textview.setTextSize(20);
                    // MATCH_PARENT width with weight 1.0 on each column splits the row width
                    // equally between the three columns.
                    LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                    textview.setLayoutParams(llParam);
                    parentView.addView(textview);

                    switch (i)
                    {
                        case 0:
                            textview.setGravity(1);     //Gravity center
                            break;
                        case 1:
                            textview.setGravity(2);
                            break;
                        case 2:
                            textview.setGravity(2);
                            break;
                        default:
                            break;
                    }
                }
            }

            if(position == 0)
            {
                ((TextView)parentView.getChildAt(0)).setText("#");

                TextView bedrag = (TextView)parentView.getChildAt(1);
                if(SettingsDatabase.INSTANCE.getApplicationContext() != null)
                    bedrag.setText(SettingsDatabase.INSTANCE.getApplicationContext().getString(R.string.amount));
                else
                    bedrag.setText("Bedrag");

                TextView items = (TextView)parentView.getChildAt(2);
                if(SettingsDatabase.INSTANCE.getApplicationContext() != null)
                    items.setText(SettingsDatabase.INSTANCE.getApplicationContext().getString(R.string.items));
                else
                    items.setText("Items");
                // This overrides the gravity given to the third column at creation, and it stays
                // on that TextView when the row is reused.
                items.setGravity(1);
            }
            else
            {
                tableInfo = null;           //Maak de oude aanroep leeg
                //Alleen de kopregel wordt gevuld; overige regels gaan via de foutafhandeling
                throw new Exception("");
            }
            return parentView;
        }
        catch (Exception ex)
        {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
            // parentView is still null only if the failure came before it was assigned, for
            // example a convertView that is not a LinearLayout failing the cast; then a new empty
            // layout is returned.
            if(parentView == null)
                parentView = new LinearLayout(mContext);
            return parentView;
        }
    }
}
