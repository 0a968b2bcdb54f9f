/*
 * Draws a button caption on its own, one line at a time, with one font size scaled so that a
 * sample of capital letters fits the view. When the size is forced, the sample must instead fit a
 * box derived from the display size and a category index. The caption comes either from
 * setStrTextBeforeResize or from the forced text read from layout attributes, and is split into
 * strSplit. CalculateFontSize measures the sample at 20 px and stores the smaller of the width and
 * height ratios in fScale. GetEffectiveFontSize turns fScale into the drawing size, and onDraw
 * recalculates the scale before it paints each line centred. Disabling swaps in a light grey
 * caption and a fixed background; enabling restores the background.
 */
package com.alriza.mpluskassa.CustomWidgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alriza.mpluskassa.DataClasses.Constants;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.R;

// Button met auto font size
public class CustomButton extends Button {
	private Paint mTextPaint;
	Rect Bounds;
	/**
	 * Caption lines painted by onDraw; over-long lines are cut in place there, so the cut stays
	 * until the text is split again.
	 */
	String[] strSplit;
	private String strTextBeforeResize;
    /**
     * Number of sample letters measured for the width fit; CalculateFontSize caps it at 25.
     */
    private int iMaxTextLengthX;
    /**
     * Lines the view height must hold in non-forced mode; 0 makes the height ratio infinite, so
     * the width ratio decides.
     */
    private int iMaxTextLinesY;
    
    /**
     * The 26-letter sample that is measured for fitting; onDraw also uses its length as the limit
     * for one caption line.
     */
    String strBuffer1;

    /**
     * Last colour given to setBackgroundColor and the input to ContrastColor; 0 until that is
     * called.
     */
    private int iCurrentBackGroundColor;
    private boolean bIsSelected;
    private boolean bAutomaticallyAdjustFontColor;

    private float fFontSize;
	/**
	 * Factor from CalculateFontSize by which the 20 px test size is multiplied.
	 */
	private float fScale;
	
	// Method of payment (indien van toepassing)
	private String strPaymentMethod;
	
	// Indien gebruikt als geselecteerde button dan is hier een ID ngevuld
	private int iCustomID;

	// When drawing the button, should the custom background also be drawn?
	private boolean bDrawCustomBackground;
	// When drawing the button, if bDrawCustomBackground == true, what's the color?
	private int iCustomBackgroundColor;

    private boolean bReturnFontSize_UponDraw;

    private boolean bForcedFontSize;
    /**
     * Index into the Constants caption arrays and iGetMaxCaptionLength; -1 means no category.
     */
    private int iFontSizeCAT;
    /**
     * Caption used in forced mode; while null, onDraw stops right after the base Button drawing.
     */
    private String strForcedText;

    private final int iTestFontSize = 20;

	private Context mContext;

	public CustomButton(Context context) {
		super(context);
        mContext = context;
        bForcedFontSize = false;
        iFontSizeCAT = -1;
        // Nothing else in this class assigns strForcedText, so a button built this way never gets
        // the custom caption painting.
        strForcedText = null;

		Initialize();
	}

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);

        // Runs before mContext is assigned, which is why loadStateFromAttrs uses getContext().
        loadStateFromAttrs(attrs);

		mContext = context;
		Initialize();
	}

	public CustomButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

        loadStateFromAttrs(attrs);

		mContext = context;
		Initialize();
	}

    private void loadStateFromAttrs(AttributeSet attrs) {
        if(attrs != null) {
            TypedArray localTypedArray = null;
            try {
                // Index 0 is the category (default -1), 1 the forced flag (default false), and 2
                // the forced text; a missing text becomes "" so that onDraw still paints.
                localTypedArray = getContext().obtainStyledAttributes(attrs, R.styleable.customcontrol);
                bForcedFontSize = localTypedArray.getBoolean(1, false);
                iFontSizeCAT = localTypedArray.getInt(0, -1);
                strForcedText = localTypedArray.getString(2);
                if(strForcedText == null)
                    strForcedText = "";
            } finally {
                // Recycled in finally, so the array is released even when a read throws.
                if(localTypedArray != null)
                    localTypedArray.recycle();
            }
        }
    }

    // Iemand wil geforceede tekstgrootte/een geforceerde tekst...
    public void ForceFontSize(int iThisCAT) {
        try {
            // No range check: the category must be a valid index into the Constants caption
            // arrays, which are read on the next draw.
            iFontSizeCAT = iThisCAT;
            bForcedFontSize = true;
        }
        catch(Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
    }

    // Opnieuw vrijwaren, terug willen naar automatische tekstgrootte
    public void UnForceFontSize() {
        bForcedFontSize = false;
        iFontSizeCAT = -1;
    }

	private void Initialize() {
		try {
            mTextPaint = new Paint();
            Bounds = new Rect();

            bDrawCustomBackground = false;

            bAutomaticallyAdjustFontColor = false;
            iCurrentBackGroundColor = 0;

            bReturnFontSize_UponDraw = false;
		}
		catch(Exception E) {
			SettingsDatabase.INSTANCE.logStacktrace(E);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
    	try {
            // The non-forced scale depends on getWidth and getHeight, so it has to follow every
            // size change.
            CalculateFontSize();
    	}
    	catch(Exception E) {
    		SettingsDatabase.INSTANCE.logStacktrace(E);
    	}
	}

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (bIsSelected)
        {
        }
        return drawableState;
    }

    public String getStrTextBeforeResize() {
		return strTextBeforeResize;
	}

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
    }

	public void setStrTextBeforeResize(String strTextBeforeResize, int iMaxTextLengthX, int iMaxTextLengthY) {
    	try {
            // A null text is logged and leaves the earlier text, limits and lines unchanged.
            if(strTextBeforeResize == null)
                throw new Exception();

            this.strTextBeforeResize = strTextBeforeResize;
            this.iMaxTextLengthX = iMaxTextLengthX;
            this.iMaxTextLinesY = iMaxTextLengthY;

            if(strTextBeforeResize == null)
                this.strTextBeforeResize = "";

                // These lines are drawn only while the size isn't forced; forced mode resplits
                // strForcedText on each draw.
                strSplit = this.strTextBeforeResize.split("\n");
		}
		catch(Exception E) {
			SettingsDatabase.INSTANCE.logStacktrace(E);
		}
	}

    // Zwart of wit, afhankelijk van de helderheid van de achtergrondkleur
    private int ContrastColor(int iColor) {
        // Inverted weighted brightness from 0 to 1. Yellow (255,255,0) gives a ≈ 0.11, so black;
        // navy (0,0,128) gives a ≈ 0.94, so white.
        double a = 1 - (0.299 * Color.red(iColor) + 0.587 * Color.green(iColor) + 0.114 * Color.blue(iColor)) / 255;
        int d = a < 0.5 ? 0 : 255;
        return Color.rgb(d, d, d);
    }

    @Override
    public void setBackgroundColor(int c) {
        super.setBackgroundColor(c);
        try {
            // Stored so that ContrastColor can pick a caption colour when automatic font colour is
            // on.
            iCurrentBackGroundColor = c;
        } catch(Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
    }

    private int GetCurrentBackgroundColor() {
        try {
            return iCurrentBackGroundColor;
        }
        catch(Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
            return Color.WHITE;
        }
    }

	@Override
	protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
		try {
            if(strForcedText == null) { // Nog niet zover, boys!
                return;
            }

            // In forced mode the lines come from strForcedText, replacing what
            // setStrTextBeforeResize split.
            if(bForcedFontSize == true) {
                // Ik wil de tekst op deze manier uitsplitsen
                strSplit = strForcedText.split("\n");
            }

            // Also makes strBuffer1 non-null before the length check below.
            CalculateFontSize();

            if(bDrawCustomBackground == true) {
                mTextPaint.setColor(iCustomBackgroundColor);
                // Drawn after super.onDraw, so it covers the base drawing, and before the text, so
                // the caption stays on top; inset 3 px at top and left, 6 px at right and bottom,
                // corner radius 3.
                canvas.drawRoundRect(new RectF(3, 3, canvas.getWidth() - 6, canvas.getHeight() - 6), 3, 3, mTextPaint);
            }

            float fontSize = GetEffectiveFontSize();

            mTextPaint.setTextSize(fontSize);
            mTextPaint.setColor(getCurrentTextColor());
            mTextPaint.setAntiAlias(true);

            if(bAutomaticallyAdjustFontColor == true) {
                // Black or white replaces the text colour, depending on the stored background.
                mTextPaint.setColor(ContrastColor(GetCurrentBackgroundColor()));
            }

            if(strSplit!=null) {
                for(int iCount = 0; iCount < strSplit.length; iCount++) {
                    mTextPaint.getTextBounds(strSplit[iCount], 0, strSplit[iCount].length(), Bounds);
                    if(strTextBeforeResize != null || bForcedFontSize == true) {
                        // Bounds.top is negative above the baseline, so fTop is half the glyph
                        // height; adding it lowers the baseline so that the line centres on its
                        // slot.
                        float fTop = (float) Bounds.top / -1 / 2;
                        // The height is split into n+1 equal steps: a height of 90 with 2 lines
                        // gives 30, with line centres at 30 and 60.
                        float fPartial = (float) getHeight() / ((float) strSplit.length + 1);
                        float fYPos = ((float) (iCount + 1) * fPartial) + fTop;
                        // A line longer than the sample is cut to 25 characters and measured
                        // again, so that the centring uses the cut width.
                        if(strSplit[iCount].length() > strBuffer1.length()) {
                            strSplit[iCount] = strSplit[iCount].substring(0, strBuffer1.length() - 1);
                            mTextPaint.getTextBounds(strSplit[iCount], 0, strSplit[iCount].length(), Bounds);
                        }
                        canvas.drawText(strSplit[iCount] + "", (int) ((float) (getWidth() - Bounds.width()) / 2), (int) fYPos, mTextPaint);
                    }
                    else {
                        // Caught below and logged, so nothing more is painted when there is
                        // neither a caption nor forced mode.
                        throw new Exception("this.strTextBeforeResize == null && bForcedFontSize == false");
                    }
                }
            }
		}
		catch(Exception E) {
			SettingsDatabase.INSTANCE.logStacktrace(E);
		}
	}

    public float GetEffectiveFontSize() {
        float fontSize;
        if(bForcedFontSize == false) {
            // With fScale 2 this gives 20 × 2 × 0.9 = 36 px.
            fontSize = (iTestFontSize * fScale * 0.9f);
        }
        else
        {
            // Forced mode uses the category's fraction from Constants instead of 0.9.
            fontSize = (iTestFontSize * fScale * Constants.CAPTION_CATX_FRACTOIN[iFontSizeCAT]);
        }
        return fontSize;
    }

    // Initialiseer fFontSize (dat ik ruim beneden de maximumgrootte zit)
    public void CalculateFontSize() {
        try {
            if (strBuffer1 == null)
                strBuffer1 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

            // Even heel klein beginnen (voorlopig), anders gebeuren er dingen die ik niet wil
            fFontSize = iTestFontSize;

            Paint mTestPaint = new Paint();
            // Every measurement happens at 20 px, so the ratios below scale up from 20 px.
            mTestPaint.setTextSize((int) fFontSize);

            if (Bounds == null)
                Bounds = new Rect();

            int iMaxTextLength;
            int iMaxCaptionLength = SettingsDatabase.INSTANCE.iGetMaxCaptionLength(iFontSizeCAT);
            if (bForcedFontSize == false) {

                // Measures the first min(iMaxTextLengthX, 25) letters of the sample.
                iMaxTextLength = Math.min(iMaxTextLengthX, strBuffer1.length() - 1);
                mTestPaint.getTextBounds(strBuffer1, 0, iMaxTextLength, Bounds);
            }
            else {
                mTestPaint.getTextBounds(strBuffer1, 0, SettingsDatabase.INSTANCE.iGetMaxCaptionLength(iFontSizeCAT), Bounds);
            }

            int iTableRowWidth = this.getWidth();
            int iTableRowHeight = this.getHeight();
            // The target box comes from the display size divided by the category's constants, not
            // from the view's own size.
            if (bForcedFontSize == true) {
                // Breedte en hoogte van de rechthoek uitrekenen uit de schermgrootte en de gekozen geforceerde tekstgrootte
                WindowManager wm = (WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                DisplayMetrics dm = new DisplayMetrics();
                display.getMetrics(dm);

                iTableRowWidth = (int) ((float) dm.widthPixels / Constants.CAPTION_CATX_HORIZONTALVAL[iFontSizeCAT]);
                iTableRowHeight = (int) ((float) dm.heightPixels / Constants.CAPTION_CATX_VERTICALVAL[iFontSizeCAT]);
            }

            // A sample 100 wide and 15 high in a 200×90 view with 2 lines gives fX = 2 and fY =
            // 90/30 = 3, so fScale = 2.
            float fXRatio = (float) iTableRowWidth / (float) Bounds.width();

            float fYRatio;
            if (bForcedFontSize == true) {
                // Forced mode fits one line's height, not iMaxTextLinesY lines.
                fYRatio = (float) iTableRowHeight / (float) Bounds.height();
            } else {
                fYRatio = (float) iTableRowHeight / ((float) Bounds.height() * iMaxTextLinesY);
            }

            // Nu zou ik hiermee mijn font moeten kunnen resizen
            if (fXRatio > fYRatio) {
                this.fScale = fYRatio;
            } else {
                this.fScale = fXRatio;
            }
        } catch (Exception e) {
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }
    }

    public int getCustomID() {
        return iCustomID;
    }

    public void setCustomID(int iCustomID) {
        this.iCustomID = iCustomID;
    }

    public String getPaymentMethod() {
        return strPaymentMethod;
    }

    public void setPaymentMethod(String strPaymentMethod) {
        this.strPaymentMethod = strPaymentMethod;
    }

    public int getMaxTextLengthX() {
        return iMaxTextLengthX;
    }

    public void setiMaxTextLengthX(int iMaxTextLength) {
        this.iMaxTextLengthX = iMaxTextLength;

        // Recomputed at once because the width fit depends on this count.
        CalculateFontSize();
    }

    // Standaard: 'Niet geselecteerd'
    public boolean isIsSelected() {
        return bIsSelected;
    }

    @Deprecated
    // Doet nog niet werkerleijk
    public void setIsSelected(boolean bIsSelected) {
        this.bIsSelected = bIsSelected;
    }

    public boolean isAutomaticallyAdjustFontColor() {
        return bAutomaticallyAdjustFontColor;
    }

    public void setAutomaticallyAdjustFontColor(boolean bAutomaticallyAdjustFontColor) {
        this.bAutomaticallyAdjustFontColor = bAutomaticallyAdjustFontColor;
    }

    public int getMaxTextLengthY() {
        return iMaxTextLinesY;
    }

    public void setMaxTextLengthY(int iMaxTextLengthY) {
        this.iMaxTextLinesY = iMaxTextLengthY;

        // Recomputed at once because the height fit depends on this line count.
        CalculateFontSize();
    }

    public boolean isDrawCustomBackground() {
        return bDrawCustomBackground;
    }

    public void setDrawCustomBackground(boolean bDrawCustomBackground) {
        this.bDrawCustomBackground = bDrawCustomBackground;
    }

    public int getCustomBackgroundColor() {
        return iCustomBackgroundColor;
    }

    public void setCustomBackgroundColor(int iCustomBackgroundColor) {
        this.iCustomBackgroundColor = iCustomBackgroundColor;
    }

    private String strOriginalForcedText;
    Drawable drwOriginalBackground;
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if(enabled == false) {
            if (strOriginalForcedText == null)
                strOriginalForcedText = strForcedText;
            setTextColor(Color.LTGRAY);
            // The background is saved only on the first disable, so repeated calls don't overwrite
            // it with the replacement; a button without a background gets none.
            if (drwOriginalBackground == null) {
                drwOriginalBackground = getBackground();
                if(drwOriginalBackground != null)
                    setBackgroundResource(R.drawable.act_cmdokay);
            }
        }
        else { // Switching back on
            if(strOriginalForcedText != null) {
                strOriginalForcedText = null;
            }
            // Enabling always sets white, whatever the colour was before disabling.
            setTextColor(Color.WHITE);
            if(drwOriginalBackground != null) {
                // setBackground exists from API 16; older versions need setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= 16)
                    setBackground(drwOriginalBackground);
                else
                    setBackgroundDrawable(drwOriginalBackground);
                drwOriginalBackground = null;
            }
        }
    }
}
