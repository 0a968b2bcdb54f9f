/*
 * Shows a keypad for typing an article code (PLU), looks the code up on OK, and displays the found
 * article's description, its price and how many times it has been entered in a row. Digits and
 * backspace edit strInput through updateInput. OK runs processInput, which asks the view's context
 * to find the code with a quantity of one when that context implements
 * ShowArticleFragmentInterface. A successful lookup is remembered in strLastValidPLU, so pressing
 * OK on empty input looks the same code up again and raises iOrderedCount.
 * updateInputAndToggleVisibility switches the display between the code being typed and the last
 * result (count and description); the price line stays outside that switch.
 */
package nl.alriza.mpluskassa.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import nl.alriza.mpluskassa.DataClasses.MplusArticle;
import nl.alriza.mpluskassa.Exceptions.MultiplePLUException;
import nl.alriza.mpluskassa.Interfaces.ShowArticleFragmentInterface;
import nl.alriza.mpluskassa.R;

public class PLUFragment extends Fragment {
    View                view;
    TextView            txtPluLabel;
    TextView            txtPlu;
    TextView            txtCount;
    TextView            txtDescription;
    TextView            txtCost;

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
    Button btnClear;
    Button btnOk;
    Button btnBackSpace;

    String strInput = "";
    /**
     * Code of the last successful lookup; it is emptied after a failed lookup or a clear, which
     * stops OK on empty input from repeating anything.
     */
    String strLastValidPLU = "";
    /**
     * Number of successful lookups of strLastValidPLU in a row, shown as for example 3x.
     */
    int                 iOrderedCount = 0;
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try
        {
            view = inflater.inflate(R.layout.activity_plu_fragment, container, false);

            // Resets the state each time the view is rebuilt, since the fragment object and its
            // fields can outlive its view.
            strInput = "";
            strLastValidPLU = "";
            iOrderedCount = 0;

            btnZero = (Button) view.findViewById(R.id.ActPLUFragment_cmdZero);
            btnZero.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Acts only on ACTION_UP so a tap counts once; returning false leaves the
                    // event to the button's own handling. The keys below work the same way.
                    if (event.getAction() == MotionEvent.ACTION_UP) addDigit(0);
                    return false;
                }
            });

            btnOne = (Button) view.findViewById(R.id.ActPLUFragment_cmdOne);
            btnOne.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) addDigit(1);
                    return false;
                }
            });

            btnTwo = (Button) view.findViewById(R.id.ActPLUFragment_cmdTwo);
            btnTwo.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) addDigit(2);
                    return false;
                }
            });

            btnThree = (Button) view.findViewById(R.id.ActPLUFragment_cmdThree);
            btnThree.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) addDigit(3);
                    return false;
                }
            });

            btnFour = (Button) view.findViewById(R.id.ActPLUFragment_cmdFour);
            btnFour.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) addDigit(4);
                    return false;
                }
            });

            btnFive = (Button) view.findViewById(R.id.ActPLUFragment_cmdFive);
            btnFive.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) addDigit(5);
                    return false;
                }
            });

            btnSix = (Button) view.findViewById(R.id.ActPLUFragment_cmdSix);
            btnSix.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) addDigit(6);
                    return false;
                }
            });

            btnSeven = (Button) view.findViewById(R.id.ActPLUFragment_cmdSeven);
            btnSeven.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) addDigit(7);
                    return false;
                }
            });

            btnEight = (Button) view.findViewById(R.id.ActPLUFragment_cmdEight);
            btnEight.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) addDigit(8);
                    return false;
                }
            });

            btnNine = (Button) view.findViewById(R.id.ActPLUFragment_cmdNine);
            btnNine.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) addDigit(9);
                    return false;
                }
            });

            btnClear = (Button) view.findViewById(R.id.ActPLUFragment_cmdClear);
            btnClear.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Clear also forgets the last valid code and count, unlike backspace, which
                    // only edits the typed digits.
                    if (event.getAction() == MotionEvent.ACTION_UP) clearDigits();
                    return false;
                }
            });

            btnOk = (Button) view.findViewById(R.id.ActPLUFragment_btnOk);
            btnOk.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) processInput();
                    return false;
                }
            });

            btnBackSpace = (Button) view.findViewById(R.id.ActPLUFragment_cmdBackspace);
            btnBackSpace.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) removeLastDigit();
                    return false;
                }
            });

            txtPluLabel = (TextView) view.findViewById(R.id.ActPLUFragment_txtPLULabel);
            txtPlu = (TextView) view.findViewById(R.id.ActPLUFragment_txtPLU);
            btnOk = (Button) view.findViewById(R.id.ActPLUFragment_btnOk);
            txtCount = (TextView)view.findViewById(R.id.ActPLUFragment_txtOrderCount);
            txtDescription = (TextView) view.findViewById(R.id.ActPLUFragment_txtArtDescription);
            txtCost = (TextView) view.findViewById(R.id.ActPLUFragment_txtArtCost);
        }
        catch (Exception e)
        {
            System.out.println("Exception in OverviewFragment->showPrepMethodPopup(): " + e.getMessage());
        }

        // Returned even when setup threw; in that case the exception message is only printed to
        // standard output.
        return view;
    }

    //Buttons invoke this to add digits.
    public void addDigit(int iNewDigit)
    {
        // Appends with no length limit and refreshes the display on every digit.
        strInput = strInput + iNewDigit;
        updateInput();
    }

    //Clear input from the whole string:
    public void clearDigits()
    {
        strLastValidPLU = "";
        iOrderedCount = 0;

        updateCount("");
        updateDescription("");
        updateCost(BigDecimal.ZERO);
        updateInputAndToggleVisibility("");
    }

    public void processInput()
    {
        //OK the button is pressed:
        //Search the PLU and show the article that was found.
        Context ctx = view.getContext();
        // If the context does not implement the interface, OK does nothing, and the typed input
        // stays as it is.
        if (ctx instanceof ShowArticleFragmentInterface)
        {
            //Check to see if there is a previous valid PLU. If so, add:
            if (strInput.length() == 0 && strLastValidPLU.length() > 0)
            {
                strInput = strLastValidPLU;
            }
            else {
                // Empty input with no previous code also lands here; the count restarts and the
                // lookup is still called with an empty string.
                iOrderedCount = 0;
            }

            try {
                // A null result means not found; a MultiplePLUException is shown with the
                // plu_found_multiple_times message.
                MplusArticle article = ((ShowArticleFragmentInterface) ctx).showArticleFragment_FindPLU(strInput, BigDecimal.ONE);
                if (article != null) {
                    strLastValidPLU = strInput;
                    iOrderedCount++;

                    updateCount(iOrderedCount + "x");
                    updateDescription(article.description);
                    updateCost(article.getPriceIncl());
                    // The description is set before this call so that, with empty input and a
                    // non-empty description, the toggle shows the count and description instead of
                    // the entry field.
                    updateInputAndToggleVisibility("");
                } else {
                    // A failed lookup forgets the repeat code and count, and shows the not-found
                    // text in the description area with a zero price.
                    strLastValidPLU = "";
                    iOrderedCount = 0;

                    updateCount("");
                    updateDescription(ctx.getString(R.string.nothing_found));
                    updateCost(BigDecimal.ZERO);
                    updateInputAndToggleVisibility("");
                }
            }
            catch (MultiplePLUException e)
            {
                // Handled like a not-found result, only with a different message.
                strLastValidPLU = "";
                iOrderedCount = 0;

                updateCount("");
                updateDescription(ctx.getString(R.string.plu_found_multiple_times));
                updateCost(BigDecimal.ZERO);
                updateInputAndToggleVisibility("");
            }
        }
    }

    public void removeLastDigit()
    {
        //Check the number of digits. If > 0, remove the last one.
        if (strInput.length() > 0) {
            // Drops one character; on empty input nothing is removed, but the display is still
            // refreshed below.
            strInput = strInput.substring(0, strInput.length() - 1);
        }

        //Show changes on the screen:
        updateInput();
    }

    public void updateInput()
    {
        // Refreshing with strInput itself keeps the typed text; the toggle decides what is
        // visible.
        updateInputAndToggleVisibility(strInput);
    }

    /**
     * Stores s as the new input and chooses the display. While something is typed, or no
     * description is set, the entry label and code are shown and the count and description are
     * hidden; otherwise only the count and description are shown.
     */
    public void updateInputAndToggleVisibility(String s){
        strInput = s;
        txtPlu.setText(strInput);
        txtPlu.invalidate();

        if (strInput.length() > 0 || txtDescription.getText().length() == 0){
            txtPluLabel.setVisibility(View.VISIBLE);
            txtPlu.setVisibility(View.VISIBLE);

            txtCount.setVisibility(View.GONE);
            // Clearing the description here means that once a digit is typed the previous result
            // is gone, so backspacing to empty shows the entry field rather than the old result.
            txtDescription.setText("");
            txtDescription.setVisibility(View.GONE);
        }
        else if (txtDescription.getText().length() > 0){
            //Only show the count and the description.
            txtPluLabel.setVisibility(View.GONE);
            txtPlu.setVisibility(View.GONE);

            txtCount.setVisibility(View.VISIBLE);
            txtDescription.setVisibility(View.VISIBLE);
        }
        txtCount.invalidate();
        txtDescription.invalidate();
    }

    public void updateCount(String s)
    {
        txtCount.setText(s);
        txtCount.invalidate();
    }

    public void updateDescription(String s)
    {
        txtDescription.setText(s);
        txtDescription.invalidate();
    }

    public void updateCost(BigDecimal d)
    {
        // Formats with exactly two decimals in the default locale, e.g. 2.5 becomes 2.50 and 3
        // becomes 3.00, using that locale's decimal and grouping separators.
        DecimalFormat formatter = new DecimalFormat();
        formatter.setMaximumFractionDigits(2);
        formatter.setMinimumFractionDigits(2);
        txtCost.setText(formatter.format(d));
        txtCost.invalidate();
    }
}
