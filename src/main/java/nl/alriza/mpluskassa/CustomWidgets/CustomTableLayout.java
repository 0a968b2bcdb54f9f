/*
 * Table layout that, when its size changes, applies fFontSize to every button in every row. Each
 * child must be a TableRow whose children are Buttons; any other view makes the cast fail, and the
 * exception is logged.
 */
package nl.alriza.mpluskassa.CustomWidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;

public class CustomTableLayout extends TableLayout
{
    private float fFontSize;

    public CustomTableLayout(Context context)
    {
        super(context);
        Initialize();
    }

    public CustomTableLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        Initialize();
    }

    private void Initialize()
    {

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        try
        {
            //Loop door de rijen heen
            for(int i = 0; i < getChildCount(); i++)
            {
                TableRow row = (TableRow)getChildAt(i);

                //Loop nu door de knoppen heen
                for(int j = 0; j < row.getChildCount(); j++)
                {
                    Button button = (Button)row.getChildAt(j);
                    // The size is applied only when fFontSize is positive; at 0 the buttons keep
                    // their current text size.
                    if (fFontSize > 0)
                        button.setTextSize(fFontSize);
                }
            }
        }
        catch (Exception e)
        {
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }
    }
}
