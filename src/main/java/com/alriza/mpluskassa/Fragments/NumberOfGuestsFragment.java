/*
 * A numeric keypad screen for entering a guest count. It reuses the price-input layout and hides
 * the sign and comma keys and the right-hand button column. Digit keys go through addDigit, which
 * appends to strInput (at most five characters) and calls updateInput. updateInput shows the text
 * and reports the parsed count to the hosting activity, with -1 meaning nothing entered. On
 * creation and on reset the input is preset from the order buffer's stored count, and firstInput
 * makes the first digit press replace that preset instead of appending to it.
 */
package com.alriza.mpluskassa.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.Interfaces.TablePropertiesPopupInterface;
import com.alriza.mpluskassa.R;

import java.math.BigDecimal;

public class NumberOfGuestsFragment extends Fragment {
    View view;
    /**
     * Digits typed so far, at most five characters; an empty string means no count has been
     * entered and is reported as -1.
     */
    String strInput = "";
    /**
     * True while the shown text is a preset from btnResetClick; the next addDigit clears it before
     * appending.
     */
    boolean firstInput = true;

    /**
     * Receives every change of the entered count; taken from the hosting activity in onCreateView.
     */
    TablePropertiesPopupInterface listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_input_price, container, false);

        // The hosting activity must implement TablePropertiesPopupInterface, otherwise this cast
        // throws ClassCastException.
        listener = (TablePropertiesPopupInterface) getActivity();

        TextView title = (TextView) view.findViewById(R.id.ActInputPriceFragment_txtTitle);
        String alias = SettingsDatabase.INSTANCE.getWordAlias("aantal gasten");
        String strTitle;
        // The title wording depends on whether the terminal settings make the guest count
        // mandatory; the alias is substituted into either format string.
        if(SettingsDatabase.INSTANCE.getTerminalSettings().requireNumberOfGuests())
            strTitle = String.format(getString(R.string.input_x_is_required), alias);
        else
            strTitle = String.format(getString(R.string.input_x), alias);

        title.setText(strTitle);

        TextView lbl = (TextView) view.findViewById(R.id.ActInputPriceFragment_txtLabel);
        lbl.setText(getString(R.string.guests));

        Button btnZero = (Button) view.findViewById(R.id.ActInputPriceFragment_cmdZero);
        // Each key acts only on ACTION_UP and returns false, so the touch is not consumed and the
        // button keeps its normal pressed-state handling.
        btnZero.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    addDigit(0);
                }
                return false;
            }
        });

        Button btnOne = (Button) view.findViewById(R.id.ActInputPriceFragment_cmdOne);
        btnOne.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    addDigit(1);
                }
                return false;
            }
        });

        Button btnTwo = (Button) view.findViewById(R.id.ActInputPriceFragment_cmdTwo);
        btnTwo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    addDigit(2);
                }
                return false;
            }
        });

        Button btnThree = (Button) view.findViewById(R.id.ActInputPriceFragment_cmdThree);
        btnThree.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    addDigit(3);
                }
                return false;
            }
        });

        Button btnFour = (Button) view.findViewById(R.id.ActInputPriceFragment_cmdFour);
        btnFour.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    addDigit(4);
                }
                return false;
            }
        });

        Button btnFive = (Button) view.findViewById(R.id.ActInputPriceFragment_cmdFive);
        btnFive.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    addDigit(5);
                }
                return false;
            }
        });

        Button btnSix = (Button) view.findViewById(R.id.ActInputPriceFragment_cmdSix);
        btnSix.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    addDigit(6);
                }
                return false;
            }
        });

        Button btnSeven = (Button) view.findViewById(R.id.ActInputPriceFragment_cmdSeven);
        btnSeven.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    addDigit(7);
                }
                return false;
            }
        });

        Button btnEight = (Button) view.findViewById(R.id.ActInputPriceFragment_cmdEight);
        btnEight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    addDigit(8);
                }
                return false;
            }
        });

        Button btnNine = (Button) view.findViewById(R.id.ActInputPriceFragment_cmdNine);
        btnNine.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    addDigit(9);
                }
                return false;
            }
        });

        Button btnReset = (Button) view.findViewById(R.id.ActInputPriceFragment_btnReset);
        btnReset.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    btnResetClick();
                }
                return false;
            }
        });

        Button btnPlusMinusToggle = (Button) view.findViewById(R.id.ActInputPriceFragment_cmdPlusMinusToggle);
        // INVISIBLE rather than GONE keeps the key's space, so the remaining keys of the grid stay
        // in their positions.
        btnPlusMinusToggle.setVisibility(View.INVISIBLE);

        Button btnComma = (Button) view.findViewById(R.id.ActInputPriceFragment_cmdComma);
        btnComma.setVisibility(View.INVISIBLE);


        //make the left side occupy the whole thing
        LinearLayout llInputPriceButtons = (LinearLayout) view.findViewById(R.id.act_input_price_buttons);
        llInputPriceButtons.setVisibility(LinearLayout.GONE);

        LinearLayout llInputPriceContainer = (LinearLayout) view.findViewById(R.id.act_input_price_container);
        // Subtracts the hidden button column's weight from the container's weight sum so the
        // visible side fills the width; for example, a sum of 3 with a column weight of 1 becomes
        // 2.
        llInputPriceContainer.setWeightSum(llInputPriceContainer.getWeightSum() - ((LinearLayout.LayoutParams)llInputPriceButtons.getLayoutParams()).weight);



        //init the preset
        btnResetClick();

        return view;
    }

    /**
     * Looks up the display each call, shows strInput, then converts it to an int for the listener.
     */
    public void updateInput() {
        TextView txt = (TextView) view.findViewById(R.id.ActInputPriceFragment_txtPrice);
        txt.setText(strInput);
        txt.invalidate();

        if(listener != null) {
            int numberOfGuests = -1; //default -1 when nothing is entered (zero is a valid number of guests)
            String strNumberOfGuests = strInput;
            if(strNumberOfGuests.length() > 0) {
                // With at most five digits the result lies between 0 and 99999, and leading zeros
                // drop out: "007" gives 7.
                numberOfGuests = new BigDecimal(strNumberOfGuests.replaceAll(",", ".")).intValue();
            }
            listener.TablePropertiesPopupInterface_numberOfGuests(numberOfGuests);
        }
    }

    /**
     * Example: preset "4" with firstInput true; pressing 2 clears to "" and then gives "2", and
     * pressing 3 gives "23". Once five characters are present, further digits are ignored, but the
     * listener is still notified.
     */
    public void addDigit(int nDigit) {
        if(firstInput) {
            firstInput = false;
            // clearInput calls updateInput itself, so the listener briefly receives -1 before the
            // new digit is reported.
            clearInput();
        }
        if(strInput.length() < 5) {
            this.strInput += nDigit;
        }
        updateInput();
    }

    public void clearInput() {
        strInput = "";
        updateInput();
    }

    /**
     * Restores the count stored in the order buffer; a negative stored value means none and shows
     * an empty field. Setting firstInput lets the next digit overwrite the restored value.
     */
    private void btnResetClick() {
        if(SettingsDatabase.INSTANCE.getOrderBuffer().getNumberOfGuests() >= 0) {
            strInput = "" + SettingsDatabase.INSTANCE.getOrderBuffer().getNumberOfGuests();
        } else {
            strInput = "";
        }

        firstInput = true;
        updateInput();
    }

}
