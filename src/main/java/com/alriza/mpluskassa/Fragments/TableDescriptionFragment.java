/*
 * Lets the user edit the table description of the current order buffer and reports the trimmed
 * text to the hosting activity through TablePropertiesPopupInterface. The text is reported after
 * every edit, when the field loses focus, and when the OK button is pressed; the OK button is
 * visible only while the field is being edited.
 */
package com.alriza.mpluskassa.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.Interfaces.TablePropertiesPopupInterface;
import com.alriza.mpluskassa.R;

public class TableDescriptionFragment extends Fragment {

	EditText edtText = null;
	View view;
	Button btnOk = null;
	TablePropertiesPopupInterface listener;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		
		view = inflater.inflate(R.layout.activity_input_text, container, false);
		
		// For returning data
		listener = (TablePropertiesPopupInterface)this.getActivity();

        TextView title = (TextView)view.findViewById(R.id.ActInputTextFragment_txtTitle);
		
		title.setText(getString(R.string.table_description));
		
		btnOk = (Button)view.findViewById(R.id.ActInputTextFragment_btnOk);
		
		// This listener runs for every touch event on the button, not only for a completed click;
		// each call hides the keyboard and the button and reports the same text again. Returning
		// false lets the button handle the event as usual.
		btnOk.setOnTouchListener( new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				btnOk_onClick();
				return false;
			}
		});
		
		edtText = (EditText)view.findViewById(R.id.ActInputTextFragment_Text);
		edtText.setInputType( InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT );
		
		// show the current table description
		if ( SettingsDatabase.INSTANCE.getOrderBuffer().getTableDescription() != null )
			edtText.setText(SettingsDatabase.INSTANCE.getOrderBuffer().getTableDescription());
		
		edtText.setOnFocusChangeListener( new View.OnFocusChangeListener(){

			public void onFocusChange(View v, boolean hasFocus) {
				if ( hasFocus )
					btnOk.setVisibility(Button.VISIBLE);
				else
				{
					btnOk.setVisibility(Button.INVISIBLE);
					updateText();
				}
			}
			
		});
		
		edtText.setOnClickListener( new View.OnClickListener(){

			public void onClick(View v) {
				btnOk.setVisibility(Button.VISIBLE);
			}	
			
		});
		
		TextWatcher watcher = new TextWatcher(){

			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}

			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			public void afterTextChanged(Editable s) {
				updateText();
			}
			
		};
		
		edtText.addTextChangedListener( watcher );
		return view;
	}
	
	/**
	 * Sends the trimmed field text to the host, and does nothing when no listener was obtained.
	 */
	public void updateText(){
		
		if ( listener != null )
		{
			String strTableDescription = edtText.getText().toString();
			strTableDescription = strTableDescription.trim();
			
			listener.TablePropertiesPopupInterface_tableDescription(strTableDescription);
		}
	}
	
	
	private void btnOk_onClick() {
		// Close keyboard
		if ( edtText != null ){
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edtText.getWindowToken(), 0);
		}
		
		if ( btnOk != null )
			btnOk.setVisibility(Button.INVISIBLE);
		
		updateText();
	}	
	
	
}
