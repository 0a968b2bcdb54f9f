package nl.alriza.mpluskassa.CustomWidgets;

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

import androidx.core.math.MathUtils;

import java.math.BigDecimal;

import nl.alriza.mpluskassa.DataClasses.ButtonInfo;
import nl.alriza.mpluskassa.DataClasses.Constants;
import nl.alriza.mpluskassa.DataClasses.ButtonLayout.ButtonLayout;
import nl.alriza.mpluskassa.DataClasses.ButtonLayout.LayoutButton;
import nl.alriza.mpluskassa.DataClasses.ButtonLayout.LayoutMainGroup;
import nl.alriza.mpluskassa.DataClasses.ButtonLayout.LayoutSubGroup;
import nl.alriza.mpluskassa.DataClasses.MplusArticle;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Hulpfuncties;
import nl.alriza.mpluskassa.R;
import nl.alriza.mpluskassa.util.BigDecimalUtil;

public class ButtonLayoutView extends SurfaceView implements SurfaceHolder.Callback{
	
	//Member variables
	float ratio = -1;
	float fontSize = 20;
	float scrollOffsetY = 0;
	int maxHeight = 0;
	
	//pre created objects, to prevent reallocation 'on the fly'
	Paint paint;
	Rect srcRectangle = null;
	RectF dstRectangleF = null;
	
	//Buffer the complete drawing
	Bitmap bufferBitmap;
	SurfaceHolder holder;
	boolean buffered;//if this is used, it shouldn't be too big, to prevent memory shortage
	ButtonLayout buttonLayout = null;
	
	
	public ButtonLayoutView(Context context) {
		super(context);
		initialize(context);
	}
	
	public ButtonLayoutView(Context context,AttributeSet attributeSet) {
		super(context,attributeSet);
		initialize(context);
	}
	
	public interface OnActionButtonListener{
		public void onActionButton(ButtonInfo btn);
	}
	
	private OnActionButtonListener onActionButtonListener = null;
	
	public void setOnActionButtonListener(OnActionButtonListener listener) {
		onActionButtonListener = listener;
	}
	
	public void setButtonLayout(ButtonLayout newButtonLayout) {
		buttonLayout = newButtonLayout;
		// Only schedules a redraw; the font ratio is kept.
		invalidate();
	}
	
	/**
	 * Returns the factor for fontSize so three lines of text fit in a button. Width is clamped to
	 * 1..50 before dividing by the width of 12 letters. Example: width 120 becomes 50; 12 letters
	 * 100 px wide give 0.5; height 60 with 15 px letters gives 60/45 = 1.33; the smaller value 0.5
	 * is used.
	 */
	private float calculateFontSizeRatio(float buttonWidth, float buttonHeight) {
		float correctedButtonWidth = MathUtils.clamp(buttonWidth, 1, 50);
		Paint testPaint = new Paint();
		testPaint.setTextSize((int)fontSize);
		try {
			//NOTE: measure the first 12 characters of the test text
			Rect bounds = new Rect();
			String testText = "ABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZ";
			testPaint.getTextBounds(testText, 0, 12, bounds);
			int width = bounds.width();
			int height = bounds.height();
			
			//height (is multiplied, because of the 3 lines)
			float newRatio = Math.min(correctedButtonWidth / width, buttonHeight / (height * 3f)) / 100f;
			//set ratio
			int percentage = SettingsDatabase.INSTANCE.getFontsizePercentage();
			// The /100 turns the setting into a factor: a fit ratio of 0.5 becomes 0.005, and 100
			// percent gives 0.5 again.
			return newRatio * percentage;
		} catch (Exception e) {
			SettingsDatabase.INSTANCE.logStacktrace(e);
			// -1 leaves ratio uncalculated, so onDraw tries again on the next draw.
			return -1;
		}
	}
	
	public int initialize(Context context) {
		// SurfaceView skips onDraw unless this is false; setClickable lets super.onTouchEvent
		// trigger performClick.
		setWillNotDraw(false);
		setClickable(true);
		try {
			buffered = false;
			
			//get the surface holder, (it can be used outside the callback methods)
			holder = getHolder();
			holder.addCallback(this);
			
			//create the paint
			if(paint == null) {
				paint = new Paint();
			}
		} catch (Exception e) {
			SettingsDatabase.INSTANCE.logStacktrace(e);
		}
		return 0;
	}
		
	private class TouchHelper {
		//NOTE: the class will be instantiated with prevX and prevY -1, so not in touch
		private float prevX = -1;
		private float prevY = -1;
		
		private float scrollPrevY = -1;
	
		public void onTouchEvent(MotionEvent event) {
			//This handles scrolling, and keeps track of (last) click start and end points, to handle 'clicks'
			float x = event.getX();
			float y = event.getY();
			
			float scrollY = 0;
			
			//Start of click/drag
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				//Set previous x and y
				prevX = x;
				prevY = y;
				
				scrollPrevY = y;
				
			//While dragging
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				//If inside drag mode
				if(prevY != -1) {
					//scroll view move!
					scrollY = scrollPrevY - y;
				}
				
				scrollPrevY = y;
			//End of click/drag
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if(prevX != -1 && prevY != -1) {
					if (WithinMaxAllowedMove(event)) {
						//Set 'lastX' of click allowed
						lastXForClick = x;
						lastYForClick = y;
					} else {
						//Set 'lastX' of click to invalid, so not 'detect'/'valid'
						lastXForClick = -1;
						lastYForClick = -1;
					}
				}
				
				//If inside drag mode
				if(prevY != -1) {
					//scroll view final move!
					scrollY = scrollPrevY - y;
				}
				
				//Reset
				prevX = -1;
				prevY = -1;
				scrollPrevY = -1;
			}
			// Scrolls 1.5 times the finger move: a 10 px upward drag moves the content 15 px.
			if(scrollY != 0) {
				//scroll!
				scrollOffsetY += scrollY * 1.5;
				limitOffsetY();//Limit scroll offset to the bounds
				
				//redraw
				invalidate();//called from the main thread, so we can call invalidate
			}
		}
	
		/**
		 * Squared distances are compared, so 20 px becomes 400: a move of (12, 15) gives 369 and
		 * counts as a click, (12, 16) gives 400 and does not.
		 */
		private boolean WithinMaxAllowedMove(MotionEvent event) {
			//calculate distance moved
			float distanceMovedX = event.getX() - prevX;
			float distanceMovedY = event.getY() - prevY;
			
			float distanceMoved = distanceMovedX * distanceMovedX + distanceMovedY * distanceMovedY;
			//Make sure the distance failes when moving too much, but stays valid when you keep your finger on the same spot
			int maxDistance = 20;
			maxDistance *= maxDistance;//Square for performance reasons
			return distanceMoved < maxDistance;
		}
	}
	
	private TouchHelper touchHelper = new TouchHelper();
	
	//Position of the last valid click, or -1 when the touch moved too much and the click must be blocked
	float lastXForClick = -1;
	float lastYForClick = -1;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Must run before super.onTouchEvent, which calls performClick on release of a clickable
		// view; performClick reads the click position this step stores.
		touchHelper.onTouchEvent(event);
		
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean performClick() {
		try {
			float x = lastXForClick;
			float y = lastYForClick;
			
			//Only a valid click is handled
			if (x != -1 && y != -1) {
				ButtonInfo btnInfo = getButtonInfoAtCoordinates(x, y);
				if (btnInfo != null) {
					// The type codes are the ones set in getButtonInfoAtCoordinates.
					switch(btnInfo.type) {
					case Constants.BUTTONTYPE_MAINGROUP://main group button
						//Set new index of buttonlayout
						buttonLayout.selectedMainGroupIndex = btnInfo.groupIndex;
						invalidate();//refresh view (aka this ->  ButtonLayoutView)
						break;
					case Constants.BUTTONTYPE_SUBGROUP://sub group button
						//Set new index of maingroup
						buttonLayout.getSelectedMainGroup().selectedSubGroupIndex = btnInfo.groupIndex;
						invalidate();//refresh view (aka this ->  ButtonLayoutView)
						break;
					case Constants.BUTTONTYPE_BUTTON://action button
						if (onActionButtonListener != null) {
							onActionButtonListener.onActionButton(btnInfo);
						}
						break;
					}
				}
			}
		} catch (Exception e) {
			SettingsDatabase.INSTANCE.logStacktrace(e);
		}
		
		return true;
	}
	
	public ButtonInfo getButtonInfoAtCoordinates(float x, float y) {
		// Buttons are drawn shifted up by scrollOffsetY, so the touch is shifted down by the same
		// amount to hit the same row.
		y += scrollOffsetY;//because of scrolling
		//Number of rows
		int mainGroupRowCount = buttonLayout.mainGroupRowCount;
		int subGroupRowCount = buttonLayout.subGroupRowCount;
		int buttonLayoutRowCount = buttonLayout.buttonRowCount;
		// These row count rules must stay identical to the ones in onDraw, or taps land on a
		// different button than the one drawn.
		if (buttonLayout.mainGroups.size() <= 1) {
			mainGroupRowCount = 0;
		}
		if (buttonLayout.mainGroups.size() <= 1 && buttonLayout.getMaxSubGroupCount() <= 1) {
			subGroupRowCount= 0;
		}
		
		//Button size
		float buttonWidth = Math.max((float)getWidth() / buttonLayout.buttonColumnCount, 1f);//Prevent division by 0
		float area = getHeight();
		int rowCount = (mainGroupRowCount + subGroupRowCount + buttonLayoutRowCount);
		// Same row height rule as onDraw: with fewer visible rows than button rows, height is
		// split over the visible rows only and the rest scrolls.
		if (SettingsDatabase.INSTANCE.getVisibleBtnRows() < buttonLayout.buttonRowCount) {
			//Keep the size constant, for the given 'rows', so just apply the offset (without resizing the buttons)
			area = getHeight();
			rowCount = (mainGroupRowCount + subGroupRowCount + SettingsDatabase.INSTANCE.getVisibleBtnRows());
		}
		float buttonHeight = area / rowCount;
		if (buttonHeight <= 0) {//Prevent division by 0
			buttonHeight = 1;
		}
		
		//Calculate position in the field
		int row = (int)(y / buttonHeight);
		int column = (int)(x / buttonWidth);
		
		//Panel you are at.
		LayoutMainGroup mainGroup = buttonLayout.getSelectedMainGroup();
		LayoutSubGroup subGroup  = mainGroup.getSelectedSubGroup();
		ButtonInfo btn = new ButtonInfo();
		if (row < mainGroupRowCount) {
			//Check if there is a main group button at this coordinate (x, y)
			int index = buttonLayout.getMainGroupIndex(column, row);
			if (index != -1) {
				btn.type = Constants.BUTTONTYPE_MAINGROUP;//main group button
				btn.groupIndex = index;
			}
		} else if (row < mainGroupRowCount + subGroupRowCount) {
			//Check if there is a sub group button at this coordinate (x, y)
			int index = buttonLayout.getSubGroupIndex(buttonLayout.selectedMainGroupIndex, column, row - mainGroupRowCount);
			if (index != -1) {
				btn.type = Constants.BUTTONTYPE_SUBGROUP;//sub group button
				btn.groupIndex = index;
			}
		} else {
			// Action rows are counted from the first row below the group rows.
			LayoutButton layoutbutton = subGroup.getButtonAt(column, row - mainGroupRowCount - subGroupRowCount);
			if (layoutbutton != null) {
				btn.type = Constants.BUTTONTYPE_BUTTON;//action button
				btn.articleNumber = layoutbutton.articleNumber;
				btn.caption = layoutbutton.caption;
				btn.askForText = layoutbutton.askForText;
				btn.isPreparationMethod = layoutbutton.isPreparationMethod;
				btn.isTableComment = layoutbutton.isTableComment;
				btn.showAvailableStock = layoutbutton.showAvailableStock;
				btn.isDayStockArticle = layoutbutton.isDayStockArticle;
			}
		}
		
		return btn;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		try {
			
			if (buffered && bufferBitmap!=null) {
				if (srcRectangle == null) srcRectangle = new Rect(0,0,bufferBitmap.getWidth(),bufferBitmap.getWidth());
				if (dstRectangleF == null) dstRectangleF = new RectF(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight());
				canvas.drawBitmap(bufferBitmap, srcRectangle, dstRectangleF, paint); 
			} else {
				
				//=================================================
				//Central layout data
				int visibleBtnRows = SettingsDatabase.INSTANCE.getVisibleBtnRows() ;
				int mainGroupCount = buttonLayout.mainGroups.size();
				int maxSubGroupCount = buttonLayout.getMaxSubGroupCount();
				int w = getWidth();
				int h = getHeight();
				int mainGroupRowCount = buttonLayout.mainGroupRowCount;
				if (mainGroupCount <= 1) {
					mainGroupRowCount = 0;
				}
				int subGroupRowCount = buttonLayout.subGroupRowCount;
				if (mainGroupCount <= 1 && maxSubGroupCount <= 1) {
					subGroupRowCount = 0;
				}
				int buttonColumnCount = buttonLayout.buttonColumnCount;
				int buttonRowCount = buttonLayout.buttonRowCount;
				int selectedButtonRowCount = buttonLayout.getSelectedButtonRowCount();
				float buttonWidth = Math.max((float) w / buttonColumnCount, 1f);//Prevent division by 0
				float buttonHeight;
				int rowCount = (mainGroupRowCount + subGroupRowCount + buttonRowCount);//calculate at the `max size`, and clip what shouldn't be shown
				if (visibleBtnRows < buttonRowCount) {
					buttonHeight = (float) h / (mainGroupRowCount + subGroupRowCount + visibleBtnRows);
				} else {
					buttonHeight = (float) h / rowCount;
				}
				buttonHeight = Math.max(buttonHeight, 1f);
				
				//Total height of all rows, used for scrolling
				maxHeight = (int) ((mainGroupRowCount + subGroupRowCount + selectedButtonRowCount) * buttonHeight);
				// Must follow the maxHeight update, since switching groups can shrink the range
				// below the current offset.
				limitOffsetY();
				
				//NOTE: the fontsize will be the same for all buttons, so it is only calculated once
				if (ratio == -1) {
					ratio = calculateFontSizeRatio(buttonWidth, buttonHeight);
				}
				
				//Final changes to the paint object
				paint.setTextSize(fontSize * ratio);
				
				//Measure the height of a single line of text
				Rect bounds = new Rect();
				String testText = "A";
				int length = testText.length();
				// The height of one capital letter is used as the line height when placing text in
				// drawButton.
				paint.getTextBounds(testText, 0, length, bounds);
				
				int height = bounds.height();
				
				//======================
				//Create layout & draw
				
				float buttonTop = 0 - scrollOffsetY;
				
				//Draw mainGroup buttons
				if(mainGroupCount > 1) {
					for (LayoutMainGroup group : buttonLayout.mainGroups) {
					    drawMainGroupButton(group, canvas, buttonTop, (int)buttonWidth, (int)buttonHeight, height, buttonLayout.isSelectedMainGroup(group));
					}
					buttonTop += mainGroupRowCount * buttonHeight;
				}
				LayoutMainGroup mainGroup = buttonLayout.getSelectedMainGroup();
				
				//Draw subGroup buttons
				if(mainGroupCount > 1 || maxSubGroupCount > 1) {
					for (LayoutSubGroup group: mainGroup.subGroups) {
						drawSubGroupButton(group, canvas, buttonTop, (int)buttonWidth, (int)buttonHeight, height, mainGroup.isSelectedSubGroup(group));
					}
					buttonTop += subGroupRowCount * buttonHeight;
				}

				//Draw action buttons
				for (int row = 0; row < buttonLayout.getMaxButtonRowCount(); row++) {
					for (int column = 0; column < buttonLayout.getMaxButtonColumnCount(); column++) {
						LayoutSubGroup subGroup = mainGroup.getSelectedSubGroup();
						LayoutButton layoutButton = subGroup.getButtonAt(column, row);
						if (layoutButton != null) {
							drawLayoutButton(layoutButton, canvas, buttonTop, (int)buttonWidth, (int)buttonHeight, height);
						}
					}
				}
				
				//Draw fade bars at top and bottom, when there is scrolling
				if (maxHeight > h) {
					boolean fadeTop = scrollOffsetY > 0;
					boolean fadeBottom = ((int) scrollOffsetY + h) < maxHeight;
					
					try {
						// A fade bar is a quarter of a button high, rounded up: height 100 gives
						// 25.
						int fadeChunkSize = (int)Math.ceil(buttonHeight / 4);
						
						if (fadeTop) {
							//alpha from 0 to 1
							int alpha = 100;
							// The top bar fades in over the first two chunks of scrolling: with
							// chunk 25, offset 25 gives alpha 50.
							if (scrollOffsetY < fadeChunkSize * 2) {
								alpha = (int)(scrollOffsetY / (float)(fadeChunkSize * 2) * 100f);
							}
							drawFadeBar(0, 0, getWidth(), fadeChunkSize, true, canvas, alpha);
						}
						if (fadeBottom) {
							//alpha from 1 to 0
							int alpha = 100;
							// The bottom bar fades out over the last two chunks: maxHeight 1000, h
							// 600, chunk 25 and offset 375 give 100 - 25/50 * 100 = 50.
							if (scrollOffsetY + h > maxHeight - 2 * fadeChunkSize) {
								alpha = (int)(100f - ((scrollOffsetY + h) - (maxHeight -  2 * fadeChunkSize)) / (float)(fadeChunkSize * 2) * 100f);
							}
							drawFadeBar(0, h - fadeChunkSize, getWidth(), fadeChunkSize, false, canvas, alpha);
						}
					} catch(Exception e) {
						SettingsDatabase.INSTANCE.logStacktrace(e);
						// Returning here skips the buffer step below.
						return;
					}
				}
			}
			
			try {
				//only do this (to re-buffer) if the reference is null
				if (buffered && bufferBitmap == null) {
					this.buildDrawingCache();
					bufferBitmap = this.getDrawingCache();
				}
			} catch (Exception e) {
				SettingsDatabase.INSTANCE.logStacktrace(e);
			}
			
		} catch (Exception e) {
			SettingsDatabase.INSTANCE.logStacktrace(e);
		}
	}
	
	private int drawFadeBar(int x, int y, int w, int h, boolean drawTop, Canvas canvas, int alpha) throws Exception {
		//set alpha on percentage of 255.
		if (alpha < 0) alpha = 0;
		else if (alpha > 100) alpha = 100;
		// Percent is clamped to 0..100 and scaled to 0..255, rounded up: 50 gives 128.
		double fAlpha = Math.ceil(alpha * 255.00 / 100.00);
		int iAlpha = (int) fAlpha;		
		
		//set alpha paint
		paint.setDither(true);
		paint.setAlpha(iAlpha);
		
		if (drawTop) {
			//top
			if (rectTop == null) {
				rectTop = new RectF(x, y, x + w, y + h);
			}
			if (gradientTop == null) {
				gradientTop = new LinearGradient(x, y, x, y + h, Color.parseColor("#FF000000"), Color.parseColor("#00000000"), Shader.TileMode.CLAMP);
			}
			
			paint.setShader(gradientTop);
			canvas.drawRect(rectTop, paint);
		} else {
			//bottom
			if (rectBottom == null) {
				rectBottom = new RectF(x, y, x + w, y + h);
			}
			if (gradientBottom == null) {
				gradientBottom = new LinearGradient(x, y, x, y + h, Color.parseColor("#00000000"), Color.parseColor("#FF000000"), Shader.TileMode.CLAMP);
			}
			
			paint.setShader(gradientBottom);
			canvas.drawRect(rectBottom, paint);
		}
		
		return 0;
	}
	RectF rectTop = null;
	RectF rectBottom = null;
	LinearGradient gradientTop = null;
	LinearGradient gradientBottom = null;
	
	private void drawMainGroupButton(LayoutMainGroup mainGroup, Canvas canvas, float top, int w, int h, int textHeight, boolean selected) {
		String caption = mainGroup.caption;
		String text = caption.isEmpty() ? this.getContext().getString(R.string.main_group): caption;
		paint.setColor(Color.BLUE);
		// Position is the group's column and row index times the cell size.
		float left = (float) w * mainGroup.column;
		top += (float) h * mainGroup.row;
		
		int colorBack = mainGroup.getColorNormal();
		int textColor = Hulpfuncties.getContrastingColor(colorBack);
		int colorBackDown = mainGroup.getColorNormalDarker();
		
		drawButton((int)left, (int)top, w, h, text, colorBack, colorBackDown, textColor, textHeight, canvas, selected);
	}
	
	private void drawSubGroupButton(LayoutSubGroup subGroup, Canvas canvas, float top, int w, int h, int textHeight, boolean selected) {
		String caption = subGroup.caption;
		String text = caption.isEmpty() ? this.getContext().getString(R.string.sub_group): caption;
		float left = (float) w * subGroup.column;
		top += (float) h * subGroup.row;
		
		int colorBack = subGroup.getColorNormal();
		int textColor = Hulpfuncties.getContrastingColor(colorBack);
		int colorBackDown = subGroup.getColorNormalDarker();
		
		drawButton((int)left, (int)top, w, h, text, colorBack, colorBackDown, textColor, textHeight, canvas, selected);
	}

	//Function to get the text for the button
	private String GetTextForButton(LayoutButton button) {
		String text;
		MplusArticle theArticle  = SettingsDatabase.INSTANCE.articleRepository .get(button.articleNumber);
		if(theArticle != null && !theArticle.buttonText.isBlank()) {
			text = theArticle.buttonText;
		} else {
			//If the name is not specified use either the caption of the button, or the article name, or the articleNumber
			if(!button.caption.isBlank()) {
				text = button.caption;
			} else if (theArticle != null && !theArticle.description.isBlank()) {
				//Use the name of the article
				text = theArticle.description;
			} else {
				if (button.articleNumber != 0) {
					text = this.getContext().getString(R.string.article)+"\n" + button.articleNumber;
				} else {
					text = "???";
				}
			}
		}
		//Return
		return text;
	}
	
	private void drawLayoutButton(LayoutButton button, Canvas canvas, float top, int w, int h, int textHeight) {
		String text = GetTextForButton(button);
		
		int colorBack = button.getColorNormal();
		int colorBackDown = button.getColorDarker();
		int textColor = Hulpfuncties.getContrastingColor(colorBack);
		
		// handle greyed-out buttons
		BigDecimal stock = SettingsDatabase.INSTANCE.stockRepository.getStock(button.articleNumber);
		// Without a stock value the button shows no stock and is never greyed out.
		if (stock != null) {
			boolean showStock = button.showAvailableStock || (button.isDayStockArticle && SettingsDatabase.INSTANCE.terminalSettings.dayStockShowAvailableStock);
			if (showStock) {
				text += "\n(" + stock + ")";
			}

			// Day stock articles at zero or below are drawn 30 percent darker, with the text
			// contrast recalculated for the darker color.
			if (button.isDayStockArticle && BigDecimalUtil.lessThanOrIsZero(stock)) {
				colorBack = Hulpfuncties.getDarkerColor(colorBack, 0.3f);
				colorBackDown = Hulpfuncties.getDarkerColor(colorBackDown, 0.3f);
				textColor = Hulpfuncties.getContrastingColor(colorBack, 1.00f);
			}
		}

		float left = (float) w * button.column;
		top += (float) h * button.row;

		drawButton((int)left, (int)top, w, h, text, colorBack, colorBackDown, textColor, textHeight, canvas, false);
	}
	
	@SuppressWarnings("deprecation")
	private int drawButton(int x, int y, int w, int h, String text, int colorBack, int colorBackDown, int textColor, int textHeight, Canvas canvas, boolean selected) {
		//==========================
		//draw tab rectangle
		float cornerRadius = 7.0f;
		paint.setDither(true);
		int x2 = x + w - 2;
		int y2 = y + h - 2;
		
		try {
			int innerLeft = x + 1;
			int innerTop = y + 1;
			float gradientEndY = y2;
			RectF rect = new RectF(innerLeft, innerTop, x2, y2);
			if (selected) {
				paint.setShader(null);//make outline of rect color
				paint.setColor(Color.WHITE);
				canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
				innerLeft = innerLeft + 3;
				innerTop = innerTop + 3;
				x2 = x2 - 6;
				y2 = y2 - 6;
				rect.set(innerLeft, innerTop, x2+2, y2+2);
			}
			
			LinearGradient gradient;
			// The gradient spans the full cell height, also when the rectangle is inset.
			gradient = new LinearGradient(x, y, x, gradientEndY, colorBack, colorBackDown, Shader.TileMode.CLAMP);  
			paint.setShader(gradient);
			canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
			paint.setShader(null);
			paint.setColor(textColor);
			paint.setTextSize(fontSize * ratio);
			paint.setTextAlign(Paint.Align.CENTER);
			Typeface t = Typeface.create("Helvetica", Typeface.BOLD);
			paint.setTypeface(t);
			
			TextPaint textpaint = new TextPaint();//we create a new one here, but it could also be set as a field (and make it null when the buttonlayout changes)
			textpaint.setShader(null);
			textpaint.setColor(textColor);
			textpaint.setTextSize(fontSize * ratio);
			textpaint.setTextAlign(Paint.Align.CENTER);
			Typeface t2 = Typeface.create("Helvetica", Typeface.BOLD);
			textpaint.setTypeface(t2);
			
			//TEXT
			String[] lines = text.split("\n");
			float textroom = h - lines.length * textHeight;//unused room
			textroom /= lines.length + 1;//the amount of parts, divided by lines you have to draw (+1, to draw them all at the of their section)
			for(int i = 0; i < lines.length; i++) {
				String line = lines[i];
				
				StaticLayout sl = new StaticLayout(line, textpaint, w, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
		        canvas.save();
		        canvas.translate((int)(w/2.0f+x), (int)((i+1)*textroom+textHeight*i)+y-3);// the position on the canvas where the text will be draw
		        sl.draw(canvas);
		        canvas.restore();
			}
			
		} catch (Exception e) {
			SettingsDatabase.INSTANCE.logStacktrace(e);
			return -1;
		}
		return 0;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		//Do nothing!
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		//Do nothing!
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		//If needed, destroy (the only) buffer bitmap
		if (buffered && bufferBitmap!=null) {
			// Dropping the reference makes onDraw rebuild the buffer on the next buffered draw.
			bufferBitmap = null;
			destroyDrawingCache();
		}
	}
	
	//HELPER METHOD
	private void limitOffsetY() {
		// Make sure offset Y is in bounds/allowed range
		if (maxHeight > getHeight() && !(scrollOffsetY < 0)) {//In this case we can move within the bounds
			//Make sure we can't move out of the bounds (down)
			if (scrollOffsetY > maxHeight - getHeight()) {
				scrollOffsetY = maxHeight - getHeight();
			}
		} else {//otherwise, e.g. (without this else), if scrollOffsetY < 0, we can't recover when we start to scroll 'down'...
			//Make sure 'value is reset' to default value
			scrollOffsetY = 0;
		}
	}
	
}
