package nl.alriza.mpluskassa.ListViewAdapters;

/**
 * The customer list of CustomerSelectionFragmentInterface, which only creates it: it is not set on
 * the list view and nothing fills it.
 */
public class ListViewCustomersAdapter {
}
