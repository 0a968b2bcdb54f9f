/*
 * Shared constants for screen types, caption categories and button types.
 */
package nl.alriza.mpluskassa.DataClasses;

public class Constants
{
    /* Mutualy exclusive screen types */
    public final static int TABLE_SELECTION_SCREEN = 0;
    public final static int GROUP_SELECTION_SCREEN = 1;
    public final static int TABLE_OVERVIEW_SCREEN = 3;

    /**
     * Indexed by caption category 0 or 1: CustomTextView divides the screen width and height by
     * these values and scales its font by the matching fraction.
     */
    public final static int CAPTION_CATX_HORIZONTALVAL[] = {3, 8};
    public final static int CAPTION_CATX_VERTICALVAL[] = {8, 8};
    public final static float CAPTION_CATX_FRACTION[] = {0.90f, 2.9f};

    public final static int INVALID_TABLE_NUMBER = -1;

    public final static int BUTTONTYPE_MAINGROUP = 4;
    public final static int BUTTONTYPE_SUBGROUP = 5;
    public final static int BUTTONTYPE_BUTTON = 6;

}
