/*
 * Holds one line of text with double-width, double-height and time-out settings.
 */
package nl.alriza.mpluskassa.eft.ccv_its;

class TextLine
{
    public String line;
    public boolean doubleWidth = false;
    public boolean doubleHeight = false;
    public int timeOut = 0;
}
