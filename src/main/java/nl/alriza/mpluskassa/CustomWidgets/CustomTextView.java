/*
 * A TextView that fits its font to a box and can draw its own caption instead of the normal text.
 * CalculateFontSize measures a fixed reference alphabet at size 25 and stores in fScale the
 * smaller of the width and height ratios of the target area to that measure. GetEffectiveFontSize
 * multiplies fScale by a base of 20 and a factor. In forced mode, which only the XML attributes
 * switch on, setText keeps the text in strForcedText and onDraw splits it on newlines and draws
 * each line itself. Exceptions in setText, onSizeChanged, onDraw and CalculateFontSize are logged
 * through SettingsDatabase rather than thrown.
 */
package nl.alriza.mpluskassa.CustomWidgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import nl.alriza.mpluskassa.DataClasses.Constants;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.R;

public class CustomTextView extends TextView
{
    /**
     * Base size that GetEffectiveFontSize multiplies by fScale; the fitting itself measures at
     * size 25 in CalculateFontSize.
     */
    private final int iTestFontSize = 20;
    private int iCustomID;
    /**
     * Text passed to setStrTextBeforeResize; onDraw's line loop requires it to be non-null unless
     * forced mode is on.
     */
    private String strTextBeforeResize;
    // x, y dimesnsion this field is initialized by the view
    private int iMaxTextLengthX;
    // x, y dimesnsion this field is initialized by the view
    private int iMaxTextLinesY;
    private Paint mTextPaint;
    /**
     * Shared scratch rectangle: CalculateFontSize writes the reference bounds into it, then onDraw
     * overwrites it for each line it draws.
     */
    Rect rctBounds;
    private boolean bIsSelected;
    private int iCurrentBackGroundColor;
    private Context context;

    /**
     * Smaller of the horizontal and vertical fit ratios, written by CalculateFontSize; it is 0
     * until that method first completes.
     */
    private float fScale;
    private float fFontSize;
    private boolean bAutomaticallyAdjustFontColor;

    /**
     * Set from attribute index 1; switches setText, onDraw, CalculateFontSize and
     * GetEffectiveFontSize onto their forced paths.
     */
    private boolean bForcedFontSize;
    /**
     * Caption that onDraw draws in forced mode; set to a non-null value by the one-argument
     * constructor, loadStateFromAttrs and setText.
     */
    private String strForcedText;

    /**
     * Caption category from attribute index 0, default -1; on the forced path it indexes the
     * two-entry arrays in Constants, so it must be 0 or 1 there.
     */
    private int iFontSizeCAT;

    /**
     * Instance built in code: forced mode is off, so all text goes straight to the TextView.
     */
    public CustomTextView(Context context)
    {
        super(context);
        this.context = context;
        bForcedFontSize = false;
        strForcedText = "";
        Initialize();
    }

    /**
     * Instance inflated from XML: fields are initialized first, then the forced-mode settings are
     * read from the attributes.
     */
    public CustomTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        Initialize();
        loadStateFromAttrs(attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        Initialize();
        loadStateFromAttrs(attrs);
    }

    /**
     * Set the text value of this view
     */
    public void setText(CharSequence text, BufferType type)
    {
        try
        {
            // In forced mode the text is kept for onDraw and the base class receives an empty
            // string, so a caption such as "Cola\n0,50" is later drawn by onDraw as two lines.
            if (bForcedFontSize == true)
            {
                strForcedText = text + "";
                super.setText("", type);
            }
            else
            {
                super.setText(text, type);
            }
        }
        catch (Exception ex)
        {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
    }

    private void loadStateFromAttrs(AttributeSet attrs)
    {
        // exit if null
        if (attrs == null) return;
        TypedArray a = null;
        try
        {
            // get resources attributes
            a = getContext().obtainStyledAttributes(attrs, R.styleable.customcontrol);
            // Read by index within R.styleable.customcontrol: 1 as the forced flag (default
            // false), 0 as the caption category (default -1), 2 as the forced text.
            bForcedFontSize = a.getBoolean(1, false);
            this.iFontSizeCAT = a.getInt(0, -1);
            this.strForcedText = a.getString(2);
            // A missing text attribute yields null, which is replaced so that onDraw can split it.
            if (this.strForcedText == null)
            {
                this.strForcedText = "";
            }
        }
        finally
        {
            // Recycle the attrs so they can be
            // reused.
            if (a != null)
            {
                a.recycle();
            }
        }
    }

    /**
     * Initialized the class variables
     */
    private void Initialize()
    {
        try
        {
            mTextPaint = new Paint();
            rctBounds = new Rect();
            bAutomaticallyAdjustFontColor = false;
            iCurrentBackGroundColor = 0;

        }
        catch (Exception ex)
        {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        try
        {
            // The fit ratios depend on getWidth and getHeight, so they are recomputed whenever the
            // view changes size.
            CalculateFontSize();
        }
        catch (Exception ex)
        {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }

    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace)
    {
        // Asks the base class for one more drawable-state slot than the caller requested.
        extraSpace = extraSpace + 1;
        return super.onCreateDrawableState(extraSpace);
    }

    public String getStrTextBeforeResize()
    {
        return this.strTextBeforeResize;
    }



    public void setStrTextBeforeResize(String strText, int iMaxTextLengthX, int iMaxTextLengthY)
    {
        try
        {
            // A null text ends in the catch block: it is logged and no field changes.
            if (strText == null)
            {
                throw new Exception();
            }
            strTextBeforeResize = strText;
            this.iMaxTextLengthX = iMaxTextLengthX;
            // The third argument is the number of lines the height is shared among in the
            // non-forced vertical ratio.
            this.iMaxTextLinesY = iMaxTextLengthY;
            if (strTextBeforeResize == null)
            {
                strTextBeforeResize = "";
            }
            // Split here, but onDraw resets strSplit before it draws anything.
            strSplit = strTextBeforeResize.split("\n");
            CalculateFontSize();
        }
        catch (Exception ex)
        {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }


    }

    /**
     * Measuring string of 52 letters, set lazily by CalculateFontSize; onDraw also shortens any
     * line longer than it.
     */
    String strReferenceText;
    /**
     * Lines to draw; written by setStrTextBeforeResize and rebuilt at the start of every onDraw.
     */
    String[] strSplit;
    @Override
    public void setBackgroundColor(int iBackGroundColor)
    {
        super.setBackgroundColor(iBackGroundColor);
        try
        {
            // Remembered so that GetCurrentBackgroundColor can return the last colour set through
            // this method.
            iCurrentBackGroundColor = iBackGroundColor;
        }
        catch (Exception ex)
        {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }


    }

    private int GetCurrentBackgroundColor()
    {
        try
        {
            return iCurrentBackGroundColor;
        }
        catch (Exception ex)
        {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
        return -1;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        try
        {
            // Only the forced text is drawn here; normal text is drawn by the TextView itself
            strSplit = new String[0];
            if (bForcedFontSize == true)
            {
                strSplit = strForcedText.split("\n");
                if (strSplit == null)
                {
                    strSplit = new String[1];
                    strSplit[0] = strForcedText;
                }
            }

            // Recomputed on every draw, so the font size always matches the current size. This
            // also sets strReferenceText, which the truncation below reads.
            CalculateFontSize();
            mTextPaint.setTextSize(this.GetEffectiveFontSize());

            mTextPaint.setColor(getCurrentTextColor());
            mTextPaint.setAntiAlias(true);
            for (int i = 0; i < strSplit.length; i++)
            {
                // Draw the text.


                mTextPaint.getTextBounds(strSplit[i], 0, strSplit[i].length(), rctBounds);
                float fLineOffsetY = 0;
                if (strTextBeforeResize != null || bForcedFontSize == true)
                {
                    // rctBounds.top is negative for glyphs above the baseline, so this adds half
                    // the line's measured ascent to each y position.
                    fLineOffsetY = -rctBounds.top / 1.0f / 2.0f;
                }
                else
                {
                    throw new Exception("strTextBeforeResize == null && bForcedFontSize == false");
                }
                // The height is split into lines + 1 equal slots and line i sits at the end of
                // slot i: with a height of 120 and 2 lines, slots are 40 high and the baselines
                // fall at 40 and 80, plus the offset.
                float fTextHeight = (CustomTextView.this.getHeight() / (strSplit.length + 1.0f));

                // A line longer than the reference text is cut and measured again, so the
                // right-aligned and centred x positions use the shortened width; for example, a
                // 60-character line keeps its first 51 characters.
                if (strSplit[i].length() > strReferenceText.length())
                {
                    strSplit[i] = strSplit[i].substring(0, strReferenceText.length() - 1);
                    mTextPaint.getTextBounds(strSplit[i], 0, strSplit[i].length(), rctBounds);
                }

                // Padding is already in pixels and is used directly as an x offset.
                float scale = context.getResources().getDisplayMetrics().density;
                // Right gravity is tested first, then left; any other gravity centres the line
                // horizontally using its measured width.
                if((getGravity() & Gravity.RIGHT) == Gravity.RIGHT)
                {
                    canvas.drawText("" + strSplit[i], (int)( (float)CustomTextView.this.getWidth() - rctBounds.width() - getPaddingRight()), (int) (fLineOffsetY + fTextHeight * (i + 1)), mTextPaint);
                }
                else if((getGravity() & Gravity.LEFT) == Gravity.LEFT)
                {
                    canvas.drawText("" + strSplit[i], getPaddingLeft(), (int) (fLineOffsetY + fTextHeight* (i + 1)), mTextPaint);
                }
                else
                {
                    canvas.drawText("" + strSplit[i], (int) ((CustomTextView.this.getWidth() - rctBounds.width()) / 2.0), (int) (fLineOffsetY + fTextHeight * (i + 1)), mTextPaint);
                }
            }
        }
        catch (Exception ex)
        {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
    }

    public float GetEffectiveFontSize()
    {
        // Forced: fScale × 20 × the category fraction, e.g. category 1 with fScale 1.5 gives 1.5 ×
        // 20 × 2.9 = 87. Otherwise fScale × 20 × 0.9, e.g. fScale 2 gives 36.
        if(bForcedFontSize)
        {
            return fScale * iTestFontSize* Constants.CAPTION_CATX_FRACTION[this.iFontSizeCAT];
        }

        return fScale * iTestFontSize*0.9f;
    }

    public int getiCustomID()
    {
        return iCustomID;
    }

    public void CalculateFontSize()
    {
        try
        {
            if (strReferenceText == null)
            {
                strReferenceText = "ABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZ";
            }
            // The reference is measured with a fresh Paint at size 25, independent of mTextPaint
            // and of the current text size.
            fFontSize = (25);
            Paint p = new Paint();
            p.setTextSize((int)fFontSize);
            if (rctBounds == null) rctBounds = new Rect();
            // Non-forced width is measured over the first iMaxTextLengthX reference letters,
            // capped at 51; a limit of 10 measures "ABCDEFGHIJ". Forced width uses the caption
            // length that SettingsDatabase gives for the category.
            int iMeasuredLength = Math.min(iMaxTextLengthX, strReferenceText.length()-1);
            int iMaxCaptionLength = SettingsDatabase.INSTANCE.getMaxCaptionLength(this.iFontSizeCAT);
            if(bForcedFontSize)
            {
                p.getTextBounds(strReferenceText, 0, iMaxCaptionLength, rctBounds);
            }
            else
            {
                p.getTextBounds(strReferenceText, 0, iMeasuredLength, rctBounds);
            }

            int iTextViewWidth = this.getWidth();
            int iTextViewHeight = this.getHeight();
            // Forced mode ignores the view's own size and fits into part of the screen: category 0
            // gets width/3 and height/8, category 1 gets width/8 and height/8.
            if(bForcedFontSize)
            {
                Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                iTextViewWidth = (int)((float)metrics.widthPixels/Constants.CAPTION_CATX_HORIZONTALVAL[this.iFontSizeCAT]);
                iTextViewHeight = (int) ((float)metrics.heightPixels/Constants.CAPTION_CATX_VERTICALVAL[this.iFontSizeCAT]);
            }

            // Worked case: a 300-pixel width over a 150-pixel reference gives 2.0; a 100-pixel
            // height over a 20-pixel line times 2 lines gives 2.5; the smaller value, 2.0, becomes
            // fScale.
            float fScaleHorizontal = ((float)iTextViewWidth) / ((float)rctBounds.width());
            float fScaleVertical = 0;

            if(bForcedFontSize)
            {
                // On the forced path the height ratio does not multiply by iMaxTextLinesY.
                fScaleVertical = ((float)iTextViewHeight) / ((float)rctBounds.height());
            }
            else
            {
                fScaleVertical = ((float) iTextViewHeight) / (((float)rctBounds.height())*iMaxTextLinesY);
            }

            // Use the smaller of the horizontal and vertical scale
            if(fScaleHorizontal > fScaleVertical)
            {
                fScale = fScaleVertical;
            }
            else
            {
                fScale = fScaleHorizontal;
            }
        }
        catch (Exception ex)
        {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
    }


    public void setiCustomID(int iCustomID)
    {
        this.iCustomID = iCustomID;
    }

    public int getiMaxTextLengthX()
    {
        return iMaxTextLengthX;
    }

    /**
     * Stored only; it takes effect the next time CalculateFontSize runs, which every onDraw
     * triggers.
     */
    public void setiMaxTextLengthX(int iMaxTextLength)
    {
        this.iMaxTextLengthX = iMaxTextLength;
    }

    public boolean isIsSelected()
    {
        return bIsSelected;
    }

    public void setIsSelected(boolean bIsSelected)
    {
        this.bIsSelected = bIsSelected;
    }

    public boolean isAutomaticallyAdjustFontColor()
    {
        return bAutomaticallyAdjustFontColor;
    }

    public void setAutomaticallyAdjustFontColor(boolean bAutomaticallyAdjustFontColor)
    {
        this.bAutomaticallyAdjustFontColor = bAutomaticallyAdjustFontColor;
    }

    public int getiMaxTextLengthY()
    {
        return iMaxTextLinesY;
    }

    /**
     * Stored only; it is used by the vertical ratio the next time CalculateFontSize runs.
     */
    public void setiMaxTextLengthY(int iMaxTextLengthY)
    {
        this.iMaxTextLinesY = iMaxTextLengthY;
    }
}
