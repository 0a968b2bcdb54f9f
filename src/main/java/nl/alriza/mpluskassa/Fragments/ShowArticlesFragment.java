/*
 * Shows the article button surface together with labels for the last ordered article and the
 * order's relation name. Raw touches are filtered first: a touch counts as a tap only if the up
 * event directly follows the down event or the finger moved less than 20 pixels in total. The
 * click handler then uses the stored tap point to look up a button, changes the selected main or
 * sub group in SettingsDatabase, or passes an article choice to the host activity. The
 * last-article labels come from a tab-separated key/value string that arrives through Push or is
 * rebuilt from saved state in onCreateView.
 */
package nl.alriza.mpluskassa.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import nl.alriza.mpluskassa.CustomWidgets.CustomFragment;
import nl.alriza.mpluskassa.DataClasses.ArticleOrdered;
import nl.alriza.mpluskassa.DataClasses.ButtonInfo;
import nl.alriza.mpluskassa.DataClasses.Constants;
import nl.alriza.mpluskassa.DataClasses.LayoutMainGroup;
import nl.alriza.mpluskassa.DataClasses.OrderBuffer;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Interfaces.NotificationPusherInterface;
import nl.alriza.mpluskassa.Interfaces.ShowArticleFragmentInterface;
import nl.alriza.mpluskassa.Interfaces.StoreButtonInterfaceInterface;
import nl.alriza.mpluskassa.R;
import nl.alriza.mpluskassa.SurfaceViews.ShowArticles_SurfaceView;

public class ShowArticlesFragment extends CustomFragment implements StoreButtonInterfaceInterface, NotificationPusherInterface {

    ShowArticles_SurfaceView surfaceView;
    TextView lblOrderedCount;
    TextView lblOrderedDescription;
    TextView lblOrderedPrice;
    View view;
    /**
     * Tap position kept by surfaceView_onTouch for surfaceView_onClick; -1 marks that the last
     * gesture was not a tap.
     */
    float fLastTouchedX, fLastTouchedY;
    ArticleOrdered OrderedArticle;
    ArticleOrdered LastArticleOrdered;
    int iCurrentMainGroup, iCurrentSubGroup;
    boolean bBusy;
    int iColumnMax;

    long lArticleNumber;
    int iCount;
    BigDecimal bdPrice;

    private TextView orderRelation = null;
    private TextView orderTotal = null;
    private OrderBuffer orderBuffer = null;


    public ShowArticlesFragment() {

    }

    /**
     * Gesture-tracking state: the previous action and position, and the distance summed over move
     * events since the last up event.
     */
    int prevAction = -1;
    float prevX = -1;
    float prevY = -1;
    float totalDistance = 0;

    /**
     * onTouch on SurfaceView
     *
     * @param event : event
     * @return 0   : ok
     * -1  : exception
     */
    synchronized public int surfaceView_onTouch(final MotionEvent event) {
        try {

            // Distance is the sum of absolute x and y steps; for example moves of (5,3) then (4,6)
            // add 18, which is still below the 20-pixel tap limit.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (prevX != -1)
                    totalDistance += Math.abs(event.getX() - prevX);

                if (prevY != -1)
                    totalDistance += Math.abs(event.getY() - prevY);
            }

            // A down immediately followed by up is always a tap, whatever the distance; any other
            // event clears the tap point so a later click does nothing.
            if (event.getAction() == MotionEvent.ACTION_UP && (prevAction == MotionEvent.ACTION_DOWN || totalDistance < 20)) {
                fLastTouchedX = event.getX();
                fLastTouchedY = event.getY();
            } else {
                fLastTouchedX = -1;
                fLastTouchedY = -1;
            }

            // Each up event starts a new gesture by zeroing the summed distance.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                prevX = -1;
                prevY = -1;
                totalDistance = 0;
            }

            prevAction = event.getAction();
            prevX = event.getX();
            prevY = event.getY();

            return 0;
        } catch (Exception ex) {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
            return -1;
        }
    }

    /**
     * onClick on SurfaceView
     *
     * @return 0   : ok
     * -1  : exception
     */
    synchronized public int surfaceView_onClick()
    {
        try {
            // No tap was recorded, so a click that follows a drag is ignored.
            if (fLastTouchedX == -1 || fLastTouchedY == -1)
                return 0;

            final ButtonInfo areaInfo = surfaceView.getArticleAtLocation(fLastTouchedX, fLastTouchedY);

            if (areaInfo != null) {

                // Other button types are ignored.
                switch (areaInfo.getType()) {

                    // Main group selected
                    case Constants.BUTTONTYPE_MAINGROUP:

                        // Reselecting the current main group keeps the current sub group;
                        // switching groups restores the sub group the layout remembers for that
                        // group, or 0 if the group is not found in the layout.
                        if (SettingsDatabase.INSTANCE.getSelectedMainGroup() != (int)areaInfo.getArticleNr()) {
                            SettingsDatabase.INSTANCE.setSelectedMainGroup((int)areaInfo.getArticleNr());
                            final LayoutMainGroup mainGroup = SettingsDatabase.INSTANCE.getStoredButtonLayout().getMainGroup(areaInfo.getArticleNr());

                            if (mainGroup != null)
                                SettingsDatabase.INSTANCE.setSelectedSubGroup(mainGroup.getSelectedSubGroup());
                            else
                                SettingsDatabase.INSTANCE.setSelectedSubGroup(0);
                        }

                        surfaceView.invalidate();

                    break;

                    // SubGroup selected
                    case Constants.BUTTONTYPE_SUBGROUP:

                        SettingsDatabase.INSTANCE.setSelectedSubGroup((int)areaInfo.getArticleNr());

                        surfaceView.invalidate();

                    break;

                    // Article button selected
                    case Constants.BUTTONTYPE_BUTTON:

                        // The host activity must implement ShowArticleFragmentInterface to receive
                        // the chosen article, always with quantity one; otherwise the press is
                        // dropped.
                        final Context context = view.getContext();

                        if (!(context instanceof ShowArticleFragmentInterface))
                            break;

                        ((ShowArticleFragmentInterface) context).showArticleFragment_Article_onSelect(areaInfo.getArticleNr(), areaInfo.getText(), areaInfo.isAskForText(), areaInfo.isPreparationMethod(), areaInfo.isTableComment(), BigDecimal.ONE);

                        break;
                }
            }

            return 0;
        } catch (Exception ex) {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
            return -1;
        }
    }



    /**
     * Find controls
     * @return 0
     */
    private int findControls()
    {
        // Every field read here depends on view, so onCreateView must inflate it first.
        try {
            lblOrderedCount = (TextView)view.findViewById(R.id.ActShowArt_txtOrderCount);
            lblOrderedDescription = (TextView)view.findViewById(R.id.ActShowArt_txtArtDescription);
            lblOrderedPrice = (TextView)view.findViewById(R.id.ActShowArt_txtArtCost);
            surfaceView = (ShowArticles_SurfaceView)view.findViewById(R.id.ActShowArt_ShowArticles_SurfaceView);
            orderRelation = (TextView)view.findViewById(R.id.orderRelation);
            orderTotal = (TextView)view.findViewById(R.id.orderTotal);

        } catch (Exception ex) {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }

        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try {
            // The inflated view is kept because findControls and the click handler read their
            // views through it.
            view = inflater.inflate(R.layout.activity_showarticles, container, false);

            findControls();
            orderBuffer = SettingsDatabase.INSTANCE.getOrderBuffer();

            // Variables
            bBusy = false;
            iCurrentMainGroup = SettingsDatabase.INSTANCE.getSelectedMainGroup();
            iCurrentSubGroup = SettingsDatabase.INSTANCE.getSelectedSubGroup();
            iColumnMax = 0;

            // The string built below uses the same layout updateScreenWithLastArticle parses: keys
            // at even indexes and values at odd ones, e.g. ARTNR, 12, COUNT, 3, PRICE, 2.5, TEXT,
            // followed by the description.
            if (savedInstanceState != null) {
                fLastTouchedX = savedInstanceState.getFloat("LASTX");
                fLastTouchedY = savedInstanceState.getFloat("LASTY");
                iCurrentMainGroup = savedInstanceState.getInt("MG");
                iCurrentSubGroup = savedInstanceState.getInt("SG");

                lArticleNumber = savedInstanceState.getLong("ARTNR");
                iCount = savedInstanceState.getInt("COUNT");
                // The price was saved as a float, so a restored value can differ slightly from the
                // BigDecimal it came from.
                bdPrice = BigDecimal.valueOf(savedInstanceState.getFloat("PRICE"));

                final StringBuilder strBuilder = new StringBuilder();

                strBuilder.append("ARTNR");
                strBuilder.append("\t");

                strBuilder.append(lArticleNumber);
                strBuilder.append("\t");

                strBuilder.append("COUNT");
                strBuilder.append("\t");

                strBuilder.append(iCount);
                strBuilder.append("\t");

                strBuilder.append("PRICE");
                strBuilder.append("\t");

                strBuilder.append(bdPrice.toString());
                strBuilder.append("\t");

                strBuilder.append("TEXT");
                strBuilder.append("\t");

                strBuilder.append(savedInstanceState.getString("DESC", ""));

                // Only rebuild the labels when an article was shown before
                if (savedInstanceState.getBoolean("SHOWN"))
                    updateScreenWithLastArticle(strBuilder.toString());
            }

            // Returning false leaves the event unconsumed, so the click listener still fires, and
            // it runs after this tap filter has already updated the stored point.
            surfaceView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    surfaceView_onTouch(motionEvent);
                    return false;
                }
            });

            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    surfaceView_onClick();
                }
            });

        } catch (Exception ex) {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void AddControls() {

    }

    public void RedrawView() {

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView, so surfaceView and orderBuffer set there are available; the
        // relation label is filled each time the view is created.
        surfaceView.setManualRedraw();
        surfaceView.invalidate();
        setRelation(orderBuffer.getRelationName());
    }

    /**
     * @param lArticleNr_ : article
     */
    @Override
    public void StoreButton_OnClick(long lArticleNr_) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putFloat("LASTX", fLastTouchedX);
        savedInstanceState.putFloat("LASTY", fLastTouchedY);
        savedInstanceState.putInt("MG", iCurrentMainGroup);
        savedInstanceState.putInt("SG", iCurrentSubGroup);

        savedInstanceState.putLong("ARTNR", lArticleNumber);
        savedInstanceState.putInt("COUNT", iCount);
        savedInstanceState.putFloat("PRICE", (bdPrice == null ? 0 : bdPrice.floatValue()));
        // SHOWN is true only when the count label has text, which lets onCreateView skip
        // rebuilding empty labels.
        savedInstanceState.putBoolean("SHOWN", lblOrderedCount != null && lblOrderedCount.length() > 0);
        savedInstanceState.putString("DESC", lblOrderedDescription == null ? "" : lblOrderedDescription.getText().toString());

        savedInstanceState.putParcelable("ORDEREDART", OrderedArticle);
        savedInstanceState.putParcelable("LASTART", LastArticleOrdered);
    }



    /**
     * Parse last article information
     *
     * @param strArg : string to parse
     * @return 0  : ok
     * -1 : exception
     */
    public int updateScreenWithLastArticle(String strArg) {
        try {
            // A null argument goes to the catch block, which blanks the labels and returns -1.
            if (strArg == null)
                throw new Exception("strArg == null");

            // Refind controls if necessary
            if (lblOrderedCount == null || lblOrderedDescription == null || lblOrderedPrice == null) {
                findControls();
            }

            // Split string
            final String[] strSplit = strArg.split("\t");

            // Check split
            if (strSplit.length < 6)
                throw new Exception("strSplit.length < 6");

            lArticleNumber = Long.parseLong(strSplit[1]);
            iCount = Integer.parseInt(strSplit[3]);

            lblOrderedCount.setText(String.valueOf(iCount) + "x");

            // A positive article number takes its description from SettingsDatabase; otherwise
            // field 7 is used, and only when field 6 is the TEXT key.
            if (lArticleNumber > 0)
                lblOrderedDescription.setText("" + SettingsDatabase.INSTANCE.getArticle(lArticleNumber).getDescription());
            else {
                if (strSplit.length < 8)
                    lblOrderedDescription.setText("");
                else if (strSplit[6].equals("TEXT"))
                    lblOrderedDescription.setText(strSplit[7]);
                else
                    lblOrderedDescription.setText("");
            }

            bdPrice = new BigDecimal(strSplit[5]);

            // The price is always shown with exactly two decimals, so a price of 2.5 is shown as
            // 2.50 in the default locale's format.
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(2);
            df.setMinimumFractionDigits(2);

            lblOrderedPrice.setText(df.format(bdPrice));
        } catch (Exception ex) {
            // Any failure resets the stored values and blanks all three labels instead of leaving
            // a partly updated display.
            lArticleNumber = 0;
            iCount = 0;
            bdPrice = BigDecimal.valueOf(0);

            lblOrderedCount.setText("");
            lblOrderedDescription.setText("");
            lblOrderedPrice.setText("");

            SettingsDatabase.INSTANCE.logStacktrace(ex);
            return -1;
        }

        return 0;
    }

    @Override
    public int Push(String strParameter) {
        try {
            // Errors are already handled inside updateScreenWithLastArticle, so this always
            // returns 0 whether or not parsing worked.
            updateScreenWithLastArticle(strParameter);
        } catch (Exception ex) {
           SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
        return 0;
    }

    public void setRelation(String relName)
    {
        // This needs the orderRelation view found during onCreateView.
        orderRelation.setText(relName);
    }
}
