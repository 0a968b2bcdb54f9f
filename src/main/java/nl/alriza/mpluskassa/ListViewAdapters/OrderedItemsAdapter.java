/*
 * Feeds a ListView with the rows of an OrderBuffer: an optional column header, marker rows, one
 * row per ordered article and a row listing that article's preparation methods. A flat list of
 * IndicesCollection descriptors maps each list position to what getView draws, with the highest
 * article index first. The list is rebuilt whenever the buffer reports a change or the split
 * tracker changes. Selection is kept in step both ways: selectPosition pushes the chosen row's
 * article index into the buffer, and each rebuild finds the row again from the buffer's selected
 * index. In Splitting mode only articles recorded in the split tracker are shown, with the tracked
 * count, and getOrderBuffer turns that choice into a separate buffer copy.
 */
package nl.alriza.mpluskassa.ListViewAdapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

import nl.alriza.mpluskassa.DataClasses.ArticleOrdered;
import nl.alriza.mpluskassa.DataClasses.OrderBuffer;
import nl.alriza.mpluskassa.DataClasses.OrderedPreparationMethod;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.R;
import nl.alriza.mpluskassa.SoapObjects.VatMethod;
import nl.alriza.mpluskassa.util.BigDecimalUtil;

/**
 * Listens to its own OrderBuffer so that any change there rebuilds the rows and redraws the list;
 * the click and touch hooks do nothing.
 */
public class OrderedItemsAdapter extends BaseAdapter implements View.OnClickListener, View.OnTouchListener, OrderBuffer.OnHasChangedListener {

	/**
	 * Picks which rows rebuildIndicesByPosition makes: Ordering adds the add-articles and history
	 * marker rows, Splitting shows only tracked articles, and Paying shows every article without
	 * marker rows.
	 */
	public enum WhichActivity {
		Ordering,
		Splitting,
		Paying
	}

	private Context context;
	private WhichActivity whichActivity;
	private OrderBuffer orderBuffer;
	private final boolean withHeader;

	/**
	 * Prefix put before the description of a line that has only previously ordered units; the
	 * setter keeps it non-null.
	 */
	private String marker = "";

	/**
	 * One descriptor per ListView position, so getCount is its size and positions are only valid
	 * until the next rebuild.
	 */
	private ArrayList<IndicesCollection> indicesByPosition = new ArrayList<IndicesCollection>();
	/**
	 * Articles chosen for a split, as pairs of buffer index and count; read only in Splitting
	 * mode.
	 */
	private ArrayList<cArticleOrderedIdxTracker> splitArticleOrderedIndicesTracker = new ArrayList<cArticleOrderedIdxTracker>();
	/**
	 * List position of the highlighted row, or -1 when nothing is selected.
	 */
	private int selectedPosition = -1;

	/**
	 * In Splitting mode no rows are built here, not even the header, so the list stays empty until
	 * a tracker method rebuilds it.
	 */
	public OrderedItemsAdapter(Context cntxt, WhichActivity whichActivity, OrderBuffer orderBuffer, boolean isWithheader) {
		context = cntxt;
		this.whichActivity = whichActivity;
		this.orderBuffer = orderBuffer;
		this.orderBuffer.onHasChangedListeners.add(this);
		withHeader = isWithheader;

		if (this.whichActivity != WhichActivity.Splitting) {
			rebuildIndicesByPosition();
		} else {
			splitArticleOrderedIndicesTracker = new ArrayList<>();
		}

		// Whether the rebuild left a row selected or not, this call ends with selectedPosition at
		// -1 and the buffer's selected index at -1, so a new adapter always starts with no
		// selection.
		selectPosition(-1);
	}

	/**
	 * Worked example: with a header, in Ordering mode, three articles, first article with a line
	 * id at index 1, preparation methods on article 2 and selected article 0. This gives header 0,
	 * article 2 at 1, its preparation row at 2, history header at 3, article 1 at 4 and article 0
	 * at 5, with selectedPosition 5; no add-articles row, since 1 is not 2.
	 */
	public void rebuildIndicesByPosition() {
		indicesByPosition.clear();
		selectedPosition = -1;
		if (withHeader) {
			IndicesCollection headerIndices = new IndicesCollection();
			headerIndices.isHeader = true;
			indicesByPosition.add(headerIndices);
		}
		int indexOfFirstArticleWithLineId = orderBuffer.getIndexOfFirstArticleWithLineId();
		// The add-articles row goes above all article rows only when the index returned equals the
		// last article index.
		if (whichActivity == WhichActivity.Ordering && indexOfFirstArticleWithLineId == orderBuffer.getArticleOrderedCount() - 1)	{
			IndicesCollection addArticlesRowIndices = new IndicesCollection();
			addArticlesRowIndices.isAddArticlesRow = true;
			indicesByPosition.add(addArticlesRowIndices);
		}
		// Runs from the last article down to the first, so higher buffer indices appear nearer the
		// top.
		for (int i = orderBuffer.getArticleOrderedCount() - 1; i >= 0; i--) {
			if (whichActivity == WhichActivity.Ordering && i == indexOfFirstArticleWithLineId)
			{
				IndicesCollection historyHeaderIndices = new IndicesCollection();
				historyHeaderIndices.isHistoryHeader = true;
				indicesByPosition.add(historyHeaderIndices);
			}
			BigDecimal bdPrevOrdCount = BigDecimal.ZERO;
			boolean addRow = false;
			// Only tracked articles get a row; if one index were tracked twice, the last entry's
			// count would win and still only one row would be added.
			if (this.whichActivity == WhichActivity.Splitting)
			{
				for (cArticleOrderedIdxTracker articleOrderedIdxTracker : splitArticleOrderedIndicesTracker) {
					if (articleOrderedIdxTracker.iArticleOrderedIdx == i) {
						bdPrevOrdCount = articleOrderedIdxTracker.bdCount;
						addRow = true;
					}
				}
			} else {
				// Outside Splitting, every article gets a row and shows its own previously ordered
				// count.
				bdPrevOrdCount = orderBuffer.getArticleOrderedByIndex(i).getPreviouslyOrderedCount();
				addRow = true;
			}
			if (addRow) {
				IndicesCollection indices = new IndicesCollection();
				indices.orderedArticleIndex = i;
				indices.orderedArticleCount = bdPrevOrdCount;
				indicesByPosition.add(indices);
				// selectedPosition is set here, when the buffer's selected article gets a row.
				// Otherwise it stays -1 from the start of the rebuild.
				if (i == orderBuffer.getSelectedArticleOrderedIndex()) {
					selectedPosition = indicesByPosition.size() - 1;
				}

				// The preparation row carries the same article index as its article row, so
				// selecting either one selects that article and both rows are highlighted
				// together.
				if (orderBuffer.getArticleOrderedByIndex(i).getPreparationMethodCount() > 0) {
					IndicesCollection prepMethodsIndices = new IndicesCollection();
					prepMethodsIndices.orderedArticleIndex = i;
					prepMethodsIndices.isPreparationMethodsRow = true;
					indicesByPosition.add(prepMethodsIndices);
				}
			}
		}
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * Tapping the selected position again toggles it off: with selectedPosition 4,
	 * selectPosition(4) gives -1, and selectPosition(5) gives 5.
	 */
	public void selectPosition(int pos, boolean handleIfAlreadySelected) {
		if (handleIfAlreadySelected && selectedPosition == pos)
		{
			selectedPosition = -1;
		} else {
			selectedPosition = pos;
		}
		// Header and marker rows map to -1, which clears the buffer's selection; a preparation row
		// maps to its article's index.
		int selectedArticleOrderedIndex = getArticleOrderedIndexByPosition(selectedPosition);
		orderBuffer.setSelectedArticleOrderedIndex(selectedArticleOrderedIndex);

	}

	public void selectPosition(int pos) {
		selectPosition(pos, true);
	}

	/**
	 * A null marker is rejected so the description prefix can never read "null".
	 */
	public void setPreviouslyOrderedMarker(String marker) {
		if (marker == null)
		{
			throw new IllegalArgumentException();
		}
		this.marker = marker;
	}

    @Override
    public int getCount() {
        return indicesByPosition.size();
    }

    /**
     * Rows are looked up through indicesByPosition, so getItem and getItemId give no real data.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

	/**
	 * Each call inflates a new view and ignores convertView. The header's price labels switch to
	 * the excluding-VAT texts for any VAT method other than inclusive.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = null;

		IndicesCollection indices = indicesByPosition.get(position);
		if (indices.isHeader)
		{
			v = vi.inflate(R.layout.listviewitem_overview_header, null);
			TextView txtArticleCost = (TextView) v.findViewById(R.id.listviewitem_overview_header_articlecost);
			if (orderBuffer.getVatMethod() != VatMethod.VAT_METHOD_INCLUSIVE) {
				txtArticleCost.setText(context.getString(R.string.listviewitem_overview_header_articleprice_excl));
			} else {
				txtArticleCost.setText(context.getString(R.string.listviewitem_overview_header_articleprice));
			}
			TextView txtTotaalPrijs = (TextView) v.findViewById(R.id.listviewitem_overview_header_totalprice);
			if (orderBuffer.getVatMethod() != VatMethod.VAT_METHOD_INCLUSIVE) {
				txtTotaalPrijs.setText(context.getString(R.string.listviewitem_overview_header_totalprice_excl));
			} else {
				txtTotaalPrijs.setText(context.getString(R.string.listviewitem_overview_header_totalprice));
			}
			// Header and marker rows return here before selectRow, so they are never highlighted.
			return v;
		} else if (indices.isAddArticlesRow) {
			return vi.inflate(R.layout.listviewitem_overview_header_add_articles, null);
		} else if (indices.isHistoryHeader) {
			return vi.inflate(R.layout.listviewitem_overview_header_existing_articles, null);
		} else if (indices.orderedArticleIndex > -1) {
			if (indices.isPreparationMethodsRow) {
				v = vi.inflate(R.layout.listviewitem_overview_preparation_methods, null);
				v = fillOutPreparationMethodsRow(v, indices.orderedArticleIndex);
			} else if (indices.orderedPreparationMethodIndex > -1) {
				v = vi.inflate(R.layout.listviewitem_overview_prep_method, null);
				v = fillOutPrepMethodRow(v, indices.orderedArticleIndex, indices.orderedPreparationMethodIndex);
			} else {
				v = vi.inflate(R.layout.listviewitem_overview_ordered_article, null);
				v = fillOutArticleRow(v, indices.orderedArticleIndex, indices.orderedArticleCount);
			}
		}

		if (v != null)	{
			// Compares by article index rather than by position, so both the article row and its
			// preparation row light up.
			boolean selected = indices.orderedArticleIndex > -1 && indices.orderedArticleIndex == getArticleOrderedIndexByPosition(selectedPosition);
			selectRow((LinearLayout)v, selected);
		}
		return v;
	}

	/**
	 * Fills one article line. In Splitting, prevOrdCount is the tracked count; otherwise it is the
	 * article's previously ordered count. It is added to the newly ordered count for the quantity
	 * and the total.
	 */
	private View fillOutArticleRow(View view, int orderedArticleIndex, BigDecimal prevOrdCount) {
		DecimalFormat amountFormat = new DecimalFormat();
		amountFormat.setMaximumFractionDigits(2);
		amountFormat.setMinimumFractionDigits(2);

		ArticleOrdered articleOrdered = orderBuffer.getArticleOrderedByIndex(orderedArticleIndex);

		TextView txtCourse = (TextView) view.findViewById(R.id.listviewitem_overview_orderedart_course);
		TextView txtItemCount = (TextView) view.findViewById(R.id.listviewitem_overview_orderedart_articlecount);
		TextView txtArticleName = (TextView) view.findViewById(R.id.listviewitem_overview_orderedart_articlename);
		TextView txtArticlePrice = (TextView) view.findViewById(R.id.listviewitem_overview_orderedart_articleprice);
		TextView txtTotalPrice = (TextView) view.findViewById(R.id.listviewitem_overview_orderedart_totalprice);

		BigDecimal orderedArticleCount = articleOrdered.getNewlyOrderedCount();
		BigDecimal previouslyOrderedCount = prevOrdCount == null ? BigDecimal.ZERO : prevOrdCount;

        if (articleOrdered.isTextLine())
        {
            txtItemCount.setText("");
        } else {
            // Example: 2 new and 1.5 previous shows "3,5x"; text lines show no count.
            txtItemCount.setText(orderedArticleCount.add(previouslyOrderedCount).toString().replace(".", ",") + "x");
        }

		// The tag holds tab-separated key and value pairs, with -1 as the preparation index for a
		// whole-article row.
		txtItemCount.setTag("ARTNR\t" + articleOrdered.getArticleNumber()
				+ "\tPREPMETHODINDEX\t" + "-1"
				+ "\tLISTVIEWINDEX\t" + orderedArticleIndex
		);

		String articleDescription = articleOrdered.getDescription();

		// Uses the article's own previously ordered count, not prevOrdCount, so in Splitting the
		// style reflects the article's history and not the tracked count.
		if (BigDecimalUtil.isNotZero(articleOrdered.getPreviouslyOrderedCount())) {
			txtCourse.setTypeface(null, Typeface.BOLD_ITALIC);
			txtItemCount.setTypeface(null, Typeface.BOLD_ITALIC);
			txtArticleName.setTypeface(null, Typeface.BOLD_ITALIC);
			txtArticlePrice.setTypeface(null, Typeface.BOLD_ITALIC);
			txtTotalPrice.setTypeface(null, Typeface.BOLD_ITALIC);
		} else {
			txtCourse.setTypeface(null, Typeface.NORMAL);
			txtItemCount.setTypeface(null, Typeface.NORMAL);
			txtArticleName.setTypeface(null, Typeface.NORMAL);
			txtArticlePrice.setTypeface(null, Typeface.NORMAL);
			txtTotalPrice.setTypeface(null, Typeface.NORMAL);
		}

		String course = SettingsDatabase.INSTANCE.getCourse(articleOrdered.getCourseNumber()).getCourseAbbreviation();

		String txtDescription;
		// Three cases: nothing new but some previous gives "marker description", trimmed so an
		// empty marker leaves just the description; both non-zero on a normal line gives "(1,5)
		// description"; any other case gives the plain description.
		if (BigDecimalUtil.isZero(orderedArticleCount) && BigDecimalUtil.isNotZero(previouslyOrderedCount)) {
			txtDescription = (this.marker + " " + articleDescription).trim();
		} else if (!articleOrdered.isTextLine() && BigDecimalUtil.isNotZero(previouslyOrderedCount) && BigDecimalUtil.isNotZero(orderedArticleCount)) {
			txtDescription = "(" + previouslyOrderedCount.toString().replace(".", ",") + ") " + articleDescription + "";
		} else {
			txtDescription = articleDescription + "";
		}
		// The primary item of a menu always shows "Mn" instead of its course abbreviation.
		if (articleOrdered.isPartOfMenu() && articleOrdered.isPrimaryMenuItem()) {
			course = "Mn";
		}

		// Discount, deposit and promotion details each go on their own extra line under the
		// description.
		if (BigDecimalUtil.isNotZero(articleOrdered.getDiscountPercentage()))
		{
			txtDescription += "\n" +  String.format(context.getString(R.string.x_discount), BigDecimalUtil.formatPercentage(articleOrdered.getDiscountPercentage()));
		}
		if (BigDecimalUtil.isNotZero(articleOrdered.getDiscountAmount(orderBuffer.getVatMethod())))
		{
			txtDescription += "\n" +  String.format(context.getString(R.string.x_discount), amountFormat.format(articleOrdered.getDiscountAmount(orderBuffer.getVatMethod())));
		}

		if (articleOrdered.hasBpe()) {
			BigDecimal bpeAmount = articleOrdered.getBpeAmount(orderBuffer.getVatMethod());
			// A null amount adds no line, while a zero amount adds the description without a
			// price.
			if (bpeAmount != null) {
				if (BigDecimalUtil.isZero(bpeAmount)) {
					txtDescription += "\n" + articleOrdered.getBpeDescription();
				} else {
					txtDescription += "\n" + amountFormat.format(bpeAmount) + " " + articleOrdered.getBpeDescription();
				}
			}
		}
		if (articleOrdered.hasSalePromotion()
				&& articleOrdered.getSalePromotionDescription()!= null
				&& !articleOrdered.getSalePromotionDescription().isEmpty()
				) {
			txtDescription += "\n" + articleOrdered.getSalePromotionDescription();
		}

		txtArticleName.setText(txtDescription);
		txtCourse.setText(course);
		if (articleOrdered.isTextLine())
		{
			txtArticlePrice.setText("");
			txtTotalPrice.setText("");
		} else {
			BigDecimal articlePrice = articleOrdered.getPriceWithPreparationMethods(orderBuffer.getVatMethod());
			if (articlePrice == null) {
				txtArticlePrice.setText(context.getString(R.string.unknown));
			} else {
				txtArticlePrice.setText(amountFormat.format(articlePrice));
			}

			// The total is asked for the combined count, so a line with 1 previous and 2 new is
			// priced for 3.
			BigDecimal totalPrice = articleOrdered.getTotalPriceForCount(orderedArticleCount.add(previouslyOrderedCount), orderBuffer.getVatMethod());
			if (totalPrice == null) {
				txtTotalPrice.setText(context.getString(R.string.unknown));
			} else {
				txtTotalPrice.setText(amountFormat.format(totalPrice));
			}
		}

		return view;
	}

	/**
	 * Joins every preparation note with ", ", adding "(quantity price)" in parentheses when the
	 * price is non-null and non-zero or moreThanOne holds for the quantity; a note with quantity 1
	 * and price zero appears bare.
	 */
	private View fillOutPreparationMethodsRow(View view, int orderedArticleIndex) {
		DecimalFormat amountFormat = new DecimalFormat();
		amountFormat.setMaximumFractionDigits(2);
		amountFormat.setMinimumFractionDigits(2);

		ArticleOrdered articleOrdered = orderBuffer.getArticleOrderedByIndex(orderedArticleIndex);
		String txt = "";
		for (OrderedPreparationMethod preparationMethod : articleOrdered.getPreparationMethods()) {
			if (!txt.isEmpty()) {
				txt += ", ";
			}
			txt += preparationMethod.getPreparationNote().toString();
			BigDecimal quantity = preparationMethod.getQuantity();
			BigDecimal price = preparationMethod.getPrice(orderBuffer.getVatMethod());
			if (BigDecimalUtil.isNotZeroAndNotNull(price) || BigDecimalUtil.moreThanOne(quantity)) {
				String qtyAndOrPrice = "";
				if (BigDecimalUtil.moreThanOne(quantity)) {
					qtyAndOrPrice += BigDecimalUtil.formatQuantity(quantity);
				}
				if (BigDecimalUtil.isNotZeroAndNotNull(price)) {
					if (!qtyAndOrPrice.isEmpty()) {
						qtyAndOrPrice += " ";
					}
					qtyAndOrPrice += BigDecimalUtil.formatMoney(price);
				}
				txt += " (" + qtyAndOrPrice + ")";
			}
		}

		TextView txtPreparationMethods = (TextView) view.findViewById(R.id.listviewitem_overview_preparation_methods);
		txtPreparationMethods.setText(txt);
		return view;
	}

	/**
	 * Fills a row for one preparation method. Any failure, including a null article or view, is
	 * logged and the view is returned as it was.
	 */
	@Deprecated
	private View fillOutPrepMethodRow(View v, int orderedArticleIndex, int preparationMethodIndex) {
		DecimalFormat amountFormat = new DecimalFormat();
		amountFormat.setMaximumFractionDigits(2);
		amountFormat.setMinimumFractionDigits(2);

		DecimalFormat qtyFormat = new DecimalFormat();
		qtyFormat.setMaximumFractionDigits(2);
		qtyFormat.setMinimumFractionDigits(0);
		try {
			ArticleOrdered articleOrdered = orderBuffer.getArticleOrderedByIndex(orderedArticleIndex);
			if (articleOrdered == null) {
				throw new Exception("articleOrdered == null");
			}
			if (v == null) {
				throw new Exception("view == null");
			}

			TextView lblPrepMethod_Description = (TextView) v.findViewById(R.id.listviewitem_overview_prepmethod_articlename);
			if (BigDecimalUtil.isNotZero(articleOrdered.getPreviouslyOrderedCount())) {
				lblPrepMethod_Description.setTypeface(null, Typeface.BOLD_ITALIC);
			} else {
				lblPrepMethod_Description.setTypeface(null, Typeface.NORMAL);
			}

			if (lblPrepMethod_Description == null) {
				throw new Exception("lblPrepMethod_Description == null");
			}

			OrderedPreparationMethod orderedPreparationMethod = articleOrdered.getPreparationMethodByIndex(preparationMethodIndex);

			if (orderedPreparationMethod != null) {
				String txtPreparationNote = "" + orderedPreparationMethod.getPreparationNote().getPreparationNote();

				BigDecimal price = orderedPreparationMethod.getPrice(orderBuffer.getVatMethod());
				// Example: quantity 2 and price 1.5 gives " (2x 1.50)", with the separator of the
				// default locale; quantity 1 and price 1.5 gives " (1.50)"; a null price shows the
				// unknown text instead.
				if (BigDecimalUtil.isNotZero(orderedPreparationMethod.getQuantity()) && orderedPreparationMethod.getQuantity().compareTo(BigDecimal.ONE) != 0) {
					if (price == null) {
						txtPreparationNote += " (" + orderedPreparationMethod.getQuantity().toString().replace(".", ",") + "x "
								+ context.getString(R.string.unknown) + ")";
					} else if (BigDecimalUtil.isNotZero(price)) {
						txtPreparationNote += " (" + orderedPreparationMethod.getQuantity().toString().replace(".", ",") + "x "
								+ amountFormat.format(orderedPreparationMethod.getPrice(orderBuffer.getVatMethod())) + ")";
					} else {
						txtPreparationNote += " (" + orderedPreparationMethod.getQuantity().toString().replace(".", ",") + "x)";
					}
				} else {
					if (price == null) {
						txtPreparationNote += " (" + context.getString(R.string.unknown) + ")";
					} else if (BigDecimalUtil.isNotZero(price)) {
						txtPreparationNote += " (" + amountFormat.format(orderedPreparationMethod.getPrice(orderBuffer.getVatMethod())) + ")";
					}
				}

				lblPrepMethod_Description.setText(txtPreparationNote);
			}

		} catch (Exception ex) {
			SettingsDatabase.INSTANCE.logStacktrace(ex);
		}
		return v;
	}

	/**
	 * The row root must be a LinearLayout and every direct child a TextView, or the casts here and
	 * in getView throw. A selected row gets a light-blue background with black text; others get
	 * black with white text.
	 */
	private void selectRow(LinearLayout linearlayoutListItem, boolean select) {
		int lightblueColor = Color.rgb(69, 181, 230);
		int color = select ? lightblueColor : Color.BLACK;
		linearlayoutListItem.setBackgroundColor(color);
		for (int i = 0; i < linearlayoutListItem.getChildCount(); i++) {
			linearlayoutListItem.getChildAt(i).setBackgroundColor(select ? lightblueColor : Color.BLACK);
			((TextView) linearlayoutListItem.getChildAt(i)).setTextColor(select ? Color.BLACK : Color.WHITE);
		}
	}

	/**
	 * Positions out of range and header or marker rows give -1.
	 */
	public int getArticleOrderedIndexByPosition(int pos) {
		if (pos >= 0 && pos < indicesByPosition.size()) {
			return indicesByPosition.get(pos).orderedArticleIndex;
		} else {
			return -1;
		}
	}

    @Override
    public void onClick(View v) {
    }

	/**
	 * Returning false leaves the touch unconsumed, so normal list handling goes on.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {

		return false;
	}

	/**
	 * Empties the split so that only the header, if any, stays. The rows are rebuilt, but
	 * notifyDataSetChanged is not called here or in the other tracker methods, so the caller must
	 * refresh the list.
	 */
	public void clearIdxTracker() {
		try {
			splitArticleOrderedIndicesTracker.clear();
			rebuildIndicesByPosition();
		} catch (Exception ex) {
			SettingsDatabase.INSTANCE.logStacktrace(ex);
		}
	}

	/**
	 * Tracks every article with its previously ordered count, so all of them are shown in the
	 * split.
	 */
	public void addAllToIdxTracker() {
		try {
			splitArticleOrderedIndicesTracker.clear();
			for (int i = 0; i < orderBuffer.getArticleOrderedCount(); i++) {
				cArticleOrderedIdxTracker idxTr = new cArticleOrderedIdxTracker();
				idxTr.iArticleOrderedIdx = i;
				idxTr.bdCount = orderBuffer.getArticleOrderedByIndex(i).getPreviouslyOrderedCount();
				splitArticleOrderedIndicesTracker.add(idxTr);
			}
			rebuildIndicesByPosition();
		} catch (Exception ex) {
			SettingsDatabase.INSTANCE.logStacktrace(ex);
		}
	}

	/**
	 * Takes one unit off the tracked count and returns how much was removed. Example: 3 becomes 2
	 * and returns 1; 0.5 becomes -0.5, so the entry is dropped and 0.5 is returned; an untracked
	 * index returns zero.
	 */
	public BigDecimal removeArticleOrderedIdxFromIdxTracker(int articleOrderedIdx) {
		//returns count
		BigDecimal returnValue = BigDecimal.ZERO;
		try {
			int removeIdx = -1;
			for (int i = 0; i < splitArticleOrderedIndicesTracker.size(); i++)
			{
				cArticleOrderedIdxTracker idxTr = splitArticleOrderedIndicesTracker.get(i);
				if (idxTr.iArticleOrderedIdx == articleOrderedIdx) {
					returnValue = idxTr.bdCount;
					idxTr.bdCount = idxTr.bdCount.subtract(BigDecimal.ONE);
					if (BigDecimalUtil.lessThanOrIsZero(idxTr.bdCount)) {
						removeIdx = i;
					} else {
						returnValue = returnValue.subtract(idxTr.bdCount);
					}
				}
			}
			// Removal waits until after the loop so that indices stay valid while scanning.
			if (removeIdx >= 0) {
				splitArticleOrderedIndicesTracker.remove(removeIdx);
			}

			rebuildIndicesByPosition();
		} catch (Exception ex) {
			SettingsDatabase.INSTANCE.logStacktrace(ex);
		}
		return returnValue;
	}

	/**
	 * Merges the count into an existing entry for the index or adds a new one, so a tracked count
	 * of 1 plus 1 becomes 2 in a single entry.
	 */
	public void addArticleOrderedIdxToIdxTracker(int articleOrderedIdx, BigDecimal bdCount) {
		try {
			boolean addNew = true;

			for (int i = 0; i < splitArticleOrderedIndicesTracker.size(); i++) {
				if (splitArticleOrderedIndicesTracker.get(i).iArticleOrderedIdx == articleOrderedIdx) {
					splitArticleOrderedIndicesTracker.get(i).bdCount = splitArticleOrderedIndicesTracker.get(i).bdCount.add(bdCount);
					addNew = false;
				}
			}

			if (addNew) {
				cArticleOrderedIdxTracker idxTr = new cArticleOrderedIdxTracker();
				idxTr.iArticleOrderedIdx = articleOrderedIdx;
				idxTr.bdCount = bdCount;
				splitArticleOrderedIndicesTracker.add(idxTr);
			}

			rebuildIndicesByPosition();
		} catch (Exception ex) {
			SettingsDatabase.INSTANCE.logStacktrace(ex);
		}
	}

	/**
	 * Builds a separate buffer with no prepaid amount and copies of the chosen articles. In
	 * Splitting each copy's previously ordered count is the tracked count; in other modes it is
	 * zero. Returns null if building fails.
	 */
	public OrderBuffer getOrderBuffer() {
		//clone;
		OrderBuffer returnValue = orderBuffer.copy();
		returnValue.setPrepaidAmount(BigDecimal.ZERO);
		returnValue.clearArticleOrderedList();
		try {
			for (int i = 0; i < orderBuffer.getArticleOrderedCount(); i++) {
				boolean addThis = false;
				BigDecimal aoByIndex_Count = BigDecimal.ZERO;
				if (whichActivity == WhichActivity.Splitting)
				{
					for (cArticleOrderedIdxTracker articleOrderedIdxTracker : splitArticleOrderedIndicesTracker) {
						if (articleOrderedIdxTracker.iArticleOrderedIdx == i) {
							aoByIndex_Count = articleOrderedIdxTracker.bdCount;
							addThis = true;
							break;
						}
					}

				} else {
					// aoByIndex_Count stays zero here, so every copied article loses its
					// previously ordered count.
					addThis = true;
				}
				if (addThis) {
					// A copy, so the counts set below leave the shown buffer's article alone.
					ArticleOrdered articleOrdered = orderBuffer.getArticleOrderedByIndex(i).copy();
					articleOrdered.setPreviouslyOrderedCount(aoByIndex_Count);// specifically for splittingactivity!
					ArrayList<OrderedPreparationMethod> preparationMethods = new ArrayList<OrderedPreparationMethod>();
					// The copy gets a new list filled from the buffer's article, one preparation
					// method at a time.
					for (int j = 0; j < orderBuffer.getArticleOrderedByIndex(i).getPreparationMethodCount(); j++) {
						preparationMethods.add(orderBuffer.getArticleOrderedByIndex(i).getPreparationMethodByIndex(j));
					}
					articleOrdered.setPreparationMethods(preparationMethods);
					returnValue.addArticleOrdered(articleOrdered);
				}
			}
		} catch (Exception ex) {
			SettingsDatabase.INSTANCE.logStacktrace(ex);
			return null;
		}
		// The table totals are recomputed from the copied articles, so they show only the split
		// part.
		if (returnValue.getTableInfo() != null) {
			returnValue.getTableInfo().setTotalInclAmount(returnValue.getTotalAmount(VatMethod.VAT_METHOD_INCLUSIVE));
			returnValue.getTableInfo().setTotalExclAmount(returnValue.getTotalAmount(VatMethod.VAT_METHOD_EXCLUSIVE));
		}
		return returnValue;
	}

	@Override
	public void onOrderBufferHasChanged(ArticleOrdered articleOrdered) {
		rebuildIndicesByPosition();
		notifyDataSetChanged();
	}

	/**
	 * Describes one list row. The defaults of -1 and false mean no article, no preparation method
	 * and no special row; each flag marks one kind of row.
	 */
	class IndicesCollection {
		public int orderedArticleIndex = -1;
		public BigDecimal orderedArticleCount = null;
		public int orderedPreparationMethodIndex = -1;
		public boolean isHeader = false;
		public boolean isHistoryHeader = false;
		public boolean isAddArticlesRow = false;
		public boolean isPreparationMethodsRow = false;
	}

	/**
	 * One entry of the split selection: a buffer article index and the count chosen from it.
	 */
	class cArticleOrderedIdxTracker {
		public int iArticleOrderedIdx;
		public BigDecimal bdCount;
	}
}
