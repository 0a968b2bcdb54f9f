/*
 * Wraps the layout used by one tab and forwards resetDefaultGroups to it, doing nothing when that
 * layout is null.
 */
package nl.alriza.mpluskassa.DataClasses.ButtonLayout;

public class ButtonLayoutTab {
    public ButtonLayout effectiveLayout;

    public ButtonLayoutTab(ButtonLayout effectiveLayout) {
        this.effectiveLayout = effectiveLayout;
    }

    public void resetDefaultGroups() {
        if (this.effectiveLayout != null) {
            this.effectiveLayout.resetDefaultGroups();
        }
    }
}
