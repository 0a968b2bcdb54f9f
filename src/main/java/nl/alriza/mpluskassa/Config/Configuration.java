/*
 * Holds the settings read for cash rounding, take-out versus eat-here VAT switching and
 * disposables; each field starts with a built-in default that ConfigurationLoader overwrites only
 * for keys it finds a value for.
 */
package nl.alriza.mpluskassa.Config;

import java.math.BigDecimal;

import nl.alriza.mpluskassa.Config.Enums.DisposableMode;
import nl.alriza.mpluskassa.SoapObjects.VatChange;

public class Configuration {

    // Contant_afronding
    public BigDecimal cashRounding = new BigDecimal("0.01");

    // Btwwissel actief
    public boolean takeOutOrEatHereEnabled = false;

    // Btwwissel default keuze
    public VatChange takeOutOrEatHereDefault = VatChange.VAT_CHANGE_TAKE_OUT;

    // Disposable_omzetgroep
    public int disposableTurnoverGroup = -1;

    // add-disposables-take-out
    public DisposableMode addDisposablesAtTakeOut = DisposableMode.ADD_AND_ALLOW_REMOVAL;

    // add-disposables-eat-here
    public DisposableMode addDisposablesAtEatHere = DisposableMode.DONT_ADD;
}
