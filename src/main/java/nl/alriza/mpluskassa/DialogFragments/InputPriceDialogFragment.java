/*
 * Shows a numeric keypad dialog that collects a price, a discount percentage, a discount amount or
 * a plain amount, and either hands the value back or writes it into the ordered articles. create
 * stores the article list, mode and listener, and derives returnValue (empty list) and
 * enableOkSingle (exactly one article). onCreate then falls back to the host activity as listener
 * and runs initialize, and onCreateView prefills the input, wires the buttons and picks which ones
 * are visible. Key handlers edit the strInput text and refresh the display through updateInput. OK
 * calls processInput, which parses the text, applies the sign and reports to the listener.
 */
package nl.alriza.mpluskassa.DialogFragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

import nl.alriza.mpluskassa.CustomWidgets.CustomDialogFragment;
import nl.alriza.mpluskassa.DataClasses.ArticleOrdered;
import nl.alriza.mpluskassa.DataClasses.Authorization;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Interfaces.InputPriceFragmentInterface;
import nl.alriza.mpluskassa.R;
import nl.alriza.mpluskassa.SoapObjects.ArticleSpecialPrice;
import nl.alriza.mpluskassa.SoapObjects.VatMethod;
import nl.alriza.mpluskassa.tables.TableNumber;

public class InputPriceDialogFragment extends CustomDialogFragment
{
    /**
     * Selects which article value is prefilled and written, and which buttons and labels show;
     * DownPayment matches no switch case below, so it prefills nothing and changes no article.
     */
    public enum AskFor {OriginalPrice, NewPrice, DiscountPercentage, DiscountAmount, DownPayment }

    private View view;
    private ArrayList<ArticleOrdered> articleOrderedList;
    private ArticleSpecialPrice.ArticleSpecialPriceTypes specialPriceType;
    public AskFor askFor = AskFor.OriginalPrice;
    /**
     * Set by create when exactly one article is given; initialize clears it in OriginalPrice mode,
     * and it only matters in the NewPrice and discount modes, where it makes the single-article OK
     * button visible.
     */
    public boolean enableOkSingle = false;
    /**
     * Sign of the entered value: when false, updateInput shows a "- " prefix and processInput
     * negates the parsed value; the plus/minus button flips it.
     */
    public boolean priceIsPositive = true;
    /**
     * True when create got an empty or null list; processInput then passes the value to onReturn
     * instead of editing articles, and the title shows the open table amount.
     */
    public boolean returnValue = false;
    /**
     * May stay null; onCreate then casts the host activity, which throws ClassCastException if
     * that activity does not implement the interface.
     */
    public InputPriceFragmentInterface listener = null;

    /**
     * Typed text with a comma as decimal separator and at most two digits after it, e.g. "12,50";
     * the sign is kept apart in priceIsPositive.
     */
    private String strInput = "";

    private TextView txtArticleLabel;
    private TextView txtPrice;
    private Button btnOne;
    private Button btnTwo;
    private Button btnThree;
    private Button btnFour;
    private Button btnFive;
    private Button btnSix;
    private Button btnSeven;
    private Button btnEight;
    private Button btnNine;
    private Button btnZero;
    private Button btnComma;
    private Button btnPlusMinusToggle;
    /**
     * Stays true until the first digit, comma or reset, so the first key press replaces the
     * prefilled value instead of appending to it.
     */
    private boolean firstInput = true;

    /**
     * Receives, for each previously ordered article the employee may edit, a reversal copy and a
     * repeat copy carrying the new value; passed to onOk next to the original list.
     */
    private ArrayList<ArticleOrdered> newArticleOrderedList = new ArrayList<>();

    private Button btnOk;
    private Button btnOkSingle;
    private Button btnCancel;
    private Button btnReset;

    /**
     * Factory: with an empty list returnValue is true and enableOkSingle false; with one article
     * returnValue is false and enableOkSingle true; with three articles both are false.
     */
    public static InputPriceDialogFragment create(
        InputPriceFragmentInterface listener,
        ArrayList<ArticleOrdered> articleOrderedList,
        ArticleSpecialPrice.ArticleSpecialPriceTypes specialPriceType,
        AskFor askFor
    )
    {
        InputPriceDialogFragment result = new InputPriceDialogFragment();

        // A null list is handled as an empty one, which switches the dialog into return mode.
        if (articleOrderedList == null)
        {
            articleOrderedList = new ArrayList<>();
        }

        result.articleOrderedList = articleOrderedList;

        result.specialPriceType = specialPriceType;
        result.askFor = askFor;
        result.listener = listener;

        result.returnValue = articleOrderedList.isEmpty();
        result.enableOkSingle = (articleOrderedList.size() == 1);

        return result;
    }

    /**
     * Runs in onCreate, after create has set askFor and specialPriceType; for OriginalPrice it
     * hides the single-article OK and starts negative for the two negative-ask price types.
     */
    private void initialize()
    {
        if (askFor == AskFor.OriginalPrice)
        {
            this.enableOkSingle = false;

            if (    specialPriceType == ArticleSpecialPrice.ArticleSpecialPriceTypes.PRICE_ASK_NEGATIVE
                    || specialPriceType == ArticleSpecialPrice.ArticleSpecialPriceTypes.PRICE_ASK_NEGATIVE_NO_POPUP)
            {
                this.priceIsPositive = false;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A listener passed to create takes precedence over the activity.
        if (this.listener == null)
        {
            this.listener = (InputPriceFragmentInterface) getActivity();
        }

        // Must run before onCreateView, which reads enableOkSingle and, through updateInput,
        // priceIsPositive.
        this.initialize();

        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);

        if (listener != null)
        {
            listener.InputPriceFragmentInterface_onCancel();
        }
    }

    /**
     * Builds the keypad; any exception is logged and the view is returned as far as it got, or
     * null if inflating itself failed on first creation.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {

        try {
            this.view = inflater.inflate(R.layout.activity_input_price, container);

            // Each new view starts from empty input before the optional prefill.
            this.strInput = "";

            // Prefill the input with the current value of a single article
            if (this.articleOrderedList.size() == 1)
            {
                ArticleOrdered articleOrdered = this.articleOrderedList.get(0);

                // Formatting follows the default locale, e.g. a price of 2.5 becomes "2,50" where
                // that locale uses a comma.
                DecimalFormat decimalFormatter = new DecimalFormat();
                decimalFormatter.setMaximumFractionDigits(2);
                decimalFormatter.setMinimumFractionDigits(2);
                // The input is parsed back later, so no grouping separators
                decimalFormatter.setGroupingUsed(false);
                BigDecimal value = null;

                // Only a single article is prefilled; DownPayment leaves value null, so the input
                // then starts empty.
                switch (this.askFor)
                {
                    case NewPrice:
                    case OriginalPrice:
                        value = articleOrdered.getPrice();
                        break;

                    case DiscountPercentage:
                        value = articleOrdered.getDiscountPercentage();
                        break;

                    case DiscountAmount:
                        value = articleOrdered.getDiscountAmount();
                        break;
                }

                if (value != null)
                {
                    this.strInput = decimalFormatter.format(value);
                }
            }

            // Tapping outside cancels the dialog, which reaches the listener through onCancel.
            this.getDialog().setCanceledOnTouchOutside(true);

            this.btnZero = (Button) view.findViewById(R.id.ActInputPriceFragment_cmdZero);
            // Each key acts only on ACTION_UP and returns false, so the button still runs its own
            // touch handling such as the pressed state; the keys below follow the same pattern.
            this.btnZero.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent)
                {
                    if (motionEvent.getAction() != MotionEvent.ACTION_UP)
                    {
                        return false;
                    }

                    InputPriceDialogFragment.this.addDigit(0);
                    return false;
                }
            });

            this.btnOne = (Button) view.findViewById(R.id.ActInputPriceFragment_cmdOne);
            this.btnOne.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent)
                {
                    if (motionEvent.getAction() != MotionEvent.ACTION_UP)
                    {
                        return false;
                    }

                    InputPriceDialogFragment.this.addDigit(1);
                    return false;
                }
            });

            this.btnTwo = (Button) view.findViewById(R.id.ActInputPriceFragment_cmdTwo);
            this.btnTwo.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent)
                {
                    if (motionEvent.getAction() != MotionEvent.ACTION_UP)
                    {
                        return false;
                    }

                    InputPriceDialogFragment.this.addDigit(2);
                    return false;
                }
            });

            this.btnThree = (Button) view.findViewById(R.id.ActInputPriceFragment_cmdThree);
            this.btnThree.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent)
                {
                    if (motionEvent.getAction() != MotionEvent.ACTION_UP)
                    {
                        return false;
                    }

                    InputPriceDialogFragment.this.addDigit(3);
                    return false;
                }
            });

            this.btnFour = (Button) view.findViewById(R.id.ActInputPriceFragment_cmdFour);
            this.btnFour.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent)
                {
                    if (motionEvent.getAction() != MotionEvent.ACTION_UP)
                    {
                        return false;
                    }

                    InputPriceDialogFragment.this.addDigit(4);
                    return false;
                }
            });

            this.btnFive = (Button) view.findViewById(R.id.ActInputPriceFragment_cmdFive);
            this.btnFive.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent)
                {
                    if (motionEvent.getAction() != MotionEvent.ACTION_UP)
                    {
                        return false;
                    }

                    InputPriceDialogFragment.this.addDigit(5);
                    return false;
                }
            });

            this.btnSix = (Button) view.findViewById(R.id.ActInputPriceFragment_cmdSix);
            this.btnSix.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent)
                {
                    if (motionEvent.getAction() != MotionEvent.ACTION_UP)
                    {
                        return false;
                    }

                    InputPriceDialogFragment.this.addDigit(6);
                    return false;
                }
            });

            this.btnSeven = (Button) view.findViewById(R.id.ActInputPriceFragment_cmdSeven);
            this.btnSeven.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent)
                {
                    if (motionEvent.getAction() != MotionEvent.ACTION_UP)
                    {
                        return false;
                    }

                    InputPriceDialogFragment.this.addDigit(7);
                    return false;
                }
            });

            this.btnEight = (Button) view.findViewById(R.id.ActInputPriceFragment_cmdEight);
            this.btnEight.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent)
                {
                    if (motionEvent.getAction() != MotionEvent.ACTION_UP)
                    {
                        return false;
                    }

                    InputPriceDialogFragment.this.addDigit(8);
                    return false;
                }
            });

            this.btnNine = (Button) view.findViewById(R.id.ActInputPriceFragment_cmdNine);
            this.btnNine.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent)
                {
                    if (motionEvent.getAction() != MotionEvent.ACTION_UP)
                    {
                        return false;
                    }

                    InputPriceDialogFragment.this.addDigit(9);
                    return false;
                }
            });

            this.btnReset = (Button) view.findViewById(R.id.ActInputPriceFragment_btnReset);
            this.btnReset.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent)
                {
                    if (motionEvent.getAction() != MotionEvent.ACTION_UP)
                    {
                        return false;
                    }

                    InputPriceDialogFragment.this.resetClick();
                    return false;
                }
            });

            this.btnPlusMinusToggle = (Button) view.findViewById(R.id.ActInputPriceFragment_cmdPlusMinusToggle);
            this.btnPlusMinusToggle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent)
                {
                    if (motionEvent.getAction() != MotionEvent.ACTION_UP)
                    {
                        return false;
                    }

                    InputPriceDialogFragment.this.togglePlusMinus();
                    return false;
                }
            });

            // The sign toggle stays visible only outside return mode for OriginalPrice and
            // DownPayment.
            if (
                    this.returnValue
                    || this.askFor == InputPriceDialogFragment.AskFor.NewPrice
                    || this.askFor == InputPriceDialogFragment.AskFor.DiscountPercentage
                    || this.askFor == InputPriceDialogFragment.AskFor.DiscountAmount
            )
            {
                this.btnPlusMinusToggle.setVisibility(View.GONE);
            }

            this.btnCancel = (Button) view.findViewById(R.id.act_input_price_cancel);
            this.btnCancel.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent)
                {
                    if (motionEvent.getAction() != MotionEvent.ACTION_UP)
                    {
                        return false;
                    }

                    InputPriceDialogFragment.this.cancelClick();
                    return false;
                }
            });

            this.btnOk = (Button)view.findViewById(R.id.act_input_price_ok);
            this.btnOk.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent)
                {
                    if (motionEvent.getAction() != MotionEvent.ACTION_UP)
                    {
                        return false;
                    }

                    InputPriceDialogFragment.this.processInput();
                    return false;
                }
            });

            this.btnOkSingle = (Button)view.findViewById(R.id.act_input_price_ok_single);
            // In these modes the normal OK shows only for a discount percentage over several
            // articles, captioned as a total; e.g. a percentage for three articles shows OK, for
            // one article OK is hidden and the single-article OK is used.
            if (
                this.askFor == InputPriceDialogFragment.AskFor.NewPrice
                || this.askFor == InputPriceDialogFragment.AskFor.DiscountPercentage
                || this.askFor == InputPriceDialogFragment.AskFor.DiscountAmount
            )
            {
                if (
                    this.askFor == InputPriceDialogFragment.AskFor.DiscountPercentage
                    && this.articleOrderedList.size() > 1
                )
                {
                    this.btnOk.setText(R.string.caption_ok_total);
                    this.btnOk.setVisibility(View.VISIBLE);
                } else {
                    this.btnOk.setVisibility(View.GONE);
                }

                if (this.enableOkSingle)
                {
                    this.btnOkSingle.setVisibility(View.VISIBLE);
                    this.btnOkSingle.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                                return false;
                            }

                            InputPriceDialogFragment.this.processInput(true);
                            return false;
                        }
                    });
                }
            } else {
                // OriginalPrice and DownPayment use the normal OK with the plain caption and no
                // single-article OK.
                this.btnOk.setText(R.string.caption_ok);
                this.btnOkSingle.setVisibility(View.GONE);
            }

            this.btnComma = (Button)view.findViewById(R.id.ActInputPriceFragment_cmdComma);
            this.btnComma.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent)
                {
                    if (motionEvent.getAction() != MotionEvent.ACTION_UP)
                    {
                        return false;
                    }

                    InputPriceDialogFragment.this.addComma();
                    return false;
                }
            });

            // Title shows the open table amount or the article description
            this.txtArticleLabel = (TextView) view.findViewById(R.id.ActInputPriceFragment_txtTitle);

            // Open amount is the VAT-inclusive order total minus the prepaid amount, e.g. 25.00
            // total and 10.00 prepaid shows 15,00 for the current table.
            if (this.returnValue)
            {
                DecimalFormat decimalFormatter = new DecimalFormat();
                decimalFormatter.setMaximumFractionDigits(2);
                decimalFormatter.setMinimumFractionDigits(2);

                BigDecimal amount = SettingsDatabase.INSTANCE.getOrderBuffer().getTotalAmount(VatMethod.VAT_METHOD_INCLUSIVE)
                    .subtract(SettingsDatabase.INSTANCE.getOrderBuffer().getPrepaidAmount());

                TableNumber tn = SettingsDatabase.INSTANCE.getCurrentTableNumber();

                this.txtArticleLabel.setText(String.format(
                        this.getActivity().getString(R.string.table_x_open_amount_y),
                        tn.toString(),
                        decimalFormatter.format(amount)
                ));

            } else if (this.articleOrderedList.size() == 1)
            {
                ArticleOrdered articleOrdered = this.articleOrderedList.get(0);
                this.txtArticleLabel.setText(articleOrdered.getDescription());
            }

            // Every AskFor branch except DownPayment overwrites the title set above, so the table
            // or article title survives only in DownPayment mode.
            TextView txtLabel = (TextView) view.findViewById(R.id.ActInputPriceFragment_txtLabel);
            if (this.askFor == AskFor.OriginalPrice)
            {
                this.txtArticleLabel.setText("Prijs invoeren");
                txtLabel.setText("");
            } else if (this.askFor == AskFor.NewPrice)
            {
                this.txtArticleLabel.setText(R.string.new_price);
                txtLabel.setText("");
            } else if (this.askFor == AskFor.DiscountPercentage)
            {
                this.txtArticleLabel.setText(R.string.discount_percentage);
                txtLabel.setText("");
            } else if (this.askFor == AskFor.DiscountAmount)
            {
                this.txtArticleLabel.setText(R.string.discount_amount);
                txtLabel.setText("");
            } else if (this.returnValue)
            {
                txtLabel.setText(R.string.amount);
            }

            this.txtPrice = (TextView) view.findViewById(R.id.ActInputPriceFragment_txtPrice);

            // Shows the prefilled value, with "- " in front when the price starts negative.
            this.updateInput();

        } catch (Exception ex) {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }

        return view;
    }

    /**
     * Appends a digit unless two decimals already follow the comma: "12,3" plus 4 gives "12,34"
     * and a further 5 is ignored; "12," splits to one part because split drops trailing empty
     * strings, so digits are still accepted.
     */
    public void addDigit(final int i)
    {
        if (this.firstInput)
        {
            this.firstInput = false;
            this.clearInput();
        }

        String[] decimals = this.strInput.split(",");
        if (decimals.length <= 1 || decimals[1].length() < 2)
        {
            this.strInput = this.strInput + i;
        }

        this.updateInput();
    }

    /**
     * Adds at most one comma; on empty input addDigit(0) runs first, so a first comma press on a
     * prefilled "3,50" clears it and yields "0,".
     */
    public void addComma()
    {
        if (this.firstInput)
        {
            this.firstInput = false;
            this.clearInput();
        }

        if (!this.strInput.contains(","))
        {
            if (this.strInput.length() == 0)
            {
                this.addDigit(0);
            }

            this.strInput += ",";
        }

        this.updateInput();
    }

    public void clearInput()
    {
        this.strInput = "";
        this.updateInput();
    }

    // Button methods
    public void cancelClick()
    {
        if (listener != null)
        {
            listener.InputPriceFragmentInterface_onCancel();
        }
    }

    /**
     * Also marks the first input as used, so the next digit appends to the empty input without
     * clearing again.
     */
    public void resetClick()
    {
        if (this.firstInput)
        {
            this.firstInput = false;
        }

        this.clearInput();
    }

    /**
     * Display text is the sign prefix plus strInput, e.g. "7,5" with a negative sign shows "-
     * 7,5"; the null check covers calls before onCreateView has found txtPrice.
     */
    public void updateInput()
    {
        String val = this.strInput;
        if (!this.priceIsPositive)
        {
            val = "- " + val;
        }

        if (this.txtPrice != null)
        {
            this.txtPrice.setText(val);
            this.txtPrice.invalidate();
        }
    }

    public void processInput()
    {
        this.processInput(false);
    }

    /**
     * Parses the typed text, applies the sign, then either returns the value or applies it to each
     * article and reports both lists.
     */
    public void processInput(boolean applyOnSinglItem)
    {
        // Empty input gives null here, e.g. "4,25" gives 4.25 and with a negative sign -4.25.
        BigDecimal value = this.GetStringAsBigDecimal(this.strInput);

        if (!this.priceIsPositive && value != null)
        {
            value = value.negate();
        }

        // Return mode turns empty input into zero and stops here, so onOk is never called in this
        // mode.
        if (this.returnValue)
        {
            if (value == null)
            {
                value = BigDecimal.ZERO;
            }

            if (this.listener != null)
            {
                listener.InputPriceFragmentInterface_onReturn(value);
            }

            return;
        }

        // Articles not previously ordered are changed in place; for previously ordered ones the
        // original stays untouched and copies are queued only if the current employee has
        // EditPreviouslyOrdered, otherwise the article is skipped. value may still be null from
        // empty input and is passed to the setters as is.
        for (ArticleOrdered articleOrdered: this.articleOrderedList)
        {
            switch (this.askFor)
            {
                case NewPrice:
                case OriginalPrice:
                    if (articleOrdered.isPreviouslyOrdered())
                    {
                        if (SettingsDatabase.INSTANCE.getCurrentEmployee().isAllowed(Authorization.EditPreviouslyOrdered))
                        {
                            this.newArticleOrderedList.add(articleOrdered.copyForReversal());
                            // What is added is the setter's return value on the repeat copy.
                            this.newArticleOrderedList.add(articleOrdered.copyForRepeat().setPriceInclOrReset(value));
                        }
                    } else
                    {
                        articleOrdered.setPriceInclOrReset(value);
                    }
                    break;

                case DiscountPercentage:
                    if (articleOrdered.isPreviouslyOrdered())
                    {
                        if (SettingsDatabase.INSTANCE.getCurrentEmployee().isAllowed(Authorization.EditPreviouslyOrdered))
                        {
                            this.newArticleOrderedList.add(articleOrdered.copyForReversal());
                            this.newArticleOrderedList.add(articleOrdered.copyForRepeat().setDiscountPercentageFromUI(value));
                        }
                    } else
                    {
                        articleOrdered.setDiscountPercentageFromUI(value);
                    }
                    break;

                // Discount amounts are only written to articles not previously ordered; previously
                // ordered ones are skipped whatever the employee's rights.
                case DiscountAmount:
                    if (! articleOrdered.isPreviouslyOrdered())
                    {
                        articleOrdered.setDiscountAmountInclFromUI(value);
                    }
                    break;
            }
        }

        // The listener gets the articles edited in place and any reversal and repeat copies.
        if (this.listener != null)
        {
            listener.InputPriceFragmentInterface_onOk(this.articleOrderedList, this.newArticleOrderedList);
        }
    }

    /**
     * Returns null for empty text, otherwise e.g. "12,5" becomes 12.5; text BigDecimal cannot
     * parse throws NumberFormatException.
     */
    public BigDecimal GetStringAsBigDecimal(String strValue)
    {
        if (strValue.isEmpty())
        {
            return null;
        } else {
            // Vervang sowieso de komma
            strValue = strValue.replaceAll(",", ".");

            return new BigDecimal(strValue);
        }
    }

    /**
     * Flips only the sign flag; strInput keeps its digits and the display is refreshed.
     */
    public void togglePlusMinus()
    {
        this.priceIsPositive = ! this.priceIsPositive;
        this.updateInput();
    }
}
