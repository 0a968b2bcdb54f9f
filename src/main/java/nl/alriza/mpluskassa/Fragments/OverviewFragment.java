/*
 * Shows the lines of the shared order buffer (SettingsDatabase.INSTANCE.orderBuffer) in a list and
 * lets staff change the selected line: change its quantity, open its preparation-method popup, or
 * pick a BPE method, a price or discount, or a course from one of three button strips that open
 * under the list one at a time. Most taps run only if tryAndSetInterfaceLock succeeds and release
 * the lock afterwards, so only one edit runs at a time. Lines that were already ordered are not
 * edited in place; they are split into new lines or countered with reversal lines. The fragment
 * listens to the order buffer only between onResume and onPause, and on each change it recomputes
 * the total label.
 */
package nl.alriza.mpluskassa.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;

import nl.alriza.mpluskassa.Activities.OrderingActivityHelpers.InteractiveAddArticleChecker;
import nl.alriza.mpluskassa.CustomWidgets.CustomFragment;
import nl.alriza.mpluskassa.CustomWidgets.CustomFragmentActivity;
import nl.alriza.mpluskassa.DataClasses.ArticleOrdered;
import nl.alriza.mpluskassa.DataClasses.Authorization;
import nl.alriza.mpluskassa.DataClasses.BpePaymentMethod;
import nl.alriza.mpluskassa.DataClasses.Course;
import nl.alriza.mpluskassa.DataClasses.MplusArticle;
import nl.alriza.mpluskassa.DataClasses.OrderBuffer;
import nl.alriza.mpluskassa.DialogFragments.InputPriceDialogFragment;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.FragmentPagerAdapters.TablePropertiesDialogPagerAdapter;
import nl.alriza.mpluskassa.Interfaces.TablePropertiesPopupInterface;
import nl.alriza.mpluskassa.ListViewAdapters.OrderedItemsAdapter;
import nl.alriza.mpluskassa.R;
import nl.alriza.mpluskassa.SoapObjects.VatMethod;
import nl.alriza.mpluskassa.util.BigDecimalUtil;

/**
 * Acts as the order buffer's change listener, so buffer edits refresh the total. Also acts as the
 * stock-check listener, so an approved quantity increase comes back through
 * onAddArticleCheckSucceeded.
 */
public class OverviewFragment
        extends CustomFragment
        implements OrderBuffer.OnHasChangedListener,
        InteractiveAddArticleChecker.InteractiveAddArticleCheckerListener
{
    Button btnPreparationMethod;
    Button btnBpe;
    Button btnPrice;
    Button btnCourse;
    LinearLayout layoutBpe;
    LinearLayout layoutOverview;
    LinearLayout layoutPrice;
    LinearLayout layoutCourse;
    ImageView imgTableProperties;
    private OrderedItemsAdapter orderedItemsAdapter;
    private ListView orderedItemsListView;
    /**
     * Index of the first course button in the course strip. btnPrevCourse_onClick and
     * btnNextCourse_onClick move it, and updateCourseList clamps it to the course list when it
     * builds the strip.
     */
    int courseButtonsOffset = 0;

    /**
     * The host activity, which opens the table-properties popup. It is set in onCreate.
     */
    TablePropertiesPopupInterface tablePropertiesPopupInterfaceListener;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The cast needs the host activity to implement TablePropertiesPopupInterface; otherwise
        // it throws ClassCastException when the fragment is created.
        this.tablePropertiesPopupInterfaceListener = (TablePropertiesPopupInterface)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.activity_overview, container, false);

        this.layoutOverview = (LinearLayout)view.findViewById(R.id.ActOverview_llOverviewWrapper);
        this.layoutBpe = (LinearLayout)view.findViewById(R.id.ActOverview_llBpeList);
        this.layoutPrice = (LinearLayout)view.findViewById(R.id.ActOverview_llPriceList);
        this.layoutCourse = (LinearLayout)view.findViewById(R.id.ActOverview_llCourseList);

        this.orderedItemsListView = (ListView)view.findViewById(R.id.ActOverview_lvOverview);
        // The adapter reads straight from the shared order buffer, so selections made here are the
        // same ones that getSelectedArticleOrdered returns in the button handlers.
        this.orderedItemsAdapter = new OrderedItemsAdapter(
                view.getContext(),
                OrderedItemsAdapter.WhichActivity.Ordering,
                SettingsDatabase.INSTANCE.getOrderBuffer(),
                true
        );
        this.orderedItemsListView.setAdapter(this.orderedItemsAdapter);
        this.orderedItemsAdapter.setPreviouslyOrderedMarker("");

        this.orderedItemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A short tap only moves the selection. The button handlers act on the line
                // selected here.
                orderedItemsAdapter.selectPosition(position);
                orderedItemsAdapter.notifyDataSetChanged();
            }
        });

        this.orderedItemsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long tap selects the line with the extra false argument and then opens the
                // preparation-method popup for it straight away, as the button would.
                orderedItemsAdapter.selectPosition(position, false);
                orderedItemsAdapter.notifyDataSetChanged();

                btnPrepMethod_onClick();

                return true;
            }
        });

        this.orderedItemsAdapter.notifyDataSetChanged();

        this.imgTableProperties = (ImageView)view.findViewById(R.id.act_articleoverview_imgvTableProperties);

        this.imgTableProperties.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgvTableProperties_onClick();
            }
        });

        Button btnIncrease = (Button)view.findViewById(R.id.ActOverview_CmdIncrease);
        btnIncrease.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // If another action holds the interface lock, the tap is dropped, not queued. The
                // lock is released as soon as the handler returns.
                if (tryAndSetInterfaceLock())
                {
                    btnIncrease_onClick();
                    clearInterfaceLock();
                }
            }
        });

        Button btnDecrease = (Button)view.findViewById(R.id.ActOverview_CmdReduce);
        btnDecrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tryAndSetInterfaceLock()) {
                    btnDecrease_onClick();
                    clearInterfaceLock();
                }
            }
        });

        this.btnPreparationMethod = (Button)view.findViewById(R.id.ActOverview_CmdPrepMethod);
        btnPreparationMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnPrepMethod_onClick();
            }
        });

        this.btnBpe = (Button)view.findViewById(R.id.ActOverview_CmdBpe);
        btnBpe.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                if (tryAndSetInterfaceLock()) {
                    btnBpe_onClick(view);
                    clearInterfaceLock();
                }
            }
        });

        this.btnPrice = (Button)view.findViewById(R.id.ActOverview_CmdPrice);
        btnPrice.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                if (tryAndSetInterfaceLock())
                {
                    btnPrice_onClick(view);
                    clearInterfaceLock();
                }
            }
        });

        this.btnCourse = (Button)view.findViewById(R.id.ActOverview_CmdCourse);
        btnCourse.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                if (tryAndSetInterfaceLock())
                {
                    btnCourse_onClick(view);
                    clearInterfaceLock();
                }
            }
        });

        // Visibility is set before the strips are filled. The three strips are built here from the
        // current settings lists, and only the course strip is rebuilt later, when its paging
        // buttons are tapped.
        applyShowOnlyQuantityButtons();

        updateCourseList();
        UpdateBpeList();
        updatePriceList();
        updateTotalLabel();

        return view;
    }

    private void applyShowOnlyQuantityButtons()
    {
        // INVISIBLE rather than GONE keeps the hidden buttons' space, so the quantity buttons keep
        // their size and position in either mode.
        int visibility = SettingsDatabase.INSTANCE.terminalSettings.isOnlyQuantityButtons()
                ? View.INVISIBLE
                : View.VISIBLE;

        this.btnPreparationMethod.setVisibility(visibility);
        this.btnBpe.setVisibility(visibility);
        this.btnPrice.setVisibility(visibility);
        this.btnCourse.setVisibility(visibility);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Registration lasts only while the fragment is resumed. Buffer changes made while it is
        // paused are not reported, which is why the total is recomputed right after.
        if (SettingsDatabase.INSTANCE.orderBuffer != null)
            SettingsDatabase.INSTANCE.orderBuffer.onHasChangedListeners.add(this);

        updateTotalLabel();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if (SettingsDatabase.INSTANCE.orderBuffer != null)
            SettingsDatabase.INSTANCE.orderBuffer.onHasChangedListeners.remove(this);
    }

    public void imgvTableProperties_onClick()
    {
        // Opens the table-properties popup on the number-of-guests page. The page index comes from
        // TablePropertiesDialogPagerAdapter.enumToIdx.
        if (this.tablePropertiesPopupInterfaceListener != null)
            this.tablePropertiesPopupInterfaceListener.TablePropertiesPopupInterface_open(TablePropertiesDialogPagerAdapter.enumToIdx(TablePropertiesDialogPagerAdapter.TablePropertiesDialogPages.NUMBER_OF_GUESTS));
    }

    public void btnBpeMethod_onClick(View view)
    {
        // The tag is the payment-method string that UpdateBpeList stored on each strip button.
        String bpeMethod = (String)view.getTag();

        // The permission is per method: the Bpe authorization name, a slash and the method string.
        // A missing permission shows a toast and changes nothing.
        if (!SettingsDatabase.INSTANCE.getCurrentEmployee().isAllowed(Authorization.Bpe.toString() + "/" + bpeMethod))
        {
            SettingsDatabase.INSTANCE.showNextToast(getString(R.string.employee_not_authorized), getActivity().getApplicationContext());

            return;
        }

        if (SettingsDatabase.INSTANCE.orderBuffer == null)
            return;

        ArticleOrdered selectedArticleOrdered = SettingsDatabase.INSTANCE.orderBuffer.getSelectedArticleOrdered();
        if (selectedArticleOrdered == null)
            return;

        // Changing an already ordered line needs the EditPreviouslyOrdered permission on top of
        // the BPE permission.
        if (selectedArticleOrdered.isPreviouslyOrdered() && !SettingsDatabase.INSTANCE.getCurrentEmployee().isAllowed(Authorization.EditPreviouslyOrdered))
        {
            SettingsDatabase.INSTANCE.showNextToast(getActivity().getString(R.string.employee_not_authorized), getActivity().getApplicationContext());

            return;
        }

        if (selectedArticleOrdered.isTextLine())
        {
            SettingsDatabase.INSTANCE.showNextToast("Kan BPE van tekstregel niet aanpassen.", getActivity().getApplicationContext());
            return;
        }

        // The branch depends on whether the buffer still has newly ordered units for this line. If
        // it does, the change goes onto those units. If not, the sent line is countered and
        // ordered again with the new BPE.
        if (SettingsDatabase.INSTANCE.orderBuffer.hasNewlyOrdered(selectedArticleOrdered))
        {
            if (selectedArticleOrdered.isPreviouslyOrdered())
            {
                if (selectedArticleOrdered.isNewlyOrdered())
                {
                    SettingsDatabase.INSTANCE.showNextToast(getActivity().getString(R.string.cannot_edit_course_of_existing_line), getActivity().getApplicationContext());
                }
                else
                {
                    // A sent line with no new units of its own is split. The original keeps only
                    // its sent count (newly ordered set to zero), and the copy takes the line's
                    // newly ordered count with no sent count, and carries the new BPE.
                    ArticleOrdered copy = selectedArticleOrdered.copy(false);

                    selectedArticleOrdered.setNewlyOrderedCount(BigDecimal.ZERO);
                    selectedArticleOrdered.setHasChanged(true);
                    copy.setPreviouslyOrderedCount(BigDecimal.ZERO);
                    copy.setBpe(bpeMethod);
                    copy.setHasChanged(true);

                    // If the buffer rejects the copy, the message it queued is shown. The
                    // original's newly ordered count has already been zeroed by then.
                    if (!SettingsDatabase.INSTANCE.orderBuffer.addArticleOrderedFromUI(copy))
                        SettingsDatabase.INSTANCE.showNextToast(SettingsDatabase.INSTANCE.getNextToastMessage());
                }
            }
            else
            {
                // Choosing the BPE the line already has clears it, so each strip button toggles.
                if (selectedArticleOrdered.hasBpe(bpeMethod))
                    selectedArticleOrdered.setBpe(null);
                else if (selectedArticleOrdered.getNewlyOrderedCount().compareTo(BigDecimal.ONE) > 0)
                {
                    // A line of more than one new unit gives up exactly one unit to the new BPE.
                    // For example, 3 newly ordered becomes 2 without a BPE plus a new line of 1
                    // with it.
                    ArticleOrdered copy = selectedArticleOrdered.copy(false);

                    selectedArticleOrdered.subtractFromNewlyOrderedCount(BigDecimal.ONE);
                    selectedArticleOrdered.setHasChanged(true);
                    copy.setPreviouslyOrderedCount(BigDecimal.ZERO);
                    copy.setNewlyOrderedCount(BigDecimal.ONE);
                    copy.setBpe(bpeMethod);
                    copy.setHasChanged(true);

                    if (!SettingsDatabase.INSTANCE.orderBuffer.addArticleOrderedFromUI(copy))
                        SettingsDatabase.INSTANCE.showNextToast(SettingsDatabase.INSTANCE.getNextToastMessage());
                }
                else if (selectedArticleOrdered.getNewlyOrderedCount().compareTo(BigDecimal.ONE) < 0)
                    SettingsDatabase.INSTANCE.showNextToast(getActivity().getString(R.string.cannot_edit_course_of_negative_line));
                else
                {
                    selectedArticleOrdered.setBpe(bpeMethod);
                }
            }
        }
        else {
            // If a line was never sent and has no newly ordered units left, it has been fully
            // countered, so there is nothing to change.
            if (!selectedArticleOrdered.isPreviouslyOrdered()) {
                SettingsDatabase.INSTANCE.showNextToast("De BPE van deze regel mag niet gewijzigd worden, omdat hij volledig is tegengeboekt.", getActivity().getApplicationContext());
                return;
            }

            // A sent line is re-booked in two steps: a reversal copy cancels the old line, then a
            // repeat copy carrying the new BPE is added. Both go through addArticleOrdered, not
            // addArticleOrderedFromUI.
            SettingsDatabase.INSTANCE.orderBuffer.addArticleOrdered(selectedArticleOrdered.copyForReversal());

            ArticleOrdered newOrder = selectedArticleOrdered.copyForRepeat();
            newOrder.setBpe(bpeMethod);
            SettingsDatabase.INSTANCE.orderBuffer.addArticleOrdered(newOrder);
        }

        // Early returns above skip this part, so after a refused change the strip stays open and
        // the total is not recomputed.
        onOrderBufferHasChanged(null);
        // Scrolls the list to one row above the selected line, so the selection stays in view
        // after lines are added.
        this.orderedItemsListView.setSelection(this.orderedItemsAdapter.getSelectedPosition() - 1);

        // The BPE strip is open whenever one of its buttons can be tapped, so this toggle closes
        // it after a choice.
        toggleOptionalButtonList(this.btnBpe);
    }

    public void btnPrevCourse_onClick()
    {
        ArrayList<Course> courses = SettingsDatabase.INSTANCE.getCourses();

        // Going back from offset 2 jumps to 0, mirroring btnNextCourse_onClick. The first page has
        // no "<" button and shows two more courses than the page at offset 1 would need, so offset
        // 1 is skipped.
        if (this.courseButtonsOffset > 0)
        {
            if (this.courseButtonsOffset == 2)
                this.courseButtonsOffset -= 2;
            else
                this.courseButtonsOffset--;

            updateCourseList();
        }
    }

    public void btnNextCourse_onClick()
    {
        ArrayList<Course> courses = SettingsDatabase.INSTANCE.getCourses();
        
        // For example, with 10 courses, offset 0 shows courses 0–6 and ">". A step moves to offset
        // 2, which shows "<", 2–7 and ">". Offset 3 shows "<" and 3–9. Paging stops once the
        // offset reaches the last index.
        if (this.courseButtonsOffset < courses.size() - 1)
        {
            // The first step skips two only when at least three courses exist. Otherwise it moves
            // by one.
            if ((this.courseButtonsOffset == 0) && (this.courseButtonsOffset < courses.size() - 2))
                this.courseButtonsOffset += 2;
            else
                 this.courseButtonsOffset++;

            updateCourseList();
        }
    }

    public void btnCourseNumber_onClick(View view)
    {
        if (SettingsDatabase.INSTANCE.orderBuffer == null)
            return;

        ArticleOrdered selectedArticleOrdered = SettingsDatabase.INSTANCE.orderBuffer.getSelectedArticleOrdered();
        if (selectedArticleOrdered == null)
            return;

        if (selectedArticleOrdered.isPreviouslyOrdered() && !SettingsDatabase.INSTANCE.getCurrentEmployee().isAllowed(Authorization.EditPreviouslyOrdered))
        {
            SettingsDatabase.INSTANCE.showNextToast(getActivity().getString(R.string.employee_not_authorized), getActivity().getApplicationContext());

            return;
        }

        if (selectedArticleOrdered.isTextLine())
        {
            SettingsDatabase.INSTANCE.showNextToast(getActivity().getString(R.string.cannot_edit_course_of_text), getActivity().getApplicationContext());
            return;
        }

        // Uses the buffer's condensed newly ordered count for this line. If nothing new remains
        // (zero or less), the course cannot change, and the toast says whether the line was sent
        // or fully countered.
        if (BigDecimalUtil.lessThanOrIsZero(SettingsDatabase.INSTANCE.orderBuffer.getCondensedNewlyOrderedCount(selectedArticleOrdered)))
        {
            if (selectedArticleOrdered.isPreviouslyOrdered())
                SettingsDatabase.INSTANCE.showNextToast(getActivity().getString(R.string.cannot_edit_course_of_existing_line), getActivity().getApplicationContext());
            else
                SettingsDatabase.INSTANCE.showNextToast(getActivity().getString(R.string.cannot_edit_course_because_line_is_fully_countered), getActivity().getApplicationContext());

            return;
        }

        // The tag is the Integer course number set in updateCourseList. The cast unboxes it.
        int courseNumber = (int)view.getTag();

        if (selectedArticleOrdered.isPreviouslyOrdered())
        {
            if (selectedArticleOrdered.isNewlyOrdered())
            {
                SettingsDatabase.INSTANCE.showNextToast(getActivity().getString(R.string.cannot_edit_course_of_existing_line), getActivity().getApplicationContext());
            }
            else
            {
                // Same split as for BPE: the original keeps its sent count, and the copy takes the
                // new units and the chosen course.
                ArticleOrdered copy = selectedArticleOrdered.copy(false);

                selectedArticleOrdered.setNewlyOrderedCount(BigDecimal.ZERO);
                selectedArticleOrdered.setHasChanged(true);
                copy.setPreviouslyOrderedCount(BigDecimal.ZERO);
                copy.setCourseNumber(courseNumber, true);
                copy.setHasChanged(true);

                if (!SettingsDatabase.INSTANCE.orderBuffer.addArticleOrderedFromUI(copy))
                    SettingsDatabase.INSTANCE.showNextToast(SettingsDatabase.INSTANCE.getNextToastMessage());
            }
        }
        else
        {
            // Tapping the line's current course resets it to course 0.
            if (selectedArticleOrdered.getCourseNumber() == courseNumber)
                selectedArticleOrdered.setCourseNumber(0, true);
            else if (selectedArticleOrdered.getNewlyOrderedCount().compareTo(BigDecimal.ONE) > 0)
            {
                ArticleOrdered copy = selectedArticleOrdered.copy(false);

                selectedArticleOrdered.setNewlyOrderedCount(selectedArticleOrdered.getNewlyOrderedCount().subtract(BigDecimal.ONE));
                selectedArticleOrdered.setHasChanged(true);
                copy.setPreviouslyOrderedCount(BigDecimal.ZERO);
                copy.setNewlyOrderedCount(BigDecimal.ONE);
                copy.setCourseNumber(courseNumber, true);
                copy.setHasChanged(true);

                if (!SettingsDatabase.INSTANCE.orderBuffer.addArticleOrderedFromUI(copy))
                    SettingsDatabase.INSTANCE.showNextToast(SettingsDatabase.INSTANCE.getNextToastMessage());
            }
            else if (selectedArticleOrdered.getNewlyOrderedCount().compareTo(BigDecimal.ONE) < 0)
                SettingsDatabase.INSTANCE.showNextToast(getActivity().getString(R.string.cannot_edit_course_of_negative_line));
            else
                selectedArticleOrdered.setCourseNumber(courseNumber, true);
        }

        onOrderBufferHasChanged(null);
        this.orderedItemsListView.setSelection(this.orderedItemsAdapter.getSelectedPosition() - 1);

        // The course strip is open while its buttons can be tapped, so this closes it after a
        // choice.
        toggleOptionalButtonList(this.btnCourse);
    }

    public void btnIncrease_onClick()
    {
        if (SettingsDatabase.INSTANCE.orderBuffer == null)
            return;

        ArticleOrdered selectedArticleOrdered = SettingsDatabase.INSTANCE.orderBuffer.getSelectedArticleOrdered();
        if (selectedArticleOrdered == null)
            return;

        // Sent lines with a BPE cannot grow. Only their unsent units could be changed.
        if (selectedArticleOrdered.isPreviouslyOrdered() && selectedArticleOrdered.hasBpe())
        {
            SettingsDatabase.INSTANCE.showNextToast(getActivity().getString(R.string.cannot_modify_bpe_line));

            return;
        }

        if (SettingsDatabase.INSTANCE.terminalSettings.alwaysCreateReversalLine())
        {
            BigDecimal countCondensed = SettingsDatabase.INSTANCE.orderBuffer.getCondensedNewlyOrderedCount(selectedArticleOrdered);

            // In return orders with always-create-reversal-line on, increasing a line is refused
            // unless its condensed newly ordered count is negative. So return lines can only move
            // back toward zero, not past it.
            if (!SettingsDatabase.INSTANCE.orderBuffer.isEmpty() && SettingsDatabase.INSTANCE.terminalSettings.alwaysCreateReversalLine() && SettingsDatabase.INSTANCE.orderBuffer.isReturnOrder() && BigDecimalUtil.moreThanOrIsZero(countCondensed))
            {
                SettingsDatabase.INSTANCE.showNextToast(getActivity().getString(R.string.you_cannot_add_in_a_retour_order));
                return;
            }
        }

        // Lines inside a menu only get a warning. The increase still goes ahead.
        if (selectedArticleOrdered.isPartOfMenu())
            SettingsDatabase.INSTANCE.showNextToast(getActivity().getString(R.string.part_of_menu_total_possibly_not_correct_after_save));

        // An article missing from the repository skips the stock check and is increased at once.
        MplusArticle mplusArticle = SettingsDatabase.INSTANCE.articleRepository.get(selectedArticleOrdered.getArticleNumber());
        if (mplusArticle == null) {
            onAddArticleCheckSucceeded(selectedArticleOrdered);

            return;
        }

        // Checks stock for one more unit. This fragment is passed as listener, and its
        // onAddArticleCheckSucceeded does the actual increase.
        InteractiveAddArticleChecker.create(
                selectedArticleOrdered,
                mplusArticle,
                this,
                (CustomFragmentActivity)getActivity()
        ).checkStock(BigDecimal.ONE);
    }

    @Override
    public void onAddArticleCheckSucceeded(ArticleOrdered articleOrdered) {
        // In reversal-line mode, or for a sent line, the extra unit becomes its own new line of 1
        // with the menu cleared. For example, a sent line of 2 stays at 2, and a new line of 1 is
        // added next to it.
        if (SettingsDatabase.INSTANCE.terminalSettings.alwaysCreateReversalLine() || articleOrdered.isPreviouslyOrdered()) {
            ArticleOrdered copy = articleOrdered.copy(false);

            copy.clearMenu();
            copy.setPreviouslyOrderedCount(BigDecimal.ZERO);
            copy.setNewlyOrderedCount(BigDecimal.ONE);
            copy.setHasChanged(true);

            // A rejected line shows the buffer's queued toast and returns without refreshing the
            // total.
            if (!SettingsDatabase.INSTANCE.orderBuffer.addArticleOrderedFromUI(copy)) {
                SettingsDatabase.INSTANCE.showNextToast();

                return;
            }
        } else
            articleOrdered.addToNewlyOrderedCount(BigDecimal.ONE);

        onOrderBufferHasChanged(null);

        orderedItemsListView.setSelection(orderedItemsAdapter.getSelectedPosition() - 1);
    }

    public void btnDecrease_onClick()
    {
        // Any exception from the buffer or the permission checks is logged and swallowed, so the
        // tap does nothing more.
        try {
            OrderBuffer orderBuffer = SettingsDatabase.INSTANCE.orderBuffer;
            if (orderBuffer == null)
                return;

            ArticleOrdered selectedArticleOrdered = orderBuffer.getSelectedArticleOrdered();
            if (selectedArticleOrdered == null)
                return;

            // Sent lines must pass every check in validateReturnOfPreviouslyOrdered before any
            // counting is done.
            if (selectedArticleOrdered.isPreviouslyOrdered()) {
                if (!validateReturnOfPreviouslyOrdered(selectedArticleOrdered)) {
                    return;
                }
            }

            // The count is the condensed total ordered count for this line, including units
            // already sent and units already countered.
            BigDecimal count = orderBuffer.getCondensedTotalOrderedCount(selectedArticleOrdered);

            if (selectedArticleOrdered.isPartOfMenu())
                SettingsDatabase.INSTANCE.showNextToast(getActivity().getString(R.string.part_of_menu_total_possibly_not_correct_after_save));

            if (SettingsDatabase.INSTANCE.terminalSettings.alwaysCreateReversalLine() && !selectedArticleOrdered.isTextLine()) {

                // In reversal-line mode, a normal order cannot drop below zero: with count 0 or
                // 0.5, subtracting one goes negative, so the toast is shown. In a return order, a
                // count of zero or less shows "already deleted" instead.
                if (BigDecimalUtil.lessThanZero(count.subtract(BigDecimal.ONE)) && !orderBuffer.isReturnOrder())
                    SettingsDatabase.INSTANCE.showNextToast(getActivity().getString(R.string.cannot_return_if_normal_order_started));
                else if (BigDecimalUtil.lessThanOrIsZero(count))
                    SettingsDatabase.INSTANCE.showNextToast(getActivity().getString(R.string.this_article_is_already_deleted));
                else if (!SettingsDatabase.INSTANCE.getCurrentEmployee().isAllowedToTableRetour())
                    SettingsDatabase.INSTANCE.showNextToast(getActivity().getString(R.string.employee_not_authorized_to_retour_table_lines));
                else {
                    // Every decrease in this mode, even of unsent units, adds a logged reversal
                    // line of -1 instead of lowering the count.
                    createReversalLine(selectedArticleOrdered, orderBuffer);
                }
            } else if (!selectedArticleOrdered.isTextLine() && (!BigDecimalUtil.isZero(selectedArticleOrdered.getTotalOrderedCount()) || selectedArticleOrdered.isPreviouslyOrdered())) {
                if (BigDecimalUtil.lessThanOrIsZero(count))
                    SettingsDatabase.INSTANCE.showNextToast(getActivity().getString(R.string.this_article_is_already_deleted));
                else {
                    if (!selectedArticleOrdered.isPreviouslyOrdered()) {
                        // An unsent unit is logged as a mistake first. The count is lowered by one
                        // only if logging succeeds, so the log and the order stay consistent.
                        if (SettingsDatabase.INSTANCE.logMistake(selectedArticleOrdered))
                            selectedArticleOrdered.subtractFromNewlyOrderedCount(BigDecimal.ONE);
                        else
                            SettingsDatabase.INSTANCE.showNextToast(getString(R.string.unable_to_register_mistake_try_again));
                    } else
                        if (!SettingsDatabase.INSTANCE.getCurrentEmployee().isAllowedToTableRetour())
                        SettingsDatabase.INSTANCE.showNextToast(getActivity().getString(R.string.employee_not_authorized_to_retour_table_lines));
                    else {
                        createReversalLine(selectedArticleOrdered, orderBuffer);
                    }
                }
            } else
                orderBuffer.removeArticleOrdered(selectedArticleOrdered);

            onOrderBufferHasChanged(null);
            this.orderedItemsListView.setSelection(this.orderedItemsAdapter.getSelectedPosition() - 1);
        }
        catch (Exception e)
        {
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }
    }

    /**
     * Builds a reversal line: a copy with no sent units and -1 newly ordered. For example, a sent
     * line of 2 plus this copy condenses to 1. The copy is added only if logMistake succeeds. If
     * the buffer rejects it, the queued message is shown.
     */
    private void createReversalLine(ArticleOrdered articleOrdered, OrderBuffer orderBuffer) {
        ArticleOrdered copy = articleOrdered.copy(false);
        copy.setPreviouslyOrderedCount(BigDecimal.ZERO);
        copy.setNewlyOrderedCount(BigDecimal.valueOf(-1));
        copy.setHasChanged(true);

        if (SettingsDatabase.INSTANCE.logMistake(copy)) {
            if (!orderBuffer.addArticleOrderedFromUI(copy))
                SettingsDatabase.INSTANCE.showNextToast(SettingsDatabase.INSTANCE.getNextToastMessage());
        } else
            SettingsDatabase.INSTANCE.showNextToast(getString(R.string.unable_to_register_mistake_try_again));
    }

    /**
     * Checks run in a fixed order: edit-previously-ordered permission, negative-count permission,
     * then no sales promotion, no discount and no BPE on the line. The first failure shows its own
     * toast and returns false.
     */
    private boolean validateReturnOfPreviouslyOrdered(ArticleOrdered articleOrdered) {
        if (!SettingsDatabase.INSTANCE.getCurrentEmployee().isAllowed(Authorization.EditPreviouslyOrdered)) {
            SettingsDatabase.INSTANCE.showNextToast(getActivity().getString(R.string.employee_not_authorized));

            return false;
        }

        if (!SettingsDatabase.INSTANCE.getCurrentEmployee().isAllowedToEnterNegativeOrderCounts()) {
            SettingsDatabase.INSTANCE.showNextToast(getActivity().getString(R.string.employee_not_authorized_to_lower_count));

            return false;
        }

        if (articleOrdered.hasSalePromotion()) {
            SettingsDatabase.INSTANCE.showNextToast(getActivity().getString(R.string.cannot_lower_count_of_sales_promotion_line));

            return false;
        }

        if (articleOrdered.hasDiscount()) {
            SettingsDatabase.INSTANCE.showNextToast(getActivity().getString(R.string.cannot_lower_count_of_discounted_line));

            return false;
        }
        if (articleOrdered.hasBpe()) {
            SettingsDatabase.INSTANCE.showNextToast(getActivity().getString(R.string.cannot_modify_bpe_line));

            return false;
        }

        return true;
    }


    public void btnPrepMethod_onClick()
    {
        ArticleOrdered articleOrdered = SettingsDatabase.INSTANCE.getOrderBuffer().getSelectedArticleOrdered();
        if (articleOrdered == null)
            return;

        // Lines whose article is not in the repository get no preparation-method popup, and no
        // message is shown.
        MplusArticle mplusArticle = SettingsDatabase.INSTANCE.articleRepository.get(articleOrdered.getArticleNumber());
        if (mplusArticle == null)
            return;

        ((CustomFragmentActivity) getActivity()).showPreparationMethodPopup(articleOrdered, mplusArticle, null);
    }

    public void btnBpe_onClick(View view) { toggleOptionalButtonList(view); }

    public void btnPrice_onClick(View view)
    {
        try
        {
            // An exception here releases the interface lock and is logged, not thrown. The calling
            // listener then also runs its own clearInterfaceLock.
            toggleOptionalButtonList(view);
        }
        catch (Exception e)
        {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }
    }


    public void btnCourse_onClick(View view) {
        try
        {
            toggleOptionalButtonList(view);
        }
        catch (Exception e)
        {
            clearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }
   }

    public void toggleOptionalButtonList(View caller)
    {
        LinearLayout layoutToShow = null;
        boolean needsToShow = false;

        // The strip to open is chosen by the caller's view id. Each strip is opened only if it is
        // not already visible, so tapping the same button twice closes it.
        if (caller.getId() == R.id.ActOverview_CmdBpe)
        {
            layoutToShow = this.layoutBpe;
            needsToShow = layoutToShow.getVisibility() != View.VISIBLE;
        }
        else if (caller.getId() == R.id.ActOverview_CmdCourse)
        {
            layoutToShow = this.layoutCourse;
            needsToShow = layoutToShow.getVisibility() != View.VISIBLE;
        }
        else if (caller.getId() == R.id.ActOverview_CmdPrice)
        {
            layoutToShow = this.layoutPrice;
            needsToShow = layoutToShow.getVisibility() != View.VISIBLE;
        }
        else
        {
            // Any other caller is highlighted without opening a list
            needsToShow = true;
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.layoutOverview.getLayoutParams();

        // All three strips are closed and all three buttons reset to the normal background with
        // opaque white text before anything is opened, so at most one strip is ever open.
        this.layoutBpe.setVisibility(View.GONE);
        this.btnBpe.setBackgroundResource(R.drawable.act_cmdnormal);
        this.btnBpe.setTextColor(0xFFFFFFFF);

        this.layoutPrice.setVisibility(View.GONE);
        this.btnPrice.setBackgroundResource(R.drawable.act_cmdnormal);
        this.btnPrice.setTextColor(0xFFFFFFFF);

        this.layoutCourse.setVisibility(View.GONE);
        this.btnCourse.setBackgroundResource(R.drawable.act_cmdnormal);
        this.btnCourse.setTextColor(0xFFFFFFFF);

        // When a strip opens, the overview wrapper's layout weight drops from 6 to 5 to make room,
        // and the caller is highlighted with the light background and opaque black text. The
        // (Button) cast requires every caller to be a Button.
        if (needsToShow)
        {
            if (layoutToShow != null)
                layoutToShow.setVisibility(View.VISIBLE);

            // For example, tapping Price while the BPE strip is open closes BPE, opens Price and
            // keeps weight 5. Tapping Price again closes everything and sets weight 6.
            layoutParams.weight = 5;
            caller.setBackgroundResource(R.drawable.act_cmdlight);
            ((Button)caller).setTextColor(0xFF000000);
        }
        else
            layoutParams.weight = 6;

        this.layoutOverview.setLayoutParams(layoutParams);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    public void updateTotalLabel()
    {
        if (SettingsDatabase.INSTANCE.orderBuffer == null)
            return;

        // The total is computed with VAT included. The label is looked up in the activity's view
        // tree, not this fragment's, and the update is skipped if it is not there.
        BigDecimal totalAmount = SettingsDatabase.INSTANCE.orderBuffer.getTotalAmount(VatMethod.VAT_METHOD_INCLUSIVE);

        TextView lblTotalValue = (TextView)getActivity().findViewById(R.id.ActOverview_lblTotalValue);
        if (lblTotalValue != null)
            lblTotalValue.setText(BigDecimalUtil.formatMoney(totalAmount));
    }

    public void UpdateBpeList()
    {
        this.layoutBpe.removeAllViews();

        int buttonWidth = 0;
        int buttonHeight = LinearLayout.LayoutParams.MATCH_PARENT;
        float buttonWeight = 1;
        // A width of 0 with weight 1 for each button, and a weight sum equal to the method count,
        // splits the strip's width evenly. The same LayoutParams object is used for every button.
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight, buttonWeight);
        ArrayList<BpePaymentMethod> bpePaymentMethods = SettingsDatabase.INSTANCE.getBpePaymentMethods();

        // With no payment methods, the weight sum is 0 and the strip stays empty.
        int bpePaymentMethodCount = bpePaymentMethods.size();

        this.layoutBpe.setWeightSum(bpePaymentMethodCount);

        for (int i = 0; i <= bpePaymentMethods.size() - 1;i++)
        {
            BpePaymentMethod bpePaymentMethod = bpePaymentMethods.get(i);

            Button btnBpe = new Button(this.layoutBpe.getContext());
            btnBpe.setText(bpePaymentMethod.getButtonText());
            btnBpe.setBackgroundResource(R.drawable.act_cmdlight);
            // The method string is read back from this tag in btnBpeMethod_onClick.
            btnBpe.setTag(bpePaymentMethod.getMethod());
            btnBpe.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (tryAndSetInterfaceLock())
                    {
                        btnBpeMethod_onClick(view);
                        clearInterfaceLock();
                    }
                }
            });

            this.layoutBpe.addView(btnBpe, buttonLayoutParams);
         }
    }

    public void updatePriceList()
    {
        this.layoutPrice.removeAllViews();

        int buttonWidth = 0;
        int buttonHeight = LinearLayout.LayoutParams.MATCH_PARENT;
        float buttonWeight = 1;
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight, buttonWeight);

        // Three fixed buttons (new price, discount percentage, discount amount) share the strip
        // equally. Each checks the price-adjustment permission on tap and, if allowed, calls
        // askFor with its kind of input.
        int optionalButtonCount = 3;

        this.layoutPrice.setWeightSum(optionalButtonCount);

        Button btnPrice = new Button(this.layoutPrice.getContext());
        btnPrice.setText(getString(R.string.caption_prijs));
        btnPrice.setBackgroundResource(R.drawable.act_cmdlight);
        btnPrice.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (SettingsDatabase.INSTANCE.getCurrentEmployee().isAllowedToAdjustPrices())
                    askFor(InputPriceDialogFragment.AskFor.NewPrice);
                else
                    SettingsDatabase.INSTANCE.showNextToast(getString(R.string.employee_is_not_allowed_to_change_prices));
            }
        });
        this.layoutPrice.addView(btnPrice, buttonLayoutParams);

        Button btnDiscountPercentage = new Button(this.layoutPrice.getContext());
        btnDiscountPercentage.setText(getString(R.string.discount_percentage_abbreviation));
        btnDiscountPercentage.setBackgroundResource(R.drawable.act_cmdlight);
        btnDiscountPercentage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (SettingsDatabase.INSTANCE.getCurrentEmployee().isAllowedToAdjustPrices())
                    askFor(InputPriceDialogFragment.AskFor.DiscountPercentage);
                else
                    SettingsDatabase.INSTANCE.showNextToast(getString(R.string.employee_is_not_allowed_to_change_prices));
            }
        });
        this.layoutPrice.addView(btnDiscountPercentage, buttonLayoutParams);

        Button btnPriceDiscountAmount = new Button(this.layoutPrice.getContext());
        btnPriceDiscountAmount.setText(getString(R.string.discount_amount_abbreviation));
        btnPriceDiscountAmount.setBackgroundResource(R.drawable.act_cmdlight);
        btnPriceDiscountAmount.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (SettingsDatabase.INSTANCE.getCurrentEmployee().isAllowedToAdjustPrices())
                    askFor(InputPriceDialogFragment.AskFor.DiscountAmount);
                else
                    SettingsDatabase.INSTANCE.showNextToast(getString(R.string.employee_is_not_allowed_to_change_prices));
            }
        });
        this.layoutPrice.addView(btnPriceDiscountAmount, buttonLayoutParams);
    }

    private void askFor(InputPriceDialogFragment.AskFor askFor)
    {
        // Gets the selected line, or all lines, as getSelectedArticleOrderedOrAll returns them. An
        // empty list opens nothing.
        ArrayList<ArticleOrdered> selectedArticleOrderedList = SettingsDatabase.INSTANCE.orderBuffer.getSelectedArticleOrderedOrAll();
        if (selectedArticleOrderedList.isEmpty())
            return;

        // A list of more than one line is accepted only for a discount percentage. A new price or
        // discount amount on several lines opens no popup.
        if ((selectedArticleOrderedList.size() > 1) && (askFor != InputPriceDialogFragment.AskFor.DiscountPercentage))
            return;

        ((CustomFragmentActivity)getActivity()).showInputPricePopup(askFor, selectedArticleOrderedList, this);
    }

    public void updateCourseList()
    {
        this.layoutCourse.removeAllViews();

        int buttonWidth = 0;
        int buttonHeight = LinearLayout.LayoutParams.MATCH_PARENT;
        float buttonWeight = 1;
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight, buttonWeight);

        // With no courses, the strip is left empty after removeAllViews.
        ArrayList<Course> courses = SettingsDatabase.INSTANCE.getCourses();
        if (courses.isEmpty())
            return;

        // The strip has at most 8 equal slots, and the "<" and ">" paging buttons take slots from
        // the courses.
        int optionalButtonCount = courses.size();
        if (optionalButtonCount > 8) optionalButtonCount = 8;

        this.layoutCourse.setWeightSum(optionalButtonCount);

        int fromItem = this.courseButtonsOffset;
        int toItem = this.courseButtonsOffset + optionalButtonCount - 1;

        // Clamps both ends to valid indices, so an offset left beyond the list after the course
        // list shrinks still shows its last course.
        if (fromItem >= courses.size())
            fromItem = courses.size() - 1;
        if (fromItem < 0) fromItem = 0;
        if (toItem >= courses.size())
            toItem = courses.size() - 1;
        if (toItem < 0) toItem = 0;

        // Make room for the "<" and ">" paging buttons within the available slots
        boolean usePrev = fromItem > 0;

        // A "<" button takes a slot from the last course only when the course range already fills
        // every slot. For example, 10 courses at offset 2 give the range 2–9, which is 7 apart, so
        // the range is cut to 2–8.
        if (usePrev && (((toItem - fromItem)) >= (optionalButtonCount - 1)))
            toItem--;

        // ">" is shown whenever courses remain after toItem, and it takes one more slot. In the
        // example above the range becomes 2–7, so "<", six courses and ">" fill the 8 slots.
        boolean useNext = toItem < courses.size() - 1;

        if (useNext) toItem--;


        if (usePrev)
        {
            Button btnPrev = new Button(this.layoutCourse.getContext());
            btnPrev.setText("<");
            btnPrev.setBackgroundResource(R.drawable.act_cmdlighter);
            btnPrev.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (tryAndSetInterfaceLock())
                    {
                        btnPrevCourse_onClick();
                        clearInterfaceLock();
                    }
                }
            });
            this.layoutCourse.addView(btnPrev, buttonLayoutParams);
        }

        for (int i = fromItem; i <= toItem; i++)
        {
            Course course = courses.get(i);

            Button btnCourse = new Button(this.layoutCourse.getContext());
            btnCourse.setText(course.getCourseAbbreviation());
            btnCourse.setBackgroundResource(R.drawable.act_cmdlight);
            // The course number, not the index, is stored as the tag that btnCourseNumber_onClick
            // unboxes.
            btnCourse.setTag(course.getCourseNumber());
            btnCourse.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (tryAndSetInterfaceLock())
                    {
                        btnCourseNumber_onClick(view);
                        clearInterfaceLock();
                    }
                }
            });

            this.layoutCourse.addView(btnCourse, buttonLayoutParams);
        }

        if (useNext)
        {
            Button btnNext = new Button(this.layoutCourse.getContext());
            btnNext.setText(">");
            btnNext.setBackgroundResource(R.drawable.act_cmdlighter);
            btnNext.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (tryAndSetInterfaceLock())
                    {
                        btnNextCourse_onClick();
                        clearInterfaceLock();
                    }
                }
            });
            this.layoutCourse.addView(btnNext, buttonLayoutParams);
        }
    }

    @Override
    public void onOrderBufferHasChanged(ArticleOrdered articleOrderedThatChanged)
    {
        // Every buffer change, including calls with null from this fragment's own handlers, only
        // recomputes the total label here.
        this.updateTotalLabel();
    }

    @Override
    public void InputPriceFragmentInterface_onOk(ArrayList<ArticleOrdered> originals, ArrayList<ArticleOrdered> modified)
    {
        // Each modified line is handed to the buffer through addArticleOrdered. The originals list
        // is not used here.
        for (ArticleOrdered modifiedArticleOrdered : modified)
            SettingsDatabase.INSTANCE.orderBuffer.addArticleOrdered(modifiedArticleOrdered);
    }
}
