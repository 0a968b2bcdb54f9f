/*
 * Runs the order-entry screen for one table. A three-page ViewPager lets staff pick articles by
 * button or by PLU. Each pick becomes an ArticleOrdered that is staged in the shared OrderBuffer,
 * passes through any price or preparation-method popups, and is then committed and echoed to the
 * pager adapter as a tab-separated notification. Taps and callbacks run under the interface lock
 * taken with tryAndSetInterfaceLock and released with clearInterfaceLock; the price popup keeps
 * the lock held until its callback. Ordering first collects the number of guests when the terminal
 * settings demand it, then sends the buffer in SendOrderToServerAsyncTask. Stopping either leaves
 * at once or, when there are new lines, asks for confirmation before logging the cancellation and
 * releasing the table.
 */
package com.alriza.mpluskassa.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alriza.mpluskassa.CustomWidgets.CustomButton;
import com.alriza.mpluskassa.CustomWidgets.CustomFragmentActivity;
import com.alriza.mpluskassa.DataClasses.ArticleGroup;
import com.alriza.mpluskassa.DataClasses.ArticleOrdered;
import com.alriza.mpluskassa.DataClasses.ComponentArticle;
import com.alriza.mpluskassa.DataClasses.MplusArticle;
import com.alriza.mpluskassa.DataClasses.OrderBuffer;
import com.alriza.mpluskassa.DialogFragments.InputPriceDialogFragment;
import com.alriza.mpluskassa.DialogFragments.SelectPreparationMethodDialogFragment;
import com.alriza.mpluskassa.DialogFragments.TablePropertiesDialogFragment;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.Exceptions.MultiplePLUException;
import com.alriza.mpluskassa.FragmentPagerAdapters.ArticleSelectionScreen_MainViewPagerAdapter;
import com.alriza.mpluskassa.FragmentPagerAdapters.TablePropertiesDialogPagerAdapter;
import com.alriza.mpluskassa.Interfaces.InputPriceFragmentInterface;
import com.alriza.mpluskassa.Interfaces.SelectPreparationMethodFragmentInterface;
import com.alriza.mpluskassa.Interfaces.SendOrderToServerInterface;
import com.alriza.mpluskassa.Interfaces.ShowArticleFragmentInterface;
import com.alriza.mpluskassa.Interfaces.TablePropertiesPopupInterface;
import com.alriza.mpluskassa.R;
import com.alriza.mpluskassa.SoapObjects.ArticleSpecialPrice;
import com.alriza.mpluskassa.ThreadsAndTasks.SendOrderToServerAsyncTask;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ArticleSelectionScreenActivity extends CustomFragmentActivity implements SendOrderToServerInterface,
        ShowArticleFragmentInterface, SelectPreparationMethodFragmentInterface, InputPriceFragmentInterface,
        TablePropertiesPopupInterface {
    /**
     * Order lines of the current table, fetched once in onCreate. Selections are added here with
     * addItemOrdered, and the paths below then keep them with commit or drop them with
     * clearBuffer.
     */
    OrderBuffer orderBuffer;

    ViewPager mainViewPager;
    ArticleSelectionScreen_MainViewPagerAdapter mainViewPagerAdapter;
    /**
     * Index of the page last selected. Page 0 is stored as the "buttons" default, page 2 as the
     * "plu" default, and page 1 is the page myRunnable opens when isGoToOrderOverview is set.
     */
    int iCurrentPage_MainViewPager;

    FragmentManager fm;
    /**
     * The popups are kept in fields so their callbacks can dismiss them. For the price and table
     * popups, a non-null field also stops a second copy from opening.
     */
    SelectPreparationMethodDialogFragment prepMethodPopup;
    InputPriceDialogFragment inputPricePopup;
    TablePropertiesDialogFragment tablePropertiesPopup;

    CustomButton cmdOrder;
    CustomButton cmdStop;

    /**
     * Length of the longest label among the order and stop buttons, measured in onCreate.
     */
    int iMaxTextLength;
    /**
     * Line being built from the latest selection. The price and preparation dialogs hand back an
     * updated copy, and that copy replaces it.
     */
    ArticleOrdered orderedArticle;
    /**
     * Together with the two fields below, counts back-to-back picks of the same article for the
     * COUNT field of the notification. Picking article 1234 three times in a row gives COUNT 1, 2,
     * then 3; picking a different article resets COUNT to 1.
     */
    ArticleOrdered previousOrderedArticle;
    long lArticleNumberOfLastArticle;
    int iOrderedCountOfLastArticle;
    /**
     * Starts true and becomes false after a failed send. While it is true and
     * alwaysCreateCounterLine is on, stopping with new lines is refused.
     */
    boolean bLimitCancel = true;
    /**
     * Set when Order opens the guests popup. Closing that popup then releases the lock, and OK
     * retries the order.
     */
    boolean bPopupDuringOrder = false;
    /**
     * Next preparation group to offer. It is 0 for a fresh article and rises by one after each
     * group is answered.
     */
    int iPreparationGroupIndex;
    /**
     * Used to post myRunnable after resume and to remove it on pause.
     */
    Handler mHandler;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Timing marks like this one bracket each setup step. startStopwatchTimesActivity at the
    	// end of onCreate is handed the collected marks.
    	SettingsDatabase.INSTANCE.addStopwatchTime("ArticleSelectionScreenActivity onCreate START");
        // Clears any state left from an earlier pick before the screen is rebuilt.
        this.orderedArticle = null;
        this.previousOrderedArticle = null;
        this.bLimitCancel = true;
        this.bPopupDuringOrder = false;
        mHandler = new Handler();

        // Setup errors are logged and swallowed, so super.onCreate below still runs if a view
        // lookup or title lookup fails.
        try {
    		setContentView(R.layout.activity_article_selection_screen);
            
            // The screen starts unlocked, so the first tap can take the lock.
            this.clearInterfaceLock();
        	this.orderBuffer = SettingsDatabase.INSTANCE.getOrderBuffer();
            this.iPreparationGroupIndex = 0;
            this.iMaxTextLength = 0;
            // -1 means no article has been counted yet.
            this.lArticleNumberOfLastArticle = -1;
            this.iOrderedCountOfLastArticle = 0;
            this.iCurrentPage_MainViewPager = 0;

            this.fm = this.getSupportFragmentManager();

            this.mainViewPager = (ViewPager) findViewById(R.id.ActSelectArticle_MainViewPager);
            this.mainViewPagerAdapter = new ArticleSelectionScreen_MainViewPagerAdapter(this.getSupportFragmentManager());
            this.mainViewPager.setAdapter(this.mainViewPagerAdapter);
            SettingsDatabase.INSTANCE.addStopwatchTime("1");
            this.mainViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageSelected(int arg0) {
                    // Remembered so other code can tell which page is in front.
                    iCurrentPage_MainViewPager = arg0;
                    // A page change sends a fixed marker notification to the adapter and forgets
                    // the last article. The next pick therefore starts again at COUNT 1.
                    mainViewPagerAdapter.setNotification("NIETNULL");
                    previousOrderedArticle = null;
                    // Stores the button page or the PLU page as the default for the next visit.
                    // Selecting page 1 leaves the stored choice unchanged.
                    if (arg0 == 0)
                        SettingsDatabase.INSTANCE.setDefaultOrderPage("buttons");
                    if (arg0 == 2)
                        SettingsDatabase.INSTANCE.setDefaultOrderPage("plu");
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });
            SettingsDatabase.INSTANCE.addStopwatchTime("2");

            this.cmdOrder = (CustomButton) findViewById(R.id.ActSelectArticle_cmdOrder);
            this.iMaxTextLength = Math.max(this.iMaxTextLength, this.cmdOrder.getText().toString().length());
            this.cmdOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // While another action holds the lock, a tap only prints a console message.
                    // cmdOrder_onClick releases the lock on its own paths or through the send
                    // callback.
                    if(tryAndSetInterfaceLock())
                        cmdOrder_onClick();
                    else
                        System.out.println("ARTICLE_SELECTION_SCREEN IS LOCKED");
                    
                }
            });
            SettingsDatabase.INSTANCE.addStopwatchTime("3");

            this.cmdStop = (CustomButton) findViewById(R.id.ActSelectArticle_cmdStop);
            this.iMaxTextLength = Math.max(this.iMaxTextLength, this.cmdStop.getText().toString().length());
            this.cmdStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The same locking rule as the order button; cmdStop_onClick releases the lock
                    // on each of its exits.
                    if(tryAndSetInterfaceLock())
                        cmdStop_onClick();
                    else
                        System.out.println("ARTICLE_SELECTION_SCREEN IS LOCKED");
                }
            });
            SettingsDatabase.INSTANCE.addStopwatchTime("4");


            // The screen title is this format string filled with the current table number, then
            // wrapped by getProgramTitle.
            final String screen_title = getString(R.string.bestellen_tafel_x);
            final String title = SettingsDatabase.INSTANCE.getProgramTitle(this.getPackageManager(),
                    this.getPackageName(),
                    String.format(screen_title, SettingsDatabase.INSTANCE.getCurrentTableNumber()));
            setTitle(title);
            SettingsDatabase.INSTANCE.addStopwatchTime("5");
    	}
        catch(Exception E)
        { SettingsDatabase.INSTANCE.logStacktrace(E); }

        SettingsDatabase.INSTANCE.addStopwatchTime("pre super onCreate");
	    super.onCreate(savedInstanceState);
        SettingsDatabase.INSTANCE.addStopwatchTime("post super onCreate");
        SettingsDatabase.INSTANCE.startStopwatchTimesActivity(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page jump is posted to run 200 ms after resume. onPause removes it, so it does not
        // fire once the screen is paused.
        mHandler.postDelayed(myRunnable, 200);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeCallbacks(myRunnable);
    }

    /**
     * Picks the starting page. If the overview setting is on and the buffer holds at least one
     * line, it goes to page 1. Otherwise it goes to page 2 when "plu" is the stored default, and
     * in every other case it stays on the current page.
     */
    private final Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            final OrderBuffer orderBuffer = SettingsDatabase.INSTANCE.getOrderBuffer();
            final boolean go_to_order_overview = SettingsDatabase.INSTANCE.isGoToOrderOverview();
                if(go_to_order_overview && (orderBuffer.getArticleOrderedCount() > 0))
                    mainViewPager.setCurrentItem(1, true);
                else
                    if ("plu".equals(SettingsDatabase.INSTANCE.getDefaultOrderPage()))
                        mainViewPager.setCurrentItem(2, true);
        }

    };

    /**
     * Runs with the lock held. It checks the guest count, then the change state, and only then
     * sends the order.
     */
    public void cmdOrder_onClick() {
        SettingsDatabase.INSTANCE.addStopwatchTime("Klik op BESTEL");

        boolean showNumberOfGuestsPopup = false;

        // A negative guest count means none was entered. Example: ask on, require off, guests 0
        // gives no popup because 0 is not below 0. Require on with guests 0 does open the popup.
        if (SettingsDatabase.INSTANCE.getTerminalSettings().askForNumberOfGuests() &&
            SettingsDatabase.INSTANCE.getOrderBuffer().getNumberOfGuests() < 0) {
            showNumberOfGuestsPopup = true;
        } else if (SettingsDatabase.INSTANCE.getTerminalSettings().requireNumberOfGuests() &&
                   SettingsDatabase.INSTANCE.getOrderBuffer().getNumberOfGuests() <= 0) {
            showNumberOfGuestsPopup = true;
        }

        if (showNumberOfGuestsPopup) {
            // Marks the popup as part of ordering. TablePropertiesPopupInterface_ok then reruns
            // this method and TablePropertiesPopupInterface_close releases the lock.
            bPopupDuringOrder = true;
            TablePropertiesPopupInterface_open(TablePropertiesDialogPagerAdapter.enumToIdx(TablePropertiesDialogPagerAdapter.TablePropertiesDialogPages.NUMBER_OF_GUESTS));
            // The "required" toast is shown whenever the setting is on, whichever check opened the
            // popup.
            if (SettingsDatabase.INSTANCE.getTerminalSettings().requireNumberOfGuests())
                SettingsDatabase.INSTANCE.showToast(getString(R.string.guests_is_required), getApplicationContext());
        } else if (!orderBuffer.hasChanged()) {
            this.clearInterfaceLock();
            SettingsDatabase.INSTANCE.showToast(getString(R.string.nog_niets_aangeslagen), getApplicationContext());
        } else {
            (new SendOrderToServerAsyncTask(this)).execute("");
        }
    }

    private void loadTableSelectionScreen() {
        // Go back to the table selection screen
        Intent intent = new Intent(getApplicationContext(), TableGroupSelectionScreenActivity.class);
        // CLEAR_TOP removes the activities above an existing table-selection screen instead of
        // stacking a new copy, and finish then closes this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP ) ;

        startActivity(intent);
        finish();
    }

    /**
     * Decides whether the order can be dropped without asking, must be confirmed, or is refused.
     * Exceptions are only logged.
     */
    private void cmdStop_onClick() {
        try {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            // A result of 0 releases the table and leaves the screen. Any other
                            // result keeps the order open and shows a toast. The lock is released
                            // in both cases.
                            int insertionResult = SettingsDatabase.INSTANCE.logMistake(SettingsDatabase.INSTANCE.getOrderBuffer());
                            if (insertionResult == 0) {
                            	SettingsDatabase.INSTANCE.releaseTable(SettingsDatabase.INSTANCE.getOrderBuffer().getTableNumber());
                            	loadTableSelectionScreen();
                            } else {
                                SettingsDatabase.INSTANCE.showToast(getString(R.string.unable_to_cancel_order), getApplicationContext());
                            }
                            clearInterfaceLock();
                            break;

                        // Answering "no" only releases the lock; the order stays as it was.
                        case DialogInterface.BUTTON_NEGATIVE:
                            clearInterfaceLock();
                            break;
                    }
                }
            };
            boolean bShowWarning = false;
            OrderBuffer orderBuffer = SettingsDatabase.INSTANCE.getOrderBuffer();
            if (orderBuffer == null)
            	throw new Exception("orderBuffer bestaat niet.");
            
            // Any line whose newly ordered count is not zero, positive or negative, counts as
            // unsent work.
            for (int iCount = 0; iCount < orderBuffer.getArticleOrderedCount(); iCount++) {
                if (orderBuffer.getArticleOrdered(iCount).getNewlyOrderedCount().compareTo(BigDecimal.ZERO) != 0)
                    bShowWarning = true;
            }
            
            if (bShowWarning) {
                // The refusal only applies until a send has failed, because bLimitCancel is
                // cleared in SendOrderToServer_onComplete.
                if (bLimitCancel && SettingsDatabase.INSTANCE.getTerminalSettings().alwaysCreateCounterLine()) {
                    SettingsDatabase.INSTANCE.showToast(getString(R.string.order_already_started_cannot_stop), getApplicationContext());
                    this.clearInterfaceLock();
                } else {
                    // Because the dialog is not cancelable it can only close through yes or no,
                    // and both release the lock.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.do_you_want_to_cancel_order)
                            .setPositiveButton(R.string.yes, dialogClickListener)
                            .setNegativeButton(R.string.no, dialogClickListener).setCancelable(false)
                            .show();
                }
            } else {
            	// With no new counts the table is released and the screen left without a question.
            	SettingsDatabase.INSTANCE.releaseTable(SettingsDatabase.INSTANCE.getOrderBuffer().getTableNumber());
                this.loadTableSelectionScreen();
                this.clearInterfaceLock();
                this.finish();
            }
        }
        catch(Exception E)
        { SettingsDatabase.INSTANCE.logStacktrace(E); }
    }

    @Override
    public void SendOrderToServer_onComplete(int iStatus) {
        try {
            if (iStatus == 0){
                SettingsDatabase.INSTANCE.addStopwatchTime("Tafelkeuze inladen");
                SettingsDatabase.INSTANCE.showToast(getString(R.string.order_placed), getApplicationContext());
                loadTableSelectionScreen();
                this.finish();
            } else {
                SettingsDatabase.INSTANCE.addStopwatchTime("Foutmelding tonen");
                // Text queued during the send is shown. An empty queue falls back to the generic
                // send-failure message.
                String toastText = SettingsDatabase.INSTANCE.getNextToastMessage();

                if (toastText.length() == 0) {
                    toastText = getString(R.string.something_went_wrong_while_sending_order);
                }
                SettingsDatabase.INSTANCE.showToast(toastText, getApplicationContext());
                this.clearInterfaceLock();
                // After a failed send, stopping shows the confirmation dialog even when
                // alwaysCreateCounterLine is on.
                this.bLimitCancel = false;
            }
        }
        catch(Exception E)
        {
        	SettingsDatabase.INSTANCE.addStopwatchTime("Exception");
        	SettingsDatabase.INSTANCE.logStacktrace(E); 
        }
        SettingsDatabase.INSTANCE.startStopwatchTimesActivity(getApplicationContext());
    }

    /**
     * Returns true only when the popup was opened. Text lines and lines with component articles
     * return false and show nothing.
     */
    private boolean showPrepMethodPopup() {
        boolean bShowPopup = false;
        
        try {
            if (orderedArticle.isTextLine())
                // Dit is een tekstregel
                bShowPopup = false;
            else if (orderedArticle.hasComponentArticles())
                bShowPopup = false;
            else {
                bShowPopup = true;

                Bundle bundle = new Bundle();
                // The popup starts at the group given by iPreparationGroupIndex, which
                // SelectPreparationMethod_onSelected advances between popups.
                bundle.putInt("PREPGRINDEX", iPreparationGroupIndex);
                bundle.putInt("ORDEREDARTINDEX", -1); // i.v.m. appliceren op andere artikelen
                bundle.putParcelable("ARTORDERED", orderedArticle);

                prepMethodPopup = new SelectPreparationMethodDialogFragment();
                prepMethodPopup.setArguments(bundle);
                prepMethodPopup.show(fm, "");
            }
        }
        catch(Exception E)
        { SettingsDatabase.INSTANCE.logStacktrace(E); }

        return bShowPopup;
    }

    /**
     * Opens the price dialog for orderedArticle unless one is already open. Each price callback
     * sets the field back to null, so the next price request can open a dialog again.
     */
    private void showInputPricePopup(ArticleSpecialPrice.ArticleSpecialPriceTypes specialPriceType) {
        try {
            if(inputPricePopup == null)
            {
                Bundle bundle = new Bundle();
                bundle.putParcelable("ARTORDERED", orderedArticle);

                inputPricePopup = new InputPriceDialogFragment();
                inputPricePopup.setArguments(bundle);
                inputPricePopup.show(fm, "");
            }
        }
        catch(Exception E)
        { SettingsDatabase.INSTANCE.logStacktrace(E); }
    }

    @Override
    public void showArticleFragment_Article_onSelect(long lArticleNumber, String strText, boolean bAskForText, boolean bIsPreparationMethod, boolean bIsTableComment, BigDecimal bdThisOrderedCount) {
        try {
            if(this.tryAndSetInterfaceLock())
            {
                // The lookup can return null for text entries and table comments; those are
                // accepted through the other conditions below.
                MplusArticle article = SettingsDatabase.INSTANCE.getArticle(lArticleNumber);

                if (article != null || strText.length() != 0 || bAskForText || bIsTableComment)
                {
                    if (bAskForText) {
                        SettingsDatabase.INSTANCE.showToast(getString(R.string.not_yet_possible_to_enter_free_text_line), getApplicationContext());
                        this.clearInterfaceLock();
                    } else if (bIsTableComment) {
                        // A table comment toggles the text on the table and shows whether it was
                        // added or removed. No order line is made.
                        OrderBuffer.ToggleTableCommentResult r = orderBuffer.toggleTableComment(strText);
                        if (r == OrderBuffer.ToggleTableCommentResult.TOGGLE_TABLE_COMMENT_ADDED)
                            SettingsDatabase.INSTANCE.showToast(
                                    String.format(getString(R.string.x_added_to_table_comment), strText),
                                    SettingsDatabase.INSTANCE.getContext());
                        if (r == OrderBuffer.ToggleTableCommentResult.TOGGLE_TABLE_COMMENT_REMOVED)
                            SettingsDatabase.INSTANCE.showToast(
                                    String.format(getString(R.string.x_removed_from_table_comment), strText),
                                    SettingsDatabase.INSTANCE.getContext());
                        this.clearInterfaceLock();
                    } else {
                        boolean bPreparationMethodSelected = false;
                        
                        this.orderedArticle = new ArticleOrdered();
                        this.orderedArticle.setArticleNumber(lArticleNumber);
                        // Article data fills the price, special-price rule, course and
                        // description. Without an article, the given text becomes the description.
                        if(article != null)
                        	{
                            this.orderedArticle.setPriceIncl(article.getPriceIncl(false));
                            this.orderedArticle.setArticleSpecialPrice(article.getArticleSpecialPrice());
                            this.orderedArticle.setCourseNumber(article.getCourseNumber());
                            this.orderedArticle.setDescription(article.getDescription());
                        }	
                        else
                        	this.orderedArticle.setDescription(strText);
                        this.orderedArticle.setNewlyOrderedCount(bdThisOrderedCount);

                        
                        if(article != null)
                        {
	                    	// Voorbereidingsmethodes toevoegen, behalve die met hetzelfde artikelnummer
	            			ArrayList<ComponentArticle> componentArticles = article.getComponentArticles();
	            			// Component articles are copied onto the line as preparation methods,
	            			// skipping any whose number equals the article's own number.
	            			for(int i = 0; i < componentArticles.size(); i++)
	            			{
	            				ComponentArticle ca = componentArticles.get(i);
	            				if(ca.getArticleNumber() != this.orderedArticle.getArticleNumber())
	            					this.orderedArticle.addPreparationMethod(ca);
	            			}
                        }
            			
                        // A new line always starts its preparation popups at the first group.
                        this.iPreparationGroupIndex = 0;

                        // A non-zero result means the buffer refused the line. The reason is read
                        // with getNextToastMessage.
                        int r = orderBuffer.addItemOrdered(orderedArticle);
                        if(r != 0) {
                            SettingsDatabase.INSTANCE.showToast(SettingsDatabase.INSTANCE.getNextToastMessage(), getApplicationContext());
                            this.clearInterfaceLock();
                        }
                        else {
                            if (!bIsPreparationMethod) {
                                if (article != null) {
                                    // For the four price-asking types, the price popup opens and
                                    // the method returns with the lock still held. The price
                                    // callbacks later commit or drop the line.
                                    if (
                                            article.getArticleSpecialPrice().getArticleSpecialPriceType() == ArticleSpecialPrice.ArticleSpecialPriceTypes.PRICE_ASK_POSITIVE ||
                                                    article.getArticleSpecialPrice().getArticleSpecialPriceType() == ArticleSpecialPrice.ArticleSpecialPriceTypes.PRICE_ASK_POSITIVE_NO_POPUP ||
                                                    article.getArticleSpecialPrice().getArticleSpecialPriceType() == ArticleSpecialPrice.ArticleSpecialPriceTypes.PRICE_ASK_NEGATIVE ||
                                                    article.getArticleSpecialPrice().getArticleSpecialPriceType() == ArticleSpecialPrice.ArticleSpecialPriceTypes.PRICE_ASK_NEGATIVE_NO_POPUP) {
                                        showInputPricePopup(article.getArticleSpecialPrice().getArticleSpecialPriceType());
                                        return;
                                    } else if (
                                            article.getPreparationGroupsCount() > 0 &&
                                                    article.isShowPreparationMethodsDirectly() &&
                                                    !orderedArticle.isTextLine() &&
                                                    !orderedArticle.hasComponentArticles()) {
                                        if (article.isShowPreparationMethodsPerGroup()) {
                                        }
                                        // The line stays staged. The lock is released even though
                                        // the popup remains open, and
                                        // SelectPreparationMethod_onSelected later commits or
                                        // drops the line.
                                        if (showPrepMethodPopup())
                                        {
                                        }
                                        this.clearInterfaceLock();
                                        return;
                                    } else if (article.getTurnoverGroup() > 0 && !bPreparationMethodSelected) {
                                        // Kijken of we voorbereidingsmethodes moeten tonen.
                                        ArticleGroup articleGroup = SettingsDatabase.INSTANCE.GetArticleGroupByGroupNr(article.getTurnoverGroup());
                                        // Preparation groups can also come from the article's
                                        // turnover group when the article itself does not show
                                        // them directly.
                                        if (
                                                articleGroup.GetPreparationGroupCount() > 0 &&
                                                        !orderedArticle.isTextLine() &&
                                                        !orderedArticle.hasComponentArticles()) {
                                            showPrepMethodPopup();
                                            this.clearInterfaceLock();
                                            return;
                                        }
                                    }
                                }
                            }

                            // A preparation-method pick is attached to the line selected in the
                            // overview rather than added as its own line. The staged copy is then
                            // dropped with clearBuffer.
                            if (bIsPreparationMethod) {
                                ArticleOrdered selectedAO = orderBuffer.getOverviewSelectedArticleOrdered();
                                // The pick is refused in three cases: no line is selected, the
                                // selected line has article number 0, or the line has a previously
                                // ordered count above 0. Each refusal drops the staged pick.
                                if (selectedAO == null) {
                                    SettingsDatabase.INSTANCE.showToast(getString(R.string.first_select_article_to_apply_prep_method), getApplicationContext());
                                    orderBuffer.clearBuffer();
                                    this.clearInterfaceLock();
                                } else if (selectedAO.getArticleNumber() == 0) {
                                    SettingsDatabase.INSTANCE.showToast(getString(R.string.prep_method_can_only_be_applied_to_articles), getApplicationContext());
                                    orderBuffer.clearBuffer();
                                    this.clearInterfaceLock();
                                } else if (selectedAO.getPreviouslyOrderedCount().compareTo(BigDecimal.ZERO) > 0) {
                                    SettingsDatabase.INSTANCE.showToast(getString(R.string.prep_methods_of_already_ordered_articles_cannot_be_changed), getApplicationContext());
                                    orderBuffer.clearBuffer();
                                    this.clearInterfaceLock();
                                } else {
                                    selectedAO.addPreparationMethod(orderedArticle);
                                    // The notification always reports COUNT 1 here, because the
                                    // repeat counter is only kept for ordinary lines.
                                    mainViewPagerAdapter.setNotification("ARTNR\t" + orderedArticle.getArticleNumber() + "\tCOUNT\t1\tPRICE\t" + orderedArticle.getPricePlusPrepMethods(SettingsDatabase.INSTANCE.getOrderBuffer().getVatMethod().getVatMethodType()) + "\tTEXT\t" + strText);
                                    mainViewPagerAdapter.notifyDataSetChanged();
                                    orderBuffer.clearBuffer();
                                    this.clearInterfaceLock();
                                }
                            } else {
                                // First pick, or a pick that differs from the previous one: the
                                // counter restarts at 1. A pick equal to the previous one per
                                // compareTo raises it by one.
                                if (previousOrderedArticle == null) {
                                    previousOrderedArticle = orderedArticle;
                                    lArticleNumberOfLastArticle = orderedArticle.getArticleNumber();
                                    iOrderedCountOfLastArticle = 1;
                                } else if (orderedArticle.compareTo(previousOrderedArticle) != 0) {
                                    previousOrderedArticle = orderedArticle;
                                    lArticleNumberOfLastArticle = orderedArticle.getArticleNumber();
                                    iOrderedCountOfLastArticle = 1;
                                } else {
                                    iOrderedCountOfLastArticle++;
                                }

                                // The staged line is committed before the notification, so the
                                // adapter reports a line that is already in the buffer.
                                orderBuffer.commit();

                                // Notification fields are tab-separated key/value pairs, for
                                // example "ARTNR\t1234\tCOUNT\t2\tPRICE\t<price incl. prep
                                // methods>\tTEXT\t<text>".
                                mainViewPagerAdapter.setNotification("ARTNR\t" + lArticleNumberOfLastArticle + "\tCOUNT\t" + iOrderedCountOfLastArticle + "\tPRICE\t" + orderedArticle.getPricePlusPrepMethods(orderBuffer.getVatMethod().getVatMethodType()) + "\tTEXT\t" + strText);
                                mainViewPagerAdapter.notifyDataSetChanged();
                                this.clearInterfaceLock();
                            }
                        }
                    }
                }
                else
                {
                    // Nothing usable was given. The catch below releases the lock and logs the
                    // trace.
                    throw new Exception("article == null && strText.isEmpty() && ! bAskForText");
                }
            }
        }
        catch(Exception E)
        {
            this.clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
    }

    @Override
    public MplusArticle showArticleFragment_FindPLU(String strPluNumber, BigDecimal bdOrderedCount) throws MultiplePLUException {
        // A found PLU is handled exactly like a plain article pick with the given count. The
        // caller gets the article back, or null when nothing matched; MultiplePLUException is
        // passed on unhandled.
        MplusArticle art = SettingsDatabase.INSTANCE.getArticleByPLU(strPluNumber);
        if (art != null)
            showArticleFragment_Article_onSelect(art.getArticleNumber(), "", false, false, false, bdOrderedCount);

        return art;
    }

    @Override
    public void InputPriceFragmentInterface_onOk(BigDecimal value) {
        this.clearInterfaceLock();
        if (inputPricePopup != null) inputPricePopup.dismiss();
        inputPricePopup = null;
    }

    @Override
    public void InputPriceFragmentInterface_onOkSingle(BigDecimal value) {
        this.clearInterfaceLock();
        if (inputPricePopup != null) inputPricePopup.dismiss();
        inputPricePopup = null;
    }

    @Override
    public void InputPriceFragmentInterface_onOk(ArticleOrdered articleOrdered) {
        try {
            if (articleOrdered == null) {
                orderBuffer.clearBuffer();
                this.clearInterfaceLock();
                if (inputPricePopup != null) inputPricePopup.dismiss();
                inputPricePopup = null;
            } else {
                this.orderedArticle = articleOrdered;
                if (inputPricePopup != null) inputPricePopup.dismiss();
                inputPricePopup = null;

                MplusArticle art = SettingsDatabase.INSTANCE.getArticle(this.orderedArticle.getArticleNumber());
                int iGroupCount = art.getPreparationGroupsCount();
                boolean bShowPreparationMethodsDirectly = art.isShowPreparationMethodsDirectly();

                // Preparation methods shown directly still open after the price step. Otherwise
                // the line is counted and committed as in showArticleFragment_Article_onSelect.
                if (iGroupCount > 0 && bShowPreparationMethodsDirectly &&
                        !orderedArticle.isTextLine() &&
                        !orderedArticle.hasComponentArticles()) {
                    showPrepMethodPopup();
                } else {
                    if (this.previousOrderedArticle == null) {
                        this.previousOrderedArticle = this.orderedArticle;
                        this.lArticleNumberOfLastArticle = this.orderedArticle.getArticleNumber();
                        this.iOrderedCountOfLastArticle = 1;
                    } else if (this.orderedArticle.compareTo(this.previousOrderedArticle) != 0) {
                        this.previousOrderedArticle = this.orderedArticle;
                        this.lArticleNumberOfLastArticle = this.orderedArticle.getArticleNumber();
                        this.iOrderedCountOfLastArticle = 1;
                    } else
                        this.iOrderedCountOfLastArticle++;

                    this.orderBuffer.commit();

                    // Same notification format as on a plain pick, but without the TEXT field.
                    mainViewPagerAdapter.setNotification("ARTNR\t" + this.lArticleNumberOfLastArticle + "\tCOUNT\t" + this.iOrderedCountOfLastArticle + "\tPRICE\t" + this.orderedArticle.getPricePlusPrepMethods(this.orderBuffer.getVatMethod().getVatMethodType()));
                    mainViewPagerAdapter.notifyDataSetChanged();

                    this.clearInterfaceLock();
                }
            }
        }
        catch(Exception E)
        {
            this.clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
    }

    @Override
    public void InputPriceFragmentInterface_onCancel() {
        // Cancelling the price drops the staged line as well as closing the dialog.
        this.orderBuffer.clearBuffer();
        this.clearInterfaceLock();
        if (this.inputPricePopup != null) this.inputPricePopup.dismiss();
        this.inputPricePopup = null;
    }

    @Override
    public void SelectPreparationMethod_onSelected(ArticleOrdered articleOrdered, int iLastPreparationGroupIndex, int iStatus) {
        try {
            // A null line or a group index of -1 drops the staged line and closes the popup.
            if (articleOrdered == null || iLastPreparationGroupIndex == -1) {
                orderBuffer.clearBuffer();
                this.clearInterfaceLock();
                prepMethodPopup.dismiss();
            } else {
                this.orderedArticle = articleOrdered;
                // Example: answering group 0 sets the index to 1. With an article that has 3
                // groups and shows them per group, the popup opens again until the index reaches
                // 3.
                this.iPreparationGroupIndex = iLastPreparationGroupIndex + 1;
                
                if(prepMethodPopup != null)
                {
                    prepMethodPopup.dismiss();
                    prepMethodPopup = null;
                }
                // A negative status drops the line and resets the group index to 0.
                if(iStatus < 0)
                {
                    orderBuffer.clearBuffer();
                    this.clearInterfaceLock();

                    this.iPreparationGroupIndex = 0;                     

                    if(prepMethodPopup != null)
                    {
                        prepMethodPopup.dismiss();
                        prepMethodPopup = null;
                    }
                }
                else
                {
                    MplusArticle art = SettingsDatabase.INSTANCE.getArticle(this.orderedArticle.getArticleNumber());

                    int iGroupCount = art.getPreparationGroupsCount();
                    // When groups are not shown one by one, all of them fit in a single popup, so
                    // the count is capped at 1. For example, 4 groups give a count of 1, and the
                    // first answer ends the article's part.
                    if (! art.isShowPreparationMethodsPerGroup())
                        if (iGroupCount > 1)
                            iGroupCount = 1;

                    if (iPreparationGroupIndex < iGroupCount && 
                        !orderedArticle.isTextLine() &&
                        !orderedArticle.hasComponentArticles()) {

                        showPrepMethodPopup();
                    } else {
                        // Once the article's own groups are done, the turnover group's count is
                        // checked against the same index. If no group is found, the article's
                        // count is kept.
                        int iTurnoverGroup = SettingsDatabase.INSTANCE.getArticle(orderedArticle.getArticleNumber()).getTurnoverGroup();
                        ArticleGroup articleGroup = SettingsDatabase.INSTANCE.GetArticleGroupByGroupNr(iTurnoverGroup);
                        if (articleGroup != null)
                            iGroupCount = articleGroup.GetPreparationGroupCount();

                        if (iPreparationGroupIndex < iGroupCount &&
                            !orderedArticle.isTextLine() &&
                            !orderedArticle.hasComponentArticles()) {

                            showPrepMethodPopup();
                        } else {
                            // The same repeat counting and commit as for a plain pick.
                            if (previousOrderedArticle == null) {
                                previousOrderedArticle = orderedArticle;
                                lArticleNumberOfLastArticle = orderedArticle.getArticleNumber();
                                iOrderedCountOfLastArticle = 1;
                            } else if (orderedArticle.compareTo(previousOrderedArticle) != 0) {
                                previousOrderedArticle = orderedArticle;
                                lArticleNumberOfLastArticle = orderedArticle.getArticleNumber();
                                iOrderedCountOfLastArticle = 1;
                            } else {
                                iOrderedCountOfLastArticle++;
                            }

                            orderBuffer.commit();
                            
                           mainViewPagerAdapter.setNotification("ARTNR\t" + lArticleNumberOfLastArticle + "\tCOUNT\t" + iOrderedCountOfLastArticle + "\tPRICE\t" + orderedArticle.getPricePlusPrepMethods(orderBuffer.getVatMethod().getVatMethodType()));
                            mainViewPagerAdapter.notifyDataSetChanged();

                            this.clearInterfaceLock();
                        }
                    }
                }
            }
        }
        catch(Exception E)
        {
            this.clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
    }

    @Override
    public void TablePropertiesPopupInterface_open(int iDefaultPagerItem) {
        // Only one table-properties popup is created at a time. The field is reset in
        // TablePropertiesPopupInterface_close.
        if(this.tablePropertiesPopup == null)
        {
            this.tablePropertiesPopup = new TablePropertiesDialogFragment();

            Bundle bundle = new Bundle();
            bundle.putInt("iCurrentItem", 1);
            this.tablePropertiesPopup.setArguments(bundle);
            this.tablePropertiesPopup.show(this.fm, "");
        }
    }

    @Override
    public void TablePropertiesPopupInterface_close() {
        if (this.tablePropertiesPopup != null) {
            this.tablePropertiesPopup.dismiss();
            this.tablePropertiesPopup = null;
        }
        if (bPopupDuringOrder) {
            bPopupDuringOrder = false;
            this.clearInterfaceLock();
        }
        iNewNumberOfGuests = -1;
        strNewTableDescription = null;
    }

    /**
     * -1 and null mean "not entered". TablePropertiesPopupInterface_ok only applies values that
     * differ from these.
     */
    private int iNewNumberOfGuests = -1;
    private String strNewTableDescription = null;

    @Override
    public void TablePropertiesPopupInterface_ok() {
        if (iNewNumberOfGuests >= 0) {
            SettingsDatabase.INSTANCE.getOrderBuffer().setNewNumberOfGuests(iNewNumberOfGuests);
        }

        if (strNewTableDescription != null) {
            SettingsDatabase.INSTANCE.getOrderBuffer().setNewTableDescription(strNewTableDescription);
        }

        // The flag is copied and cleared before close, so close keeps the lock held.
        // cmdOrder_onClick then reruns the guests check and, if the check passes, sends.
        boolean bRetryOrder = bPopupDuringOrder;
        bPopupDuringOrder = false;
        this.TablePropertiesPopupInterface_close();

        if (bRetryOrder) {
            this.cmdOrder_onClick();
        }
    }

    @Override
    public void TablePropertiesPopupInterface_numberOfGuests(int numberOfGuests) {
        // Only stored here; the value is applied on OK and dropped on close.
        iNewNumberOfGuests = numberOfGuests;
    }

    @Override
    public void TablePropertiesPopupInterface_tableDescription(String tableDescription) {
        // Only stored here; the value is applied on OK and dropped on close.
        strNewTableDescription = tableDescription;
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the stop button. While the lock is held, the press is ignored.
        if(this.tryAndSetInterfaceLock())
            this.cmdStop_onClick();
    }

}
