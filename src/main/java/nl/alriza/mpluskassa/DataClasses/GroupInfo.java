package nl.alriza.mpluskassa.DataClasses;

/**
 * Element type of SettingsDatabase's group info list, which nothing fills or reads; it has no
 * members.
 */
public class GroupInfo {
}
