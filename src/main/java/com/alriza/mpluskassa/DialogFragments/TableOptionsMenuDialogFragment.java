/*
 * Shows the options dialog for one table, or for no table when the table number is 0. With no
 * table, it only offers printing the last receipt. With a table, it loads that table's courses in
 * the background and lets an allowed employee long-press a course to request it. A long press on
 * the print button prints the table receipt. Background tasks report back through the three
 * implemented interfaces. Those callbacks refresh the course list on the UI thread, show toasts,
 * tell the parent listener, and close the dialog. All steps share the table number read in
 * onCreate, the list adapter created in onCreateView, and the task fields, which are cancelled
 * before being replaced.
 */
package com.alriza.mpluskassa.DialogFragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alriza.mpluskassa.CustomWidgets.CustomDialogFragment;
import com.alriza.mpluskassa.DataClasses.Course;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.Interfaces.GetTableOrderCourseListInterface;
import com.alriza.mpluskassa.Interfaces.RequestTableOrderCourseInterface;
import com.alriza.mpluskassa.Interfaces.SendPrintCommandToServerInterface;
import com.alriza.mpluskassa.Interfaces.TableSelectionFragmentInterface;
import com.alriza.mpluskassa.ListViewAdapters.TableCoursesListAdapter;
import com.alriza.mpluskassa.R;
import com.alriza.mpluskassa.ThreadsAndTasks.GetTableOrderCourseListAsyncTask;
import com.alriza.mpluskassa.ThreadsAndTasks.RequestTableOrderCourseAsyncTask;
import com.alriza.mpluskassa.ThreadsAndTasks.SendPrintReceiptCommandToServerAsyncTask;
import com.alriza.mpluskassa.ThreadsAndTasks.SendPrintTableReceiptCommandToServerAsyncTask;

import java.util.ArrayList;

/**
 * The dialog is its own callback target for the list-loading, course-request and print tasks, so
 * each task is built with this and answers through the matching interface method below.
 */
public class TableOptionsMenuDialogFragment extends CustomDialogFragment implements
        GetTableOrderCourseListInterface,
        RequestTableOrderCourseInterface,
        SendPrintCommandToServerInterface {

    View view;
    TextView lblCourses;
    TableCoursesListAdapter tableCoursesListAdapter;

    // Interfaces

    TableSelectionFragmentInterface Listener;

    /**
     * The listener is told to refresh its table list only after a course has been requested
     * successfully. If none was set, that refresh is skipped.
     */
    public void setListener(TableSelectionFragmentInterface oListener) {

        Listener = oListener;

    }

    // Properties

    int iTableNumber = 0;

    // Threads/tasks

    GetTableOrderCourseListAsyncTask tskGetTableOrderCourseList;
    /**
     * The running request task is kept here so requestCourse can cancel it before another request
     * or confirmation starts.
     */
    RequestTableOrderCourseAsyncTask tskRequestTableOrderCourse;

    // Lifecycle methods

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Arguments must have been set before the dialog is shown, or getArguments() is null here.
        // A missing TABLE_NUMBER key gives 0, which switches the dialog to last-receipt mode.
        iTableNumber = getArguments().getInt("TABLE_NUMBER", 0);

        // The no-title style drops the system title bar, since the layout shows its own heading in
        // lblTable.
        setStyle(STYLE_NO_TITLE, 0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Create view
        view = inflater.inflate(R.layout.activity_table_options_menu, container);

        // Fetch controls
        TextView lblTable = (TextView) view.findViewById(R.id.ActTableOptionsMenu_lblTable);
        Button btnPrintReceipt = (Button) view.findViewById(R.id.ActTableOptionsMenu_btnPrintReceipt);
        LinearLayout panelCourses = (LinearLayout) view.findViewById(R.id.ActTableOptionsMenu_panelCourses);
        lblCourses = (TextView) view.findViewById(R.id.ActTableOptionsMenu_lblCourses);

        // Table 0 is the last-receipt mode. INVISIBLE hides the course panel but keeps its space
        // in the layout, so the dialog size does not change between modes.
        if (iTableNumber == 0) {

            // Hide courses list
            panelCourses.setVisibility(View.INVISIBLE);

            // Change text to point at last receipt printing instead of table printing
            lblTable.setText(getString(R.string.options));
            btnPrintReceipt.setText(getString(R.string.print_last_receipt));

        } else {

            // Show courses list
            panelCourses.setVisibility(View.VISIBLE);

            // Display table in a label and options button
            lblTable.setText(String.format(getString(R.string.options_for_table_x), iTableNumber));
            btnPrintReceipt.setText(getString(R.string.print_table_receipt));

        }

        // Hook up event handlers
        btnPrintReceipt = (Button) view.findViewById(R.id.ActTableOptionsMenu_btnPrintReceipt);
        // Printing starts only on a long press, so a quick tap cannot queue a print by accident.
        // The 0 or -1 returned by cmdPrintReceipt_onClick is not used here.
        btnPrintReceipt.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                cmdPrintReceipt_onClick();

                return false;

            }

        });
        // A short tap never prints; it only tells the user to hold the button longer.
        btnPrintReceipt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Show notification to hold longer
                SettingsDatabase.INSTANCE.showToast(getString(R.string.hold_longer_to_print), getActivity().getApplicationContext());

            }

        });

        Button btnCancel = (Button) view.findViewById(R.id.ActTableOptionsMenu_btnCancel);
        // Dismissal happens when the finger is lifted (ACTION_UP). Returning false leaves the
        // touch unconsumed, so the button still handles its normal pressed feedback.
        btnCancel.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // Dismiss dialog
                    dismiss();

                }

                return false;

            }

        });

        // The adapter must exist before updateCourses runs, because
        // GetTableOrderCourseListCompleted drops results while the adapter is null.
        tableCoursesListAdapter = new TableCoursesListAdapter(getActivity().getApplicationContext());

        // Hook up click handlers to list
        ListView listCourses = (ListView) view.findViewById(R.id.ActTableOptionsMenu_listCourses);
        listCourses.setAdapter(tableCoursesListAdapter);
        // A short tap on a course never requests it. It only shows either the long-press hint or
        // the permission refusal, depending on the current employee's rights.
        listCourses.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (SettingsDatabase.INSTANCE.getCurrentEmployee().isAllowedToNextCourse()) {

                    // Employee is allowed to request courses

                    // Show notification to hold longer
                    SettingsDatabase.INSTANCE.showToast(getString(R.string.hold_longer_to_request), getActivity().getApplicationContext());

                } else {

                    // Employee is not allowed to request next course
                    SettingsDatabase.INSTANCE.showToast(getString(R.string.employee_is_not_allowed_to_request_course), getActivity().getApplicationContext());

                }

            }

        });
        // A long press is the only path that requests a course. Employees without permission get
        // no action here. A null course from getCourseAt, for a position the adapter cannot
        // resolve, is skipped.
        listCourses.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                if (SettingsDatabase.INSTANCE.getCurrentEmployee().isAllowedToNextCourse()) {

                    // Employee is allowed to request courses
                    Course oCourse = tableCoursesListAdapter.getCourseAt(position);
                    if (oCourse != null) {

                        requestCourse(oCourse);

                    }

                }

                return false;

            }

        });

        // Load list
        tableCoursesListAdapter.notifyDataSetChanged();
        // In last-receipt mode (table 0), updateCourses starts nothing and the list stays empty.
        updateCourses();

        return view;

    }

    /**
     * Starts a background fetch of the course list for the current table and does nothing for
     * table 0. Any earlier fetch is cancelled and released first, so the dialog holds at most one
     * list task at a time.
     */
    private void updateCourses() {

        if (iTableNumber != 0) {

            // First, terminate any existing task
            if (tskGetTableOrderCourseList != null) {

                tskGetTableOrderCourseList.cancel(true);
                tskGetTableOrderCourseList = null;

            }

            // And create a new task
            tskGetTableOrderCourseList = new GetTableOrderCourseListAsyncTask(this);
            tskGetTableOrderCourseList.execute(iTableNumber);

        }

    }

    /**
     * Decides how a course request proceeds. A course that is not present is ignored. A course
     * that was already requested asks to confirm a repeat request. A course that is present but
     * not next asks to confirm skipping the courses before it. The next course is requested at
     * once. Any earlier request task is cancelled even when no new request follows.
     */
    private void requestCourse(final Course course) {

        // First, terminate any existing task
        if (tskRequestTableOrderCourse != null) {

            tskRequestTableOrderCourse.cancel(true);
            tskRequestTableOrderCourse = null;

        }

        if (iTableNumber != 0) {

            if (course != null) {

                // Prepare dialog button click listener
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Only the Yes button starts the request and No does nothing. The dialogs
                        // are built with setCancelable(false), so the user must pick one of the
                        // two.
                        switch (which) {

                            case DialogInterface.BUTTON_POSITIVE:

                                //Yes button clicked
                                executeRequestCourseTask(course);

                                break;

                            case DialogInterface.BUTTON_NEGATIVE:

                                //No button clicked
                                // Do nothing

                                break;

                        }

                    }

                };

                // Only allow to request present courses
                if (course.isPresent()) {

                    if (course.isRequested()) {

                        // This table/course has already been requested
                        new AlertDialog.Builder(getActivity()).setMessage(R.string.this_course_has_already_been_requested_request_again).setPositiveButton(R.string.yes, dialogClickListener)
                                .setNegativeButton(R.string.no, dialogClickListener).setCancelable(false).show();

                    } else {

                        if (!course.isNext()) {

                            new AlertDialog.Builder(getActivity()).setMessage(R.string.do_you_want_to_skip_courses).setPositiveButton(R.string.yes, dialogClickListener)
                                    .setNegativeButton(R.string.no, dialogClickListener).setCancelable(false).show();

                        } else {

                            // Request course
                            executeRequestCourseTask(course);

                        }

                    }

                }

            }

        }

    }

    /**
     * Sends the table number and the course number together as the task's parameters. The outcome
     * arrives later in RequestTableOrderCourseCompleted.
     */
    private void executeRequestCourseTask(Course course) {

        tskRequestTableOrderCourse = new RequestTableOrderCourseAsyncTask(this);
        tskRequestTableOrderCourse.execute(iTableNumber, course.getCourseNumber());

    }

    /**
     * Starts the print task and returns 0. If creating or starting it throws, it logs the stack
     * trace and returns -1. Table 0 sends the last-receipt command, and any other number sends
     * that table's receipt. The server's answer comes back through
     * SendPrintCommandToServer_onComplete.
     */
    public int cmdPrintReceipt_onClick() {

        int iResult = 0;

        try {

            if (iTableNumber == 0) {

                // Send print command for the last receipt
                (new SendPrintReceiptCommandToServerAsyncTask(this)).execute(0);

            } else {

                // Send print command for the table receipt
                (new SendPrintTableReceiptCommandToServerAsyncTask(this, iTableNumber)).execute(0);

            }

        } catch (Exception ex) {

            SettingsDatabase.INSTANCE.logStacktrace(ex);

            iResult = -1;

        }

        return iResult;

    }

    // Interface methods

    @Override
    public void GetTableOrderCourseListCompleted(ArrayList<Course> arr) {

        // The adapter exists only once the view has been created; before that the result is
        // dropped, as it is once the dialog has been closed. The adapter refresh and label update
        // go through runOnUiThread because views may only be touched on the UI thread.
        if (tableCoursesListAdapter != null && isAdded()) {

            // Copy collection to adapter list
            tableCoursesListAdapter.setCourses(arr);

            // Notify adapter
            getActivity().runOnUiThread(new Runnable() {

                // This runs later on the UI thread, after the adapter has received the new
                // courses.
                @Override
                public void run() {

                    tableCoursesListAdapter.notifyDataSetChanged();

                    // The dialog may have been closed after this was posted.
                    if (lblCourses != null && isAdded()) {

                        // The label counts only present courses, not every course in the list.
                        // Exactly one present course uses the singular text. Any other count, such
                        // as 0 or 3, is inserted into the plural text.
                        if (tableCoursesListAdapter.getPresentCoursesCount() == 1) {

                            lblCourses.setText(getString(R.string.one_course));

                        } else {

                            lblCourses.setText(String.format(getString(R.string.x_courses), tableCoursesListAdapter.getPresentCoursesCount()));

                        }

                    }

                }

            });

        }

    }

    /**
     * Handles the result code of a course request. 0 means requested and 1 means requested again;
     * both show a toast, refresh the parent's table list and close the dialog. 2 and any other
     * code show the same error toast and leave the dialog open, so the user can try again.
     */
    @Override
    public void RequestTableOrderCourseCompleted(int iResult) {

        switch (iResult) {

            case 0:

                // Successfully requested course

                // Notify user
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The toast runs later on the UI thread. By then the dialog may be gone
                        // because of the dismiss() below, so isAdded() is checked before getString
                        // is used.
                        if (isAdded()) SettingsDatabase.INSTANCE.showToast(getString(R.string.course_has_been_requested), getActivity().getApplicationContext());
                    }
                });

                // Update parent
                if (Listener != null) {

                    Listener.TableSelectionFragment_updateTableList();

                }

                // Dismiss dialog
                dismiss();

                break;

            case 1:

                // Successfully requested course again

                // Notify user
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) SettingsDatabase.INSTANCE.showToast(getString(R.string.course_has_been_requested_again), getActivity().getApplicationContext());
                    }
                });

                // Update parent
                if (Listener != null) {

                    Listener.TableSelectionFragment_updateTableList();

                }

                // Dismiss dialog
                dismiss();

                break;

            case 2:

                // Course could not be requested

                // Notify user
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) SettingsDatabase.INSTANCE.showToast(getString(R.string.error_during_course_request), getActivity().getApplicationContext());
                    }
                });

                break;

            default:

                // Unexpected error

                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // Notify user
                        if (isAdded()) SettingsDatabase.INSTANCE.showToast(getString(R.string.error_during_course_request), getActivity().getApplicationContext());

                    }

                });

                break;

        }

    }

    /**
     * Handles the result of a print command. The iTableNumber parameter is the value reported back
     * by the print task, and it hides the field of the same name. On success, a nonzero table
     * gives the table-ticket message with that number and 0 gives the last-receipt message. On
     * failure, the text comes from SettingsDatabase's pending toast message.
     */
    @Override
    public void SendPrintCommandToServer_onComplete(final int iResult, int iTableNumber) {

        // The dialog may have been closed before the server replied; then there is nothing to
        // show or dismiss.
        if (!isAdded()) return;

        String strMessage;

        if (iResult == 0) {

            // Successfully placed in print queue
            if (iTableNumber != 0) {

                strMessage = String.format(getString(R.string.table_ticket_x_placed_in_printer_queue), iTableNumber);

            } else {

                strMessage = getString(R.string.last_receipt_placed_in_printer_queue);

            }

        } else {

            // Unexpected error
            strMessage = SettingsDatabase.INSTANCE.getNextToastMessage();

        }

        // Inform user of result
        SettingsDatabase.INSTANCE.showToast(strMessage, getActivity().getApplicationContext());

        // The dialog closes after a print attempt whether or not it succeeded.
        dismiss();

    }

}
