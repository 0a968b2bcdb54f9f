/*
 * Numeric keypad dialog that works in three modes chosen by its arguments: article price (the
 * default), plain amount ("bReturnBigDecimal"), and discount percentage ("bAskForDiscount",
 * optionally with a second OK button via "bEnableOkSingle"). The keypad buttons edit the text
 * buffer strInput, which uses a comma as the decimal separator and allows at most two decimals.
 * updateInput copies the buffer into txtPrice and prefixes "- " when the sign is negative. On OK,
 * processInput parses the buffer and applies the sign. It then either hands the BigDecimal to the
 * listener or stores it as the price of the buffered article and hands over that article.
 * Initialize, called from onCreate, must run before onCreateView, because it picks the mode and
 * loads the article whose price prefills the buffer.
 */
package com.alriza.mpluskassa.DialogFragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alriza.mpluskassa.CustomWidgets.CustomDialogFragment;
import com.alriza.mpluskassa.DataClasses.ArticleOrdered;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.Interfaces.InputPriceFragmentInterface;
import com.alriza.mpluskassa.R;
import com.alriza.mpluskassa.SoapObjects.ArticleSpecialPrice;
import com.alriza.mpluskassa.SoapObjects.VatMethod;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class InputPriceDialogFragment extends CustomDialogFragment {

    /**
     * Receives every result; while it is null, all results are silently dropped.
     */
    InputPriceFragmentInterface listener = null;

    /**
     * Article taken from the order buffer in article mode; stays null in the other modes or when
     * nothing is buffered.
     */
    ArticleOrdered articleOrdered;
    /**
     * Sign applied to the value in processInput; set false for negative special-price types and
     * flipped by the +/- key.
     */
    boolean PriceIsPositive = true;
    boolean bReturnBigDecimal = false;  // When set, the dialog returns a BigDecimal instead of an ArticleOrdered
    boolean bAskForDiscount = false;
    /**
     * Only read when bAskForDiscount is set; then the extra OK button that reports through
     * onOkSingle is shown.
     */
    boolean bEnableOkSingle = false;

    View view;
    Button btnCancel;
    Button btnOk;
    Button btnOkSingle;
    Button btnZero;
    Button btnOne;
    Button btnTwo;
    Button btnThree;
    Button btnFour;
    Button btnFive;
    Button btnSix;
    Button btnSeven;
    Button btnEight;
    Button btnNine;
    Button btnComma;
    Button btnReset;
    Button btnPlusMinusToggle;

    TextView txtPrice;
    TextView txtArticleLabel;

    /**
     * Typed value as text, e.g. "12,5"; empty means zero.
     */
    String strInput = "";
    /**
     * While true, the first digit or comma replaces the prefilled text instead of appending to it;
     * e.g. with "3,50" shown, pressing 7 gives "7".
     */
    boolean firstInput = true;

    public void setListener(InputPriceFragmentInterface listener) {
        this.listener = listener;
    }

    /**
     * When the arguments are missing, the exception is logged and every flag keeps its default, so
     * the dialog runs in article mode with articleOrdered null.
     */
    private void Initialize()
    {
        try
        {

            Bundle bundle = this.getArguments();

            if (bundle.getBoolean("bReturnBigDecimal", false))
            {
                bReturnBigDecimal = true;
            }

            if (bundle.getBoolean("bAskForDiscount", false))
            {
                bAskForDiscount = true;
                if (bundle.getBoolean("bEnableOkSingle", false))
                {
                    bEnableOkSingle = true;
                }
            }

            // Only article mode reads the buffered article; amount and discount modes always keep
            // a positive sign.
            if (!bReturnBigDecimal && !bAskForDiscount)
            {
                // Take the buffered article; negative price types get a minus sign in front of the price

                articleOrdered = SettingsDatabase.INSTANCE.getOrderBuffer().getArticleOrderedBuffer();

                if (articleOrdered != null)
                {
                    if ((articleOrdered.getArticleSpecialPrice().getArticleSpecialPriceType() == ArticleSpecialPrice.ArticleSpecialPriceTypes.PRICE_ASK_NEGATIVE) ||
                            (articleOrdered.getArticleSpecialPrice().getArticleSpecialPriceType() == ArticleSpecialPrice.ArticleSpecialPriceTypes.PRICE_ASK_NEGATIVE_NO_POPUP))
                    {
                        PriceIsPositive = false;
                    }
                }
            }

        }

        catch (Exception e) { SettingsDatabase.INSTANCE.logStacktrace(e); }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an explicit listener the calling activity is used
        if (listener == null)
        {
            // The host must implement InputPriceFragmentInterface when no listener was set
            // beforehand, otherwise this cast throws.
            listener = (InputPriceFragmentInterface) getActivity();
        }

        Initialize();

        // Called in onCreate, before the dialog is built, so that the no-title style takes effect.
        setStyle(STYLE_NO_TITLE,0);

    }

    @Override
    public void onCancel(DialogInterface dialog) {

        super.onCancel(dialog);
        // Dismissing the dialog clears the buffered article in every mode.
        try
        {
            // Clear an eventually buffered ArticleOrdered
            SettingsDatabase.INSTANCE.getOrderBuffer().clearBuffer();
            // Typed as ArticleOrdered so that the null picks the onOk(ArticleOrdered) overload
            // rather than the BigDecimal one; the listener reads a null article as cancellation.
            ArticleOrdered ao = null;
            if (listener != null)
            {
                listener.InputPriceFragmentInterface_onOk(ao);
            }
        }
        catch (Exception e) { SettingsDatabase.INSTANCE.logStacktrace(e); }


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        try
        {
            view =  inflater.inflate(R.layout.activity_input_price, container);

            // Prefills with the article's current price, in the order buffer's VAT method, with
            // exactly two decimals and no grouping, so the text parses back in processInput; e.g.
            // 1234.5 becomes "1234,50" under a comma locale, since the separator follows the
            // default locale.
            if (articleOrdered != null)
            {
                DecimalFormat df = new DecimalFormat();
                df.setMaximumFractionDigits(2);
                df.setMinimumFractionDigits(2);
                df.setGroupingUsed(false);
                strInput = df.format(articleOrdered.getPrice(SettingsDatabase.INSTANCE.getOrderBuffer().getVatMethod().getVatMethodType()));
            }
            else
            {
                strInput = "";
            }


            getDialog().setCanceledOnTouchOutside(true);

            btnZero = (Button)view.findViewById(R.id.ActInputPriceFragment_cmdZero);
            btnZero.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Every key acts on ACTION_UP and returns false, so the button still gets its
                    // normal press handling.
                    if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        addDigit(0);
                    }

                    return false;
                }
            });

            btnOne = (Button)view.findViewById(R.id.ActInputPriceFragment_cmdOne);
            btnOne.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        addDigit(1);
                    }
                    return false;
                }
            });

            btnTwo = (Button)view.findViewById(R.id.ActInputPriceFragment_cmdTwo);
            btnTwo.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        addDigit(2);
                    }
                    return false;
                }
            });

            btnThree = (Button)view.findViewById(R.id.ActInputPriceFragment_cmdThree);
            btnThree.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        addDigit(3);
                    }
                    return false;
                }
            });

            btnFour = (Button)view.findViewById(R.id.ActInputPriceFragment_cmdFour);
            btnFour.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        addDigit(4);
                    }
                    return false;
                }
            });

            btnFive = (Button)view.findViewById(R.id.ActInputPriceFragment_cmdFive);
            btnFive.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        addDigit(5);
                    }
                    return false;
                }
            });

            btnSix = (Button)view.findViewById(R.id.ActInputPriceFragment_cmdSix);
            btnSix.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        addDigit(6);
                    }
                    return false;
                }
            });

            btnSeven = (Button)view.findViewById(R.id.ActInputPriceFragment_cmdSeven);
            btnSeven.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        addDigit(7);
                    }
                    return false;
                }
            });

            btnEight = (Button)view.findViewById(R.id.ActInputPriceFragment_cmdEight);
            btnEight.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        addDigit(8);
                    }
                    return false;
                }
            });

            btnNine = (Button)view.findViewById(R.id.ActInputPriceFragment_cmdNine);
            btnNine.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        addDigit(9);
                    }
                    return false;
                }
            });

            btnReset = (Button)view.findViewById(R.id.ActInputPriceFragment_btnReset);
            btnReset.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        resetClick();
                    }
                    return false;
                }
            });

            btnPlusMinusToggle = (Button)view.findViewById(R.id.ActInputPriceFragment_cmdPlusMinusToggle);
            btnPlusMinusToggle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        TogglePlusMinus();
                    }
                    return false;
                }
            });

            // The sign toggle is hidden in amount and discount modes, where PriceIsPositive
            // therefore stays true.
            if ((bReturnBigDecimal) || (bAskForDiscount))
            {
                btnPlusMinusToggle.setVisibility(View.GONE);
            }

            btnCancel = (Button)view.findViewById(R.id.act_input_price_cancel);
            btnCancel.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        cancelClick();
                    }
                    return false;
                }
            });

            btnOk = (Button)view.findViewById(R.id.act_input_price_ok);
            btnOk.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        processInput();
                    }
                    return false;
                }
            });


            // Gets a touch listener only in discount mode with bEnableOkSingle; in article and
            // amount modes it is hidden.
            btnOkSingle = (Button)view.findViewById(R.id.act_input_price_ok_single);

            if (bAskForDiscount)
            {
                btnCancel.setText(R.string.caption_stop);
                btnOk.setText(R.string.caption_ok_total);
                if (bEnableOkSingle)
                {
                    btnOkSingle.setVisibility(View.VISIBLE);
                    btnOkSingle.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                processInput(true);
                            }
                            return false;
                        }
                    });
                }
            }
            else
            {
                btnCancel.setText(R.string.caption_cancel);
                btnOk.setText(R.string.caption_ok);
                 btnOkSingle.setVisibility(View.GONE);
            }

            btnComma = (Button)view.findViewById(R.id.ActInputPriceFragment_cmdComma);
            btnComma.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        addComma();
                    }
                    return false;
                }
            });

            txtArticleLabel = (TextView) view.findViewById(R.id.ActInputPriceFragment_txtTitle);

            // Show the open amount of the current table
            if (bReturnBigDecimal)
            {
                DecimalFormat df = new DecimalFormat();
                df.setMaximumFractionDigits(2);
                df.setMinimumFractionDigits(2);

                BigDecimal bdTotaalTeBetalen;
                // Open amount is the order total including VAT minus the prepaid part, e.g. 25.00
                // - 10.00 = 15.00.
                bdTotaalTeBetalen = SettingsDatabase.INSTANCE.getOrderBuffer().getTotalAmount(VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE).subtract(SettingsDatabase.INSTANCE.getOrderBuffer().getPrepaidAmount());


                int iTableNumber;
                iTableNumber = SettingsDatabase.INSTANCE.getCurrentTableNumber();

                txtArticleLabel.setText(String.format(getActivity().getString(R.string.table_x_open_amount_y), iTableNumber, df.format(bdTotaalTeBetalen)));
            }
            else if (articleOrdered != null)
            {
                // We set the first line to the article description
                txtArticleLabel.setText(articleOrdered.getDescription());
            }


            // Change the labels accordingly
            TextView txtPriceLabel;
            txtPriceLabel = (TextView) view.findViewById(R.id.ActInputPriceFragment_txtLabel);

            // In discount mode the title set above is overwritten by the discount label and the
            // price label is emptied.
            if (bAskForDiscount)
            {
                txtArticleLabel.setText(R.string.discount_percentage);
                txtPriceLabel.setText("");
            }
            else if (bReturnBigDecimal)
            {
                txtPriceLabel.setText(R.string.amount);
            }


            txtPrice = (TextView) view.findViewById(R.id.ActInputPriceFragment_txtPrice);

            // Displays the prefilled or empty buffer before the first key press.
            updateInput();

        }
        catch (Exception e) { SettingsDatabase.INSTANCE.logStacktrace(e); }

        return view;

    }

    /**
     * Splits on the comma to count decimals; e.g. "12,3" plus 4 gives "12,34", and a further digit
     * is ignored. "12," splits into one token because the trailing empty part is dropped, so the
     * first decimal is accepted.
     */
    public void addDigit(int digit) {
        if (firstInput) {
            firstInput = false;
            clearInput();
        }
        String delims = "[,]";
        String[] tokens = strInput.split(delims);
        // At most two decimals
        if (tokens.length <= 1 || tokens[1].length() < 2) {
            strInput += digit;
        }
        updateInput();
    }

    /**
     * Adds at most one comma, and puts a 0 in front of a comma on an empty buffer, e.g. "" becomes
     * "0,".
     */
    public void addComma() {
        if (firstInput) {
            firstInput = false;
            clearInput();
        }
        if (strInput.contains(",") == false) {
            if (strInput.length() == 0) {
                this.addDigit(0);
            }
            strInput += ",";
        }
        updateInput();
    }

    public void clearInput() {
        strInput = "";
        updateInput();
    }

    /**
     * Unlike onCancel, this leaves the order buffer untouched and reports through onCancel instead
     * of onOk(null).
     */
    public void cancelClick() {
        if (listener != null) {
            listener.InputPriceFragmentInterface_onCancel();
        }
    }

    /**
     * Marks the first input as used, so the next digit appends to the now empty buffer.
     */
    public void resetClick() {
        if (firstInput) {
            firstInput = false;
        }
        clearInput();
    }

    /**
     * txtPrice is null until onCreateView finds it, so calls made before that only leave the
     * buffer changed.
     */
    public void updateInput() {

        String input = strInput;

        if (PriceIsPositive == false)
            input = "- " + input;

        if (txtPrice != null) {
            txtPrice.setText(input);
            txtPrice.invalidate();
        }
    }

    public void processInput() {
        processInput(false);
    }

    /**
     * In amount and discount modes, single chooses onOkSingle over onOk. In article mode the value
     * becomes the article's price in the order buffer's VAT method, as prefilled, and single is
     * ignored.
     */
    public void processInput(boolean single) {
        // An empty buffer counts as 0, and a trailing comma is accepted, e.g. "5," parses as 5.
        BigDecimal input_price = GetStringAsBigDecimal(strInput);
        if (PriceIsPositive == true)
        {
            // nothing to do
        }
        else
        {
            // Negative sign, e.g. "7,50" becomes -7.50.
            input_price = input_price.multiply(BigDecimal.valueOf(-1));
        }

        if (bReturnBigDecimal || bAskForDiscount)
        {
            if (listener != null)
            {
                // Differentiate between OnOk and OnOkSingle
                if (single)
                {
                    listener.InputPriceFragmentInterface_onOkSingle(input_price);
                }
                else
                {
                    listener.InputPriceFragmentInterface_onOk(input_price);
                }
            }
        }
        else
        {
            // Stores the value as the excluding-VAT price unless the order uses inclusive VAT,
            // matching how the price was prefilled.
            if (SettingsDatabase.INSTANCE.getOrderBuffer().getVatMethod().getVatMethodType() != VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE)
                articleOrdered.setPriceExcl(input_price);
            else
                articleOrdered.setPriceIncl(input_price);
            if (listener != null) {
                listener.InputPriceFragmentInterface_onOk(articleOrdered);
            }
        }
    }

    /**
     * The comma becomes the decimal point BigDecimal expects, e.g. "12,5" gives 12.5.
     */
    public BigDecimal GetStringAsBigDecimal(String str)
    {
        if (str.length() == 0)
        {
            str = "0";
        }
        return new BigDecimal(str.replaceAll(",", "."));
    }

    /**
     * Only the display changes here; the sign is applied when processInput runs.
     */
    public void TogglePlusMinus() {
        PriceIsPositive = ! PriceIsPositive;
        updateInput();
    }
}
