/*
 * Lets the cashier attach preparation methods to one ordered article line, by picking from a list
 * or by typing a free remark, and can step through the article's preparation groups one at a time.
 * create() sets the fields, and onCreateView() builds one adapter for the available methods and
 * one for the line's chosen methods, both tied to currentPreparationGroupIndex. Clicks add or
 * remove ordered preparation methods on articleOrdered. Finish and close move the group index
 * forward or back and refresh the screen through updateAll(), and past either end they report the
 * line or a cancel to the listener. If a line with more than one newly ordered unit gets its first
 * method, one unit may be split off into a new line in the shared order buffer, and the dialog
 * then works on that new line.
 */
package nl.alriza.mpluskassa.DialogFragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.UUID;

import nl.alriza.mpluskassa.CustomWidgets.CustomDialogFragment;
import nl.alriza.mpluskassa.DataClasses.ArticleOrdered;
import nl.alriza.mpluskassa.DataClasses.Authorization;
import nl.alriza.mpluskassa.DataClasses.LineType;
import nl.alriza.mpluskassa.DataClasses.MplusArticle;
import nl.alriza.mpluskassa.DataClasses.OrderBuffer;
import nl.alriza.mpluskassa.DataClasses.OrderedPreparationMethod;
import nl.alriza.mpluskassa.DataClasses.PreparationMethod;
import nl.alriza.mpluskassa.DataClasses.PreparationNote;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Interfaces.SelectPreparationMethodFragmentInterface;
import nl.alriza.mpluskassa.ListViewAdapters.AvailablePreparationMethodsAdapter;
import nl.alriza.mpluskassa.ListViewAdapters.SelectedPreparationMethodsAdapter;
import nl.alriza.mpluskassa.R;
import nl.alriza.mpluskassa.SoapObjects.ArticleSpecialPrice;

public class SelectPreparationMethodDialogFragment extends CustomDialogFragment {

    private Button btnClose;
    private Button btnFinish;
    private EditText editRemark;
    private TextView txtTitle;

    /**
     * The line being edited. useNewLine() replaces it after a split, so later groups and
     * SelectPreparationMethod_onOk get the split-off line rather than the original.
     */
    public ArticleOrdered articleOrdered;


    /**
     * Zero-based index of the preparation group on screen. The buttons only move it when the
     * article shows methods per group. It is passed to both adapters and stored on every method
     * this dialog adds.
     */
    public int currentPreparationGroupIndex = 0;

    public SelectPreparationMethodFragmentInterface listener;



    public MplusArticle mplusArticle;


    SelectedPreparationMethodsAdapter selectedPreparationMethodsAdapter;
    AvailablePreparationMethodsAdapter availablePreparationMethodsAdapter;

    /**
     * The fields are set directly rather than through an arguments Bundle, so a recreated instance
     * has them null. onCreate() handles that case by dismissing.
     */
    public static SelectPreparationMethodDialogFragment create(SelectPreparationMethodFragmentInterface listener, ArticleOrdered articleOrdered, MplusArticle mplusArticle) {
        SelectPreparationMethodDialogFragment f = new SelectPreparationMethodDialogFragment();
        f.articleOrdered = articleOrdered;
        f.mplusArticle = mplusArticle;
        f.listener = listener;
        return f;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // Recreated by the system, e.g. on rotation, the popup has none of the fields that create()
        // sets, so it closes again.
        if (articleOrdered == null)
            dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.activity_select_preparation_method, container);
        try {


            // Tapping outside cancels the dialog, which reaches the listener through onCancel().
            this.getDialog().setCanceledOnTouchOutside(true);

            editRemark = (EditText)view.findViewById(R.id.act_select_preparation_method_txtremark);

            ListView listViewToSelect = (ListView)view.findViewById(R.id.act_select_preparation_method_listviewtoselect);
            availablePreparationMethodsAdapter = new AvailablePreparationMethodsAdapter(view.getContext(),mplusArticle,currentPreparationGroupIndex);
            listViewToSelect.setAdapter(availablePreparationMethodsAdapter);

            ListView listViewSelected = (ListView)view.findViewById(R.id.act_select_preparation_method_listviewselected);
            selectedPreparationMethodsAdapter = new SelectedPreparationMethodsAdapter(view.getContext(),mplusArticle,articleOrdered,currentPreparationGroupIndex);
            listViewSelected.setAdapter(selectedPreparationMethodsAdapter);


            listViewToSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Rows of the available list are TextViews whose tag holds the preparation
                    // method id, which onAvailablePreparationMethodClick() parses as an int.
                    TextView txtNumberStringView = (TextView) view;
                    onAvailablePreparationMethodClick(txtNumberStringView);
                }
            });


            listViewSelected.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Rows of the selected list carry, in their tag, the index of the entry within
                    // the line's preparation methods.
                    TextView txtHasChanged = (TextView) view;
                    onSelectedPreparationMethodClick(txtHasChanged);
                }
            });

            Button addButton = (Button)view.findViewById(R.id.act_select_preparation_method_cmdadd);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnAdd_onClick(v);
                }
            });

            btnClose = (Button)view.findViewById(R.id.act_select_preparation_method_cmdclose);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnClose_onClick();
                }
            });

            btnFinish = (Button)view.findViewById(R.id.act_select_preparation_method_cmdfinish);
            btnFinish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnFinish_onClick();
                }
            });


            txtTitle = (TextView)view.findViewById(R.id.act_select_preparation_method_lblproductdescription);

            // Runs last because it needs the title view, both buttons and both adapters already
            // assigned.
            updateAll();
        } catch (Exception ex) {
            // Any failure while wiring the view is only logged, and the partly wired view is still
            // returned.
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }

        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
        listener.SelectPreparationMethod_onCancel();
    }

    /**
     * Looks up the clicked method by id, refuses it with a toast if it is marked not for sale, and
     * otherwise builds an ordered copy holding its article number, its description as the note,
     * its price and its turnover and VAT data. The copy is then added either to a split-off line
     * or to the current line.
     */
    public void onAvailablePreparationMethodClick(TextView txtNumberString ) {

        int preparationMethodId = Integer.parseInt(txtNumberString.getTag().toString());

        // Without per-group display, every group's methods come from one combined group, and the
        // stored group index stays at whatever the buttons last left it, because they only change
        // it in per-group mode.
        PreparationMethod preparationMethod = (mplusArticle.showPreparationMethodsPerGroup
                ? mplusArticle.getPreparationGroupByIndex(currentPreparationGroupIndex)
                : mplusArticle.getCombinedPreparationGroup()).getPreparationMethodById(preparationMethodId);
        if (preparationMethod.getArticleSpecialPrice().getArticleSpecialPriceType() == ArticleSpecialPrice.ArticleSpecialPriceTypes.PRICE_NOT_FOR_SALE) {
            SettingsDatabase.INSTANCE.showNextToast(getString(R.string.deze_bereidingswijze_is_niet_verkoopbaar));
        } else {

            OrderedPreparationMethod orderedPreparationMethod = new OrderedPreparationMethod();
            orderedPreparationMethod.setPreparationGroupIndex(this.currentPreparationGroupIndex);
            orderedPreparationMethod.setPreparationMethodId(preparationMethodId);

            boolean closeAfterSelection = preparationMethod.getCloseAfterSelection();
            PreparationNote preparationNote = new PreparationNote();
            preparationNote.setPreparationNote(preparationMethod.getDescription());

            orderedPreparationMethod.setArticleNumber(preparationMethod.getArticleNumber());
            orderedPreparationMethod.setPreparationNote(preparationNote);

            OrderBuffer oBuffer = SettingsDatabase.INSTANCE.getOrderBuffer();


            // The price depends on the VAT method of the current order buffer, so the same method
            // can carry a different price in another buffer.
            orderedPreparationMethod.setPriceIncl(preparationMethod.getPrice(oBuffer.getVatMethod()));
            orderedPreparationMethod.setTurnoverGroup(preparationMethod.getTurnoverGroup());
            orderedPreparationMethod.setVatCode(preparationMethod.getVatCode());
            orderedPreparationMethod.setVatPercentage(preparationMethod.getVatPercentage());

            // Split case, for example a line with 3 newly ordered and no methods yet: the original
            // drops to 2, and a copy holding 1 unit plus the new method is offered to the order
            // buffer. The split happens only when the terminal setting asks for it.
            if (SettingsDatabase.INSTANCE.terminalSettings.getSplitLineOnAddPreparationMethod() &&
                    articleOrdered.getNewlyOrderedCount().compareTo(BigDecimal.ONE) > 0  &&
                    articleOrdered.getPreparationMethods().size() == 0 &&
                    oBuffer != null) {

                ArticleOrdered newArticleOrdered = articleOrdered.copy(false);
                // split on adding preparation method
                articleOrdered.setNewlyOrderedCount(articleOrdered.getNewlyOrderedCount().subtract(BigDecimal.ONE));
                articleOrdered.setHasChanged(true);
                // The split-off line counts one newly ordered unit and nothing previously ordered,
                // so earlier ordered quantities stay on the original line.
                newArticleOrdered.setPreviouslyOrderedCount(BigDecimal.ZERO);


                newArticleOrdered.setNewlyOrderedCount(BigDecimal.ONE);
                newArticleOrdered.setHasChanged(true);

                newArticleOrdered.addPreparationMethod(orderedPreparationMethod);


                // Once the split line is accepted, the dialog moves to the next group or finishes,
                // from now on with the new line. A refusal shows the order buffer's pending toast
                // message instead.
                if (oBuffer.addArticleOrderedFromUI(newArticleOrdered)) {
                    // Once the split line is in, the dialog moves on right away, whether or not
                    // the method asks to close after selection.
                    useNewLine(newArticleOrdered);
                    btnFinish_onClick();
                } else {
                    // Undoes the decrement, so with the example the original goes back to 3 and
                    // the copy is dropped.
                    articleOrdered.setNewlyOrderedCount(articleOrdered.getNewlyOrderedCount().add(BigDecimal.ONE));
                    SettingsDatabase.INSTANCE.showNextToast(SettingsDatabase.INSTANCE.getNextToastMessage());
                }
            } else {
                // Without a split, the method is added to the current line, and the dialog
                // advances only if the method asks to close after selection.
                articleOrdered.addPreparationMethod(orderedPreparationMethod);
                selectedPreparationMethodsAdapter.notifyDataSetChanged();

                if (closeAfterSelection) {
                    btnFinish_onClick();
                }
            }
        }

    }

    /**
     * Removes the clicked entry from the line's preparation-type entries by the index in the row
     * tag, then redraws the selected list.
     */
    public void onSelectedPreparationMethodClick(TextView txtNumberString ) {
        int index = Integer.parseInt(txtNumberString.getTag().toString());

        articleOrdered.removePreparationMethodByIndex(LineType.LINE_TYPE_PREPARATION, index);

        selectedPreparationMethodsAdapter.notifyDataSetChanged();

    }

    /**
     * Turns a typed remark into an ordered preparation method with id -1 and a random UUID as its
     * identity, at the given price. It returns false only when a split is refused, and the caller
     * then keeps the typed text.
     */
    public boolean addPreparationMethodToOrderedArticle(String remark, BigDecimal priceIncl ) {

        OrderedPreparationMethod orderedPreparationMethod = new OrderedPreparationMethod();
        orderedPreparationMethod.setPriceIncl(priceIncl);
        orderedPreparationMethod.setPreparationGroupIndex(this.currentPreparationGroupIndex);
        orderedPreparationMethod.setPreparationMethodId(-1);
        orderedPreparationMethod.setPreparationMethodUUID(UUID.randomUUID());

        PreparationNote preparationNote = new PreparationNote();
        preparationNote.setPreparationNote(remark);
        orderedPreparationMethod.setPreparationNote(preparationNote);

        OrderBuffer oBuffer = SettingsDatabase.INSTANCE.getOrderBuffer();

        // The same split as for list picks, but it does not depend on the terminal setting. With 2
        // newly ordered and no methods, the original keeps 1 and the new line gets 1 plus the
        // remark.
        if (articleOrdered.getNewlyOrderedCount().compareTo(BigDecimal.ONE) > 0  &&
            !articleOrdered.hasPreparationMethods()) {

            ArticleOrdered newArticleOrdered = articleOrdered.copy(false);
            // split on adding preparation method
            articleOrdered.setNewlyOrderedCount(articleOrdered.getNewlyOrderedCount().subtract(BigDecimal.ONE));
            articleOrdered.setHasChanged(true);
            newArticleOrdered.setPreviouslyOrderedCount(BigDecimal.ZERO);
            newArticleOrdered.setNewlyOrderedCount(BigDecimal.ONE);
            newArticleOrdered.setHasChanged(true);


            newArticleOrdered.addPreparationMethod(orderedPreparationMethod);

            if (oBuffer.addArticleOrderedFromUI(newArticleOrdered)) {
                useNewLine(newArticleOrdered);
                btnFinish_onClick();
                return true;
            } else {
                articleOrdered.setNewlyOrderedCount(articleOrdered.getNewlyOrderedCount().add(BigDecimal.ONE));
                SettingsDatabase.INSTANCE.showNextToast(SettingsDatabase.INSTANCE.getNextToastMessage());
                return false;
            }

        } else {
            articleOrdered.addPreparationMethod(orderedPreparationMethod);
            selectedPreparationMethodsAdapter.notifyDataSetChanged();
        }
        return true;
    }

    /**
     * After a split, later groups and the listener go on with the line that was split off.
     */
    private void useNewLine(ArticleOrdered newArticleOrdered) {
        // The selected list must be rebuilt for the new line, since its adapter holds the line it
        // was given. getView() must already exist when this runs.
        articleOrdered = newArticleOrdered;
        selectedPreparationMethodsAdapter = new SelectedPreparationMethodsAdapter(getContext(), mplusArticle, articleOrdered, currentPreparationGroupIndex);
        ((ListView) getView().findViewById(R.id.act_select_preparation_method_listviewselected)).setAdapter(selectedPreparationMethodsAdapter);
    }

    /**
     * Uses the remark field's window token, so it works only after onCreateView() has assigned
     * editRemark.
     */
    private void HideKeyboard(Context context) {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(editRemark.getWindowToken(), 0);
    }

    private void btnAdd_onClick(View v) {
        // Only employees with the PreparationMethod authorization may add free remarks. Others get
        // a toast and nothing changes.
        if (SettingsDatabase.INSTANCE.getCurrentEmployee().isAllowed(Authorization.PreparationMethod)) {
            HideKeyboard(v.getContext());

            // An empty remark is ignored silently.
            if (editRemark.getText().length() > 0) {
                // The field is cleared only when the remark was actually added, so a refused split
                // leaves the text in place for another try.
                if (addPreparationMethodToOrderedArticle(editRemark.getText().toString(), BigDecimal.ZERO))
                    editRemark.setText("");
            }
        } else {
            SettingsDatabase.INSTANCE.showNextToast(getString(R.string.employee_is_not_allowed_to_add_preparation_methods));
        }
    }

    private void btnClose_onClick() {
        // In per-group mode past the first group this steps back one group. Otherwise it reports a
        // cancel to the listener, and whatever was already added to the line stays on it.
        if (mplusArticle.showPreparationMethodsPerGroup && currentPreparationGroupIndex > 0) {
            currentPreparationGroupIndex--;
            updateAll();
        } else {
            listener.SelectPreparationMethod_onCancel();
        }

    }

    private void btnFinish_onClick() {
        // Steps to the next group while one follows in per-group mode, and otherwise hands the
        // current line, which may be a split-off one, to the listener.
        if (mplusArticle.showPreparationMethodsPerGroup && mplusArticle.hasMorePreparationGroupsAfter(currentPreparationGroupIndex)) {
            currentPreparationGroupIndex++;

            updateAll();
        } else {

            listener.SelectPreparationMethod_onOk(articleOrdered);
        }
    }

    /**
     * Refreshes everything that depends on the group index. It must run after every change to
     * currentPreparationGroupIndex.
     */
    private void updateAll() {
        updateTitle();
        updateButtons();

        availablePreparationMethodsAdapter.setPreparationGroupIndex(currentPreparationGroupIndex);
        selectedPreparationMethodsAdapter.setPreparationGroupIndex(currentPreparationGroupIndex);

    }

    /**
     * In per-group mode, finish reads as "next" while more groups follow, and close reads as
     * "previous" with the okay drawable after the first group. Otherwise both buttons show their
     * plain labels, and close uses the stop drawable.
     */
    private void updateButtons() {
        if (mplusArticle.showPreparationMethodsPerGroup && mplusArticle.hasMorePreparationGroupsAfter(currentPreparationGroupIndex)) {
            btnFinish.setText(getActivity().getString(R.string.act_select_preparation_method_cmdfinish_next));
        } else {
            btnFinish.setText(getActivity().getString(R.string.act_select_preparation_method_cmdfinish));
        }
        if (mplusArticle.showPreparationMethodsPerGroup && currentPreparationGroupIndex > 0) {
            btnClose.setText(getActivity().getString(R.string.act_select_preparation_method_cmdclose_prev));
            btnClose.setBackgroundResource(R.drawable.act_cmdokay);
        } else {
            btnClose.setText(getActivity().getString(R.string.act_select_preparation_method_cmdclose));
            btnClose.setBackgroundResource(R.drawable.act_cmdstop);
        }
    }

    /**
     * In per-group mode the generic heading is replaced by the group name, a position counter and
     * a suffix string. For example, index 1 of 3 groups gives " (2/3)", and a single group gets no
     * counter.
     */
    private void updateTitle() {

        String modifiers = "";

        String title = getActivity().getString(R.string.prep_methods_for);
        if (mplusArticle.showPreparationMethodsPerGroup) {
            if (mplusArticle.getPreparationGroupsCount() > 1) {
                modifiers = " (" + (currentPreparationGroupIndex + 1) + "/" + mplusArticle.getPreparationGroupsCount() + ")";
            }
            title = mplusArticle.getPreparationGroupByIndex(currentPreparationGroupIndex).groupName + modifiers + " " + getActivity().getString(R.string.for_suffix);
        }

        // now add everything
        title = title + "\n" + articleOrdered.getDescription();

        txtTitle.setText(title);
    }
}
