/*
 * Builds SOAP requests for an M+ style API in the "urn:mplusqapi" namespace, sends them, and
 * handles the results. It also supplies a trust manager that pins the server certificate. Helper
 * overloads of MakeSoapProperty wrap ints, longs, booleans, strings, nested SoapObjects, dates and
 * cent amounts as PropertyInfo. The preparation-list converter uses them to turn ordered lines
 * into a nested LineList/Line/LineData tree. CallTransport sends an envelope through the shared
 * transport and records connection state and a pending toast text in SettingsDatabase.INSTANCE,
 * the singleton both this class and the trust manager read from. HandleSoapFault then sorts out
 * server faults.
 */
package com.alriza.mpluskassa.EngineClasses;

import android.widget.Toast;

import com.alriza.mpluskassa.DataClasses.ArticleOrdered;
import com.alriza.mpluskassa.DataClasses.DiscountType;
import com.alriza.mpluskassa.DataClasses.OrderedPreparationMethod;
import com.alriza.mpluskassa.DataClasses.TurnoverGroupType;
import com.alriza.mpluskassa.R;
import com.alriza.mpluskassa.SoapObjects.VatMethod;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.transport.Transport;
import org.xmlpull.v1.XmlPullParserException;

public class MplusSoapDataRetrieverParser {

	/**
	 * CallTransport dereferences this without a null check, so it must be assigned before any
	 * request is sent.
	 */
	Transport transport;

	// Accepteert het servercertificaat alleen als de SHA1-vingerafdruk overeenkomt met de ingestelde waarde (indien ingesteld), anders beslist de standaardcontrole van het platform.
	public static class _FakeX509TrustManager implements X509TrustManager {
		/**
		 * getAcceptedIssuers returns this one shared empty array rather than a new array per call.
		 */
		private static final X509Certificate[] _AcceptedIssuers = new X509Certificate[] {};

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			if (! isClientTrusted(chain)){
				throw new CertificateException();
			}
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			// A non-null setting switches to pinning, where only the fingerprint is compared and
			// the platform chain validation is skipped. A null setting leaves the decision to the
			// default trust store.
			String fpstr = SettingsDatabase.INSTANCE.getMplusApiSLLfingerprint();
			if (fpstr != null) {
				try {
					// Only chain[0], the leaf certificate, is hashed over its DER encoding, so
					// intermediates play no part in the pinned check.
					MessageDigest sha1 = MessageDigest.getInstance("SHA1");
					sha1.update(chain[0].getEncoded());
					byte[] fp1 = sha1.digest();
					// The stored fingerprint must be bare hex digits. Separators such as colons
					// decode to wrong bytes, and a length that differs from 20 bytes makes
					// Arrays.equals fail, so the certificate is rejected.
					byte[] fp2 = hexStringToByteArray(fpstr);
					if (! Arrays.equals(fp1, fp2)) {
						throw new CertificateException();
					}
				} catch (NoSuchAlgorithmException e) {
					throw new CertificateException();
				} catch (CertificateEncodingException e) {
					throw new CertificateException();
				}
			} else {
				try {
					// Initialising with a null KeyStore loads the system default trust anchors.
					// The first manager returned is assumed to be an X509TrustManager.
					TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
					tmf.init((KeyStore) null);
					((X509TrustManager) tmf.getTrustManagers()[0]).checkServerTrusted(chain, authType);
				} catch (NoSuchAlgorithmException e) {
					throw new CertificateException();
				} catch (KeyStoreException e) {
					throw new CertificateException();
				}
			}
		}

		public boolean isClientTrusted(X509Certificate[] cert) {
			return true;
		}

		/**
		 * Each pair of hex characters becomes one byte, high nibble first. For example, "0aFF"
		 * gives 0x0A and then (15<<4)+15 = 0xFF. The input must have an even length, because with
		 * an odd length the final charAt(i+1) is out of range.
		 */
		private static byte[] hexStringToByteArray(String s)
		{
			int len = s.length();
			byte[] data = new byte[len / 2];
			for (int i = 0; i < len; i += 2) {
				data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
						+ Character.digit(s.charAt(i+1), 16));
			}
			return data;
		}

		public boolean isServerTrusted(X509Certificate[] cert) {
			return true;
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return _AcceptedIssuers;
		}
	}

	/**
	 * Builds one Line per kept preparation line and wraps the whole LineList as the
	 * "preparationList" property. An empty input list still yields an empty LineList. The VAT
	 * method type decides whether prices go out under the inclusive or the exclusive field names.
	 */
	private PropertyInfo convertOrderedPreparationMethodsToSoapTableLineList(ArticleOrdered aoArticle, ArrayList<OrderedPreparationMethod> EmpNrPreparationLines, VatMethod.VatMethodTypes vmVatMethodType) {
		SoapObject SoapTablePreparationList = new SoapObject("urn:mplusqapi", "LineList");
		for(OrderedPreparationMethod EmpNrPreparationLine : EmpNrPreparationLines ){
			// Regels zonder artikel en zonder bereidingstekst niet meenemen.
			if (EmpNrPreparationLine.getArticleNumber() <= 0 && EmpNrPreparationLine.getPreparationNote().getPreparationNote().trim().length() <= 0)
				continue;

			SoapObject SoapTablePreparationLine = new SoapObject("urn:mplusqapi", "Line");

			SoapTablePreparationLine.addProperty(MakeSoapProperty("lineId", EmpNrPreparationLine.getLineId()));
			SoapTablePreparationLine.addProperty(MakeSoapProperty("employeeNumber", EmpNrPreparationLine.getEmployeeNumber()));
			SoapTablePreparationLine.addProperty(MakeSoapProperty("articleNumber", EmpNrPreparationLine.getArticleNumber()));
			SoapTablePreparationLine.addProperty(MakeSoapProperty("text", EmpNrPreparationLine.getPreparationNote().getPreparationNote()));
			SoapObject SoapTableLineData;
			SoapTableLineData = new SoapObject("urn:mplusqapi", "LineData");

			// Aantal wordt als geheel getal met aantal decimalen verstuurd.
			BigDecimal	bdQuantity = EmpNrPreparationLine.getQuantity();
			// Quantity is split into an unscaled integer and its scale. For example, 2.50 has
			// scale 2 and becomes 250 with decimalPlaces 2, while 3 stays 3 with decimalPlaces 0.
			// The unscaled value must fit in an int, because intValue keeps only the low 32 bits.
			int iDecimalPlaces = bdQuantity.scale();
			if (iDecimalPlaces != 0) {
				bdQuantity = bdQuantity.multiply(BigDecimal.valueOf(10).pow(iDecimalPlaces));
			}
			int	iQuantity = bdQuantity.intValue();
			SoapTableLineData.addProperty(MakeSoapProperty("quantity", iQuantity));
			SoapTableLineData.addProperty(MakeSoapProperty("decimalPlaces", iDecimalPlaces));

			// Every type other than INCLUSIVE uses the Excl fields. A null price or original price
			// is left out entirely rather than sent as zero. Amounts are multiplied by 100 and
			// truncated toward zero, so 12.345 becomes 1234.
			if (vmVatMethodType != VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE) {
				if (EmpNrPreparationLine.getPrice(VatMethod.VatMethodTypes.VAT_METHOD_EXCLUSIVE) != null)
					SoapTableLineData.addProperty(MakeSoapProperty("priceExcl", EmpNrPreparationLine.getPrice(VatMethod.VatMethodTypes.VAT_METHOD_EXCLUSIVE).multiply(BigDecimal.valueOf(100)).intValue()));
				if (EmpNrPreparationLine.getOriginalPrice(VatMethod.VatMethodTypes.VAT_METHOD_EXCLUSIVE) != null)
					SoapTableLineData.addProperty(MakeSoapProperty("originalPriceExcl", EmpNrPreparationLine.getOriginalPrice(VatMethod.VatMethodTypes.VAT_METHOD_EXCLUSIVE).multiply(BigDecimal.valueOf(100)).intValue()));
			} else {
				if (EmpNrPreparationLine.getPrice(VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE) != null)
					SoapTableLineData.addProperty(MakeSoapProperty("price", EmpNrPreparationLine.getPrice(VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE).multiply(BigDecimal.valueOf(100)).intValue()));
				if (EmpNrPreparationLine.getOriginalPrice(VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE) != null)
					SoapTableLineData.addProperty(MakeSoapProperty("originalPrice", EmpNrPreparationLine.getOriginalPrice(VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE).multiply(BigDecimal.valueOf(100)).intValue()));
			}
			SoapTableLineData.addProperty(MakeSoapProperty("pricePerQuantity", EmpNrPreparationLine.getPricePerQuantity()));
			SoapTableLineData.addProperty(MakeSoapProperty("siUnit", EmpNrPreparationLine.getSiUnit()));
			// The discount type is only sent when one is set, and its toString form is what goes
			// over the wire.
			if (EmpNrPreparationLine.getDiscountType().GetDiscountType() != DiscountType.DiscountTypes.DISCOUNT_TYPE_NONE)
				SoapTableLineData.addProperty(MakeSoapProperty("discountType", EmpNrPreparationLine.getDiscountType().toString()));
			// The percentage is always sent, scaled by 100, so 12.5 becomes 1250.
			SoapTableLineData.addProperty(MakeSoapProperty("discountPercentage", EmpNrPreparationLine.getDiscountPercentage().multiply(BigDecimal.valueOf(100)).intValue()));

			if (vmVatMethodType != VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE) {
				if (EmpNrPreparationLine.getDiscountAmount(VatMethod.VatMethodTypes.VAT_METHOD_EXCLUSIVE) != null)
					SoapTableLineData.addProperty(MakeSoapProperty("discountAmountExcl", EmpNrPreparationLine.getDiscountAmount(VatMethod.VatMethodTypes.VAT_METHOD_EXCLUSIVE).multiply(BigDecimal.valueOf(100)).intValue()));
			} else {
				if (EmpNrPreparationLine.getDiscountAmount(VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE) != null)
					SoapTableLineData.addProperty(MakeSoapProperty("discountAmount", EmpNrPreparationLine.getDiscountAmount(VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE).multiply(BigDecimal.valueOf(100)).intValue()));
			}
			// A value of -1 or lower marks the turnover group as unset, and such a line sends no
			// turnoverGroup. The vatCode check below works the same way.
			if (EmpNrPreparationLine.getTurnoverGroup() > -1)
				SoapTableLineData.addProperty(MakeSoapProperty("turnoverGroup", EmpNrPreparationLine.getTurnoverGroup()));
			if (EmpNrPreparationLine.getTurnoverGroupType().GetTurnoverGroupType() != TurnoverGroupType.TurnoverGroupTypes.TURNOVER_GROUP_TYPE_NOT_SET)
				SoapTableLineData.addProperty(MakeSoapProperty("turnoverGroupType", EmpNrPreparationLine.getTurnoverGroupType().toString()));
			if (EmpNrPreparationLine.getVatCode() > -1)
				SoapTableLineData.addProperty(MakeSoapProperty("vatCode", EmpNrPreparationLine.getVatCode()));
			// compareTo ignores scale, so -1 and -1.00 both count as the unset marker and suppress
			// vatPercentage.
			if (EmpNrPreparationLine.getVatPercentage().compareTo(BigDecimal.valueOf(-1)) != 0)
				SoapTableLineData.addProperty(MakeSoapProperty("vatPercentage", EmpNrPreparationLine.getVatPercentage().multiply(BigDecimal.valueOf(100)).intValue()));
			// The LineData object nests under the Line as "data", next to the course number and
			// the line type.
			SoapTablePreparationLine.addProperty(MakeSoapProperty("data", SoapTableLineData));
			SoapTablePreparationLine.addProperty(MakeSoapProperty("courseNumber", EmpNrPreparationLine.getCourseNumber()));
			SoapTablePreparationLine.addProperty(MakeSoapProperty("lineType", EmpNrPreparationLine.getLineType().toString()));
			SoapTablePreparationList.addProperty("line", SoapTablePreparationLine);
		}
		PropertyInfo soapPILT = MakeSoapProperty("preparationList", SoapTablePreparationList);
		return soapPILT;
	}

	public int GetGroupsInfo() {
		return -1;
	}

	/**
	 * Returns seconds since the start of the current twelve-hour half of the day, in the range 0
	 * to 43199. Calendar.HOUR is the 12-hour field, so at 14:05:30 HOUR is 2, giving 2*3600 + 5*60
	 * + 30 = 7530, the same as at 02:05:30.
	 */
	private int GenerateSerial() {
		Calendar CurrentDateTime = Calendar.getInstance();
		int iSerial = (CurrentDateTime.get(Calendar.SECOND));   //0 - 59
		iSerial += (CurrentDateTime.get(Calendar.MINUTE)) * 60; //0 - 59
		iSerial += (CurrentDateTime.get(Calendar.HOUR)) * 3600; //0 - 11
		return (iSerial);
	}

	public int SendSplitCommandToServer() {
		return -1;
	}

	public int SendPay_Command_ToServer() throws Exception {
		return -1;
	}

	public int GetCustomerInfo_FromServer() {
		return -1;
	}

	// Trimt alleen spaties, regeleinden blijven behouden.
	private String MyTrim(String replace) {
		// String.trim strips every character up to and including space, newlines among them, so
		// newlines are parked behind a marker first. For example, " x\n" becomes " x[NEWLINE]",
		// then "x[NEWLINE]", then "x\n". Tabs and carriage returns at the ends are still removed.
		return replace.replace("\n", "[NEWLINE]").trim().replace("[NEWLINE]", "\n");
	}

	/**
	 * All overloads put the property in the "urn:mplusqapi" namespace. This SoapObject variant is
	 * the one used for every nested structure.
	 */
	private PropertyInfo MakeSoapProperty(String name, SoapObject value) {
		PropertyInfo pi=new PropertyInfo();    
		pi.setNamespace("urn:mplusqapi");    
		pi.setName(name);
		pi.setValue(value);
		return pi;
	}
	private PropertyInfo MakeSoapProperty(String name, boolean value) {
		PropertyInfo pi=new PropertyInfo();    
		pi.setNamespace("urn:mplusqapi");    
		pi.setName(name);
		pi.setValue(value);
		return pi;
	}    
	/**
	 * Unlike the other overloads, this one sets the fields directly and also fixes the type to
	 * STRING_CLASS.
	 */
	private PropertyInfo MakeSoapProperty(String name, String value) {    
		PropertyInfo pi=new PropertyInfo();    
		pi.namespace="urn:mplusqapi";    
		pi.name = name;
		pi.type = PropertyInfo.STRING_CLASS;
		pi.setValue(value);    
		return pi;    
	}
	private PropertyInfo MakeSoapProperty(String name, int value) {    
		PropertyInfo pi=new PropertyInfo();    
		pi.setNamespace("urn:mplusqapi");    
		pi.setName(name);    
		pi.setValue(value);    
		return pi;    
	}    
	private PropertyInfo MakeSoapProperty(String name, long value) {    
		PropertyInfo pi=new PropertyInfo();    
		pi.setNamespace("urn:mplusqapi");    
		pi.setName(name);    
		pi.setValue(value);    
		return pi;    
	}
	// Bedragen worden in centen verstuurd.
	private PropertyInfo MakeSoapProperty(String name, BigDecimal value) {    
		// intValue truncates rather than rounds, so 19.999 becomes 1999.9 and is sent as 1999.
		PropertyInfo pi=new PropertyInfo();    
		pi.setNamespace("urn:mplusqapi");    
		pi.setName(name);
		pi.setValue(value.multiply(BigDecimal.valueOf(100)).intValue());    
		return pi;    
	}
	/**
	 * Wraps a year and a sequence number as a nested YearNumber object under the given property
	 * name.
	 */
	private PropertyInfo MakeSoapPropertyYearNr(String name, int year, int nr) {
		SoapObject soObj = new SoapObject("urn:mplusqapi", "YearNumber");
		soObj.addProperty(MakeSoapProperty("year", year));
		soObj.addProperty(MakeSoapProperty("number", nr));
		return MakeSoapProperty(name, soObj );
	}
	/**
	 * The flag picks the SoapMplusDateTime type, which has time fields, or SoapMplusDate, which
	 * has only day, month and year. The deprecated Date getters read local time. The month is
	 * zero-based, hence +1, and the year counts from 1900, hence +1900. isdst is always false and
	 * timezone is always 0, whatever the local zone. The "n0:" prefix is written into each
	 * property name itself.
	 */
	private PropertyInfo MakeSoapProperty(String name, Date dtDateTime, boolean fSoapMplusDateTime) {
		SoapObject soCurrentDateTime = new SoapObject("urn:mplusqapi", fSoapMplusDateTime ? "SoapMplusDateTime" : "SoapMplusDate");
		soCurrentDateTime.addProperty("n0:day", dtDateTime.getDate());
		soCurrentDateTime.addProperty("n0:mon", dtDateTime.getMonth() + 1);
		soCurrentDateTime.addProperty("n0:year", dtDateTime.getYear() + 1900);
		if ( fSoapMplusDateTime ) {
			soCurrentDateTime.addProperty("n0:sec", dtDateTime.getSeconds());
			soCurrentDateTime.addProperty("n0:min", dtDateTime.getMinutes());
			soCurrentDateTime.addProperty("n0:hour", dtDateTime.getHours());
			soCurrentDateTime.addProperty("n0:isdst", false);
			soCurrentDateTime.addProperty("n0:timezone", 0);
		}
		return MakeSoapProperty(name, soCurrentDateTime);
	}
	/**
	 * The wrong-WiFi text is assembled before every call, even when it is never used. After a
	 * successful call the connected flag is set and the timeout flag cleared. A timeout or connect
	 * failure records state, queues a toast and rethrows. Other IOExceptions and
	 * XmlPullParserException pass through without touching either flag.
	 */
	private void CallTransport(String soapAction, SoapEnvelope soapEnvelope) throws IOException, XmlPullParserException {
		String strCurrentSSID = SettingsDatabase.INSTANCE.getCurrentSSID();
		String strLatestSuccessfulSSID = SettingsDatabase.INSTANCE.GetLatestSuccessfulSSID();
		String strWrongWifi;
		// The hard-coded Dutch texts are fallbacks for when no Android context is available to
		// resolve string resources.
		if (SettingsDatabase.INSTANCE.getContext() != null)
			strWrongWifi = SettingsDatabase.INSTANCE.getContext().getString(R.string.probably_connected_to_wrong_wifi);
		else
			strWrongWifi = "Waarschijnlijk verbonden met verkeerde WiFi";

		// An unknown SSID is shown as "???", so the message keeps its three-line layout.
		if (strCurrentSSID != null) {
			if (SettingsDatabase.INSTANCE.getContext() != null)
				strWrongWifi += "\n" + String.format(SettingsDatabase.INSTANCE.getContext().getString(R.string.current_x), strCurrentSSID);
			else
				strWrongWifi += "\n" + String.format("Huidig: %s", strCurrentSSID);
		} else {
			if (SettingsDatabase.INSTANCE.getContext() != null)
				strWrongWifi += "\n" + String.format(SettingsDatabase.INSTANCE.getContext().getString(R.string.current_x), "???");
			else
				strWrongWifi += "\n" + String.format("Huidig: %s", "???");
		}
		if (strLatestSuccessfulSSID != null) {
			if (SettingsDatabase.INSTANCE.getContext() != null)
				strWrongWifi += "\n" + String.format(SettingsDatabase.INSTANCE.getContext().getString(R.string.expected_x), strLatestSuccessfulSSID);
			else
				strWrongWifi += "\n" + String.format("Verwacht: %s", strLatestSuccessfulSSID);
		} else {
			if (SettingsDatabase.INSTANCE.getContext() != null)
				strWrongWifi += "\n" + String.format(SettingsDatabase.INSTANCE.getContext().getString(R.string.expected_x), "???");
			else
				strWrongWifi += "\n" + String.format("Verwacht: %s", "???");
		}

		try {
			transport.call(soapAction, soapEnvelope);
			SettingsDatabase.INSTANCE.setApiConnected(true);
			SettingsDatabase.INSTANCE.setApiHasTimeout(false);
		} catch (SocketTimeoutException E) {
			// A timeout sets only the timeout flag and leaves the connected flag as it was. It
			// also cancels any dialog waiting on the timeout before choosing the message.
			SettingsDatabase.INSTANCE.setApiHasTimeout(true);

			SettingsDatabase.INSTANCE.cancelDialogCancelOnTimeout();
			if (SettingsDatabase.INSTANCE.isWifiConnected()) {
				// Being on the last SSID that worked points to a slow server. Being on any other
				// network shows the current and expected SSID instead.
				if (SettingsDatabase.INSTANCE.isConnectedToSuccessfulSSID()) {
					if (SettingsDatabase.INSTANCE.getContext() != null)
						SettingsDatabase.INSTANCE.setNextToastMessage(SettingsDatabase.INSTANCE.getContext().getString(R.string.server_responds_slow_maybe_raise_timeout), Toast.LENGTH_LONG);
					else
						SettingsDatabase.INSTANCE.setNextToastMessage("Server reageert traag, verhoog evt. time-out", Toast.LENGTH_LONG);
				} else {
					SettingsDatabase.INSTANCE.setNextToastMessage(strWrongWifi, Toast.LENGTH_LONG);
				}
			} else {
				if (SettingsDatabase.INSTANCE.getContext() != null)
					SettingsDatabase.INSTANCE.setNextToastMessage(SettingsDatabase.INSTANCE.getContext().getString(R.string.no_connection_with_wifi), Toast.LENGTH_LONG);
				else
					SettingsDatabase.INSTANCE.setNextToastMessage("Geen verbinding met WiFi", Toast.LENGTH_LONG);
			}
			throw E;
		} catch (ConnectException E) {
			// A refused connection clears the connected flag. The message is chosen the same way
			// as for a timeout.
			SettingsDatabase.INSTANCE.setApiConnected(false);

			if (SettingsDatabase.INSTANCE.isWifiConnected()) {
				if (SettingsDatabase.INSTANCE.isConnectedToSuccessfulSSID()) {
					if (SettingsDatabase.INSTANCE.getContext() != null)
						SettingsDatabase.INSTANCE.setNextToastMessage(SettingsDatabase.INSTANCE.getContext().getString(R.string.no_connection_with_server), Toast.LENGTH_LONG);
					else
						SettingsDatabase.INSTANCE.setNextToastMessage("Geen verbinding met server", Toast.LENGTH_LONG);
				} else {
					// Unlike the other branches, this queues the message through the overload that
					// takes no duration argument.
					SettingsDatabase.INSTANCE.setNextToastMessage(strWrongWifi);
				}
			} else {
				if (SettingsDatabase.INSTANCE.getContext() != null)
					SettingsDatabase.INSTANCE.setNextToastMessage(SettingsDatabase.INSTANCE.getContext().getString(R.string.no_connection_with_wifi), Toast.LENGTH_LONG);
				else
					SettingsDatabase.INSTANCE.setNextToastMessage("Geen verbinding met WiFi", Toast.LENGTH_LONG);
			}
			throw E;
		}
	}
	/**
	 * Faults are matched case-insensitively by substring of the message. An unrecognised method
	 * returns silently, so the caller carries on. A database failure clears the database flag and
	 * then still throws, like every other fault, with the method name added to the message.
	 */
	private void HandleSoapFault(SoapFault soapFault, String strSoapMethodName) throws Exception {
		if (soapFault.getMessage().toLowerCase().contains("not implemented: method name or namespace not recognized"))
			return; // Onbekende methode wordt genegeerd.
		if (soapFault.getMessage().toLowerCase().contains("unable to connect to database"))
			SettingsDatabase.INSTANCE.setDatabaseConnected(false);
		throw new Exception("SoapFault in " + strSoapMethodName + ": " + soapFault.getMessage());
	}
}
