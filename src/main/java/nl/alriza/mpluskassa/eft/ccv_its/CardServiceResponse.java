/*
 * Holds one parsed terminal response and copies its results into an EftTransaction. The nested
 * classes mirror the XML elements. The parser fills their fields directly, and an element absent
 * from the message leaves its field null. toEftTransaction reads only the header result, the
 * terminal id and the authorisation attributes.
 */
package nl.alriza.mpluskassa.eft.ccv_its;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import nl.alriza.mpluskassa.eft.EftTransaction;
import nl.alriza.mpluskassa.eft.EftTransactionState;
import nl.alriza.mpluskassa.util.DateTimeUtils;

/**
 * Represents the CardServiceResponse (root element).
 */
class CardServiceResponse {
	static final SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

	CardServiceResponse.Header header;
	CardServiceResponse.Header originalHeader;
	CardServiceResponse.Terminal terminal;
	CardServiceResponse.Tender tender;
	CardServiceResponse.Flexo flexo;

	/**
	 * Each section overwrites target fields only when that section is present. A timestamp that
	 * fails to parse becomes null. Each signature or identification flag is true only for the
	 * exact text "true", so null or "TRUE" give false. The state is PAID only for an OverallResult
	 * of exactly "Success"; any other value, including null, gives NOT_PAID, and a missing header
	 * leaves the state unchanged.
	 */
	public void toEftTransaction(EftTransaction target) {
		if (tender != null && tender.authorisation != null) {
			try {
				target.timestampTerminal = DateTimeUtils.iso8601StringToDate(tender.authorisation.timeStamp);
			} catch (ParseException e) {
				target.timestampTerminal = null;
			}
			target.transactionId = tender.authorisation.approvalCode;
			// The target's card number is taken from the CardCircuit attribute, not from
			// MaskedCardNumber.
			target.cardNumber = tender.authorisation.cardCircuit;
			target.requireCustomerSignature = "true".equals(tender.authorisation.requestSignature);
			target.requireMerchantSignature = "true".equals(tender.authorisation.requestMerchantSignature);
			target.requireIdentification = "true".equals(tender.authorisation.requestIdentification);
		}
		if (terminal != null) {
			target.terminalId = terminal.terminalID;
		}
		if (header != null) {
			if ("Success".equals(header.overallResult)) {
				target.state = EftTransactionState.PAID;
			} else {
				target.state = EftTransactionState.NOT_PAID;
			}
		}
	}

	static class Tender {
		String LanguageCode;
		Tender.TotalAmount totalAmount;
		Tender.Authorisation authorisation;

		static class TotalAmount {
			/**
			 * The total is held in cents and stays 0 when the element had no text.
			 */
			int totalAmount;
			String currency;
		}

		static class Authorisation {
			String timeStamp;
			String approvalCode; // <!-- Transaction ID if needed later on -->
			String acquirerBatch;
			String cardCircuit;
			String maskedCardNumber;
			String acquirerBatchPending;
			String relatedRequestType;
			String receiptCopies; // <!-- copies -->
			String requestSignature;
			String requestIdentification;
			String requestMerchantSignature;
		}
	}

	static class Terminal {
		String terminalID;
		String STAN;
	}

	static class Header {
		String workstationID;
		String requestID;
		String requestType;

		/**
		 * Represents overall result code; <em>Success</em> marks a completed operation.
		 */
		String overallResult;
	}

	/**
	 * Represents the Flexo tag.
	 */
	static class Flexo {
		String attrServiceName;
		String attrScriptName;

		/**
		 * The RSVUID parameter, decoded from its hex representation.
		 */
		byte[] rsvuid;

	}
}
