/*
 * Package-private enum with two result constants: Succes and Failure.
 */
package nl.alriza.mpluskassa.eft.ccv_its;

enum OverallResult {
    Succes,
    Failure
}
