/*
 * Lets the user key in a number of guests on the price-entry keypad layout, with the sign and
 * comma keys hidden and the button row collapsed. Each digit key calls addDigit, which appends to
 * strInput (five digits at most) and calls updateInput. That shows the text and reports the value
 * to the hosting activity, or -1 when the input is empty. btnResetClick runs once when the view is
 * built and again from the reset key; it fills the input from the order buffer and sets firstInput
 * so the next digit replaces that value instead of extending it. The hosting activity must
 * implement TablePropertiesPopupInterface.
 */
package nl.alriza.mpluskassa.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.math.BigDecimal;

import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Interfaces.TablePropertiesPopupInterface;
import nl.alriza.mpluskassa.R;

public class NumberOfGuestsFragment extends Fragment {
    //Informed whenever the entered number of guests changes.
    TablePropertiesPopupInterface listener;
    /**
     * Inflated root; updateInput looks up the display through it, so the input methods must only
     * run after onCreateView.
     */
    View view;
    /**
     * Digits typed so far, at most five; an empty string stands for no number.
     */
    String strInput = "";
    /**
     * True right after a reset, so the first digit clears the restored value before it is
     * appended.
     */
    boolean firstInput = true;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_input_price,container,false);
        // The cast throws ClassCastException if the hosting activity does not implement the
        // interface.
        listener = (TablePropertiesPopupInterface) getActivity();

        ((TextView)view.findViewById(R.id.ActInputPriceFragment_txtTitle)).setText(SettingsDatabase.INSTANCE.terminalSettings.requireNumberOfGuests() ? String.format(getString(R.string.input_x_is_required), SettingsDatabase.INSTANCE.getWordAlias("aantal gasten")) : String.format(getString(R.string.input_x), SettingsDatabase.INSTANCE.getWordAlias("aantal gasten")));
        ((TextView)view.findViewById(R.id.ActInputPriceFragment_txtLabel)).setText(getString(R.string.guests));

        ((Button) view.findViewById(R.id.ActInputPriceFragment_cmdZero)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acting only on ACTION_UP adds one digit per tap, not one each for the down and
                // up events. Returning false leaves the event unconsumed, so the button's own
                // touch handling still runs. The other keys below follow the same pattern.
                if (event.getAction() == MotionEvent.ACTION_UP) addDigit(0);
                return false;
            }
        });

        ((Button)view.findViewById(R.id.ActInputPriceFragment_cmdOne)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) addDigit(1);
                return false;
            }
        });

        ((Button)view.findViewById(R.id.ActInputPriceFragment_cmdTwo)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) addDigit(2);
                return false;
            }
        });

        ((Button)view.findViewById(R.id.ActInputPriceFragment_cmdThree)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) addDigit(3);
                return false;
            }
        });

        ((Button)view.findViewById(R.id.ActInputPriceFragment_cmdFour)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) addDigit(4);
                return false;
            }
        });

        ((Button)view.findViewById(R.id.ActInputPriceFragment_cmdFive)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) addDigit(5);
                return false;
            }
        });

        ((Button)view.findViewById(R.id.ActInputPriceFragment_cmdSix)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) addDigit(6);
                return false;
            }
        });

        ((Button)view.findViewById(R.id.ActInputPriceFragment_cmdSeven)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) addDigit(7);
                return false;
            }
        });

        ((Button)view.findViewById(R.id.ActInputPriceFragment_cmdEight)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) addDigit(8);
                return false;
            }
        });

        ((Button)view.findViewById(R.id.ActInputPriceFragment_cmdNine)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) addDigit(9);
                return false;
            }
        });

        ((Button)view.findViewById(R.id.ActInputPriceFragment_btnReset)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) btnResetClick();
                return false;
            }
        });

        //Set plus/minus and comma buttons to "Invisible".
        ((Button)view.findViewById(R.id.ActInputPriceFragment_cmdPlusMinusToggle)).setVisibility(View.INVISIBLE);
        ((Button)view.findViewById(R.id.ActInputPriceFragment_cmdComma)).setVisibility(View.INVISIBLE);

        LinearLayout linearLayoutForButtons = view.findViewById(R.id.act_input_price_buttons);
        linearLayoutForButtons.setVisibility(View.GONE);

        LinearLayout linearLayoutForContainer = view.findViewById(R.id.act_input_price_container);
        // Hiding the button row alone would leave its share of the weight empty. Subtracting its
        // weight from the container's weight sum lets the remaining children fill the space, e.g.
        // a sum of 10 with a row weight of 2 becomes 8.
        float weightedSumOfContainer = linearLayoutForContainer.getWeightSum();
        float weightedSumOfButtons = ((LinearLayout.LayoutParams) linearLayoutForButtons.getLayoutParams()).weight;
        linearLayoutForContainer.setWeightSum(weightedSumOfContainer - weightedSumOfButtons);

        // Loads the stored number and arms firstInput before the view is shown.
        btnResetClick();

        return view;
    }

    //Show changes on the screen:
    public void updateInput() {
        TextView txtInput = (TextView) view.findViewById(R.id.ActInputPriceFragment_txtPrice);
        txtInput.setText(strInput);
        txtInput.invalidate();

        if (listener != null)
        {
            // -1 tells the listener that no number has been entered.
            int iNumberOfGuests = -1;
            if (strInput.length() > 0) {
                // Commas are turned into dots so BigDecimal can parse the text; with five digits
                // at most, the value stays at or below 99999 and intValue holds it exactly.
                BigDecimal bigNumberOfGuests = new BigDecimal(strInput.replaceAll(",", "."));
                iNumberOfGuests = bigNumberOfGuests.intValue();
            }
            listener.TablePropertiesPopupInterface_numberOfGuests(iNumberOfGuests);
        }
    }

    //Buttons invoke this to add digits.
    public void addDigit(int iNewDigit) {

        //Delete the previous input on the first input
        if (firstInput == true) {
            // With a stored value of 4, tapping 2 first empties the input, so the listener briefly
            // gets -1, and then appends, giving 2 rather than 42.
            strInput = "";
            updateInput();
        }

        //Every new input data is not first anymore
        firstInput = false;

        //Max number of guests is 5 digits, do not allow it to be longer than that
        int stringLength = strInput.length();
        // A sixth digit is dropped, but updateInput still runs and reports the unchanged value.
        if (stringLength < 5) {
            strInput = strInput + iNewDigit;
        }

        updateInput();
    }

    //Clear input from the whole string:
    public void clearInput() {
        // Leaves firstInput as it is, so later digits append to the empty string.
        strInput = "";
        updateInput();
    }

    //Restore the number of guests stored in the order buffer
    private void btnResetClick()
    {
        // A negative stored count is treated as unset and shows an empty input.
        if (SettingsDatabase.INSTANCE.getOrderBuffer().getNumberOfGuests() >= 0)
        {
            strInput = "" + SettingsDatabase.INSTANCE.getOrderBuffer().getNumberOfGuests();
        }
        else
        {
            strInput = "";
        }

        firstInput = true;

        updateInput();
    }
}
