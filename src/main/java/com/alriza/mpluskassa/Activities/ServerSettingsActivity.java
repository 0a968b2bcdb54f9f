/*
 * Settings screen for the API connection. It shows and edits host, port, timeout and path, the
 * chosen terminal, five boolean options, font size and visible button rows. It also reports
 * connection state, versions, production number and device identification. Every value lives in
 * the shared SettingsDatabase.INSTANCE singleton: each control's listener writes its value there,
 * then asks the Engine built in onCreate to persist server or general settings. onCreate fills the
 * controls and binds listeners; onResume refreshes the terminal list, status labels and checkboxes
 * and shows an error dialog when a last exception is recorded. Controls start locked unless the
 * intent asks otherwise, cmdModify_onClick unlocks them after confirmation, and cmdRestart_onClick
 * saves, clears the store and hands over to LoginActivity.
 */
package com.alriza.mpluskassa.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alriza.mpluskassa.DataClasses.Terminal;
import com.alriza.mpluskassa.EngineClasses.Engine;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.R;

public class ServerSettingsActivity extends Activity {
	
	/**
	 * Always this activity; kept in a field so the anonymous listeners below can pass it to the
	 * Engine save calls.
	 */
	Context context;
	/**
	 * Created once in onCreate before any listener is attached; every listener and SaveAll persist
	 * through it, so it must exist before the first callback fires.
	 */
	Engine engine;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server_settings);
		
		String title = SettingsDatabase.INSTANCE.getProgramTitle(getPackageManager(), getPackageName(), getString(R.string.settings));
		setTitle(title);
		
		try{
			context = this;
			// Read here but only used at the end of onCreate to decide whether the screen opens
			// unlocked.
			Bundle extras = getIntent().getExtras();
			
			engine = new Engine();
			// The fields below are filled from the singleton, so they show whatever this call has
			// put there; it must run before them.
			engine.GetServerSettings(this);
			
			EditText edtText = (EditText) this.findViewById(R.id.ActServerSettings_txtMplusApiIP);
			edtText.setText(SettingsDatabase.INSTANCE.getMplusApiIP());
			
			edtText = (EditText) this.findViewById(R.id.ActServerSettings_txtMplusApiPort);
			edtText.setText(SettingsDatabase.INSTANCE.getMplusApiPort() + "");
			
			edtText = (EditText) this.findViewById(R.id.ActServerSettings_txtMplusApiTimeout);
			edtText.setText(SettingsDatabase.INSTANCE.getMplusApiTimeout() + "");
			
			edtText = (EditText) this.findViewById(R.id.ActServerSettings_txtMplusApiPath);
			edtText.setText(SettingsDatabase.INSTANCE.getMplusApiPath() + "");
						
			// The terminal spinner only gets an adapter when active terminals are loaded;
			// otherwise it stays empty until a later onResume finds them.
			if (SettingsDatabase.INSTANCE.isActiveTerminalsLoaded()) {
				Spinner spTerminal = (Spinner)findViewById(R.id.ActServerSettings_spinTerminal);
				ArrayAdapter<String> adptTerminal = 
		                new ArrayAdapter<String>(this,
		                		android.R.layout.simple_spinner_dropdown_item,
		                		SettingsDatabase.INSTANCE.getTerminalsArray());
				spTerminal.setAdapter(adptTerminal);
				Terminal term = SettingsDatabase.INSTANCE.getCurrentTerminal();
				if (term != null) {
					int position = SettingsDatabase.INSTANCE.getTerminalIndex(term.getBranchNumber(), term.getTerminalNumber());
					// The listener further down maps spinner position p to terminal index p - 1,
					// so the stored index is shifted up by one: a terminal at index 2 is shown at
					// position 3, and position 0 stands for no terminal.
					spTerminal.setSelection(position + 1);
				}
	   		}
			
			edtText = (EditText) this.findViewById(R.id.ActServerSettings_txtMplusApiIP);
			edtText.setOnFocusChangeListener(new OnFocusChangeListener() {
                public void onFocusChange(View view, boolean bHasFocus) {
                    // The IP is stored and saved only when the field loses focus, not per
                    // keystroke, and the text is taken without any validation.
                    if (!bHasFocus) { EditText editText = (EditText) view;
                                SettingsDatabase.INSTANCE.setMplusApiIP(editText.getText().toString());
                                engine.saveServerSettings(context);
                    }
                }
            });
			
			edtText = (EditText) this.findViewById(R.id.ActServerSettings_txtMplusApiPort);
			edtText.setOnFocusChangeListener(new OnFocusChangeListener() {
                public void onFocusChange(View view, boolean bHasFocus) {
                    if (!bHasFocus) { EditText editText = (EditText) view;
	                    try {
	                    	// Empty or non-numeric text throws before anything is stored; the
	                    	// catch puts the last stored port back into the field and skips the
	                    	// save, so the store keeps its previous port.
	                    	SettingsDatabase.INSTANCE.setMplusApiPort(Integer.parseInt(editText.getText().toString()));
	                    	engine.saveServerSettings(context);
	                    } catch (NumberFormatException e) {
	                    	editText.setText(SettingsDatabase.INSTANCE.getMplusApiPort() + "");
	                    }
                    }
                }
            });
			
			edtText = (EditText) this.findViewById(R.id.ActServerSettings_txtMplusApiTimeout);
			edtText.setOnFocusChangeListener(new OnFocusChangeListener() {
                public void onFocusChange(View view, boolean bHasFocus) {
                    if (!bHasFocus) { EditText editText = (EditText) view;
                    	try {
                    		SettingsDatabase.INSTANCE.setMplusApiTimeout(Integer.parseInt(editText.getText().toString()));
                    	} catch (NumberFormatException e) {
                    		editText.setText(SettingsDatabase.INSTANCE.getMplusApiTimeout() + "");
                    		return;
                    	}
                    	// Reached only after a successful parse, because the catch returns early;
                    	// the field is rewritten with the value the store reports, so the display
                    	// matches what is then saved.
                    	editText.setText(SettingsDatabase.INSTANCE.getMplusApiTimeout() + "");
                    	engine.saveServerSettings(context);
                    }
                }
            });
			
			edtText = (EditText) this.findViewById(R.id.ActServerSettings_txtMplusApiPath);
			edtText.setOnFocusChangeListener(new OnFocusChangeListener() {
                public void onFocusChange(View view, boolean bHasFocus) {
                    if (!bHasFocus) {
                    	EditText editText = (EditText) view;
                    	SettingsDatabase.INSTANCE.setMplusApiPath(editText.getText().toString());
                    	engine.saveServerSettings(context);
                    }
                }
            });
						
			Spinner spinTerminal = (Spinner) this.findViewById(R.id.ActServerSettings_spinTerminal);
			spinTerminal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	            @Override
	            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
	            	// Positions 1 through getTerminalCount() select terminal position - 1, e.g.
	            	// with 3 terminals position 3 picks index 2. Position 0 resets to an empty
	            	// Terminal only when terminals exist. Any other position leaves the current
	            	// terminal unchanged but still saves.
	            	if(position>=1 && position <=SettingsDatabase.INSTANCE.getTerminalCount()) {
	            		SettingsDatabase.INSTANCE.setCurrentTerminal(SettingsDatabase.INSTANCE.getTerminal(position - 1));
	            	} else if(position==0 && SettingsDatabase.INSTANCE.getTerminalCount()>0) {
	            		SettingsDatabase.INSTANCE.setCurrentTerminal(new Terminal());
	            	}
	            	
	            	engine.saveServerSettings(context);	 
	            	// The production number label reads from the current terminal, so it is
	            	// refreshed after every change of selection.
	            	updateGksProductionNumber();
	            }

	            @Override
	            public void onNothingSelected(AdapterView<?> adapterView) {  
	            	// No selection also resets to an empty Terminal, then saves and refreshes the
	            	// label like a normal selection.
	            	SettingsDatabase.INSTANCE.setCurrentTerminal(new Terminal());
	            	engine.saveServerSettings(context);
	            	updateGksProductionNumber();
	            }
	        });			
			
			CheckBox chk = (CheckBox) findViewById(R.id.ActServerSettings_chkStelTafelBezetVraag);			
			// The stored state is applied before the listener is attached, so filling the box does
			// not trigger a save; the same order holds for each checkbox below.
			chk.setChecked(SettingsDatabase.INSTANCE.isStelTafelBezetVraag());			
			chk.setOnCheckedChangeListener(new OnCheckedChangeListener() {                
	              @Override
	              public void onCheckedChanged(CompoundButton compoundButton,
	                      boolean checked) {
	          		SettingsDatabase.INSTANCE.setStelTafelBezetVraag(checked);
	            	// Checkbox options persist through saveGeneralSettings, while text fields and
	            	// spinners persist through saveServerSettings.
	            	engine.saveGeneralSettings(context);
	              }
	           });
			
			chk = (CheckBox) findViewById(R.id.ActServerSettings_chkWachtServerAfbreekbaar);			
			chk.setChecked(SettingsDatabase.INSTANCE.isWachtOpServerAfbreekbaar());			
			chk.setOnCheckedChangeListener(new OnCheckedChangeListener() {                
	              @Override
	              public void onCheckedChanged(CompoundButton compoundButton,
	                      boolean checked) {
	              	SettingsDatabase.INSTANCE.setWachtOpServerAfbreekbaar(checked);
	              	engine.saveGeneralSettings(context);
	              }
	           });
			
			chk = (CheckBox) findViewById(R.id.ActServerSettings_chkExceptionsLog);			
			chk.setChecked(SettingsDatabase.INSTANCE.isExceptionsLog());			
			chk.setOnCheckedChangeListener(new OnCheckedChangeListener() {                
	              @Override
	              public void onCheckedChanged(CompoundButton compoundButton,
	                      boolean checked) {
	              	SettingsDatabase.INSTANCE.setExceptionsLog(checked);
	              	engine.saveGeneralSettings(context);
	              }
	           });
			
			CheckBox ToonStopwatchPopupCheckBox = (CheckBox) findViewById(R.id.ActServerSettings_chkToonStopwatchPopup);			
			ToonStopwatchPopupCheckBox.setChecked(SettingsDatabase.INSTANCE.isToonStopwatchPopup());			
			ToonStopwatchPopupCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {                
	              @Override
	              public void onCheckedChanged(CompoundButton compoundButton,
	                      boolean checked) {
	            	  SettingsDatabase.INSTANCE.setToonStopwatchPopup(checked);
	            	  engine.saveGeneralSettings(context);
	              }
	           });
			
			CheckBox toonBerichten = (CheckBox) findViewById(R.id.ActServerSettings_chkToonBerichten);			
			toonBerichten.setChecked(SettingsDatabase.INSTANCE.isToonBerichten());			
			toonBerichten.setOnCheckedChangeListener(new OnCheckedChangeListener() {                
	              @Override
	              public void onCheckedChanged(CompoundButton compoundButton,
	                      boolean checked) {
	            	  SettingsDatabase.INSTANCE.setToonBerichten(checked);
	            	  engine.saveGeneralSettings(context);
	              }
	           });
			
			Spinner spinnerFontsize = (Spinner) findViewById(R.id.fontsize_spinner);				
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
					R.array.fontsize_array, android.R.layout.simple_spinner_item);			
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);							
			spinnerFontsize.setAdapter(adapter);																 
			spinnerFontsize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
			    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {	            	
					SettingsDatabase.INSTANCE.setFontsizePercentageByIndex(position);	            
		            engine.saveServerSettings(context);	           
		        }

				@Override
			    public void onNothingSelected(AdapterView<?> adapterView) {  
					// With nothing selected the index -1 is passed on; how that is handled is up
					// to setFontsizePercentageByIndex.
					SettingsDatabase.INSTANCE.setFontsizePercentageByIndex(-1);	            	
		            engine.saveServerSettings(context);
			    }
			});
			// The stored index is applied after the listener is attached, so a selection delivered
			// to the listener is stored and saved again.
			spinnerFontsize.setSelection(SettingsDatabase.INSTANCE.getFontsizePercentageIndex());		
			
			Spinner spinnerVisibleBtnRows = (Spinner) findViewById(R.id.visible_btn_rows_spinner);				
			ArrayAdapter<CharSequence> adapterBtnRows = ArrayAdapter.createFromResource(this,
					R.array.visible_btn_rows_array, android.R.layout.simple_spinner_item);			
			adapterBtnRows.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);							
			spinnerVisibleBtnRows.setAdapter(adapterBtnRows);																 
			spinnerVisibleBtnRows.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
			    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {	            	
					SettingsDatabase.INSTANCE.setVisibleBtnRowsByIndex(position);	            
		            engine.saveServerSettings(context);	           
		        }

				@Override
			    public void onNothingSelected(AdapterView<?> adapterView) {  
					SettingsDatabase.INSTANCE.setVisibleBtnRowsByIndex(-1);	            	
		            engine.saveServerSettings(context);
			    }
			});
			// Same order as the font size spinner: listener first, then the stored row count
			// index.
			spinnerVisibleBtnRows.setSelection(SettingsDatabase.INSTANCE.getVisibleBtnRowsByIndex());
			
			// Shown once at creation; cmdRestart_onClick refreshes it again before restarting.
			updateMacAddress();
			
			boolean bEditModeRequested = false;  
			if (extras != null) {
				bEditModeRequested = extras.getBoolean("open_in_editmode");
			}
			// Missing extras or a missing key both give false, so the screen opens locked unless
			// the caller passes true for open_in_editmode.
			SwitchControlsEnabled(bEditModeRequested);
		}
		catch(Exception E){
			// Any exception aborts the rest of the setup; controls reached before the failure keep
			// their listeners, later ones stay unbound and the lock state is not applied.
			SettingsDatabase.INSTANCE.logStacktrace(E);
		}
	}

	@Override
	protected void onResume() {
		// Runs after onCreate and on each return to the foreground, so connection results and
		// terminals loaded elsewhere are reflected here.
		super.onResume();
		
		////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		// Fouten afhandelen
		Exception exLastException = SettingsDatabase.INSTANCE.getLastException();
		// A dialog is only shown when a last exception exists and its message is non-empty.
		if(exLastException != null && exLastException.getMessage()!= null && exLastException.getMessage().length() > 0)
		{
			String strErrorTitle = "";
			
			// Host and port are joined with a colon, so this string is never empty and the address
			// line always heads the dialog title, e.g. "host:8080" followed by a newline.
			String strMplusApiAddress = SettingsDatabase.INSTANCE.getMplusApiIP() + ":" + SettingsDatabase.INSTANCE.getMplusApiPort();
			if(strMplusApiAddress.length() > 0) {
				strErrorTitle += strMplusApiAddress + "\n";
			}
			
			String strErrorPrefix = strErrorTitle;
			// Default reason; the branches below replace it with a more specific one.
			strErrorTitle = getString(R.string.connection_failed);
			
			// API reachable but database not gives the database message; API unreachable on Wi-Fi
			// with isConnectedToSuccessfulSSID false gives the wrong Wi-Fi message; no Wi-Fi gives
			// no_wifi. Every other case keeps connection_failed.
			if(SettingsDatabase.INSTANCE.isApiConnected()) {
				if(!SettingsDatabase.INSTANCE.isDatabaseConnected()) {
					strErrorTitle = getString(R.string.api_has_no_connection_with_database);
				}
			} else if (SettingsDatabase.INSTANCE.isWifiConnected()) {
				if(!SettingsDatabase.INSTANCE.isConnectedToSuccessfulSSID()) {
					strErrorTitle = getString(R.string.probably_wrong_wifi);
				}
			} else {
				strErrorTitle = getString(R.string.no_wifi);
			}
			
			// Title is the address line plus the reason; the body is the technical details heading
			// plus the raw exception message.
			showError(strErrorPrefix + strErrorTitle, getString(R.string.technical_details) + "\n" + exLastException.getMessage());
		}
		
		// Rebuilt on every resume so a terminal list loaded since onCreate appears; a new adapter
		// does not remove the item-selected listener set on the spinner in onCreate.
		if (SettingsDatabase.INSTANCE.isActiveTerminalsLoaded()) {
			Spinner spTerminal = (Spinner)findViewById(R.id.ActServerSettings_spinTerminal);
			ArrayAdapter<String> adptTerminal = 
	                new ArrayAdapter<String>(this,
	                		android.R.layout.simple_spinner_dropdown_item,
	                		SettingsDatabase.INSTANCE.getTerminalsArray());
			spTerminal.setAdapter(adptTerminal);
			Terminal term = SettingsDatabase.INSTANCE.getCurrentTerminal();
			if (term != null) {
				int position = SettingsDatabase.INSTANCE.getTerminalIndex(term.getBranchNumber(), term.getTerminalNumber());
				spTerminal.setSelection(position + 1);
			}
   		}
				
		TextView txtView = (TextView) this.findViewById(R.id.ActServerSettings_lblMplusApiVersion);
		// Reset to gray each time before the branches below pick a color.
		txtView.setTextColor(Color.DKGRAY);
		
		if(SettingsDatabase.INSTANCE.isMplusApiVersionLoaded()) {
			String strVersion = "";

			strVersion = strVersion + (String.format(getString(R.string.android_version_x), Build.VERSION.RELEASE)) + "\n";

			strVersion = strVersion + (String.format(getString(R.string.mplus_api_version_x), SettingsDatabase.INSTANCE.getMplusApiVersion()));

			// When the supported bounds differ the range is shown, e.g. " (1.0 through 1.2)" with
			// the localized word for through; equal bounds show a single value, e.g. " (1.0)".
			if(SettingsDatabase.INSTANCE.getMinSupportedMplusApiVersion().compareTo(SettingsDatabase.INSTANCE.getMaxSupportedMplusApiVersion()) != 0){
				strVersion = strVersion + " (" + SettingsDatabase.INSTANCE.getMinSupportedMplusApiVersion() + " " + getString(R.string.through) + " " + SettingsDatabase.INSTANCE.getMaxSupportedMplusApiVersion() + ")";
			}else{
				strVersion = strVersion + " (" + SettingsDatabase.INSTANCE.getMinSupportedMplusApiVersion() + ")";
			}

			if(SettingsDatabase.INSTANCE.isDatabaseVersionLoaded())
			{
				strVersion = strVersion + "\n";
				strVersion = strVersion + (String.format(getString(R.string.database_version_x), SettingsDatabase.INSTANCE.getDatabaseVersion()));
			}

			if(SettingsDatabase.INSTANCE.isServiceVersionLoaded())
			{
				// The service version starts its own line when no database version precedes it;
				// otherwise it shares that line after " / ".
				if(!SettingsDatabase.INSTANCE.isDatabaseVersionLoaded()) {
					strVersion = strVersion + "\n";
				} else {
					strVersion = strVersion + " / ";
				}
				strVersion = strVersion + (String.format(getString(R.string.service_version_x), SettingsDatabase.INSTANCE.getServiceVersion()));
			}

			txtView.setText(strVersion);
			
			// Green means the API version is compatible, red means it is not; the text is the same
			// either way.
			if(SettingsDatabase.INSTANCE.hasCompatibleMplusApiVersion()) {
				txtView.setTextColor(Color.GREEN);
			} else {
				txtView.setTextColor(Color.RED);
			}
		} else {
			// Without a loaded API version: no API connection, API without database, or connected
			// to an API whose version is unknown.
			if(!SettingsDatabase.INSTANCE.isApiConnected()) {
				txtView.setText(R.string.no_connection_with_mplus_api);
			} else {
				if(!SettingsDatabase.INSTANCE.isDatabaseConnected()) {
					txtView.setText(R.string.api_has_no_connection_with_database);
				} else {
					txtView.setText(R.string.connected_to_unknown_api);
				}
			}
		}
		
		updateGksProductionNumber();
					
		// Re-applied on each resume; the listeners from onCreate are now attached, so a box whose
		// state differs fires its listener and saves general settings again.
		CheckBox chk = (CheckBox) findViewById(R.id.ActServerSettings_chkStelTafelBezetVraag);			
		chk.setChecked(SettingsDatabase.INSTANCE.isStelTafelBezetVraag());
		
		chk = (CheckBox) findViewById(R.id.ActServerSettings_chkWachtServerAfbreekbaar);			
		chk.setChecked(SettingsDatabase.INSTANCE.isWachtOpServerAfbreekbaar());			

		chk = (CheckBox) findViewById(R.id.ActServerSettings_chkExceptionsLog);			
		chk.setChecked(SettingsDatabase.INSTANCE.isExceptionsLog());					
		
		chk = (CheckBox) findViewById(R.id.ActServerSettings_chkToonStopwatchPopup);			
		chk.setChecked(SettingsDatabase.INSTANCE.isToonStopwatchPopup());	

		chk = (CheckBox) findViewById(R.id.ActServerSettings_chkToonBerichten);			
		chk.setChecked(SettingsDatabase.INSTANCE.isToonBerichten());
	}

	/**
	 * A non-empty production number of the current terminal is shown formatted, in green, and made
	 * visible; an empty one shows the unknown text in dark gray, and visibility is only set in the
	 * known case.
	 */
	protected void updateGksProductionNumber() {
		TextView lblProductionNumber = (TextView) this.findViewById(R.id.ActServerSettings_lblGksProductienummer);
		lblProductionNumber.setTextColor(Color.DKGRAY);
		
		if (SettingsDatabase.INSTANCE.getCurrentTerminal().getGksProductionNumber().length() > 0) {
			String strGksProductionNumber = (String.format(getString(R.string.production_number_x), SettingsDatabase.INSTANCE.getCurrentTerminal().getGksProductionNumber()));
			
			lblProductionNumber.setText(strGksProductionNumber);
			lblProductionNumber.setTextColor(Color.GREEN);
			lblProductionNumber.setVisibility(View.VISIBLE);
		} else {
			lblProductionNumber.setText(R.string.production_number_unknown);
		}
	}
	
	/**
	 * The label is red when getMacAddress returns null, empty text or a value starting with
	 * INVALID, and green otherwise; it is made visible in every case.
	 */
	protected void updateMacAddress() {
		/////////////////////////////////////////
		// MAC address
		TextView lblMacAddress = (TextView) this.findViewById(R.id.ActServerSettings_lblMacAddress);
		lblMacAddress.setTextColor(Color.DKGRAY);
		
		String strMacAddress = SettingsDatabase.INSTANCE.getMacAddress(getApplicationContext());
		if (strMacAddress != null && strMacAddress.length() > 0) {
			if(strMacAddress.startsWith("INVALID")) {
				lblMacAddress.setTextColor(Color.RED);
			} else {
				lblMacAddress.setTextColor(Color.GREEN);
			}
			
			// The raw value, including any INVALID prefix, is inserted into the localized
			// identification text.
			strMacAddress = (String.format(getString(R.string.identification_x), strMacAddress));
			lblMacAddress.setText(strMacAddress);
			lblMacAddress.setVisibility(View.VISIBLE);
		} else {
			lblMacAddress.setTextColor(Color.RED);
			lblMacAddress.setText(R.string.identification_unknown);
			lblMacAddress.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Not cancelable, so back and outside touches do nothing; the OK handler is empty and pressing
	 * OK only closes the dialog.
	 */
	private void showError(String title, String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(title);
		alert.setMessage(message);

		alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {}
		});

		alert.setCancelable(false);
		alert.show();
	}
	
	/**
	 * true unlocks and false locks every editable control, switching between white with black text
	 * and light gray with dark gray text. Always returns 0. A failure on one control is logged and
	 * the remaining controls are left as they were.
	 */
	public int SwitchControlsEnabled(boolean bSwitch){
		
		try{
			EditText edtText = (EditText) this.findViewById(R.id.ActServerSettings_txtMplusApiIP);
			edtText.setEnabled(bSwitch);
			edtText.setBackgroundColor(bSwitch ? Color.WHITE : Color.LTGRAY);
			edtText.setTextColor(bSwitch ? Color.BLACK : Color.DKGRAY);
			// Clearing focus on the field that has it delivers onFocusChange(false), so a pending
			// edit there is stored and saved by its listener before the field is locked.
			edtText.clearFocus();
			
			edtText = (EditText) this.findViewById(R.id.ActServerSettings_txtMplusApiPort);
			edtText.setEnabled(bSwitch);
			edtText.setBackgroundColor(bSwitch ? Color.WHITE : Color.LTGRAY);
			edtText.setTextColor(bSwitch ? Color.BLACK : Color.DKGRAY);
			edtText.clearFocus();
			
			edtText = (EditText) this.findViewById(R.id.ActServerSettings_txtMplusApiTimeout);
			edtText.setEnabled(bSwitch);
			edtText.setBackgroundColor(bSwitch ? Color.WHITE : Color.LTGRAY);
			edtText.setTextColor(bSwitch ? Color.BLACK : Color.DKGRAY);
			edtText.clearFocus();
			
			edtText = (EditText) this.findViewById(R.id.ActServerSettings_txtMplusApiPath);
			edtText.setEnabled(bSwitch);
			edtText.setBackgroundColor(bSwitch ? Color.WHITE : Color.LTGRAY);
			edtText.setTextColor(bSwitch ? Color.BLACK : Color.DKGRAY);
			edtText.clearFocus();
			
			Spinner spinner;
			spinner = (Spinner) this.findViewById(R.id.ActServerSettings_spinTerminal);
			spinner.setEnabled(bSwitch);
			spinner.setBackgroundColor(bSwitch ? Color.WHITE : Color.LTGRAY);
			spinner.clearFocus();
						
			CheckBox chkBox = (CheckBox) findViewById(R.id.ActServerSettings_chkStelTafelBezetVraag);
			chkBox.setEnabled(bSwitch);
			chkBox.setBackgroundColor(bSwitch ? Color.WHITE : Color.LTGRAY);
			chkBox.clearFocus();

			chkBox = (CheckBox) findViewById(R.id.ActServerSettings_chkWachtServerAfbreekbaar);
			chkBox.setEnabled(bSwitch);
			chkBox.setBackgroundColor(bSwitch ? Color.WHITE : Color.LTGRAY);
			chkBox.clearFocus();
			
			chkBox = (CheckBox) findViewById(R.id.ActServerSettings_chkExceptionsLog);
			chkBox.setEnabled(bSwitch);
			chkBox.setBackgroundColor(bSwitch ? Color.WHITE : Color.LTGRAY);
			chkBox.clearFocus();
			
			chkBox = (CheckBox) findViewById(R.id.ActServerSettings_chkToonStopwatchPopup);
			chkBox.setEnabled(bSwitch);
			chkBox.setBackgroundColor(bSwitch ? Color.WHITE : Color.LTGRAY);
			chkBox.clearFocus();

			chkBox = (CheckBox) findViewById(R.id.ActServerSettings_chkToonBerichten);
			chkBox.setEnabled(bSwitch);
			chkBox.setBackgroundColor(bSwitch ? Color.WHITE : Color.LTGRAY);
			chkBox.clearFocus();
			
			// modify button is only usable while the controls are locked
			Button btnCmdModify;
			btnCmdModify = (Button) this.findViewById(R.id.ActServerSettings_cmdModify);
			// While unlocked the hint is visible; while locked it is removed from the layout with
			// GONE rather than hidden.
			if (bSwitch)
			{
				btnCmdModify.setEnabled(false);
				btnCmdModify.setBackgroundResource(R.drawable.act_configscreen_cmdbutton_disabled);
				btnCmdModify.setTextColor(Color.WHITE);
				findViewById(R.id.ActServerSettings_lblHint).setVisibility(View.VISIBLE);
			}
			else
			{
				btnCmdModify.setEnabled(true);
				btnCmdModify.setBackgroundResource(R.drawable.act_cmdokay);
				btnCmdModify.setTextColor(Color.WHITE);
				findViewById(R.id.ActServerSettings_lblHint).setVisibility(View.GONE);
			}
		}
		catch(Exception E){
			SettingsDatabase.INSTANCE.logStacktrace(E);
		}
		
		return 0;
	}
	
	/**
	 * Only OK calls SwitchControlsEnabled(true); cancel leaves the controls locked, and because
	 * the dialog is not cancelable one of the two must be chosen.
	 */
	public void cmdModify_onClick(View ThisView) {
		try{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

    		alert.setTitle(R.string.edit);
    		
			TextView tv = new TextView(this);
			tv.setText(R.string.only_edit_these_when_you_understand);
			tv.setTextColor(Color.WHITE);
			alert.setView(tv);			

    		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
  			public void onClick(DialogInterface dialog, int whichButton) {
  				SwitchControlsEnabled(true);
  			  }
  			});


    		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				// application canceled
    			  }
    			});

    			alert.setCancelable(false);
    			alert.show();
		}
		catch(Exception E){
			SettingsDatabase.INSTANCE.logStacktrace(E);
		}
	}
	
	/**
	 * Starts LoginActivity and finishes this activity straight after, so this screen does not stay
	 * on the back stack; returns 0 whether or not the start succeeded.
	 */
	private int startLoginActivity(){
		try{
			Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
			startActivityForResult(intent, 0);
			finish();
		}		
		catch(Exception e){
			SettingsDatabase.INSTANCE.logStacktrace(e);
		}
		return 0;
	}

	@Override
    protected void onStop()
    {
	    super.onStop();
    }

	/**
	 * Because the back key is swallowed, this is the only way to leave the screen without
	 * restarting.
	 */
	public void cmdClose_onClick(View ThisView) {
		try{
			finish();
		}
		catch(Exception e){
			SettingsDatabase.INSTANCE.logStacktrace(e);
		}
	}
	
	public void cmdRestart_onClick(View ThisView) {
		try{	
			// update mac address, maybe the status has changed from invalid to valid
			updateMacAddress();
			
			// Order matters: SaveAll persists the fields before clear() empties the store, and the
			// restart comes last. If SaveAll throws, for instance on a non-numeric port or
			// timeout, the catch logs it and neither clear nor restart runs.
			SaveAll();													// save settings
			SettingsDatabase.INSTANCE.clear();							// clear settings data so it will reload
			startLoginActivity();    									// restart
		}
		catch(Exception e){
			SettingsDatabase.INSTANCE.logStacktrace(e);
		}
	}
	
	/**
	 * Copies all four text fields into the store in one pass, without relying on the focus
	 * listeners, then saves server settings once. Port and timeout use Integer.parseInt without a
	 * catch, so empty or non-numeric text throws to the caller before the save; the IP set before
	 * that is already in the store.
	 */
	public void SaveAll() {
		EditText edtText = (EditText) this.findViewById(R.id.ActServerSettings_txtMplusApiIP);
		SettingsDatabase.INSTANCE.setMplusApiIP(edtText.getText().toString());			
		
		edtText = (EditText) this.findViewById(R.id.ActServerSettings_txtMplusApiPort);
		SettingsDatabase.INSTANCE.setMplusApiPort(Integer.parseInt(edtText.getText().toString()));
		
		edtText = (EditText) this.findViewById(R.id.ActServerSettings_txtMplusApiTimeout);
		SettingsDatabase.INSTANCE.setMplusApiTimeout(Integer.parseInt(edtText.getText().toString()));
		// Shows the timeout as the store reports it after the setter, as the focus listener does.
		edtText.setText(SettingsDatabase.INSTANCE.getMplusApiTimeout() + "");
		
		edtText = (EditText) this.findViewById(R.id.ActServerSettings_txtMplusApiPath);
		SettingsDatabase.INSTANCE.setMplusApiPath(edtText.getText().toString());			
		
		engine.saveServerSettings(context);
	}
	
	/**
	 * Empty body swallows the back key; the screen closes only through cmdClose_onClick or the
	 * restart path in cmdRestart_onClick.
	 */
	@Override
    public void onBackPressed()
    {
		// disable back button
    }	
}
