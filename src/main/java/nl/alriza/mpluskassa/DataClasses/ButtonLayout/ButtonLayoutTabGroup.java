package nl.alriza.mpluskassa.DataClasses.ButtonLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ButtonLayoutTabGroup {
    private ArrayList<ButtonLayoutTab> tabs;
    /**
     * Stays null until the first collectStockArticleNumbers call builds it.
     */
    private Set<Long> stockArticleNumbers = null;

    public ButtonLayoutTabGroup() {
        this.tabs = new ArrayList<>();
    }

    public int getCount() {
        return this.tabs.size();
    }

    public ButtonLayoutTab getTab(int idx) {
        return this.tabs.get(idx);
    }

    public void addTab(ButtonLayoutTab tab) {
        this.tabs.add(tab);
        this.stockArticleNumbers = null;
    }

    public void clear() {
        this.tabs.clear();
        this.stockArticleNumbers = null;
    }

    public void resetDefaultGroups() {
        for (ButtonLayoutTab tab : this.tabs) {
            tab.resetDefaultGroups();
        }
    }

    /**
     * Collects all unique article numbers from buttons that have showAvailableStock or isDayStockArticle enabled.
     * The result is cached after the first call.
     */
    public Set<Long> collectStockArticleNumbers() {
        // Built once. addTab and clear reset it; until then every caller gets the same set
        // instance.
        if (stockArticleNumbers == null) {
            stockArticleNumbers = new HashSet<>();

            for (ButtonLayoutTab tab : tabs) {
                // Tabs without a layout contribute nothing.
                if (tab.effectiveLayout != null) {
                    stockArticleNumbers.addAll(tab.effectiveLayout.collectStockArticleNumbers());
                }
            }
        }
        return stockArticleNumbers;
    }
}
