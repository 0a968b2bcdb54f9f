/*
 * A dialog for attaching preparation methods to one ordered article, either picked from a list of
 * choices or typed as a free remark. When the article shows its methods per group, the dialog
 * steps through the preparation groups one at a time. The arguments choose the article: a
 * non-negative index edits that line of the shared order buffer, and a negative one edits the
 * buffer's pending article. Finish moves to the next group or hands the article to the host
 * activity, while close moves to the previous group or reports a cancel and clears the buffer.
 * onCreate casts the host activity to the listener interface, so the host must implement it.
 */
package com.alriza.mpluskassa.DialogFragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alriza.mpluskassa.CustomWidgets.CustomDialogFragment;
import com.alriza.mpluskassa.CustomWidgets.CustomTextView;
import com.alriza.mpluskassa.DataClasses.ArticleOrdered;
import com.alriza.mpluskassa.DataClasses.MplusArticle;
import com.alriza.mpluskassa.DataClasses.OrderBuffer;
import com.alriza.mpluskassa.DataClasses.OrderedPreparationMethod;
import com.alriza.mpluskassa.DataClasses.PreparationGroup;
import com.alriza.mpluskassa.DataClasses.PreparationNote;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.Interfaces.SelectPreparationMethodFragmentInterface;
import com.alriza.mpluskassa.ListViewAdapters.PrepMethodSelectedAdapter;
import com.alriza.mpluskassa.ListViewAdapters.PrepMethodToSelectAdapter;
import com.alriza.mpluskassa.R;

import java.math.BigDecimal;
import java.util.UUID;

public class SelectPreparationMethodDialogFragment extends CustomDialogFragment {

	ListView lvPreparationMethodToSelect;
	ListView lvPreparationMethodSelected;
	EditText txtRemark;
	/**
	 * Index of the preparation group on screen; both adapters read it, and finish and close
	 * navigation move it.
	 */
	int iCurrentPrepGroupIndex;
	/**
	 * Index of the edited line in the order buffer, or negative for the pending article; after a
	 * line is split off it is replaced by the new line's index.
	 */
	int iOrderedArticleIndex;
	/**
	 * True when articleOrdered is the buffer's pending article, which is never split into a new
	 * line.
	 */
	boolean bFromArticleBuffer;
	/**
	 * The article being edited; every handler reads and changes this object directly.
	 */
	ArticleOrdered articleOrdered;
	PrepMethodSelectedAdapter lvaPrepMethodSelected;
	PrepMethodToSelectAdapter lvaPrepMethodToSelect;
	SelectPreparationMethodFragmentInterface listener;
	/**
	 * Root view kept from onCreateView; HideKeyboard, updateButtons and updateTitle look up
	 * widgets through it, so they can only run after inflation.
	 */
	View view;
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	private void Initialize() {
		try {
			Bundle b = getArguments();
			iCurrentPrepGroupIndex = b.getInt("PREPGRINDEX");
			iOrderedArticleIndex = b.getInt("ORDEREDARTINDEX");
			if (iOrderedArticleIndex >= 0) {
				articleOrdered = SettingsDatabase.INSTANCE.getOrderBuffer().getArticleOrdered(iOrderedArticleIndex);
				bFromArticleBuffer = false;
			} else {
				articleOrdered = SettingsDatabase.INSTANCE.getOrderBuffer().getArticleOrderedBuffer();
				bFromArticleBuffer = true;
			}
			if (iCurrentPrepGroupIndex == 0) {
			}
		} catch (Exception e) {
			SettingsDatabase.INSTANCE.logStacktrace(e);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws if the host activity does not implement the interface; nothing in
		// onCreate catches it.
		listener = (SelectPreparationMethodFragmentInterface)getActivity();
		// Must run before onCreateView, because both adapters and the title are built from
		// articleOrdered.
		Initialize();
		setStyle(STYLE_NO_TITLE, 0);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.activity_select_preparation_method, container);
		
		try {
			// A touch outside the dialog cancels it, which runs onCancel: the buffer is cleared
			// and the listener gets a null article.
			getDialog().setCanceledOnTouchOutside(true);
			
			txtRemark = view.findViewById(R.id.act_select_preparation_method_txtremark);
			// Any key event with the delete code, on press or release, hides the keyboard and
			// returns true, which consumes the event, so the delete key does not reach the remark
			// text.
			txtRemark.setOnKeyListener(new View.OnKeyListener() {

				  @Override
				  public boolean onKey(View view, int iKeyCode, KeyEvent event) {
				    boolean processed = false;
				    if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
				      HideKeyboard(view.getContext());
				      processed = true;
				    }
				    return processed;
				  }
			});
			
			lvPreparationMethodToSelect = view.findViewById(R.id.act_select_preparation_method_listviewtoselect);
			// The choices adapter is keyed by article number and group index. The selected adapter
			// below is keyed by the ordered-line index, so it has to be rebuilt whenever that
			// index changes.
			lvaPrepMethodToSelect = new PrepMethodToSelectAdapter(view.getContext(), articleOrdered.getArticleNumber(), iCurrentPrepGroupIndex);
			lvPreparationMethodToSelect.setAdapter(lvaPrepMethodToSelect);
			
			lvPreparationMethodSelected = view.findViewById(R.id.act_select_preparation_method_listviewselected);
			lvaPrepMethodSelected = new PrepMethodSelectedAdapter(view.getContext(), iOrderedArticleIndex, iCurrentPrepGroupIndex);
			lvPreparationMethodSelected.setAdapter(lvaPrepMethodSelected);
			
			lvPreparationMethodToSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				  @Override
				  public void onItemClick(AdapterView<?> adapter, View itemView, int position, long id) {
					  int iSelectedMethodId;
					  OrderedPreparationMethod orderedPrepMethod;
					  PreparationGroup prepGroup;
					  MplusArticle article;
					  
					  try {
						  if (itemView == null) {
							  throw new Exception("arg1 == null");
						  }
						  // The row tag is a tab-separated string, and its sixth field is parsed
						  // as the method id. The limit of -1 keeps trailing empty fields, so
						  // field positions do not shift.
						  iSelectedMethodId = Integer.parseInt(((TextView)itemView).getTag().toString().split("\t", -1)[5]);
						  
						  orderedPrepMethod = new OrderedPreparationMethod();
						  PreparationNote prepNote = new PreparationNote();
						  
						  article = SettingsDatabase.INSTANCE.getArticle(articleOrdered.getArticleNumber());
						  
						  // An article with no groups of its own uses the group at the current
						  // index from its turnover group. A per-group article uses its own group
						  // at that index. Otherwise the combined group is used, and the index
						  // still gets stored on the method.
						  if (article.getPreparationGroupsCount() == 0) {
							  // article has no own groups: use those of its turnover group
							  prepGroup = SettingsDatabase.INSTANCE.GetArticleGroupByGroupNr(article.getTurnoverGroup()).GetPreparationGroupByIndex(iCurrentPrepGroupIndex);
						  } else {
							  if (article.isShowPreparationMethodsPerGroup()) prepGroup = article.getPreparationGroupByIndex(iCurrentPrepGroupIndex);	
							  else prepGroup = article.getCombinedPreparationGroup();
						  }
						  
						  orderedPrepMethod.setPreparationGroupIndex(iCurrentPrepGroupIndex);
						  orderedPrepMethod.setPreparationMethodId(iSelectedMethodId);
						  // Read before the method is added; only the in-place branch below acts
						  // on it.
						  boolean bCloseAfterSelection = prepGroup.getPreparationMethodById(iSelectedMethodId).getCloseAfterSelection();
						  
						  prepNote.setPreparationNote(prepGroup.getPreparationMethodById(iSelectedMethodId).getDescription());
						  orderedPrepMethod.setArticleNumber(prepGroup.getPreparationMethodById(iSelectedMethodId).getArticleNumber());
						  orderedPrepMethod.setPreparationNote(prepNote);
						  				  
						  OrderBuffer orderBuffer = SettingsDatabase.INSTANCE.getOrderBuffer();
						  // The price variant is chosen by the VAT method type of the order
						  // buffer.
						  orderedPrepMethod.setPriceIncl(prepGroup.getPreparationMethodById(iSelectedMethodId).getPrice(orderBuffer.getVatMethod().getVatMethodType()));
						  orderedPrepMethod.setTurnoverGroup(prepGroup.getPreparationMethodById(iSelectedMethodId).getTurnoverGroup());
						  orderedPrepMethod.setVatCode(prepGroup.getPreparationMethodById(iSelectedMethodId).getVatCode());
						  orderedPrepMethod.setVatPercentage(prepGroup.getPreparationMethodById(iSelectedMethodId).getVatPercentage());
						 
						  // Splits a line only when editing a committed line that has no methods
						  // yet and a newly ordered count above one. For example, a line with a
						  // count of 3 drops to 2, and a new line with a count of 1 gets the
						  // method. With a count of 1, or with methods already present, the method
						  // is added in place.
						  if (!bFromArticleBuffer && ((articleOrdered.getNewlyOrderedCount().compareTo(BigDecimal.ONE) > 0) && (articleOrdered.getPreparationMethods().size() == 0) && (orderBuffer != null))) {
							      ArticleOrdered newArticleOrdered = articleOrdered.copy(false);
								  
								  articleOrdered.setNewlyOrderedCount(articleOrdered.getNewlyOrderedCount().subtract(BigDecimal.ONE));
								  articleOrdered.setChanged(true);
								  
								  // The new line gets a previously ordered count of zero, so its
								  // only unit is the newly ordered one.
								  newArticleOrdered.setPreviouslyOrderedCount(BigDecimal.ZERO);
								  newArticleOrdered.setNewlyOrderedCount(BigDecimal.ONE);
								  newArticleOrdered.setChanged(true);
								  newArticleOrdered.addPreparationMethod(orderedPrepMethod);
								  
								  int iReturnCode = orderBuffer.addItemOrdered(newArticleOrdered);
								  // On a non-zero result the unit taken off is added back, so the
								  // count returns to its old value. The buffer's next toast
								  // message is then shown.
								  if (iReturnCode != 0) {
									  articleOrdered.setNewlyOrderedCount(articleOrdered.getNewlyOrderedCount().add(BigDecimal.ONE));
									  SettingsDatabase.INSTANCE.showToast(SettingsDatabase.INSTANCE.getNextToastMessage(), getActivity().getApplicationContext());
								  } else {
									  orderBuffer.commit();
									  // After the new line is committed, the dialog finishes or
									  // moves to the next group, from now on editing the new line.
									  iOrderedArticleIndex = orderBuffer.getLastOrderedArtIndex();
									  articleOrdered = orderBuffer.getArticleOrdered(iOrderedArticleIndex);
									  lvaPrepMethodSelected = new PrepMethodSelectedAdapter(view.getContext(), iOrderedArticleIndex, iCurrentPrepGroupIndex);
									  lvPreparationMethodSelected.setAdapter(lvaPrepMethodSelected);
									  // Finish goes on with the new line: it moves to the next
									  // group if the article has more groups to show, and
									  // otherwise reports the line and dismisses.
									  cmdFinish_onClick(null);
									  return;
								  }
						  } else {
							  // In-place path: the method goes straight onto articleOrdered, and
							  // the selected list is refreshed to show it.
							  articleOrdered.addPreparationMethod(orderedPrepMethod);
							  lvaPrepMethodSelected.notifyDataSetChanged();
							  if (bCloseAfterSelection) { // Close the dialog right after this selection
								  if (article != null) {
									  // Commits only when the article is not per-group or this is
									  // its last group. Finish is called either way, so on an
									  // earlier group of a per-group article the dialog moves on
									  // without committing.
									  if ((article.isShowPreparationMethodsPerGroup() == false) || (article.isShowPreparationMethodsPerGroup() && (iCurrentPrepGroupIndex >= article.getPreparationGroupsCount() - 1))) {
										  orderBuffer.commit();	  
									  }
								  } else {
									  orderBuffer.commit();
								  }
								  cmdFinish_onClick(null);
								  return;
							  }
						  }
						  
					  } catch (Exception e) {
						  SettingsDatabase.INSTANCE.logStacktrace(e);
					  }
				  }
			});
			
			// Tapping a chosen method removes it: the second tab-separated field of the row tag is
			// parsed and passed to removePreparationMethod.
			lvPreparationMethodSelected.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				  @Override
				  public void onItemClick(AdapterView<?> parent, View view,
				    int position, long id) {
					  
					  CustomTextView ThisTextView;
					  String[] strSplit;
					  
					  try {
						  ThisTextView = (CustomTextView)view;
						  strSplit = ThisTextView.getTag().toString().split("\t");
						  
						  articleOrdered.removePreparationMethod(Integer.parseInt(strSplit[1]));
						  lvaPrepMethodSelected.notifyDataSetChanged();
					  } catch (Exception e) {
						  SettingsDatabase.INSTANCE.logStacktrace(e);
					  }
					  
				  }
			});
			
			
			Button btn = view.findViewById(R.id.act_select_preparation_method_cmdadd);
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					cmdAdd_onClick(v);
				}
			});
			btn = view.findViewById(R.id.act_select_preparation_method_cmdclose);
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					cmdClose_onClick(v);
				}
			});
			btn = view.findViewById(R.id.act_select_preparation_method_cmdfinish);
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					cmdFinish_onClick(v);
				}
			});
			
			updateAll();
			
		} catch (Exception e) {
			SettingsDatabase.INSTANCE.logStacktrace(e);
		}
		
		return view;
		
	}
	
	public int addPrepMethodToOrderedArticle(int iArticleNumberPrepMethod) {
		
		return 0;
		
	}
	
	/**
	 * Adds a free-text remark as a method with id -1 and a fresh random UUID instead of a catalog
	 * id. It follows the same split rule as list selection but does not commit on the in-place
	 * path. Returns 0 on success, -2 when the buffer rejects the split-off line, and -1 when an
	 * exception is logged.
	 */
	public int addPrepMethodToOrderedArticle(String strPreparationNote, BigDecimal bdPriceIncl) {
		
		int iRetval = 0;
		try {
			OrderedPreparationMethod orderedPrepMethod = new OrderedPreparationMethod();
			orderedPrepMethod.setPriceIncl(bdPriceIncl);
			
			orderedPrepMethod.setPreparationGroupIndex(iCurrentPrepGroupIndex);
			orderedPrepMethod.setPreparationMethodId(-1);
			orderedPrepMethod.setPreparationMethodUUID(UUID.randomUUID());
			
			PreparationNote prepNote = new PreparationNote();
			prepNote.setPreparationNote(strPreparationNote);
			orderedPrepMethod.setPreparationNote(prepNote);
			
			OrderBuffer orderBuffer = SettingsDatabase.INSTANCE.getOrderBuffer();
			
			if (!bFromArticleBuffer && ((articleOrdered.getNewlyOrderedCount().compareTo(BigDecimal.ONE) > 0) && (articleOrdered.getPreparationMethods().size() == 0) && (orderBuffer != null))) {
				ArticleOrdered newArticleOrdered = articleOrdered.copy(false);
				
				articleOrdered.setNewlyOrderedCount(articleOrdered.getNewlyOrderedCount().subtract(BigDecimal.ONE));
				articleOrdered.setChanged(true);
				
				newArticleOrdered.setPreviouslyOrderedCount(BigDecimal.ZERO);
				newArticleOrdered.setNewlyOrderedCount(BigDecimal.ONE);
				newArticleOrdered.setChanged(true);
				newArticleOrdered.addPreparationMethod(orderedPrepMethod);
					
				int iReturnCode = orderBuffer.addItemOrdered(newArticleOrdered);
				if (iReturnCode != 0) {
					articleOrdered.setNewlyOrderedCount(articleOrdered.getNewlyOrderedCount().add(BigDecimal.ONE));
					SettingsDatabase.INSTANCE.showToast(SettingsDatabase.INSTANCE.getNextToastMessage(), getActivity().getApplicationContext());
					iRetval = -2;
				} else {
					orderBuffer.commit();
					// Later groups and the listener go on with the new line.
					iOrderedArticleIndex = orderBuffer.getLastOrderedArtIndex();
					articleOrdered = orderBuffer.getArticleOrdered(iOrderedArticleIndex);
					lvaPrepMethodSelected = new PrepMethodSelectedAdapter(view.getContext(), iOrderedArticleIndex, iCurrentPrepGroupIndex);
					lvPreparationMethodSelected.setAdapter(lvaPrepMethodSelected);
					cmdFinish_onClick(null);
				}
			} else {
				articleOrdered.addPreparationMethod(orderedPrepMethod);
				lvaPrepMethodSelected.notifyDataSetChanged();
			}
			
		} catch (Exception e) {
			SettingsDatabase.INSTANCE.logStacktrace(e);
			iRetval = -1;
		}
		
		return iRetval;
		
	}
	
	private void HideKeyboard(Context ctx) {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
	    // The window token always comes from the remark field, whatever context is passed in.
	    imm.hideSoftInputFromWindow(view.findViewById(R.id.act_select_preparation_method_txtremark).getWindowToken(), 0);
	}
	
	/**
	 * An empty remark does nothing. A remark that is added successfully is cleared from the field,
	 * while a failed add keeps the text in place.
	 */
	private void cmdAdd_onClick(View ThisView) {
		
		try {
			
			HideKeyboard(ThisView.getContext());
			
			if (txtRemark == null) {
				throw new Exception("txtRemark == null");
			}
			if (articleOrdered == null) {
				throw new Exception("articleOrdered == null");
			}
			
			if (txtRemark.getText().length() > 0) {
				// Remarks are always added with a price of zero.
				if (addPrepMethodToOrderedArticle(txtRemark.getText().toString(), BigDecimal.valueOf(0)) != 0) {
					return;
				}
			} else {
				return;
			}
			txtRemark.setText("");
		
		} catch (Exception e) {
			SettingsDatabase.INSTANCE.logStacktrace(e);
		}
		
	}
	
	/**
	 * For a per-group article with more than one group and an index above 0, close steps back one
	 * group (index 1 of 3 goes to 0) and refreshes. The methods chosen in the group being left
	 * stay on the article. Otherwise the listener gets a null article, the current index and -1,
	 * and then the buffer is cleared and the dialog dismissed.
	 */
	private void cmdClose_onClick(View ThisView) {
		
		try {
			MplusArticle article = SettingsDatabase.INSTANCE.getArticle(articleOrdered.getArticleNumber());
			boolean bPreviousCloseApproved = true;
			if (article.isShowPreparationMethodsPerGroup() && (article.getPreparationGroupsCount() > 1) && (iCurrentPrepGroupIndex > 0)) {
				iCurrentPrepGroupIndex--;
				bPreviousCloseApproved = false;
			}
			if (bPreviousCloseApproved) {	// Close the dialog without confirming
				if (listener == null) {
					throw new Exception("listener == null");
				}
				listener.SelectPreparationMethod_onSelected(null, iCurrentPrepGroupIndex, -1);
				SettingsDatabase.INSTANCE.getOrderBuffer().clearBuffer();
				dismiss();
			} else {
				updateAll();
			}
		} catch (Exception e) {
			SettingsDatabase.INSTANCE.logStacktrace(e);
		}
		
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		
		super.onCancel(dialog);
		
		try {
			SettingsDatabase.INSTANCE.getOrderBuffer().clearBuffer();
			// Reports a null article with a group index of -1 and a code of 0, after the buffer
			// has already been cleared.
			listener.SelectPreparationMethod_onSelected(null, -1, 0);
			dismiss();
		} catch (Exception e) {
			SettingsDatabase.INSTANCE.logStacktrace(e);
		}
		
	}
	
	/**
	 * With three per-group groups, finish moves index 0 to 1 and 1 to 2. At index 2 it reports
	 * articleOrdered with index 2 and code 0, then dismisses. An article that is not per-group, or
	 * has a single group, is reported right away.
	 */
	private void cmdFinish_onClick(View ThisView) {
		
		try {
			MplusArticle article = SettingsDatabase.INSTANCE.getArticle(articleOrdered.getArticleNumber());
			
			boolean bNextCloseApproved = true;
			
			if (article.isShowPreparationMethodsPerGroup() && (article.getPreparationGroupsCount() > 1) && (iCurrentPrepGroupIndex < article.getPreparationGroupsCount() - 1)) {
				iCurrentPrepGroupIndex++;
				bNextCloseApproved = false;
			}
			
			if (bNextCloseApproved) {	// Close the dialog with confirming
				if (listener == null) {
					throw new Exception("listener == null");
				}
				listener.SelectPreparationMethod_onSelected(articleOrdered, iCurrentPrepGroupIndex, 0);
				dismiss();
			} else {
				updateAll();
			}
			
		} catch (Exception e) {
			SettingsDatabase.INSTANCE.logStacktrace(e);
		}
		
	}
		
	/**
	 * Updates the title and buttons, then pushes the current group index into both adapters before
	 * refreshing them. It runs once when the view is built and again after each step between
	 * groups.
	 */
	private void updateAll() {
		
		updateTitle();
		updateButtons();
				
		lvaPrepMethodToSelect.setMethodGroupIndex(iCurrentPrepGroupIndex);
		lvaPrepMethodSelected.setMethodGroupIndex(iCurrentPrepGroupIndex);
		
		lvaPrepMethodToSelect.notifyDataSetChanged();
		lvaPrepMethodSelected.notifyDataSetChanged();
		
	}
	
	private void updateButtons() {
		
		MplusArticle article = SettingsDatabase.INSTANCE.getArticle(articleOrdered.getArticleNumber());
		
		Button btn = view.findViewById(R.id.act_select_preparation_method_cmdfinish);
		// Shows the "next" label while later groups remain, and the plain finish label otherwise;
		// a null article gets the plain label.
		if (article != null && (article.isShowPreparationMethodsPerGroup() == true) && (iCurrentPrepGroupIndex < article.getPreparationGroupsCount() - 1)) {
			btn.setText(getActivity().getString(R.string.act_select_preparation_method_cmdfinish_next));
		} else {
			btn.setText(getActivity().getString(R.string.act_select_preparation_method_cmdfinish));
		}
		
		btn = view.findViewById(R.id.act_select_preparation_method_cmdclose);
		// From the second group on, close shows the "previous" label with the okay background; on
		// the first group it shows the stop background.
		if (article != null && (article.isShowPreparationMethodsPerGroup() == true) && (iCurrentPrepGroupIndex > 0)) {
			btn.setText(getActivity().getString(R.string.act_select_preparation_method_cmdclose_prev));
			btn.setBackgroundResource(R.drawable.act_cmdokay);
		} else {
			btn.setText(getActivity().getString(R.string.act_select_preparation_method_cmdclose));
			btn.setBackgroundResource(R.drawable.act_cmdstop);
		}
		
	}
	
	private void updateTitle() {
		
		String txtTitle = getActivity().getString(R.string.prep_methods_for);
		
		MplusArticle article = SettingsDatabase.INSTANCE.getArticle(articleOrdered.getArticleNumber());
		// Per-group articles show the group name, then a 1-based progress such as " (2/3)" for
		// index 1 of 3 when there is more than one group, then the suffix string. Other articles
		// show the generic heading. The article description always goes on a second line.
		if (article.isShowPreparationMethodsPerGroup() == true) {
			String txtGroupProgress = "";
			if (article.getPreparationGroupsCount() > 1) {
				txtGroupProgress = " (" + (iCurrentPrepGroupIndex + 1) + "/" + article.getPreparationGroupsCount() + ")";
			}
			txtTitle = article.getPreparationGroupByIndex(iCurrentPrepGroupIndex).getGroupName() + txtGroupProgress + " " + getActivity().getString(R.string.for_suffix);
		}
		txtTitle += "\n" + articleOrdered.getDescription();

		((TextView)view.findViewById(R.id.act_select_preparation_method_lblproductdescription)).setText(txtTitle);
		
	}
	
}
