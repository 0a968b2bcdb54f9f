/*
 * Lets the user type a table description, pre-filled from the order buffer. The trimmed text goes
 * to the hosting activity through TablePropertiesPopupInterface on each edit, when the field loses
 * focus and when OK is pressed. The OK button is shown while the field is being edited. It is
 * hidden again when focus leaves, or when it is pressed, which also hides the soft keyboard. The
 * hosting activity must implement the interface.
 */
package nl.alriza.mpluskassa.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Interfaces.TablePropertiesPopupInterface;
import nl.alriza.mpluskassa.R;

public class TableDescriptionFragment extends Fragment {
    //Informed whenever the table description changes.
    TablePropertiesPopupInterface listener;
    View view;

    EditText edtText = null;
    Button btnOk = null;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_input_text,container,false);
        listener = (TablePropertiesPopupInterface) getActivity();

        TextView txtTitle = (TextView) view.findViewById(R.id.ActInputTextFragment_txtTitle);
        txtTitle.setText(getString(R.string.table_description));

        btnOk = (Button) view.findViewById(R.id.ActInputTextFragment_btnOk);
        // Runs for each touch event, down and up alike, so one tap calls btnOk_onClick more than
        // once; repeated calls only hide things again and resend the same text.
        btnOk.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                btnOk_onClick();
                return false;
            }
        });

        edtText = (EditText) view.findViewById(R.id.ActInputTextFragment_Text);
        edtText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        //Read the previously set table description:
        if (SettingsDatabase.INSTANCE.getOrderBuffer().getTableDescription() != null) {
            // Filled before the TextWatcher is added, so the prefill is not reported back to the
            // listener.
            edtText.setText(SettingsDatabase.INSTANCE.getOrderBuffer().getTableDescription());
        }

        edtText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == true)
                    btnOk.setVisibility(View.VISIBLE);
                else {
                    // Losing focus hides OK and reports the current text once more.
                    btnOk.setVisibility(View.INVISIBLE);
                    updateText();
                }
            }
        });

        edtText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on an already focused field fires no focus change, so OK is shown here
                // too.
                btnOk.setVisibility(View.VISIBLE);
            }
        });

        TextWatcher textWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
               // Every keystroke reports the whole trimmed text, not just the change.
               updateText();
            }

            public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

        };

        edtText.addTextChangedListener(textWatcher);
        return view;
    }

    public void updateText(){
        if (listener != null)
        {
            String newDescription = edtText.getText().toString();
            // Surrounding spaces and line breaks are dropped, e.g. "  Table 5 " is sent as "Table
            // 5".
            newDescription = newDescription.trim();
            listener.TablePropertiesPopupInterface_tableDescription(newDescription);
        }
    }

    private void btnOk_onClick()
    {
        if (edtText != null) {
            // Hides the soft keyboard opened for the field.
            final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edtText.getWindowToken(), 0);
        }

        if (btnOk != null)
            btnOk.setVisibility(View.INVISIBLE);

        updateText();
    }
}
