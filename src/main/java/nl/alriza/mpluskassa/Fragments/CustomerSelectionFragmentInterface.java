/*
 * Fragment for a customer overview screen. It inflates the overview layout, looks up its list view
 * and creates a ListViewCustomersAdapter. It implements the customer-info completion callback with
 * an empty body.
 */
package nl.alriza.mpluskassa.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Interfaces.RetrieveCustomerInfoInterface;
import nl.alriza.mpluskassa.ListViewAdapters.ListViewCustomersAdapter;
import nl.alriza.mpluskassa.R;

public class CustomerSelectionFragmentInterface extends Fragment implements RetrieveCustomerInfoInterface
{
    View view;

    ListViewCustomersAdapter lvaCustomers;
    ListView lvCustomers;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.activity_fragment_customeroverview,container,false);

        // If finding the list or creating the adapter fails, the error is logged and the inflated
        // view is still returned.
        try
        {
            lvCustomers = (ListView)view.findViewById(R.id.fragment_customeroverview_listview);

            lvaCustomers = new ListViewCustomersAdapter();
        }
        catch(Exception ex)
        {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }

        return view;
    }

    @Override
    public void I_RetrieveCustomerInfo_onComplete(int whichHandler)
    {

    }
}
