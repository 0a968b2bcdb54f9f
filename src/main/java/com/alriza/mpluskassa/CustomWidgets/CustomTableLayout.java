/*
 * Table layout whose only behaviour is in onSizeChanged: each time its size changes it walks its
 * rows and gives every button the text size held in fFontSize, when that is above zero.
 */
package com.alriza.mpluskassa.CustomWidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;

public class CustomTableLayout extends TableLayout {

    private float fFontSize;

    public CustomTableLayout(Context context) {
        super(context);

        Initialize();
    }

    /**
     * This two-argument form is the constructor the layout inflater calls when the table is
     * declared in XML.
     */
    public CustomTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Initialize();
    }

    private void Initialize(){

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        try {
            // On every size change, fFontSize, when set, is applied to all buttons. A wrong child type throws
            // ClassCastException, which is logged and leaves the remaining buttons unchanged.
            for (int iRowCount = 0; iRowCount < getChildCount(); iRowCount++) {
                TableRow ThisTableRow = (TableRow) getChildAt(iRowCount);
                for (int iColumnCount = 0; iColumnCount < ThisTableRow.getChildCount(); iColumnCount++) {
                    Button ThisButton = (Button) ThisTableRow.getChildAt(iColumnCount);
                    // The check runs per button, so a zero size leaves every button's text size as
                    // it was.
                    if (fFontSize > 0) {
                        // With one argument, setTextSize takes the value in scaled pixels (sp).
                        ThisButton.setTextSize(fFontSize);
                    }
                }
            }
        }
        catch (Exception e){
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }
    }
}
