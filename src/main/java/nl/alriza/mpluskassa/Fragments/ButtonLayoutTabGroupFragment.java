/*
 * Hosts the button-layout tab pager inside the ordering screen, together with a one-line list
 * showing the most recently changed ordered article and an optional relation name.
 * configureControls takes the tab group from the activity-scoped OrderingViewModel, which any
 * fragment of the same activity gets as the same instance. It also wires a private OrderBuffer to
 * the current-line list. While resumed, the fragment listens to the shared order buffer and
 * mirrors each change into that private buffer.
 */
package nl.alriza.mpluskassa.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;

import nl.alriza.mpluskassa.CustomWidgets.CustomFragment;
import nl.alriza.mpluskassa.DataClasses.ArticleOrdered;
import nl.alriza.mpluskassa.DataClasses.OrderBuffer;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.FragmentPagerAdapters.ButtonLayoutTabGroupPagerAdapter;
import nl.alriza.mpluskassa.ListViewAdapters.OrderedItemsAdapter;
import nl.alriza.mpluskassa.ViewModels.OrderingViewModel;
import nl.alriza.mpluskassa.databinding.ButtonlayoutTabgroupFragmentBinding;

public class ButtonLayoutTabGroupFragment extends CustomFragment implements OrderBuffer.OnHasChangedListener
{
    private OrderingViewModel model;

    private ButtonlayoutTabgroupFragmentBinding bindings;

    private OrderedItemsAdapter currentLineAdapter;
    /**
     * Separate from the shared order buffer; it holds at most one article, the last one changed.
     */
    private OrderBuffer currentLineBuffer = new OrderBuffer();

    /**
     * Always returns 0. Any exception is logged, which can leave the pager or the current line
     * without an adapter.
     */
    private int configureControls()
    {
        try
        {
            // Get the view model
            model = new ViewModelProvider(requireActivity()).get(OrderingViewModel.class);

            // The child fragment manager is used because the tab pages are nested inside this
            // fragment.
            ButtonLayoutTabGroupPagerAdapter adapter = new ButtonLayoutTabGroupPagerAdapter(getChildFragmentManager(), model.getButtonLayoutTabGroup());
            bindings.buttonLayoutPager.setAdapter(adapter);

            // The title strip is hidden only when there is exactly one tab. Zero or several tabs
            // keep it visible.
            bindings.pagertitle.setVisibility(adapter.getCount()==1 ? View.GONE : View.VISIBLE);

            currentLineAdapter = new OrderedItemsAdapter(getContext(), OrderedItemsAdapter.WhichActivity.Ordering, currentLineBuffer, false);
            bindings.currentLine.setAdapter(currentLineAdapter);
        }
        catch(Exception ex)
        {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }

        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.bindings = ButtonlayoutTabgroupFragmentBinding.inflate(inflater);
        configureControls();

        return bindings.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The relation name is read once, when the view is created.
        setRelationName(SettingsDatabase.INSTANCE.orderBuffer.getRelationName());
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (SettingsDatabase.INSTANCE.orderBuffer != null)
            SettingsDatabase.INSTANCE.orderBuffer.onHasChangedListeners.add(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if (SettingsDatabase.INSTANCE.orderBuffer != null)
            SettingsDatabase.INSTANCE.orderBuffer.onHasChangedListeners.remove(this);
    }

    @Override
    public void onOrderBufferHasChanged(ArticleOrdered changedOrdered)
    {
        // The current line only shows the most recently changed article:
        // replace it when a different one changed, then scroll it into view.
        if(!currentLineBuffer.isEmpty() && (changedOrdered == null || currentLineBuffer.getArticleOrderedList().get(0) != changedOrdered))
            currentLineBuffer.clear(false);

        if(currentLineBuffer.isEmpty() && (changedOrdered != null))
            currentLineBuffer.addArticleOrdered(changedOrdered);

        currentLineAdapter.notifyDataSetChanged();

        // With one line this selects index 0. With an empty buffer it passes -1.
        bindings.currentLine.setSelection(currentLineAdapter.getCount() - 1);
    }

    public void setRelationName(String RelationName)
    {
        bindings.orderRelation.setText(RelationName);
        boolean visible = (RelationName != null && RelationName.length() > 0);
        // The information row is hidden for a null or empty name, and shown for anything else.
        bindings.orderInformation.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
