/*
 * Maps xsd:decimal to BigDecimal for a ksoap2 envelope, so decimals are parsed into BigDecimal and
 * written back as text; addMappingToEnvelope must be called on each envelope that carries them.
 */
package nl.alriza.mpluskassa.EngineClasses.Soap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.math.BigDecimal;

/**
 * Writes BigDecimal values as xsd:decimal in plain notation (no exponent) and reads them back.
 */
public class MarshalBigDecimal implements Marshal {

    public static void addMappingToEnvelope(SoapSerializationEnvelope envelope) {
        envelope.addMapping(SoapEnvelope.XSD, "decimal", BigDecimal.class, new MarshalBigDecimal());
    }

    @Override
    public Object readInstance(String text) {
        return new BigDecimal(text.trim());
    }

    @Override
    public String writeInstance(Object instance) {
        // toPlainString avoids exponent form: a BigDecimal of 1E+3 is written as "1000".
        return ((BigDecimal) instance).toPlainString();
    }
}
