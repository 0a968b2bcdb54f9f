/*
 * Hosts a three-page ordering screen in which taps or PLU lookups turn articles into lines of the
 * shared order buffer held by SettingsDatabase, and then sends that order or abandons it. A
 * selection may detour through an input-price or preparation-method dialog; those dialogs report
 * back through the interface callbacks, which finish building the line, commit it and push a
 * notification string to the pager adapter. The order and stop buttons lead to table selection,
 * the login screen or the payment screen, depending on terminal settings and direct payment mode.
 * An interface lock taken by tryAndSetInterfaceLock serialises user actions: whoever takes it must
 * call clearInterfaceLock on every path, or the activity must finish, or the screen stays locked.
 */
package nl.alriza.mpluskassa.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.math.BigDecimal;
import java.util.ArrayList;

import nl.alriza.mpluskassa.CustomWidgets.CustomButton;
import nl.alriza.mpluskassa.CustomWidgets.CustomFragmentActivity;
import nl.alriza.mpluskassa.DataClasses.ArticleGroup;
import nl.alriza.mpluskassa.DataClasses.ArticleOrdered;
import nl.alriza.mpluskassa.DataClasses.ComponentArticle;
import nl.alriza.mpluskassa.DataClasses.MplusArticle;
import nl.alriza.mpluskassa.DataClasses.OrderBuffer;
import nl.alriza.mpluskassa.DataClasses.TableInfo;
import nl.alriza.mpluskassa.DialogFragments.InputPriceDialogFragment;
import nl.alriza.mpluskassa.DialogFragments.SelectPreparationMethodDialogFragment;
import nl.alriza.mpluskassa.DialogFragments.TablePropertiesDialogFragment;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Exceptions.MultiplePLUException;
import nl.alriza.mpluskassa.FragmentPagerAdapters.ArticleSelectionScreen_MainViewPagerAdapter;
import nl.alriza.mpluskassa.FragmentPagerAdapters.TablePropertiesDialogPagerAdapter;
import nl.alriza.mpluskassa.Interfaces.GetTableInfoInterface;
import nl.alriza.mpluskassa.Interfaces.InputPriceFragmentInterface;
import nl.alriza.mpluskassa.Interfaces.SelectPreparationMethodFragmentInterface;
import nl.alriza.mpluskassa.Interfaces.SendOrderToServerInterface;
import nl.alriza.mpluskassa.Interfaces.ShowArticleFragmentInterface;
import nl.alriza.mpluskassa.Interfaces.TablePropertiesPopupInterface;
import nl.alriza.mpluskassa.R;
import nl.alriza.mpluskassa.SoapObjects.ArticleSpecialPrice;
import nl.alriza.mpluskassa.ThreadsAndTasks.GetTableInfoAsyncTask;
import nl.alriza.mpluskassa.ThreadsAndTasks.SendOrderToServerAsyncTask;
import nl.alriza.mpluskassa.nfc.HandleNfcResultListener;
import nl.alriza.mpluskassa.nfc.NfcTagListener;
import nl.alriza.mpluskassa.tables.TableNumber;

//GEBRUIKERSSCHERM DAT VERSCHILLENDE PAGINA'S KAN BEVATTEN MET ARTIKELEN DIE KUNNEN WORDEN BESTELD
public class ArticleSelectionScreenActivity extends CustomFragmentActivity implements SendOrderToServerInterface, ShowArticleFragmentInterface, SelectPreparationMethodFragmentInterface, InputPriceFragmentInterface, TablePropertiesPopupInterface, GetTableInfoInterface
{
    /**
     * Page 0 and page 2 are remembered as the default order page "buttons" and "plu", and page 1
     * is opened by the delayed runnable when the order overview should be shown.
     */
    ViewPager mainViewPager;

    ArticleSelectionScreen_MainViewPagerAdapter mainViewPagerAdapter;
    FragmentManager fm;
    /**
     * Together with lArticleNumberOfLastArticle and iOrderedCountOfLastArticle this forms a repeat
     * counter for the same article tapped several times in a row; it is reset to null on every
     * page change, so the count restarts at 1.
     */
    ArticleOrdered previousOrderedArticle;

    /**
     * The line currently being built; it survives between the selection handler and the price and
     * preparation-method dialog callbacks, which replace it with the copy returned by the dialog.
     */
    ArticleOrdered orderedArticle;
    /**
     * Zero-based index of the next preparation group to show; set to 0 for each new article and
     * advanced by SelectPreparationMethod_onSelected.
     */
    int iPreparationGroupIndex;
    TablePropertiesDialogFragment tablePropertiesPopup;
    SelectPreparationMethodDialogFragment prepMethodPopup;
    InputPriceDialogFragment inputPricePopup;
    CustomButton cmdOrder;
    CustomButton cmdStop;
    /**
     * Reference fetched once in onCreate; some methods call
     * SettingsDatabase.INSTANCE.getOrderBuffer() again instead of using this field.
     */
    OrderBuffer orderBuffer;
    /**
     * Length of the longest caption among the order and stop buttons, computed with Math.max
     * during onCreate.
     */
    int iMaxTextLength;
    int iCurrentPage_MainViewPager;
    int iOrderedCountOfLastArticle;
    long lArticleNumberOfLastArticle;
    /**
     * Stays true until a send attempt fails; while it is true and alwaysCreateCounterLine is set,
     * the stop button refuses to cancel an order that has new lines.
     */
    boolean bLimitCancel = true;
    /**
     * True only while the table-properties popup was opened by the order button because guest data
     * was missing; it decides whether closing the popup releases the lock or whether ok retries
     * the order.
     */
    boolean bPopupDuringOrder = false;
    /**
     * Pending values from the table-properties popup, applied to the buffer only on ok; -1 and
     * null mean "not changed" and both are reset on close.
     */
    private int iNewNumberOfGuests = -1;
    private String strNewTableDescription = null;
    Handler mHandler;
    private NfcTagListener nfcListener = null;
    /**
     * Taken from the launching intent; inDirectPaymentMode also consults the terminal settings
     * when this is false.
     */
    private boolean bDirectPaymentMode = false;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        SettingsDatabase.INSTANCE.addStopwatchTime("ArticleSelectionScreenActivity onCreate START");

        // All of this setup, including setContentView, runs before super.onCreate further down.
        orderedArticle = null;
        previousOrderedArticle = null;
        bLimitCancel = true;
        bPopupDuringOrder = false;

        mHandler = new Handler();

        this.nfcListener = new NfcTagListener(this);

        // The extra "directPaymentMode" defaults to false when it is absent or the intent carries
        // no extras.
        if (getIntent() != null)
        {
            if (getIntent().getExtras() != null)
            {
                bDirectPaymentMode = getIntent().getExtras().getBoolean("directPaymentMode", false);
            }
        }

        try
        {
            setContentView(R.layout.activity_article_selection_screen);

            // A freshly created screen starts unlocked, whatever lock state was left behind.
            clearInterfaceLock();

            orderBuffer = SettingsDatabase.INSTANCE.getOrderBuffer();
            iPreparationGroupIndex = 0;
            iMaxTextLength = 0;
            lArticleNumberOfLastArticle = -1;
            iOrderedCountOfLastArticle = 0;
            iCurrentPage_MainViewPager = 0;

            fm = getSupportFragmentManager();

            mainViewPager = (ViewPager) findViewById(R.id.ActSelectArticle_MainViewPager);
            mainViewPagerAdapter = new ArticleSelectionScreen_MainViewPagerAdapter(getSupportFragmentManager());
            mainViewPager.setAdapter(mainViewPagerAdapter);
            SettingsDatabase.INSTANCE.addStopwatchTime("1");
            // Each page change stores the page, pushes a notification to the adapter and drops the
            // repeat counter; only pages 0 and 2 change the stored default page, so page 1 leaves
            // the preference as it was.
            mainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                public void onPageSelected(int iPageNo)
                {
                    iCurrentPage_MainViewPager = iPageNo;
                    mainViewPagerAdapter.setNotification("NIETNULL");
                    previousOrderedArticle = null;
                    if(iPageNo == 0) { SettingsDatabase.INSTANCE.setDefaultOrderPage("buttons");}
                    if(iPageNo == 2) { SettingsDatabase.INSTANCE.setDefaultOrderPage("plu");}

                }
                public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {}

                public void onPageScrollStateChanged(int state) {}
            });

            SettingsDatabase.INSTANCE.addStopwatchTime("2");

            cmdOrder = findViewById(R.id.ActSelectArticle_cmdOrder);
            // In direct payment mode the order button carries the pay caption, because a
            // successful send then goes on to payment.
            if(inDirectPaymentMode())
            {
                cmdOrder.setForcedText(getString(R.string.select_TG_act_Paycat1));
            }
            else
            {
                cmdOrder.setForcedText(getString(R.string.cmdCaption_SelectArticleScreen_Ordercat1));
            }
            // Math.max keeps the longest caption seen so far; the stop button's caption is folded
            // in the same way.
            iMaxTextLength = Math.max(iMaxTextLength, cmdOrder.getText().toString().length());
            cmdOrder.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // When the lock is already held the click is dropped with only a console
                    // message; cmdOrder_onClick runs while holding the lock.
                    if (tryAndSetInterfaceLock())
                    {
                        cmdOrder_onClick();
                    }
                    else
                    {
                        System.out.println("ARTICLE_SELECTION_SCREEN IS LOCKED");
                    }
                }
            });


            SettingsDatabase.INSTANCE.addStopwatchTime("3");

            cmdStop = findViewById(R.id.ActSelectArticle_cmdStop);
            iMaxTextLength = Math.max(iMaxTextLength, cmdStop.getText().toString().length());
            cmdStop.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    if (tryAndSetInterfaceLock())
                    {
                        cmdStop_onClick();
                    }
                    else
                    {
                        System.out.println("ARTICLE_SELECTION_SCREEN IS LOCKED");
                    }
                }
            });
            SettingsDatabase.INSTANCE.addStopwatchTime("4");
        }
        catch(Exception e)
        {
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }

        SettingsDatabase.INSTANCE.addStopwatchTime("pre super onCreate");
        // The base class's onCreate is only reached after the layout and the listeners have been
        // set up.
        super.onCreate(savedInstanceState);
        SettingsDatabase.INSTANCE.addStopwatchTime("post super onCreate");

        //<<<<DEBUG>>>>
        SettingsDatabase.INSTANCE.startStopwatchTimesActivity(getApplicationContext());
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // NFC listening is active only between onResume and onPause, which stops it again.
        this.nfcListener.startNFCListening();

        // The runnable picks the starting page 200 ms after resume; onPause removes it so it
        // cannot fire on a paused screen.
        this.mHandler.postDelayed(this.myRunnable, 200);

        String defaultTitle = this.getString(R.string.bestellen);
        String title;
        // With table selection allowed the title includes the current table number, formatted into
        // the bestellen_tafel_x string; otherwise the plain title is used.
        if(SettingsDatabase.INSTANCE.getTerminalSettings().allowTableSelection())
        {
            title = String.format(this.getString(R.string.bestellen_tafel_x), SettingsDatabase.INSTANCE.getCurrentTableNumber().toString());
        }
        else
        {
            title = defaultTitle;
        }
        this.setTitle(SettingsDatabase.INSTANCE.getProgramTitle(this.getApplicationContext(), title));
    }

    /**
     * Jumps to the overview (page 1) when isGoToOrderOverview is set and the buffer holds at least
     * one line, else to the PLU page (2) when that is the stored default, else leaves the pager on
     * page 0; the swipe hint then gets the resulting page and the page count.
     */
    private final Runnable myRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            OrderBuffer buffer = SettingsDatabase.INSTANCE.getOrderBuffer();

            if(SettingsDatabase.INSTANCE.isGoToOrderOverview() && buffer.getArticleOrderedCount() > 0)
            {
                mainViewPager.setCurrentItem(1, true);
            }
            else if ("plu".equals(SettingsDatabase.INSTANCE.getDefaultOrderPage()))
            {
                mainViewPager.setCurrentItem(2, true);
            }

            SettingsDatabase.INSTANCE.showSwipeHint(mainViewPager.getCurrentItem(), mainViewPagerAdapter.getCount());
        }
    };

    @Override
    protected void onPause()
    {
        super.onPause();

        // Paired with startNFCListening in onResume.
        this.nfcListener.stopNFCListening();

        // Cancels a pending page jump if the screen pauses within 200 ms of resuming.
        this.mHandler.removeCallbacks(this.myRunnable);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // Table tags are ignored on this screen; a relation tag is stored on the buffer only when
        // the buffer already has table info, and then the article fragment is told to show the
        // relation name.
        this.nfcListener.handleIntent(intent, new HandleNfcResultListener() {
            @Override
            public void onSelectTable(TableNumber tableNumber)
            {
                //Nothing
            }

            @Override
            public void onSelectRelation(long relationNumber, String name)
            {
                OrderBuffer buffer = SettingsDatabase.INSTANCE.getOrderBuffer();

                if(buffer.getTableInfo() != null)
                {
                    buffer.setRelationNumber(relationNumber, name);

                    //Trigger refresh
                    mainViewPagerAdapter.getArticleSelectionScreen_Fragment().setRelation(name);
                }
            }
        });
    }

    /**
     * Called with the interface lock held. Guest data counts as missing when asking is enabled and
     * no number was entered (below 0), or when it is required and the number is 0 or less; for
     * example, 0 guests passes "ask" but fails "require".
     */
    public void cmdOrder_onClick()
    {
        SettingsDatabase.INSTANCE.addStopwatchTime("Klik op BESTEL");

        //Nagaan of het aantal personen (verplicht) ingevuld moet worden
        boolean bMissingTableData = false;

        if (SettingsDatabase.INSTANCE.getTerminalSettings().askForNumberOfGuests() && SettingsDatabase.INSTANCE.getOrderBuffer().getNumberOfGuests() < 0)
        {
            bMissingTableData = true;
        }

        if (SettingsDatabase.INSTANCE.getTerminalSettings().requireNumberOfGuests() && SettingsDatabase.INSTANCE.getOrderBuffer().getNumberOfGuests() <= 0)
        {
            bMissingTableData = true;
        }

        if (bMissingTableData)
        {
            // The lock stays held while the popup is open; TablePropertiesPopupInterface_close
            // releases it, or TablePropertiesPopupInterface_ok re-runs this method with it still
            // held.
            bPopupDuringOrder = true;
            TablePropertiesPopupInterface_open(TablePropertiesDialogPagerAdapter.enumToIdx(TablePropertiesDialogPagerAdapter.TablePropertiesDialogPages.NUMBER_OF_GUESTS));
            if (SettingsDatabase.INSTANCE.getTerminalSettings().requireNumberOfGuests())
            {
                SettingsDatabase.INSTANCE.showToast(getString(R.string.guests_is_required), getApplicationContext());
            }
        }
        else if (!orderBuffer.hasChanged())
        {
            // Nothing new to send, so the lock is released here rather than by a send callback.
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.showToast(getString(R.string.nog_niets_aangeslagen), getApplicationContext());
        }
        else
        {
            // The lock stays held until SendOrderToServer_onComplete handles the result.
            new SendOrderToServerAsyncTask(this).execute("");
        }
    }

    /**
     * Stops the message-checking thread before returning to login, and finishes this screen.
     */
    private void loadLoginScreen()
    {
        SettingsDatabase.INSTANCE.stopCheckingForMessagesThread();
        Intent activityIntent = new Intent(getApplicationContext(), LoginActivity.class);
        startActivity(activityIntent);
        finish();
    }

    private void loadTableSelectionScreen()
    {
        Intent activityIntent = new Intent(getApplicationContext(), TableGroupSelectionScreenActivity.class);
        // CLEAR_TOP reuses an existing table-selection activity lower in the stack and removes the
        // activities above it.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(activityIntent);
        finish();
    }

    /**
     * Fetches the table info for the terminal's configured direct payment table; the result
     * arrives in GetTableInfoAttemptCompleted.
     */
    private void loadPayScreen()
    {
        new GetTableInfoAsyncTask(this, false).execute(SettingsDatabase.INSTANCE.getTerminalSettings().getDirectPaymentModeTableNumber());
    }

    @Override
    public void GetTableInfoAttemptCompleted(TableInfo result)
    {
        // Only when the fetched table info loads into the order buffer does the payment screen
        // open and this screen finish; otherwise the user stays here.
        if(SettingsDatabase.INSTANCE.addTableInfoAndLoadIntoOrderBuffer(result))
        {
            Intent popActivityIntent = new Intent(this.getApplicationContext(), PayExtendedActivity.class);
            popActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(popActivityIntent);
            finish();
        }

        // Released on both outcomes.
        clearInterfaceLock();
    }

    /**
     * This is also reached from the back button, which takes the interface lock first as well.
     */
    private void cmdStop_onClick()
    {
        try
        {
            // Yes: logMistake must return 0 before the table is released and the screen left; any
            // other result shows a toast and keeps the order. No: just unlock. Both answers
            // release the lock.
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    switch(which)
                    {
                        case DialogInterface.BUTTON_POSITIVE:
                            if (SettingsDatabase.INSTANCE.logMistake(SettingsDatabase.INSTANCE.getOrderBuffer()) == 0)
                            {
                                //Lock vrijgeven
                                SettingsDatabase.INSTANCE.releaseTable(SettingsDatabase.INSTANCE.getOrderBuffer().getTableNumber());

                                if(! SettingsDatabase.INSTANCE.getTerminalSettings().allowTableSelection())
                                {
                                    loadLoginScreen();
                                }
                                else
                                {
                                    loadTableSelectionScreen();
                                }
                            }
                            else
                            {
                                SettingsDatabase.INSTANCE.showToast(getString(R.string.unable_to_cancel_order), getApplicationContext());
                            }
                            clearInterfaceLock();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            clearInterfaceLock();
                            break;
                    }
                }
            };

            // A missing buffer is thrown as an exception so the catch below logs it.
            OrderBuffer buffer = SettingsDatabase.INSTANCE.getOrderBuffer();
            if(buffer == null)
            {
                throw new Exception("orderBuffer bestaat niet.");
            }

            //Nagaan of er al iets besteld is
            boolean bNewArticlesOrdered = false;
            // Any line whose newly ordered count is non-zero, negative counts included, means this
            // visit has already added something.
            for(int i = 0; i < buffer.getArticleOrderedCount(); i++)
            {
                if (buffer.getArticleOrdered(i).getNewlyOrderedCount().compareTo(BigDecimal.ZERO) != 0)
                {
                    bNewArticlesOrdered = true;
                }
            }

            if (bNewArticlesOrdered)
            {
                // After a failed send bLimitCancel is false, so cancelling is allowed again even
                // when the terminal always creates counter lines.
                if (bLimitCancel && SettingsDatabase.INSTANCE.getTerminalSettings().alwaysCreateCounterLine())
                {
                    SettingsDatabase.INSTANCE.showToast(getString(R.string.order_already_started_cannot_stop), getApplicationContext());
                    clearInterfaceLock();
                }
                else
                {
                    // The dialog is not cancelable, so only the yes or no button can end it, and
                    // both release the lock.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.do_you_want_to_cancel_order).setPositiveButton(R.string.yes, dialogClickListener)
                            .setNegativeButton(R.string.no, dialogClickListener).setCancelable(false).show();
                }
            }
            else
            {
                //Lock vrijgeven
                SettingsDatabase.INSTANCE.releaseTable(SettingsDatabase.INSTANCE.getOrderBuffer().getTableNumber());

                // Nothing new was added, so the table is released and the screen is left without
                // asking.
                if(! SettingsDatabase.INSTANCE.getTerminalSettings().allowTableSelection())
                {
                    loadLoginScreen();
                }
                else
                {
                    loadTableSelectionScreen();
                }
                clearInterfaceLock();

                finish();
            }
        }
        catch(Exception e)
        {
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }
    }

    /**
     * A result of 0 or more counts as success; only exactly 0 shows the "order placed" toast.
     * Negative results show a queued error message.
     */
    public void SendOrderToServer_onComplete(int iServerResult)
    {
        try
        {
            if(iServerResult >= 0)
            {
                if(iServerResult == 0)
                {
                    SettingsDatabase.INSTANCE.showToast(getString(R.string.order_placed), getApplicationContext());
                }

                // Direct payment starts the async table-info fetch for the payment screen;
                // otherwise the user returns to table selection.
                if(inDirectPaymentMode())
                {
                    loadPayScreen();
                }
                else
                {
                    SettingsDatabase.INSTANCE.addStopwatchTime("Tafelkeuze inladen");
                    loadTableSelectionScreen();
                }

                finish();
            }
            else
            {
                // The next toast message queued in SettingsDatabase is preferred, and an empty
                // string falls back to the generic send-failure text.
                SettingsDatabase.INSTANCE.addStopwatchTime("Foutmelding tonen");

                String toastMessage = SettingsDatabase.INSTANCE.getNextToastMessage();
                if(toastMessage.length() == 0)
                {
                    toastMessage = getString(R.string.something_went_wrong_while_sending_order);
                }

                SettingsDatabase.INSTANCE.showToast(toastMessage, getApplicationContext());
                clearInterfaceLock();
                // After a failed send, cancelling via stop is no longer blocked by the
                // counter-line setting.
                bLimitCancel = false;
            }
        }
        catch(Exception e)
        {
            SettingsDatabase.INSTANCE.addStopwatchTime("Exception");
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }

        //<<<<DEBUG>>>>
        SettingsDatabase.INSTANCE.startStopwatchTimesActivity(getApplicationContext());
    }

    /**
     * Returns false without showing anything for text lines and for articles with component
     * articles. Otherwise it passes the next preparation group index, -1 as ORDEREDARTINDEX and
     * the line being built to the dialog, and returns true; an exception is logged and gives
     * false.
     */
    private boolean showPrepMethodPopup()
    {
        boolean bPopupShown = false;

        try
        {
            if(orderedArticle.isTextLine())
            {
                return bPopupShown;
            }
            if(orderedArticle.hasComponentArticles())
            {
                return bPopupShown;
            }

            // The dialog gets the line as a parcelable and returns its own copy through
            // SelectPreparationMethod_onSelected, which replaces orderedArticle with it.
            Bundle bundle = new Bundle();
            bundle.putInt("PREPGRINDEX", iPreparationGroupIndex);
            bundle.putInt("ORDEREDARTINDEX", -1);
            bundle.putParcelable("ARTORDERED", orderedArticle);
            prepMethodPopup = new SelectPreparationMethodDialogFragment();
            prepMethodPopup.setArguments(bundle);
            prepMethodPopup.show(fm, "");

            bPopupShown = true;
        }
        catch(Exception e)
        {
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }

        return bPopupShown;
    }

    /**
     * Only one price dialog at a time: while the field still references one, a new request does
     * nothing. Every InputPrice callback clears the field again.
     */
    private void showInputPricePopup(ArticleSpecialPrice.ArticleSpecialPriceTypes priceType)
    {
        try
        {
            if (inputPricePopup == null)
            {
                Bundle bundle = new Bundle();
                bundle.putParcelable("ARTORDERED", orderedArticle);
                inputPricePopup = new InputPriceDialogFragment();
                inputPricePopup.setArguments(bundle);
                inputPricePopup.show(fm, "");
            }
        }
        catch (Exception e)
        {
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }
    }

    /**
     * Entry point for an article tap or a PLU hit. It takes the lock, handles the free-text and
     * table-comment cases, builds a new line and adds it to the buffer, then either hands off to a
     * price or preparation dialog, applies the selection as a preparation method to the selected
     * overview line, or commits the line and notifies the pager.
     */
    public void showArticleFragment_Article_onSelect(long lArticleNr, String strText, boolean bAskForText, boolean bApplyPrepMethod, boolean bTableComment, BigDecimal count)
    {
        try
        {
            //Controleren om te voorkomen dat de gebruiker een artikel besteld terwijl er al een aan het bestellen is
            if (!tryAndSetInterfaceLock()) { return; }

            MplusArticle article = SettingsDatabase.INSTANCE.getArticle(lArticleNr);

            // With no article, no text, and no text or comment request, there is nothing to add;
            // the throw lands in the catch, which unlocks and logs.
            if(article == null  &&  strText.length() == 0  &&  ! bAskForText  &&  ! bTableComment)
            {
                throw new Exception("article == null && strText.isEmpty() && ! bAskForText");
            }

            // Free-text lines are refused before anything touches the buffer.
            if (bAskForText)
            {
                SettingsDatabase.INSTANCE.showToast(getString(R.string.not_yet_possible_to_enter_free_text_line), getApplicationContext());
                clearInterfaceLock();
                return;
            }

            // A table comment adds no line: the text is toggled on the buffer's table comment,
            // with a toast for added or removed and no toast for any other result.
            if (bTableComment)
            {
                OrderBuffer.ToggleTableCommentResult result = orderBuffer.toggleTableComment(strText);

                if (result == OrderBuffer.ToggleTableCommentResult.TOGGLE_TABLE_COMMENT_ADDED)
                {
                    SettingsDatabase.INSTANCE.showToast(String.format(getString(R.string.x_added_to_table_comment), strText), SettingsDatabase.INSTANCE.getContext());
                }

                if (result == OrderBuffer.ToggleTableCommentResult.TOGGLE_TABLE_COMMENT_REMOVED)
                {
                    SettingsDatabase.INSTANCE.showToast(String.format(getString(R.string.x_removed_from_table_comment), strText), SettingsDatabase.INSTANCE.getContext());
                }

                clearInterfaceLock();
                return;
            }

            orderedArticle = new ArticleOrdered();

            orderedArticle.setArticleNumber(lArticleNr);

            // Without an article only the description is set from strText, so price, special price
            // and course keep the defaults of ArticleOrdered.
            if (article != null)
            {
                orderedArticle.setPriceIncl(article.getPriceIncl(false));
                orderedArticle.setArticleSpecialPrice(article.getArticleSpecialPrice());
                orderedArticle.setCourseNumber(article.getCourseNumber());
                orderedArticle.setDescription(article.getDescription());
            }
            else
            {
                //Reeds bevestigd dat article == null en strText méér dan 0 characters is
                orderedArticle.setDescription(strText);
            }
            // The count comes from the caller; the PLU path passes on its own count argument.
            orderedArticle.setNewlyOrderedCount(count);

            //Componentartikelen van het artikel als bewerkingsmethoden toevoegen
            if (article != null)
            {
                // Component articles become preparation methods of the line, except an entry
                // carrying the line's own article number; for example, article 100 with components
                // 100, 205 and 310 gets 205 and 310.
                ArrayList<ComponentArticle> componentArticles = article.getComponentArticles();

                for (int i = 0; i < componentArticles.size(); i++)
                {
                    ComponentArticle componentArticle = componentArticles.get(i);

                    //Niet het artikel zelf als bewerkingsmethode toevoegen
                    if (componentArticle.getArticleNumber() != orderedArticle.getArticleNumber())
                    {
                        orderedArticle.addPreparationMethod(componentArticle);
                    }
                }
            }

            // Every new article starts its preparation dialogs at group 0.
            iPreparationGroupIndex = 0;

            // The line is added to the buffer before any dialog; the cancel paths below call
            // clearBuffer and the finished paths call commit.
            if(! orderBuffer.addItemOrdered(orderedArticle) )
            {
                //Artikel kon niet aan de bestelbuffer worden toegevoegd
                SettingsDatabase.INSTANCE.showToast(SettingsDatabase.INSTANCE.getNextToastMessage(), getApplicationContext());
                clearInterfaceLock();
                return;
            }


            //Vraag om vrije prijs geplaatst?
            if (!bApplyPrepMethod && article != null)
            {
                // The four ask-price types open the price dialog. The method returns with the lock
                // still held, and the InputPrice callbacks release it.
                if (article.getArticleSpecialPrice().getArticleSpecialPriceType() == ArticleSpecialPrice.ArticleSpecialPriceTypes.PRICE_ASK_POSITIVE
                    || article.getArticleSpecialPrice().getArticleSpecialPriceType() == ArticleSpecialPrice.ArticleSpecialPriceTypes.PRICE_ASK_POSITIVE_NO_POPUP
                    || article.getArticleSpecialPrice().getArticleSpecialPriceType() == ArticleSpecialPrice.ArticleSpecialPriceTypes.PRICE_ASK_NEGATIVE
                    || article.getArticleSpecialPrice().getArticleSpecialPriceType() == ArticleSpecialPrice.ArticleSpecialPriceTypes.PRICE_ASK_NEGATIVE_NO_POPUP)
                {
                    showInputPricePopup(article.getArticleSpecialPrice().getArticleSpecialPriceType());
                    return;
                }
            }


            if (!bApplyPrepMethod && article != null)
            {
                // Preparation groups of the article itself, shown immediately. The lock is
                // released as soon as the dialog is shown, and the choice comes back in
                // SelectPreparationMethod_onSelected.
                if (article.getPreparationGroupsCount() > 0 && article.isShowPreparationMethodsDirectly() && !orderedArticle.isTextLine() && !orderedArticle.hasComponentArticles() && article != null)
                {
                    article.isShowPreparationMethodsPerGroup();

                    showPrepMethodPopup();

                    clearInterfaceLock();
                    return;
                }
            }

            //Checken op bewerkingsmethoden in de omzetgroep.
            if (!bApplyPrepMethod && article != null)
            {
                // Otherwise the preparation groups of the article's turnover group decide whether
                // the dialog is shown; a turnover group of 0 or less skips this check.
                if (article.getTurnoverGroup() > 0 && SettingsDatabase.INSTANCE.getArticleGroupByGroupNr(article.getTurnoverGroup()).GetPreparationGroupCount() > 0 && !orderedArticle.isTextLine() && !orderedArticle.hasComponentArticles() && article != null)
                {
                    showPrepMethodPopup();

                    clearInterfaceLock();
                    return;
                }
            }

            // Here the tapped article is itself the preparation method, and it goes onto the line
            // selected in the overview. That line must have a non-zero article number and nothing
            // previously ordered; each refusal shows a toast, clears the buffer and unlocks.
            if(bApplyPrepMethod)
            {
                ArticleOrdered alreadyOrdered = orderBuffer.getOverviewSelectedArticleOrdered();

                if (alreadyOrdered != null)
                {
                    if (alreadyOrdered.getArticleNumber() == 0)
                    {
                        SettingsDatabase.INSTANCE.showToast(getString(R.string.prep_method_can_only_be_applied_to_articles), getApplicationContext());
                        orderBuffer.clearBuffer();
                        clearInterfaceLock();
                        return;
                    }
                    else
                    {
                        if(alreadyOrdered.getPreviouslyOrderedCount().compareTo(BigDecimal.ZERO) > 0)
                        {
                            //Een preparation method kan alléén worden toegevoegd aan een nog niet eerder besteld artikel
                            SettingsDatabase.INSTANCE.showToast(getString(R.string.prep_methods_of_already_ordered_articles_cannot_be_changed), getApplicationContext());
                            orderBuffer.clearBuffer();
                            clearInterfaceLock();
                            return;
                        }

                        //Splitlijn bij prepmethod?
                        if(SettingsDatabase.INSTANCE.getTerminalSettings().getSplitLineOnAddPreparationMethod() && alreadyOrdered.getNewlyOrderedCount().compareTo(BigDecimal.ONE) > 0)
                        {
                            //Maak kopie van het overige aantal artikelen
                            ArticleOrdered splitLine = alreadyOrdered.copy(false);

                            //Het originele artikel heeft een ander aantal nu
                            alreadyOrdered.setNewlyOrderedCount(alreadyOrdered.getNewlyOrderedCount().subtract(BigDecimal.ONE));
                            // Split example: a selected line with 3 new items becomes 2 without
                            // the method, plus a new line of 1 that carries it. With the setting
                            // off, or a count of 1 or less, the method goes onto the whole
                            // existing line.
                            alreadyOrdered.setChanged(true);

                            //En de split line heeft 1 stuks artikel
                            splitLine.setPreviouslyOrderedCount(BigDecimal.ZERO);
                            // The split line is marked as entirely new, so it carries no
                            // previously ordered quantity copied from the original.
                            splitLine.setNewlyOrderedCount(BigDecimal.ONE);
                            splitLine.setChanged(true);

                            //Simuleer toevoeging van prep method
                            splitLine.addPreparationMethod(orderedArticle);

                            //Voeg splitline toe aan bestelling
                            if(orderBuffer.addItemOrdered(splitLine))
                            {
                                //Bestelling eerst committen
                                orderBuffer.commit();
                            }
                            else
                            {
                                //Artikel kon niet aan de bestelbuffer worden toegevoegd
                                SettingsDatabase.INSTANCE.showToast(SettingsDatabase.INSTANCE.getNextToastMessage(), getApplicationContext());
                            }
                        }
                        else
                        {
                            //Voeg toe aan bestaande invoer
                            alreadyOrdered.addPreparationMethod(orderedArticle);
                        }

                        //Overzicht: laat bestelling op het scherm zien
                        mainViewPagerAdapter.setNotification("ARTNR\t" + orderedArticle.getArticleNumber() + "\tCOUNT\t1" + "\tPRICE\t" + orderedArticle.getPricePlusPrepMethods(SettingsDatabase.INSTANCE.getOrderBuffer().getVatMethod().getVatMethodType()) + "\tTEXT\t" + strText);
                        // The notification reports count 1 and the price of the method line; the
                        // adapter is refreshed right after so the pages show it.
                        mainViewPagerAdapter.notifyDataSetChanged();

                        //Buffer leegmaken
                        orderBuffer.clearBuffer();

                        // The lock is released here, after the buffer is cleared.
                        clearInterfaceLock();
                        return;
                    }
                }
                else
                {
                    SettingsDatabase.INSTANCE.showToast(getString(R.string.first_select_article_to_apply_prep_method), getApplicationContext());
                    orderBuffer.clearBuffer();
                    clearInterfaceLock();
                    return;
                }
            }

            //Bijhouden hoe vaak hetzelfde artikel achter elkaar is besteld
            if(previousOrderedArticle == null)
            {
                // Repeat counter: the same article again (compareTo returns 0) increments the
                // count, while a different article restarts it at 1. For example, three taps on
                // one article report COUNT 1, 2 and 3.
                previousOrderedArticle = orderedArticle;
                lArticleNumberOfLastArticle = previousOrderedArticle.getArticleNumber();
                iOrderedCountOfLastArticle = 1;
            }
            else if(orderedArticle.compareTo(previousOrderedArticle) == 0)
            {
                iOrderedCountOfLastArticle = iOrderedCountOfLastArticle + 1;
            }
            else
            {
                previousOrderedArticle = orderedArticle;
                lArticleNumberOfLastArticle = previousOrderedArticle.getArticleNumber();
                iOrderedCountOfLastArticle = 1;
            }

            //Bericht in zowel het overzicht als de buffer toevoegen waarin duidelijk wordt weergeven dat het artikel besteld is
            orderBuffer.commit();
            // The notification is a tab-separated list of ARTNR, COUNT, PRICE and TEXT pairs; the
            // price includes preparation methods, calculated for the buffer's VAT method type.
            mainViewPagerAdapter.setNotification("ARTNR\t" + lArticleNumberOfLastArticle + "\tCOUNT\t" + iOrderedCountOfLastArticle + "\tPRICE\t" + orderedArticle.getPricePlusPrepMethods(orderBuffer.getVatMethod().getVatMethodType()) + "\tTEXT\t" + strText);
            mainViewPagerAdapter.notifyDataSetChanged();

            clearInterfaceLock();
        }
        catch(Exception e)
        {
            // The lock is released before logging, so an unexpected failure does not leave the
            // screen locked.
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }
    }

    /**
     * Looks up the PLU and, when it is found, orders it like a tap with no text. A
     * MultiplePLUException from the lookup propagates to the caller, and a null return means no
     * article matched.
     */
    public MplusArticle showArticleFragment_FindPLU(String strPLU, BigDecimal count) throws MultiplePLUException
    {
        MplusArticle article = SettingsDatabase.INSTANCE.getArticleByPLU(strPLU);
        if (article != null)
        {
            showArticleFragment_Article_onSelect(article.getArticleNumber(), "", false, false, false, count);
        }

        return article;
    }

    /**
     * Releases the lock, then dismisses and forgets the price dialog, so the next price request
     * can open a new one.
     */
    public void InputPriceFragmentInterface_onOk(BigDecimal decPrice, String strDescription)
    {
        clearInterfaceLock();

        if (inputPricePopup != null) inputPricePopup.dismiss();
        inputPricePopup = null;
    }

    /**
     * Handled exactly like the two-argument onOk above: unlock, dismiss, forget the dialog.
     */
    public void InputPriceFragmentInterface_onOkSingle(BigDecimal decPrice, String strDescription)
    {
        clearInterfaceLock();

        if (inputPricePopup != null) inputPricePopup.dismiss();
        inputPricePopup = null;
    }

    /**
     * Continuation of a price-ask selection. A null line means the price entry was abandoned.
     * Otherwise the returned line replaces orderedArticle, and then either the article's own
     * preparation dialog follows or the line is committed with the repeat counter and
     * notification; turnover-group preparation groups are not checked on this path.
     */
    public void InputPriceFragmentInterface_onOk(ArticleOrdered orderedArticle)
    {
        try
        {
            // Abandoned price entry: the buffer is cleared and the screen unlocked.
            if (orderedArticle == null)
            {
                orderBuffer.clearBuffer();

                clearInterfaceLock();

                if (inputPricePopup != null) inputPricePopup.dismiss();
                inputPricePopup = null;
            }
            else
            {
                this.orderedArticle = orderedArticle;

                if (inputPricePopup != null) inputPricePopup.dismiss();
                inputPricePopup = null;

                // The article is looked up again by number so its preparation settings decide the
                // next step.
                MplusArticle article = SettingsDatabase.INSTANCE.getArticle(this.orderedArticle.getArticleNumber());

                //Artikel is geen tekstartikel en heeft geen componentartikelen
                if (article.getPreparationGroupsCount() > 0 && article.isShowPreparationMethodsDirectly() && !this.orderedArticle.isTextLine() && !this.orderedArticle.hasComponentArticles())
                {
                    showPrepMethodPopup();
                }
                else
                {
                    //Bijhouden hoe vaak hetzelfde artikel achter elkaar is besteld
                    if (previousOrderedArticle == null)
                    {
                        previousOrderedArticle = this.orderedArticle;
                        lArticleNumberOfLastArticle = previousOrderedArticle.getArticleNumber();
                        iOrderedCountOfLastArticle = 1;
                    }
                    else if (this.orderedArticle.compareTo(previousOrderedArticle) == 0)
                    {
                        iOrderedCountOfLastArticle = iOrderedCountOfLastArticle + 1;
                    }
                    else
                    {
                        previousOrderedArticle = this.orderedArticle;
                        lArticleNumberOfLastArticle = previousOrderedArticle.getArticleNumber();
                        iOrderedCountOfLastArticle = 1;
                    }

                    //Bericht in zowel het overzicht als de buffer toevoegen waarin duidelijk wordt weergeven dat het artikel besteld is
                    orderBuffer.commit();
                    // Unlike the tap path, this notification carries no TEXT pair.
                    mainViewPagerAdapter.setNotification("ARTNR\t" + lArticleNumberOfLastArticle + "\tCOUNT\t" + iOrderedCountOfLastArticle + "\tPRICE\t" + this.orderedArticle.getPricePlusPrepMethods(orderBuffer.getVatMethod().getVatMethodType()));
                    mainViewPagerAdapter.notifyDataSetChanged();

                    clearInterfaceLock();
                }
            }
        }
        catch(Exception e)
        {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }
    }

    /**
     * Cancelling the price discards the buffer, unlocks the screen and forgets the dialog.
     */
    public void InputPriceFragmentInterface_onCancel()
    {
        orderBuffer.clearBuffer();
        clearInterfaceLock();

        if (inputPricePopup != null) inputPricePopup.dismiss();
        inputPricePopup = null;
    }

    /**
     * Called after each preparation dialog. A null line or group -1 abandons the article.
     * Otherwise the next group index is the reported group plus one, so choosing in group 0 makes
     * the next index 1, and the method either shows the dialog again or commits the line.
     */
    public void SelectPreparationMethod_onSelected(ArticleOrdered orderedArticle, int prepGroupIndex, int prepMethodIndex)
    {
        try
        {
            // Abandoned: buffer cleared, lock released, dialog dismissed.
            if (orderedArticle == null || prepGroupIndex == -1)
            {
                orderBuffer.clearBuffer();
                clearInterfaceLock();

                prepMethodPopup.dismiss();
            }
            else
            {
                this.orderedArticle = orderedArticle;

                //De prepGroupIndex is de prepGroup die *eerder* is geweest
                //Bereken van hieruit de index van de eerstvolgende prepGroup
                iPreparationGroupIndex = prepGroupIndex + 1; //Let op: index is 0-based!

                // The dialog is dismissed before any next dialog is shown, so a new one replaces
                // it in the field.
                if (prepMethodPopup != null)
                {
                    prepMethodPopup.dismiss();
                    prepMethodPopup = null;
                }

                if (prepMethodIndex < 0) //Geen enkele keuze uit deze bewerkingsgroep
                {
                    // A negative method index means no choice was made in this group; the article
                    // is abandoned and the group index reset.
                    orderBuffer.clearBuffer();
                    clearInterfaceLock();
                    iPreparationGroupIndex = 0;

                    if (prepMethodPopup != null)
                    {
                        prepMethodPopup.dismiss();
                        prepMethodPopup = null;
                    }
                }
                else
                {
                    // Article groups decide first, then the turnover group's groups.
                    MplusArticle article = SettingsDatabase.INSTANCE.getArticle(this.orderedArticle.getArticleNumber());

                    int preparationGroupCount = article.getPreparationGroupsCount();

                    // When groups are not shown one by one, a multi-group article counts as one
                    // group; with 3 groups the index reaches 1 after the first dialog and the
                    // article's groups are done.
                    if (!article.isShowPreparationMethodsPerGroup() && preparationGroupCount > 1)
                    {
                        preparationGroupCount = 1;
                    }

                    //Artikel is geen tekstartikel en heeft geen componentartikelen
                    if (iPreparationGroupIndex < preparationGroupCount && !this.orderedArticle.isTextLine() && !this.orderedArticle.hasComponentArticles())
                    {
                        showPrepMethodPopup();
                    }
                    else
                    {
                        //Nagaan of er ook nog 'bewerkingsmethoden' uit de omzetgroep geselecteerd moeten worden
                        int turnoverGroupNr = SettingsDatabase.INSTANCE.getArticle(this.orderedArticle.getArticleNumber()).getTurnoverGroup();
                        // Turnover-group groups continue from the same index. For example, an
                        // article with 1 group and a turnover group with 2 gets a second dialog at
                        // index 1.
                        ArticleGroup turnoverGroup = SettingsDatabase.INSTANCE.getArticleGroupByGroupNr(turnoverGroupNr);

                        int turnoverGroupPreparationGroupsCount;
                        // Without a turnover group, the article's effective group count is reused,
                        // so this check falls through to committing.
                        if (turnoverGroup != null)
                        {
                            turnoverGroupPreparationGroupsCount = turnoverGroup.GetPreparationGroupCount();
                        }
                        else
                        {
                            //Geen omzetgroep: het aantal bewerkingsgroepen van het artikel aanhouden
                            turnoverGroupPreparationGroupsCount = preparationGroupCount;
                        }

                        //Artikel is geen tekstartikel en heeft geen componentartikelen
                        if (iPreparationGroupIndex < turnoverGroupPreparationGroupsCount && !this.orderedArticle.isTextLine() && !this.orderedArticle.hasComponentArticles())
                        {
                            showPrepMethodPopup();
                        }
                        else
                        {
                            //Bijhouden hoe vaak hetzelfde artikel achter elkaar is besteld
                            if (previousOrderedArticle == null)
                            {
                                previousOrderedArticle = this.orderedArticle;
                                lArticleNumberOfLastArticle = previousOrderedArticle.getArticleNumber();
                                iOrderedCountOfLastArticle = 1;
                            }
                            else if (this.orderedArticle.compareTo(previousOrderedArticle) == 0)
                            {
                                iOrderedCountOfLastArticle = iOrderedCountOfLastArticle + 1;
                            }
                            else
                            {
                                previousOrderedArticle = this.orderedArticle;
                                lArticleNumberOfLastArticle = previousOrderedArticle.getArticleNumber();
                                iOrderedCountOfLastArticle = 1;
                            }

                            //Bericht in zowel het overzicht als de buffer toevoegen waarin duidelijk wordt weergeven dat het artikel besteld is
                            orderBuffer.commit();
                            // Same commit and notification as the price path, again without a TEXT
                            // pair.
                            mainViewPagerAdapter.setNotification("ARTNR\t" + lArticleNumberOfLastArticle + "\tCOUNT\t" + iOrderedCountOfLastArticle + "\tPRICE\t" + this.orderedArticle.getPricePlusPrepMethods(orderBuffer.getVatMethod().getVatMethodType()));
                            mainViewPagerAdapter.notifyDataSetChanged();

                            clearInterfaceLock();
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }
    }

    /**
     * A second open request while the popup is still referenced is ignored, so only one popup
     * exists at a time.
     */
    public void TablePropertiesPopupInterface_open(int iCurrentItem)
    {
        if (tablePropertiesPopup == null)
        {
            tablePropertiesPopup = new TablePropertiesDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("iCurrentItem", 1);
            tablePropertiesPopup.setArguments(bundle);
            tablePropertiesPopup.show(fm, "");
        }
    }

    /**
     * Dismisses and forgets the popup, releases the lock only when the popup came from the order
     * flow, and discards the pending values.
     */
    public void TablePropertiesPopupInterface_close()
    {
        if (tablePropertiesPopup != null)
        {
            tablePropertiesPopup.dismiss();
            tablePropertiesPopup = null;
        }

        if (bPopupDuringOrder)
        {
            bPopupDuringOrder = false;
            clearInterfaceLock();
        }

        iNewNumberOfGuests = -1;
        strNewTableDescription = null;
    }

    /**
     * Applies only the values that were actually entered (guests 0 or more, description not null).
     */
    public void TablePropertiesPopupInterface_ok()
    {
        if (iNewNumberOfGuests >= 0)
        {
            SettingsDatabase.INSTANCE.getOrderBuffer().setNewNumberOfGuests(iNewNumberOfGuests);
        }

        if(strNewTableDescription!=null)
        {
            SettingsDatabase.INSTANCE.getOrderBuffer().setNewTableDescription(strNewTableDescription);
        }

        // bPopupDuringOrder is copied and cleared before close, so close does not release the
        // lock; the retried cmdOrder_onClick then runs with the lock still held and may reopen the
        // popup if guest data is still missing.
        boolean bRetryOrder = bPopupDuringOrder;
        bPopupDuringOrder = false;
        TablePropertiesPopupInterface_close();

        if (bRetryOrder)
        {
            cmdOrder_onClick();
        }
    }

    /**
     * Only stored here; it reaches the buffer when ok is pressed.
     */
    public void TablePropertiesPopupInterface_numberOfGuests(int iNewNumberOfGuests)
    {
        this.iNewNumberOfGuests = iNewNumberOfGuests;
    }

    /**
     * Only stored here; it reaches the buffer when ok is pressed.
     */
    public void TablePropertiesPopupInterface_tableDescription(String strTableDescription)
    {
        this.strNewTableDescription = strTableDescription;
    }

    /**
     * Back behaves like the stop button and is ignored while the lock is held.
     */
    @Override
    public void onBackPressed()
    {
        if (tryAndSetInterfaceLock())
        {
            cmdStop_onClick();
        }
    }

    /**
     * The intent flag wins on its own; otherwise the terminal's direct payment mode counts only
     * when it does not allow table selection.
     */
    private boolean inDirectPaymentMode()
    {
        if(bDirectPaymentMode)
        {
            return true;
        }

        if(SettingsDatabase.INSTANCE.getTerminalSettings().isDirectPaymentMode())
        {
            return !SettingsDatabase.INSTANCE.getTerminalSettings().isDirectPaymentModeAllowTableSelection();
        }

        return false;
    }
}
