/*
 * Reads CardServiceResponse XML into a CardServiceResponse tree with a pull parser. Both parse
 * methods close their stream and hand the root to readResponse, which sends each child element to
 * its own reader. Every reader starts on its element's START_TAG and is meant to return on the
 * matching END_TAG, so the calling loop resumes at the next sibling. Elements with no reader go to
 * the inherited skip. Namespace processing is off, so names are compared exactly as written.
 */
package nl.alriza.mpluskassa.eft.ccv_its;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

import nl.alriza.mpluskassa.util.Conversion;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Creates instances of {@link CardServiceResponse} from input streams or strings.
 *
 */
class CardServiceResponseParser extends ParserBase {
	private static final String TAG_CardServiceResponse = "CardServiceResponse";

	/**
	 * Parse the provided stream as a Card Service Response message. The stream is closed at the end of processing, regardless of whether processing was succesful or not.
	 */
	public CardServiceResponse parse(InputStream in) throws XmlPullParserException, IOException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			// With namespaces off, require calls that pass a null namespace match on the tag name
			// alone.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			// A null encoding lets the parser take the encoding from the XML declaration.
			parser.setInput(in, null);
			// Moves past the declaration and leading whitespace to the root start tag, and throws
			// if the first content is not a tag.
			parser.nextTag();
			return readResponse(parser);
		} finally {
			in.close();
		}
	}

	public CardServiceResponse parse(String msg) throws XmlPullParserException, IOException {
		// The string is encoded as UTF-8 bytes and then parsed the same way as the stream
		// overload.
		InputStream in = new ByteArrayInputStream(msg.getBytes("utf8"));
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			parser.nextTag();
			return readResponse(parser);
		} finally {
			in.close();
		}
	}

	private CardServiceResponse readResponse(XmlPullParser parser) throws IOException, XmlPullParserException {
		// Throws XmlPullParserException if the root element is not CardServiceResponse.
		parser.require(XmlPullParser.START_TAG, null, TAG_CardServiceResponse);
		CardServiceResponse response = new CardServiceResponse();
		response.header = readHeaderAttributes(parser);

		while (true) {
			int eventType = parser.next();
			// Because each child reader consumes its own subtree, the first END_TAG seen here is
			// the root's end tag. Text and whitespace between children are passed over.
			if (eventType == XmlPullParser.END_TAG) {
				break;
			} else if (eventType != XmlPullParser.START_TAG) {
				continue;
			} else {
				String name = parser.getName();
				if (name.equals("Terminal")) {
					response.terminal = parseTerminal(parser);
				} else if (name.equals("Tender")) {
					response.tender = parseTender(parser);
				} else if (name.equals("OriginalHeader")) {
					// Only the attributes of OriginalHeader are kept, read with the same reader as
					// the root header; its contents are then skipped.
					response.originalHeader = readHeaderAttributes(parser);
					skip(parser);
				} else if (name.equals("Flexo")) {
					response.flexo = readFlexo(parser);
				} else {
					skip(parser);
				}
			}
		}
		return response;
	}

	/**
	 * Reads attributes only and does not move the parser. Attributes that are absent come back as
	 * null.
	 */
	private CardServiceResponse.Header readHeaderAttributes(XmlPullParser parser) throws IOException, XmlPullParserException {
		CardServiceResponse.Header response = new CardServiceResponse.Header();
		response.workstationID = parser.getAttributeValue(null, "WorkstationID");
		response.requestID = parser.getAttributeValue(null, "RequestID");
		response.requestType = parser.getAttributeValue(null, "RequestType");
		response.overallResult = parser.getAttributeValue(null, "OverallResult");
		return response;
	}

	private CardServiceResponse.Flexo readFlexo(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, "Flexo");
		CardServiceResponse.Flexo flexo = new CardServiceResponse.Flexo();
		flexo.attrServiceName = parser.getAttributeValue(null, "ServiceName");
		flexo.attrScriptName = parser.getAttributeValue(null, "ScriptName");

		// Of all the children, only Param elements are read. If RSVUID appears more than once, the
		// last one wins.
		while (true) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.END_TAG) {
				break;
			} else if (eventType != XmlPullParser.START_TAG) {
				continue;
			} else {
				String name = parser.getName();
				if (name.equals("Param")) {
					Param param = parseFlexoparam(parser);
					if (param.name.equals("RSVUID")) {
						// The parameter's text is hex and is stored as the decoded bytes.
						flexo.rsvuid = Conversion.HexStringToByteArray(param.value);
					}
				} else {
					skip(parser);
				}
			}
		}
		return flexo;
	}

	private Param parseFlexoparam(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, "Param");
		Param param = new Param();
		param.name = parser.getAttributeValue(null, "Name");
		// Text may come in several TEXT events, so all of them are joined until the end tag. An
		// empty element leaves the value at its "" default.
		while (true) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.END_TAG) {
				break;
			} else if (eventType != XmlPullParser.TEXT) {
				continue;
			} else {
				param.value += parser.getText();
			}
		}
		return param;
	}

	private CardServiceResponse.Tender parseTender(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "Tender");
		CardServiceResponse.Tender tender = new CardServiceResponse.Tender();
		tender.LanguageCode = parser.getAttributeValue(null, "LanguageCode");

		while (true) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.END_TAG) {
				break;
			} else if (eventType != XmlPullParser.START_TAG) {
				continue;
			} else {
				String name = parser.getName();
				if (name.equals("TotalAmount")) {
					tender.totalAmount = parseTotalAmount(parser);
				} else if (name.equals("Authorisation")) {
					tender.authorisation = parseAuthorisation(parser);
				} else {
					skip(parser);
				}
			}
		}
		return tender;
	}

	private CardServiceResponse.Tender.Authorisation parseAuthorisation(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "Authorisation");
		CardServiceResponse.Tender.Authorisation authorisation = new CardServiceResponse.Tender.Authorisation();
		authorisation.timeStamp = parser.getAttributeValue(null, "TimeStamp");
		authorisation.approvalCode = parser.getAttributeValue(null, "ApprovalCode");
		authorisation.acquirerBatch = parser.getAttributeValue(null, "AcquirerBatch");
		authorisation.cardCircuit = parser.getAttributeValue(null, "CardCircuit");
		authorisation.maskedCardNumber = parser.getAttributeValue(null, "MaskedCardNumber");
		authorisation.acquirerBatchPending = parser.getAttributeValue(null, "AcquirerBatchPending");
		authorisation.relatedRequestType = parser.getAttributeValue(null, "RelatedRequestType");
		authorisation.receiptCopies = parser.getAttributeValue(null, "ReceiptCopies");
		authorisation.requestSignature = parser.getAttributeValue(null, "RequestSignature");
		authorisation.requestIdentification = parser.getAttributeValue(null, "RequestIdentification");
		authorisation.requestMerchantSignature = parser.getAttributeValue(null, "RequestMerchantSignature");
		// Everything the authorisation holds is in its attributes, so its contents are skipped to
		// reach its end tag.
		skip(parser);
		return authorisation;
	}

	private CardServiceResponse.Tender.TotalAmount parseTotalAmount(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "TotalAmount");
		CardServiceResponse.Tender.TotalAmount amount = new CardServiceResponse.Tender.TotalAmount();
		amount.currency = parser.getAttributeValue(null, "Currency");
		// For an element with text, "12.34" becomes 1234 cents and the parser is moved on to the
		// end tag. intValue drops extra fractions, so "12.345" gives 1234. Text that is not a
		// number makes the BigDecimal constructor throw NumberFormatException. For an empty
		// element, next already returns the END_TAG and the amount stays 0.
		if (parser.next() == XmlPullParser.TEXT) {
			String value = parser.getText();
			BigDecimal valueDec = new BigDecimal(value);
			amount.totalAmount = (valueDec.multiply(new BigDecimal(100))).intValue();
			parser.nextTag();
		}
		return amount;
	}

	private CardServiceResponse.Terminal parseTerminal(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "Terminal");
		CardServiceResponse.Terminal terminal = new CardServiceResponse.Terminal();
		terminal.terminalID = parser.getAttributeValue(null, "TerminalID");
		terminal.STAN = parser.getAttributeValue(null, "STAN");
		// The terminal id and STAN come from attributes; the element's contents are skipped.
		skip(parser);
		return terminal;
	}

	private static class Param {
		/**
		 * Both defaults are "" so that the concatenation in parseFlexoparam starts from empty text
		 * rather than null.
		 */
		String name = "";
		String value = "";
	}
}
