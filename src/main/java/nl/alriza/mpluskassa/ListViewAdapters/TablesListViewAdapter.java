/*
 * Builds table tiles for a list or grid. Every notifyDataSetChanged rebuilds a flat list of
 * SubTable entries from the table list held by SettingsDatabase.INSTANCE, and getView turns each
 * entry into a styled TextView. Gaps in a table's sub-table numbering are filled with placeholder
 * SubTables up to that table's maximum sub number, so each slot gets a tile. With a positive table
 * filter only that table is listed, and one extra "Extra tafel" tile follows it. Each tile's tag
 * holds its TableNumber, or the filter number as an Integer for the extra tile.
 */
package nl.alriza.mpluskassa.ListViewAdapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.R;
import nl.alriza.mpluskassa.SoapObjects.TerminalSettings;
import nl.alriza.mpluskassa.tables.OccupiedTableDetails;
import nl.alriza.mpluskassa.tables.SubTable;
import nl.alriza.mpluskassa.tables.TableNumber;
import nl.alriza.mpluskassa.tables.WholeTable;

public class TablesListViewAdapter extends BaseAdapter implements View.OnTouchListener {

    private Context context;
    /**
     * Always prints exactly two decimals, so 12.5 shows as 12.50; separators follow the default
     * locale.
     */
    private DecimalFormat formatBedrag = new DecimalFormat();
    /**
     * Cleared and refilled on every notifyDataSetChanged; getCount, getItem and getView all index
     * into it.
     */
    private ArrayList<SubTable> flattenedList = new ArrayList<>();
    private boolean showNfcId;

    /**
     * Table number to show alone; 0 or below lists every table whose showInList is true.
     */
    private int filterTafel;

    /**
     * Rebuilds the list at once, so callers need no separate refresh.
     */
    public void setTafelFilter(int tafelFilter) {
        this.filterTafel = tafelFilter;
        notifyDataSetChanged();
    }

    public int getTafelFilter() {
        return filterTafel;
    }

    /**
     * The showNfcId preference is read only here, so a later change reaches only adapters created
     * after it.
     */
    public TablesListViewAdapter(Context context) {
        this.context = context;
        formatBedrag.setMaximumFractionDigits(2);
        formatBedrag.setMinimumFractionDigits(2);
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SettingsDatabase.INSTANCE.getApplicationContext());
        showNfcId = sharedPreferences.getBoolean("showNfcId", false);
    }

    /**
     * Rebuilds flattenedList before the base class notifies observers, so views that re-query
     * counts and items see the new data; setTafelFilter and loadTablesFromInstance both refresh
     * through here.
     */
    @Override
    public void notifyDataSetChanged() {
        flattenList(SettingsDatabase.INSTANCE.getTableList());
        super.notifyDataSetChanged();
    }

    /**
     * Emits sub-tables 1 to maxSubNumber in order and inserts a placeholder SubTable for each
     * missing number; it expects subTables sorted by ascending sub number. Example: max 4 with
     * existing subs 2 and 3 gives placeholder 1, sub 2, sub 3, placeholder 4. Subs above the max
     * are dropped.
     */
    private void flattenSingleTable(WholeTable wholeTable){
        final int maxSubNumber = wholeTable.getMaxSubTableNumber();
        int counter = 0;
        if (wholeTable.subTables != null){
            for (SubTable subTable : wholeTable.subTables){
                final int nr = subTable.tableNumber.getTafelSubNr();
                if (nr > maxSubNumber)
                    break;
                // The pre-increment walks counter up to nr and adds a placeholder for each number
                // skipped; the failing test leaves counter at nr.
                while ((++counter) < nr){
                    flattenedList.add(new SubTable(wholeTable.number, counter));
                }
                flattenedList.add(subTable);
                // Resets counter to the number just emitted, because the loop test may have pushed
                // it past nr, e.g. 2 becomes 3 when the same sub number 2 repeats.
                counter = subTable.tableNumber.getTafelSubNr();
                // Once the maximum is reached, any later subs are ignored.
                if (nr >= maxSubNumber)
                    break;
            }
        }
        // Pads placeholders after the last existing sub; with no subTables this yields
        // placeholders 1 to maxSubNumber.
        while ((++counter) <= maxSubNumber){
            flattenedList.add(new SubTable(wholeTable.number, counter));
        }
    }

    private void flattenList(SparseArray<WholeTable> list){
        flattenedList.clear();
        // A null table list leaves the list empty, so getCount gives 0, or 1 with a filter.
        if (list == null)
            return;
        if (filterTafel > 0){
            WholeTable wholeTable = list.get(filterTafel);
            if (wholeTable == null){
                // A filtered table missing from the list still gets one placeholder tile, sub 1.
                flattenedList.add(new SubTable(filterTafel, 1));
            } else {
                flattenSingleTable(wholeTable);
            }
        } else {
            // SparseArray keeps its keys sorted, so tables appear in ascending number order.
            for (int i = 0; i < list.size(); ++i) {
                WholeTable wholeTable = list.valueAt(i);
                if (wholeTable.showInList())
                    flattenSingleTable(wholeTable);
            }
        }
    }

    public void loadTablesFromInstance() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        final int count = flattenedList.size();
        // With a filter, the extra tile takes the position right after the last entry.
        return (filterTafel > 0 ? count + 1 : count);
    }

    @Override
    public Object getItem(int i) {
        // The extra tile's position and any out-of-range index return TableNumber.NULL instead of
        // throwing.
        if (i >= 0 && i < flattenedList.size())
            return flattenedList.get(i).tableNumber;
        else
            return TableNumber.NULL;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        SubTable subTable = null;
        // Positions past the list, which means the extra tile, leave subTable null.
        if (i < flattenedList.size())
            subTable = flattenedList.get(i);

        TextView textView;
        // A recycled view is reused only if it is a TextView. Styling is set once at creation,
        // while text, tag and background are set on every bind, so reused tiles show no stale
        // content.
        if (view instanceof TextView) {
            textView = (TextView)view;
        } else {
            textView = new TextView(context);
            textView.setFocusable(false);
            textView.setClickable(false);
            textView.setTextSize(20.0f);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(10, 20, 10, 20);
        }

        final SettingsDatabase settingsDatabase = SettingsDatabase.INSTANCE;
        if (subTable != null){
            updateTextView(subTable, textView);
        } else {
            textView.setText("Extra tafel");
            // The tag is the filter number as an Integer, unlike the TableNumber tag on regular
            // tiles.
            textView.setTag(filterTafel);
            textView.setBackgroundResource(R.drawable.background_table_open);
        }

        return textView;
    }

    @SuppressWarnings("StringConcatenationInsideStringBufferAppend")
    private void updateTextView(SubTable subTable, TextView textView){
        final SettingsDatabase settingsDatabase = SettingsDatabase.INSTANCE;
        String tafelString = settingsDatabase.getWordAlias("Tafel");
        StringBuilder text = new StringBuilder();
        text.append(tafelString + " " + subTable.tableNumber.toString());
        textView.setTag(subTable.tableNumber);
        if (subTable.details!=null) {
            OccupiedTableDetails occupiedTableDetails = subTable.details;
            // The singular word is used only for exactly one guest; with zero guests this part is
            // left out.
            if (occupiedTableDetails.numberOfGuests > 0) {
                String gastenWord = occupiedTableDetails.numberOfGuests == 1 ?
                        settingsDatabase.getWordAlias("gast") :
                        settingsDatabase.getWordAlias("gasten");
                text.append(" (");
                text.append(occupiedTableDetails.numberOfGuests);
                text.append(' ');
                text.append(gastenWord);
                text.append(')');
            }
            if (occupiedTableDetails.currentCourse != null) {
                OccupiedTableDetails.Course course = occupiedTableDetails.currentCourse;
                text.append(" [");
                // Without an abbreviation the course number is shown, e.g. [#2].
                if (course.abbreviation.isEmpty()) {
                    text.append('#');
                    text.append(course.number);
                } else {
                    text.append(course.abbreviation);
                }
                text.append(']');
            }
            if (occupiedTableDetails.isVip)
                text.append(" [VIP]");
        }

        if (!subTable.tableName.isEmpty()){
            text.append('\n');
            text.append(subTable.tableName);
        }

        if (subTable.details != null){
            OccupiedTableDetails details = subTable.details;
            if (details.relation != null) {
                text.append('\n');
                text.append(details.relation.relationName);
            }

            TerminalSettings terminalSettings = settingsDatabase.terminalSettings;
            boolean showTotalInclPrice = terminalSettings.getShowTotalAmountOnTable();
            boolean showPrepaidAmount = terminalSettings.getShowPrepaidAmountOnTable();
            // Both amounts share one line.
            if (showTotalInclPrice || showPrepaidAmount)
                text.append('\n');

            if (showTotalInclPrice)
                text.append(formatBedrag.format(details.totalIncl));

            // A zero prepaid amount is left out. When the total is also shown, the prepaid amount
            // goes in parentheses, e.g. "45.00 (10.00 aanbet)".
            if (showPrepaidAmount && details.prepaid.signum() != 0){
                if (showTotalInclPrice)
                    text.append(" (");
                text.append(formatBedrag.format(details.prepaid));
                text.append(" aanbet");
                if (showTotalInclPrice)
                    text.append(')');
            }
        }

        if (showNfcId && subTable.cardNumber != null && !subTable.cardNumber.isEmpty()){
            text.append('\n');
            text.append("NFC-tag number: " + subTable.cardNumber);
        }

        textView.setText(text.toString());

        // Priority is dishes ready, then receipt printed, then the table state; an entry without
        // details keeps the open background.
        int backgroundId = R.drawable.background_table_open;
        if (subTable.details != null){
            OccupiedTableDetails details = subTable.details;
            if (details.dishesReady)
                backgroundId = R.drawable.background_table_order_ready_to_be_served;
            else if (details.receiptPrinted)
                backgroundId = R.drawable.background_table_taken_and_receipt_printed;
            else
                switch (subTable.state){
                    case TAKEN:
                        backgroundId = R.drawable.background_table_taken;
                        break;
                    case ACTION_REQUIRED:
                        backgroundId = R.drawable.background_table_taken_and_action_required;
                        break;
                    case LIMIT_REACHED:
                        backgroundId = R.drawable.background_table_taken_and_time_limit_reached;
                        break;
                    case RECENTLY_PAID:
                        backgroundId = R.drawable.background_table_recently_paid;
                        break;
                    default:
                        backgroundId = R.drawable.background_table_open;
                        break;
                }
        }

        textView.setBackgroundResource(backgroundId);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

}
