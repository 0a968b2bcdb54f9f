/*
 * Builds the XML CardServiceRequest messages sent to the card terminal and returns each as UTF-8
 * bytes. Each public build method creates its own serializer over an in-memory buffer. It then
 * calls startRequest, addPOSdata, any body elements and endRequest, in that order, because
 * startRequest leaves the root element open for endRequest to close. The workstation id, shift
 * string, printer flag and both formatters are fixed by the constructor and shared by every
 * message one builder produces. Serializer IOExceptions are rethrown unchecked.
 */
package nl.alriza.mpluskassa.eft.ccv_its;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;

import org.xmlpull.v1.XmlSerializer;

class CardServiceRequestBuilder {

	private static final String ENCODING = "UTF-8";
	/**
	 * The empty namespace is used for every element and attribute, so names are written
	 * unprefixed; the default namespace is supplied instead by the xmlns attribute in
	 * startRequest.
	 */
	private static final String NS = "";

	private static final String TAG_CardServiceRequest = "CardServiceRequest";
	private static final String TAG_POSdata = "POSdata";
	private static final String TAG_POSTimeStamp = "POSTimeStamp";
	private static final String TAG_ShiftNumber = "ShiftNumber";
	private static final String TAG_ClerkID = "ClerkID";
	private static final String TAG_TotalAmount = "TotalAmount";
	private static final String TAG_PrinterStatus = "PrinterStatus";
	private static final String TAG_EJournalStatus = "E-JournalStatus";
	private String workstationId;
	private String shiftStr;
	private boolean useLocalPrinter = false;
	private Properties outputProperties = new Properties();
	/**
	 * The pattern has no zone offset, so timestamps are local wall-clock time in the device's
	 * default time zone.
	 */
	private SimpleDateFormat tsFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	private DecimalFormat amountFormatter;

	/**
	 * The shift number is turned into text once here, so every POSdata block from this builder
	 * carries the same ShiftNumber.
	 */
	CardServiceRequestBuilder(String workstationId, int shiftNumber, boolean useLocalPrinter) {
		this.workstationId = workstationId;
		this.shiftStr = Integer.toString(shiftNumber);
		this.useLocalPrinter = useLocalPrinter;
		outputProperties.put("method", "xml");
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		// Forces '.' as the separator, since the default-locale symbols could otherwise give a
		// comma; the "0.00" pattern always prints exactly two fraction digits.
		symbols.setDecimalSeparator('.');
		amountFormatter = new DecimalFormat("0.00");
		amountFormatter.setDecimalFormatSymbols(symbols);
	}

	public byte[] buildPaymentRequest(String requestID, int amount, long clerkId, Flexo flexo) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		XmlSerializer serializer = Xml.newSerializer();
		try {
			serializer.setOutput(baos, ENCODING);
			startRequest(serializer, requestID, "CardPayment");
			addPOSdata(serializer, clerkId, flexo);

			// The amount is in cents and is scaled by two decimal places: 1234 becomes 12.34 and
			// prints as "12.34", 5 prints as "0.05", and -250 prints as "-2.50". The currency
			// attribute is always EUR.
			BigDecimal decimalAmount = BigDecimal.valueOf(amount, 2);
			String amountStr = amountFormatter.format(decimalAmount);

			serializer.startTag(NS, TAG_TotalAmount);
			serializer.attribute(NS, "Currency", "EUR");
			serializer.text(amountStr);
			serializer.endTag(NS, TAG_TotalAmount);

			endRequest(serializer);
			// The buffer is read only after endRequest has flushed the serializer, so the returned
			// bytes hold the complete document.
			return baos.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException("CardServiceRequestBuilder.buildPaymentRequest failed", e);
		}
	}

	public byte[] buildRepeatLastMessageRequest(String requestID, long clerkId) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		XmlSerializer serializer = Xml.newSerializer();
		try {
			serializer.setOutput(baos, ENCODING);
			startRequest(serializer, requestID, "RepeatLastMessage");
			// Passing DISABLE means non-payment requests never carry the IncludeFlexo attribute.
			addPOSdata(serializer, clerkId, Flexo.DISABLE);
			endRequest(serializer);
			return baos.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException("CardServiceRequestBuilder.buildRepeatLastMessageRequest failed", e);
		}
	}
	
	public byte[] buildAbortRequest(String requestID, long clerkId) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		XmlSerializer serializer = Xml.newSerializer();
		try {
			serializer.setOutput(baos, ENCODING);
			startRequest(serializer, requestID, "AbortRequest");
			addPOSdata(serializer, clerkId, Flexo.DISABLE);
			endRequest(serializer);
			return baos.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException("CardServiceRequestBuilder.buildAbortRequest failed", e);
		}
	}

	public byte[] buildReprintTicketRequest(String requestID, long clerkId) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		XmlSerializer serializer = Xml.newSerializer();
		try {
			serializer.setOutput(baos, ENCODING);
			startRequest(serializer, requestID, "TicketReprint");
			addPOSdata(serializer, clerkId, Flexo.DISABLE);
			endRequest(serializer);
			return baos.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException("CardServiceRequestBuilder.buildAbortRequest failed", e);
		}
	}

	/**
	 * Writes the XML declaration and opens the root with the WorkstationID, RequestID, RequestType
	 * and xmlns attributes. Attributes must come before any child is started, so this must run
	 * before addPOSdata.
	 */
	private void startRequest(XmlSerializer serializer, String requestId, String requestType) throws IOException {
		serializer.startDocument(ENCODING, null);
		serializer.startTag(NS, TAG_CardServiceRequest);

		serializer.attribute(NS, "WorkstationID", workstationId);
		serializer.attribute(NS, "RequestID", requestId);
		serializer.attribute(NS, "RequestType", requestType);
		serializer.attribute(NS, "xmlns", ItsOpiUtil.XMLNS);
	}

	private void addPOSdata(XmlSerializer serializer, long clerkId, Flexo flexo) throws IOException {
		// The timestamp is taken when the message is built, not when the builder was created.
		String tsStr = tsFormatter.format(Calendar.getInstance().getTime());
		serializer.startTag(NS, TAG_POSdata);
		serializer.attribute(NS, "LanguageCode", "nl");
		// Only ENABLE adds the attribute; DISABLE, and likewise null, leave it out.
		if (flexo == Flexo.ENABLE) {
			serializer.attribute(NS, "IncludeFlexo", "true");
		}

		serializer.startTag(NS, TAG_POSTimeStamp);
		serializer.text(tsStr);
		serializer.endTag(NS, TAG_POSTimeStamp);

		serializer.startTag(NS, TAG_ShiftNumber);
		serializer.text(shiftStr);
		serializer.endTag(NS, TAG_ShiftNumber);

		serializer.startTag(NS, TAG_ClerkID);
		serializer.text(Long.toString(clerkId));
		serializer.endTag(NS, TAG_ClerkID);

		serializer.startTag(NS, TAG_PrinterStatus);
		serializer.text(getPrinterStatus());
		serializer.endTag(NS, TAG_PrinterStatus);

		serializer.startTag(NS, TAG_EJournalStatus);
		serializer.text(getEJournalStatus());
		serializer.endTag(NS, TAG_EJournalStatus);

		serializer.endTag(NS, TAG_POSdata);
	}

	/**
	 * Closes the root, ends the document and flushes, so that everything written is in the output
	 * stream before the caller copies it.
	 */
	private void endRequest(XmlSerializer serializer) throws IOException {
		serializer.endTag(NS, TAG_CardServiceRequest);
		serializer.endDocument();
		serializer.flush();
	}

	private String getPrinterStatus() {
		// PrintLocal is reported when the constructor flag is set, otherwise Available.
		return useLocalPrinter ? "PrintLocal" : "Available";
	}

	private String getEJournalStatus() {
		return "Available";
	}

	public static enum Flexo {
		ENABLE, DISABLE
	}
}
