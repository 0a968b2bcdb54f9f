/*
 * Draws the button's caption lines itself and scales them to fit either the button or a fixed
 * share of the screen. Layout attributes or ForceFontSize pick the mode. In normal mode the lines
 * come from setStrTextBeforeResize and are fitted to the view size and a line count. In forced
 * mode the lines come from the forced text and are fitted to a screen fraction chosen by
 * iFontSizeCAT. On every draw CalculateFontSize recomputes fScale, GetEffectiveFontSize turns it
 * into a text size, and onDraw centres each line, optionally over a rounded background and in a
 * colour that contrasts with the tracked background. Disabling greys the text and swaps the
 * background; enabling restores it.
 */
package nl.alriza.mpluskassa.CustomWidgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatButton;

import nl.alriza.mpluskassa.DataClasses.Constants;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.R;

public class CustomButton extends AppCompatButton {

    /**
     * One paint shared by the optional background rectangle and the text in onDraw; its colour and
     * size are set again on every draw.
     */
    private Paint mTextPaint;
    private Context mContext;
    private boolean bForcedFontSize;
    /**
     * Index into the Constants caption arrays and the argument to getMaxCaptionLength; -1 means no
     * category and is only valid while bForcedFontSize is false.
     */
    private int iFontSizeCAT;
    /**
     * While null, onDraw draws nothing beyond the standard button text. Any non-null value allows
     * drawing, and in forced mode it also supplies the lines, split on newlines.
     */
    private String strForcedText;
    /**
     * Source of the lines in normal mode; if it is null in normal mode, onDraw throws and logs
     * before drawing the first line.
     */
    private String strTextBeforeResize;
    private int iCustomID;
    private String strPaymentMethod;
    /**
     * Last colour passed to setBackgroundColor, used for the contrast text colour; it stays 0
     * until that call, and backgrounds set any other way are not tracked.
     */
    private int iCurrentBackGroundColor;

    private String strOriginalForcedText;
    //drawable aanpassen als disabled
    Drawable drwOriginalBackground;

    /**
     * Base text size at which the reference string is measured; fScale multiplies it back up to
     * the drawn size.
     */
    private  final int iTestFontSize = 20;
    private int iCustomBackgroundColor;
    private boolean bAutomaticallyAdjustFontColor;
    private boolean bDrawCustomBackground;
    /**
     * Number of reference characters measured for width in normal mode; the reference alphabet
     * caps it at 25.
     */
    private int iMaxTextLengthX;
    /**
     * Number of lines the available height is shared between in normal mode.
     */
    private int iMaxTextLinesY;
    private boolean bIsSelected;
    private boolean bReturnFontSize_UponDraw;
    Rect Bounds;
    /**
     * Lines drawn by onDraw. They are rebuilt by setStrTextBeforeResize, or from the forced text
     * on each draw, and onDraw may shorten entries in place.
     */
    String[] strSplit;
    /**
     * Reference string that CalculateFontSize measures; its length also caps how long a drawn line
     * may be.
     */
    String strReferenceText;
    /**
     * Ratio from the base size to the size that fits, computed as the smaller of the width and
     * height ratios.
     */
    private float fScale;
    private float fFontSize;


    /**
     * Without attributes, the forced text stays null, so the custom lines only appear after
     * setForcedText gives a non-null value.
     */
    public CustomButton(Context context) {
        super(context);

        mContext = context;
        bForcedFontSize = false;
        iFontSizeCAT = -1;
        strForcedText = null;
        Initialize();
    }

    public CustomButton(Context context, AttributeSet attrs){
        super(context, attrs);
        loadStateFromAttrs(attrs);
        mContext = context;
        Initialize();
    }

    public CustomButton(Context context, AttributeSet attrs, int v){
        super(context, attrs, v);
        loadStateFromAttrs(attrs);
        mContext = context;
        Initialize();
    }

    /**
     * A missing forcedtext attribute becomes an empty string, so onDraw goes on drawing instead of
     * returning early.
     */
    private void loadStateFromAttrs(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray a = null;
        try {
            a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.customcontrol);
            bForcedFontSize = a.getBoolean(R.styleable.customcontrol_forcedfontsize, false);
            iFontSizeCAT = a.getInt(R.styleable.customcontrol_fontsizecat, -1);

            strForcedText = a.getString(R.styleable.customcontrol_forcedtext);
            if (strForcedText == null)
                strForcedText = "";
        } finally {
            if (a != null)
                a.recycle();
        }
    }


    /**
     * The category must be a valid index of the Constants caption arrays. It is not checked here;
     * an invalid index causes an exception that is only logged later, during drawing or size
     * calculation.
     */
    public void ForceFontSize(int iFontSize)
    {
        try
        {
            iFontSizeCAT = iFontSize;
            bForcedFontSize = true;
        }
        catch (Exception e) {
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }
    }

    /**
     * Returns to normal mode; -1 is safe only because GetEffectiveFontSize and CalculateFontSize
     * skip the category arrays when not forced.
     */
    public void UnForceFontSize()
    {
        bForcedFontSize = false;
        iFontSizeCAT = -1;
    }


    /**
     * Runs after loadStateFromAttrs in the attribute constructors, so it only resets drawing flags
     * and never overwrites values read from the layout.
     */
    private void Initialize()
    {
        try {
            mTextPaint = new Paint();
            Bounds = new Rect();
            bDrawCustomBackground = false;
            bAutomaticallyAdjustFontColor = false;
            iCurrentBackGroundColor = 0;
            bReturnFontSize_UponDraw = false;
        } catch (Exception e) {
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }
    }





    /**
     * When the size changes, calculate the maximum text size.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        try {
            CalculateFontSize();
        } catch (Exception e) {
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace)
    {
        // Reserves one state slot more than the caller asked for; no extra state is merged into it
        // here.
        return super.onCreateDrawableState(extraSpace + 1);
    }


    public String getStrTextBeforeResize() {
        return strTextBeforeResize;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        //TODO: strTextBeforeResize aanpassen en split als dit gebeurd.. scheelt de herberekening bij resize
        super.setText(text, type);
    }

    /**
     * A null text is logged and leaves all three fields unchanged. Nothing is recalculated or
     * invalidated here; the new lines show on the next draw. The third argument is stored as the
     * line count.
     */
    public void setStrTextBeforeResize(String strTextBeforeResize, int iMaxTextLengthX, int iMaxTextLengthY) {

        try {
            if (strTextBeforeResize == null)
                throw new Exception();

            this.strTextBeforeResize = strTextBeforeResize;
            this.iMaxTextLengthX = iMaxTextLengthX;
            this.iMaxTextLinesY = iMaxTextLengthY;
            if (strTextBeforeResize == null)
                this.strTextBeforeResize = "";
            strSplit = this.strTextBeforeResize.split("\n");

        } catch (Exception e) {
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }
    }


    /**
     * Perceived luminance from weighted RGB chooses black or white. Yellow (255,255,0) gives
     * 0.886, so 1-0.886 < 0.5 and the text is black. Blue (0,0,255) gives 0.114, so the text is
     * white. The default colour 0 gives white.
     */
    private int ContrastColor(int iColor) {
        double dLuminance = (0.299 * Color.red(iColor) + 0.587 * Color.green(iColor) + 0.114 * Color.blue(iColor)) / 255.0;
        int iValue = (1.0 - dLuminance < 0.5) ? 0 : 255;
        return Color.rgb(iValue, iValue, iValue);
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        try
        {
            // Remembered so that onDraw can pick a contrasting text colour when
            // bAutomaticallyAdjustFontColor is set.
            iCurrentBackGroundColor = color;
        } catch (Exception e) {
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }
    }

    private int GetCurrentBackgroundColor() {
        try {
            return iCurrentBackGroundColor;
        } catch (Exception e) {
            SettingsDatabase.INSTANCE.logStacktrace(e);
            return -1;
        }
    }

    /**
     * Draw the text, with our maximum size
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        // The standard button drawing runs first, so the custom background and lines paint over
        // it.
        super.onDraw(canvas);

        try
        {
            if (strForcedText == null)
                return;

            // The forced text is split again on every draw, so a call to setForcedText followed by
            // invalidate shows up immediately.
            if (bForcedFontSize)
                strSplit = strForcedText.split("\n");

            // Recomputed on each draw, so the size follows the current view and screen size
            // without waiting for onSizeChanged.
            CalculateFontSize();

            if (bDrawCustomBackground)
            {
                mTextPaint.setColor(iCustomBackgroundColor);
            // Rounded rectangle from (3,3) to (width-6, height-6) with corner radius 3, filled
            // with the custom colour.
            canvas.drawRoundRect(new RectF(3,  3, canvas.getWidth()-6, canvas.getHeight()-6), 3, 3, mTextPaint);
            }

            mTextPaint.setTextSize(GetEffectiveFontSize());
            mTextPaint.setColor(getCurrentTextColor());
            mTextPaint.setAntiAlias(true);


            // Overrides the view's text colour with black or white chosen against the last colour
            // given to setBackgroundColor.
            if (bAutomaticallyAdjustFontColor)
               mTextPaint.setColor(ContrastColor(GetCurrentBackgroundColor()));

            if (strSplit == null)
                return;

            // any failure while drawing a line is logged and stops drawing the remaining lines
            for (int i = 0; i < strSplit.length; i++) {


                // This first measurement uses the untruncated line; its top (negative above the
                // baseline) sets the vertical offset.
                mTextPaint.getTextBounds(strSplit[i], 0, strSplit[i].length(), Bounds);
                if (strTextBeforeResize == null && bForcedFontSize == false)
                    throw new Exception("this.strTextBeforeResize == null && bForcedFontSize == false");

                //NB minus 1, omdat de top hoger is dan bottom.. en we dit dus omdraaien
                float fBaselineY = (Bounds.top / -1.0f) / 2.0f + ((getHeight() / ((float) strSplit.length + 1)) * ((float) i + 1));

                // Lines longer than the reference string are cut to strReferenceText.length() - 1
                // characters. The cut is stored back into strSplit.
                if (strSplit[i].length() > strReferenceText.length())
                    strSplit[i] = strSplit[i].substring(0, strReferenceText.length() - 1);
                // Measures again after a possible cut, so the horizontal centring uses the width
                // that is actually drawn.
                mTextPaint.getTextBounds(strSplit[i], 0, strSplit[i].length(), Bounds);

                String strBuffer2 = "" + strSplit[i];
                // Half of the leftover width becomes the x offset. For example, a 200px button
                // with 120px of text draws at x = 40.
                float freeWidth = getWidth() - Bounds.width();

                //Draw the text
                int iDrawX = (int) (freeWidth / 2.0);
                // The height is split into length+1 equal gaps, line i sits at gap i+1, and it is
                // lowered by half its ascent. With height 120, two lines and top -20, the gap is
                // 40, so the baselines are 50 and 90.
                int iDrawY = (int) fBaselineY;


                canvas.drawText(strBuffer2, iDrawX, iDrawY, mTextPaint);

            }
        }
        catch (Exception e) {
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }
    }

    /**
     * With fScale 2 in normal mode, the size is 2 * 20 * 0.9 = 36. Forced mode uses the category's
     * fraction instead of 0.9, so iFontSizeCAT must be a valid index there.
     */
    public float GetEffectiveFontSize() {
        if (bForcedFontSize)
            return fScale * iTestFontSize * Constants.CAPTION_CATX_FRACTION[iFontSizeCAT];
        else
            return fScale * iTestFontSize * 0.9f;

    }

    public void CalculateFontSize()
    {
        try {

            // A 26-letter alphabet serves as the reference, so the normal-mode measurement covers
            // at most its first 25 characters.
            if (strReferenceText == null)
                strReferenceText = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
            fFontSize = iTestFontSize;
            Paint myPaint = new Paint();
            myPaint.setTextSize((int) fFontSize);

            if (Bounds == null) {
                Bounds = new Rect();
            }
            // For example, iMaxTextLengthX 10 measures "ABCDEFGHIJ" and 40 measures 25 letters.
            // Forced mode ignores this and uses the category's maximum caption length instead.
            int min = Math.min(iMaxTextLengthX, strReferenceText.length() - 1);
            SettingsDatabase.INSTANCE.getMaxCaptionLength(iFontSizeCAT);

            //TODO: bij gforcede caption gebruik je Bounds voor ANDERE textlengte (ongelimiteerd), dan kan jezelf lege Bounds genereren..
            if (bForcedFontSize)
                myPaint.getTextBounds(strReferenceText, 0, SettingsDatabase.INSTANCE.getMaxCaptionLength(iFontSizeCAT), Bounds);
            else
                myPaint.getTextBounds(strReferenceText, 0, min, Bounds);


            // The target box is the view's own size, except in forced mode, where it is replaced
            // by a share of the whole display.
            int iWidthCaption = getWidth();
            int iHeightCaption = getHeight();


            //CAT0 etc zijn fractions van het scherm. daardoor kun je zeggen 1 caption is iWidth bij calculatse en 1/2 of 1/4e van het scherm
            if (bForcedFontSize) {
                //de width gebaseerd op scherm
                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                // The display's pixel width and height are divided by per-category divisors; for
                // example, 1280px with a divisor of 2 gives a 640px target width.
                iWidthCaption = (int) ((float) metrics.widthPixels / Constants.CAPTION_CATX_HORIZONTALVAL[iFontSizeCAT]);
                iHeightCaption = (int) ((float) metrics.heightPixels / Constants.CAPTION_CATX_VERTICALVAL[iFontSizeCAT]);
            }

            float fScaleX = (float) (iWidthCaption) / (float) Bounds.width();
            float fScaleY;
            // Forced mode fits a single line's height, while normal mode divides the height among
            // iMaxTextLinesY lines.
            if (bForcedFontSize)
                fScaleY = (float) iHeightCaption / (float) (Bounds.height());
            else
                fScaleY = (float) iHeightCaption / (float) (Bounds.height() * iMaxTextLinesY);

            //voor lange captions = landscape
            if (fScaleX > fScaleY) {
                // The smaller ratio wins so the text fits both ways. With a 200px target over a
                // 100px width (2) and 120px over 15px * 2 lines (4), fScale is 2.
                fScale = fScaleY;
            }
            else //  landscapemode
            {
                fScale = fScaleX;
            }
        } catch (Exception e) {
            // On failure fScale keeps its previous value, so the next draw uses the last good
            // size.
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }

    }


    public int getCustomID() {
        return iCustomID;
    }

    public void setCustomID(int iCustomID) {
        this.iCustomID = iCustomID;
    }

    /**
     * For CheckoutButtons..
     */
    public String getPaymentMethod() {
        return strPaymentMethod;
    }

    public void setPaymentMethod(String strPaymentMethod) {
        this.strPaymentMethod = strPaymentMethod;
    }


    public int getMaxTextLengthX() {
        return iMaxTextLengthX;
    }

    /**
     * Recalculates at once; onDraw recalculates on each draw anyway.
     */
    public void setiMaxTextLengthX(int iMaxTextLength) {
        this.iMaxTextLengthX = iMaxTextLength;
        CalculateFontSize();
    }

    /**
     * Use for marking this button selected, if multiple items from one group may be selected
     */
    public boolean isIsSelected() {
        return bIsSelected;
    }

    /**
     * The flag is only stored and returned; nothing in drawing reads it.
     */
    @Deprecated
    public void setIsSelected(boolean bIsSelected) {
        this.bIsSelected = bIsSelected;
    }

    public boolean isAutomaticallyAdjustFontColor() {
        return bAutomaticallyAdjustFontColor;
    }

    /**
     * Takes effect on the next draw; no invalidate is issued here.
     */
    public void setAutomaticallyAdjustFontColor(boolean bAutomaticallyAdjustFontColor) {
        this.bAutomaticallyAdjustFontColor = bAutomaticallyAdjustFontColor;
    }

    public int getMaxTextLengthY() {
        return iMaxTextLinesY;
    }

    public void setMaxTextLengthY(int iMaxTextLengthY) {
        this.iMaxTextLinesY = iMaxTextLengthY;
        CalculateFontSize();
    }

    public boolean isDrawCustomBackground() {
        return bDrawCustomBackground;
    }

    /**
     * Takes effect on the next draw, which fills the rectangle with iCustomBackgroundColor.
     */
    public void setDrawCustomBackground(boolean bDrawCustomBackground) {
        this.bDrawCustomBackground = bDrawCustomBackground;
    }

    public int getCustomBackgroundColor() {
        return iCustomBackgroundColor;
    }

    public void setCustomBackgroundColor(int iCustomBackgroundColor) {
        this.iCustomBackgroundColor = iCustomBackgroundColor;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling greys the text and swaps in a fixed drawable. Enabling always sets white text,
        // not the colour used before disabling, and restores the saved background.
        super.setEnabled(enabled);
        if (!enabled)
        {
            if (strOriginalForcedText == null)
            {
                // Saved only on the first disable, so repeated disables keep the earliest value;
                // enabling clears it.
                strOriginalForcedText = strForcedText;
            }


            setTextColor(Color.LTGRAY);


            // Saving only when nothing is held keeps a second disable from recording the
            // substitute drawable as the original.
            if (drwOriginalBackground == null)
            {
                drwOriginalBackground = this.getBackground();
                // A button without a background keeps none and gets no substitute, so there is
                // nothing to restore on enable.
                if (drwOriginalBackground == null)
                    return;

                setBackgroundResource(R.drawable.act_cmdokay);
            }

        }
        else
        {
            if (strOriginalForcedText != null)
                strOriginalForcedText = null;


            setTextColor(Color.WHITE);

            if (drwOriginalBackground != null)
            {
                // Clearing after restoring lets the next disable save the current background
                // again.
                setBackground(drwOriginalBackground);
                drwOriginalBackground = null;
            }

        }
     }


     /**
      * Changes the drawn lines only in forced mode; in normal mode a non-null value just allows
      * drawing, and null stops it.
      */
     public void setForcedText(String strForcedText)
     {
         this.strForcedText = strForcedText;

         invalidate();
     }

}
