package nl.alriza.mpluskassa;

/**
 * This class is intentionally empty.
 */
@SuppressWarnings("unused")
public class DataBindingTriggerClass {

}
