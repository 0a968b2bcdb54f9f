/*
 * Declares an empty final class with no fields or methods.
 */
package nl.alriza.mpluskassa.Config;

public final class ConfigurationLoader$$ExternalSyntheticBackport0 {
}
