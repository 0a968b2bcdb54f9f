/*
 * Shows each table as one white-text tile whose caption is built from aliased words, the table
 * number, the guest count, the course, the name, the relation and, if the terminal settings allow
 * it, amounts. The tile's background drawable follows the table's status. The table list is a
 * snapshot taken from SettingsDatabase.getTables() only when notifyDataSetChanged or
 * loadTablesFromInstance runs. getCount therefore reports 0 until the first refresh. getView
 * builds a new TextView on every call and does not reuse convertView.
 */
package com.alriza.mpluskassa.ListViewAdapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alriza.mpluskassa.DataClasses.Table;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.R;
import com.alriza.mpluskassa.SoapObjects.TableStatus.TableStatusTypes;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class TablesListViewAdapter extends BaseAdapter implements View.OnTouchListener {

    // ===========================================================
    // Fields
    // ===========================================================

    private ArrayList<Table> lstTables;
    private Context context;

    // ===========================================================
    // Constructors
    // ===========================================================

    public TablesListViewAdapter(Context c) {
        context = c;
    }

    // ===========================================================
    // Public Methods
    // ===========================================================

    @Override
    public void notifyDataSetChanged() {
        // The list is replaced before super notifies observers, so the getCount and getView calls
        // that follow already see the new data.
        lstTables = SettingsDatabase.INSTANCE.getTables();
        super.notifyDataSetChanged();
    }

    /**
     * Entry point for loading; it simply triggers the refresh above.
     */
    public void loadTablesFromInstance() {
        notifyDataSetChanged();
    }

    // ===========================================================
    // Inherited Methods from BaseAdapter
    // ===========================================================
    @Override
    public int getCount() {
        // Returns 0 when the singleton is missing or no snapshot has been loaded yet.
        int iCount = 0;
        if(SettingsDatabase.INSTANCE != null) {
            if(lstTables != null)
                iCount = lstTables.size();
        }
        return iCount;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With no list or a null entry, a default Table is used so the caption code below still
        // runs on its default values.
        Table table = null;
        if(lstTables != null) {
            table = lstTables.get(position);
        }
        if(table == null)
            table = new Table();


        TextView tvTableStatus = new TextView(context);
        // Not focusable or clickable, so clicks go to the list row rather than being taken by the
        // TextView.
        tvTableStatus.setFocusable(false);
        tvTableStatus.setClickable(false);

        String alias = SettingsDatabase.INSTANCE.getWordAlias("Tafel");
        // The alias goes before the number; if the alias returns "Tafel" and the number is 7, the
        // caption starts "Tafel 7".
        String strText = String.format(alias + " %d", table.getNumber());

        // A guest count of -1 shows nothing; 1 uses the singular alias and any other value the
        // plural one, for example " (4 gasten)" if that is what the alias returns.
        if(table.getNumberOfGuests() != -1)
        {
            if(table.getNumberOfGuests() == 1)
            {
                alias = SettingsDatabase.INSTANCE.getWordAlias("gast");
                strText += " (" + table.getNumberOfGuests() + " " + alias + ")";
            }
            else
            {
                alias = SettingsDatabase.INSTANCE.getWordAlias("gasten");
                strText += " (" + table.getNumberOfGuests() + " " + alias + ")";
            }
        }
        // The course is shown unless its number is -1; the abbreviation is preferred, otherwise
        // the number is used, for example course 2 with no abbreviation gives " [#2]".
        if(table.getCourseNumber() != -1)
        {
            if(!table.getCourseAbbreviation().equals("")) {
                strText += " [" + table.getCourseAbbreviation() + "]";
            }
            else {
                strText += " [#" + table.getCourseNumber() + "]";
            }
        }
        // The name and the relation each get their own line, but only when they are not empty.
        if(table.getTableName().length() > 0)
            strText += "\n" + table.getTableName();
        if(table.getRelationName().length() > 0)
            strText += "\n" + table.getRelationName();

        // The amount line appears only when at least one of the two terminal settings is on.
        if(SettingsDatabase.INSTANCE.getTerminalSettings().getShowTotalAmountOnTable() || SettingsDatabase.INSTANCE.getTerminalSettings().getShowPrepaidAmountOnTable()) {
            DecimalFormat df = new DecimalFormat();
            // Always exactly two decimals, for example 12.5 becomes "12.50", with grouping and
            // separators from the default locale.
            df.setMaximumFractionDigits(2); df.setMinimumFractionDigits(2);

            BigDecimal bdTotalInclAmount = table.getTotalInclAmount();
            BigDecimal bdPrepaidAmount = table.getPrepaidAmount();

            // Starts the amount line when either amount is present, whichever setting is enabled.
            if((bdTotalInclAmount != null) || (bdPrepaidAmount != null))
                strText += "\n";

            if(SettingsDatabase.INSTANCE.getTerminalSettings().getShowTotalAmountOnTable() && (bdTotalInclAmount != null)) {
                strText += df.format(bdTotalInclAmount);
            }
            // A prepaid amount of zero is never shown; when the total setting is on, it is added
            // in brackets, for example "45.00 (10.00 aanbet)", even if no total was printed.
            if(SettingsDatabase.INSTANCE.getTerminalSettings().getShowPrepaidAmountOnTable() && (bdPrepaidAmount != null) && (bdPrepaidAmount.compareTo(BigDecimal.ZERO) != 0)) {
                if(SettingsDatabase.INSTANCE.getTerminalSettings().getShowTotalAmountOnTable()) {
                    strText += " (" + df.format(bdPrepaidAmount) + " aanbet)";
                }
                else {
                    strText +=  df.format(bdPrepaidAmount) + " aanbet";
                }
            }
        }

        tvTableStatus.setText(strText);
        tvTableStatus.setTextSize(20);
        tvTableStatus.setTextColor(Color.WHITE);

        // Picks the background by status; a status not listed here leaves the TextView's default
        // background.
        if(table.getTableStatus().GetTableStatusType() == TableStatusTypes.TABLE_STATUS_OPEN)
            tvTableStatus.setBackgroundResource(R.drawable.background_table_open);
        else if(table.getTableStatus().GetTableStatusType() == TableStatusTypes.TABLE_STATUS_TAKEN)
            tvTableStatus.setBackgroundResource(R.drawable.background_table_taken);
        else if (table.getTableStatus().GetTableStatusType() == TableStatusTypes.TABLE_STATUS_TAKEN_AND_RECEIPT_PRINTED)
            tvTableStatus.setBackgroundResource(R.drawable.background_table_taken_and_receipt_printed);
        else if (table.getTableStatus().GetTableStatusType() == TableStatusTypes.TABLE_STATUS_TAKEN_AND_ACTION_REQUIRED)
            tvTableStatus.setBackgroundResource(R.drawable.background_table_taken_and_action_required);
        else if (table.getTableStatus().GetTableStatusType() == TableStatusTypes.TABLE_STATUS_TAKEN_AND_TIME_LIMIT_REACHED)
            tvTableStatus.setBackgroundResource(R.drawable.background_table_taken_and_time_limit_reached);
        else if (table.getTableStatus().GetTableStatusType() == TableStatusTypes.TABLE_STATUS_ORDER_READY_TO_BE_SERVED)
            tvTableStatus.setBackgroundResource(R.drawable.background_table_order_ready_to_be_served);

        tvTableStatus.setGravity(Gravity.CENTER);
        tvTableStatus.setPadding(10, 20, 10, 20);

        return tvTableStatus;
    }

    @Override
    public boolean onTouch(View arg0, MotionEvent arg1) {
        // Returns false so touch events are never consumed by this listener.
        return false;
    }
}
