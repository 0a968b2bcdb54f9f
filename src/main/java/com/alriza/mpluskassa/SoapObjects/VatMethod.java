/*
 * Holds one VAT method and converts it between the enum and hyphenated text constants such as
 * "VAT-METHOD-EXCLUSIVE". The string constructor parses through String2VatMethodType, and toString
 * formats the stored value through VatMethodType2String.
 */
package com.alriza.mpluskassa.SoapObjects;

public class VatMethod {
	public enum VatMethodTypes {
		VAT_METHOD_INCLUSIVE,
		VAT_METHOD_EXCLUSIVE,
		VAT_METHOD_NONE
	}
	private VatMethodTypes VatMethodType;
	
	public VatMethod(VatMethodTypes vatMethodType) {
		this.VatMethodType = vatMethodType;
	}

	public VatMethod(String strVatMEthodType) {
		// A null string throws NullPointerException at compareTo inside the parser.
		this.VatMethodType = this.String2VatMethodType(strVatMEthodType);
	}

	/*** Haal de waarde van het type methode op. ***/
	public VatMethodTypes getVatMethodType() {
		return this.VatMethodType;
	}
	
	/*** Converteer de code naar een (constante) string. ***/
	public String VatMethodType2String(VatMethodTypes vatMethodType) {
		String strVatMethodType;

		switch(vatMethodType) {
			case VAT_METHOD_INCLUSIVE:				strVatMethodType = "VAT-METHOD-INCLUSIVE"; break;
			case VAT_METHOD_EXCLUSIVE:				strVatMethodType = "VAT-METHOD-EXCLUSIVE"; break;

			// This default is the only branch that yields "VAT-METHOD-NONE", so VAT_METHOD_NONE
			// still round-trips through it.
			default: 									strVatMethodType = "VAT-METHOD-NONE"; break;
		}

		return strVatMethodType;
	}

	/*** Converteer de constante naar een code, ***/
	public VatMethodTypes String2VatMethodType(String strVatMethodType) {
		VatMethodTypes vatMethodType;

		// Matching is exact and case-sensitive, and the explicit NONE test and the final else give
		// the same result, so any unrecognised text, e.g. "VAT-METHOD-INCL", becomes
		// VAT_METHOD_NONE.
		if(strVatMethodType.compareTo("VAT-METHOD-INCLUSIVE") == 0) 							vatMethodType = VatMethodTypes.VAT_METHOD_INCLUSIVE;
		else if(strVatMethodType.compareTo("VAT-METHOD-EXCLUSIVE") == 0)						vatMethodType = VatMethodTypes.VAT_METHOD_EXCLUSIVE;
		else if(strVatMethodType.compareTo("VAT-METHOD-NONE") == 0)								vatMethodType = VatMethodTypes.VAT_METHOD_NONE;

		else 																					vatMethodType = VatMethodTypes.VAT_METHOD_NONE;

		return vatMethodType;
	}

	/*** Methodes. ****/
	@Override
	public String toString() {
		return this.VatMethodType2String(this.VatMethodType);
	}
}
