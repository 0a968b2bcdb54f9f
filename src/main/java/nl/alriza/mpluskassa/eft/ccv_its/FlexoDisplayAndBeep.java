/*
 * Holds the two display lines and beep name written as Flexo Param values.
 */
package nl.alriza.mpluskassa.eft.ccv_its;

public class FlexoDisplayAndBeep {
    public FlexoDisplayAndBeep(String line1, String line2, String beep) {
        this.line1 = line1;
        this.line2 = line2;
        this.beep = beep;
    }

    public String line1;
    public String line2;
    public String beep;
}
