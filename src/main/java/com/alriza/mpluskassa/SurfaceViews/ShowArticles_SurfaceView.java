/*
 * Draws a scrollable grid of till buttons and maps touches back to them. The grid has an optional
 * band of main-group buttons, then sub-group buttons for the selected main group, then the article
 * buttons of the selected sub group, all read from SettingsDatabase's stored layout. onDraw
 * derives button size, total content height and the font ratio into fields, and
 * getArticleAtLocation reuses those fields to turn a screen point into a ButtonInfo. fOffsetY is
 * the shared scroll position: onTouchEvent changes it from vertical drags, limitOffsetY clamps it,
 * and onDraw shifts everything up by it.
 */
package com.alriza.mpluskassa.SurfaceViews;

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

import com.alriza.mpluskassa.DataClasses.ButtonInfo;
import com.alriza.mpluskassa.DataClasses.Constants;
import com.alriza.mpluskassa.DataClasses.LayoutMainGroup;
import com.alriza.mpluskassa.DataClasses.LayoutSubGroup;
import com.alriza.mpluskassa.DataClasses.MplusArticle;
import com.alriza.mpluskassa.DataClasses.StoreButton;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.Hulpfuncties;
import com.alriza.mpluskassa.R;

public class ShowArticles_SurfaceView extends SurfaceView implements SurfaceHolder.Callback  {
	SurfaceHolder holder; 
	Paint mPaint;

	int iCurrentMainGroup;
	int iCurrentSubGroup;

	/**
	 * -1 means not yet computed; onDraw retries calculateFontSizeRatio while it is still -1,
	 * including after a failed attempt.
	 */
	float fRatio            = -1;
	float fFontSize         = 20;

	float fOffsetY          = 0;
	/**
	 * -1 until the first draw or touch lookup sets it; onDraw recomputes both sizes on every
	 * unbuffered draw.
	 */
	float fButtonWidth      = -1;
	float fButtonHeight     = -1;
	/**
	 * Full content height in pixels from the last draw; limitOffsetY uses it to stop scrolling
	 * past the end.
	 */
	int iMaxHeight          = 0;
	int iHeight             = 0;
	boolean bBuffered;
	Bitmap bmBuffer;
	Rect srcRect                    = null;
	RectF dstRectF                  = null;

	LinearGradient gradientTop      = null;
	LinearGradient gradientBottom   = null;

	RectF rectTop                   = null;
	RectF rectBottom                = null;
	/**
	 * -1 marks that no drag is in progress, so the first MOVE after an UP produces no scroll.
	 */
	float prevY                     = -1;

	@Deprecated
	public ShowArticles_SurfaceView(Context context) {
		super(context);
		initialize(context);
	}

	@Deprecated
	public ShowArticles_SurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	/**
	 * Returns a scale factor for fFontSize so that a short sample of text fits one button. The
	 * width is capped at 50, so wide buttons do not get larger text. Example: capped width 50 over
	 * a measured width of 100 gives 0.5; height 90 over 15*3 gives 2; the smaller value, 0.5, at
	 * an 80 percent font setting becomes 0.4. Any exception returns -1.
	 */
	private float calculateFontSizeRatio(float fWidth, float fHeight) {
		// Calculate the most optimal ratio between the screen resolution and the specific device resolution
		if(fWidth>50) {
			fWidth = 50;
		}

		Paint paint_measure = new Paint();
		paint_measure.setTextSize((int) fFontSize);

		Rect bounds = new Rect();
		float fRetVal;
		try {
			String strBuffer = "ABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZ";
			int iMin = Math.min(SettingsDatabase.INSTANCE.getMaxArticleTextLength(), strBuffer.length() - 1);
			// At most 12 sample characters are measured, whatever the text-length setting allows.
			iMin = Math.min(12, iMin);
			paint_measure.getTextBounds(strBuffer, 0, iMin, bounds);
			float fXRatio = fWidth / bounds.width();


			// The min and the following floor together always leave iLines at 3, so the height is
			// shared by three text lines.
			int iLines = Math.min(3, SettingsDatabase.INSTANCE.getMaxArticleTextLines());
			if (iLines < 3) iLines = 3;

			float fYRatio = fHeight / ((float) bounds.height() * ((float) iLines));

			float ratio;
			if (fXRatio > fYRatio)
				ratio = fYRatio;
			else
				ratio = fXRatio;

			int fontsizePercentage = SettingsDatabase.INSTANCE.getFontsizePercentage();
			// apply the fontsize setting
			ratio = ratio / 100 * fontsizePercentage;

			fRetVal = ratio;
		} catch(Exception E) {
			SettingsDatabase.INSTANCE.logStacktrace(E);
			fRetVal = -1;
		}
		return(fRetVal);
	}


	/**
	 * fY is shifted by the scroll offset, so rows are counted in content coordinates. Example:
	 * band rows 1 and 1, button height 60, touch at y 150 with offset 30 gives y 180, row 3, which
	 * is article row 1. A group cell with no group returns a ButtonInfo whose type is never set.
	 * Any exception, such as a null button from getButton, is logged and null is returned.
	 */
	public ButtonInfo getArticleAtLocation(float fX, float fY) {
		try {
			fY = fY + fOffsetY;

			int iWidth = this.getWidth();
			iHeight = this.getHeight();

			int iCurrentMainGroup = SettingsDatabase.INSTANCE.getSelectedMainGroup();
			int iCurrentSubGroup = SettingsDatabase.INSTANCE.getSelectedSubGroup();

			int iMainGroupCount = SettingsDatabase.INSTANCE.getStoredLayout().getMainGroupCount();
			int iMainGroupRowCount = SettingsDatabase.INSTANCE.getStoredLayout().getMainGroupRowCount();
			// With one main group or none, no main-group band is drawn, so it takes no rows here
			// either; this must match onDraw.
			if (iMainGroupCount <= 1)
				iMainGroupRowCount = 0;

			int iMaxSubGroupCount = SettingsDatabase.INSTANCE.getStoredLayout().getMaxSubGroupCount();
			int iSubGroupRowCount = SettingsDatabase.INSTANCE.getStoredLayout().getSubGroupRowCount();
			if ((iMainGroupCount <= 1) && (iMaxSubGroupCount <= 1))
				iSubGroupRowCount = 0;

			int iButtonColumnCount = SettingsDatabase.INSTANCE.getStoredLayout().getButtonColumnCount();
			int iButtonRowCount = SettingsDatabase.INSTANCE.getStoredLayout().getButtonRowCount();

			// Sizes are only computed here before the first onDraw; afterwards the values onDraw
			// stored are reused so hit tests match the drawn grid.
			if (fButtonWidth == -1) {
				fButtonWidth = iWidth / (float) iButtonColumnCount;
				if (fButtonWidth <= 0) fButtonWidth = 1;
			}

			if (fButtonHeight == -1) {
				fButtonHeight = iHeight / ((float) iMainGroupRowCount + (float) iSubGroupRowCount + (float) iButtonRowCount);

				int iVisibleBtnRows = SettingsDatabase.INSTANCE.getVisibleBtnRows();
				if (iVisibleBtnRows < iButtonRowCount)
					fButtonHeight = iHeight / ((float) iMainGroupRowCount + (float) iSubGroupRowCount + (float) iVisibleBtnRows);

				if (fButtonHeight <= 0) fButtonHeight = 1;
			}

			int iColumnIndex = (int) (fX / fButtonWidth);
			int iRowIndex = (int) (fY / fButtonHeight);

			LayoutMainGroup laCurrentMainGroup = SettingsDatabase.INSTANCE.getStoredLayout().getMainGroup(iCurrentMainGroup);
			LayoutSubGroup laCurrentSubGroup = laCurrentMainGroup.getSubGroup(iCurrentSubGroup);

			ButtonInfo btnInfo = new ButtonInfo();

			// Rows are split into three consecutive zones, main groups, then sub groups, then
			// articles; each lookup subtracts the rows of the zones above it.
			if (iRowIndex < iMainGroupRowCount) {
				// A main group button has been clicked
				int iSelectedMainGroupIndex = SettingsDatabase.INSTANCE.getStoredLayout().getMainGroupIndex(iColumnIndex, iRowIndex);
				if (iSelectedMainGroupIndex != -1) {
					// The specified coordinates matches a main group button. Update the button information
					btnInfo.setType(Constants.BUTTONTYPE_MAINGROUP);
					btnInfo.setArticleNr(iSelectedMainGroupIndex);
				}
			} else {
				if (iRowIndex < iMainGroupRowCount + iSubGroupRowCount) {
					// A sub group button has been clicked
					int iSelectedSubGroupIndex = SettingsDatabase.INSTANCE.getStoredLayout().getSubGroupIndex(iCurrentMainGroup, iColumnIndex, iRowIndex - iMainGroupRowCount);
					if (iSelectedSubGroupIndex != -1) {
						// The specified coordinates matches a sub group button. Update the button information
						btnInfo.setType(Constants.BUTTONTYPE_SUBGROUP);
						btnInfo.setArticleNr(iSelectedSubGroupIndex);
					}
				} else {
					btnInfo.setType(Constants.BUTTONTYPE_STOREBUTTON);
					StoreButton storeButton = laCurrentSubGroup.getButton(iColumnIndex, iRowIndex-iMainGroupRowCount-iSubGroupRowCount);

					btnInfo.setArticleNr(storeButton.getArticleNumber());
					btnInfo.setText(storeButton.getLabel());
					btnInfo.setAskForText(storeButton.isAskForText());
					btnInfo.setIsPreparationMethod(storeButton.isPreparationMethod());
					btnInfo.setIsTableComment(storeButton.isTableComment());
				}
			}

			return(btnInfo);
		} catch (Exception E) {
			SettingsDatabase.INSTANCE.logStacktrace(E);
		}

		return null;
	}

	@Deprecated
	public int initialize(Context context) {
		try {
			bBuffered = false;
			holder = getHolder();
			holder.addCallback(this);

			if (mPaint == null)
				mPaint = new Paint();
		} catch(Exception E) {
			SettingsDatabase.INSTANCE.logStacktrace(E);
		}

		return(0);
	}

	/**
	 * Either copies the buffered bitmap or redraws the whole grid from the stored layout.
	 * Everything is positioned relative to -fOffsetY, so scrolling only changes where drawing
	 * starts.
	 */
	public void onDraw(Canvas canvas) {
		try {
			if(bBuffered && bmBuffer!=null) {
				// Draw the buffered bitmap
				if (srcRect == null) srcRect = new Rect(0, 0, bmBuffer.getWidth(), bmBuffer.getWidth());
				if (dstRectF == null) dstRectF = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
				canvas.drawBitmap(bmBuffer, srcRect, dstRectF, mPaint);
			} else {
				iCurrentMainGroup = SettingsDatabase.INSTANCE.getSelectedMainGroup();
				iCurrentSubGroup = SettingsDatabase.INSTANCE.getSelectedSubGroup();

				int iMainGroupCount = SettingsDatabase.INSTANCE.getStoredLayout().getMainGroupCount();
				int iMaxSubGroupCount = SettingsDatabase.INSTANCE.getStoredLayout().getMaxSubGroupCount();

				int iWidth = this.getWidth();
				iHeight = this.getHeight();

				int iMainGroupRowCount = SettingsDatabase.INSTANCE.getStoredLayout().getMainGroupRowCount();
				if (iMainGroupCount <= 1)
					iMainGroupRowCount = 0;

				int iSubGroupRowCount = SettingsDatabase.INSTANCE.getStoredLayout().getSubGroupRowCount();
				if ((iMainGroupCount <= 1) && (iMaxSubGroupCount <= 1))
					iSubGroupRowCount = 0;

				int iButtonColumnCount = SettingsDatabase.INSTANCE.getStoredLayout().getButtonColumnCount();
				int iButtonRowCount = SettingsDatabase.INSTANCE.getStoredLayout().getButtonRowCount();
				int iActiveButtonRowCount = SettingsDatabase.INSTANCE.getStoredLayout().getActiveButtonRowCount(iCurrentMainGroup, iCurrentSubGroup);

				fButtonWidth = (iWidth / (float) iButtonColumnCount);
				if (fButtonWidth <= 0) fButtonWidth = 1;

				// Button height divides the view height across all rows. When fewer rows should be
				// visible, it divides by the visible count instead, making buttons taller and the
				// content taller than the view. Example: height 600 with 1+1+8 rows gives 60; with
				// 4 visible rows it gives 100.
				fButtonHeight = (iHeight / ((float) iMainGroupRowCount + (float) iSubGroupRowCount + (float) iButtonRowCount));

				int iVisibleBtnRows = SettingsDatabase.INSTANCE.getVisibleBtnRows();
				if (iVisibleBtnRows < iButtonRowCount)
					fButtonHeight = (iHeight / ((float) iMainGroupRowCount + (float) iSubGroupRowCount + (float) iVisibleBtnRows));

				if (fButtonHeight <= 0) fButtonHeight = 1;

				// Content height counts only the article rows in use for the current group, so the
				// scroll range ends after the last used row.
				iMaxHeight = (int)((iMainGroupRowCount + iSubGroupRowCount + iActiveButtonRowCount) * fButtonHeight);

				// Clamping here matters when the layout or group changes and the old offset would
				// now pass the end.
				limitOffsetY();

				if (fRatio == -1)
					fRatio = calculateFontSizeRatio(fButtonWidth, fButtonHeight);

				float fTextSize = fFontSize * fRatio;
				mPaint.setTextSize(fTextSize);

				Rect bounds = new Rect();
				// The height of "A" serves as the line height for spacing caption lines in
				// drawButton.
				mPaint.getTextBounds("A", 0, 1, bounds);
				int iTextHeight = bounds.height();

				float y=0 - fOffsetY;
				float maxY=0 - fOffsetY;

				// draw the main groups
				if (iMainGroupCount > 1) {
					for (int i = 0; i < iMainGroupCount; i++) {
						LayoutMainGroup laMainGroup = SettingsDatabase.INSTANCE.getStoredLayout().getMainGroup(i);

						String strLabel = laMainGroup.getLabel();
						if (strLabel.length() == 0)
							strLabel = this.getContext().getString(R.string.main_group)  + "\n" + (i+1);

						mPaint.setColor(Color.BLUE);

						float fTopLeftX = (fButtonWidth * laMainGroup.getColumn());
						float fTopLeftY = y+(fButtonHeight * laMainGroup.getRow());
						float fBottomRightY = fTopLeftY+fButtonHeight;

						if(maxY < fBottomRightY)
							maxY = fBottomRightY;

						drawButton((int)fTopLeftX, (int)fTopLeftY, (int)fButtonWidth, (int) fButtonHeight, strLabel, laMainGroup.getColorNormal(), laMainGroup.getColorNormalDarker(), iTextHeight, fTextSize, canvas, mPaint, iCurrentMainGroup == i);
					}
				}
				// y moves to the bottom of the lowest button drawn so far, so the next band starts
				// right under it; if nothing was drawn it stays at -fOffsetY.
				y = maxY;

				// draw the sub group
				LayoutMainGroup layoutMainGroup = SettingsDatabase.INSTANCE.getStoredLayout().getMainGroup(iCurrentMainGroup);
				if ((iMainGroupCount > 1) || (iMaxSubGroupCount > 1)) {
					for (int i = 0; i < layoutMainGroup.getSubGroupCount(); i++) {
						LayoutSubGroup laSubGroup = layoutMainGroup.getSubGroup(i);

						String strLabel = laSubGroup.getCaption();
						if (strLabel.length() == 0)
							strLabel = this.getContext().getString(R.string.sub_group)  + "\n" + (i+1);

						float fTopLeftX = (fButtonWidth * laSubGroup.getColumn());
						float fTopLeftY = y+ (fButtonHeight * laSubGroup.getRow());
						float fBottomRightY = fTopLeftY+fButtonHeight;

						if(maxY < fBottomRightY)
							maxY = fBottomRightY;

						drawButton((int)fTopLeftX, (int)fTopLeftY, (int)fButtonWidth, (int) fButtonHeight, strLabel, layoutMainGroup.getSubGroup(i).getColorNormal(), layoutMainGroup.getSubGroup(i).getColorNormalDarker(), iTextHeight, fTextSize, canvas, mPaint, iCurrentSubGroup == i);
					}
				}
				y = maxY;

				// draw the articles
				int iCurrentButtonIndex = 0;
				// Walks every grid cell in row-major order while stepping through the sub group's
				// buttons by sequential index. A button is drawn and the index advanced only when
				// its column and row match the current cell, so buttons must be stored in the same
				// row-major order. Example: buttons at (0,0) and (2,0) are drawn at cells 0 and 2,
				// and cell 1 is left empty.
				for (int i = 0; i < SettingsDatabase.INSTANCE.GetMaxButtonRowCount(); i++) {
					for (int iArticleColumnCount = 0; iArticleColumnCount < SettingsDatabase.INSTANCE.GetMaxButtonColumnCount(); iArticleColumnCount++) {
						StoreButton storeBtn = layoutMainGroup.getSubGroup(iCurrentSubGroup).GetButton(iCurrentButtonIndex);
						if (storeBtn != null) {
							String strLabel = storeBtn.getLabel();
							// Label fallback: the button label, then the article description, then
							// the article-number text, then "???".
							if (strLabel.length() == 0) {
								MplusArticle art = SettingsDatabase.INSTANCE.getArticle(storeBtn.getArticleNumber());
								if (art != null)
									strLabel = art.getDescription();
							}
							if ((strLabel.length() == 0) && (storeBtn.getArticleNumber() != 0))
								strLabel = this.getContext().getString(R.string.article) + "\n" + storeBtn.getArticleNumber();

							if (strLabel.length() == 0) strLabel = "???";

							float fTopLeftX = (fButtonWidth * storeBtn.getColumn());
							float fTopLeftY = y+(fButtonHeight * storeBtn.getRow());

							if ((storeBtn.getColumn() == iArticleColumnCount) && (storeBtn.getRow() == i)) {
								drawButton((int)fTopLeftX, (int)fTopLeftY, (int)fButtonWidth, (int) fButtonHeight, strLabel, storeBtn.getNormal(), storeBtn.getNormalDarker(), iTextHeight, fTextSize, canvas, mPaint, false);
								iCurrentButtonIndex++;
							}
						}
					}
				}

				if (iMaxHeight > iHeight) {
					boolean bDrawFadeTop = false;
					if (fOffsetY > 0) bDrawFadeTop = true;

					boolean bDrawFadeBottom = false;
					if ((iHeight + (int)fOffsetY) < iMaxHeight) bDrawFadeBottom = true;

					// Fades appear only when content overflows the view, at the top while scrolled
					// down and at the bottom while content remains below.
					int iFadeHeight = (int)Math.ceil(fButtonHeight / 4D);

					if (bDrawFadeTop) {
						int iAlphaPercentage = 100;
						// The top fade fades in over the first two fade heights of scrolling.
						// Example: fade height 25 and offset 10 give 10/50, 20 percent.
						if (fOffsetY < iFadeHeight * 2)
							iAlphaPercentage = (int) ((fOffsetY / (iFadeHeight * 2)) * 100);

						drawFadeBar(0, 0, this.getWidth(), iFadeHeight, true, canvas, mPaint, iAlphaPercentage);
					}

					if (bDrawFadeBottom) {
						int iAlphaPercentage = 100;
						// The bottom fade fades out over the last two fade heights. Example: max
						// 1000, view 600, fade 25 and offset 380 leave 30 of the 50-pixel ramp
						// used, so 100 - 60 = 40 percent.
						if (iHeight + fOffsetY > iMaxHeight - (iFadeHeight * 2))
							iAlphaPercentage = (int) (100F - (((iHeight + fOffsetY - (iMaxHeight - (iFadeHeight * 2))) / (iFadeHeight * 2)) * 100));

						drawFadeBar(0, iHeight - iFadeHeight, getWidth(), iFadeHeight, false, canvas, mPaint, iAlphaPercentage);
					}
				}

				// In buffered mode, the first full draw is captured as the drawing cache and later
				// draws copy that bitmap.
				if(bBuffered && bmBuffer==null) {
					// Create the buffer
					this.buildDrawingCache();
					bmBuffer = this.getDrawingCache();
				}
			}
		} catch(Exception E) {
			SettingsDatabase.INSTANCE.logStacktrace(E);
		}
	}


	/**
	 * The percentage is clamped to 0..100 and scaled to 0..255 with rounding up, so 40 gives 102.
	 * The rectangle and gradient for each edge are created from the first call's coordinates and
	 * reused on later calls. The shader stays set on mPaint afterwards, while alpha is reset to
	 * opaque.
	 */
	private int drawFadeBar(int x, int y, int width, int height, boolean bTop, Canvas canvas, Paint paint, int alpha_percentage) throws Exception {
		if(alpha_percentage<0) alpha_percentage = 0;
		else if(alpha_percentage>100) alpha_percentage = 100;
		int alpha = (int)Math.ceil(255D*(double)alpha_percentage/(double)100);

		mPaint.setDither(true);
		mPaint.setAlpha(alpha);

		if (bTop) {
			// Fade from black at the top edge to transparent
			if(rectTop==null)
				rectTop = new RectF(x, y, x+width, y + height);

			if(gradientTop==null) {
				int iColour1 = Color.parseColor("#FF000000");
				int iColour2 = Color.parseColor("#00000000");

				gradientTop = new LinearGradient(x, y,
						x, y + height,
						iColour1, iColour2,
						Shader.TileMode.CLAMP);
			}

			mPaint.setShader(gradientTop);
			canvas.drawRect(rectTop, paint);
		} else {
			// Fade from transparent to black at the bottom edge
			if (rectBottom == null)
				rectBottom = new RectF(x, y, x + width, y + height);

			if (gradientBottom == null) {
				int iColour1 = Color.parseColor("#FF000000");
				int iColour2 = Color.parseColor("#00000000");

				gradientBottom = new LinearGradient(x, y,
						x, y + height,
						iColour2, iColour1,
						Shader.TileMode.CLAMP);
			}

			mPaint.setShader(gradientBottom);
			canvas.drawRect(rectBottom, paint);
		}
		mPaint.setAlpha(255);

		return(0);
	}

	
	/**
	 * Draws a rounded button inset by 1 pixel on every side, with a vertical gradient from the
	 * base colour to the darker colour. Caption lines come from splitting at newlines, and their
	 * text colour contrasts with the base colour. Returns 0, or -1 after logging an exception.
	 */
	private int drawButton(int iTopLeftX, int iTopLeftY, int iButtonWidth, int iButtonHeight, String strCaption, int iColour, int iColourDarker, int iTextHeight, float fTextSize, Canvas canvas, Paint thisPaint, boolean selected) {
		thisPaint.setDither(true);
		try {
			int iBottomRightX = iTopLeftX+iButtonWidth-2;
			int iBottomRightY = iTopLeftY+iButtonHeight-2;

			RectF mRectF = new RectF(iTopLeftX+1, iTopLeftY+1, iBottomRightX, iBottomRightY);

			// A selected button gets a white rounded outline, and its gradient fill is drawn in a
			// rectangle moved 3 pixels in at the top and left and 4 pixels in at the right and
			// bottom.
			if (selected) {
				thisPaint.setShader(null);
				thisPaint.setColor(Color.WHITE);
				canvas.drawRoundRect(mRectF, 7, 7, thisPaint);

				mRectF.set(iTopLeftX + 1 + 3, iTopLeftY + 1 + 3, iBottomRightX - 6 + 2, iBottomRightY - 6 + 2);
			}

			int iColourTop = iColour;
			int iColourBottom = iColourDarker;

			// Fill the rounded button with a vertical gradient
			LinearGradient gradient = new LinearGradient(iTopLeftX, iTopLeftY,
					iTopLeftX, iBottomRightY,
					iColourTop, iColourBottom,
					Shader.TileMode.CLAMP);
			thisPaint.setShader(gradient);

			canvas.drawRoundRect(mRectF, 7, 7, thisPaint);
			thisPaint.setShader(null);

			// Print the description text
			thisPaint.setColor(Hulpfuncties.getContrastingColor(iColour));
			thisPaint.setTextSize(fFontSize * fRatio);
			thisPaint.setTextAlign(Paint.Align.CENTER);
			thisPaint.setTypeface(Typeface.create("Helvetica", Typeface.BOLD));

			// Configure a new TextPaint for the textLayout
			TextPaint tp = new TextPaint();
			tp.setShader(null);
			tp.setColor(Hulpfuncties.getContrastingColor(iColour));
			tp.setTextSize(fFontSize * fRatio);
			tp.setTextAlign(Paint.Align.CENTER);
			tp.setTypeface(Typeface.create("Helvetica", Typeface.BOLD));

			String[] strSplit = strCaption.split("\n");

			// Spreads the space the text leaves over equal gaps above, between and below the
			// lines. Example: height 100, 2 lines of height 20 gives (100 - 40) / 3 = 20, so the
			// lines start at 20 and 60, each then raised by 3.
			float fTop = (float) iButtonHeight - ((float) strSplit.length * (float) iTextHeight);
			fTop = fTop / ((float) strSplit.length + 1);

			for (int iTextLineCount = 0; iTextLineCount < strSplit.length; iTextLineCount++) {
				StaticLayout slText = new StaticLayout(strSplit[iTextLineCount], tp, iButtonWidth, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);

				//calculate x and y position where your text will be placed on canvas
				canvas.save();
				int textX = (int) (iTopLeftX+(float)iButtonWidth / 2);
				int textY = (int) (((iTextLineCount + 1) * fTop) + (iTextHeight * (iTextLineCount))) + iTopLeftY - 3;

				//move to x and y position; the layout is drawn from this point downwards
				canvas.translate(textX, textY);
				slText.draw(canvas);
				canvas.restore();
			}
			return (0);
		} catch(Exception E) {
			SettingsDatabase.INSTANCE.logStacktrace(E);
		}
		return(-1);
	}
	

	/**
	 * SurfaceView normally skips onDraw; clearing willNotDraw makes invalidate() call onDraw.
	 * Returns 0, or -1 after logging.
	 */
	public int setManualRedraw() {		
		try {
    		this.setWillNotDraw(false);		    		    	
    		return(0);	    		
        }
		catch(Exception E) {
			SettingsDatabase.INSTANCE.logStacktrace(E);
		}
		return(-1);
	}
	

	public void surfaceCreated(SurfaceHolder holder) {
	}
	
	public void surfaceChanged (SurfaceHolder holder, int format, int width, int height) {
	}


	/**
	 * Drops the buffered bitmap and drawing cache together, so the next buffered draw captures
	 * them again.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (bBuffered && bmBuffer != null) {
			bmBuffer = null;
			destroyDrawingCache();
		}
	}

	/**
	 * A drag is turned into a scroll change of 1.5 times the finger movement, where an upward drag
	 * increases the offset. Example: a finger moving from y 400 to 380 gives a difference of 20
	 * and adds 30 to the offset. The event is then still passed to the superclass.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		float currY = event.getY();
		float diffY = 0;

		if(event.getAction()==MotionEvent.ACTION_DOWN) {
			prevY = currY;
		} else if(event.getAction()==MotionEvent.ACTION_MOVE) {
			if(prevY!=-1) diffY = prevY - currY;
			prevY = currY;
		}else if(event.getAction()==MotionEvent.ACTION_UP) {
			if(prevY!=-1) diffY = prevY - currY;
			prevY = -1;
		}
		if(diffY!=0) {
			fOffsetY += (diffY*1.5);
			limitOffsetY();
			invalidate();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Keeps fOffsetY between 0 and the content height minus the view height, and resets it to 0
	 * when the content fits in the view.
	 */
	private void limitOffsetY() {
		if((iMaxHeight<=getHeight()) || (fOffsetY<0)) {
			fOffsetY = 0;
		} else if(fOffsetY>(iMaxHeight-getHeight())) {
			fOffsetY = iMaxHeight-getHeight();
		}
	}
}
