/*
 * Shows the current order held by SettingsDatabase.INSTANCE as a selectable list and lets the user
 * change the selected line: raise or lower its count, set its BPE or course, open its preparation
 * methods, or apply a discount to it or to every line. onCreateView inflates the layout, wires
 * each button through TryAndSetInterfaceLock and ClearInterfaceLock, and builds the BPE and course
 * button rows from the settings data. The count, BPE and course edits work on the line returned by
 * getOverviewSelectedArticleOrdered; when an edit needs a new line, it copies the selected one,
 * passes the copy to addItemOrdered and commits the buffer only when that returns 0. After most
 * edits the adapter is notified, the total label is recomputed and the list scrolls back to the
 * selection. The BPE, course and discount rows are panels that ToggleOptionalButtonList opens one
 * at a time by changing the weight of the overview wrapper.
 */
package com.alriza.mpluskassa.Fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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

import com.alriza.mpluskassa.CustomWidgets.CustomFragment;
import com.alriza.mpluskassa.DataClasses.ArticleOrdered;
import com.alriza.mpluskassa.DataClasses.BpePaymentMethod;
import com.alriza.mpluskassa.DataClasses.Course;
import com.alriza.mpluskassa.DataClasses.OrderBuffer;
import com.alriza.mpluskassa.DialogFragments.InputPriceDialogFragment;
import com.alriza.mpluskassa.DialogFragments.SelectPreparationMethodDialogFragment;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.FragmentPagerAdapters.ArticleSelectionScreen_MainViewPagerAdapter;
import com.alriza.mpluskassa.FragmentPagerAdapters.TablePropertiesDialogPagerAdapter;
import com.alriza.mpluskassa.Interfaces.InputPriceFragmentInterface;
import com.alriza.mpluskassa.Interfaces.NotificationPusherInterface;
import com.alriza.mpluskassa.Interfaces.TablePropertiesPopupInterface;
import com.alriza.mpluskassa.ListViewAdapters.OrderedItemsAdapter;
import com.alriza.mpluskassa.R;
import com.alriza.mpluskassa.SoapObjects.VatMethod;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Push lets other code ask for a redraw of the list and the total; the InputPriceFragmentInterface
 * callbacks receive the result of the discount popup opened by ShowInputPricePopup.
 */
public class OverviewFragment extends CustomFragment
        implements NotificationPusherInterface, InputPriceFragmentInterface
{
    public void setMainViewPagerAdapter(ArticleSelectionScreen_MainViewPagerAdapter mainViewPagerAdapter)
    {
        this.mainViewPagerAdapter = mainViewPagerAdapter;
    }

    /**
     * Set in onCreate from the host activity; imgvTableProperties_onClick uses it to open the
     * table properties dialog.
     */
    TablePropertiesPopupInterface tablePropertiesPopupInterfaceListener;
    ArticleSelectionScreen_MainViewPagerAdapter mainViewPagerAdapter;


    /**
     * Non-null only while a discount popup is showing; ShowInputPricePopup opens no second one,
     * and every InputPriceFragmentInterface callback dismisses it and sets this back to null.
     */
    InputPriceDialogFragment inputPricePopup;
    /**
     * Cached reference to the shared buffer; UpdateTotalLabel re-reads it from SettingsDatabase
     * each time it runs, so later handlers work on the buffer that was current at the last total
     * refresh.
     */
    OrderBuffer orderBuffer;

    /**
     * Adapter over the order lines; it also tracks the selected row, whose position the handlers
     * use to scroll the list after an edit.
     */
    OrderedItemsAdapter lvaOrderedItems;
    ListView lvOrderedItemsListView;

    Button cmdBpe;
    Button cmdDiscount;
    Button cmdCourse;

    ViewGroup vgContainer;
    View view;

    LinearLayout llOverviewWrapper;
    LinearLayout llBpeList;
    LinearLayout llDiscountList;
    LinearLayout llCourseList;

    ImageView imgvTableProperties;

    /**
     * Index into SettingsDatabase.INSTANCE.getCourses() of the first course shown in the course
     * row; only btnPrevCourse_onClick and btnNextCourse_onClick change it, and UpdateCourseList
     * clamps it into range when drawing.
     */
    int iCourseButtonsOffset = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The host activity must implement TablePropertiesPopupInterface; otherwise this cast
        // throws a ClassCastException when the fragment is created.
        tablePropertiesPopupInterfaceListener = (TablePropertiesPopupInterface)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            vgContainer = container;
            // Inflated with attachToRoot false, because the fragment framework adds the returned
            // view to the container itself.
            view = inflater.inflate(R.layout.activity_overview, vgContainer, false);

            // Store these layouts for showing/hiding optional buttons
            llOverviewWrapper = (LinearLayout) view.findViewById(R.id.ActOverview_llOverviewWrapper);
            llBpeList = (LinearLayout) view.findViewById(R.id.ActOverview_llBpeList);
            llDiscountList = (LinearLayout) view.findViewById(R.id.ActOverview_llDiscountList);
            llCourseList = (LinearLayout) view.findViewById(R.id.ActOverview_llCourseList);

            // Init the listview adapter and bind it to the list
            lvOrderedItemsListView = (ListView)view.findViewById(R.id.ActOverview_lvOverview);
            // Fetched before any listener is wired, because every edit handler reads this field.
            orderBuffer = SettingsDatabase.INSTANCE.getOrderBuffer();
            lvaOrderedItems = new OrderedItemsAdapter(view.getContext(), false, false);
            lvOrderedItemsListView.setAdapter(lvaOrderedItems);
            lvaOrderedItems.setPreviouslyOrderedMarker("");

            // Tap: select item
            lvOrderedItemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long iID)
                {
                    // A tap only moves the selection; the edit buttons then act on the selected
                    // line.
                    lvaOrderedItems.selectPosition(position);
                    lvaOrderedItems.notifyDataSetChanged();
                }
            });
            // Long press: select item and open the preparation methods popup
            lvOrderedItemsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
            {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l)
                {
                    // The long press is reported as handled, and the popup opened, only when the
                    // row maps to an OrderBuffer index; an index of -1 leaves just the new
                    // selection and returns false.
                    boolean bReturnValue = false;

                    // Select the item
                    lvaOrderedItems.selectPosition(position);
                    lvaOrderedItems.notifyDataSetChanged();

                    // Get the matching OrderBuffer index
                    int iOrderedArticleIdx = lvaOrderedItems.getArticleOrderedIdxByPos(position);
                    if (iOrderedArticleIdx != -1)
                    {
                        bReturnValue = true;
                        showPrepMethodPopup(iOrderedArticleIdx);
                    }
                    return bReturnValue;
                }
            });
            lvaOrderedItems.notifyDataSetChanged();

            // Table properties image view - set click listener
            imgvTableProperties = (ImageView) view.findViewById(R.id.act_articleoverview_imgvTableProperties);
            imgvTableProperties.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    imgvTableProperties_onClick(view);
                }
            });

            Button cmdIncrease = (Button)view.findViewById(R.id.ActOverview_CmdIncrease);
            cmdIncrease.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    // Each button handler runs only when TryAndSetInterfaceLock succeeds and the
                    // lock is released right after it returns, so a tap that arrives while the
                    // lock is held is dropped; the buttons below repeat this pattern.
                    if(TryAndSetInterfaceLock())
                    {
                        cmdIncrease_onClick(arg0);
                        ClearInterfaceLock();
                    }
                }
            });

            Button cmdReduce = (Button)view.findViewById(R.id.ActOverview_CmdReduce);
            cmdReduce.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    if(TryAndSetInterfaceLock())
                    {
                        cmdReduce_onClick(arg0);
                        ClearInterfaceLock();
                    }
                }
            });

            Button cmdPrepMethod = (Button)view.findViewById(R.id.ActOverview_CmdPrepMethod);
            cmdPrepMethod.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    if(TryAndSetInterfaceLock())
                    {
                        cmdPrepMethod_onClick(arg0);
                        ClearInterfaceLock();
                    }
                }
            });

            cmdBpe = (Button)view.findViewById(R.id.ActOverview_CmdBpe);
            cmdBpe.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    if(TryAndSetInterfaceLock())
                    {
                        cmdBpe_onClick(arg0);
                        ClearInterfaceLock();
                    }
                }
            });

            cmdDiscount = (Button)view.findViewById(R.id.ActOverview_CmdDiscount);
            cmdDiscount.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    if(TryAndSetInterfaceLock())
                    {
                        cmdDiscount_onClick(arg0);
                        ClearInterfaceLock();
                    }
                }
            });

            cmdCourse = (Button)view.findViewById(R.id.ActOverview_CmdCourse);
            cmdCourse.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    if(TryAndSetInterfaceLock())
                    {
                        cmdCourse_onClick(arg0);
                        ClearInterfaceLock();
                    }
                }
            });


            // Update the totals and the BPE and Course buttons
            UpdateCourseList();
            // These refreshes need the view field set above, since UpdateBpeList and
            // UpdateCourseList look up their rows through it.
            UpdateBpeList();
            UpdateTotalLabel();

        }
        catch(Exception E)
        {
            // Any exception during setup is only logged; the view is still returned, partly wired,
            // or null if inflation itself failed.
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Refresh the total label every time we go to this screen
        UpdateTotalLabel();
    }

    private void showPopup(int iIndex)
    {
        Bundle args = new Bundle();
        args.putInt("INDEX", iIndex);
    }

    private int loadArticlesScreen()
    {
        Intent intent = new Intent(this.view.getContext(), ShowArticlesFragment.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        return 0;
    }

    // Callback for the Tap table image
    public void imgvTableProperties_onClick(View v)
    {
        // Without a listener the tap does nothing.
        if (tablePropertiesPopupInterfaceListener != null)
        {
            // Opens the table properties dialog on the number-of-guests page, turned into a page
            // index by enumToIdx.
            tablePropertiesPopupInterfaceListener.TablePropertiesPopupInterface_open(TablePropertiesDialogPagerAdapter.enumToIdx(TablePropertiesDialogPagerAdapter.TablePropertiesDialogPages.NUMBER_OF_GUESTS));
        }
    }

    // This code is called when the button to add/set BPE of an item is pressed.
    // Text lines, fully countered lines, existing lines with a newly ordered count
    // and new lines with a count below 1 only show a message. Otherwise:
    //
    // CASE 1:  existing line without newly ordered count
    //          a copy of the line with the chosen BPE is added, the selected line keeps its BPE.
    // CASE 2:  new line that already has the chosen BPE
    //          the BPE is cleared.
    // CASE 3:  new line with quantity > 1
    //          one item is split off into a new line with the chosen BPE,
    //          the selected line keeps the other items.
    // CASE 4:  new line with quantity == 1
    //          the BPE of the line is set.
    public void btnBpe_onClick(View v)
    {
        // The tag was set by UpdateBpeList from the method of the tapped payment method; it must
        // be a String or this cast fails.
        String strBpeId = (String)v.getTag();

        if (orderBuffer != null)
        {
            // With no selected line nothing changes and the BPE row stays open.
            ArticleOrdered articleOrdered = orderBuffer.getOverviewSelectedArticleOrdered();
            if (articleOrdered != null)
            {
                if (articleOrdered.isTextLine())
                {
                    // Text lines cannot get a BPE
                    SettingsDatabase.INSTANCE.showToast("Kan BPE van tekstregel niet aanpassen.", getActivity().getApplicationContext());
                }
                else
                {
                    // A getCondensedNewlyOrderedCount of zero or less blocks any change; the inner
                    // check only chooses which message to show, by whether the line has a
                    // previously ordered count.
                    if (orderBuffer.getCondensedNewlyOrderedCount(articleOrdered).compareTo(BigDecimal.ZERO) <= 0)
                    {
                        if (!articleOrdered.getPreviouslyOrderedCount().equals(BigDecimal.ZERO))
                        {
                            SettingsDatabase.INSTANCE.showToast("Kan BPE van bestaande regel niet aanpassen.", getActivity().getApplicationContext());
                        }
                        else
                        {
                            SettingsDatabase.INSTANCE.showToast("De BPE van deze regel mag niet gewijzigd worden, omdat hij volledig is tegengeboekt.", getActivity().getApplicationContext());
                        }
                    }
                    else
                    {
                        // A non-zero previously ordered count marks a line that already existed;
                        // only new lines reach CASE 2 to CASE 4 below.
                        if (!articleOrdered.getPreviouslyOrderedCount().equals(BigDecimal.ZERO))
                        {
                            if (!articleOrdered.getNewlyOrderedCount().equals(BigDecimal.ZERO))
                            {
                                SettingsDatabase.INSTANCE.showToast(getActivity().getString(R.string.cannot_edit_course_of_existing_line), getActivity().getApplicationContext());
                            }
                            else
                            // CASE 1
                            {
                                // The copy is taken before the selected line is touched and then
                                // gets a previously ordered count of zero, so it counts as a new
                                // line carrying the chosen BPE while the original keeps its own.
                                ArticleOrdered articleOrderedNew = articleOrdered.copy(false);

                                articleOrdered.setNewlyOrderedCount(BigDecimal.ZERO);
                                articleOrdered.setChanged(true);

                                articleOrderedNew.setPreviouslyOrderedCount(BigDecimal.ZERO);
                                articleOrderedNew.setBpe(strBpeId);
                                articleOrderedNew.setChanged(true);

                                // A non-zero result from addItemOrdered means the line was not
                                // added; the message queued by SettingsDatabase is shown and the
                                // buffer is not committed.
                                int r = orderBuffer.addItemOrdered(articleOrderedNew);
                                if (r != 0)
                                    SettingsDatabase.INSTANCE.showToast(SettingsDatabase.INSTANCE.getNextToastMessage(), getActivity().getApplicationContext());
                                else
                                    orderBuffer.commit();
                            }
                        }
                        else
                        {
                            // CASE 2
                            if (articleOrdered.getBpeId() != null && articleOrdered.getBpeId().equals(strBpeId))
                            {
                                // Tapping the BPE a new line already has clears it, so each BPE
                                // button acts as a toggle on that line.
                                articleOrdered.setBpe(null);
                            }
                            else
                            {
                                // Example: a new line with a count of 3 and another BPE keeps 3 -
                                // 1 = 2, and a new line with a count of 1 and the chosen BPE is
                                // added to the buffer.
                                if (articleOrdered.getNewlyOrderedCount().compareTo(BigDecimal.ONE) > 0)
                                {
                                    // CASE 3
                                    ArticleOrdered articleOrderedNew = articleOrdered.copy(false);

                                    articleOrdered.setNewlyOrderedCount(articleOrdered.getNewlyOrderedCount().subtract(BigDecimal.ONE));
                                    articleOrdered.setChanged(true);

                                    articleOrderedNew.setPreviouslyOrderedCount(BigDecimal.ZERO);
                                    articleOrderedNew.setNewlyOrderedCount(BigDecimal.ONE);
                                    articleOrderedNew.setBpe(strBpeId);
                                    articleOrderedNew.setChanged(true);

                                    int r = orderBuffer.addItemOrdered(articleOrderedNew);
                                    if (r != 0)
                                        SettingsDatabase.INSTANCE.showToast(SettingsDatabase.INSTANCE.getNextToastMessage(), getActivity().getApplicationContext());
                                    else
                                        orderBuffer.commit();
                                }
                                else
                                {
                                    // Reached by a new line whose own count is below 1, such as a
                                    // line of -1, while the condensed count is still above zero;
                                    // such a line only gets a message.
                                    if (articleOrdered.getNewlyOrderedCount().compareTo(BigDecimal.ONE)
                                            < 0)
                                    {
                                        SettingsDatabase.INSTANCE.showToast(getActivity().getString(R.string.cannot_edit_course_of_negative_line), getActivity().getApplicationContext());
                                    }
                                    else
                                    // CASE 4
                                    {
                                        articleOrdered.setBpe(strBpeId);
                                    }
                                }
                            }
                        }

                        // Refresh and exit
                        lvaOrderedItems.notifyDataSetChanged();
                        UpdateTotalLabel();
                        // Scrolls so the row just above the selection is at the top, keeping the
                        // selected line in view after the list changed.
                        lvOrderedItemsListView.setSelection(lvaOrderedItems.getSelectedPosition()-1);
                        // The BPE row must be open for its buttons to be tapped, so this toggle
                        // closes it after each tap that got past the first checks, including those
                        // that end in a message in this branch.
                        ToggleOptionalButtonList(cmdBpe);
                    }
                }
            }
        }
    }

    public void cdmEraseAll_onClick(View v)
    {

    }

    public void btnCoursesPopup_onClick(View v)
    {
        ClearInterfaceLock();
    }

    /**
     * Moves the course window back; from offset 2 it jumps straight to 0, mirroring the jump of 2
     * in btnNextCourse_onClick, otherwise it steps back by 1, e.g. 4 to 3 or 3 to 2.
     */
    public void btnPrevCourse_onClick(View v)
    {
        SettingsDatabase.INSTANCE.getCourses();
        if (iCourseButtonsOffset > 0)
        {
            if (iCourseButtonsOffset == 2)
                iCourseButtonsOffset = iCourseButtonsOffset-2;
            else
                iCourseButtonsOffset--;

            UpdateCourseList();
        }
    }

    /**
     * Moves the course window forward while its first course is not the last one; from offset 0 it
     * jumps to 2 when at least 3 courses exist. With 10 courses, offset 0 shows courses 0 to 6 and
     * ">", while offset 1 would show "<", 1 to 6 and ">", ending on the same course; offset 2
     * shows "<", 2 to 7 and ">", and later taps step by 1.
     */
    public void btnNextCourse_onClick(View v)
    {
        ArrayList<Course> courses = SettingsDatabase.INSTANCE.getCourses();
        if (iCourseButtonsOffset < courses.size()-1)
        {
            if (iCourseButtonsOffset == 0 && iCourseButtonsOffset < courses.size() - 2)
                iCourseButtonsOffset = iCourseButtonsOffset+2;
            else
                iCourseButtonsOffset++;

            UpdateCourseList();
        }
    }

    // This code is called when the button to add/set Course number of an item is pressed.
    // Text lines, fully countered lines, existing lines with a newly ordered count
    // and new lines with a count below 1 only show a message. Otherwise:
    //
    // CASE 1:  existing line without newly ordered count
    //          a copy of the line with the chosen course is added, the selected line keeps its course.
    // CASE 2:  new line that already has the chosen course
    //          the course is cleared.
    // CASE 3:  new line with quantity > 1
    //          one item is split off into a new line with the chosen course,
    //          the selected line keeps the other items.
    // CASE 4:  new line with quantity == 1
    //          the course of the line is set.
    public void btnCourse_onClick(View v)
    {
        // UpdateCourseList stores the course number as an Integer tag; the cast unboxes it and
        // throws if the tag is missing.
        int iCourseNumber = (Integer) v.getTag();

        if (orderBuffer != null)
        {
            ArticleOrdered articleOrdered = orderBuffer.getOverviewSelectedArticleOrdered();
            if (articleOrdered != null)
            {
                if (articleOrdered.isTextLine())
                {
                    // Text lines cannot get a course
                    SettingsDatabase.INSTANCE.showToast(getActivity().getString(R.string.cannot_edit_course_of_text), getActivity().getApplicationContext());
                }
                else
                {
                    // Same gate as for BPE: a condensed newly ordered count of zero or less
                    // refuses the change, and the inner check only chooses between the
                    // existing-line and fully-countered messages.
                    if (orderBuffer.getCondensedNewlyOrderedCount(articleOrdered).compareTo(BigDecimal.ZERO) <= 0)
                    {
                        if (!articleOrdered.getPreviouslyOrderedCount().equals(BigDecimal.ZERO))
                        {
                            // "Error: you cannot edit the course of an already existing line"
                            SettingsDatabase.INSTANCE.showToast(getActivity().getString(R.string.cannot_edit_course_of_existing_line), getActivity().getApplicationContext());
                        }
                        else
                        {
                            // "Error: you cannot add a course to a line that has all of its ordered count countered"
                            SettingsDatabase.INSTANCE.showToast(getActivity().getString(R.string.cannot_edit_course_because_line_is_fully_countered), getActivity().getApplicationContext());
                        }
                    }
                    else
                    {
                        if (!articleOrdered.getPreviouslyOrderedCount().equals(BigDecimal.ZERO))
                        {
                            if (!articleOrdered.getNewlyOrderedCount().equals(BigDecimal.ZERO))
                            {
                                SettingsDatabase.INSTANCE.showToast(getActivity().getString(R.string.cannot_edit_course_of_existing_line), getActivity().getApplicationContext());
                            }
                            else
                            // CASE 1
                            {
                                // As in the BPE handler, the copy with a zero previously ordered
                                // count becomes a new line with the chosen course, and the
                                // existing line keeps its course.
                                ArticleOrdered articleOrderedNew = articleOrdered.copy(false);

                                articleOrdered.setNewlyOrderedCount(BigDecimal.ZERO);
                                articleOrdered.setChanged(true);

                                articleOrderedNew.setPreviouslyOrderedCount(BigDecimal.ZERO);
                                articleOrderedNew.setCourseNumber(iCourseNumber, true);
                                articleOrderedNew.setChanged(true);

                                int r = orderBuffer.addItemOrdered(articleOrderedNew);
                                if (r != 0)
                                    SettingsDatabase.INSTANCE.showToast(SettingsDatabase.INSTANCE.getNextToastMessage(), getActivity().getApplicationContext());
                                else
                                    orderBuffer.commit();
                            }
                        }
                        else
                        {
                            // CASE 2
                            if (articleOrdered.getCourseNumber() == iCourseNumber)
                            {
                                // Course 0 is written when the chosen course is tapped again, so
                                // the button clears the course of the line.
                                articleOrdered.setCourseNumber(0, true);
                            }
                            else
                            {
                                // Example: a new line with count 2 and course 1 becomes a line
                                // with count 1 and course 1 plus a new line with count 1 and the
                                // chosen course.
                                if (articleOrdered.getNewlyOrderedCount().compareTo(BigDecimal.ONE) > 0)
                                {
                                    // CASE 3
                                    ArticleOrdered articleOrderedNew = articleOrdered.copy(false);

                                    articleOrdered.setNewlyOrderedCount(articleOrdered.getNewlyOrderedCount().subtract(BigDecimal.ONE));
                                    articleOrdered.setChanged(true);

                                    articleOrderedNew.setPreviouslyOrderedCount(BigDecimal.ZERO);
                                    articleOrderedNew.setNewlyOrderedCount(BigDecimal.ONE);
                                    articleOrderedNew.setCourseNumber(iCourseNumber, true);
                                    articleOrderedNew.setChanged(true);

                                    int r = orderBuffer.addItemOrdered(articleOrderedNew);
                                    if (r != 0)
                                        SettingsDatabase.INSTANCE.showToast(SettingsDatabase.INSTANCE.getNextToastMessage(), getActivity().getApplicationContext());
                                    else
                                        orderBuffer.commit();
                                }
                                else
                                {
                                    // A new line with a count below 1, such as -1, cannot get a
                                    // course and only shows a message.
                                    if (articleOrdered.getNewlyOrderedCount().compareTo(BigDecimal.ONE)
                                            < 0)
                                    {
                                        SettingsDatabase.INSTANCE.showToast(getActivity().getString(R.string.cannot_edit_course_of_negative_line), getActivity().getApplicationContext());
                                    }
                                    else
                                    // CASE 4
                                    {
                                        articleOrdered.setCourseNumber(iCourseNumber, true);
                                    }
                                }
                            }
                        }

                        // Refresh and exit
                        lvaOrderedItems.notifyDataSetChanged();
                        UpdateTotalLabel();
                        lvOrderedItemsListView.setSelection(lvaOrderedItems.getSelectedPosition()-1);
                        // Closes the course row after each tap that got past the first checks.
                        ToggleOptionalButtonList(cmdCourse);
                    }
                }
            }
        }
    }

    // This code is called when the button to increase quantity of an item is pressed.
    //
    // CASE 1:  existing line, or counter lines are always created
    //          instead of increasing the selected line, a new line with quantity 1 is added,
    //          so the count of the existing line stays unchanged.
    // Case 2:  new line
    //          1 is added to the newly ordered count of the line.
    public void cmdIncrease_onClick(View v)
    {
        if (orderBuffer != null)
        {
            // With no line selected the tap does nothing.
            ArticleOrdered articleOrdered = orderBuffer.getOverviewSelectedArticleOrdered();
            if (articleOrdered != null)
            {
                // With counter lines, nothing may be added to a retour order unless the line is negative
                if (SettingsDatabase.INSTANCE.getTerminalSettings().alwaysCreateCounterLine())
                {
                    // The condensed newly ordered count of the selected line decides below whether
                    // adding is allowed in a retour order.
                    BigDecimal iSum = orderBuffer.getCondensedNewlyOrderedCount(articleOrdered);
                    // An empty buffer skips the retour check.
                    if (!orderBuffer.isEmpty())
                    {
                        // In a retour order with counter lines on, adding is refused unless this
                        // count is negative: a sum of -2 lets the tap through, a sum of 0 or 1
                        // returns at once with no refresh. The repeated setting check always holds
                        // here, since the outer if already required it.
                        if (SettingsDatabase.INSTANCE.getTerminalSettings().alwaysCreateCounterLine() && orderBuffer.isRetourOrder() && iSum.compareTo(BigDecimal.ZERO) >= 0)
                        {
                            SettingsDatabase.INSTANCE.showToast(getActivity().getString(R.string.you_cannot_add_in_a_retour_order), getActivity().getApplicationContext());
                            return;
                        }
                    }
                }

                // Only a warning; the count is still raised below.
                if (articleOrdered.isPartOfMenu())
                {
                    SettingsDatabase.INSTANCE.showToast(getActivity().getString(R.string.part_of_menu_total_possibly_not_correct_after_save), getActivity().getApplicationContext());
                }

                // With counter lines on, or for a line that was already ordered, the line itself
                // is never raised; a separate line of 1 is added so earlier counts stay as they
                // were.
                if (SettingsDatabase.INSTANCE.getTerminalSettings().alwaysCreateCounterLine() || articleOrdered.getPreviouslyOrderedCount().compareTo(BigDecimal.ZERO) > 0)
                {
                    // CASE 1
                    ArticleOrdered articleOrderedNew = articleOrdered.copy(false);

                    // clearMenu is called on the copy only, so the original line keeps its menu
                    // state.
                    articleOrderedNew.clearMenu();
                    articleOrderedNew.setPreviouslyOrderedCount(BigDecimal.ZERO);
                    articleOrderedNew.setNewlyOrderedCount(BigDecimal.ONE);
                    articleOrderedNew.setChanged(true);

                    int r = orderBuffer.addItemOrdered(articleOrderedNew);
                    if (r != 0)
                        SettingsDatabase.INSTANCE.showToast(SettingsDatabase.INSTANCE.getNextToastMessage(), getActivity().getApplicationContext());
                    else
                        orderBuffer.commit();
                }
                else
                {
                    // Case 2
                    articleOrdered.addToNewlyOrderedCount(BigDecimal.ONE);
                }

                // Refresh and exit
                lvaOrderedItems.notifyDataSetChanged();
                UpdateTotalLabel();
                lvOrderedItemsListView.setSelection(lvaOrderedItems.getSelectedPosition() - 1);
            }
        }
    }

    // This code is called when the button to decrease quantity of an item is pressed.
    // Every reduction of a counted line is registered as a mistake first.
    //
    // CASE 1:  counter lines are always created
    //          a line with -1 is added for the selected article.
    // Case 2:  new line
    //          the count of the line is lowered by 1.
    // Case 3:  existing line
    //          a line with -1 is added for the selected article.
    // Case 4:  text line or line without any count
    //          the line is deleted.
    public void cmdReduce_onClick(View v)
    {
        // Any exception in the checks or edits is logged and the list is not refreshed.
        try
        {
            if (orderBuffer != null)
            {
                ArticleOrdered articleOrdered = orderBuffer.getOverviewSelectedArticleOrdered();
                if (articleOrdered != null)
                {
                    // Example: a line with previously 2 and newly 0 needs the employee right and a
                    // line without discount before it may be lowered, while a new line with
                    // previously 0 and newly 1 skips both checks.
                    if (articleOrdered.getPreviouslyOrderedCount().compareTo(articleOrdered.getNewlyOrderedCount()) > 0)
                    {
                        // Check if the current employee has enough rights to do this sort of thing
                        if (!SettingsDatabase.INSTANCE.getCurrentEmployee().isAllowedToEnterNegativeOrderCounts())
                        {
                            SettingsDatabase.INSTANCE.showToast(getActivity().getString(R.string.employee_not_authorized_to_lower_count), getActivity().getApplicationContext());
                            return;
                        }
                        if(articleOrdered.hasDiscount())
                        {
                            SettingsDatabase.INSTANCE.showToast(getActivity().getString(R.string.cannot_lower_count_of_discounted_line), getActivity().getApplicationContext());
                            return;
                        }
                    }

                    if (articleOrdered.isPartOfMenu())
                    {
                        SettingsDatabase.INSTANCE.showToast(getActivity().getString(R.string.part_of_menu_total_possibly_not_correct_after_save), getActivity().getApplicationContext());
                    }

                    // Counter-line mode books each reduction of a non-text line as a new line of
                    // -1; text lines always go to the else branch, where they are deleted.
                    if (SettingsDatabase.INSTANCE.getTerminalSettings().alwaysCreateCounterLine() && !articleOrdered.isTextLine())
                    {
                        // CASE 1
                        if (orderBuffer.getTotalNewlyOrderedCount().compareTo(BigDecimal.ZERO) != 0 && !orderBuffer.isRetourOrder())
                            SettingsDatabase.INSTANCE.showToast(getActivity().getString(R.string.cannot_return_if_normal_order_started), getActivity().getApplicationContext());
                        else
                        if (orderBuffer.getCondensedTotalOrderedCount(articleOrdered).compareTo(BigDecimal.ZERO) <= 0)
                            SettingsDatabase.INSTANCE.showToast(getActivity().getString(R.string.this_article_is_already_deleted), getActivity().getApplicationContext());
                        else
                        {
                            // Check if the current employee has access to this
                            if (!SettingsDatabase.INSTANCE.getCurrentEmployee().isAllowedToTableRetour())
                            {
                                SettingsDatabase.INSTANCE.showToast(getActivity().getString(R.string.employee_not_authorized_to_retour_table_lines), getActivity().getApplicationContext());
                            }
                            else
                            {
                                // Reached only when no normal order is in progress or this is a
                                // retour order, the condensed total count is still above zero and
                                // the employee may do table retours; the copy gets previously 0
                                // and newly -1.
                                ArticleOrdered articleOrderedNew = articleOrdered.copy(false);
                                articleOrderedNew.setPreviouslyOrderedCount(BigDecimal.ZERO);
                                articleOrderedNew.setNewlyOrderedCount(BigDecimal.ONE.negate());
                                articleOrderedNew.setChanged(true);

                                // The mistake is logged for the -1 line before it is added; when
                                // logMistake returns non-zero nothing is added and the user is
                                // asked to try again.
                                if (SettingsDatabase.INSTANCE.logMistake(articleOrderedNew) == 0)
                                {
                                    int r = orderBuffer.addItemOrdered(articleOrderedNew);
                                    if (r != 0)
                                        SettingsDatabase.INSTANCE.showToast(SettingsDatabase.INSTANCE.getNextToastMessage(), getActivity().getApplicationContext());
                                    else
                                        orderBuffer.commit();
                                }
                                else
                                {
                                    SettingsDatabase.INSTANCE.showToast(getString(R.string.unable_to_register_mistake_try_again), getActivity().getApplicationContext());
                                }
                            }
                        }
                    }
                    else
                    {
                        // A line counts here when it is not a text line and its total ordered
                        // count or its previously ordered count is non-zero; every other line is
                        // deleted in Case 4.
                        if (!articleOrdered.isTextLine() && (articleOrdered.getTotalOrderedCount().compareTo(BigDecimal.ZERO) != 0 || articleOrdered.getPreviouslyOrderedCount().compareTo(BigDecimal.ZERO) != 0))
                        {
                            // A condensed total of zero or less means the article was already
                            // fully reduced, so only a message is shown.
                            if (orderBuffer.getCondensedTotalOrderedCount(articleOrdered).compareTo(BigDecimal.ZERO) <= 0)
                            {
                                SettingsDatabase.INSTANCE.showToast(getActivity().getString(R.string.this_article_is_already_deleted), getActivity().getApplicationContext());
                            }
                            else
                            {
                                // Case 2
                                if (articleOrdered.getPreviouslyOrderedCount().equals(BigDecimal.ZERO))
                                {
                                    // For a new line the mistake is logged on the line itself, and
                                    // only when that returns 0 is its count lowered by 1.
                                    if (SettingsDatabase.INSTANCE.logMistake(articleOrdered) == 0)
                                        articleOrdered.subtractOrderedCount(BigDecimal.ONE);
                                    else
                                        SettingsDatabase.INSTANCE.showToast(getString(R.string.unable_to_register_mistake_try_again), getActivity().getApplicationContext());
                                }
                                else
                                {
                                    //Is the employee allowed to do table retour?
                                    if (!SettingsDatabase.INSTANCE.getCurrentEmployee().isAllowedToTableRetour())
                                    {
                                        SettingsDatabase.INSTANCE.showToast(getActivity().getString(R.string.employee_not_authorized_to_retour_table_lines), getActivity().getApplicationContext());
                                    }
                                    else
                                    // Case 3
                                    {
                                        // Same as in counter mode: a copy with previously 0 and
                                        // newly -1 is logged as a mistake and then added, leaving
                                        // the existing line untouched.
                                        ArticleOrdered articleOrderedNew = articleOrdered.copy(false);
                                        articleOrderedNew.setPreviouslyOrderedCount(BigDecimal.ZERO);
                                        articleOrderedNew.setNewlyOrderedCount(BigDecimal.ONE.negate());
                                        articleOrderedNew.setChanged(true);

                                        if (SettingsDatabase.INSTANCE.logMistake(articleOrderedNew) == 0)
                                        {
                                            int r = orderBuffer.addItemOrdered(articleOrderedNew);
                                            if (r != 0)
                                                SettingsDatabase.INSTANCE.showToast(SettingsDatabase.INSTANCE.getNextToastMessage(), getActivity().getApplicationContext());
                                            else
                                                orderBuffer.commit();
                                        }
                                        else
                                        {
                                            SettingsDatabase.INSTANCE.showToast(getString(R.string.unable_to_register_mistake_try_again), getActivity().getApplicationContext());
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            // Case 4
                            orderBuffer.deleteArticleOrdered(articleOrdered);
                        }
                    }


                    // Refresh and exit
                    lvaOrderedItems.notifyDataSetChanged();
                    UpdateTotalLabel();
                    // The shared refresh runs for every branch, including those that only showed a
                    // message.
                    lvOrderedItemsListView.setSelection(lvaOrderedItems.getSelectedPosition()-1);
                }
            }
        }
        catch(Exception E)
        {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
    }

    public void cmdPrepMethod_onClick(View v)
    {
        try
        {
            // getSelectedIdx of -1 means no line is selected, so no popup opens.
            if (SettingsDatabase.INSTANCE.getOrderBuffer().getSelectedIdx() != -1)
                showPrepMethodPopup(SettingsDatabase.INSTANCE.getOrderBuffer().getSelectedIdx());
            else
                ClearInterfaceLock();
        }
        catch (Exception E)
        {
            ClearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
    }

    public void cmdBpe_onClick(View v)
    {
        try
        {
            // Opens or closes the BPE row; on failure the lock is released here.
            ToggleOptionalButtonList(v);
        }
        catch (Exception E)
        {
            ClearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
    }

    public void cmdDiscount_onClick(View v)
    {
        try
        {
            // Discount opens a popup instead of toggling llDiscountList; its result arrives in the
            // InputPriceFragmentInterface callbacks.
            ShowInputPricePopup();
        }
        catch (Exception E)
        {
            ClearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
    }

    public void cmdCourse_onClick(View v)
    {
        try
        {
            ToggleOptionalButtonList(v);
        }
        catch (Exception E)
        {
            ClearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
    }

    public void ToggleOptionalButtonList(View v)
    {
        LinearLayout llButtonList = null;
        boolean bVisible = false;

        // The row to toggle is picked by the id of the tapped button, and its visibility is read
        // before all rows are hidden below, so a second tap on the same button closes its row.
        if (v.getId() == R.id.ActOverview_CmdBpe)
        {
            llButtonList = llBpeList;
            if (llBpeList.getVisibility() == View.VISIBLE) // View.VISIBLE or View.GONE
                bVisible = true;
            else
                bVisible = false;
        }
        else
        if (v.getId() == R.id.ActOverview_CmdCourse)
        {
            llButtonList = llCourseList;
            if (llCourseList.getVisibility() == View.VISIBLE) // View.VISIBLE or View.GONE
                bVisible = true;
            else
                bVisible = false;
        }
        else
        if (v.getId() == R.id.ActOverview_CmdDiscount)
        {
            llButtonList = llDiscountList;
            if (llDiscountList.getVisibility() == View.VISIBLE) // View.VISIBLE or View.GONE
                bVisible = true;
            else
                bVisible = false;
        }

        // The wrapper weight is changed on its existing layout params and written back at the end,
        // which makes the layout apply it.
        LinearLayout.LayoutParams lpOverviewWrapper = (LinearLayout.LayoutParams) llOverviewWrapper.getLayoutParams();

        // Reset all to be hidden and normal background
        llBpeList.setVisibility(View.GONE);
        cmdBpe.setBackgroundResource(R.drawable.act_cmdnormal);
        cmdBpe.setTextColor(Color.WHITE);
        llDiscountList.setVisibility(View.GONE);
        cmdDiscount.setBackgroundResource(R.drawable.act_cmdnormal);
        cmdDiscount.setTextColor(Color.WHITE);
        llCourseList.setVisibility(View.GONE);
        cmdCourse.setBackgroundResource(R.drawable.act_cmdnormal);
        cmdCourse.setTextColor(Color.WHITE);

        // Only one row is open at a time: opening one hides the others, highlights its button with
        // the light background and black text, and lowers the wrapper weight from 6 to 5.
        if(bVisible == false)
        {
            llButtonList.setVisibility(View.VISIBLE);
            lpOverviewWrapper.weight = 5;
            v.setBackgroundResource(R.drawable.act_cmdlight);
            ((Button)v).setTextColor(Color.BLACK);
        }
        else
        {
            lpOverviewWrapper.weight = 6;
        }

        llOverviewWrapper.setLayoutParams(lpOverviewWrapper);
    }


    private void ShowInputPricePopup()
    {
        try
        {
            // A popup already showing blocks a second one until a callback clears the field.
            if (inputPricePopup == null)
            {
                Bundle bundle = new Bundle();
                bundle.putBoolean("bAskForDiscount", true);

                ArticleOrdered articleOrdered = orderBuffer.getOverviewSelectedArticleOrdered();
                // bEnableOkSingle is put only when a line is selected;
                // InputPriceFragmentInterface_onOkSingle applies its value to that selected line,
                // while bAskForDiscount is always put.
                if (articleOrdered != null)
                    bundle.putBoolean("bEnableOkSingle", true);

                inputPricePopup = new InputPriceDialogFragment();
                inputPricePopup.setListener(this);
                inputPricePopup.setArguments(bundle);
                // The popup reports back through setListener to this fragment's
                // InputPriceFragmentInterface methods.
                inputPricePopup.show(getFragmentManager(), "");
            }
        }
        catch (Exception E)
        {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
    }

    public void ShowCustomErrorScreen(String extra_text)
    {
        try
        {
            // The dialog listeners for the error popups
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
            {
                // The neutral button needs no action; the dialog closes itself when it is tapped.
                @Override
                public void onClick(DialogInterface dialog, int which)
                {

                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setMessage("2131099847 - " + extra_text)
                    .setNeutralButton(R.string.okay_button, dialogClickListener);
            builder.show();
        }
        catch (Exception E)
        {
            ClearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public int Push(String strNotification)
    {
        try
        {
            // Redraws the list, total and scroll position from the current buffer; failures are
            // logged and 0 is still returned.
            lvaOrderedItems.notifyDataSetChanged();
            UpdateTotalLabel();
            lvOrderedItemsListView.setSelection(lvaOrderedItems.getSelectedPosition()-1);
        }
        catch(Exception E)
        {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
        return 0;
    }

    public void UpdateTotalLabel()
    {
        // Re-reading the buffer here keeps the cached field in step with SettingsDatabase; a null
        // buffer leaves the label unchanged.
        orderBuffer = SettingsDatabase.INSTANCE.getOrderBuffer();
        if (orderBuffer != null)
        {
            // The total is taken with VAT included; a null total also leaves the label as it is.
            BigDecimal totalAmount = orderBuffer.getTotalAmount(VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE);
            if (totalAmount != null)
            {
                // With both fraction limits at 2, 12.5 shows as 12.50 and 3 as 3.00; separators
                // follow the default locale.
                DecimalFormat df = new DecimalFormat();
                df.setMaximumFractionDigits(2);

                // Always show exactly 2 decimals
                df.setMinimumFractionDigits(2);
                // The label is looked up in the activity's view hierarchy, not in this fragment's
                // view; when it is not found nothing is written, and onResume runs this again.
                TextView totalValue = (TextView) getActivity().findViewById(R.id.ActOverview_lblTotalValue);
                if (totalValue != null)
                    totalValue.setText(df.format(totalAmount));
            }
        }
    }

    public void UpdateBpeList()
    {
        // Reads the row through the view field, so this must run after onCreateView has inflated
        // it; old buttons are removed first so repeated calls do not stack them.
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.ActOverview_llBpeList);
        ll.removeAllViews();

        // Instantiate and assign layout properties
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);

        // Load BPE payment methods
        ArrayList<BpePaymentMethod> bpePaymentMethods = SettingsDatabase.INSTANCE.getBpePaymentMethods();
        // Each button below has width 0 and weight 1 against a weight sum equal to the number of
        // methods, so all buttons share the row equally, e.g. 4 methods give each a quarter.
        int weight_sum = bpePaymentMethods.size();
        ll.setWeightSum(weight_sum);

        final int iFirstIdx = 0;
        final int iLastIdx = bpePaymentMethods.size() - 1;

        for(int i = iFirstIdx; i <= iLastIdx; i++)
        {
            BpePaymentMethod bpePaymentMethod = bpePaymentMethods.get(i);
            // One button per BPE payment method, in list order.
            Button btn = new Button(ll.getContext());
            btn.setText(bpePaymentMethod.getButtonText());
            btn.setBackgroundResource(R.drawable.act_cmdlight);

            // Store the tag on the button, so we know the BPE method that belongs to this button
            btn.setTag(bpePaymentMethod.getMethod());

            // The lock wraps btnBpe_onClick just like the fixed buttons.
            btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if(TryAndSetInterfaceLock())
                    {
                        btnBpe_onClick(view);
                        ClearInterfaceLock();
                    }
                }
            });

            // Add to the parent
            ll.addView(btn, lp);
        }
    }

    // Builds the course buttons, with < and > buttons when not all courses fit
    public void UpdateCourseList()
    {
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.ActOverview_llCourseList);
        ll.removeAllViews();

        // Instantiate and assign layout properties
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        // The course list is read fresh on each call, as are the old buttons cleared above.
        ArrayList<Course> courses = SettingsDatabase.INSTANCE.getCourses();
        boolean draw_prev_btn = false;
        boolean draw_next_btn = false;

        // The total number of weight percentages will be equal
        // to the number of courses available, with a maximum of 8

        int weight_sum = courses.size();
        // At most 8 slots are shown, and the "<" and ">" buttons take their slots out of these 8.
        if (weight_sum > 8)
            weight_sum = 8;

        ll.setWeightSum(weight_sum);

        // The window starts at iCourseButtonsOffset and spans weight_sum slots; the clamps below
        // pull both ends into the list bounds.
        int iFirstIdx = iCourseButtonsOffset;
        int iLastIdx = iCourseButtonsOffset + weight_sum - 1;

        if (iFirstIdx >= courses.size())
            iFirstIdx = courses.size() - 1;

        if (iFirstIdx < 0)
            iFirstIdx = 0;

        if (iLastIdx >= courses.size())
            iLastIdx = courses.size() - 1;

        if (iLastIdx < 0)
            iLastIdx = 0;

        // A "<" button is needed whenever the window does not start at the first course.
        if (iFirstIdx > 0)
            draw_prev_btn = true;

        // When "<" is drawn and the window still spans all slots, its last course is dropped to
        // free a slot, e.g. offset 2 with 10 courses shrinks 2 to 9 into 2 to 8.
        if (draw_prev_btn && (iLastIdx - iFirstIdx) >= weight_sum - 1)
            iLastIdx--;

        // A ">" button is needed while the last shown course is not the last in the list, and its
        // slot is also taken from the end; with 10 courses and offset 2 the range shrinks further
        // to 2 to 7.
        if (iLastIdx < courses.size()-1)
            draw_next_btn = true;

        if (draw_next_btn)
            iLastIdx--;

        if (draw_prev_btn)
        {
            Button btnPrevCourse = new Button(ll.getContext());
            btnPrevCourse.setText("<");
            btnPrevCourse.setBackgroundResource(R.drawable.act_cmdlighter);
            btnPrevCourse.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if(TryAndSetInterfaceLock())
                    {
                        // The prev and next handlers ignore their argument; the fragment view is
                        // passed, not the tapped button.
                        btnPrevCourse_onClick(OverviewFragment.this.view);
                        ClearInterfaceLock();
                    }
                }
            });

            // Add to the parent
            ll.addView(btnPrevCourse, lp);
        }

        // Each course button stores its course number as an Integer tag, which btnCourse_onClick
        // reads back.
        for (int i = iFirstIdx; i <= iLastIdx; i++)
        {
            Course course = courses.get(i);
            Button btn = new Button(ll.getContext());
            btn.setText(course.getCourseAbbreviation());
            btn.setBackgroundResource(R.drawable.act_cmdlight);

            // Store the tag on the button, so we know the course number (Integer) of this course
            btn.setTag(new Integer(course.getCourseNumber()));

            btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if(TryAndSetInterfaceLock())
                    {
                        btnCourse_onClick(view);
                        ClearInterfaceLock();
                    }
                }
            });

            // Add to the parent
            ll.addView(btn, lp);
        }

        if (draw_next_btn)
        {
            Button btnNextCourse = new Button(ll.getContext());
            btnNextCourse.setText(">");
            btnNextCourse.setBackgroundResource(R.drawable.act_cmdlighter);
            btnNextCourse.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(TryAndSetInterfaceLock())
                    {
                        btnNextCourse_onClick(OverviewFragment.this.view);
                        ClearInterfaceLock();
                    }
                }
            });

            // Add to the parent
            ll.addView(btnNextCourse, lp);
        }
    }

    private void showPrepMethodPopup(int artIdx)
    {
        try
        {
            // artIdx is an OrderBuffer index, from the long-pressed row or from getSelectedIdx; a
            // null line does nothing.
            ArticleOrdered articleOrdered = orderBuffer.getArticleOrdered(artIdx);
            if (articleOrdered != null)
            {
                if (articleOrdered.isTextLine())
                {
                    SettingsDatabase.INSTANCE.showToast(getActivity().getString(R.string.text_lines_cannot_get_prep_methods), getActivity().getApplicationContext());
                }
                else
                {
                    // Only new lines can get preparation methods: text lines, lines with a
                    // previously ordered count, lines whose condensed total count is zero or less
                    // and lines with component articles each get a message instead, checked in
                    // this order.
                    if(!articleOrdered.getPreviouslyOrderedCount().equals(BigDecimal.ZERO))
                    {
                        SettingsDatabase.INSTANCE.showToast(getActivity().getString(R.string.prep_methods_of_already_ordered_articles_cannot_be_changed), getActivity().getApplicationContext());
                    }
                    else
                    {
                        if(orderBuffer.getCondensedTotalOrderedCount(articleOrdered).compareTo(BigDecimal.ZERO) <= 0)
                        {
                            SettingsDatabase.INSTANCE.showToast(getActivity().getString(R.string.cannot_edit_prep_methods_because_line_is_fully_countered), getActivity().getApplicationContext());
                        }
                        else
                        {
                            // If we found an article with component article, then disable prep methods
                            if (articleOrdered.hasComponentArticles())
                            {
                                SettingsDatabase.INSTANCE.showToast(getActivity().getString(R.string.cannot_edit_prep_methods_because_component_article), getActivity().getApplicationContext());
                            }
                            else
                            {
                                Bundle args = new Bundle();
                                // The dialog gets the line both as its buffer index and as a
                                // Parcelable, with PREPGRINDEX set to 0.
                                args.putInt("PREPGRINDEX", 0);
                                args.putInt("ORDEREDARTINDEX", artIdx);
                                args.putParcelable("ARTORDERED", articleOrdered);

                                SelectPreparationMethodDialogFragment prepMethodPopup = new SelectPreparationMethodDialogFragment();
                                prepMethodPopup.setArguments(args);
                                // Shown through the activity's support fragment manager, while the
                                // discount popup uses getFragmentManager.
                                prepMethodPopup.show(getActivity().getSupportFragmentManager(), "");
                            }
                        }
                    }
                }
            }
        }
        catch(Exception E)
        {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
    }

    @Override
    public void InputPriceFragmentInterface_onOk(ArticleOrdered orderedArticle)
    {
        // Every callback first dismisses the popup and clears the field so ShowInputPricePopup can
        // open a new one; this variant does nothing more.
        if (inputPricePopup != null) inputPricePopup.dismiss();
        inputPricePopup = null;
    }

    @Override
    public void InputPriceFragmentInterface_onOk(BigDecimal value)
    {
        if (inputPricePopup != null) inputPricePopup.dismiss();
        inputPricePopup = null;

        // Now we got the discount percentage.
        // Apply the discount percentage to all ordered articles

        boolean bNotify = false;

        // The value is written to every line in the buffer with no filter, text and already
        // ordered lines included; an empty buffer leaves bNotify false and skips the redraw.
        for (ArticleOrdered articleOrdered : orderBuffer.getArticlesOrdered())
        {
            articleOrdered.setDiscountPercentage(value);
            bNotify = true;
        }

        if (bNotify)
        {
            lvaOrderedItems.notifyDataSetChanged();
            UpdateTotalLabel();
        }
    }

    @Override
    public void InputPriceFragmentInterface_onOkSingle(BigDecimal value)
    {
        if (inputPricePopup != null) inputPricePopup.dismiss();
        inputPricePopup = null;

        // Only the selected line gets the value; with none selected the popup just closes.
        ArticleOrdered articleOrdered = orderBuffer.getOverviewSelectedArticleOrdered();
        if (articleOrdered != null)
        {
            articleOrdered.setDiscountPercentage(value);
            lvaOrderedItems.notifyDataSetChanged();
            UpdateTotalLabel();
        }
    }

    @Override
    public void InputPriceFragmentInterface_onCancel()
    {
        // Cancel only closes the popup and leaves every line unchanged.
        if (inputPricePopup != null) inputPricePopup.dismiss();
        inputPricePopup = null;
    }
}
