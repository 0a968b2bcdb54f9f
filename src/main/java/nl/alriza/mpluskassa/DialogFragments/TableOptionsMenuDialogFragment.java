/*
 * Shows a title-less options dialog for one table, or a general one when tableNumber.isNull()
 * holds. onCreate resolves the table number from the TABLE_NUMBER and TABLE_SUB_NUMBER arguments
 * and looks up its sub-table, then onCreateView wires the buttons. Long presses send print, VIP or
 * course-request commands through async tasks, while short presses mostly just show a hint toast.
 * The course list is loaded by GetTableOrderCourseListAsyncTask, which reports back to
 * GetTableOrderCourseListCompleted, and course requests end in RequestTableOrderCourseCompleted.
 * Optional EFT reprint and reset buttons start PinPaymentActivity, and onActivityResult handles
 * its answer.
 */
package nl.alriza.mpluskassa.DialogFragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import nl.alriza.mpluskassa.Activities.PinPaymentActivity;
import nl.alriza.mpluskassa.CustomWidgets.CustomDialogFragment;
import nl.alriza.mpluskassa.DataClasses.Authorization;
import nl.alriza.mpluskassa.DataClasses.Course;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.EngineClasses.Version;
import nl.alriza.mpluskassa.Interfaces.GetTableOrderCourseListInterface;
import nl.alriza.mpluskassa.Interfaces.RequestTableOrderCourseInterface;
import nl.alriza.mpluskassa.Interfaces.SendMakeVIPCommandToServerInterface;
import nl.alriza.mpluskassa.Interfaces.SendPrintCommandToServerInterface;
import nl.alriza.mpluskassa.Interfaces.SendStoreSinglyEftTransactionResultListener;
import nl.alriza.mpluskassa.Interfaces.TableSelectionFragmentInterface;
import nl.alriza.mpluskassa.ListViewAdapters.TableCoursesListAdapter;
import nl.alriza.mpluskassa.R;
import nl.alriza.mpluskassa.ThreadsAndTasks.GetTableOrderCourseListAsyncTask;
import nl.alriza.mpluskassa.ThreadsAndTasks.RequestTableOrderCourseAsyncTask;
import nl.alriza.mpluskassa.ThreadsAndTasks.SendMakeVIPCommandToServerAsyncTask;
import nl.alriza.mpluskassa.ThreadsAndTasks.SendPrintReceiptCommandToServerAsyncTask;
import nl.alriza.mpluskassa.ThreadsAndTasks.SendPrintTableReceiptCommandToServerAsyncTask;
import nl.alriza.mpluskassa.ThreadsAndTasks.SendStoreSinglyEftTransactionAsyncTask;
import nl.alriza.mpluskassa.eft.EftTransaction;
import nl.alriza.mpluskassa.tables.SubTable;
import nl.alriza.mpluskassa.tables.TableNumber;

/**
 * Implements both course callback interfaces so it can hand itself to
 * GetTableOrderCourseListAsyncTask and RequestTableOrderCourseAsyncTask as the listener.
 */
public class TableOptionsMenuDialogFragment extends CustomDialogFragment

    implements GetTableOrderCourseListInterface, RequestTableOrderCourseInterface
{
    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell a reprint
     * answer from a reset answer.
     */
    private static final int EFT_REPRINT_REQUEST = 1;
    private static final int EFT_RESET_REQUEST = 2;

    /**
     * Optional; it is only used after a course request returns 0 or 1, to make the table list
     * refresh.
     */
    private TableSelectionFragmentInterface Listener;

    private TableCoursesListAdapter tableCoursesListAdapter;
    /**
     * The running tasks are kept so that a new load or request can cancel the previous one before
     * starting another.
     */
    private GetTableOrderCourseListAsyncTask getTableOrderCourseList;
    private RequestTableOrderCourseAsyncTask requestTableOrderCourse;
    private TextView lblCourses;
    /**
     * Stays TableNumber.NULL until onCreate replaces it, so onCreateView always sees the value
     * built from the arguments.
     */
    private TableNumber tableNumber = TableNumber.NULL;
    /**
     * May be null, and details may be null as well; each read checks both before using isVip.
     */
    private SubTable subTable = null;

    public void setListener(TableSelectionFragmentInterface listener)
    {
        this.Listener = listener;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Both arguments fall back to 0 when absent.
        this.tableNumber = new TableNumber(
                getArgument("TABLE_NUMBER", 0),
                getArgument("TABLE_SUB_NUMBER", 0)
        );
        // Looked up once here. The VIP label and the make/undo choice in cmdMakeVIP_onLongClick
        // both rely on this snapshot, and it is not refreshed while the dialog is open.
        this.subTable = SettingsDatabase.INSTANCE.getSubTable(this.tableNumber);
        setStyle(STYLE_NO_TITLE, 0);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.activity_table_options_menu, container);

        lblCourses = view.findViewById(R.id.ActTableOptionsMenu_lblCourses);
        final LinearLayout panelCourses = view.findViewById(R.id.ActTableOptionsMenu_panelCourses);
        final TextView lblTable = view.findViewById(R.id.ActTableOptionsMenu_lblTable);
        Button btnPrintReceipt = view.findViewById(R.id.ActTableOptionsMenu_btnPrintReceipt);
        LinearLayout panelMakeVIP = view.findViewById(R.id.ActTableOptionsMenu_panelMakeVIP);
        final Button btnMakeVIP = view.findViewById(R.id.ActTableOptionsMenu_btnMakeVIP);
        ImageView imgMakeVIP = view.findViewById(R.id.ActTableOptionsMenu_imgMakeVIP);

        // With no table, the course panel is made INVISIBLE, so it keeps its layout space. The VIP
        // panel is removed, and the print button prints the last receipt instead of a table
        // receipt.
        if(this.tableNumber.isNull())
        {
            panelCourses.setVisibility(View.INVISIBLE);
            panelMakeVIP.setVisibility(View.GONE);
            lblTable.setText(getString(R.string.options));
            btnPrintReceipt.setText(getString(R.string.print_last_receipt));
        }else {
            panelCourses.setVisibility(View.VISIBLE);
            lblTable.setText(String.format(getString(R.string.options_for_table_x), this.tableNumber.toString()));
            btnPrintReceipt.setText(getString(R.string.print_table_receipt));

            Version ver = SettingsDatabase.INSTANCE.getServiceVersion();
            // The VIP toggle appears only when the branch has a kitchen screen and the service
            // version passes atLeast(36, 1); otherwise its panel is GONE.
            if (SettingsDatabase.INSTANCE.terminalSettings.branchHasKitchenScreen() && ver.atLeast(36, 1)) {
                panelMakeVIP.setVisibility(View.VISIBLE);

                // A missing subTable or details counts as not VIP, which matches how
                // cmdMakeVIP_onLongClick decides between making and undoing.
                if(this.subTable != null && this.subTable.details != null && this.subTable.details.isVip)
                {
                    btnMakeVIP.setText(getString(R.string.undo_vip));
                    imgMakeVIP.setColorFilter(Color.parseColor("#FFC61E"), PorterDuff.Mode.MULTIPLY);
                }else{
                    btnMakeVIP.setText(getString(R.string.make_vip));
                    imgMakeVIP.clearColorFilter();
                }
                btnMakeVIP.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        cmdMakeVIP_onShortClick();
                    }
                });
                btnMakeVIP.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        cmdMakeVIP_onLongClick();
                        // Returning false leaves the long press unconsumed, so Android also
                        // performs the short click on release and shows the hint toast as well.
                        return false;
                    }
                });
            } else {
                panelMakeVIP.setVisibility(View.GONE);
            }
        }
        // A short tap only explains that printing needs a long press; the print command itself is
        // sent from the long-click listener.
        btnPrintReceipt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                SettingsDatabase.INSTANCE.showNextToast(getString(R.string.hold_longer_to_print), getActivity().getApplicationContext());
            }
        });
        btnPrintReceipt.setOnLongClickListener(new Button.OnLongClickListener() {
            public boolean onLongClick(View v) {
                cmdPrintReceipt_onClick();
                return false;
            }
        });

        ((Button) view.findViewById(R.id.ActTableOptionsMenu_btnCancel)).setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                // The dialog is dismissed when the finger lifts. Returning false lets the button
                // still handle the touch for its pressed state.
                if(event.getAction() == MotionEvent.ACTION_UP)
                    dismiss();
                return false;
            }
        });

        // The adapter is created before updateCourses runs, so GetTableOrderCourseListCompleted
        // finds it non-null and can fill it.
        tableCoursesListAdapter = new TableCoursesListAdapter(getActivity().getApplicationContext());
        ListView listCourses = view.findViewById(R.id.ActTableOptionsMenu_listCourses);
        listCourses.setAdapter(tableCoursesListAdapter);
        listCourses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // A short tap never requests a course. It shows either the hold-longer hint or the
                // not-allowed message, depending on the employee's right to request the next
                // course.
                if (SettingsDatabase.INSTANCE.getCurrentEmployee().isAllowedToNextCourse())
                {
                    SettingsDatabase.INSTANCE.showNextToast(getString(R.string.hold_longer_to_request), getActivity().getApplicationContext());
                } else {
                    SettingsDatabase.INSTANCE.showNextToast(getString(R.string.employee_is_not_allowed_to_request_course), getActivity().getApplicationContext());
                }
            }
        });
        listCourses.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The permission is checked again on long press. An unauthorized long press does
                // nothing, and a null course at that position is skipped.
                if (SettingsDatabase.INSTANCE.getCurrentEmployee().isAllowedToNextCourse())
                {
                    Course c = tableCoursesListAdapter.getCourseAt(position);
                    if(c != null)
                        requestCourse(c);
                }
                return false;
            }
        });

        tableCoursesListAdapter.notifyDataSetChanged();
        // updateCourses starts a load only when tableNumber.isOk(), so in the general options mode
        // the list stays empty.
        updateCourses();

        // The EFT buttons are shown only when the shared preference enableEftLink is true; the
        // default is false.
        boolean enableEftLink = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("enableEftLink", false);
        LinearLayout eftButtons = view.findViewById(R.id.eftButtons);
        if (enableEftLink) {
            eftButtons.setVisibility(View.VISIBLE);
            Button btnEftReprint = view.findViewById(R.id.btnEftReprint);
            btnEftReprint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btnEftReprint_onClick();
                }
            });

            Button btnEftReset = view.findViewById(R.id.btnEftReset);
            btnEftReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btnEftReset_onClick();
                }
            });
        } else {
            // INVISIBLE rather than GONE, so the dialog keeps the same layout height with or
            // without the EFT buttons.
            eftButtons.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    private void btnEftReprint_onClick() {
        Intent i = new Intent(getContext(), PinPaymentActivity.class);
        // ACTION_REPRINT goes with EFT_REPRINT_REQUEST and ACTION_RESET with EFT_RESET_REQUEST;
        // keep each pair together.
        i.putExtra("action", PinPaymentActivity.ACTION_REPRINT);

        startActivityForResult(i, EFT_REPRINT_REQUEST);
    }

    /**
     * Starts PinPaymentActivity in reset mode; the answer comes back to onActivityResult under
     * EFT_RESET_REQUEST.
     */
    private void btnEftReset_onClick() {
        Intent i = new Intent(getContext(), PinPaymentActivity.class);
        i.putExtra("action", PinPaymentActivity.ACTION_RESET);

        startActivityForResult(i, EFT_RESET_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For a reprint, the first toast reports the activity's result. After that the transaction
        // is always sent to the store task, whatever resultCode was.
        if(requestCode == EFT_REPRINT_REQUEST) {
            String msg;

            if (resultCode == Activity.RESULT_OK) {
                msg = "Herprint succesvol";
            } else {
                msg = "Herprint mislukt";
            }

            SettingsDatabase.INSTANCE.showNextToast(msg, getContext());

            // May be null when there is no result intent or the extra is absent. The store task
            // still runs with it, but clearPersistentState is only called on a non-null transaction.
            final EftTransaction eftTransaction = data != null ? data.<EftTransaction>getParcelableExtra("eft_tx") : null;

            // Store the EFT transaction; on success its persistent state is cleared.
            SendStoreSinglyEftTransactionAsyncTask storeSinglyEftTransactionAsyncTask = new SendStoreSinglyEftTransactionAsyncTask(new SendStoreSinglyEftTransactionResultListener() {
                @Override
                public void onComplete(int resultCode, String message) {
                    String storeMsg;

                    // A store result of 0 counts as success; any other value shows the failure
                    // message.
                    if (resultCode == 0) {
                        if (eftTransaction != null) {
                            eftTransaction.clearPersistentState(TableOptionsMenuDialogFragment.this.getContext());
                        }
                        storeMsg = "Herprint gelukt";
                    } else {
                        storeMsg = "Herprint mislukt";
                    }

                    SettingsDatabase.INSTANCE.showNextToast(storeMsg, TableOptionsMenuDialogFragment.this.getContext());
                }
            });
            // Runs even when the activity reported failure or returned no transaction.
            storeSinglyEftTransactionAsyncTask.execute(eftTransaction);
        } else if (requestCode == EFT_RESET_REQUEST) {
            String resetMsg;

            // For reset, RESULT_FAILED counts as success alongside RESULT_OK.
            if (resultCode == Activity.RESULT_OK || resultCode == PinPaymentActivity.RESULT_FAILED) {
                resetMsg = "Reset succesvol";
            } else {
                resetMsg = "Reset mislukt";
            }

            SettingsDatabase.INSTANCE.showNextToast(resetMsg, getContext());
        }
    }

    /**
     * Cancels any course load still running before starting a new one, so only the newest task
     * delivers courses to the adapter. Nothing happens unless tableNumber.isOk().
     */
    private void updateCourses()
    {
        if (tableNumber.isOk())
        {
            if (getTableOrderCourseList != null)
            {
                getTableOrderCourseList.cancel(true);
                getTableOrderCourseList = null;
            }
            getTableOrderCourseList = new GetTableOrderCourseListAsyncTask(this);
            getTableOrderCourseList.execute(tableNumber);
        }
    }

    /**
     * A pending request task is cancelled first, even when nothing new is sent afterwards. Only
     * present courses can be requested: an already requested course asks to request it again, a
     * course that is not next asks to skip courses, and the next course is sent at once.
     */
    private void requestCourse(final Course course)
    {
        if (requestTableOrderCourse != null)
        {
            requestTableOrderCourse.cancel(true);
            requestTableOrderCourse = null;
        }
        if (tableNumber.isOk())
        {
            if (course != null)
            {
                // One listener serves both confirmation dialogs. Only the positive button sends
                // the request; the negative button just closes the question.
                final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked
                                executeRequestCourseTask(course);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                if (course.isPresent())
                {
                    if(course.isRequested())
                    {
                        // setCancelable(false) makes the user answer yes or no instead of backing
                        // out of the question.
                        new AlertDialog.Builder(getActivity()).setMessage(R.string.this_course_has_already_been_requested_request_again).setPositiveButton(R.string.yes, dialogClickListener).setNegativeButton(R.string.no, dialogClickListener).setCancelable(false).show();

                    }else if (!course.isNext())
                    {
                        new AlertDialog.Builder(getActivity()).setMessage(R.string.do_you_want_to_skip_courses).setPositiveButton(R.string.yes, dialogClickListener).setNegativeButton(R.string.no, dialogClickListener).setCancelable(false).show();

                    } else
                    {
                        executeRequestCourseTask(course);
                    }
                }
            }
        }
    }

    /**
     * Sends the table number, sub-number and course number. The task is kept in the field so that
     * a later requestCourse can cancel it.
     */
    private void executeRequestCourseTask(Course course)
    {
        requestTableOrderCourse = new RequestTableOrderCourseAsyncTask(this);
        //noinspection unchecked
        requestTableOrderCourse.execute(tableNumber.getTafelNr(), tableNumber.getTafelSubNr(), course.getCourseNumber());
    }

    /**
     * Public so the long-click listener can call it. With no table it prints the last receipt,
     * otherwise the table receipt. Exceptions thrown while creating or starting the task are
     * logged and show nothing to the user.
     */
    public void cmdPrintReceipt_onClick()
    {
        try {

            //noinspection unchecked
            if (this.tableNumber.isNull()) {
                new SendPrintReceiptCommandToServerAsyncTask(getPrintCallback()).execute(0);
            } else {
                new SendPrintTableReceiptCommandToServerAsyncTask(getPrintCallback(), this.tableNumber).execute(0);
            }

        } catch (Exception ex) {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
    }

    private SendPrintCommandToServerInterface getPrintCallback()
    {
        return new SendPrintCommandToServerInterface()
        {
            public void SendPrintCommandToServer_onComplete(int result, TableNumber tableNumber)
            {
                // This is the table number handed back by the task, not the field. On failure the
                // text comes from SettingsDatabase's pending toast message, and the dialog closes
                // in both cases. When the dialog was closed before the reply, nothing is shown.
                if (!isAdded())
                    return;
                String msg = "";
                if(result == 0)
                {
                    // The table number handed back by the task picks the text: a table that isOk
                    // gets its table text put into the table-ticket message, anything else gets
                    // the last-receipt message.
                    if(tableNumber.isOk())
                        msg = String.format(getString(R.string.table_ticket_x_placed_in_printer_queue), tableNumber.toString());
                    else
                        msg = getString(R.string.last_receipt_placed_in_printer_queue);
                }else{
                    msg = SettingsDatabase.INSTANCE.getNextToastMessage();
                }

                SettingsDatabase.INSTANCE.showNextToast(msg, getActivity().getApplicationContext());
                TableOptionsMenuDialogFragment.this.dismiss();
            }
        };
    }

    /**
     * Even a short click checks the VIP right first, so an employee without it is told at once
     * instead of getting the hold-longer hint.
     */
    public void cmdMakeVIP_onShortClick()
    {
        if(!SettingsDatabase.INSTANCE.getCurrentEmployee().isAllowed(Authorization.Vip))
        {
            // Unlike the other toasts here, this one is shown through the overload that takes no
            // context.
            SettingsDatabase.INSTANCE.showNextToast(getString(R.string.employee_not_authorized));
            return;
        }
        SettingsDatabase.INSTANCE.showNextToast(getString(R.string.hold_longer), getActivity().getApplicationContext());
    }

    public void cmdMakeVIP_onLongClick()
    {
        if(!SettingsDatabase.INSTANCE.getCurrentEmployee().isAllowed(Authorization.Vip))
        {
            SettingsDatabase.INSTANCE.showNextToast(getString(R.string.employee_not_authorized));
            return;
        }

        // In the general options mode nothing is sent; the VIP panel is hidden there anyway.
        if (!this.tableNumber.isNull())
        {
            // make is true when the table is not known to be VIP. For example, a null subTable
            // gives true (make VIP), while details.isVip true gives false (undo VIP).
            boolean make = this.subTable == null || this.subTable.details == null || !this.subTable.details.isVip;

            new SendMakeVIPCommandToServerAsyncTask(getMakeVIPCallback(), this.tableNumber, make).execute(0);
        }
    }

    private SendMakeVIPCommandToServerInterface getMakeVIPCallback()
    {
        return new SendMakeVIPCommandToServerInterface()
        {
            public void SendMakeVIPCommandToServer_onComplete(int makeVIPResult, TableNumber tableNumber)
            {
                // 0 means the table is now VIP and 1 means no longer VIP. Any other value leaves
                // msg null, which is still passed to showNextToast before dismissing. When the dialog
                // was closed before the reply, nothing is shown.
                if (!isAdded())
                    return;
                String msg = null;
                if (makeVIPResult == 0)
                    msg = getString(R.string.table_is_now_vip);
                else if(makeVIPResult == 1)
                    msg = getString(R.string.table_is_now_no_longer_vip);

                SettingsDatabase.INSTANCE.showNextToast(msg, getActivity().getApplicationContext());
                TableOptionsMenuDialogFragment.this.dismiss();
            }
        };
    }

    /**
     * setCourses runs on whatever thread invokes this callback. The list refresh and the label
     * update are posted to the UI thread. For example, a present-course count of 1 shows the
     * one-course text, while 3 or 0 is formatted into the x-courses text.
     */
    public void GetTableOrderCourseListCompleted(ArrayList<Course> courses)
    {
        if (tableCoursesListAdapter != null)
        {
            tableCoursesListAdapter.setCourses(courses);
            getActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    tableCoursesListAdapter.notifyDataSetChanged();

                    // The dialog may have been closed after this was posted.
                    if (lblCourses != null && isAdded())
                    {
                        if (tableCoursesListAdapter.getPresentCoursesCount() == 1)
                            lblCourses.setText(getString(R.string.one_course));
                        else
                            lblCourses.setText(String.format(getString(R.string.x_courses), tableCoursesListAdapter.getPresentCoursesCount()));
                    }
                }
            });
        }
    }

    /**
     * Results 0 (requested) and 1 (requested again) both show a toast, ask the listener to refresh
     * the table list and dismiss the dialog. Any other value only shows the error toast, and the
     * dialog stays open so the user can retry.
     */
    public void RequestTableOrderCourseCompleted(int requestTableOrderCourseResult)
    {
        switch (requestTableOrderCourseResult)
        {
            case 0:

                getActivity().runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        if (isAdded())
                            SettingsDatabase.INSTANCE.showNextToast(getString(R.string.course_has_been_requested), getActivity().getApplicationContext());
                    }
                });

                // The listener is told before dismiss, so the table list can update whether or not
                // the toast is still shown.
                if (this.Listener != null)
                    this.Listener.TableSelectionFragment_updateTableList();
                dismiss();
                break;

            case 1://was already requested, but requested again

                getActivity().runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        if (isAdded())
                            SettingsDatabase.INSTANCE.showNextToast(getString(R.string.course_has_been_requested_again), getActivity().getApplicationContext());
                    }
                });

                if (this.Listener != null)
                    this.Listener.TableSelectionFragment_updateTableList();
                dismiss();
                break;

            // No dismiss here, so the course list stays visible after a failed request.
            default:
                getActivity().runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        if (isAdded())
                            SettingsDatabase.INSTANCE.showNextToast(getString(R.string.error_during_course_request), getActivity().getApplicationContext());
                    }
                });
        }
    }
}
