/*
 * Shows a title-less dialog whose ViewPager holds the table property pages from
 * TablePropertiesDialogPagerAdapter. It opens on the number-of-guests page and shows a swipe hint
 * for it. The OK and Cancel buttons are forwarded to the hosting activity through
 * TablePropertiesPopupInterface, and the fragment itself never calls dismiss.
 */
package nl.alriza.mpluskassa.DialogFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import nl.alriza.mpluskassa.CustomWidgets.CustomDialogFragment;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.FragmentPagerAdapters.TablePropertiesDialogPagerAdapter;
import nl.alriza.mpluskassa.Interfaces.TablePropertiesPopupInterface;
import nl.alriza.mpluskassa.R;

public class TablePropertiesDialogFragment extends CustomDialogFragment
{
    TablePropertiesDialogPagerAdapter adapter;
    ViewPager viewPager;
    View view;

    /**
     * Taken from the host activity in onCreateView; it stays null until then, and the button
     * handlers check for that.
     */
    TablePropertiesPopupInterface listener = null;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The host activity must implement TablePropertiesPopupInterface, or this cast throws
        // ClassCastException when the view is created.
        this.listener = (TablePropertiesPopupInterface) getActivity();
        view = inflater.inflate(R.layout.activity_table_properties, container, false);

        // The child fragment manager makes the pages nested fragments of this dialog rather than
        // of the activity.
        adapter = new TablePropertiesDialogPagerAdapter(getChildFragmentManager());

        viewPager = view.findViewById(R.id.table_properties_pager);
        viewPager.setAdapter(adapter);

        // The enum is converted to a pager index, so the start page follows the adapter's order
        // instead of a fixed number.
        int current_position = TablePropertiesDialogPagerAdapter.enumToIdx(TablePropertiesDialogPagerAdapter.TablePropertiesDialogPages.NUMBER_OF_GUESTS);
        viewPager.setCurrentItem(current_position);

        // The hint receives the start position and the page count, so it can describe how far the
        // user can swipe from the first page shown.
        SettingsDatabase.INSTANCE.showSwipeHint(current_position, adapter.getCount());

        ((Button) view.findViewById(R.id.table_properties_cancel)).setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                // A release counts only while the button is still pressed, so lifting the finger
                // after sliding off it does nothing. Returning false leaves the normal button
                // handling in place.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && v.isPressed())
                    btnCancel_onClick();
                return false;
            }
        });
        ((Button) view.findViewById(R.id.table_properties_ok)).setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getActionMasked() == MotionEvent.ACTION_UP && v.isPressed())
                    btnOk_onClick();
                return false;
            }
        });

        return view;
    }

    public void btnCancel_onClick()
    {
        if (this.listener != null)
            this.listener.TablePropertiesPopupInterface_close();
    }

    public void btnOk_onClick()
    {
        if (this.listener != null)
            this.listener.TablePropertiesPopupInterface_ok();
    }
}
