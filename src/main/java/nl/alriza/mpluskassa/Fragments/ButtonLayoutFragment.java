/*
 * Shows one ButtonLayout as a grid of buttons. Each button tap adds one unit of that button's
 * article through the hosting OrderingActivity. While resumed, the fragment listens to the shared
 * order buffer and stock repository and redraws the grid whenever either changes. It unregisters
 * on pause, so only a resumed page reacts. The layout comes from the constructor or, after
 * recreation, from the stored tab group by the "tabIndex" argument.
 */
package nl.alriza.mpluskassa.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.math.BigDecimal;

import nl.alriza.mpluskassa.Activities.OrderingActivity;
import nl.alriza.mpluskassa.CustomWidgets.ButtonLayoutView;
import nl.alriza.mpluskassa.CustomWidgets.CustomFragment;
import nl.alriza.mpluskassa.DataClasses.ArticleOrdered;
import nl.alriza.mpluskassa.DataClasses.ButtonInfo;
import nl.alriza.mpluskassa.DataClasses.ButtonLayout.ButtonLayout;
import nl.alriza.mpluskassa.DataClasses.ButtonLayout.ButtonLayoutTabGroup;
import nl.alriza.mpluskassa.DataClasses.OrderBuffer;
import nl.alriza.mpluskassa.DataClasses.StockRepository;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.R;

public class ButtonLayoutFragment extends CustomFragment implements OrderBuffer.OnHasChangedListener, StockRepository.OnStockUpdatedListener
{
    /**
     * Null when the fragment was recreated through the no-argument constructor; onCreateView then
     * resolves the layout itself.
     */
    private final ButtonLayout buttonLayout;
    private ButtonLayoutView buttonLayoutView;

    /**
     * Used by the fragment manager when it recreates the fragment; the layout is then looked up by
     * the tab index in its arguments.
     */
    public ButtonLayoutFragment()
    {
        this(null);
    }

    public ButtonLayoutFragment(ButtonLayout buttonLayout)
    {
        this.buttonLayout = buttonLayout;
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.button_layout_fragment, container, false);

        buttonLayoutView = (ButtonLayoutView) rootView.findViewById(R.id.ButtonLayoutFragment_Buttonlayout);

        ButtonLayout layout = buttonLayout;
        ButtonLayoutTabGroup tabGroup = SettingsDatabase.INSTANCE.storedButtonLayout;
        // A missing argument bundle or key yields -1, which skips the lookup below.
        int tabIndex = getArguments() == null ? -1 : getArguments().getInt("tabIndex", -1);
        // The constructor layout wins. For example, a recreated fragment with tabIndex 2 and a
        // stored group of 3 tabs uses tab 2. With tabIndex 3, or no stored group, layout stays
        // null and null is passed to the view.
        if (layout == null && tabGroup != null && tabIndex >= 0 && tabIndex < tabGroup.getCount())
            layout = tabGroup.getTab(tabIndex).effectiveLayout;
        buttonLayoutView.setButtonLayout(layout);

        // The host must be an OrderingActivity; any other activity makes this cast throw
        // ClassCastException.
        OrderingActivity orderingActivity = (OrderingActivity) requireActivity();
        buttonLayoutView.setOnActionButtonListener(new ButtonLayoutView.OnActionButtonListener()
        {
            @Override
            public void onActionButton(ButtonInfo buttonInfo)
            {
                // Each tap orders a quantity of exactly one.
                orderingActivity.addArticle(buttonInfo, BigDecimal.ONE);
            }
        });

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Registration is paired with the removal in onPause, so a listener is added at most once
        // per resume. The buffer may be absent, so it is checked; the stock repository is used
        // without a check.
        if (SettingsDatabase.INSTANCE.orderBuffer != null)
            SettingsDatabase.INSTANCE.orderBuffer.onHasChangedListeners.add(this);
        SettingsDatabase.INSTANCE.stockRepository.onStockUpdatedListeners.add(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if (SettingsDatabase.INSTANCE.orderBuffer != null)
            SettingsDatabase.INSTANCE.orderBuffer.onHasChangedListeners.remove(this);
        SettingsDatabase.INSTANCE.stockRepository.onStockUpdatedListeners.remove(this);
    }

    @Override
    public void onOrderBufferHasChanged(ArticleOrdered changedOrdered)
    {
        // Only requests a redraw; the view reads current state when it draws.
        buttonLayoutView.invalidate();
    }

    @Override
    public void onStockUpdated()
    {
        buttonLayoutView.invalidate();
    }
}
