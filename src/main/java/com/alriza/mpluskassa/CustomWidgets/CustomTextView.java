/*
 * Draws fitted text itself rather than relying only on the base TextView. CalculateFontSize
 * measures a 52-letter reference string at 25 px and stores in fScale the smaller of two ratios:
 * available width to measured width, and available height to measured height. GetEffectiveFontSize
 * turns fScale into a paint size. When bForcedFontSize is set from XML, setText keeps the text in
 * strForcedText and gives the base an empty string, and onDraw splits that text on newlines and
 * paints each line at evenly spaced heights. Without that flag, onDraw paints no lines of its own.
 */
package com.alriza.mpluskassa.CustomWidgets;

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

import com.alriza.mpluskassa.DataClasses.Constants;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.R;

public class CustomTextView extends TextView {
    private Paint mTextPaint;

    /**
     * Last scale from CalculateFontSize, read by GetEffectiveFontSize; it keeps its previous value
     * when a calculation throws.
     */
    private float fScale;
    private float fFontSize;

    /**
     * Scratch bounds shared by CalculateFontSize and onDraw; each overwrites it, so onDraw
     * measures a line only after its own CalculateFontSize call.
     */
    Rect rctBounds;

    private int iCurrentBackGroundColor;
    private int iCustomID;
    /**
     * Number of reference letters measured in non-forced mode, capped at 51; iMaxTextLinesY
     * divides the height ratio in that mode.
     */
    private int iMaxTextLengthX;
    private int iMaxTextLinesY;

    private boolean bIsSelected;
    private boolean bForcedFontSize;
    private boolean bAutomaticallyAdjustFontColor;

    private final int iTestFontSize = 20;

    /**
     * Index into the Constants CAPTION_CATX arrays, so it must be 0 or 1 in forced mode; it is -1
     * when the XML attribute is absent.
     */
    private int iFontSizeCAT;

    /**
     * Text shown in forced mode, held here because the base TextView is handed an empty string.
     */
    private String strForcedText;
    String[] strSplit;
    /**
     * Reference string of capital letters, set lazily by CalculateFontSize; onDraw also uses its
     * length as the line-length limit.
     */
    String strBuffer1;
    private Context context;

    private String strTextBeforeResize;

    public CustomTextView(Context context) {
        super(context);
        this.context = context;
        bForcedFontSize = false;
        strForcedText = "";
        Initialize();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        Initialize();
        loadStateFromAttrs(attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        Initialize();
        loadStateFromAttrs(attrs);
    }

    @Override
    public void setText(CharSequence Text_, BufferType Buffer_) {
        try {
            if (bForcedFontSize) {
                strForcedText = "" + Text_;
                super.setText("", Buffer_);
            } else {
                super.setText(Text_, Buffer_);
            }
        } catch (Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
    }

    private void loadStateFromAttrs(AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray a = null;

            try {
                // Positions 0, 1 and 2 of the customcontrol styleable give the size category
                // (default -1), the forced flag (default false) and the forced text (null becomes
                // empty). Recycle runs in finally so the TypedArray is released even if a read
                // throws.
                a = getContext().obtainStyledAttributes(attributeSet, R.styleable.customcontrol);

                bForcedFontSize = a.getBoolean(1, false);
                iFontSizeCAT    = a.getInt(0, -1);
                strForcedText   = a.getString(2);

                if (strForcedText == null) {
                    strForcedText = "";
                }
            } finally {
                if (a != null) {
                    a.recycle();
                }
            }
        }
    }

    private void Initialize() {
        try {
            mTextPaint = new Paint();
            rctBounds = new Rect();
            bAutomaticallyAdjustFontColor = false;
            iCurrentBackGroundColor = 0;
        } catch (Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
    }

    /**
     * Recomputes the scale on every resize, since the non-forced ratios depend on getWidth and
     * getHeight.
     */
    @Override
    protected void onSizeChanged(int iNewW, int iNewH, int iOldW, int iOldH) {
        try {
            CalculateFontSize();
        } catch (Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
    }

    @Override
    protected int[] onCreateDrawableState(int iExtraSpace) {
        final int[] drawableState = super.onCreateDrawableState(iExtraSpace + 1);

        if (bIsSelected) {
        }

        return drawableState;
    }

    public String getStrTextBeforeResize() {
        return strTextBeforeResize;
    }

    /**
     * A null text throws inside the try and is only logged, leaving every field unchanged.
     * Otherwise it stores the limits, splits the text on newlines and recomputes the scale.
     */
    public void setStrTextBeforeResize(String strText, int iThisMaxTextLengthX, int iThisMaxTextLinesY) {
        try {
            if (strText == null) {
                throw new Exception();
            } else {
                strTextBeforeResize = strText;
            }

            iMaxTextLengthX  = iThisMaxTextLengthX;
            iMaxTextLinesY = iThisMaxTextLinesY;

            if (strText == null) {
                strTextBeforeResize = "";
            }

            strSplit = strTextBeforeResize.split("\n");

            CalculateFontSize();
        } catch (Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
    }

    @Override
    public void setBackgroundColor(int iColor) {
        super.setBackgroundColor(iColor);

        try {
            iCurrentBackGroundColor = iColor;
        } catch (Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
    }

    private int GetCurrentBackgroundColor() {
        int iColor;

        try {
            iColor = iCurrentBackGroundColor;
        } catch (Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
            iColor = 0xFFFFFFFF;    //This is the case when an exception has occurred.
        }

        return iColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {
            // Starts empty so that, outside forced mode, the loop below draws nothing.
            strSplit = new String[0];

            if (bForcedFontSize) {
                strSplit = strForcedText.split("\n");

                if (strSplit == null) {
                    strSplit = new String[1];
                    strSplit[0] = strForcedText;
                }
            }

            // Refreshes fScale before it becomes a paint size, so the drawn size follows the
            // current dimensions.
            CalculateFontSize();

            float fEffectiveFontSize;
            fEffectiveFontSize = GetEffectiveFontSize();

            mTextPaint.setTextSize(fEffectiveFontSize);

            mTextPaint.setColor(getCurrentTextColor());

            mTextPaint.setAntiAlias(true);

            for (int iCount = 0; iCount < strSplit.length; iCount++) {
                mTextPaint.getTextBounds(strSplit[iCount], 0, strSplit[iCount].length(), rctBounds);

                float    fYPos;
                float    fPartial;
                float fTop;

                if (strTextBeforeResize == null && !bForcedFontSize) {
                    throw new Exception("strTextBeforeResize == null && bForcedFontSize == false");
                }

                // rctBounds.top is negative above the baseline, so fTop is half the glyph height.
                // Each baseline sits at the (i+1)th of n+1 equal divisions of the height plus that
                // half, which centres the line there; e.g. height 120, three lines and top -20
                // give fPartial 30 and baselines 40, 70 and 100.
                fTop = (rctBounds.top / -1.0f / 2.0f);
                fPartial = (float)getHeight() / (strSplit.length + (float)1.0);
                fYPos = ((float)iCount + (float)1.0) * fPartial + fTop;

                // A line longer than the 52-character reference is cut to its first 51 characters
                // and remeasured, so the alignment below uses the cut width.
                if (strSplit[iCount].length() > strBuffer1.length()) {
                    strSplit[iCount] = strSplit[iCount].substring(0, strBuffer1.length() - 1);
                    mTextPaint.getTextBounds(strSplit[iCount], 0, strSplit[iCount].length(), rctBounds);
                }

                float f_Factor = context.getResources().getDisplayMetrics().density;

                // Right gravity puts the text's right edge at the right padding, left gravity
                // starts at the left padding, and anything else centres the text ignoring padding.
                if ((getGravity() & Gravity.RIGHT) == Gravity.RIGHT) {
                    canvas.drawText("" + strSplit[iCount], (int) ((float)getWidth() - (float)rctBounds.width() - (float)getPaddingRight()), (int) fYPos, mTextPaint);
                } else if ((getGravity() & Gravity.LEFT) == Gravity.LEFT) {
                    canvas.drawText("" + strSplit[iCount], (float)getPaddingLeft(), (int) fYPos, mTextPaint);
                } else {
                    canvas.drawText("" + strSplit[iCount], (int)(((float) getWidth() - (float) rctBounds.width()) / 2.0), (int) fYPos, mTextPaint);
                }
            }
        } catch (Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
    }

    public float GetEffectiveFontSize() {
        float fEffectiveFontSize;

        // Forced mode multiplies by the category fraction, the other mode by 0.9; e.g. fScale 1.5
        // in category 1 gives 1.5 × 20 × 2.9 = 87. A category outside 0 and 1 throws, which onDraw
        // catches and logs.
        if (bForcedFontSize) {
            fEffectiveFontSize = fScale * (float)iTestFontSize * Constants.CAPTION_CATX_FRACTOIN[iFontSizeCAT];
        } else {
            fEffectiveFontSize = fScale * (float)iTestFontSize * 0.9f;
        }

        return fEffectiveFontSize;
    }

    public int getiCustomID() {
        return iCustomID;
    }

    /**
     * Measures at 25 px the first ii reference letters in forced mode, or the first iMin
     * otherwise. It then keeps the smaller of the width and height ratios as fScale, so the text
     * fits both ways.
     */
    public void CalculateFontSize() {
        try {
            if (strBuffer1 == null) {
                strBuffer1 = "ABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZ";
            }

            fFontSize = 25;
            Paint paint = new Paint();

            paint.setTextSize((int) fFontSize);

            if (rctBounds == null) {
                rctBounds = new Rect();
            }

            int iMin = Math.min(iMaxTextLengthX, strBuffer1.length() - 1);

            // Category 0 takes the article text length instead of the caption length.
            int ii = SettingsDatabase.INSTANCE.iGetMaxCaptionLength(iFontSizeCAT);

            if (iFontSizeCAT == 0) {
                ii = SettingsDatabase.INSTANCE.getMaxArticleTextLength();
            }

            if (bForcedFontSize) {
                paint.getTextBounds(strBuffer1, 0, ii, rctBounds);
            } else {
                paint.getTextBounds(strBuffer1, 0, iMin, rctBounds);
            }

            int iTableRowWidth = getWidth();
            int iTableRowHeight = getHeight();

            // Forced mode ignores the view's own size and uses a share of the screen; e.g.
            // category 0 on a 1080 × 1920 screen gives 360 × 240.
            if (bForcedFontSize) {
                WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
                Display d = wm.getDefaultDisplay();
                DisplayMetrics dm = new DisplayMetrics();

                d.getMetrics(dm);

                iTableRowWidth = (int)((float)dm.widthPixels / (float)Constants.CAPTION_CATX_HORIZONTALVAL[iFontSizeCAT]);
                iTableRowHeight = (int)((float)dm.heightPixels / (float)Constants.CAPTION_CATX_VERTICALVAL[iFontSizeCAT]);
            }

            float fXRatio = iTableRowWidth / (float) rctBounds.width();
            float fYRatio;

            // Non-forced mode spreads the height across iMaxTextLinesY lines; e.g. height 60,
            // bound height 18 and 2 lines give 60 / 36 ≈ 1.67, which beats a width ratio of 2.0 as
            // the smaller.
            if (bForcedFontSize) {
                fYRatio = (float) iTableRowHeight / (rctBounds.height());
            } else {
                fYRatio = iTableRowHeight / ((float) (rctBounds.height()) * iMaxTextLinesY);
            }

            if (fXRatio > fYRatio) {
                fScale = fYRatio;
            } else {
                fScale = fXRatio;
            }
        } catch (Exception e) {
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }
    }

    public void setiCustomID(int iCustomID) {
        this.iCustomID = iCustomID;
    }

    public int getiMaxTextLengthX() {
        return iMaxTextLengthX;
    }

    public void setiMaxTextLengthX(int iMaxTextLength) {
        this.iMaxTextLengthX = iMaxTextLength;
    }

    public boolean isIsSelected() {
        return bIsSelected;
    }

    public void setIsSelected(boolean _bIsSelected) {
        this.bIsSelected = _bIsSelected;
    }

    public boolean isAutomaticallyAdjustFontColor() {
        return bAutomaticallyAdjustFontColor;
    }

    public void setAutomaticallyAdjustFontColor(boolean _bAutomaticallyAdjustFontColor) {
        this.bAutomaticallyAdjustFontColor = _bAutomaticallyAdjustFontColor;
    }

    public int getiMaxTextLengthY() {
        return iMaxTextLinesY;
    }

    public void setiMaxTextLengthY(int iMaxTextLengthY) {
        this.iMaxTextLinesY = iMaxTextLengthY;
    }
}
