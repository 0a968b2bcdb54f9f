/*
 * Lets the user divide the current order held in SettingsDatabase.INSTANCE between two lists, then
 * move the divided part to another table or pay for it. Both list adapters wrap the same order
 * buffer and differ only in which article indexes, with which amounts, their index trackers hold.
 * The top list starts with every article and the bottom with none; taps and the all-up/all-down
 * buttons move entries between the trackers. Handlers that move entries take the interface lock
 * first, so a tap that arrives while the lock is held is dropped. Splitting to a table asks a
 * table selection screen for a result, then sends the bottom list's buffer to the server in the
 * background, and the return code decides whether the screen closes.
 */
package nl.alriza.mpluskassa.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.math.BigDecimal;

import nl.alriza.mpluskassa.CustomWidgets.CustomFragmentActivity;
import nl.alriza.mpluskassa.DataClasses.ArticleOrdered;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Interfaces.SendSplitOrderToServerInterface;
import nl.alriza.mpluskassa.ListViewAdapters.OrderedItemsAdapter;
import nl.alriza.mpluskassa.R;
import nl.alriza.mpluskassa.ThreadsAndTasks.SendSplitOrderToServerAsyncTask;
import nl.alriza.mpluskassa.tables.TableNumber;
import nl.alriza.mpluskassa.util.BigDecimalUtil;

public class SplitOrderActivity extends CustomFragmentActivity
{
    /**
     * Request code that onActivityResult matches to recognise the answer from the table selection
     * screen.
     */
    private final int REQUEST_CODE_GETSPLIT_TABLE_DESTINATION = 1;

    /**
     * The top adapter lists what stays on the original order; the bottom adapter lists what is
     * being split off.
     */
    private OrderedItemsAdapter availableOrderedItemsAdapter, selectedOrderedItemsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_split_order);

        try
        {
            // Releases any interface lock left set, so the first tap on this screen can take it.
            clearInterfaceLock();

            ListView LVTop = (ListView) findViewById(R.id.act_splitorder_listviewtop);
            ListView LVBottom = (ListView) findViewById(R.id.act_splitorder_listviewbottom);

            // Both adapters get the same order buffer; the rows each one shows come from its index
            // tracker, which is set just below.
            availableOrderedItemsAdapter = new OrderedItemsAdapter(this, OrderedItemsAdapter.WhichActivity.Splitting, SettingsDatabase.INSTANCE.getOrderBuffer(), true);
            selectedOrderedItemsAdapter = new OrderedItemsAdapter(this, OrderedItemsAdapter.WhichActivity.Splitting, SettingsDatabase.INSTANCE.getOrderBuffer(), true);

            LVTop.setAdapter(availableOrderedItemsAdapter);
            LVBottom.setAdapter(selectedOrderedItemsAdapter);

            // Starting state: every article is in the top list and nothing is selected for
            // splitting.
            availableOrderedItemsAdapter.addAllToIdxTracker();
            selectedOrderedItemsAdapter.clearIdxTracker();

            Button cmdAllUp = (Button) findViewById(R.id.act_splitorder_cmdallup);
            Button cmdAllDown = (Button) findViewById(R.id.act_splitorder_cmdalldown);
            Button cmdSplitTable = (Button) findViewById(R.id.act_splitorder_cmdsplit_table);
            Button cmdSplitBill = (Button) findViewById(R.id.act_splitorder_cmdsplit_pay);
            Button cmdStop = (Button) findViewById(R.id.act_splitorder_cmdstop);

            LVTop.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id)
                {
                    LVTop_onItemClick(parent, v, position, id);
                }
            });

            LVBottom.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id)
                {
                    LVBottom_onItemClick(parent, v, position, id);
                }
            });

            cmdAllUp.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    cmdAllUp_onClick();
                }
            });

            cmdAllDown.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    cmdAllDown_onClick();
                }
            });

            cmdStop.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    cmdStop_onClick();
                }
            });

            cmdSplitTable.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    cmdSplitTable_onClick();
                }
            });

            cmdSplitBill.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    cmdSplitPay_onClick();
                }
            });

            // The format placeholder is filled with the table number of the order buffer being
            // split.
            String title = String.format(getString(R.string.split_table_x), SettingsDatabase.INSTANCE.getOrderBuffer().getTableNumber());
            setTitle(SettingsDatabase.INSTANCE.getProgramTitle(getApplicationContext(), title));
        }
        catch(Exception ex)
        {
            // A failure while building the screen is only logged, and the activity still reaches
            // super.onCreate below.
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    //region Event handlers
    private synchronized void LVTop_onItemClick(AdapterView<?> parent,
                                                View v, int position, long id)
    {
        try
        {
            // Drops the tap if the lock is already held; returning here skips the clear at the
            // end, since this handler never took the lock.
            if(!tryAndSetInterfaceLock()) return;

            // Maps the list position to the article's index in the shared order buffer, so the
            // same index can be handed to the other adapter.
            int articleOrderedIndex = availableOrderedItemsAdapter.getArticleOrderedIndexByPosition(position);
            ArticleOrdered articleOrdered = SettingsDatabase.INSTANCE.getOrderBuffer().getArticleOrderedByIndex(articleOrderedIndex);

            // Lines with a total ordered count below zero are refused with a toast, and the lock
            // is released before returning.
            if(BigDecimalUtil.lessThanZero(articleOrdered.getTotalOrderedCount()))
            {
                SettingsDatabase.INSTANCE.showNextToast(getString(R.string.negative_articles_can_only_be_split_individually), getApplicationContext());
                clearInterfaceLock();
                return;
            }

            // With reversal lines enabled, an article whose condensed total count is zero or below
            // cannot be moved, e.g. 2 ordered and 2 countered gives 0.
            if(SettingsDatabase.INSTANCE.terminalSettings.alwaysCreateReversalLine())
            {
                if (BigDecimalUtil.lessThanOrIsZero(availableOrderedItemsAdapter.getOrderBuffer().getCondensedTotalOrderedCount(articleOrdered)))
                {
                    SettingsDatabase.INSTANCE.showNextToast(getString(R.string.cannot_be_individiually_split_because_it_is_fully_countered), getApplicationContext());
                    clearInterfaceLock();
                    return;
                }
            }

            // Articles in a sale promotion stay on the original order; the bottom handler has no
            // such check, so moving back is not blocked by it.
            if(articleOrdered.hasSalePromotion())
            {
                SettingsDatabase.INSTANCE.showNextToast(getString(R.string.cannot_be_split_because_part_of_sales_promotion), getApplicationContext());
                clearInterfaceLock();
                return;
            }

            // Removal returns the amount taken off this article's entry, and the same amount goes
            // to the bottom tracker, so both sides change by equal quantities.
            BigDecimal amountSplit = availableOrderedItemsAdapter.removeArticleOrderedIdxFromIdxTracker(articleOrderedIndex);

            // Each adapter is refreshed right after its tracker changes so its list redraws.
            availableOrderedItemsAdapter.notifyDataSetChanged();

            selectedOrderedItemsAdapter.addArticleOrderedIdxToIdxTracker(articleOrderedIndex, amountSplit);

            selectedOrderedItemsAdapter.notifyDataSetChanged();
        }
        catch(Exception ex)
        {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }

        clearInterfaceLock();
    }

    /**
     * Reverse of the top handler: moves a tapped article from the split-off list back to the
     * original list, with the same negative-count and fully-countered checks.
     */
    private synchronized void LVBottom_onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
        try
        {
            if(!tryAndSetInterfaceLock()) return;

            int articleOrderedIndex = selectedOrderedItemsAdapter.getArticleOrderedIndexByPosition(position);

            ArticleOrdered articleOrdered = SettingsDatabase.INSTANCE.getOrderBuffer().getArticleOrderedByIndex(articleOrderedIndex);

            if(BigDecimalUtil.lessThanZero(articleOrdered.getTotalOrderedCount()))
            {
                SettingsDatabase.INSTANCE.showNextToast(getString(R.string.negative_articles_cannot_be_individually_split), getApplicationContext());
                clearInterfaceLock();
                return;
            }

            if(SettingsDatabase.INSTANCE.terminalSettings.alwaysCreateReversalLine())
            {
                if (BigDecimalUtil.lessThanOrIsZero(selectedOrderedItemsAdapter.getOrderBuffer().getCondensedTotalOrderedCount(articleOrdered)))
                {
                    SettingsDatabase.INSTANCE.showNextToast(getString(R.string.cannot_be_individually_split_because_fully_countered), getApplicationContext());
                    clearInterfaceLock();
                    return;
                }
            }

            // The amount removed from the bottom tracker is added back to the top tracker under
            // the same article index.
            BigDecimal amountReinserted = selectedOrderedItemsAdapter.removeArticleOrderedIdxFromIdxTracker(articleOrderedIndex);

            selectedOrderedItemsAdapter.notifyDataSetChanged();

            availableOrderedItemsAdapter.addArticleOrderedIdxToIdxTracker(articleOrderedIndex, amountReinserted);

            availableOrderedItemsAdapter.notifyDataSetChanged();
        }
        catch(Exception ex)
        {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }

        clearInterfaceLock();
    }

    private void cmdStop_onClick()
    {
        try
        {
            // The caller sees that no split was made.
            setResult(RESULT_CANCELED, null);
            finish();
        }
        catch(Exception ex)
        {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
    }

    private void cmdSplitTable_onClick()
    {
        try
        {
            // Splitting to a table needs at least one article in the bottom list's order buffer;
            // otherwise a toast says nothing is split yet.
            if(selectedOrderedItemsAdapter.getOrderBuffer().getArticleOrderedList().size() > 0)
            {
                loadTableSelectionScreen();
            }
            else
            {
                SettingsDatabase.INSTANCE.showNextToast(getString(R.string.nothing_split_yet), getApplicationContext());
            }

        }
        catch(Exception ex)
        {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
    }

    private void cmdSplitPay_onClick()
    {
        try
        {
            // When the top list's buffer is empty the whole order has been moved, so payment runs
            // on the original order without the split flag.
            if(availableOrderedItemsAdapter.getOrderBuffer().isEmpty())
            {
                loadPayScreen(false);
            }
            else
            {
                // Otherwise a partial split is paid, which needs something in the bottom list.
                if (selectedOrderedItemsAdapter.getOrderBuffer().getArticleOrderedList().size() > 0)
                {
                    loadPayScreen(true);
                }
                else
                {
                    SettingsDatabase.INSTANCE.showNextToast(getString(R.string.nothing_split_yet), getApplicationContext());
                }
            }

        }
        catch(Exception ex)
        {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
    }

    private void cmdAllDown_onClick()
    {
        try
        {
            if(tryAndSetInterfaceLock())
            {
                // Moves everything down by filling the bottom tracker and emptying the top one.
                selectedOrderedItemsAdapter.addAllToIdxTracker();

                selectedOrderedItemsAdapter.notifyDataSetChanged();

                availableOrderedItemsAdapter.clearIdxTracker();

                availableOrderedItemsAdapter.notifyDataSetChanged();
            }
        }
        catch(Exception ex)
        {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }

        clearInterfaceLock();
    }

    private void cmdAllUp_onClick()
    {
        try
        {
            if(tryAndSetInterfaceLock())
            {
                // Moves everything back up: the bottom tracker is emptied and the top one
                // refilled, which is the screen's starting state.
                selectedOrderedItemsAdapter.clearIdxTracker();

                selectedOrderedItemsAdapter.notifyDataSetChanged();

                availableOrderedItemsAdapter.addAllToIdxTracker();

                availableOrderedItemsAdapter.notifyDataSetChanged();
            }
        }
        catch(Exception ex)
        {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }

        clearInterfaceLock();
    }
    //endregion

    public void loadTableSelectionScreen()
    {
        try
        {
            Intent intent = new Intent(getApplicationContext(), TableGroupSelectionScreenActivity.class);

            // A freshly built intent carries no extras, so getExtras returns null and a new Bundle
            // is created.
            Bundle extras = intent.getExtras();

            if(extras == null) extras = new Bundle();

            // Tells the table selection screen that it is choosing a destination for a split
            // order.
            extras.putBoolean("isSplitOrder", true);

            intent.putExtras(extras);

            // The chosen table comes back through onActivityResult under
            // REQUEST_CODE_GETSPLIT_TABLE_DESTINATION.
            startActivityForResult(intent, REQUEST_CODE_GETSPLIT_TABLE_DESTINATION);
        }
        catch(Exception ex)
        {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
    }

    public void loadPayScreen(boolean isSplitOrder)
    {
        try
        {
            Intent intent = new Intent(getApplicationContext(), PayExtendedActivity.class);

            // For a partial payment, the global order buffer is replaced by the bottom list's
            // buffer before the pay screen starts.
            if(isSplitOrder)
            {
                intent.putExtra("isSplitOrder", true);
                SettingsDatabase.INSTANCE.orderBuffer = selectedOrderedItemsAdapter.getOrderBuffer();
            }

            // If a pay screen is already in the task, the activities above it are closed instead
            // of stacking a new one on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(intent);

            // Because this screen finishes here, leaving the pay screen does not return to the
            // split screen.
            finish(); //stop activity
        }
        catch(Exception ex)
        {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
    }

    public void onBackPressed()
    {
        // Back is routed to the back method of CustomFragmentActivity instead of the platform
        // default.
        super.back();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the table selection request starts a split; a cancelled selection
        // leaves the lists as they are.
        if(requestCode == REQUEST_CODE_GETSPLIT_TABLE_DESTINATION && resultCode == RESULT_OK)
        {
            TableNumber tableNumber = data.getParcelableExtra("tableNumber");

            // The destination becomes the current table before sending; SendSplitsCallback
            // restores the previous table number if the send fails.
            SettingsDatabase.INSTANCE.setCurrentTableNumber(tableNumber);

            // Sends the chosen table and the bottom list's order buffer in the background; the
            // result code comes back through SendSplitsCallback.
            new SendSplitOrderToServerAsyncTask(new SendSplitOrderToServerInterface()
            {
                public void SendSplitOrderToServer_onComplete(int retval)
                {
                    SendSplitsCallback(retval);
                }
            }).execute(new Object[]{tableNumber, selectedOrderedItemsAdapter.getOrderBuffer()});
        }
    }

    private void SendSplitsCallback(int retval)
    {
        try
        {
            // Return code 0 means success, so a toast confirms and the screen closes; any other
            // value is handled as a failure.
            if(retval == 0)
            {
                SettingsDatabase.INSTANCE.showNextToast(getString(R.string.order_has_been_split), getApplicationContext());
                finish();
            }
            else
            {
                SettingsDatabase.INSTANCE.setCurrentTableNumber(SettingsDatabase.INSTANCE.getPreviousTableNumber());

                // A message queued by the send is preferred; an empty one is replaced by the
                // generic splitting error.
                String msg = SettingsDatabase.INSTANCE.getNextToastMessage();

                if(msg.length() == 0)
                    msg = getString(R.string.something_went_wrong_while_splitting);

                SettingsDatabase.INSTANCE.showNextToast(msg, getApplicationContext());
            }
        }
        catch(Exception ex)
        {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
    }
}
