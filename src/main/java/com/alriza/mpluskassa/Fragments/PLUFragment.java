/*
 * A keypad for looking up an article by PLU code. Digit, backspace and clear keys edit strInput.
 * OK passes strInput to the hosting context's ShowArticleFragmentInterface with quantity one and
 * shows the found article's description, price including tax and a running count. The last
 * successful code is kept in strLastValidPLU, so OK with empty input repeats it and raises
 * iOrderedCount: entering "12" and pressing OK shows "1x", and pressing OK again shows "2x".
 * updateInputAndToggleVisibility switches the display between the code-entry row and the result
 * row (count and description), depending on whether the input is empty and a description is shown.
 * The text-view fields must be set in onCreateView before any update method runs.
 */
package com.alriza.mpluskassa.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alriza.mpluskassa.DataClasses.MplusArticle;
import com.alriza.mpluskassa.Exceptions.MultiplePLUException;
import com.alriza.mpluskassa.Interfaces.ShowArticleFragmentInterface;
import com.alriza.mpluskassa.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class PLUFragment extends Fragment {
    View view;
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
    Button btnOk;
    Button btnClear;
    Button btnBackSpace;

    TextView txtPlu;
    TextView txtPluLabel;
    TextView txtCount;
    TextView txtDescription;
    TextView txtCost;

    /**
     * Code typed so far; it has no length limit.
     */
    String strInput = "";
    /**
     * Code of the last lookup that found an article; empty after a clear, a miss or a duplicate
     * match.
     */
    String strLastValidPLU = "";
    /**
     * Number of times strLastValidPLU has been sent in a row, shown as "Nx".
     */
    int iOrderedCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any exception during setup is printed to standard output and the remaining setup steps
        // are skipped; the view is returned as far as it was built.
        try {
            view = inflater.inflate(R.layout.activity_plu_fragment, container, false);

            // Instance fields outlive a destroyed view, so the state is reset whenever the view is
            // rebuilt.
            strInput = "";
            strLastValidPLU = "";
            iOrderedCount = 0;

            btnZero = (Button) view.findViewById(R.id.ActPLUFragment_cmdZero);
            // Each key acts only on ACTION_UP and returns false, so the button still handles the
            // touch itself.
            btnZero.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        addDigit(0);
                    }
                    return false;
                }
            });

            btnOne = (Button) view.findViewById(R.id.ActPLUFragment_cmdOne);
            btnOne.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        addDigit(1);
                    }
                    return false;
                }
            });

            btnTwo = (Button) view.findViewById(R.id.ActPLUFragment_cmdTwo);
            btnTwo.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        addDigit(2);
                    }
                    return false;
                }
            });

            btnThree = (Button) view.findViewById(R.id.ActPLUFragment_cmdThree);
            btnThree.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        addDigit(3);
                    }
                    return false;
                }
            });

            btnFour = (Button) view.findViewById(R.id.ActPLUFragment_cmdFour);
            btnFour.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        addDigit(4);
                    }
                    return false;
                }
            });

            btnFive = (Button) view.findViewById(R.id.ActPLUFragment_cmdFive);
            btnFive.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        addDigit(5);
                    }
                    return false;
                }
            });

            btnSix = (Button) view.findViewById(R.id.ActPLUFragment_cmdSix);
            btnSix.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        addDigit(6);
                    }
                    return false;
                }
            });

            btnSeven = (Button) view.findViewById(R.id.ActPLUFragment_cmdSeven);
            btnSeven.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        addDigit(7);
                    }
                    return false;
                }
            });

            btnEight = (Button) view.findViewById(R.id.ActPLUFragment_cmdEight);
            btnEight.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        addDigit(8);
                    }
                    return false;
                }
            });

            btnNine = (Button) view.findViewById(R.id.ActPLUFragment_cmdNine);
            btnNine.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        addDigit(9);
                    }
                    return false;
                }
            });

            btnClear = (Button) view.findViewById(R.id.ActPLUFragment_cmdClear);
            btnClear.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        clearDigits();
                    }
                    return false;
                }
            });

            btnOk = (Button) view.findViewById(R.id.ActPLUFragment_btnOk);
            btnOk.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        processInput();
                    }
                    return false;
                }
            });

            btnBackSpace = (Button) view.findViewById(R.id.ActPLUFragment_cmdBackspace);
            btnBackSpace.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        removeLastDigit();
                    }
                    return false;
                }
            });

            // These views are used by every update method; the key listeners only fire after this
            // point, so they are assigned in time.
            txtPluLabel = (TextView) view.findViewById(R.id.ActPLUFragment_txtPLULabel);
            txtPlu = (TextView) view.findViewById(R.id.ActPLUFragment_txtPLU);
            btnOk = (Button) view.findViewById(R.id.ActPLUFragment_btnOk);
            txtCount = (TextView) view.findViewById(R.id.ActPLUFragment_txtOrderCount);
            txtDescription = (TextView) view.findViewById(R.id.ActPLUFragment_txtArtDescription);
            txtCost = (TextView) view.findViewById(R.id.ActPLUFragment_txtArtCost);
        }
        catch (Exception E) {
            System.out.println("Exception in OverviewFragment->showPrepMethodPopup(): " + E.getMessage());
        }

        return view;
    }

    /**
     * Appends without a limit; because the input is then non-empty, updateInput switches to the
     * code-entry row.
     */
    public void addDigit(int nDigit) {
        this.strInput += nDigit;
        updateInput();
    }

    /**
     * The description is emptied before the toggle call, so the toggle sees empty input and an
     * empty description and shows the code-entry row with its label.
     */
    public void clearDigits() {
        strLastValidPLU = "";
        iOrderedCount = 0;
        updateCount("");
        updateDescription("");
        updateCost(BigDecimal.ZERO);
        updateInputAndToggleVisibility(""); //Text, Visibility
    }

    /**
     * Does nothing unless the view's context implements ShowArticleFragmentInterface.
     */
    public void processInput() {
        Context C = this.view.getContext();
        if(C instanceof ShowArticleFragmentInterface) {
            // Empty input with a remembered code reuses that code and keeps counting. Any typed
            // input resets the count, so retyping the same code starts again at "1x".
            if ((strInput.length() == 0) && (strLastValidPLU.length() > 0)) {
                strInput = strLastValidPLU;
            } else {
                iOrderedCount = 0;
            }

            try {
                // Each OK press requests a quantity of one; MultiplePLUException signals that the
                // code matches more than one article.
                MplusArticle MA = ((ShowArticleFragmentInterface) C).showArticleFragment_FindPLU(strInput, BigDecimal.ONE);

                // On success the input is cleared, and with a non-empty description the toggle
                // shows the result row. An empty article description leaves the code-entry row
                // showing.
                if(MA != null) {
                    strLastValidPLU = strInput;
                    iOrderedCount++;
                    updateCount(iOrderedCount + "x");
                    updateDescription(MA.getDescription());
                    updateCost(MA.getPriceIncl());
                    updateInputAndToggleVisibility("");
                } else {
                    strLastValidPLU = "";
                    iOrderedCount = 0;
                    updateCount("");
                    updateDescription(C.getString(R.string.nothing_found));
                    updateCost(BigDecimal.ZERO);
                    updateInputAndToggleVisibility("");
                }
            } catch (MultiplePLUException e) {
                strLastValidPLU = "";
                iOrderedCount = 0;
                updateCount("");
                updateDescription(C.getString(R.string.plu_found_multiple_times));
                updateCost(BigDecimal.ZERO);
                updateInputAndToggleVisibility("");
            }
        }
    }

    /**
     * Empty input is left as is, but updateInput still runs; with a description present it keeps
     * the result row visible.
     */
    public void removeLastDigit() {
        if(strInput.length() > 0) {
            strInput = strInput.substring(0, strInput.length() - 1);

        }
        updateInput();
    }

    public void updateInput() {
        updateInputAndToggleVisibility(strInput);
    }

    /**
     * Replaces strInput with str. In the else branch the description text is erased, so after
     * typing a digit and backspacing to empty the code-entry row stays, because the description is
     * now empty. The count text is only hidden, not cleared.
     */
    public void updateInputAndToggleVisibility(String str) {
        strInput = str;
        txtPlu.setText(strInput);
        txtPlu.invalidate();

        if((strInput.length() <= 0) && (txtDescription.getText().length() != 0)) {
            txtPluLabel.setVisibility(View.GONE);
            txtPlu.setVisibility(View.GONE);
            txtCount.setVisibility(View.VISIBLE);
            txtDescription.setVisibility(View.VISIBLE);
        } else {
            txtPluLabel.setVisibility(View.VISIBLE);
            txtPlu.setVisibility(View.VISIBLE);
            txtCount.setVisibility(View.GONE);
            txtDescription.setText("");
            txtDescription.setVisibility(View.GONE);
        }

        txtCount.invalidate();
        txtDescription.invalidate();
    }

    /**
     * Sets the "Nx" text; visibility is left to updateInputAndToggleVisibility.
     */
    public void updateCount(String str) {
        txtCount.setText(str);
        txtCount.invalidate();
    }

    public void updateDescription(String str) {
        txtDescription.setText(str);
        txtDescription.invalidate();
    }

    /**
     * Uses the default locale with grouping, exactly two fraction digits and DecimalFormat's
     * default HALF_EVEN rounding: 2.345 shows as "2.34", and 1234.5 as "1,234.50" in an English
     * locale.
     */
    public void updateCost(BigDecimal bd) {
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);
        txtCost.setText(df.format(bd));
        txtCost.invalidate();
    }
}
