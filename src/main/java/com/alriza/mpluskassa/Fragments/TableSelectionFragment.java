/*
 * Lets the user pick a table number, either by typing up to four digits on an on-screen numpad or
 * by tapping a row in a table list, and passes the chosen number and commands on to the host
 * activity. The typed digits live in alInput. Apart from clearing, digits are only added and
 * removed through addInput, which rebuilds the text field and notifies the host after every
 * change. The table list is reloaded by GetTableListAsyncTask, and results arrive in
 * GetTableListAttemptCompleted. Loads start from user actions and every five seconds from a
 * background thread that runs from onResume to onPause. Typed digits are saved to shared
 * preferences on pause and replayed through addInput on resume, while the table button only acts
 * when TryAndSetInterfaceLock succeeds.
 */
package com.alriza.mpluskassa.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alriza.mpluskassa.CustomWidgets.CustomFragment;
import com.alriza.mpluskassa.DataClasses.Table;
import com.alriza.mpluskassa.EngineClasses.Engine;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.Interfaces.CmdShowTablesOverviewInterface;
import com.alriza.mpluskassa.Interfaces.GetTableListInterface;
import com.alriza.mpluskassa.Interfaces.ManipulateInputFieldsInterface;
import com.alriza.mpluskassa.Interfaces.PollFragmentForInputInterface;
import com.alriza.mpluskassa.Interfaces.PolledFragmentForInputInterface;
import com.alriza.mpluskassa.Interfaces.SendPrintCommandToServerInterface;
import com.alriza.mpluskassa.Interfaces.TableSelectionFragmentInterface;
import com.alriza.mpluskassa.ListViewAdapters.TablesListViewAdapter;
import com.alriza.mpluskassa.R;
import com.alriza.mpluskassa.ThreadsAndTasks.GetTableListAsyncTask;

import java.util.ArrayList;

public class TableSelectionFragment extends CustomFragment implements PollFragmentForInputInterface,
		ManipulateInputFieldsInterface, GetTableListInterface, SendPrintCommandToServerInterface {

	/**
	 * Context used to reach the host callbacks and preferences; it is set from the inflated view
	 * and re-read from the view wherever it is found null.
	 */
	Context ctx;

	/**
	 * While true, every numpad touch listener ignores presses, including clear and backspace.
	 */
	boolean bBusy;
	/**
	 * Typed digits, most significant first. addInput caps the list at four entries and refuses a 0
	 * as the first entry.
	 */
	ArrayList<Integer> alInput;
	Engine engine;

	/**
	 * Host activity cast during view creation, so a host that does not implement the interface
	 * fails the cast inside the setup try block.
	 */
	CmdShowTablesOverviewInterface intf;
	/**
	 * Read from the launching intent. When true, the fragment hides log-off and the options menu
	 * and drops the list long-press shortcut.
	 */
	boolean bIsSplitOrder;

	/**
	 * The single in-flight list load. refreshTableList starts a new task only when this is null or
	 * finished, so overlapping refresh requests merge into one load.
	 */
	GetTableListAsyncTask tskGetTableList;

	TablesListViewAdapter lvaTables;
	ListView lvTables;
	ImageView imgTable;
	ImageView imgLogOff;
	ImageView imgvTableOptionsMenu;
	Button cmdZero;
	Button cmdOne;
	Button cmdTwo;
	Button cmdThree;
	Button cmdFour;
	Button cmdFive;
	Button cmdSix;
	Button cmdSeven;
	Button cmdEight;
	Button cmdNine;
	Button cmdClear;
	Button cmdBackSpace;

	/**
	 * Preference key under which onPause stores the typed digits and from which onResume restores
	 * them.
	 */
	final String strSavedVarName = "tableselectionfragment_strtablenr";

	/**
	 * Polling thread that periodically asks for a background list refresh. It is replaced on each
	 * onResume and interrupted on onPause.
	 */
	private Thread thrRefreshTableList = null;

	View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// Both the intent and its extras are checked, because a launch without extras would
			// otherwise throw on getBoolean.
			if (getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null) {
				bIsSplitOrder = getActivity().getIntent().getExtras().getBoolean("bIsSplitOrder", false);
			} else {
				bIsSplitOrder = false;
			}

			view = inflater.inflate(R.layout.activity_ftable_selection_fragment,
					container, false);

			// Any exception from here on, such as a failed cast, is caught below and logged, and
			// the partly wired view is still returned.
			this.intf = (CmdShowTablesOverviewInterface) getActivity();

			this.bBusy = false;

			this.alInput = new ArrayList<>();
			this.engine = new Engine();
			this.ctx = view.getContext();

			lvTables = (ListView) view.findViewById(R.id.ActSelectTableGroup_lvTables);
			lvaTables = new TablesListViewAdapter(ctx);
			lvTables.setAdapter(lvaTables);
			lvTables.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
					// The list row position is used directly as the index into SettingsDatabase,
					// so the adapter must list tables in the same order as the database.
					Table table = SettingsDatabase.INSTANCE.getTableByIdx(position);
					TableSelectionFragment.this.setInput(table.getNumber());
				}
			});

			if (!bIsSplitOrder) {
				// A long press on a row selects that table and goes straight to its order
				// overview. Split-order mode leaves this shortcut out.
				lvTables.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id) {
						Table table = SettingsDatabase.INSTANCE.getTableByIdx(position);
						TableSelectionFragment.this.setInput(table.getNumber());
						TableSelectionFragment.this.imgTable_onClick(true, true);
						return true;
					}
				});
			}
			lvaTables.notifyDataSetChanged();

			imgTable = (ImageView) view.findViewById(R.id.ActSelectTableGroup_imgvTable);
			imgTable.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imgTable = (ImageView) v;
					imgTable.clearColorFilter();

					TableSelectionFragment.this.imgTable_onClick(false, false);
				}
			});
			// Tints the image yellow while it is pressed and clears the tint on release or cancel.
			// Returning false lets the click listener still fire.
			imgTable.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					imgTable = (ImageView) v;

					if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						imgTable.clearColorFilter();
					} else {
						imgTable.setColorFilter(Color.YELLOW, PorterDuff.Mode.MULTIPLY);
					}

					return false;
				}
			});
			// Clears a tint left behind when focus moves away before a release event arrives.
			imgTable.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					imgTable = (ImageView) v;

					if (!hasFocus) {
						imgTable.clearColorFilter();
					}
				}
			});

			imgLogOff = (ImageView) view.findViewById(R.id.ActSelectTableGroup_imgvLogOff);
			// INVISIBLE rather than GONE keeps the icon's space in the layout, so the other
			// controls do not shift in split-order mode.
			if (bIsSplitOrder) {
				imgLogOff.setVisibility(ImageView.INVISIBLE);
			} else {
				imgLogOff.setVisibility(ImageView.VISIBLE);

				// Signing out needs a long press. A short tap, handled below, only shows a hint
				// toast.
				imgLogOff.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						imgLogOff = (ImageView) v;
						imgLogOff.clearColorFilter();

						TableSelectionFragment.this.imgLogOff_onLongClick();

						return true;
					}
				});
				imgLogOff.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SettingsDatabase.INSTANCE.showToast(getActivity().getString(R.string.hold_longer_to_sign_out),
								TableSelectionFragment.this.ctx);
					}
				});
				imgLogOff.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						imgLogOff = (ImageView) v;

						if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
							imgLogOff.clearColorFilter();
						} else {
							imgLogOff.setColorFilter(Color.YELLOW, PorterDuff.Mode.MULTIPLY);
						}

						return false;
					}
				});
			}

			imgvTableOptionsMenu = (ImageView) view.findViewById(R.id.ActSelectTableGroup_imgvTableOptionsMenu);
			if (bIsSplitOrder) {
				imgvTableOptionsMenu.setVisibility(ImageView.INVISIBLE);
			} else {
				imgvTableOptionsMenu.setVisibility(ImageView.VISIBLE);

				// A plain tap opens the options menu, going through the method named
				// imgvTableOptionsMenu_onLongClick.
				imgvTableOptionsMenu.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						imgvTableOptionsMenu = (ImageView) v;
						imgvTableOptionsMenu.clearColorFilter();

						TableSelectionFragment.this.imgvTableOptionsMenu_onLongClick();
					}
				});
				imgvTableOptionsMenu.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						imgvTableOptionsMenu = (ImageView) v;

						if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
							imgvTableOptionsMenu.clearColorFilter();
						} else {
							imgvTableOptionsMenu.setColorFilter(Color.YELLOW, PorterDuff.Mode.MULTIPLY);
						}

						return false;
					}
				});
				imgvTableOptionsMenu.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						imgvTableOptionsMenu = (ImageView) v;

						if (!hasFocus) {
							imgvTableOptionsMenu.clearColorFilter();
						}
					}
				});
			}

			//set numpad buttons
			cmdZero = (Button) view.findViewById(R.id.ActSelectTableGroup_cmdZero);
			// Digits are added on ACTION_DOWN so input reacts at once. Returning false keeps the
			// long-click detection below working.
			cmdZero.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (!bBusy) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							TableSelectionFragment.this.addInput(0);
						}
					}

					return false;
				}
			});
			// A long press on any digit key opens the order for the typed number. The digit from
			// ACTION_DOWN has already been added by the time this fires.
			cmdZero.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					TableSelectionFragment.this.imgTable_onClick(true, false);

					return true;
				}
			});

			cmdOne = (Button) view.findViewById(R.id.ActSelectTableGroup_cmdOne);
			cmdOne.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (!bBusy) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							TableSelectionFragment.this.addInput(1);
						}
					}

					return false;
				}
			});
			cmdOne.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					TableSelectionFragment.this.imgTable_onClick(true, false);

					return true;
				}
			});

			cmdTwo = (Button) view.findViewById(R.id.ActSelectTableGroup_cmdTwo);
			cmdTwo.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (!bBusy) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							TableSelectionFragment.this.addInput(2);
						}
					}

					return false;
				}
			});
			cmdTwo.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					TableSelectionFragment.this.imgTable_onClick(true, false);

					return true;
				}
			});

			cmdThree = (Button) view.findViewById(R.id.ActSelectTableGroup_cmdThree);
			cmdThree.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (!bBusy) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							TableSelectionFragment.this.addInput(3);
						}
					}

					return false;
				}
			});
			cmdThree.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					TableSelectionFragment.this.imgTable_onClick(true, false);

					return true;
				}
			});

			cmdFour = (Button) view.findViewById(R.id.ActSelectTableGroup_cmdFour);
			cmdFour.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (!bBusy) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							TableSelectionFragment.this.addInput(4);
						}
					}

					return false;
				}
			});
			cmdFour.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					TableSelectionFragment.this.imgTable_onClick(true, false);

					return true;
				}
			});

			cmdFive = (Button) view.findViewById(R.id.ActSelectTableGroup_cmdFive);
			cmdFive.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (!bBusy) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							TableSelectionFragment.this.addInput(5);
						}
					}

					return false;
				}
			});
			cmdFive.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					TableSelectionFragment.this.imgTable_onClick(true, false);

					return true;
				}
			});

			cmdSix = (Button) view.findViewById(R.id.ActSelectTableGroup_cmdSix);
			cmdSix.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (!bBusy) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							TableSelectionFragment.this.addInput(6);
						}
					}

					return false;
				}
			});
			cmdSix.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					TableSelectionFragment.this.imgTable_onClick(true, false);

					return true;
				}
			});

			cmdSeven = (Button) view.findViewById(R.id.ActSelectTableGroup_cmdSeven);
			cmdSeven.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (!bBusy) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							TableSelectionFragment.this.addInput(7);
						}
					}

					return false;
				}
			});
			cmdSeven.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					TableSelectionFragment.this.imgTable_onClick(true, false);

					return true;
				}
			});

			cmdEight = (Button) view.findViewById(R.id.ActSelectTableGroup_cmdEight);
			cmdEight.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (!bBusy) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							TableSelectionFragment.this.addInput(8);
						}
					}

					return false;
				}
			});
			cmdEight.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					TableSelectionFragment.this.imgTable_onClick(true, false);

					return true;
				}
			});

			cmdNine = (Button) view.findViewById(R.id.ActSelectTableGroup_cmdNine);
			cmdNine.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (!bBusy) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							TableSelectionFragment.this.addInput(9);
						}
					}

					return false;
				}
			});
			cmdNine.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					TableSelectionFragment.this.imgTable_onClick(true, false);

					return true;
				}
			});

			cmdClear = (Button) view.findViewById(R.id.ActSelectTableGroup_cmdClear);
			cmdClear.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (!bBusy) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							// -1 is the addInput code for clearing all digits.
							TableSelectionFragment.this.addInput(-1);
						}
					}

					return false;
				}
			});

			cmdBackSpace = (Button) view.findViewById(R.id.ActSelectTableGroup_cmdBackspace);
			cmdBackSpace.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (!bBusy) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							// -2 is the addInput code for removing the last digit.
							TableSelectionFragment.this.addInput(-2);
						}
					}

					return false;
				}
			});

			// Shows an empty field until onResume replays the saved digits.
			updateInputField();

			// Restores the list view if it was the last one shown. This also starts a foreground
			// list load through SwitchBetweenTableListAndNumPad.
			if (SettingsDatabase.INSTANCE.isShowTableList()) {
				this.SwitchBetweenTableListAndNumPad();
			}
		} catch (Exception E) {
			SettingsDatabase.INSTANCE.logStacktrace(E);
		}

		//Return the view for display
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			// The same preference file is used in onPause and clearTextFields, so all three must
			// stay in step.
			SharedPreferences settings = ctx.getSharedPreferences("2131099673", 0);

			String strBuffer = settings.getString(strSavedVarName, "");
			// onPause stores the list's toString form, so "[1, 2]" becomes "12" here and is
			// replayed as addInput(1), then addInput(2).
			strBuffer = strBuffer.replaceAll("[^0-9.]", ""); //strip everything except digits and dots

			// Clearing first keeps replayed digits from stacking on top of digits left over from
			// before the pause.
			alInput.clear();
			for (char cA : strBuffer.toCharArray()) {
				this.addInput(Integer.parseInt("" + cA));
			}

			// Clears any tint left from a press that was interrupted by leaving the screen.
			imgLogOff = (ImageView) view.findViewById(R.id.ActSelectTableGroup_imgvLogOff);
			if (!bIsSplitOrder) {
				imgLogOff.clearColorFilter();
			}

			imgvTableOptionsMenu = (ImageView) view.findViewById(R.id.ActSelectTableGroup_imgvTableOptionsMenu);
			if (!bIsSplitOrder) {
				imgvTableOptionsMenu.clearColorFilter();
			}
		} catch (Exception E) {
			SettingsDatabase.INSTANCE.logStacktrace(E);
		}

		// Started outside the try block, so polling still begins when restoring the saved input
		// fails.
		startRefreshTableListThread();
	}

	@Override
	public void onPause() {
		super.onPause();

		try {
			SharedPreferences settings = ctx.getSharedPreferences("2131099673", 0);
			SharedPreferences.Editor editor = settings.edit();

			// commit writes synchronously, so the value is on disk before the fragment goes
			// further into the background.
			editor.putString(strSavedVarName, "" + this.alInput.toString());

			editor.commit();
		} catch (Exception E) {
			SettingsDatabase.INSTANCE.logStacktrace(E);
		}

		// Only interrupts the thread. startRefreshTableListThread later joins it before creating a
		// new one.
		stopRefreshTableListThread();
	}

	public int SetCaptions() {
		return 0;
	}

	private int cmdPrintReceipt() {
		return 0;
	}

	/**
	 * Applies one numpad code, rebuilds the digit string and reports it to the host before
	 * redrawing the field. Codes 0 to 9 append a digit, -1 clears and -2 removes the last digit.
	 */
	public void addInput(int iNr) {
		switch (iNr) {
			case -2: //backspace
				if (alInput.size() > 0)
					alInput.remove(alInput.size() - 1);
				break;
			case -1: //clear all
				alInput.clear();
				break;
			case 0:
				// A 0 is ignored on an empty list. So pressing 0 then 5 gives "5", while 5 then 0
				// gives "50".
				if ((alInput.size() > 0) && (alInput.size() < 4)) //do not allow leading zeros, maximum of 4 digits
					alInput.add(iNr);
				break;
			default:
				// A fifth digit is silently dropped: with "1234" typed, pressing 5 leaves "1234".
				if (alInput.size() < 4) //maximum of 4 digits
					alInput.add(iNr);
				break;
		}

		String strText = "";
		for (int iCount = 0; iCount < alInput.size(); iCount++) {
			strText += String.valueOf(alInput.get(iCount));
		}

		// Guards against callers that run before ctx is assigned, such as onResume replaying
		// digits.
		if (this.ctx == null) {
			this.ctx = this.view.getContext();
		}

		//notify the host activity of the changed table number
		if (ctx instanceof TableSelectionFragmentInterface) {
			((TableSelectionFragmentInterface) ctx).TableSelectionFragment_txtTableNr_onChanged(strText);
		}

		updateInputField();
	}

	public void updateInputField() {
		// Reads the field from the inflated view each time, so it throws if the view has not been
		// created.
		TextView txtField = (TextView) view.findViewById(R.id.ActSelectTableGroup_txtInput);
		String strText = "";

		for (int iCount = 0; iCount < alInput.size(); iCount++) {
			strText += String.valueOf(alInput.get(iCount));
		}

		txtField.setText(strText);
		txtField.invalidate();
	}

	/**
	 * Replaces the typed digits with the decimal digits of input, fed one at a time through
	 * addInput so each keeps its checks and host notifications. For example, 305 gives 3 from
	 * d=100, then 0 from d=10 (allowed because a digit already exists), then 5, so the list
	 * becomes [3,0,5].
	 */
	public void setInput(int input) {
		alInput.clear();
		boolean added_first_digit = false;
		// Starts at 10^9, the largest power of ten that fits an int. Digits before the first
		// non-zero one are skipped, so 0 adds nothing and leaves the input empty.
		for(int pow = 9; pow >= 0; pow--) {
			int d = (int) Math.round(Math.pow(10.0, pow));
			if(input >= d || added_first_digit) {
				added_first_digit = true;
				// Integer division already truncates, so n is the digit at this power. Subtracting
				// d*n leaves the remainder for the lower powers.
				int n = (int) Math.floor(input/d);
				this.addInput(n);
				input -= d * n;
			}
		}
	}

	/**
	 * Rebuilds the number from the digits, for example [3,0,5] gives 3*100 + 0*10 + 5*1 = 305. An
	 * empty list returns 0, which callers treat as no table chosen.
	 */
	public int getInput() {
		int input = 0;
		for(int i = 0; i < alInput.size(); i++) {
			input += alInput.get(i) * (Math.pow(10.0, alInput.size() - i - 1));
		}
		return input;
	}

	/**
	 * Answers a host poll by returning the displayed text with result code 0. A missing text view
	 * is logged and nothing is returned.
	 */
	public void PollForInput() {
		try {
			TextView textView = (TextView) view.findViewById(R.id.ActSelectTableGroup_txtInput);

			if(textView == null) {
				throw new Exception("textView == null");
			}

			ctx = this.view.getContext();

			if (this.ctx instanceof PolledFragmentForInputInterface) { //return value
				((PolledFragmentForInputInterface) ctx).PolledTabFragmentForInput_onComplete(0, "" + textView.getText());
			}
		} catch (Exception E) {
			SettingsDatabase.INSTANCE.logStacktrace(E);
		}
	}

	/**
	 * go_to_order false just toggles between numpad and list. When true, it opens the order for
	 * the typed table, or the overview if go_to_order_overview is set, and falls back to the
	 * toggle when no number is typed. Nothing happens if the interface lock is already held.
	 */
	private void imgTable_onClick(boolean go_to_order, boolean go_to_order_overview) {

		boolean bLockAcquired = TryAndSetInterfaceLock();

		try {
			if(bLockAcquired) {
				if(!go_to_order) {
					// The lock stays held here. It is cleared in GetTableListAttemptCompleted when
					// the list load started by the toggle finishes.
					SwitchBetweenTableListAndNumPad();
				} else {
					int input = getInput();

					if(input == 0) { // no table number selected, trying to go to order
						SwitchBetweenTableListAndNumPad();
					} else {
						// release the lock before handing over to the activity
						ClearInterfaceLock();

						if (ctx == null) {
							ctx = this.view.getContext();
						}

						if (ctx instanceof TableSelectionFragmentInterface) {
							((TableSelectionFragmentInterface) ctx).TableSelectionFragment_cmdTable_onClick(go_to_order_overview);
						}
					}
				}
			}
		} catch (Exception E) {
			// Releases the lock so a failed attempt does not leave the buttons blocked.
			ClearInterfaceLock();
			SettingsDatabase.INSTANCE.logStacktrace(E);
		}
	}

	/**
	 * Passes the sign-out request to the host when ctx implements TableSelectionFragmentInterface,
	 * and otherwise does nothing.
	 */
	private void imgLogOff_onLongClick() {
		try {
			if (ctx == null) {
				ctx = this.view.getContext();
			}

			if (ctx instanceof TableSelectionFragmentInterface) {
				((TableSelectionFragmentInterface) ctx).TableSelectionFragment_cmdLogoff_onClick();
			}
		} catch (Exception E) {
			SettingsDatabase.INSTANCE.logStacktrace(E);
		}
	}

	private void imgvTableOptionsMenu_onLongClick() {
		try {
			if (ctx == null) {
				ctx = this.view.getContext();
			}

			if (ctx instanceof TableSelectionFragmentInterface) {
				// Captures the number before clearing, so the host receives the typed table and
				// the field is empty afterwards.
				int input = getInput();
				((TableSelectionFragmentInterface) ctx).TableSelectionFragment_cmdTableOptionsMenu_onClick(input);
				addInput(-1);
			}
		} catch (Exception E) {
			SettingsDatabase.INSTANCE.logStacktrace(E);
		}
	}

	/**
	 * Empties the field, the digit list and the saved preference value, so the next onResume
	 * restores nothing. It returns -1 if any step throws and 0 otherwise.
	 */
	private int clearTextFields() {
		int iReturn = 0;

		try {
			TextView txtView;

			txtView = (TextView) view.findViewById(R.id.ActSelectTableGroup_txtInput);
			txtView.setText("");
			alInput.clear();

			SharedPreferences preferences = ctx.getSharedPreferences("2131099673", 0);
			preferences.edit().putString(strSavedVarName, "").commit();
		} catch (Exception E) {
			SettingsDatabase.INSTANCE.logStacktrace(E);
			iReturn = -1;
		}

		return (iReturn);
	}

	/**
	 * Always returns 0, whatever clearTextFields reports.
	 */
	public int ClearAll() {
		//Clear text fields
		clearTextFields();

		return (0);
	}

	/**
	 * Starts a foreground list load, then shows the numpad if it is invisible and the list
	 * otherwise, and records the choice for the next view creation.
	 */
	private void SwitchBetweenTableListAndNumPad() {
		refreshTableList(false);

		LinearLayout llNumPad = (LinearLayout) view.findViewById(R.id.ActSelectTableGroup_numPad);
		LinearLayout llTableList = (LinearLayout) view.findViewById(R.id.ActSelectTableGroup_tableList);

		if (llNumPad.getVisibility() == LinearLayout.INVISIBLE) {
			llNumPad.setVisibility(LinearLayout.VISIBLE);
			llTableList.setVisibility(LinearLayout.INVISIBLE);
			SettingsDatabase.INSTANCE.setShowTableList(false);
		} else {
			llNumPad.setVisibility(LinearLayout.INVISIBLE);
			llTableList.setVisibility(LinearLayout.VISIBLE);
			SettingsDatabase.INSTANCE.setShowTableList(true);
		}
	}

	private void startRefreshTableListThread() {
		// Interrupting and then joining the old thread ensures it has stopped before the
		// replacement starts, so at most one poller from this fragment runs.
		if (thrRefreshTableList != null) {
			thrRefreshTableList.interrupt();

			try {
				thrRefreshTableList.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		thrRefreshTableList = new Thread(new Runnable() {

			public void run() {
				// Thread.interrupted clears the flag as it checks it. An interrupt during sleep
				// arrives as the exception below, which breaks out of the loop.
				while (!Thread.interrupted())
					try {
						Thread.sleep(5 * 1000);
						// getActivity is null once the fragment is detached, so a tick in that
						// state is skipped instead of posting to a missing activity.
						FragmentActivity act = getActivity();
						if (act != null) {
							act.runOnUiThread(new Runnable() {
								public void run() {
									// The true flag marks this as a background load, so its errors
									// are ignored and the list scroll position is left alone.
									refreshTableList(true);
								}
							});
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
			}

		});

		thrRefreshTableList.start();
	}

	private void stopRefreshTableListThread() {
		if (thrRefreshTableList != null) {
			thrRefreshTableList.interrupt();
		}
	}

	private void refreshTableList(boolean bFromBackgroundThread) {
		// An AsyncTask runs only once, so a finished task is dropped and replaced by a new
		// instance.
		if(tskGetTableList != null && tskGetTableList.getStatus() == AsyncTask.Status.FINISHED) {
			tskGetTableList = null;
		}

		// While a task is still running, this request is skipped and the pending task's result
		// serves both callers.
		if(tskGetTableList == null) {
			tskGetTableList = new GetTableListAsyncTask(this, bFromBackgroundThread);
			tskGetTableList.execute();
		}
	}

	@Override
	public void GetTableListAttemptCompleted(int iResult, boolean bFromBackgroundThread) {
		// Check result
		ClearInterfaceLock();

		if(iResult < 0) {
			if(bFromBackgroundThread) {
				//Ignore this error
			} else {
				if(this.view != null) {
					LinearLayout llNumPad = (LinearLayout) this.view.findViewById(R.id.ActSelectTableGroup_numPad);

					// The failure toast appears only while the list is showing, meaning the numpad
					// is invisible. Failures of background loads never show a toast.
					if (llNumPad != null && llNumPad.getVisibility() == LinearLayout.INVISIBLE) {
						SettingsDatabase.INSTANCE.showToast(ctx.getString(R.string.failure_while_getting_table_list),
								this.getActivity().getApplicationContext());
					}
				}
			}
		}

		FragmentActivity act = getActivity();
		if(act != null) {
			act.runOnUiThread(new Runnable() {
				public void run() {
					lvaTables.notifyDataSetChanged();
				}
			});

			// Only user-started loads move the list, so the five-second polls do not keep
			// scrolling away from what the user is looking at.
			if(!bFromBackgroundThread) {
				act.runOnUiThread(new Runnable() {
					public void run() {
						lvaTables.notifyDataSetChanged();

						int table_number = getInput();
						// With nothing typed, the list scrolls to the latest table number from
						// SettingsDatabase instead. A result of 0 means no scrolling.
						if(table_number == 0) {
							table_number = SettingsDatabase.INSTANCE.getLatestTableNumber();
						}

						if(table_number != 0) {
							// The loop does not stop at a match, so if several rows share the
							// number, the last one becomes the selection.
							for (int position = 0; position < lvaTables.getCount(); position++) {
								Table table = SettingsDatabase.INSTANCE.getTableByIdx(position);
								if (table.getNumber() == table_number) {
									lvTables.setSelection(position);
								}
							}
						}
					}
				});
			}
		}
	}

	@Override
	protected void ToggleLockInterfaceFragments(boolean lock) {
		super.ToggleLockInterfaceFragments(lock);

		// Checks only imgTable, which is assigned early during view creation, to skip the toggle
		// before the views are bound.
		if(imgTable != null) {
			if (lock) {
				imgTable.setEnabled(false);
				imgTable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
				imgLogOff.setEnabled(false);
				imgLogOff.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
				imgvTableOptionsMenu.setEnabled(false);
				imgvTableOptionsMenu.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
				cmdZero.setEnabled(false);
				cmdOne.setEnabled(false);
				cmdTwo.setEnabled(false);
				cmdThree.setEnabled(false);
				cmdFour.setEnabled(false);
				cmdFive.setEnabled(false);
				cmdSix.setEnabled(false);
				cmdSeven.setEnabled(false);
				cmdEight.setEnabled(false);
				cmdNine.setEnabled(false);
				cmdClear.setEnabled(false);
				cmdBackSpace.setEnabled(false);
			} else {
				imgTable.setEnabled(true);
				imgTable.clearColorFilter();
				imgLogOff.setEnabled(true);
				imgLogOff.clearColorFilter();
				imgvTableOptionsMenu.setEnabled(true);
				imgvTableOptionsMenu.clearColorFilter();
				cmdZero.setEnabled(true);
				cmdOne.setEnabled(true);
				cmdTwo.setEnabled(true);
				cmdThree.setEnabled(true);
				cmdFour.setEnabled(true);
				cmdFive.setEnabled(true);
				cmdSix.setEnabled(true);
				cmdSeven.setEnabled(true);
				cmdEight.setEnabled(true);
				cmdNine.setEnabled(true);
				cmdClear.setEnabled(true);
				cmdBackSpace.setEnabled(true);
			}
		}
	}

	@Override
	public void SendPrintCommandToServer_onComplete(int iResult, int iTableNumber) {
		refreshTableList(false);
	}

	/**
	 * Refreshes the list as a user-started load, so failures can show a toast and the list scrolls
	 * to the typed or latest table.
	 */
	public void updateFragment() {
		this.refreshTableList(false);
	}
}
