/*
 * Permission options, each carrying an option path string that toString returns instead of the
 * constant name.
 */
package nl.alriza.mpluskassa.DataClasses;

public enum Authorization {

    Bpe("#pos/bpe"),

    EditPreviouslyOrdered("#pos/retour_tafel"),

    PreparationMethod("#pos/bereidingswijze/toevoegen"),

    Vip("#pos/keukenmanagment/bonvipmaken")
    ;

    private final String option;

    Authorization(final String option) {
        this.option = option;
    }

    @Override
    public String toString() {
        return this.option;
    }
}
