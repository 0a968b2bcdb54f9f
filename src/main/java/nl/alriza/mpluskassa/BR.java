/*
 * Holds the single binding property id _all (0), which the mapper's lookup turns back into "_all".
 */
package nl.alriza.mpluskassa;

public class BR {
  public static final int _all = 0;
}
