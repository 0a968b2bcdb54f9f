/*
 * Runs the screen where articles are picked for the current order and sent to the server. It
 * shares all order data through the SettingsDatabase singleton's order buffer and terminal
 * settings. A pager shows a button layout, a PLU entry page and an order overview. Article taps
 * pass through addArticle and a chain of checks to InteractiveAddArticleChecker, which calls back
 * onAddArticleCheckSucceeded. The order button checks the guest count, then sends the order
 * asynchronously and reacts in SendOrderToServer_onComplete. Stop and back lead to an optional
 * confirmation and cancelOrder. Each handler takes an interface lock first, and every exit path
 * must clear it again.
 */
package nl.alriza.mpluskassa.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.math.BigDecimal;
import java.util.concurrent.ExecutionException;

import nl.alriza.mpluskassa.Activities.OrderingActivityHelpers.InteractiveAddArticleChecker;
import nl.alriza.mpluskassa.Config.Configuration;
import nl.alriza.mpluskassa.CustomWidgets.CustomButton;
import nl.alriza.mpluskassa.CustomWidgets.CustomFragmentActivity;
import nl.alriza.mpluskassa.DataClasses.ArticleOrdered;
import nl.alriza.mpluskassa.DataClasses.ButtonInfo;
import nl.alriza.mpluskassa.DataClasses.ComponentArticle;
import nl.alriza.mpluskassa.DataClasses.MplusArticle;
import nl.alriza.mpluskassa.DataClasses.OrderBuffer;
import nl.alriza.mpluskassa.DataClasses.TableInfo;
import nl.alriza.mpluskassa.DialogFragments.TablePropertiesDialogFragment;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Exceptions.MultiplePLUException;
import nl.alriza.mpluskassa.FragmentPagerAdapters.OrderingActivityPagerAdapter;
import nl.alriza.mpluskassa.FragmentPagerAdapters.TablePropertiesDialogPagerAdapter;
import nl.alriza.mpluskassa.Interfaces.IGetTableInfo;
import nl.alriza.mpluskassa.Interfaces.SendOrderToServerInterface;
import nl.alriza.mpluskassa.Interfaces.ShowArticleFragmentInterface;
import nl.alriza.mpluskassa.Interfaces.TablePropertiesPopupInterface;
import nl.alriza.mpluskassa.R;
import nl.alriza.mpluskassa.SoapObjects.ArticleSpecialPrice;
import nl.alriza.mpluskassa.SoapObjects.TerminalSettings;
import nl.alriza.mpluskassa.ThreadsAndTasks.CancelTableOrderAsyncTask;
import nl.alriza.mpluskassa.ThreadsAndTasks.GetTableInfoAsyncTask;
import nl.alriza.mpluskassa.ThreadsAndTasks.SendOrderToServerAsyncTask;
import nl.alriza.mpluskassa.nfc.HandleNfcResultListener;
import nl.alriza.mpluskassa.nfc.NfcTagListener;
import nl.alriza.mpluskassa.tables.TableNumber;
import nl.alriza.mpluskassa.util.BigDecimalUtil;

/**
 * Screen that allows selecting articles to be ordered.
 */
public class OrderingActivity extends CustomFragmentActivity implements SendOrderToServerInterface, ShowArticleFragmentInterface, TablePropertiesPopupInterface, IGetTableInfo, InteractiveAddArticleChecker.InteractiveAddArticleCheckerListener {
    /**
     * Starts true and is cleared only after a failed send in SendOrderToServer_onComplete. From
     * then on showStopWarning offers the confirmation even on terminals that always create
     * reversal lines.
     */
    boolean limitCancel = true; //when set, stopping is refused if reversal lines are always created
    /**
     * Set when the order button opened the guest popup. TablePropertiesPopupInterface_ok then
     * retries the order, and TablePropertiesPopupInterface_close releases the interface lock.
     */
    boolean showPopupDuringOrder = false;
    /** Extra parameter, used when opening the activity. */
    public static final String PARAM_GO_TO_ORDER_OVERVIEW_KEY = "GO_TO_ORDER_OVERVIEW";

    /**
     * Guest count typed in the popup but not yet applied; -1 means nothing was entered. It is
     * written to the order buffer only on OK and reset on close.
     */
    private int newNumberOfGuests = -1;
    /**
     * Pending description from the popup; null means nothing was entered, with the same
     * apply-on-OK, reset-on-close rule as the guest count.
     */
    private String newTableDescription = null;

    /**
     * Read once when the activity object is created, so every method uses the settings object the
     * singleton held at that moment.
     */
    private final TerminalSettings terminalSettings = SettingsDatabase.INSTANCE.terminalSettings;

    /**
     * Created in onCreate, started in onResume and stopped in onPause, so tags are only handled
     * while the screen is in the foreground.
     */
    private NfcTagListener nfcListener = null;

    /**
     * Comes from the "directPaymentMode" intent extra. It is one of two routes into direct payment
     * mode; see inDirectPaymentMode.
     */
    private boolean directPaymentMode = false;

    /* User interface elements */
    CustomButton btnOrder;
    CustomButton btnStop;
    ViewPager mainViewPager;
    OrderingActivityPagerAdapter mainViewPagerAdapter;
    /**
     * Tracks the pager position through the page change listener and starts out as the button
     * layout.
     */
    OrderingActivityPagerAdapter.WhichPage currentPage;
    /**
     * Non-null only while the dialog is shown. It stops a second dialog from being opened on top
     * of the first.
     */
    TablePropertiesDialogFragment tablePropertiesPopup;

    // Events
    @Override protected void onCreate(Bundle savedInstanceState) {
        // Stopwatch marks gather timing points, which startStopwatchTimesActivity reports at the
        // end of onCreate.
        SettingsDatabase.INSTANCE.addStopwatchTime("OrderingActivity onCreate START");
        //Executed when the activity is first launched
        limitCancel = true;
        showPopupDuringOrder = false;

        nfcListener = new NfcTagListener(this);

        if(getIntent() != null) {
            Bundle intentExtras = getIntent().getExtras();
            if (intentExtras != null) {
                directPaymentMode = intentExtras.getBoolean("directPaymentMode", false);
            }
        }

        // Any exception during view setup is only logged. super.onCreate still runs, so the screen
        // can open with some buttons not wired.
        try {
            setContentView(R.layout.ordering_activity);

            //Make sure the interface is not locked
            this.clearInterfaceLock();

            // Kept equal to the page the listener last reported; until a page is selected it
            // assumes the button layout.
            this.currentPage = OrderingActivityPagerAdapter.WhichPage.ButtonLayout;

            // Setup the main(!) ViewPager
            mainViewPager = (ViewPager) findViewById(R.id.ActSelectArticle_MainViewPager);
            mainViewPagerAdapter = new OrderingActivityPagerAdapter(getSupportFragmentManager());
            mainViewPager.setAdapter(mainViewPagerAdapter);
            SettingsDatabase.INSTANCE.addStopwatchTime("1");

            //Remember the selected page as the default order page
            mainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override public void onPageSelected(int position) {
                    // The pager position is used as an enum ordinal, so the adapter's page order
                    // must match the declaration order of WhichPage.
                    OrderingActivity.this.currentPage = OrderingActivityPagerAdapter.WhichPage.values()[position];
                    // Only the button and PLU pages are remembered. Landing on the overview leaves
                    // the previous default untouched.
                    switch (currentPage) {
                        case ButtonLayout:
                            SettingsDatabase.INSTANCE.setDefaultOrderPage("buttons");
                            break;
                        case Plu:
                            SettingsDatabase.INSTANCE.setDefaultOrderPage("plu");
                            break;
                    }
                }
                @Override public void onPageScrollStateChanged(int state) { }
                @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            });
            SettingsDatabase.INSTANCE.addStopwatchTime("2");

            // Setup button OrderArticles
            btnOrder = (CustomButton) findViewById(R.id.ActSelectArticle_cmdOrder);
            // In direct payment mode the button leads to payment instead of table selection, so
            // its caption changes to match.
            if (inDirectPaymentMode()) btnOrder.setForcedText(getString(R.string.select_TG_act_Paycat1));
            else btnOrder.setForcedText(getString(R.string.cmdCaption_SelectArticleScreen_Ordercat1));

            btnOrder.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    // A tap while another action still holds the lock is ignored. btnOrder_onClick
                    // and its asynchronous follow-ups are responsible for releasing it.
                    if (tryAndSetInterfaceLock()) btnOrder_onClick();
                    else System.out.println("ARTICLE_SELECTION_SCREEN IS LOCKED");
                }
            });
            SettingsDatabase.INSTANCE.addStopwatchTime("3");

            // Setup button Stop
            btnStop = (CustomButton) findViewById(R.id.ActSelectArticle_cmdStop);
            btnStop.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    if (tryAndSetInterfaceLock()) btnStop_onClick();
                    else System.out.println("ARTICLE_SELECTION_SCREEN IS LOCKED");
                }
            });
            SettingsDatabase.INSTANCE.addStopwatchTime("4");
        }
        catch(Exception ex) {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }

        SettingsDatabase.INSTANCE.addStopwatchTime("pre super onCreate");
        // super.onCreate is called only after the layout and listeners are set up.
        super.onCreate(savedInstanceState);
        SettingsDatabase.INSTANCE.addStopwatchTime("post super onCreate");

        SettingsDatabase.INSTANCE.startStopwatchTimesActivity(getApplicationContext());
    }

    @Override protected void onResume() {
        super.onResume();

        nfcListener.startNFCListening();
        // Runs on every resume, so returning to this screen re-applies the overview extra or the
        // stored default page.
        loadRequestedPage();
        updateTitle();
    }

    @Override protected void onPause() {
        super.onPause();
        nfcListener.stopNFCListening();
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A relation read from an NFC tag is attached only when the order buffer has table info;
        // otherwise the tag is ignored.
        nfcListener.handleIntent(intent, new HandleNfcResultListener() {
            @Override public void onSelectRelation(long relationNumber, String name) {
                OrderBuffer orderBuffer = SettingsDatabase.INSTANCE.getOrderBuffer();
                if (orderBuffer.getTableInfo() != null) {
                    orderBuffer.setRelationNumber(relationNumber, name);
                    // A button page made later shows the name from the order buffer itself.
                    if (mainViewPagerAdapter.getArticleSelectionScreen_Fragment() != null)
                        mainViewPagerAdapter.getArticleSelectionScreen_Fragment().setRelationName(name);
                }
            }
            @Override public void onSelectTable(TableNumber tableNumber) {
                //Ignored on this screen
            }
        });
    }
    // -----------------------------------------------------------------------------------------

    /**
     * Look at the activity extras and see which page of the main viewpager
     * we should load.
     */
    private void loadRequestedPage() {
        // The buffer is read on each call, so the line count reflects the order at the time of
        // resume.
        OrderBuffer orderBuffer = SettingsDatabase.INSTANCE.getOrderBuffer();

        boolean goToOrderOverview = getGoToOrderOverview();
        // The overview page is only opened when the buffer already holds lines. Otherwise the stored default
        // page is used, and without a "plu" default the pager stays where it is.
        if(goToOrderOverview && orderBuffer.getArticleOrderedCount() > 0) {
            // Passing false jumps to the page without a scroll animation.
            mainViewPager.setCurrentItem(OrderingActivityPagerAdapter.WhichPage.Overview.ordinal(), false);
        } else if (SettingsDatabase.INSTANCE.getDefaultOrderPage().equals("plu")) {
            mainViewPager.setCurrentItem(OrderingActivityPagerAdapter.WhichPage.Plu.ordinal(), false);
        }

        // Show a swipe hint for the current page.
        SettingsDatabase.INSTANCE.showSwipeHint(mainViewPager.getCurrentItem(), mainViewPagerAdapter.getCount());

    }

    /**
     * Update title to reflect the current table number.
     */
    private void updateTitle() {
        String title = getString(R.string.bestellen);
        // The table number appears in the title only when the terminal lets the user pick tables.
        if(terminalSettings.allowTableSelection()) {
            title = String.format(getString(R.string.bestellen_tafel_x), SettingsDatabase.INSTANCE.getCurrentTableNumber().toString());
        }
        this.setTitle(SettingsDatabase.INSTANCE.getProgramTitle(this.getApplicationContext(), title));
    }

    /**
     * Read whether we need to go directly to the order overview from the extras.
     * @return True when we need to immediately show the order overview.
     */
    private boolean getGoToOrderOverview() {
        // Returns false when the activity was started without extras, or when the key is missing,
        // because getBoolean defaults to false.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            return bundle.getBoolean(PARAM_GO_TO_ORDER_OVERVIEW_KEY);
        }
        return false; //by default false
    }

    public void btnOrder_onClick() {
        SettingsDatabase.INSTANCE.addStopwatchTime("Klik op BESTEL");

        // Ask mode treats only a negative, unset count as missing, while require mode also rejects
        // zero. For example, with 0 guests ask mode alone passes, but require mode opens the
        // popup.
        boolean needNumberOfGuests =
            (terminalSettings.askForNumberOfGuests() && SettingsDatabase.INSTANCE.getOrderBuffer().getNumberOfGuests() < 0) ||
            (terminalSettings.requireNumberOfGuests() && SettingsDatabase.INSTANCE.getOrderBuffer().getNumberOfGuests() <= 0);

        if(needNumberOfGuests) {
            // The lock stays held while the popup is open. OK retries this method, and close
            // releases the lock. If nothing is missing and the buffer has lines, the order is sent
            // asynchronously and the lock is released in the completion path.
            showPopupDuringOrder = true;
            TablePropertiesPopupInterface_open(TablePropertiesDialogPagerAdapter.enumToIdx(TablePropertiesDialogPagerAdapter.TablePropertiesDialogPages.NUMBER_OF_GUESTS));
            if (terminalSettings.requireNumberOfGuests()) {
                SettingsDatabase.INSTANCE.showNextToast(getString(R.string.guests_is_required), this.getApplicationContext());
            }
        } else if(SettingsDatabase.INSTANCE.orderBuffer.isEmpty()) {
            // Nothing will be sent, so the lock taken by the button listener has to be released
            // here.
            this.clearInterfaceLock(); //Reset this value so the user can select articles again
            SettingsDatabase.INSTANCE.showNextToast(getString(R.string.nog_niets_aangeslagen), this.getApplicationContext());
        } else {
            //Send full order to the server, the SendOrderToServer interface will be called with the result.
            new SendOrderToServerAsyncTask(this).execute("");
        }
    }

    private void loadLoginScreen() {
        // The message-checking thread is stopped before returning to login and finishing this
        // screen.
        SettingsDatabase.INSTANCE.stopCheckingForMessagesThread();
        Intent intent = new Intent(this.getApplicationContext(), LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private void loadTableSelectionScreen() {
        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing table selection screen
        // in the back stack instead of stacking another copy.
        Intent intent = new Intent(this.getApplicationContext(),TableGroupSelectionScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void loadPayScreen() {
        // Fetches info for the configured direct payment table. The result arrives in
        // GetTableInfoAttemptCompleted, which opens the pay screen.
        new GetTableInfoAsyncTask(this, false).execute(terminalSettings.getDirectPaymentModeTableNumber());
    }
    @Override public void GetTableInfoAttemptCompleted(TableInfo tableInfo) {
        // Moves to the pay screen only when the table info could be loaded into the order buffer.
        // The lock is cleared either way, so on failure the user stays here and can try again.
        if(SettingsDatabase.INSTANCE.addTableInfoAndLoadIntoOrderBuffer(tableInfo)) {
            Intent intent = new Intent(this.getApplicationContext(), PayExtendedActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        clearInterfaceLock();
    }

    /**
     * Stop button pressed; cancel the order!
     */
    private void btnStop_onClick() {
        try {
            OrderBuffer orderBuffer = SettingsDatabase.INSTANCE.getOrderBuffer();
            // A missing buffer is turned into an exception so it is logged by the catch below
            // instead of failing later.
            if(orderBuffer == null) {
                throw new Exception("orderBuffer bestaat niet.");
            }

            // In direct payment mode any content needs confirmation. Elsewhere only lines with a
            // nonzero newly ordered count need it, so a table holding only previously ordered
            // lines is released without a prompt.
            boolean mustShowCancelWarning = inDirectPaymentMode() && !orderBuffer.isEmpty();
            if(!mustShowCancelWarning) {
                //Check if an article has been 'newly ordered'
                for (ArticleOrdered article : orderBuffer.getArticleOrderedList()) {
                    //we might have new articles in our order
                    BigDecimal newlyOrderedCount = article.getNewlyOrderedCount();
                    if (BigDecimalUtil.isNotZero(newlyOrderedCount)) {
                        mustShowCancelWarning = true;
                    }
                }
            }

            if(mustShowCancelWarning) {
                //User must confirm that he/she would like to cancel the order
                showStopWarning();
            } else {
                // Nothing new would be lost, so the table is released straight away before leaving
                // the screen.
                SettingsDatabase.INSTANCE.releaseTable(SettingsDatabase.INSTANCE.getOrderBuffer().getTableNumber());

                if(!terminalSettings.allowTableSelection()) {
                    loadLoginScreen();
                } else {
                    loadTableSelectionScreen();
                }

                this.clearInterfaceLock(); //Reset this value so the user can select articles again
                finish();
            }

        } catch (Exception ex) {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
    }

    /**
     * Show a confirmation popup asking whether the user is sure.
     */
    private void showStopWarning() {
        // The confirmation is refused only while limitCancel is still set and the terminal always
        // creates reversal lines. After a failed send, limitCancel is false and the dialog is
        // always shown.
        if(!limitCancel || !terminalSettings.alwaysCreateReversalLine()) {
            String message = getString(R.string.do_you_want_to_cancel_order);

            showConfirmationPopup(message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        // Only the positive button cancels. cancelOrder clears the lock itself.
                        case DialogInterface.BUTTON_POSITIVE: {
                            cancelOrder();
                            break;
                        }
                        // Any other button, such as negative or neutral, keeps the order and frees
                        // the screen again.
                        default: {
                            OrderingActivity.this.clearInterfaceLock(); //Reset this value so the user can select articles again
                        }
                    }
                }
            });


        } else {
            // Stopping is refused here, so the lock must be released or the screen stays blocked.
            clearInterfaceLock(); //Reset this value so the user can select articles again
            SettingsDatabase.INSTANCE.showNextToast(getString(R.string.order_already_started_cannot_stop), this.getApplicationContext());
        }
    }

    /**
     * Cancel the order and go back to the login or table selection screen.
     */
    private void cancelOrder() {
        OrderBuffer orderBuffer = SettingsDatabase.INSTANCE.getOrderBuffer();
        // A zero result from logMistake allows the cancel to go ahead. Any other number keeps the
        // table and this screen and only shows a toast.
        int errorNr = SettingsDatabase.INSTANCE.logMistake(orderBuffer);

        if(errorNr == 0) {
            TableNumber tableNumber = orderBuffer.getTableNumber();

            // Cancel direct payment order on the server, directly in the ui thread
            if(terminalSettings.IsDirectPaymentOrder(orderBuffer)) {
                // The server-side cancel finishes before the table is released, because
                // cancelTableOrder waits for the task.
                cancelTableOrder(tableNumber);
            }

            SettingsDatabase.INSTANCE.releaseTable(tableNumber);

            if(!terminalSettings.allowTableSelection()) {
                loadLoginScreen();
            } else {
                loadTableSelectionScreen();
            }
        } else {
            SettingsDatabase.INSTANCE.showNextToast(getString(R.string.unable_to_cancel_order), getApplicationContext());
        }

        // The lock is cleared on both outcomes, including after the next screen has been started.
        this.clearInterfaceLock(); //Reset this value so the user can select articles again
    }

    private void cancelTableOrder(TableNumber tableNumber) {
        CancelTableOrderAsyncTask task = new CancelTableOrderAsyncTask(tableNumber);
        try {
            // get() blocks the calling thread until the task ends. An interruption or a task
            // failure is only logged, and cancelOrder carries on releasing the table.
            task.execute().get();
        } catch (InterruptedException e) {
            SettingsDatabase.INSTANCE.logStacktrace(e);
        } catch (ExecutionException e) {
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }
    }

    // Interfaces
    @Override public void SendOrderToServer_onComplete(int result) {
        try {
            // Negative means failure. Zero means success with a confirmation toast, and positive
            // values mean success without one.
            if (result >= 0) {
                //No errors, "result" is describing the message
                if (result == 0) {
                    //Notify user that the order was sent successfully
                    SettingsDatabase.INSTANCE.showNextToast(getString(R.string.order_placed), this.getApplicationContext());
                }

                //Go to the pay screen or back to table selection
                if (inDirectPaymentMode()) {
                    // The lock is not cleared on this path; GetTableInfoAttemptCompleted clears it
                    // when the table info arrives.
                    loadPayScreen();
                } else {
                    SettingsDatabase.INSTANCE.addStopwatchTime("Tafelkeuze inladen");
                    loadTableSelectionScreen();
                }
                // The next screen has already been started at this point, except in direct payment
                // mode, where GetTableInfoAttemptCompleted loads it and finishes this screen.
                if (!inDirectPaymentMode()) finish();

            } else {
                //Error occurred, so show the user a clear error message
                SettingsDatabase.INSTANCE.addStopwatchTime("Foutmelding tonen");
                // The send task may have queued a specific message. An empty one is replaced by
                // the generic send error.
                String msg = SettingsDatabase.INSTANCE.getNextToastMessage();
                if (msg.length() == 0) msg = getString(R.string.something_went_wrong_while_sending_order);
                SettingsDatabase.INSTANCE.showNextToast(msg, this.getApplicationContext());

                this.clearInterfaceLock();
                // After a failed send, stop always offers the cancel confirmation, because
                // showStopWarning no longer checks the reversal line setting.
                this.limitCancel = false;
            }

        } catch (Exception ex) {
            SettingsDatabase.INSTANCE.addStopwatchTime("Exception");
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }

        // Reports the timing marks collected from the order button press up to this point.
        SettingsDatabase.INSTANCE.startStopwatchTimesActivity(getApplicationContext());
    }

    public void addArticle(ButtonInfo buttonInfo, BigDecimal articleCount) {
        // Returns silently while another action holds the lock. The lock is freed again after
        // doAddArticle returns.
        if (!tryAndSetInterfaceLock()) return;

        doAddArticle(buttonInfo, articleCount);

        clearInterfaceLock();
    }

    private void doAddArticle(ButtonInfo buttonInfo, BigDecimal articleCount) {
        // Buttons without a positive article number skip the repository lookup. Only preparation
        // methods among them are used, built from the caption alone; any other such button does
        // nothing.
        if (buttonInfo.articleNumber <= 0) {
            if (buttonInfo.isPreparationMethod) {
                doAddPreparationMethodToSelectedArticleOrdered(buildArticleOrdered(buttonInfo, articleCount));
            }

            return;
        }

        MplusArticle mplusArticle = SettingsDatabase.INSTANCE.articleRepository.get(buttonInfo.articleNumber);
        // Each failed check has already shown its own toast, except an empty preparation method,
        // which is ignored silently.
        if (! addArticleCheckSucceeded(buttonInfo, mplusArticle)) return;

        if (buttonInfo.isPreparationMethod) {
            doAddPreparationMethodToSelectedArticleOrdered(buildArticleOrdered(buttonInfo, mplusArticle, articleCount));
        } else {
            // The interactive checker can outlive this call and reports back through
            // onAddArticleCheckSucceeded. The lock is freed first so the screen is not left
            // locked; addArticle's later clear then has nothing left to do.
            clearInterfaceLock(); // If we leave, there is no other place to unlock
            InteractiveAddArticleChecker.create(buildArticleOrdered(buttonInfo, mplusArticle, articleCount), mplusArticle, this, this).checkAll();
        }
    }

    /**
     * Final step of an ordinary article add: the line goes into the buffer and the pager pages are
     * told to refresh.
     */
    @Override public void onAddArticleCheckSucceeded(ArticleOrdered article) {
        SettingsDatabase.INSTANCE.orderBuffer.addArticleOrderedFromUI(article);
        mainViewPagerAdapter.notifyDataSetChanged();
    }

    @Override public MplusArticle showArticleFragment_FindPLU(String plu, BigDecimal articleCount) throws MultiplePLUException {
        // A null result means no article has this PLU; it is returned as is so the caller can
        // report it. The method declares MultiplePLUException, so callers must handle it. The
        // article is returned even when addArticle ignored the add because the screen was locked.
        MplusArticle mplusArticle = SettingsDatabase.INSTANCE.articleRepository.getByPlu(plu);
        if(mplusArticle != null) {
            ButtonInfo buttonInfo = new ButtonInfo();
            buttonInfo.articleNumber = mplusArticle.articleNumber;
            addArticle(buttonInfo, articleCount);
        }
        return mplusArticle;
    }

    @Override public void TablePropertiesPopupInterface_open(int initialPage) {
        // Only one dialog can exist at a time. The field is cleared again in
        // TablePropertiesPopupInterface_close.
        if(tablePropertiesPopup == null) {
            tablePropertiesPopup = new TablePropertiesDialogFragment();
            tablePropertiesPopup.show(getSupportFragmentManager(), null);
        }
    }
    @Override public void TablePropertiesPopupInterface_close() {
        if(tablePropertiesPopup != null) {
            // Dismissing and then clearing the field lets the next open call create a new dialog.
            tablePropertiesPopup.dismiss();
            tablePropertiesPopup = null;
        }
        // A popup opened by the order button and closed without OK releases the lock again.
        if(showPopupDuringOrder) {
            showPopupDuringOrder = false;
            clearInterfaceLock();
        }
        //Forget entered data
        newNumberOfGuests = -1;
        newTableDescription = null;
    }

    @Override
    public void TablePropertiesPopupInterface_ok() {
        // Only values actually entered are applied; -1 and null leave the buffer as it was.
        if(newNumberOfGuests >= 0) {
            SettingsDatabase.INSTANCE.getOrderBuffer().setNewNumberOfGuests(newNumberOfGuests);
        }
        if(newTableDescription != null) {
            SettingsDatabase.INSTANCE.getOrderBuffer().setNewTableDescription(newTableDescription);
        }

        // The flag is read before close runs, because close would otherwise release the lock. The
        // retry runs while still holding the lock and repeats every check, so a still missing
        // guest count opens the popup again.
        boolean retryOrder = showPopupDuringOrder;
        showPopupDuringOrder = false;
        this.TablePropertiesPopupInterface_close();

        if(retryOrder) {
            btnOrder_onClick();
        }
    }

    @Override public void TablePropertiesPopupInterface_numberOfGuests(int numberOfGuests) {
        // Only stored here; nothing reaches the order buffer until
        // TablePropertiesPopupInterface_ok.
        newNumberOfGuests = numberOfGuests;
    }
    @Override public void TablePropertiesPopupInterface_tableDescription(String tableDescription) {
        // Pending value, applied on OK and discarded on close.
        newTableDescription = tableDescription;
    }

    @Override public void onBackPressed() {
        // Back behaves exactly like the stop button, with the same lock rule.
        if(tryAndSetInterfaceLock()) {
            this.btnStop_onClick();
        } else {
            System.out.println("ARTICLE_SELECTION_SCREEN IS LOCKED");
        }
    }

    private boolean inDirectPaymentMode() {
        // The intent extra wins. Without it the terminal setting counts only when that mode does
        // not allow table selection. For example, with no extra, the setting on and table
        // selection allowed, the result is false.
        if (directPaymentMode) {
            return true;
        }
        if (terminalSettings.isDirectPaymentMode()) {
            return !terminalSettings.isDirectPaymentModeAllowTableSelection();
        }
        return false;
    }

    private boolean addArticleCheckSucceeded(ButtonInfo buttonInfo, MplusArticle mplusArticle) {
        // The checks run in a fixed order, and the first failure ends the add. This method
        // requires a non-null article, because it reads the special price type without a null
        // check.
        if(buttonInfo.isPreparationMethod && buttonInfo.caption.isEmpty() && !buttonInfo.askForText && !buttonInfo.isTableComment) {
            //Empty preparation method, nothing to do here.
            return false;
        }

        if(mplusArticle.articleSpecialPrice.getArticleSpecialPriceType() == ArticleSpecialPrice.ArticleSpecialPriceTypes.PRICE_NOT_FOR_SALE) {
            SettingsDatabase.INSTANCE.showNextToast(getString(R.string.dit_artikel_is_niet_verkoopbaar));
            return false;
        }

        if(buttonInfo.askForText) {
            SettingsDatabase.INSTANCE.showNextToast(getString(R.string.not_yet_possible_to_enter_free_text_line));
            return false;
        }

        // A table comment button toggles text in the buffer's table comment and never adds an
        // order line, so the result is always false.
        if(buttonInfo.isTableComment) {
            OrderBuffer.ToggleTableCommentResult res = SettingsDatabase.INSTANCE.orderBuffer.toggleTableComment(buttonInfo.caption);
            if(res == OrderBuffer.ToggleTableCommentResult.TOGGLE_TABLE_COMMENT_ADDED) {
                SettingsDatabase.INSTANCE.showNextToast(String.format(getString(R.string.x_added_to_table_comment), buttonInfo.caption));
            }
            if(res == OrderBuffer.ToggleTableCommentResult.TOGGLE_TABLE_COMMENT_REMOVED) {
                SettingsDatabase.INSTANCE.showNextToast(String.format(getString(R.string.x_removed_from_table_comment), buttonInfo.caption));
            }
            return false;
        }

        // The day stock check comes before the preparation method checks, so an out-of-stock
        // article is refused before its selection state is looked at.
        if (!dayStockCheckSucceeded(buttonInfo)) return false;

        if (buttonInfo.isPreparationMethod) {
            // for preparation methods some steps are different because we depend on the selected ArticleOrdered
            ArticleOrdered selectedArticleOrdered = SettingsDatabase.INSTANCE.orderBuffer.getSelectedArticleOrdered();

            if(selectedArticleOrdered == null) {
                SettingsDatabase.INSTANCE.showNextToast(getString(R.string.first_select_article_to_apply_prep_method));
                return false;
            }
            // A selected line with article number 0 is not an article, so a preparation method
            // cannot be attached to it.
            if(selectedArticleOrdered.getArticleNumber() == 0) {
                SettingsDatabase.INSTANCE.showNextToast(getString(R.string.prep_method_can_only_be_applied_to_articles));
                return false;
            }
            // Lines already sent to the server keep their preparation methods unchanged.
            if(selectedArticleOrdered.isPreviouslyOrdered()) {
                SettingsDatabase.INSTANCE.showNextToast(getString(R.string.prep_methods_of_already_ordered_articles_cannot_be_changed));
                return false;
            }
        }

        return true;
    }

    private boolean dayStockCheckSucceeded(ButtonInfo buttonInfo) {
        if(!buttonInfo.isDayStockArticle) {
            //This article has no daily stock limit; no problem.
            return true;
        }

        // A null stock means the stock is unknown, which is treated as sellable.
        BigDecimal currentStock = SettingsDatabase.INSTANCE.stockRepository.getStock(buttonInfo.articleNumber);
        if(currentStock == null) {
            // Stock is not known, so assume sellable.
            return true;
        }

        // Zero or negative stock falls through to the terminal's day stock behaviour.
        if(BigDecimalUtil.moreThanZero(currentStock)) {
            //There is enough stock, no problem.
            return true;
        }

        //No stock left, check our setting to see what we should do.
        switch (terminalSettings.dayStockBehaviour) {
            // Only the ask-confirmation behaviour lets an article with no stock pass this check;
            // every other behaviour blocks it.
            case DAY_STOCK_BEHAVIOUR_ASK_CONFIRMATION: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
    /**
     * Used for buttons without an article, so only the number, the count and the caption are
     * filled in.
     */
    private ArticleOrdered buildArticleOrdered(ButtonInfo buttonInfo, BigDecimal articleCount) { return buildArticleOrdered(buttonInfo, null, articleCount); }
    private ArticleOrdered buildArticleOrdered(ButtonInfo buttonInfo, MplusArticle mplusArticle, BigDecimal articleCount) {
        ArticleOrdered articleOrdered = new ArticleOrdered();
        articleOrdered.setArticleNumber(buttonInfo.articleNumber);
        // The given count is stored as the newly ordered count; no previously ordered count is set
        // here.
        articleOrdered.setNewlyOrderedCount(articleCount);

        // With no article, the button caption becomes the description and no price or components
        // are set.
        if (mplusArticle == null) {
            articleOrdered.setDescription(buttonInfo.caption);
            return articleOrdered;
        }

        articleOrdered.setPriceIncl(mplusArticle.getPriceIncl(false), null);
        articleOrdered.setArticleSpecialPrice(mplusArticle.articleSpecialPrice);
        articleOrdered.setCourseNumber(mplusArticle.courseNumber);
        articleOrdered.setDescription(mplusArticle.description);

        // Component articles become preparation methods on the new line, filtered by
        // shouldAddComponentArticle.
        for (ComponentArticle component : mplusArticle.componentArticles) {
            if (shouldAddComponentArticle(component, articleOrdered)) {
                articleOrdered.addPreparationMethod(component);
            }
        }
        return articleOrdered;
    }

    private boolean shouldAddComponentArticle(ComponentArticle component, ArticleOrdered articleOrdered) {
        // A component with the line's own article number is skipped, so an article never lists
        // itself.
        if (component.articleNumber == articleOrdered.getArticleNumber()) {
            return false;
        }

        Configuration configuration = SettingsDatabase.INSTANCE.configuration;
        // Components in the disposable turnover group follow the default take-out or eat-here
        // mode. Any other mode falls through to true, as do all components outside that group.
        if (component.turnoverGroup == configuration.disposableTurnoverGroup) {
            switch (configuration.takeOutOrEatHereDefault) {
                case VAT_CHANGE_TAKE_OUT:
                    return configuration.addDisposablesAtTakeOut.shouldAdd();
                case VAT_CHANGE_EAT_HERE:
                    return configuration.addDisposablesAtEatHere.shouldAdd();
                default:
                    break;
            }
        }

        return true;
    }

    private void doAddPreparationMethodToSelectedArticleOrdered(ArticleOrdered prepMethodToAdd) {
        OrderBuffer orderBuffer = SettingsDatabase.INSTANCE.orderBuffer;
        // Uses the line currently selected in the buffer. The checks in addArticleCheckSucceeded
        // already warned the user if it is missing; the path without an article number does not
        // run those checks.
        ArticleOrdered selectedArticleOrdered = orderBuffer.getSelectedArticleOrdered();

        if(selectedArticleOrdered == null) return;

        // A line is split only when the setting is on and more than one unit is newly ordered. For
        // example, 3 new units become the original line with 2 and a new line with 1 that carries
        // the method. With 1 unit, the method is added directly.
        if (terminalSettings.getSplitLineOnAddPreparationMethod() && selectedArticleOrdered.getNewlyOrderedCount().compareTo(BigDecimal.ONE) > 0) {
            //Split off a single item that receives the preparation method
            ArticleOrdered individualArticleOrdered = selectedArticleOrdered.copy(false);

            // The original line gives up one unit and is marked changed so the buffer treats it as
            // modified.
            selectedArticleOrdered.subtractFromNewlyOrderedCount(BigDecimal.ONE);
            selectedArticleOrdered.setHasChanged(true);

            // The copy may carry the original's previously ordered count, so it is reset to count
            // only the one split unit as new.
            individualArticleOrdered.setPreviouslyOrderedCount(BigDecimal.ZERO);
            individualArticleOrdered.setNewlyOrderedCount(BigDecimal.ONE);
            individualArticleOrdered.setHasChanged(true);
            individualArticleOrdered.addPreparationMethod(prepMethodToAdd);

            // If the buffer refuses the split line, its queued message is shown and the unit is
            // put back on the original line, for example from 2 back to 3.
            if (!orderBuffer.addArticleOrderedFromUI(individualArticleOrdered)) {
                SettingsDatabase.INSTANCE.showNextToast(SettingsDatabase.INSTANCE.getNextToastMessage());
                selectedArticleOrdered.setNewlyOrderedCount(selectedArticleOrdered.getNewlyOrderedCount().add(BigDecimal.ONE));
            }
        } else {
            selectedArticleOrdered.addPreparationMethod(prepMethodToAdd);
        }

        // Refreshes the pager pages after any change, including a rolled-back split.
        mainViewPagerAdapter.notifyDataSetChanged();
    }
}
