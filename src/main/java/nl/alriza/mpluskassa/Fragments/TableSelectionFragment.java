/*
 * Lets the user pick a restaurant table, either by typing digits on a numpad or by tapping rows of
 * a list that GetTableListAsyncTask fills. The choice is held in tableNumber and shown in
 * tableNrInput, and each change is passed to the host activity when it implements
 * TableSelectionFragmentInterface. Between onResume and onPause a background thread asks for a
 * table-list refresh every five seconds, and refreshTableList lets only one unfinished task exist
 * at a time. GetTableListAttemptCompleted releases the interface lock that the table icon takes.
 * NFC tags can also select a table, and the split-order intent extra hides the log-off and options
 * icons and turns off long-press on the list.
 */
package nl.alriza.mpluskassa.Fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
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

import androidx.fragment.app.FragmentActivity;

import nl.alriza.mpluskassa.CustomWidgets.CustomFragment;
import nl.alriza.mpluskassa.EngineClasses.Engine;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Interfaces.CmdShowTablesOverviewInterface;
import nl.alriza.mpluskassa.Interfaces.GetTableListInterface;
import nl.alriza.mpluskassa.Interfaces.ManipulateInputFieldsInterface;
import nl.alriza.mpluskassa.Interfaces.PollFragmentForInputInterface;
import nl.alriza.mpluskassa.Interfaces.PolledFragmentForInputInterface;
import nl.alriza.mpluskassa.Interfaces.SendSetSubTableCountEventListener;
import nl.alriza.mpluskassa.Interfaces.TableSelectionFragmentInterface;
import nl.alriza.mpluskassa.ListViewAdapters.TablesListViewAdapter;
import nl.alriza.mpluskassa.R;
import nl.alriza.mpluskassa.ThreadsAndTasks.GetTableListAsyncTask;
import nl.alriza.mpluskassa.ThreadsAndTasks.SendSetSubTableCountAsyncTask;
import nl.alriza.mpluskassa.nfc.HandleNfcResultListener;
import nl.alriza.mpluskassa.nfc.NfcTagListener;
import nl.alriza.mpluskassa.tables.TableNumber;
import nl.alriza.mpluskassa.tables.WholeTable;

public class TableSelectionFragment extends CustomFragment implements PollFragmentForInputInterface, ManipulateInputFieldsInterface, GetTableListInterface {

    public static final String MIME_TEXT_PLAIN = "text/plain";
    Engine engine;
     Context context;
    TextView tableNrInput;
    /**
     * The numpad, clear and backspace touch handlers ignore input while this is true; onCreateView
     * sets it to false.
     */
    boolean bBusy;
    ImageView imgTable;
    ImageView imgLogOff;
    ImageView imgvTableOptionsMenu;
    ListView listViewTables;
    TablesListViewAdapter tablesListViewAdapter;
    CmdShowTablesOverviewInterface intf;
    GetTableListAsyncTask tskGetTableList;
    boolean isSplitOrder;
    /**
     * Bundle key for the typed text, written in onSaveInstanceState and read back in
     * onViewStateRestored.
     */
    final String strSavedVarName = "tableselectionfragment_strtablenr";
    /**
     * Index equals digit: onCreateView tags cmd[n] with the character for n.
     */
    Button[] cmd = new Button[10];
    View view;
    Button cmdClear, cmdBackSpace;
     /**
      * Current selection, with TableNumber.NULL meaning none; addInput and backspace rebuild the
      * typed text from its table number rather than from the TextView.
      */
     TableNumber tableNumber = TableNumber.NULL;
    /**
     * Records which panel SwitchBetweenTableListAndNumPad last showed, so ClearAll can show the
     * same panel again.
     */
    enum SelectionMode {
        Numpad,
        List
    }
    SelectionMode selectionMode = SelectionMode.Numpad;

    /**
     * Created in onCreateView, started in onResume and stopped in onPause.
     */
    private NfcTagListener nfcTagListener = null;

    /**
     * Runs only with a non-null bundle; a saved text becomes a table number with sub-table 0, and
     * a missing key clears the input.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Restore the last entered table number, if it exists
        String strTableNr;
        if (savedInstanceState != null) {
            strTableNr = savedInstanceState.getString(strSavedVarName);
            if(strTableNr != null) {
                setTableNumberText(strTableNr);
            }
            else {
                clearInput();
            }
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Built before the try block, so onResume and onPause can still use it if later setup
        // throws.
        nfcTagListener = new NfcTagListener(getActivity());

        try {
            Intent intent = getActivity().getIntent();
            // Split-order mode comes from the boolean intent extra "isSplitOrder" and defaults to
            // false when the intent or its extras are absent.
            if ((intent != null) && (getActivity().getIntent().getExtras() != null)) {
                isSplitOrder = getActivity().getIntent().getExtras().getBoolean("isSplitOrder", false);
            } else {
                isSplitOrder = false;
            }
            view = inflater.inflate(R.layout.activity_ftable_selection_fragment, container, false);
            tableNrInput = (TextView) view.findViewById(R.id.ActSelectTableGroup_txtInput);
            // A host that is not a CmdShowTablesOverviewInterface throws here; the catch below
            // logs it and the widgets set up after this line stay unset.
            intf = (CmdShowTablesOverviewInterface) getActivity();
            bBusy = false;
            engine = new Engine();
            context = view.getContext();
            listViewTables = (ListView) view.findViewById(R.id.ActSelectTableGroup_lvTables);
            tablesListViewAdapter = new TablesListViewAdapter(context);
            listViewTables.setAdapter(tablesListViewAdapter);
            // The row view's tag decides the action: a TableNumber selects that table, and an
            // Integer tag marks a row that adds a sub-table to that table number.
            listViewTables.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                    Object tag = view.getTag();
                    if(tag instanceof TableNumber){
                        TableNumber tn = (TableNumber) tag;
                        setTableNumber(tn);
                    }
                    else if(tag instanceof Integer) {
                        addExtraSubTable((Integer) tag);
                    }
                }
            });

            // Long-press on list rows is wired only outside split-order mode.
            if(!isSplitOrder) {
                listViewTables.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
                        Object tag = view.getTag();
                        return tableList_onItemLongClick(tag);
                    }
                });
            }
            tablesListViewAdapter.notifyDataSetChanged();
            imgTable = (ImageView) view.findViewById(R.id.ActSelectTableGroup_imgvTable);
            // Tints the icon yellow while pressed and clears it on up or cancel; only ACTION_UP
            // counts as a short press, and returning true consumes every event.
            imgTable.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    imgTable = (ImageView) view;
                    if ((motionEvent.getAction() == MotionEvent.ACTION_UP) || (motionEvent.getAction() == MotionEvent.ACTION_CANCEL))
                    {
                        imgTable.clearColorFilter();
                        if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            imgTable_onClick(false, false);
                        }
                    }
                    else
                        imgTable.setColorFilter(Color.YELLOW, PorterDuff.Mode.MULTIPLY);
                    return true;
                }
            });
            imgLogOff = (ImageView) view.findViewById(R.id.ActSelectTableGroup_imgvLogOff);
            if(isSplitOrder) {
                imgLogOff.setVisibility(ImageView.INVISIBLE);
            }
            else {
                imgLogOff.setVisibility(ImageView.VISIBLE);
                // Signing out needs a long press; the plain click listener below only shows a hint
                // toast.
                imgLogOff.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        imgLogOff = (ImageView) view;
                        imgLogOff.clearColorFilter();
                        imgLogOff_onLongClick();
                        return true;
                    }
                });
                imgLogOff.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Long click is needed:
                        SettingsDatabase.INSTANCE.showNextToast(getActivity().getString(R.string.hold_longer_to_sign_out), SettingsDatabase.INSTANCE.getApplicationContext());
                    }
                });
                // Returns false so the click and long-click listeners still receive the events
                // after the tint is applied.
                imgLogOff.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        imgLogOff = (ImageView) view;
                        if ((motionEvent.getAction() == MotionEvent.ACTION_UP) || (motionEvent.getAction() == MotionEvent.ACTION_CANCEL))
                            imgLogOff.clearColorFilter();
                        else
                            imgLogOff.setColorFilter(Color.YELLOW, PorterDuff.Mode.MULTIPLY);
                        return false;
                    }
                });
            }

            imgvTableOptionsMenu = (ImageView) view.findViewById(R.id.ActSelectTableGroup_imgvTableOptionsMenu);
            if(isSplitOrder) {
                imgvTableOptionsMenu.setVisibility(ImageView.INVISIBLE);
            }
            else {
                imgvTableOptionsMenu.setVisibility(ImageView.VISIBLE);
                // Click:
                imgvTableOptionsMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        imgvTableOptionsMenu = (ImageView) view;
                        imgvTableOptionsMenu.clearColorFilter();
                        imgvTableOptionsMenu_onClick();
                    }
                });
                imgvTableOptionsMenu.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        imgvTableOptionsMenu = (ImageView) view;
                        if ((motionEvent.getAction() == MotionEvent.ACTION_UP) || (motionEvent.getAction() == MotionEvent.ACTION_CANCEL))
                            imgvTableOptionsMenu.clearColorFilter();
                        else
                            imgvTableOptionsMenu.setColorFilter(Color.YELLOW, PorterDuff.Mode.MULTIPLY);
                        return false;
                    }
                });
                // Clears the pressed tint when the icon loses focus.
                imgvTableOptionsMenu.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        imgvTableOptionsMenu = (ImageView) view;
                        if(b == false) {
                            imgvTableOptionsMenu.clearColorFilter();
                        }
                    }
                });
            }


            // Shared by all ten digit buttons; acts on ACTION_DOWN and returns false so each
            // button's long-click listener still fires.
            View.OnTouchListener cmd_onTouch = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if((!bBusy) && (motionEvent.getAction() == MotionEvent.ACTION_DOWN)) {
                        Object tag = view.getTag();
                        if(tag instanceof Character) {
                            char c = (Character) tag;
                            addInput(c);
                        }
                    }
                    return false;
                }
            };
            cmd[0] = (Button) view.findViewById(R.id.ActSelectTableGroup_cmdZero);
            cmd[1] = (Button) view.findViewById(R.id.ActSelectTableGroup_cmdOne);
            cmd[2] = (Button) view.findViewById(R.id.ActSelectTableGroup_cmdTwo);
            cmd[3] = (Button) view.findViewById(R.id.ActSelectTableGroup_cmdThree);
            cmd[4] = (Button) view.findViewById(R.id.ActSelectTableGroup_cmdFour);
            cmd[5] = (Button) view.findViewById(R.id.ActSelectTableGroup_cmdFive);
            cmd[6] = (Button) view.findViewById(R.id.ActSelectTableGroup_cmdSix);
            cmd[7] = (Button) view.findViewById(R.id.ActSelectTableGroup_cmdSeven);
            cmd[8] = (Button) view.findViewById(R.id.ActSelectTableGroup_cmdEight);
            cmd[9] = (Button) view.findViewById(R.id.ActSelectTableGroup_cmdNine);
            // Pairs each button with its digit by position, so cmd[3] gets the tag '3'.
            char[] c = "0123456789".toCharArray();
            int i = 0;
            for(Button btn : cmd) {
                btn.setTag(c[i]);
                btn.setOnTouchListener(cmd_onTouch);
                // Long Click:
                btn.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        imgTable_onClick(true, false);
                        return true;
                    }
                });
                i++;
            }
            cmdClear = (Button) view.findViewById(R.id.ActSelectTableGroup_cmdClear);
            cmdClear.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if((!bBusy) && (motionEvent.getAction() == MotionEvent.ACTION_DOWN))
                        clearInput();
                    return false;
                }
            });
            cmdBackSpace = (Button) view.findViewById(R.id.ActSelectTableGroup_cmdBackspace);
            cmdBackSpace.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if((!bBusy) && (motionEvent.getAction() == MotionEvent.ACTION_DOWN))
                        backspace();
                    return false;
                }
            });

            // Shows a list of tables or a numberpad to input the tablenumber:
            if(SettingsDatabase.INSTANCE.isShowTableList()) {
                // Flips from the panel the layout currently shows; with the numpad visible this
                // shows the list instead.
                SwitchBetweenTableListAndNumPad();
            }

        }
        catch(Exception e) {
            // Any setup failure is only logged, and the view, possibly partly wired, is still
            // returned.
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }

        return view;
    }

    /**
     * Selects the long-pressed table; always returns true so the event counts as handled, even for
     * rows without a TableNumber tag.
     */
    private boolean tableList_onItemLongClick(Object tag) {
        if (tag instanceof TableNumber) {
            TableNumber tn = (TableNumber) tag;
            setTableNumber(tn);
            // An unfiltered list (filter 0) is shown again with the pressed table's number as its
            // filter; an already filtered list instead opens the table as a long press from the
            // list.
            if(tablesListViewAdapter.getTafelFilter() == 0) {
                selectBetweenTableListAndNumPad(true, tn.getTafelNr());
            }
            else {
                imgTable_onClick(true, true);
            }
            return true;
        }
        return true;
    }

    /**
     * Appends a digit to the current table number, e.g. table 4 plus '7' gives "47", which becomes
     * table 47 with sub-table 0. A table number of 0 or less starts from "", so leading zeros drop
     * out: 0 then 5 gives 5. Integer.parseInt throws once the digits exceed the int range.
     */
    private void addInput(char c) {
        int iTableNr = tableNumber.getTafelNr();
        String strInputText = iTableNr > 0 ? Integer.toString(iTableNr) : "";
        strInputText += c;
        setTableNumberText(strInputText);
    }
    private void clearInput() {
        setTableNumberText("");
    }
    /**
     * Removes the last digit of the table number, e.g. 47 becomes 4, and 4 becomes "", which
     * setTableNumberText turns into TableNumber.NULL; a sub-table part is dropped because only the
     * table number is used.
     */
    private void backspace() {
        String strInputText;
        int iTableNr = tableNumber.getTafelNr();
        strInputText = iTableNr > 0 ? Integer.toString(iTableNr) : "";
        if(!strInputText.isEmpty()) {
            strInputText = strInputText.substring(0, strInputText.length()-1);
            setTableNumberText(strInputText);
        }
    }

    /**
     * Raises a table's sub-table count by one over its highest sub-table number, e.g. 3 gives 4; a
     * table missing from the settings table list starts at 2. The new count is sent to the server
     * asynchronously with its result ignored, and the local list is updated at once without
     * waiting.
     */
    private void addExtraSubTable(int iTableNr) {
        SettingsDatabase settings = SettingsDatabase.INSTANCE;

        int iBranchNr = settings.getCurrentTerminal().getBranchNumber();
        WholeTable wt = settings.getTableList().get(iTableNr);
        int iNewSubTableCount;
        if(wt == null) {
            iNewSubTableCount = 2;
        }
        else {
            iNewSubTableCount = wt.getMaxSubTableNumber() + 1;
        }
        // Update the count at the restaurant:
        new SendSetSubTableCountAsyncTask(new SendSetSubTableCountEventListener() {
            @Override
            public void onResult(boolean success) {
            }
        }).execute(iBranchNr, iTableNr, iNewSubTableCount);
        // Update the count locally:
        if(wt == null) {
            // A table new to the local list is created with one standard sub-table, no name prompt
            // and the new current count.
            wt = new WholeTable();
            wt.number = iTableNr;
            wt.askName = false;
            wt.standardSubTableCount = 1;
            wt.currentSubTableCount = iNewSubTableCount;
            settings.getTableList().put(wt.number, wt);
        }
        else {
            wt.currentSubTableCount = iNewSubTableCount;
        }
        tablesListViewAdapter.notifyDataSetChanged();
    }

    /**
     * Passes an NFC intent to the tag listener; a tag that names a table selects it, and relation
     * results are ignored.
     */
    public void handleIntent(Intent intent) {
        nfcTagListener.handleIntent(intent, new HandleNfcResultListener() {
            @Override
            public void onSelectTable(final TableNumber tableNumber) {
                setTableNumber(tableNumber);
            }

            @Override
            public void onSelectRelation(final long relationId, final String relationName) {
                // Not implemented
            }
        });
    }
    /**
     * Finds the icons again and clears any tint left from a press before the fragment was left;
     * split-order mode skips this because they are hidden. Then the refresh thread and NFC
     * listening start.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            imgLogOff = (ImageView) view.findViewById(R.id.ActSelectTableGroup_imgvLogOff);
            if (!isSplitOrder) {
                imgLogOff.clearColorFilter();
            }
            imgvTableOptionsMenu = (ImageView) view.findViewById(R.id.ActSelectTableGroup_imgvTableOptionsMenu);

            if (!isSplitOrder) {
                imgvTableOptionsMenu.clearColorFilter();
            }
        }
        catch(Exception e) {
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }

        startRefreshTableListThread();


        nfcTagListener.startNFCListening();
    }

    /**
     * Stops the refresh thread and NFC listening before the superclass pauses.
     */
    @Override
    public void onPause() {
        stopRefreshTableListThread();

        nfcTagListener.stopNFCListening();

        super.onPause();
    }

    /**
     * Saves the displayed text, not the TableNumber object, so only what tableNrInput shows
     * survives recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        String strTableNr;

        // Save current table number input text:
        strTableNr = tableNrInput.getText().toString();
        savedInstanceState.putString(strSavedVarName, strTableNr);

        super.onSaveInstanceState(savedInstanceState);
    }

    public TableNumber getTableNumber() {
        return tableNumber;
    }

    /**
     * Shows the full toString form for a complete number, otherwise only a positive table number,
     * or empty text. The host is then notified through the view's context, which is looked up
     * again if it is still null.
     */
    private void setTableNumber(TableNumber tableNumber) {
        this.tableNumber = tableNumber;
        if(tableNumber.isOk()) {
            tableNrInput.setText(tableNumber.toString());
        }
        else {
            if (tableNumber.getTafelNr() > 0) {
                tableNrInput.setText(Integer.toString(tableNumber.getTafelNr()));
            } else {
                tableNrInput.setText("");
            }
        }
        if(context == null) {
            context = view.getContext();
        }
        if(context instanceof TableSelectionFragmentInterface)
            ((TableSelectionFragmentInterface) context).TableSelectionFragment_txtTableNr_onChanged(tableNumber);
    }

    /**
     * Null or empty text gives TableNumber.NULL; any other text is parsed as the table number with
     * sub-table 0.
     */
    private void setTableNumberText(String strTableNumber) {
        TableNumber tableNumber;
        if((strTableNumber == null) ||strTableNumber.isEmpty()) {
            tableNumber = TableNumber.NULL;
        }
        else {
            tableNumber = new TableNumber(Integer.parseInt(strTableNumber), 0);
        }
        setTableNumber(tableNumber);
    }

    /**
     * Reports the displayed text to the host with code 0; failures are only logged.
     */
    @Override
    public void PollForInput() {
        try {
            context = view.getContext();
            if (context instanceof PolledFragmentForInputInterface)
                ((PolledFragmentForInputInterface) context).PolledTabFragmentForInput_onComplete(0, "" + tableNrInput.getText());
        }
        catch(Exception e) {
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }
    }

    /**
     * A normal press switches between the table list and the numpad.
     * A long press opens the selected table, or switches when no table is selected.
     * @param longPress true for a long click (also from the numpad)
     * @param fromList true when the press came from the table list
     */
    private void imgTable_onClick(boolean longPress, boolean fromList) {
        // Does nothing when tryAndSetInterfaceLock fails. On the switch path the lock is normally
        // released when the table-list task reports back in GetTableListAttemptCompleted.
        if (tryAndSetInterfaceLock()) {
            try {
                if(!longPress) {
                    SwitchBetweenTableListAndNumPad();
                }
                // Long click:
                else {
                    // Just show the list of tables if no table number is selected:
                    if (getTableNumber().isNull()) {
                        SwitchBetweenTableListAndNumPad();
                    } else {
                        // The lock is released before the host opens the table, since no
                        // table-list task will run to release it.
                        clearInterfaceLock();
                        if(context == null) {
                            context = view.getContext();
                        }
                        if (context instanceof TableSelectionFragmentInterface)
                            ((TableSelectionFragmentInterface) context).TableSelectionFragment_cmdTable_onClick(fromList);
                    }
                }
            }
            catch(Exception e) {
                clearInterfaceLock();
                SettingsDatabase.INSTANCE.logStacktrace(e);
            }
        }
    }

    /**
     * Signing out is handled entirely by the host; this only forwards the long press.
     */
    private void imgLogOff_onLongClick() {
        try {
            if(context == null) {
                context = view.getContext();
            }
            if (context instanceof TableSelectionFragmentInterface)
                ((TableSelectionFragmentInterface) context).TableSelectionFragment_cmdLogoff_onClick();
        }
        catch(Exception e) {
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }
    }

    /**
     * The typed input is cleared only after a host that implements the interface has handled the
     * options menu.
     */
    private void imgvTableOptionsMenu_onClick() {
        try {
            if(context == null) {
                context = view.getContext();
            }
            if (context instanceof TableSelectionFragmentInterface) {
                ((TableSelectionFragmentInterface) context).TableSelectionFragment_cmdTableOptionsMenu_onClick();
                clearInput();
            }
        }
        catch(Exception e) {
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }
    }

    /**
     * Returns 0 on success and -1 after logging an exception.
     */
    public int clearTextFields() {
        try {
            clearInput();
            return 0;
        }
        catch(Exception e) {
            SettingsDatabase.INSTANCE.logStacktrace(e);
            return -1;
        }
    }

    /**
     * Clears the input and shows the panel recorded in selectionMode again, with the list filter
     * reset to 0; this also requests a table-list refresh.
     */
    @Override
    public int ClearAll() {
        clearTextFields();
        selectBetweenTableListAndNumPad(SelectionMode.List == selectionMode, 0);
        return 0;
    }

    /**
     * Starts a foreground refresh first, so a failure may toast and the list selection is restored
     * afterwards. INVISIBLE keeps both panels' layout space, and the choice is stored in settings
     * so the next onCreateView opens the same panel.
     */
    public void selectBetweenTableListAndNumPad(boolean showTableList, int tafelFilter) {
        refreshTableList(false);
        tablesListViewAdapter.setTafelFilter(tafelFilter);
        LinearLayout numPad = (LinearLayout)view.findViewById(R.id.ActSelectTableGroup_numPad);
        LinearLayout tableList = (LinearLayout)view.findViewById(R.id.ActSelectTableGroup_tableList);
        if(showTableList){
            numPad.setVisibility(LinearLayout.INVISIBLE);
            tableList.setVisibility(LinearLayout.VISIBLE);
        }
        else{
            numPad.setVisibility(LinearLayout.VISIBLE);
            tableList.setVisibility(LinearLayout.INVISIBLE);
            if(context == null) {
                context = view.getContext();
            }
            if(context instanceof TableSelectionFragmentInterface)
                ((TableSelectionFragmentInterface) context).TableSelectionFragment_leavingSelectionList();
        }
        // Leaving the list also notifies the host through
        // TableSelectionFragment_leavingSelectionList.
        SettingsDatabase.INSTANCE.setShowTableList(showTableList);
    }

    /**
     * A visible numpad means the list is shown next; e.g. with table 12 typed, the list opens
     * filtered to 12, while switching back to the numpad always resets the filter to 0.
     */
    private void SwitchBetweenTableListAndNumPad() {
        LinearLayout numPad = (LinearLayout)view.findViewById(R.id.ActSelectTableGroup_numPad);
        boolean showList = (numPad.getVisibility() == LinearLayout.VISIBLE);
        selectBetweenTableListAndNumPad(showList, showList ? (getTableNumber().getTafelNr() > 0 ? getTableNumber().getTafelNr() : 0) : 0);
        selectionMode = showList ? SelectionMode.List : SelectionMode.Numpad;
    }

    /**
     * Only one refresh loop runs at a time; startRefreshTableListThread replaces it and
     * stopRefreshTableListThread interrupts it.
     */
    private Thread thrRefreshTableList = null;

    /**
     * Interrupts and joins any earlier loop before starting a new one; the join blocks the calling
     * thread until that loop leaves its sleep and exits. Each loop posts a refresh at once and
     * then every 5000 ms.
     */
    private void startRefreshTableListThread() {
        if(thrRefreshTableList != null) {
            thrRefreshTableList.interrupt();
            try {
                thrRefreshTableList.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        thrRefreshTableList = new Thread(new Runnable() {
            @Override
            public void run() {
                // Thread.interrupted clears the flag; an interrupt that arrives during sleep lands
                // in the catch below and ends the loop.
                while (!Thread.interrupted()) {
                    try
                    {
                        final FragmentActivity act = getActivity();
                        if (act != null) {
                            act.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshTableList(true);
                                }
                            });
                        }
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        });
        thrRefreshTableList.start();
    }

    /**
     * Only interrupts, with no join; the next startRefreshTableListThread waits for the old
     * thread.
     */
    private void stopRefreshTableListThread() {
        if(thrRefreshTableList != null) {
            thrRefreshTableList.interrupt();
        }
    }

    /**
     * A task that is still pending or running is left alone, so a request made meanwhile is
     * dropped together with its bBackgroundTask flag. A FINISHED task is discarded because an
     * AsyncTask can execute only once.
     */
    private synchronized void refreshTableList(boolean bBackgroundTask) {
        if((tskGetTableList != null) && (tskGetTableList.getStatus() == AsyncTask.Status.FINISHED)) {
            tskGetTableList = null;
        }
        if(tskGetTableList == null) {
            tskGetTableList = new GetTableListAsyncTask(this, bBackgroundTask);
            tskGetTableList.execute();
        }
    }

    /**
     * Releases the interface lock on every result, success or failure.
     */
    @Override
    public void GetTableListAttemptCompleted(final int iResult, boolean bBackgroundTask) {
        clearInterfaceLock();

        // A failed foreground refresh shows a toast only while the list is on screen, that is,
        // while the numpad is INVISIBLE; background failures stay silent.
        if((iResult < 0) && (!bBackgroundTask)) {
            if(view != null) {
                LinearLayout numPad = (LinearLayout) view.findViewById(R.id.ActSelectTableGroup_numPad);
                if ((numPad != null) && (numPad.getVisibility() == LinearLayout.INVISIBLE))
                    SettingsDatabase.INSTANCE.showNextToast(context.getString(R.string.failure_while_getting_table_list), getActivity().getApplicationContext());
            }
        }

        final FragmentActivity act = getActivity();
        if (act != null) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tablesListViewAdapter.notifyDataSetChanged();
                }
            });
            // Only foreground refreshes also scroll the list, to the current table or, when none
            // is set, to the latest table number kept in settings.
            if(!bBackgroundTask) {
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tablesListViewAdapter.notifyDataSetChanged();

                        // Select the last filled in table number:
                        TableNumber tn = getTableNumber();
                        if(tn.isNull()) {
                            tn = SettingsDatabase.INSTANCE.getLatestTableNumber();
                        }
                        // Scrolls to the first row whose table number compares equal, and leaves
                        // the list where it is when none matches.
                        if(tn.isOk()) {
                            for(int i = 0; i < tablesListViewAdapter.getCount(); i++) {
                                TableNumber tnCheck = (TableNumber) tablesListViewAdapter.getItem(i);
                                if(tnCheck.compareTo(tn) == 0) {
                                    listViewTables.setSelection(i);
                                    break;
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Covers the ten digit buttons plus clear and backspace.
     */
    private void cmdButtons_setEnabled(boolean bOnOff) {
        for(Button btn : cmd) {
            btn.setEnabled(bOnOff);
        }
        cmdClear.setEnabled(bOnOff);
        cmdBackSpace.setEnabled(bOnOff);
    }

    /**
     * Locking disables and greys out the three icons and the numpad buttons, and unlocking enables
     * them and clears their tint.
     */
    @Override
    protected void toggleLockInterfaceFragments(final boolean bLock) {
        super.toggleLockInterfaceFragments(bLock);
        // Returns early before onCreateView has assigned the icons.
        if(imgTable == null)
            return;

        if(bLock) {
            imgTable.setEnabled(false);
            imgTable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            imgLogOff.setEnabled(false);
            imgLogOff.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            imgvTableOptionsMenu.setEnabled(false);
            imgvTableOptionsMenu.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            cmdButtons_setEnabled(false);
        }
        else {
            imgTable.setEnabled(true);
            imgTable.clearColorFilter();
            imgLogOff.setEnabled(true);
            imgLogOff.clearColorFilter();
            imgvTableOptionsMenu.setEnabled(true);
            imgvTableOptionsMenu.clearColorFilter();
            cmdButtons_setEnabled(true);
        }
    }

    /**
     * Forces a foreground refresh, with failure toast and list selection, unless a table-list task
     * is already unfinished.
     */
    public void updateFragment() {
        refreshTableList(false);
    }

}
