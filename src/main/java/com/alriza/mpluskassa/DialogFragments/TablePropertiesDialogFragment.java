/*
 * A dialog that pages through table property views in a ViewPager, with OK and Cancel buttons
 * below. The hosting activity must implement TablePropertiesPopupInterface, and both buttons
 * simply forward to it. The page shown first comes from the arguments and defaults to the
 * number-of-guests page.
 */
package com.alriza.mpluskassa.DialogFragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alriza.mpluskassa.CustomWidgets.CustomDialogFragment;
import com.alriza.mpluskassa.FragmentPagerAdapters.TablePropertiesDialogPagerAdapter;
import com.alriza.mpluskassa.Interfaces.TablePropertiesPopupInterface;
import com.alriza.mpluskassa.R;

public class TablePropertiesDialogFragment extends CustomDialogFragment {

    View view;
    TablePropertiesPopupInterface listener = null;

    int iNewNumberOfGuests = -1;
    String strNewTableDescription = null;

    TablePropertiesDialogPagerAdapter adapter;
    ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, 0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Parent activity acts as listener for the dialog buttons
        listener = (TablePropertiesPopupInterface) getActivity();

        // Passing false leaves attaching the view to the container to the dialog framework.
        view = inflater.inflate(R.layout.activity_table_properties, container, false);

        // Initialize adapter and view pager
        adapter = new TablePropertiesDialogPagerAdapter(getChildFragmentManager());
        viewPager = (ViewPager) view.findViewById(R.id.table_properties_pager);
        viewPager.setAdapter(adapter);

        // Set default current item
        Bundle bundle = getArguments();
        // Arguments must be set before showing the dialog. The iPagerCurrentItem value must be a
        // valid page index, and without it the number-of-guests page opens first.
        int iPagerCurrentItem = bundle.getInt("iPagerCurrentItem", TablePropertiesDialogPagerAdapter.enumToIdx(TablePropertiesDialogPagerAdapter.TablePropertiesDialogPages.NUMBER_OF_GUESTS));
        viewPager.setCurrentItem(iPagerCurrentItem);

        Button btnCancel = (Button) view.findViewById(R.id.table_properties_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                btnCancel_onClick();

            }

        });

        Button btnOk = (Button) view.findViewById(R.id.table_properties_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                btnOk_onClick();

            }

        });

        return view;

    }

    /**
     * Cancel only notifies the activity. This method does not dismiss the dialog itself.
     */
    public void btnCancel_onClick() {

        // Notify parent activity
        if (listener != null) {

            listener.TablePropertiesPopupInterface_close();

        }

    }

    /**
     * OK only notifies the activity. No page values are collected or passed here.
     */
    public void btnOk_onClick() {

        // Notify parent activity
        if (listener != null) {

            listener.TablePropertiesPopupInterface_ok();

        }

    }

}
