/*
 * Lets the user split a table's order by moving ordered articles between two lists: the upper list
 * starts with every article of the current order, and the lower list collects the part being split
 * off. Both adapters track indexes into the order buffer held by SettingsDatabase, so tapping a
 * row moves one index and its ordered count from one tracker to the other, and the bulk buttons
 * move all of them. Each move runs under the parent's interface lock, taken with
 * tryAndSetInterfaceLock and released with clearInterfaceLock. Leaving goes either to table
 * selection or to the pay screen; in the split case the lower adapter's order buffer replaces the
 * global one, and the "bIsSplitOrder" extra is set.
 */
package com.alriza.mpluskassa.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.alriza.mpluskassa.CustomWidgets.CustomFragmentActivity;
import com.alriza.mpluskassa.DataClasses.ArticleOrdered;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.ListViewAdapters.OrderedItemsAdapter;
import com.alriza.mpluskassa.R;

import java.math.BigDecimal;

public class SplitOrderActivity extends CustomFragmentActivity {

    /**
     * The upper list holds what stays on the table and the lower list holds what is being split
     * off.
     */
    private ListView          lvTop;
    private ListView          lvBottom;

    /**
     * Both adapters are built with the same flags, so they differ only in which article indexes
     * their trackers hold.
     */
    private OrderedItemsAdapter  lvaTop;
    private OrderedItemsAdapter  lvaBottom;

    private Button           cmdAllUp;
    private Button           cmdAllDown;
    private Button           cmdSplitTable;
    private Button           cmdSplitPay;
    private Button           cmdStop;

    @Override
    protected void onCreate(final Bundle SavedInstanceState){ 

        setContentView(R.layout.activity_split_order);   

        try{
        	
        	// Starts the screen unlocked so the first tap or button press can take the interface
        	// lock.
        	clearInterfaceLock();

            lvTop    = (ListView)findViewById(R.id.act_splitorder_listviewtop);
            lvBottom = (ListView)findViewById(R.id.act_splitorder_listviewbottom);

            lvaTop    = new OrderedItemsAdapter(this, true, false);
            lvaBottom = new OrderedItemsAdapter(this, true, false);

            lvTop.setAdapter(lvaTop);
            lvBottom.setAdapter(lvaBottom);

            // The upper tracker starts with every article of the order and the lower one starts
            // empty, so nothing is split until the user moves something.
            lvaTop.addAllToIdxTracker();
            lvaBottom.clearIdxTracker();

            cmdAllUp        = (Button)findViewById(R.id.act_splitorder_cmdallup);
            cmdAllDown      = (Button)findViewById(R.id.act_splitorder_cmdalldown);
            cmdSplitTable   = (Button)findViewById(R.id.act_splitorder_cmdsplit_table);
            cmdSplitPay     = (Button)findViewById(R.id.act_splitorder_cmdsplit_pay);
            cmdStop         = (Button)findViewById(R.id.act_splitorder_cmdstop);

            //#events#// 
            
            //# choose article to move
            lvTop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        		@Override
        		public void onItemClick(final AdapterView<?> arg0, final View arg1, final int arg2,
        				final long arg3) {
        			LVTop_onItemClick(arg0, arg1, arg2, arg3);
        		}
        	});
            
            //# choose article to move
            lvBottom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        		@Override
        		public void onItemClick(final AdapterView<?> arg0, final View arg1, final int arg2,
        				final long arg3) {
        			LVBottom_onItemClick(arg0, arg1, arg2, arg3);
        		}
        	});

            //# move all articles ordered to the upper table
            cmdAllUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    cmdAllUp_onClick();
                }
            });
            
            //# move all articles ordered to the bottom table
            cmdAllDown.setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View v){
                    cmdAllDown_onClick();
                }
            });

            //# stop this element, nothing needs to be done
            cmdStop.setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View v){
                    cmdStop_onClick();
                }
            });

            //# finish this element. a new element must be selected.
            cmdSplitTable.setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View v){
                    cmdSplitTable_onClick();
                }
            });

            //# finish the element, start the pay screen for the new split order
            cmdSplitPay.setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View v){
                    cmdSplitPay_onClick();
                }
            });
            
        	// The title shows the table number of the order buffer that is current when the screen
        	// opens, before any split buffer replaces it.
        	String screen_title = String.format(getString(R.string.split_table_x), SettingsDatabase.INSTANCE.getOrderBuffer().getTableNumber());
    		String title = SettingsDatabase.INSTANCE.getProgramTitle(getPackageManager(), getPackageName(), screen_title);
    		setTitle(title);
        	
        }
        catch(Exception ex){
			SettingsDatabase.INSTANCE.logStacktrace(ex);
		}
        
        // super.onCreate runs after the layout and listeners are set up, and also after any
        // exception has been logged.
        super.onCreate(SavedInstanceState);
    }

    //#region //# events inherited from parent class

    public int cmdStop_onClick(View v){
        int RetVal = 0;

        try{

            // A second press while the lock is held returns -1 and changes nothing.
            if(tryAndSetInterfaceLock() == false) return -1;
            
            // Passing false leaves the global order buffer untouched and adds no split extra. This
            // path does not release the table, unlike the Stop button handler below.
            this.loadTableSelectionScreen(false);
        }
        catch(Exception ex){
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }

        return(RetVal);
    }
    
    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {

        super.onRestoreInstanceState(bundle);
    }

    @Override
    protected void onSaveInstanceState(final Bundle bundle) {

        super.onSaveInstanceState(bundle);
    }
    
    //#endregion

    //# article ordered was selected from /containers/#listviewtop, actual swapping happens here
    private synchronized int LVTop_onItemClick(AdapterView<?> av, View v, int Position, long ID)
    {
        int RetVal = 0;
        ArticleOrdered Target;
        BigDecimal TotalOrderedCount;
        int iArtOrdIdx;

        try{
            //# exclusive lock for interacting with this screen
            if(tryAndSetInterfaceLock() == false) return -1;
            
            // The list position is mapped to the article's index in the order buffer, because the
            // list shows only the indexes in this adapter's tracker.
            iArtOrdIdx = lvaTop.getArticleOrderedIdxByPos(Position);
            Target = SettingsDatabase.INSTANCE.getOrderBuffer().getArticleOrdered(iArtOrdIdx);

            // Storno ArticleOrdered can only be split along all identical articles
            if(Target.getTotalOrderedCount().compareTo(new BigDecimal(0)) < 0)
            {
                SettingsDatabase.INSTANCE.showToast(getString(R.string.negative_articles_can_only_be_split_individually),getApplicationContext());
                clearInterfaceLock();
                return RetVal;
            }
            
            // With counter lines enabled, an article whose condensed count is zero or less has
            // been fully cancelled, so there is nothing left to move. For example, 2 ordered and 2
            // countered give 0, and the move is refused.
            if (SettingsDatabase.INSTANCE.getTerminalSettings().alwaysCreateCounterLine())
            {
	            // You cannot split a fully countered ArticleOrdered.
	            TotalOrderedCount = lvaTop.getOrderBuffer().getCondensedTotalOrderedCount(Target);
	            if(TotalOrderedCount.compareTo(new BigDecimal(0)) <= 0){
	                SettingsDatabase.INSTANCE.showToast(getString(R.string.cannot_be_individiually_split_because_it_is_fully_countered), getApplicationContext());
	                clearInterfaceLock();
	                return RetVal;
	            }
            }
            //# remove the index from the upper set ...
            TotalOrderedCount = lvaTop.removeArticleOrderedIdxFromIdxTracker(iArtOrdIdx);
            lvaTop.notifyDataSetChanged();

            //# ... and add it to the lower. notify...
            lvaBottom.addArticleOrderedIdxToIdxTracker(iArtOrdIdx, TotalOrderedCount);
            lvaBottom.notifyDataSetChanged();
        }
        catch(Exception ex){
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }

        // The lock is released on every path that acquired it, so the next tap can be handled.
        clearInterfaceLock();
        return(RetVal);
    }
    
    //# article ordered was selected from /containers/#listviewbottom, actual swapping happens here
    private synchronized int LVBottom_onItemClick(AdapterView<?> av, View v, int Position, long ID)
    {
        int RetVal = 0;
        ArticleOrdered Target;
        BigDecimal TotalOrderedCount;
        int iArtOrdIdx;

        try{
            //# exclusive lock for interacting with this screen
            if(tryAndSetInterfaceLock() == false) return -1;

            // Mirrors the upper-list handler, with the same refusal rules for negative and fully
            // countered articles.
            iArtOrdIdx = lvaBottom.getArticleOrderedIdxByPos(Position);
            Target = SettingsDatabase.INSTANCE.getOrderBuffer().getArticleOrdered(iArtOrdIdx);

            // Storno ArticleOrdered cannot be split individually
            if (Target.getTotalOrderedCount().compareTo(new BigDecimal(0))<0)
            {
                SettingsDatabase.INSTANCE.showToast(getString(R.string.negative_articles_cannot_be_individually_split),getApplicationContext());
                clearInterfaceLock();
                return RetVal;
            }
            
            if (SettingsDatabase.INSTANCE.getTerminalSettings().alwaysCreateCounterLine())
            {
	            // You cannot split a fully countered ArticleOrdered.
	            TotalOrderedCount = lvaBottom.getOrderBuffer().getCondensedTotalOrderedCount(Target);
	            if(TotalOrderedCount.compareTo(new BigDecimal(0)) <= 0){
	                SettingsDatabase.INSTANCE.showToast(getString(R.string.cannot_be_individually_split_because_fully_countered), getApplicationContext());
	                clearInterfaceLock();
	                return RetVal;
	            }
            }

            //# remove the selected index from the lower set
            TotalOrderedCount = lvaBottom.removeArticleOrderedIdxFromIdxTracker(iArtOrdIdx);
            // Moves the count back up, which undoes an earlier move down for this article.
            lvaBottom.notifyDataSetChanged();

            //# add it to the upper set. notify...
            lvaTop.addArticleOrderedIdxToIdxTracker(iArtOrdIdx, TotalOrderedCount);
            lvaTop.notifyDataSetChanged();
        }
        catch(Exception ex){
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
        
        clearInterfaceLock();
        return(RetVal);
    }

    //#region //# children's delegated onClick##
    
    //# cancel split
    private int cmdStop_onClick()
    {
        int RetVal = 0;

        try{
            Intent Cmd2SplitTable = new Intent(getApplicationContext(), TableGroupSelectionScreenActivity.class);

            // The table is released before leaving, so the split is dropped and the table can be
            // opened again from the selection screen.
            SettingsDatabase.INSTANCE.releaseTable(SettingsDatabase.INSTANCE.getOrderBuffer().getTableNumber());
            this.startActivityForResult(Cmd2SplitTable, 0);
            this.finish();
        }
        catch(Exception ex){
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }

        return(RetVal);
    }
    
    //# split to another table; user wants to split another element
    private int cmdSplitTable_onClick()
    {
        int RetVal = 0;

        try{
            // Refuses to continue while the lower list is empty, since there would be no new order
            // to take to another table.
            if(lvaBottom.getOrderBuffer().getArticlesOrdered().size() > 0){
                this.loadTableSelectionScreen(true);
            }
            else{
                SettingsDatabase.INSTANCE.showToast(getString(R.string.nothing_split_yet), getApplicationContext());
            }
        }
        catch(Exception ex) {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }

        return(RetVal);
    }

    //# direct to pay screen, end table with split
    private int cmdSplitPay_onClick()
    {
        int RetVal = 0;

        try{
            // If the upper list is empty, everything was moved down, so the whole order is paid as
            // it is and the global buffer is not replaced.
            if(lvaTop.getOrderBuffer().isEmpty()){
                loadPayScreen(false);
            }
            else if(lvaBottom.getOrderBuffer().getArticlesOrdered().size() > 0){
                // Otherwise, only the lower part is paid as a split order. With nothing moved, the
                // user just gets a toast.
                this.loadPayScreen(true);
            }
            else{
                SettingsDatabase.INSTANCE.showToast(getString(R.string.nothing_split_yet), getApplicationContext());
            }
        }
        catch(Exception ex) {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }

        return(RetVal);
    }

    //# move all articles to the lower set
    private int cmdAllDown_onClick()
    {
        int RetVal = 0;

        try{
        	
        	// Moves everything down in one step. The lower tracker is filled before the upper one
        	// is cleared, and both lists are refreshed.
        	if (tryAndSetInterfaceLock()) {
                lvaBottom.addAllToIdxTracker();
                lvaBottom.notifyDataSetChanged();

                lvaTop.clearIdxTracker();
                lvaTop.notifyDataSetChanged();
            }
        }
        catch(Exception ex){
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }

        clearInterfaceLock();
        return(RetVal);
    }


    //# move all articles to the upper set
    private int cmdAllUp_onClick()
    {
        int RetVal=0;

        try {
        	
        	if (tryAndSetInterfaceLock()) {
                //# see cmdAllDown... same procedure, only reversed positions of the result sets
                lvaBottom.clearIdxTracker();
                // Clears the lower tracker and refills the upper one with every article, which
                // brings the screen back to its starting state.
                lvaBottom.notifyDataSetChanged();

                lvaTop.addAllToIdxTracker();
                lvaTop.notifyDataSetChanged();
            }
        }
        catch(Exception ex){
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }

        clearInterfaceLock();
        return(RetVal);
    }

    //#endregion


    //#region //# swapping screens
    
    //# on a finished split: load the menu for another table.
    public int loadTableSelectionScreen(boolean bIsSplitOrder){
        int RetVal = 0;

        try{
            Intent Cmd2SplitTable = new Intent(getApplicationContext(), TableGroupSelectionScreenActivity.class);

            if(bIsSplitOrder){
                // A new Intent has no extras yet, so this is null and a fresh Bundle is made.
                Bundle Val2Bundle = Cmd2SplitTable.getExtras();

                if(Val2Bundle == null){
                    Val2Bundle = new Bundle();
                }

                Val2Bundle.putBoolean("bIsSplitOrder", true);
                // The lower adapter's buffer becomes the global order buffer, so table selection
                // works on the split-off part instead of the whole order.
                SettingsDatabase.INSTANCE.setOrderBuffer(lvaBottom.getOrderBuffer());
                Cmd2SplitTable.putExtras(Val2Bundle);
            }
                    
            // CLEAR_TOP together with finish makes sure this split screen is not left in the back
            // stack.
            Cmd2SplitTable.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                             
            this.startActivity(Cmd2SplitTable);               
            finish();
        }
        catch(Exception ex){
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }

        return RetVal;
    }
    
    //# load the payment dialog
    public int loadPayScreen(boolean bAsSplitOrder){
        int RetVal = 0;

        try{
            Intent Cmd2PayScreen = new Intent(getApplicationContext(), PayExtendedActivity.class);

            if(bAsSplitOrder){
                Bundle Val2Bundle = Cmd2PayScreen.getExtras();

                if(Val2Bundle == null){
                    Val2Bundle = new Bundle();
                }

                Val2Bundle.putBoolean("bIsSplitOrder", true);
                Cmd2PayScreen.putExtras(Val2Bundle);

                // Replaces the global buffer with the split part so the pay screen settles only
                // the articles moved down. The flag and buffer are both set before startActivity,
                // so their order here does not matter.
                SettingsDatabase.INSTANCE.setOrderBuffer(lvaBottom.getOrderBuffer());
            }
                    
            Cmd2PayScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                             
            this.startActivity(Cmd2PayScreen);               
            finish();
        }
        catch(Exception ex){
        	clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }

        return RetVal;
    }


    //#endregion

    @Override
    public void onBackPressed(){
        // Back goes through the lock-taking stop path, which returns to table selection without a
        // split and without releasing the table.
        this.cmdStop_onClick(null);
    }
}
