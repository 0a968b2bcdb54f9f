/*
 * Feeds a ListView with the current order from the shared order buffer by flattening it into one
 * row per list position. The rows are a column header, optional add-articles and history-header
 * rows, and then each article from the highest index down, each followed by one row per
 * preparation method. BuildIdxByPosCollection builds that position-to-row map. getCount reruns it
 * on every call, so the rows and the selected position follow the buffer each time the list asks
 * for its size. In split-order mode only articles named in a separate tracker list are shown, with
 * the tracker's counts; the tracker methods edit that list and rebuild. getOrderBuffer turns what
 * the adapter lists into a new buffer.
 */
package com.alriza.mpluskassa.ListViewAdapters;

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

import com.alriza.mpluskassa.DataClasses.ArticleOrdered;
import com.alriza.mpluskassa.DataClasses.OrderBuffer;
import com.alriza.mpluskassa.DataClasses.OrderedPreparationMethod;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.R;
import com.alriza.mpluskassa.SoapObjects.VatMethod.VatMethodTypes;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class OrderedItemsAdapter extends BaseAdapter implements View.OnClickListener, View.OnTouchListener {
    /**
     * Describes what one list position shows. Header, add-articles and history-header rows keep
     * article index -1. Article rows carry the article index, the count to show and preparation
     * index -1. Preparation rows carry the article index and the preparation index but leave the
     * count null.
     */
    class IdxCollection {
        private int iOrderedArticleIdx = -1;
        private BigDecimal bdOrderedArticleCount = null;
        private int iOrderedPrepMethodIdx = -1;
        private boolean bIsHeader = false;
        private boolean bIsHistoryHeader = false;

        public int getOrderedArticleIdx() {
            return iOrderedArticleIdx;
        }

        public void setOrderedArticleIdx(int iOrderedArticleIdx) {
            this.iOrderedArticleIdx = iOrderedArticleIdx;
        }

        public int getOrderedPrepMethodIdx() {
            return iOrderedPrepMethodIdx;
        }

        public void setOrderedPrepMethodIdx(int iOrderedPrepMethodIdx) {
            this.iOrderedPrepMethodIdx = iOrderedPrepMethodIdx;
        }

        public BigDecimal getOrderedArticleCount() {
            return bdOrderedArticleCount;
        }

        public void setOrderedArticleCount(BigDecimal bdOrderedArticleCount) {
            this.bdOrderedArticleCount = bdOrderedArticleCount;
        }

        private boolean bIsAddArticlesRow = false;

        public boolean isAddArticlesRow() {
            return bIsAddArticlesRow;
        }

        public void setIsAddArticlesRow(boolean bIsAddArticlesRow) {
            this.bIsAddArticlesRow = bIsAddArticlesRow;
        }

        public boolean isHeader() {
            return bIsHeader;
        }

        public void setIsHeader(boolean bIsHeader) {
            this.bIsHeader = bIsHeader;
        }

        public boolean isHistoryHeader() {
            return bIsHistoryHeader;
        }

        public void setIsHistoryHeader(boolean bIsHistoryHeader) {
            this.bIsHistoryHeader = bIsHistoryHeader;
        }

    }

    /**
     * Position-to-row map rebuilt by BuildIdxByPosCollection, with the column header at index 0
     * after each build; in split mode it stays null until the first build.
     */
    ArrayList<IdxCollection> lstIdxCollectionByPos;
    /**
     * Text put before the description of rows whose new count is zero but whose shown count is
     * not; empty by default, which leaves just the trimmed description.
     */
    String strMarker = "";
    private boolean bSplitOrderScreen;
    private boolean bPaymentScreen;
    /**
     * List position of the selected row, or -1; recomputed on each build from the article index
     * stored in the order buffer.
     */
    private int iSelectedPosition = -1;

    /**
     * One split-mode entry: an article index in the order buffer and how much of that article is
     * put into the split.
     */
    class cArticleOrderedIdxTracker {
        public BigDecimal bdCount;
        public int iArticleOrderedIdx;
    }

    /**
     * Articles chosen for the split, created by the constructor in split mode or by
     * clearIdxTracker; read by BuildIdxByPosCollection and getOrderBuffer only in split mode.
     */
    private ArrayList<cArticleOrderedIdxTracker> SplitArticleOrderedIdxTracker;

    /**
     * Cached reference to the shared buffer, refreshed at each build; getOrderBuffer and
     * addAllToIdxTracker read their articles from it.
     */
    OrderBuffer orderBuffer;

    Context context;

    /**
     * Throws when ctx is null, after both mode flags are already stored. Outside split mode the
     * rows are built at once; in split mode only an empty tracker is made, so the row list stays
     * null until getCount builds it.
     */
    public OrderedItemsAdapter(Context ctx, boolean bSplitOrderScreen, boolean bPaymentScreen) throws Exception {
        setSplitOrderScreen(bSplitOrderScreen);
        setPaymentScreen(bPaymentScreen);
        context = ctx;
        if (this.context == null) {
            throw new Exception("context == null");
        }
        this.orderBuffer = SettingsDatabase.INSTANCE.getOrderBuffer();
        if (!isSplitOrderScreen()) {
            BuildIdxByPosCollection();
        }
        else {
            SplitArticleOrderedIdxTracker = new ArrayList<cArticleOrderedIdxTracker>();
        }

        // Clear the selection
        selectPosition(-1);
    }

    /**
     * Rebuilds the row map from the shared buffer, returning 0, or -1 after logging an exception.
     * Articles are walked from the last index down to 0, so later-added articles come first.
     * Example with five articles and a first existing index of 2 on the normal screen: header,
     * rows for 4 and 3, history header, then rows for 2, 1 and 0, each followed by its preparation
     * rows.
     */
    public int BuildIdxByPosCollection() {
        try {
            if (lstIdxCollectionByPos == null) {
                lstIdxCollectionByPos = new ArrayList<IdxCollection>();
            }
            // Fetched anew so the rows reflect whatever buffer the singleton holds now, even if it
            // was replaced since the last build.
            orderBuffer = SettingsDatabase.INSTANCE.getOrderBuffer();
            lstIdxCollectionByPos.clear();
            // Cleared here and set again only if the selected article gets a row below.
            iSelectedPosition = -1;
            boolean bInList = false;

            IdxCollection idxCollection = new IdxCollection();
            idxCollection.setIsHeader(true);
            lstIdxCollectionByPos.add(idxCollection);

            int first_idx = orderBuffer.getIdxOfFirstExistingArticle();
            // The add-articles row appears only on the normal screen and only when the first
            // existing index equals the last index. With four articles and a first existing index
            // of 3, the rows start header, add-articles, history header, article 3.
            if (!isSplitOrderScreen() && !isPaymentScreen() && first_idx == (orderBuffer.getArticleOrderedCount() - 1)) {
                IdxCollection idxCollection2 = new IdxCollection();
                idxCollection2.setIsAddArticlesRow(true);
                lstIdxCollectionByPos.add(idxCollection2);
            }

            for (int idx = orderBuffer.getArticleOrderedCount() - 1; idx >= 0; idx--) {
                // The history header goes directly before the row of the article at the first
                // existing index, so everything listed after it comes from that index downward.
                if (!isSplitOrderScreen() && !isPaymentScreen() && idx == first_idx) {
                    IdxCollection idxCollection2 = new IdxCollection();
                    idxCollection2.setIsHistoryHeader(true);
                    lstIdxCollectionByPos.add(idxCollection2);
                }

                bInList = false;
                BigDecimal bdCount = BigDecimal.ZERO;
                // In split mode an article is listed only if a tracker entry names it; when
                // several entries do, the count of the last match is used.
                if (isSplitOrderScreen()) {
                    for (cArticleOrderedIdxTracker tracker : SplitArticleOrderedIdxTracker) {
                        if (tracker.iArticleOrderedIdx == idx) {
                            bInList = true;
                            bdCount = tracker.bdCount;
                        }
                    }
                }
                else {
                    // Outside split mode every article is listed, and the row count is its
                    // previously ordered count; fillOutArticleRow adds the newly ordered count to
                    // it.
                    bInList = true;
                    bdCount = orderBuffer.getArticleOrdered(idx).getPreviouslyOrderedCount();
                }

                if (bInList) {
                    IdxCollection idxCollection2 = new IdxCollection();
                    idxCollection2.setOrderedArticleIdx(idx);
                    idxCollection2.setOrderedArticleCount(bdCount);
                    idxCollection2.setOrderedPrepMethodIdx(-1);
                    lstIdxCollectionByPos.add(idxCollection2);

                    // Selection is stored in the buffer as an article index, which survives
                    // rebuilds. Here it is mapped back to the article's row position after rows
                    // may have moved. The position stays -1 from the start of the rebuild when the
                    // selected article produces no row.
                    if (idx == orderBuffer.getSelectedIdx()) {
                        iSelectedPosition = lstIdxCollectionByPos.size() - 1;
                    }

                    // Preparation rows follow their article in the article's own order and share
                    // its article index, so selecting one maps to the same article.
                    for (int j = 0; j < orderBuffer.getArticleOrdered(idx).getPreparationMethodCount(); j++) {
                        IdxCollection idxCollection3 = new IdxCollection();
                        idxCollection3.setOrderedArticleIdx(idx);
                        idxCollection3.setOrderedPrepMethodIdx(j);

                        lstIdxCollectionByPos.add(idxCollection3);
                    }
                }
            }
        }
        catch (Exception E) {
            // Rows added before the failure stay in the list, and getCount still reports them.
            SettingsDatabase.INSTANCE.logStacktrace(E);
            return -1;
        }

        return 0;
    }

    public int getSelectedPosition() {
        return iSelectedPosition;
    }

    /**
     * Toggles selection by article rather than by position. If the new position maps to the same
     * article as the current one, the selection is cleared; this includes a preparation row of the
     * selected article or two rows without an article. Otherwise the new position is kept.
     * Example: with article 4 selected at position 3, selecting 3 or its preparation row at 4
     * clears it, while selecting an article 2 row moves it there. The article index, or -1, goes
     * to the shared buffer so the next build can find the row again.
     */
    public void selectPosition(int iSelectedPosition) {
        // Negative positions return -1 before the row list is touched, which is why the
        // constructor's call works in split mode while that list is still null.
        int iCurArtIdx = getArticleOrderedIdxByPos(this.iSelectedPosition);
        int iArtIdx = getArticleOrderedIdxByPos(iSelectedPosition);

        if (iCurArtIdx == iArtIdx) {
            this.iSelectedPosition = -1;
            iArtIdx = -1;
        }
        else {
            this.iSelectedPosition = iSelectedPosition;
        }

        SettingsDatabase.INSTANCE.getOrderBuffer().setSelectedIdx(iArtIdx);
    }

    /**
     * Returns -1 and keeps the previous marker on null input, otherwise 0; rows pick up the new
     * marker at their next getView.
     */
    public int setPreviouslyOrderedMarker(String strInput) {
        if (strInput == null) {
            return -1;
        }

        strMarker = strInput;

        return 0;
    }

    /**
     * Rebuilds on every call, so the row map and the selected position match the buffer and
     * tracker each time the list asks for its size.
     */
    @Override
    public int getCount() {
        BuildIdxByPosCollection();

        return lstIdxCollectionByPos == null ? 0 : lstIdxCollectionByPos.size();
    }

    @Override
    public Object getItem(int arg0) {
        // No item object is exposed, and every row reports id 0; callers map positions to articles
        // with getArticleOrderedIdxByPos.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * Inflates a new layout for every row instead of reusing convertView, picks the layout from
     * the row kind, and colours only article and preparation rows for selection. If an exception
     * is logged before any inflate, convertView itself is returned; if it happens later, the
     * partly filled view is returned.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            IdxCollection idxCollection = lstIdxCollectionByPos.get(position);

            if (idxCollection.isHeader()) {
                view = inflater.inflate(R.layout.listviewitem_overview_header, null);

                TextView tv = (TextView)view.findViewById(R.id.listviewitem_overview_header_articlecost);
                // The price column labels switch to the exclusive-of-VAT strings for every VAT
                // method other than inclusive.
                if (SettingsDatabase.INSTANCE.getOrderBuffer().getVatMethod().getVatMethodType() != VatMethodTypes.VAT_METHOD_INCLUSIVE) {
                    tv.setText(context.getString(R.string.listviewitem_overview_header_articleprice_excl));
                }
                else {
                    tv.setText(context.getString(R.string.listviewitem_overview_header_articleprice));
                }
                tv = (TextView)view.findViewById(R.id.listviewitem_overview_header_totalprice);
                if (SettingsDatabase.INSTANCE.getOrderBuffer().getVatMethod().getVatMethodType() != VatMethodTypes.VAT_METHOD_INCLUSIVE) {
                    tv.setText(context.getString(R.string.listviewitem_overview_header_totalprice_excl));
                }
                else {
                    tv.setText(context.getString(R.string.listviewitem_overview_header_totalprice));
                }
            } else if (idxCollection.isAddArticlesRow()) {
                view = inflater.inflate(R.layout.listviewitem_overview_header_add_articles, null);
            } else if (idxCollection.isHistoryHeader()) {
                view = inflater.inflate(R.layout.listviewitem_overview_header_existing_articles, null);
            } else {
                if (idxCollection.getOrderedArticleIdx() != -1) {
                    BigDecimal bdOrderedArticleCount = idxCollection.getOrderedArticleCount();

                    // A preparation index of -1 marks the article row itself; any other value is a
                    // preparation row of that article.
                    if (idxCollection.getOrderedPrepMethodIdx() == -1) {
                        view = inflater.inflate(R.layout.listviewitem_overview_ordered_article, null);
                        view = fillOutArticleRow(view, idxCollection.getOrderedArticleIdx(), bdOrderedArticleCount);
                    } else {
                        view = inflater.inflate(R.layout.listviewitem_overview_prep_method, null);
                        view = fillOutPrepMethodRow(view, idxCollection.getOrderedArticleIdx(), idxCollection.getOrderedPrepMethodIdx());
                    }
                } else {
                    view = null;
                }

                if (view != null) {
                    // selectRow expects a LinearLayout root whose direct children are all
                    // TextViews; otherwise the cast throws and the catch below logs it.
                    selectRow((LinearLayout) view, position == iSelectedPosition);
                }
            }
        }
        catch (Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }

        return view;
    }

    /**
     * Fills an article row. The shown count is the newly ordered count plus the row count passed
     * in, which is the tracker count in split mode and the previously ordered count otherwise. So
     * 2 new and 1.5 previous shows as 3,5x and prices the total for 3.5. Failures are logged, and
     * the view is returned as far as it was filled.
     */
    private View fillOutArticleRow(View view, int iOrderedArtIdx, BigDecimal bdOrderedArticleCount) {
        // Exactly two decimals for money, so 3.5 becomes 3.50, written with the default locale's
        // symbols.
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        try {
            OrderBuffer orderBuffer = SettingsDatabase.INSTANCE.getOrderBuffer();
            ArticleOrdered articleOrdered = orderBuffer.getArticleOrdered(iOrderedArtIdx);
            if (articleOrdered == null) {
                throw new Exception("articleOrdered == null");
            }
            if (view == null) {
                throw new Exception("view == null");
            }

            TextView lblCourse = (TextView) view.findViewById(R.id.listviewitem_overview_orderedart_course);
            TextView lblArticleCount = (TextView) view.findViewById(R.id.listviewitem_overview_orderedart_articlecount);
            TextView lblArticleName = (TextView) view.findViewById(R.id.listviewitem_overview_orderedart_articlename);
            TextView lblArticlePrice = (TextView) view.findViewById(R.id.listviewitem_overview_orderedart_articleprice);
            TextView lblTotalPrice = (TextView) view.findViewById(R.id.listviewitem_overview_orderedart_totalprice);

            if (lblCourse == null
                    || lblArticleCount == null
                    || lblArticleName == null
                    || lblArticlePrice == null
                    || lblTotalPrice == null) {
                throw new Exception("lbl(s) are null");
            }

            BigDecimal bdOrderedCount = articleOrdered.getNewlyOrderedCount();
            BigDecimal bdPreviousOrderedCount = BigDecimal.ZERO;
            if (bdOrderedArticleCount != null) {
                bdPreviousOrderedCount = bdOrderedArticleCount;
            }

            if (articleOrdered.isTextLine()) {
                lblArticleCount.setText("");
            }
            else {
                // The decimal point is swapped for a comma in count text, whatever the locale.
                lblArticleCount.setText((bdOrderedCount.add(bdPreviousOrderedCount)).toString().replace(".", ",") + "x");
            }
            // The tag is a tab-separated key/value string. Its LISTVIEWINDEX value holds the
            // article index in the buffer, not the list position, and PREPMETHODINDEX -1 marks an
            // article row.
            lblArticleCount.setTag("ARTNR\t" + articleOrdered.getArticleNumber() + "\tPREPMETHODINDEX\t" + -1 + "\tLISTVIEWINDEX\t" + iOrderedArtIdx);
            String desc = articleOrdered.getDescription();

            // If a count of a certain article has already been ordered, consider it a history item and display in bold italics
            if (articleOrdered.getPreviouslyOrderedCount().compareTo(BigDecimal.ZERO) != 0) {
                lblCourse.setTypeface(null, Typeface.BOLD_ITALIC);
                lblArticleCount.setTypeface(null, Typeface.BOLD_ITALIC);
                lblArticleName.setTypeface(null, Typeface.BOLD_ITALIC);
                lblArticlePrice.setTypeface(null, Typeface.BOLD_ITALIC);
                lblTotalPrice.setTypeface(null, Typeface.BOLD_ITALIC);
            }
            else {
                lblCourse.setTypeface(null, Typeface.NORMAL);
                lblArticleCount.setTypeface(null, Typeface.NORMAL);
                lblArticleName.setTypeface(null, Typeface.NORMAL);
                lblArticlePrice.setTypeface(null, Typeface.NORMAL);
                lblTotalPrice.setTypeface(null, Typeface.NORMAL);
            }

            String strCourse = SettingsDatabase.INSTANCE.getCourse(articleOrdered.getCourseNumber()).getCourseAbbreviation();
            String strArticleName;

            // Three name forms are possible. With nothing new but a nonzero row count, the marker
            // is prefixed, and trim drops the space when the marker is empty. With both counts
            // nonzero on a line that is not a text line, the row count goes in brackets, e.g.
            // (1,5) Soup. Otherwise the plain description is used.
            if (bdOrderedCount.compareTo(BigDecimal.ZERO) == 0 && bdPreviousOrderedCount.compareTo(BigDecimal.ZERO) != 0) {
                strArticleName = strMarker + " " + desc;
                strArticleName = strArticleName.trim();
            } else if (!articleOrdered.isTextLine() && bdPreviousOrderedCount.compareTo(BigDecimal.ZERO) != 0 && bdOrderedCount.compareTo(BigDecimal.ZERO) != 0) {
                strArticleName = "(" + bdPreviousOrderedCount.toString().replace(".", ",") + ") " + desc;
            } else {
                strArticleName = "" + desc;
            }

            if (articleOrdered.isPartOfMenu() && articleOrdered.isPrimaryMenuItem()) {
                strCourse = "Mn";   // FIXME: Hardcoded value
            }

            DecimalFormat df_perc = new DecimalFormat();
            df_perc.setMaximumFractionDigits(2);
            // Percentages show up to two decimals with no padding, so 10 shows as 10 and 12.5 as
            // 12.5.
            df_perc.setMinimumFractionDigits(0);
            if (articleOrdered.getDiscountPercentage().compareTo(BigDecimal.ZERO) != 0) {
                strArticleName += "\n" + String.format(context.getString(R.string.x_perc_discount), df_perc.format(articleOrdered.getDiscountPercentage()));
            }

            BigDecimal bdDiscountAmount = articleOrdered.getDiscountAmount(orderBuffer.getVatMethod().getVatMethodType());
            // The discount-amount line is skipped when the amount is null or zero.
            if (bdDiscountAmount != null && bdDiscountAmount.compareTo(BigDecimal.ZERO) != 0) {
                strArticleName += "\n" + String.format(context.getString(R.string.x_discount), df.format(articleOrdered.getDiscountAmount(orderBuffer.getVatMethod().getVatMethodType())));
            }

            if (articleOrdered.hasBpe()) {
                BigDecimal bdBpeAmount = articleOrdered.getBpeAmount(orderBuffer.getVatMethod().getVatMethodType());
                if (bdBpeAmount != null) {
                    // A zero BPE amount shows only the description; a null amount adds no line at
                    // all.
                    if (bdBpeAmount.compareTo(BigDecimal.ZERO) == 0) {
                        strArticleName += "\n" + articleOrdered.getBpeDescription(); // Don't display ZERO price BPE
                    }
                    else {
                        strArticleName += "\n" + df.format(bdBpeAmount) + " " + articleOrdered.getBpeDescription();
                    }
                }
            }

            // Turnover group lines appear only when the buffer reports the article's group as
            // deviating and the group is not -1; the group type line is added below it only when
            // the type deviates too.
            if (orderBuffer.HeeftAfwijkendeOmzetgroep(articleOrdered)) {
                if (articleOrdered.getTurnoverGroup() != -1) {
                    strArticleName += "\n" + "> " + context.getString(R.string.turnover_group_abbr) + ": " + articleOrdered.getTurnoverGroup();

                    if (orderBuffer.HeeftAfwijkendeOmzetgroepSoort(articleOrdered)) {
                        strArticleName += "\n  " + articleOrdered.getTurnoverGroupType().toNiceString();
                    }
                }
            }

            // A VAT line is added only when the buffer reports a deviating percentage and the
            // stored percentage is not the -1 value.
            if (orderBuffer.HeeftAfwijkendeBTWPercentage(articleOrdered)) {
                if (!articleOrdered.getVatPercentage().equals(BigDecimal.valueOf(-1))) {
                    strArticleName += "\n" + "> " + context.getString(R.string.vat) + ": " + df_perc.format(articleOrdered.getVatPercentage()) + "%";
                }
            }

            lblArticleName.setText(strArticleName);
            lblCourse.setText(strCourse);

            // Text lines leave both price columns empty. Other rows show the unit price including
            // preparation methods and the total for the combined count, or the unknown string when
            // either comes back null.
            if (articleOrdered.isTextLine()) {
                lblArticlePrice.setText("");
                lblTotalPrice.setText("");
            }
            else {
                BigDecimal bdPricePlusPrepMethods = articleOrdered.getPricePlusPrepMethods(orderBuffer.getVatMethod().getVatMethodType());
                if (bdPricePlusPrepMethods == null) {
                    lblArticlePrice.setText(this.context.getString(R.string.unknown));
                } else {
                    lblArticlePrice.setText(df.format(bdPricePlusPrepMethods));
                }
                BigDecimal bdTotal = articleOrdered.getTotalPriceForCount(bdOrderedCount.add(bdPreviousOrderedCount), orderBuffer.getVatMethod().getVatMethodType());
                if (bdTotal == null) {
                    lblTotalPrice.setText(this.context.getString(R.string.unknown));
                } else {
                    lblTotalPrice.setText(df.format(bdTotal));
                }
            }
        }
        catch (Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }

        return view;
    }

    /**
     * Fills a preparation row with the note and a bracketed price or quantity, then optional
     * turnover group and VAT lines as on the article row. Example: quantity 0 or 1 at price 0.50
     * gives Note (0.50), and quantity 2 gives Note (2x 0.50). Quantity 2 at price zero gives Note
     * (2x), while quantity 1 at price zero adds nothing.
     */
    private View fillOutPrepMethodRow(View view, int iOrderedArtIdx, int iPrepMethodIdx) {
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);
        DecimalFormat df_perc = new DecimalFormat();
        df_perc.setMaximumFractionDigits(2);
        df_perc.setMinimumFractionDigits(0);

        try {
            ArticleOrdered articleOrdered = SettingsDatabase.INSTANCE.getOrderBuffer().getArticleOrdered(iOrderedArtIdx);
            if (articleOrdered == null) {
                throw new Exception("articleOrdered == null");
            }
            if (view == null) {
                throw new Exception("view == null");
            }

            TextView lblPrepMethod_Description = (TextView) view.findViewById(R.id.listviewitem_overview_prepmethod_articlename);
            // Styled bold italic like its article when that article has a nonzero previously
            // ordered count.
            if (articleOrdered.getPreviouslyOrderedCount().compareTo(BigDecimal.ZERO) != 0) {
                lblPrepMethod_Description.setTypeface(null, Typeface.BOLD_ITALIC);
            } else {
                lblPrepMethod_Description.setTypeface(null, Typeface.NORMAL);
            }

            if (lblPrepMethod_Description == null) {
                throw new Exception("lblPrepMethod_Description == null");
            }

            OrderedPreparationMethod opm = articleOrdered.getPreparationMethodByIndex(iPrepMethodIdx);
            // A null preparation method leaves the inflated text unchanged.
            if (opm != null) {
                String strText = "";
                strText += opm.getPreparationNote().getPreparationNote();

                BigDecimal bdOpmPrice = opm.getPrice(SettingsDatabase.INSTANCE.getOrderBuffer().getVatMethod().getVatMethodType());
                if (opm.getQuantity().compareTo(BigDecimal.ZERO) == 0 || opm.getQuantity().compareTo(BigDecimal.ONE) == 0) {
                    if (bdOpmPrice == null) {
                        strText += " (" + context.getString(R.string.unknown) + ")";
                    } else if (bdOpmPrice.compareTo(BigDecimal.ZERO) != 0) {
                        strText += " (" + df.format(opm.getPrice(SettingsDatabase.INSTANCE.getOrderBuffer().getVatMethod().getVatMethodType())) + ")";
                    }
                } else {
                    if (bdOpmPrice == null) {
                        strText += " (" + opm.getQuantity().toString().replace(".", ",") + "x " + context.getString(R.string.unknown) + ")";
                    } else if (bdOpmPrice.compareTo(BigDecimal.ZERO) != 0) {
                        strText += " (" + opm.getQuantity().toString().replace(".", ",") + "x " + df.format(opm.getPrice(SettingsDatabase.INSTANCE.getOrderBuffer().getVatMethod().getVatMethodType())) + ")";
                    } else {
                        strText += " (" + opm.getQuantity().toString().replace(".", ",") + "x)";
                    }
                }

                // Turnover group and VAT lines use the same deviation checks as for articles,
                // through the buffer's preparation-method variants.
                if (SettingsDatabase.INSTANCE.getOrderBuffer().HeeftAfwijkendeOmzetgroepBereidingswijze(opm)) {
                    if (opm.getTurnoverGroup() != -1) {
                        strText += "\n" + "> " + context.getString(R.string.turnover_group_abbr) + ": " + opm.getTurnoverGroup();

                        if (SettingsDatabase.INSTANCE.getOrderBuffer().HeeftAfwijkendeOmzetgroepSoortBereidingswijze(opm)) {
                            strText += "\n  " + opm.getTurnoverGroupType().toNiceString();
                        }
                    }
                }

                if (SettingsDatabase.INSTANCE.getOrderBuffer().heeftAfwijkendeBTWPercentageBereidingswijze(opm)) {
                    if (!opm.getVatPercentage().equals(BigDecimal.valueOf(-1))) {
                        strText += "\n" + "> " + context.getString(R.string.vat) + ": " + df_perc.format(opm.getVatPercentage()) + "%";
                    }
                }

                lblPrepMethod_Description.setText(strText);
            }
        }
        catch (Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }

        return view;
    }

    /**
     * Returns false so touches are not consumed and other handling of the event proceeds.
     */
    @Override
    public boolean onTouch(View arg0, MotionEvent arg1) {
        return false;
    }

    @Override
    public void onClick(View arg0) {
    }

    /**
     * Paints the row and each direct child light grey with black text when selected, and black
     * with white text otherwise; every direct child is cast to TextView.
     */
    private void selectRow(LinearLayout linearLayout, boolean select) {
        linearLayout.setBackgroundColor(select ? Color.LTGRAY : Color.BLACK);
        // After this line ALL text in linearLayout must have text color to black/white, no overriding from xml is honored
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            ((TextView) linearLayout.getChildAt(i)).setBackgroundColor(select ? Color.LTGRAY : Color.BLACK);
            ((TextView) linearLayout.getChildAt(i)).setTextColor(select ? Color.BLACK : Color.WHITE);
        }
    }

    /**
     * Returns -1 for positions outside the list and for header, add-articles and history-header
     * rows; preparation rows return their article's index.
     */
    public int getArticleOrderedIdxByPos(int position) {
        if (position < 0 || position >= lstIdxCollectionByPos.size()) {
            return -1;
        }

        return lstIdxCollectionByPos.get(position).getOrderedArticleIdx();
    }

    /**
     * Empties the split selection and then rebuilds the rows; the list is created first if needed,
     * so this also works on an adapter built outside split mode.
     */
    public void clearIdxTracker() {
        try {
            if(SplitArticleOrderedIdxTracker == null) {
                SplitArticleOrderedIdxTracker = new ArrayList<cArticleOrderedIdxTracker>();
            }
            SplitArticleOrderedIdxTracker.clear();
            BuildIdxByPosCollection();
        }
        catch (Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
    }

    /**
     * Puts every article into the split with its full previously ordered count, replacing earlier
     * entries. The tracker list must already exist, from the split-mode constructor or from
     * clearIdxTracker; otherwise the call ends in the logged catch with nothing changed.
     */
    public void addAllToIdxTracker() {
        try {
            SplitArticleOrderedIdxTracker.clear();
            if (orderBuffer == null) {
                throw new Exception("OrderBuffer = null");
            }
            // Indexes come from the cached buffer, which the last build refreshed.
            for (int i = 0; i < orderBuffer.getArticleOrderedCount(); i++) {
                cArticleOrderedIdxTracker idxTracker = new cArticleOrderedIdxTracker();
                idxTracker.iArticleOrderedIdx = i;
                idxTracker.bdCount = orderBuffer.getArticleOrdered(i).getPreviouslyOrderedCount();
                SplitArticleOrderedIdxTracker.add(idxTracker);
            }
            BuildIdxByPosCollection();
        }
        catch (Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
    }

    /**
     * Takes one unit of an article out of the split and returns how much was removed. A count of 3
     * becomes 2 and returns 1. A count of 0.5 would go to -0.5, so the whole 0.5 is returned and
     * the entry is dropped. An article not in the tracker returns zero, and the rows are rebuilt
     * after the change.
     */
    public BigDecimal removeArticleOrderedIdxFromIdxTracker(int iArticleIdx) {
        int iRemoveIdx = -1;
        BigDecimal bdReturn = BigDecimal.ZERO;
        try {
            for (int idx = 0; idx < SplitArticleOrderedIdxTracker.size(); idx++) {
                cArticleOrderedIdxTracker current = SplitArticleOrderedIdxTracker.get(idx);
                if (current.iArticleOrderedIdx == iArticleIdx) {
                    BigDecimal bdOrigCount = current.bdCount;
                    current.bdCount = current.bdCount.subtract(BigDecimal.ONE);
                    // At or below zero the entry is marked for removal, so this method leaves no
                    // tracked count at zero or below.
                    if (current.bdCount.compareTo(BigDecimal.ZERO) <= 0) {
                        bdReturn = bdOrigCount.subtract(BigDecimal.ZERO);
                        iRemoveIdx = idx;
                    } else {
                        bdReturn = bdOrigCount.subtract(current.bdCount);
                    }
                }
            }

            // Removal waits until after the loop so the indexes being walked do not shift.
            if(iRemoveIdx >= 0) {
                SplitArticleOrderedIdxTracker.remove(iRemoveIdx);
            }
            BuildIdxByPosCollection();
        }
        catch (Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
        return bdReturn;
    }

    /**
     * Adds quantity to the article's split count, or appends a new entry with it, and then
     * rebuilds. Example: adding 1 to a tracked count of 2 gives 3, and adding 1 for an untracked
     * article creates an entry of 1.
     */
    public void addArticleOrderedIdxToIdxTracker(int iArticleOrderedIdx, BigDecimal quantity) {
        boolean bFound = false;
        try {
            for (int iCount = 0; iCount < SplitArticleOrderedIdxTracker.size(); iCount++) {
                if (SplitArticleOrderedIdxTracker.get(iCount).iArticleOrderedIdx == iArticleOrderedIdx) {
                    SplitArticleOrderedIdxTracker.get(iCount).bdCount = SplitArticleOrderedIdxTracker.get(iCount).bdCount.add(quantity);
                    bFound = true;
                }
            }
            if (!bFound) {
                cArticleOrderedIdxTracker tracker = new cArticleOrderedIdxTracker();
                tracker.iArticleOrderedIdx = iArticleOrderedIdx;
                tracker.bdCount = quantity;
                SplitArticleOrderedIdxTracker.add(tracker);
            }
            BuildIdxByPosCollection();
        }
        catch (Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
    }

    public boolean isSplitOrderScreen() {
        return bSplitOrderScreen;
    }

    public void setSplitOrderScreen(boolean bSplitOrderScreen) {
        this.bSplitOrderScreen = bSplitOrderScreen;
    }

    public boolean isPaymentScreen() {
        return bPaymentScreen;
    }

    public void setPaymentScreen(boolean bPaymentScreen) {
        this.bPaymentScreen = bPaymentScreen;
    }

    /**
     * Builds a new buffer from a copy of the shared one, with the prepaid amount zeroed and its
     * articles replaced by the ones this adapter lists. In split mode each tracked article is
     * added with its tracker count as its previously ordered count. Outside split mode every
     * article is added with that count set to zero, since bdCount keeps its initial value. Returns
     * null if an exception is logged while adding.
     */
    public OrderBuffer getOrderBuffer() {
        OrderBuffer newOrderBuffer;

        newOrderBuffer = SettingsDatabase.INSTANCE.getOrderBuffer().copy();
        newOrderBuffer.setPrepaidAmount(BigDecimal.ZERO);
        newOrderBuffer.clearArticlesOrdered();

        try {
            for (int iArticleOrderedIdx = 0; iArticleOrderedIdx < orderBuffer.getArticleOrderedCount(); iArticleOrderedIdx++) {
                boolean bInList = false;
                BigDecimal bdCount = BigDecimal.ZERO;
                // The labelled break stops at the first tracker entry for the article, whereas
                // BuildIdxByPosCollection uses the last one.
                findTracker: {
                    if (isSplitOrderScreen()) {
                        for (cArticleOrderedIdxTracker tracker : SplitArticleOrderedIdxTracker) {
                            if (tracker.iArticleOrderedIdx == iArticleOrderedIdx) {
                                bInList = true;
                                bdCount = tracker.bdCount;
                                break findTracker;
                            }
                        }
                    } else {
                        bInList = true;
                    }
                }

                if (bInList) {
                    ArticleOrdered article;
                    // A copy, so the count set below leaves the shown buffer's article alone.
                    article = orderBuffer.getArticleOrdered(iArticleOrderedIdx).copy();
                    article.setPreviouslyOrderedCount(bdCount);
                    ArrayList<OrderedPreparationMethod> OrderedPrepMethodList;
                    OrderedPrepMethodList = new ArrayList<OrderedPreparationMethod>();
                    // Preparation methods are collected again from the source article in index
                    // order and set on the copied article.
                    for (int j = 0; j < orderBuffer.getArticleOrdered(iArticleOrderedIdx).getPreparationMethodCount(); j++) {
                        OrderedPrepMethodList.add(orderBuffer.getArticleOrdered(iArticleOrderedIdx).getPreparationMethodByIndex(j));
                    }
                    article.setPreparationMethods(OrderedPrepMethodList);
                    newOrderBuffer.addItemOrdered(article);
                    // Committed after each added article.
                    newOrderBuffer.commit();
                }
            }
        }
        catch (Exception E)
        {
            SettingsDatabase.INSTANCE.logStacktrace(E);
            return null;
        }

        // Totals, inclusive and exclusive of VAT, are written only when the copy carries table
        // info.
        if (newOrderBuffer.getTableInfo() != null) {
            newOrderBuffer.getTableInfo().setTotalInclAmount(newOrderBuffer.getTotalAmount(VatMethodTypes.VAT_METHOD_INCLUSIVE));
            newOrderBuffer.getTableInfo().setTotalExclAmount(newOrderBuffer.getTotalAmount(VatMethodTypes.VAT_METHOD_EXCLUSIVE));
        }

        return newOrderBuffer;
    }
}
