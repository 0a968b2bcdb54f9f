package nl.alriza.mpluskassa.SurfaceViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import nl.alriza.mpluskassa.DataClasses.ButtonInfo;
import nl.alriza.mpluskassa.DataClasses.LayoutMainGroup;
import nl.alriza.mpluskassa.DataClasses.LayoutSubGroup;
import nl.alriza.mpluskassa.DataClasses.MplusArticle;
import nl.alriza.mpluskassa.DataClasses.StoreButton;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Hulpfuncties;
import nl.alriza.mpluskassa.R;

/**
 * Surface view voor weergeven van artikelen (als knoppen).
 */
public class ShowArticles_SurfaceView  extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * -1 means not yet computed. It is set once, from the first button size in onDraw. A failed
	 * calculation also returns -1, so it is tried again on the next draw.
	 */
	float fRatio = -1;

	/** Basis lettergrootte (wordt vermenigvuldigd met <i>fRatio</i>) */
	float fFontSize = 20.0f;

	/** Boolean die aangeeft of ook <B>tijdens</B> de <i>onDraw</i> in bitmap moet worden geschreven*/
	boolean bBuffered;
	/** Interne bitmap om in te schrijven tijdens {@link #onDraw(Canvas)}. */
	Bitmap bmBuffer;

	/** Maximale afmeting (in gebruikte pixels; "virtueel gezien") van het scherm */
	int iMaxHeight = 0;
	/** Afmeting (in gebruikte pixels) van het scherm (voor zover zichtbaar) */
	int iHeight = 0;
	/** Afmeting (in gebruikte pixels) van een knop (breedte) */
    float fButtonWidth = -1;
	/** Afmeting (in gebruikte pixels) van een knop (hoogte) */
	float fButtonHeight = -1;

	/** Benodigd object voor het daadwerkelijk tekenen */
	SurfaceHolder  holder;

	/** Num. current main group */
	int iCurrentMainGroup;
	/** Num. current sub group */
	int iCurrentSubGroup;

	/** Paint object to use for everything */
	Paint mPaint;
	
	/** Source rectangle */
	Rect srcRect = null;
	/** Destination rectengle */
	RectF dstRectF = null;

	/** Surface verticale "scrolloffset" */
	float fOffsetY = 0.0f;

	@Deprecated
	@SuppressWarnings("deprecation")
	public ShowArticles_SurfaceView(Context context) {
		super(context);
		initialize(context);
	}

	@Deprecated
	@SuppressWarnings("deprecation")
	public ShowArticles_SurfaceView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    initialize(context);
	}

	/**
	 * Width is capped at 50. The ratio is the smaller of the width fit (up to 12 sample
	 * characters) and the height fit (lines ends as 3 in every case), then scaled by the font size
	 * percentage. Example: width 40, sample 120 wide gives 0.33; height 90, text height 15, 3
	 * lines gives 2; at 100% the result is 0.33.
	 */
	private float calculateFontSizeRatio(float boxWidth, float boxHeight) {
		float xRat;
		float yRatio;
		float fRatio;
		int lines;
		if (boxWidth > 50.0f) {
			boxWidth = 50.0f;
		}
		try {
			Paint paint = new Paint();
			paint.setTextSize((int) fFontSize);
			Rect rect = new Rect();
			paint.getTextBounds("ABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZ", 0, Math.min(12, Math.min(SettingsDatabase.INSTANCE.getMaxArticleTextLength(), 51)), rect);
			xRat = boxWidth / rect.width();
			lines = Math.min(3, SettingsDatabase.INSTANCE.getMaxArticleTextLines());
			if(lines < 3){ lines = 3; }
			yRatio = boxHeight / ((float) rect.height() * lines);
			if(xRat > yRatio){
				fRatio = yRatio;
			}else{
				fRatio = xRat;
			}
			fRatio = fRatio / 100f * SettingsDatabase.INSTANCE.getFontsizePercentage();
			return fRatio;
		} catch (Exception e) {
			SettingsDatabase.INSTANCE.logStacktrace(e);
			return -1;
		}

	}

	public ButtonInfo getArticleAtLocation(float x, float y) {
		int iNumMainGroups;
		int iNumSubGroups;
		int iMainGroupRows;
		int iSubGroupRows;
		int iButtonsColumns;
		int iButtonsRows;

		int iColumn;
		int iRow;
		ButtonInfo btnInfo;
		int iNr;

		LayoutSubGroup tmpLayoutSubGrp;

		// Adds the scroll offset, so the touch position is in content coordinates.
		y += fOffsetY;
		
		try{
			
			int iWidth = getWidth();
			iHeight = getHeight();
			
			int iSelMainGroup = SettingsDatabase.INSTANCE.getSelectedMainGroup();
			int iSelSubGroup = SettingsDatabase.INSTANCE.getSelectedSubGroup();

			iNumMainGroups = SettingsDatabase.INSTANCE.getStoredButtonLayout().getMainGroupCount();
			iMainGroupRows = SettingsDatabase.INSTANCE.getStoredButtonLayout().getMainGroupRowCount();
			// Group rows are hidden with the same rules as onDraw, so touched rows line up with
			// drawn rows.
			if(iNumMainGroups<=1){
				iMainGroupRows=0;
			}

			iNumSubGroups = SettingsDatabase.INSTANCE.getStoredButtonLayout().getMaxSubGroupCount();
			iSubGroupRows = SettingsDatabase.INSTANCE.getStoredButtonLayout().getSubGroupRowCount();
			if(iNumMainGroups<=1 && iNumSubGroups<=1){
				iSubGroupRows=0;
			}

			iButtonsColumns = SettingsDatabase.INSTANCE.getStoredButtonLayout().getButtonColumnCount();
			iButtonsRows = SettingsDatabase.INSTANCE.getStoredButtonLayout().getButtonRowCount();

			// stel breedte en hoogte knoppen in:
			if(fButtonWidth == -1) {
				fButtonWidth = (float) iWidth / (float) (iButtonsColumns);
				if (fButtonWidth <= 0) {
					fButtonWidth = 1;
				}
			}
			if(fButtonHeight == -1) {
				// When fewer rows are visible than the layout has, height is divided by the
				// visible rows and the rest is scrolled. Example: height 800, 1 main row, 1 sub
				// row, 6 button rows, 2 visible gives 800/4 = 200 instead of 800/8 = 100.
				fButtonHeight = (float)iHeight / (float)(iMainGroupRows + iSubGroupRows +  iButtonsRows) ;
				if(SettingsDatabase.INSTANCE.getVisibleBtnRows() < iButtonsRows){
					fButtonHeight = (float)iHeight / (float)(iMainGroupRows + iSubGroupRows + SettingsDatabase.INSTANCE.getVisibleBtnRows());
				}
				if (fButtonHeight <= 0) {
					fButtonHeight = 1;
				}
			}

			iColumn = (int) (x / fButtonWidth);
			iRow = (int) (y / fButtonHeight);
			tmpLayoutSubGrp = SettingsDatabase.INSTANCE.getStoredButtonLayout().getMainGroup(iSelMainGroup).getSubGroup(iSelSubGroup);
			btnInfo = new ButtonInfo();

			// Rows form three bands from the top: main groups (type 4), sub groups (type 5),
			// buttons (type 6). An index of -1 leaves the ButtonInfo type unset. Any exception
			// returns null.
			if(iRow < iMainGroupRows){ //hoofdgroep
				iNr = SettingsDatabase.INSTANCE.getStoredButtonLayout().getMainGroupIndex(iColumn, iRow);
				if(iNr != -1) {
					btnInfo.setType(4);
					btnInfo.setArticleNr(iNr);
				}
			}else if(iRow < (iMainGroupRows + iSubGroupRows)){
				//subgroup
				iNr = SettingsDatabase.INSTANCE.getStoredButtonLayout().getSubGroupIndex(iSelMainGroup, iColumn, iRow-iMainGroupRows);
				if(iNr != -1) {
					btnInfo.setType(5);
					btnInfo.setArticleNr(iNr);
				}
			}else{
				//knop uit subgroup
				btnInfo.setType(6);
				// The row is made relative to the buttons band.
				StoreButton tmpBtn = tmpLayoutSubGrp.getButton(iColumn, (iRow-iMainGroupRows-iSubGroupRows));
				btnInfo.setArticleNr(tmpBtn.getArticleNumber());
				btnInfo.setText(tmpBtn.getLabel());
				btnInfo.setAskForText(tmpBtn.isAskForText());
				btnInfo.setIsPreparationMethod(tmpBtn.isPreparationMethod());
				btnInfo.setIsTableComment(tmpBtn.isTableComment());
			}
			return btnInfo;

		} catch (Exception e) {
			SettingsDatabase.INSTANCE.logStacktrace(e);
			return null;
		}
	}

	/**
	 * Initialiseer het surface object
	 * @param ctx Context
	 * @return 0 = OK, anders een fout
	 */
	@Deprecated
	public int initialize(Context ctx){
		try{
			//Bitmap buffering uitgeschakeld
			bBuffered = false;
		    //Surfaceview klaarmaken voor gebruik
	    	holder = getHolder();
	    	// Always returns 0, even when setup throws.
	    	holder.addCallback(this);
	    	if(mPaint == null) {
				mPaint = new Paint();
			}
		}catch(Exception e){
			SettingsDatabase.INSTANCE.logStacktrace(e);
		}
		return 0;
	}

	
	@Override
	public void onDraw(Canvas canvas) {
		int iNumMainGroups;
		int iNumSubGroups;
		int iMainGroupRows;
		int iSubGroupRows;
		int iButtonsColumns;
		int iButtonsRows;
		int iActiveButtonRows;
		
		try{
			//Indien we het buffer-bitmap moeten gebruiken en deze bestaat, dan deze tekenen (indien al aangemaakt)
	    	if (bBuffered && bmBuffer != null) {
	    		if(srcRect == null) {
					srcRect = new Rect(0, 0, bmBuffer.getWidth(), bmBuffer.getHeight());
				}
	    		if(dstRectF == null) {
					dstRectF = new RectF(0f, 0f, (float) canvas.getWidth(), (float) canvas.getHeight());
				}
				canvas.drawBitmap(bmBuffer, srcRect, dstRectF, mPaint);
	    		return;
	    	}

			iCurrentMainGroup = SettingsDatabase.INSTANCE.getSelectedMainGroup();
			iCurrentSubGroup = SettingsDatabase.INSTANCE.getSelectedSubGroup();

			iNumMainGroups = SettingsDatabase.INSTANCE.getStoredButtonLayout().getMainGroupCount();
			iNumSubGroups = SettingsDatabase.INSTANCE.getStoredButtonLayout().getMaxSubGroupCount();
			
			int iWidth = getWidth(); //note: this belongs to *this* (!) surfaceview --> so is NOT the width and height of single elements drawn to this view!!!!
			iHeight = getHeight();

			iMainGroupRows = SettingsDatabase.INSTANCE.getStoredButtonLayout().getMainGroupRowCount();
			if(iNumMainGroups<=1){
				iMainGroupRows=0;
			}
			iSubGroupRows = SettingsDatabase.INSTANCE.getStoredButtonLayout().getSubGroupRowCount();
			if(iNumMainGroups<=1 && iNumSubGroups<=1){
				iSubGroupRows=0;
			}

			iButtonsColumns = SettingsDatabase.INSTANCE.getStoredButtonLayout().getButtonColumnCount();
			iButtonsRows = SettingsDatabase.INSTANCE.getStoredButtonLayout().getButtonRowCount();
			iActiveButtonRows = SettingsDatabase.INSTANCE.getStoredButtonLayout().getActiveButtonRowCount(iCurrentMainGroup, iCurrentSubGroup);
			
			// stel breedte en hoogte knoppen in:
			fButtonWidth = (float)iWidth / (float)(iButtonsColumns); // afronden naar onder doen we zelf
			if(fButtonWidth <= 0) fButtonWidth = 1; // voorkom deling door 0

			fButtonHeight = (float)iHeight / (float)(iButtonsRows + iMainGroupRows + iSubGroupRows);
			if(SettingsDatabase.INSTANCE.getVisibleBtnRows() < iButtonsRows){
				fButtonHeight = (float)iHeight / (float)(iMainGroupRows + iSubGroupRows + SettingsDatabase.INSTANCE.getVisibleBtnRows());
			}

			if(fButtonHeight <= 0) fButtonHeight = 1; // voorkom deling door 0
			
			// Scroll range uses only the active button rows of the current group. It is clamped
			// before drawing, so the offset used below is always within range.
			iMaxHeight = (int)((iMainGroupRows + iSubGroupRows +  iActiveButtonRows) * fButtonHeight); // afronden naar onder doen we zelf
			limitOffsetY();
			
			// Bepaal fRatio eenmalig:
			if(fRatio == -1) {
				fRatio = calculateFontSizeRatio(fButtonWidth, fButtonHeight);
			}

			float fTextSize = fFontSize * fRatio;
			mPaint.setTextSize(fTextSize);
			
			Rect rect = new Rect();
			// The height of "A" is passed to drawButton as the line height.
			mPaint.getTextBounds("A", 0, 1, rect);
			int iTxtBoundsHeight = rect.height();

			MplusArticle tmpArt;

			LayoutMainGroup tmpMainGrp;

			LayoutSubGroup tmpLayoutSubGrp;
			
			StoreButton tmpBtn;

			// Y-positie van de bovenkant (gecorrigeerd voor de scrolloffset)
			float fAbsStartPos = 0 - fOffsetY;
			// Y-positie van de onderkant van de tot nu toe getekende knoppen
			float fAbsEndPos = 0 - fOffsetY;
			float fBtnStartPos;
			float fBtnEndPos;

			String sText;
			int iBtnColor;
			int iBtnColorDarker;
			int iBtnColumn;
			int iBtnRow;

			if(iNumMainGroups > 1) {
				for (int iGrp = 0; iGrp < iNumMainGroups; iGrp++) {
					tmpMainGrp = SettingsDatabase.INSTANCE.getStoredButtonLayout().getMainGroup(iGrp);
					sText = tmpMainGrp.getLabel();
					if (sText.length() == 0) {
						sText = getContext().getString(R.string.main_group) + "\n" + (iGrp + 1);
					}
					mPaint.setColor(Color.BLUE);
					iBtnColumn = tmpMainGrp.getColumn();
					iBtnRow = tmpMainGrp.getRow();

					// Main group buttons are placed by their own row. fAbsEndPos tracks the lowest
					// bottom so sub groups start below it.
					fBtnStartPos = fAbsStartPos + ((iBtnRow) * fButtonHeight);
					fBtnEndPos = fBtnStartPos + fButtonHeight;

					if (fAbsEndPos < fBtnEndPos) {
						fAbsEndPos = fBtnEndPos;
					}
					boolean needDarkerBorder = (iCurrentMainGroup == iGrp) ? true : false;

					iBtnColor = tmpMainGrp.getColorNormal();
					iBtnColorDarker = tmpMainGrp.getColorNormalDarker();
					drawButton((int) (iBtnColumn * fButtonWidth), (int) (fBtnStartPos), (int) fButtonWidth,
							(int) fButtonHeight, sText, iBtnColor, iBtnColorDarker,
							iTxtBoundsHeight, fTextSize, canvas, mPaint, needDarkerBorder);
				}
			}
			tmpMainGrp = SettingsDatabase.INSTANCE.getStoredButtonLayout().getMainGroup(iCurrentMainGroup);
			if(iNumMainGroups > 1 || iNumSubGroups > 1) {
				float fSubGrpEndPos = fAbsEndPos;
				for (int iSubGrp = 0; iSubGrp < tmpMainGrp.getSubGroupCount(); iSubGrp++) {
					tmpLayoutSubGrp = tmpMainGrp.getSubGroup(iSubGrp);
					sText = tmpLayoutSubGrp.getCaption();
					if (sText.length() == 0) {
						sText = getContext().getString(R.string.sub_group) + "\n" + (iSubGrp + 1);
					}
					//"pos" van drawbutton:
					iBtnColumn = tmpLayoutSubGrp.getColumn();
					iBtnRow = tmpLayoutSubGrp.getRow();
					// Sub groups are placed below the main groups. fSubGrpEndPos then becomes the
					// start of the article buttons.
					fBtnStartPos = fAbsEndPos + (iBtnRow * fButtonHeight);
					fBtnEndPos = fBtnStartPos + fButtonHeight;
					if (fSubGrpEndPos < fBtnEndPos) {
						fSubGrpEndPos = fBtnEndPos;
					}
					iBtnColor = tmpMainGrp.getSubGroup(iSubGrp).getColorNormal();
					iBtnColorDarker = tmpMainGrp.getSubGroup(iSubGrp).getColorNormalDarker();
					drawButton((int) (iBtnColumn * fButtonWidth), (int) fBtnStartPos, (int) fButtonWidth,
							(int) fButtonHeight, sText,
							iBtnColor, iBtnColorDarker,
							iTxtBoundsHeight, fTextSize,
							canvas, mPaint, iCurrentSubGroup == iSubGrp ? true : false);
				}
				fAbsEndPos = fSubGrpEndPos;
			}

			// teken dan de buttons. Hierbij gaan we beginnen met de eerste rij:
			int iCount = 0;
			// Walks the full grid row by row, while GetButton(iCount) reads buttons in stored
			// order. The button at iCount is drawn only when its column and row equal the current
			// cell, and iCount advances only then. So buttons must be stored in row-major order;
			// empty cells are allowed between them.
			for (int iRow = 0; iRow < SettingsDatabase.INSTANCE.getMaxButtonRowCount(); iRow++) {
				for (int iStop = 0; iStop < SettingsDatabase.INSTANCE.getMaxButtonColumnCount(); iStop++) {
					tmpBtn = tmpMainGrp.getSubGroup(iCurrentSubGroup).GetButton(iCount);
					if (tmpBtn != null) {
						sText = tmpBtn.getLabel();
						// Label fallback order: label, article description, "article\n<nr>" for a
						// non-zero number, then "???".
						if (sText.length() == 0) {
							tmpArt = SettingsDatabase.INSTANCE.getArticle(tmpBtn.getArticleNumber());
							if (tmpArt != null) {
								sText = tmpArt.getDescription();
							}
						}
						if (sText.length() == 0) {
							if (tmpBtn.getArticleNumber() != 0) {
								sText = getContext().getString(R.string.article) + "\n" + tmpBtn.getArticleNumber();
							}
						}
						if (sText.length() == 0) {
							sText = "???";
						}

						fBtnStartPos = fAbsEndPos + (tmpBtn.getRow() * fButtonHeight);
						// alleen tekenen als de knop op deze positie hoort
						if (tmpBtn.getColumn() == iStop && tmpBtn.getRow() == iRow) {
							drawButton((int) (tmpBtn.getColumn() * fButtonWidth), (int) fBtnStartPos, (int) fButtonWidth, (int) fButtonHeight, sText, tmpBtn.getNormal(), tmpBtn.getNormalDarker(), iTxtBoundsHeight, fTextSize, canvas, mPaint, false);
							iCount += 1;
						}
					}
				}
			}
			
			//tekenen van de schaduwbalken bij scrollen:
			if(iMaxHeight > iHeight){
				boolean bUpArrow = false;
				boolean bDownArrow = false;
				if(fOffsetY >0) bUpArrow = true;
				if(iHeight + (int)fOffsetY < iMaxHeight) bDownArrow = true;

				double dHeightDrawCorrection = fButtonHeight / 4.0;
				int iHeightDrawCorrection = (int) Math.ceil(dHeightDrawCorrection);
				if(bUpArrow) {
					int iPerc = 100;
					// The top bar fades in over the first 2 * correction pixels. Example: button
					// height 100 gives correction 25; offset 10 gives 10/50 = 20%.
					if(fOffsetY < (2 * iHeightDrawCorrection) ) iPerc = (int)((fOffsetY  / (2.0f * iHeightDrawCorrection)) * 100.0f);
					drawFadeBar(0, 0, getWidth(), iHeightDrawCorrection, true, canvas, mPaint, iPerc);
				}
				if(bDownArrow) {
					int iPerc = 100;
					// The bottom bar fades out over the last 2 * correction pixels. Example:
					// height 800, max 1000, correction 25, offset 180: 980 exceeds 950, so 100 -
					// 30/50*100 = 40%.
					if(iHeight + fOffsetY > iMaxHeight - (2*iHeightDrawCorrection)) iPerc = (int)(100.0f - (((iHeight + fOffsetY - (iMaxHeight - (2*iHeightDrawCorrection)))/ (2.0f * iHeightDrawCorrection)) * 100.0f));
					drawFadeBar(0, iHeight-iHeightDrawCorrection, getWidth(), iHeightDrawCorrection, false, canvas, mPaint, iPerc);
				}
			}
			
			//Drawing cache bouwen (en kunnen hergebruiken) indien gevraagd...
			if (bBuffered && bmBuffer == null) {
				buildDrawingCache();
				bmBuffer = getDrawingCache();	            	
	        }
		} catch (Exception e) {
			SettingsDatabase.INSTANCE.logStacktrace(e);
		}


	}
	 
	//
	// *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** //
	// PRIVATE METHODEN:
	// *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** //
	//
	
	/**
	 * Teken een schaduwbalkje op positie <i>ix, iy</i> en breedte <i>w</i> met hoogte <i>h</i>
	 * @param ix X-positie
	 * @param iy Y-positie
	 * @param w Breedte
	 * @param h Hoogte
	 * @param bTop Indien <b>true</b> dan bovenaan (geleidelijk overgaand naar midden, indien <b>false</b> dan juist <b>onder</b> in het midden)
	 * @param c Canvas
	 * @param p Paint
	 * @param iPerc Percentage (0 - 100)
	 * @throws Exception Foutinfo
	 *  @return 0 = OK, anders een fout
	 */
	private int drawFadeBar(int ix, int iy, int w, int h, boolean bTop, Canvas c, Paint p, int iPerc) throws Exception{
		int iAlpha;
		
		//Als % <0 of >100 dan begrenzen tot 0 resp. 100
		if(iPerc < 0) {
			iPerc = 0;
		}else if(iPerc > 100) {
			iPerc = 100;
		}
		//Perc -> alpha
		int iOrgAlpha = 255;
		// Maps 0..100 to 0..255, rounding up. Example: 50% gives 127.5, so 128.
		double dAlpha = (iPerc * (double)iOrgAlpha) / 100.0;
		iAlpha = (int)Math.ceil(dAlpha);
		
		mPaint.setDither(true);
		mPaint.setAlpha(iAlpha);

		if(bTop) {
			// The rectangle and gradient are built on first use, so the bar keeps its first
			// position and height.
			if(rectTop == null) {
				rectTop = new RectF(ix, iy, ix+w, iy+h);
			}
			if(gradientTop == null) {
				int iColor1 = Color.parseColor("#FF000000");
				int iColor2 = Color.parseColor("#00000000");
				gradientTop = new LinearGradient(ix, iy, ix, iy + h, iColor1, iColor2, Shader.TileMode.CLAMP);

			}
			mPaint.setShader(gradientTop);
			c.drawRect(rectTop, p);
		}else{
			if(rectBottom == null) {
				rectBottom = new RectF(ix, iy, ix+w, iy+h);
			}
			if(gradientBottom == null) {
				int iColor1 = Color.parseColor("#FF000000");
				int iColor2 = Color.parseColor("#00000000");
				gradientBottom = new LinearGradient(ix, iy, ix, iy + h, iColor2, iColor1, Shader.TileMode.CLAMP);

			}
			mPaint.setShader(gradientBottom);
			c.drawRect(rectBottom, p);
		}
		mPaint.setAlpha(iOrgAlpha);

		return 0;
	}


	LinearGradient gradientTop = null;
	LinearGradient gradientBottom = null;

	RectF rectTop = null;
	RectF rectBottom = null;

	/**
	 * Knop tekenen
	 * @param ix X-positie
	 * @param iy Y-positie
	 * @param w Breedte
	 * @param h Hoogte
	 * @param sText Te tonen tekst
	 * @param iBtnColor Kleur knop
	 * @param iBtnColorDarker Donkere helft kleur knop
	 * @param iLineSpacing Line spacing
	 * @param fTextHeight Tekstgrootte (niet gebruikt)
	 * @param c Canvas
	 * @param p Paint
	 * @param bFocus Heeft focus indicator
	 * @return 0 = OK, -1 = fout
	 */
	private int drawButton(int ix, int iy, int w, int h, String sText, int iBtnColor, int iBtnColorDarker, int iLineSpacing, float fTextHeight, Canvas c, Paint p, boolean bFocus){
		p.setDither(true);
		// Leaves 1 px top/left and 2 px right/bottom empty, giving a gap between adjacent buttons.
		int iRight = ix + w - 2;
		int iBottom = iy + h - 2;

		try{
			int iLeft = ix + 1;
			int iTop = iy + 1;
			RectF rect = new RectF(iLeft, iTop, iRight, iBottom);
			RectF rect2 = rect;
			
			if(bFocus) {
				// wit
				p.setShader(null);
				p.setColor(Color.WHITE);

				c.drawRoundRect(rect, 7, 7, p);

				// binnenste deel kleiner, zodat een witte rand overblijft
				rect2.set(iLeft + 3, iTop + 3, iRight - 4, iBottom - 4);

			}

			LinearGradient gradient2;

			gradient2 = new LinearGradient(ix, iy, ix, iBottom, iBtnColor,  iBtnColorDarker, Shader.TileMode.CLAMP);
			p.setShader(gradient2);
			c.drawRoundRect(rect2, 7, 7, p);

			//text
			p.setShader(null);
			p.setColor(Hulpfuncties.getContrastingColor(iBtnColor));
			p.setTextSize(fFontSize * fRatio);
			p.setTextAlign(Paint.Align.CENTER);
			p.setTypeface(Typeface.create("Helvetica", Typeface.BOLD));

			TextPaint textPaint = new TextPaint();
			textPaint.setShader(null);
			textPaint.setColor(Hulpfuncties.getContrastingColor(iBtnColor));
			textPaint.setTextSize(fFontSize * fRatio);
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setTypeface(Typeface.create("Helvetica", Typeface.BOLD));

			String[] lines;
			int iLineHeight = iLineSpacing;
			float fExtraSpacing = 0;
			StaticLayout layout;

			//extra ruimte boven, tussen en onder de regels
			lines = sText.split("\n");
			// Free height is split evenly above, between and below the lines. Example: h 100, line
			// height 20, 2 lines gives 20, so lines start 20 and 60 below iy, minus 3.
			fExtraSpacing = (((float) h) - (iLineHeight * lines.length)) / (float)(lines.length + 1);

			//elke regel apart tekenen via een StaticLayout
			for(int i = 0; i < lines.length; i++){
				String line = lines[i];
				layout = new StaticLayout(line, textPaint, w, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);

				c.save();
				// Moves x to the button centre, because the paint uses centre alignment.
				c.translate((int)(w / 2.0f + ix), (int)((i + 1) * fExtraSpacing + iLineHeight * i) + iy - 3);
				layout.draw(c);
				c.restore();
			}
		
		} catch (Exception e) {
			SettingsDatabase.INSTANCE.logStacktrace(e);
			return -1;
		}
		return 0;
	}

	
	// *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** //
	// OVERRIDDEN METHODEN
	// *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** //
	//
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	public int setManualRedraw(){
		try{
			// By default a SurfaceView does not call onDraw. Clearing willNotDraw lets
			// invalidate() trigger it.
			setWillNotDraw(false);
		}catch(Exception e){
			SettingsDatabase.INSTANCE.logStacktrace(e);
			return -1;
		}
		return 0;
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		//Indien we het buffer-bitmap moeten gebruiken en deze bestaat, dan opruimen:
	   	if (bBuffered && bmBuffer != null) {
    		// Dropping the bitmap makes the next buffered draw rebuild the cache.
    		bmBuffer = null;
    		destroyDrawingCache();
    	}
	}

	/** Initiele Y-positie bij (vertikaal) scrollen. Wordt gebruikt bij bepalen <i>fOffsetY</i> */
	float prevY = -1;
	@Override
	public boolean onTouchEvent (MotionEvent event) {
		float y = event.getY();
		float delta = 0;
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			prevY = y;
		}else if(event.getAction() == MotionEvent.ACTION_MOVE){
			// prevY of -1 means no gesture is in progress, so a move without a preceding down does
			// not scroll.
			if(prevY != -1){
				delta = prevY - y;
			}
			prevY = y;
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			if(prevY != -1){
				delta = prevY - y;
			}
			prevY = -1;
		}
		if(delta != 0){
			// Scrolls 1.5 times the finger distance. Dragging up by 20 adds 30 to the offset.
			fOffsetY = (float)(fOffsetY + (delta * 1.5));
			limitOffsetY();
			invalidate();
		}
		return super.onTouchEvent(event);    
	}
	
	private void limitOffsetY(){
		// Keeps the offset within 0..(iMaxHeight - height). When the content fits, it is always 0.
		if(iMaxHeight > getHeight() ){
			if(fOffsetY < 0){
				fOffsetY = 0;
			}else if(fOffsetY > iMaxHeight - getHeight()){
				fOffsetY = iMaxHeight - getHeight();
			}
		}else{
			fOffsetY = 0;
		}
	}
	
	

}
