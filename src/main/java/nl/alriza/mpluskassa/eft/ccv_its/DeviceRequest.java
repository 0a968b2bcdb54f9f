/*
 * Data holder for a device request, with public fields set and read directly. toString gives the
 * request type and the output device target.
 */
package nl.alriza.mpluskassa.eft.ccv_its;

import nl.alriza.mpluskassa.eft.Receipt;

class DeviceRequest {
	public static final String INPUT_COMMAND_GETCONFIRMATION = "GetConfirmation";
	
	public String requestID;
	public String workstationID;

	public DeviceTarget outDeviceTarget;
	public Receipt textLines;
	public int receiptCopies;

	public int inMinLength;
	public int inMaxLength;
	public String inDeviceTarget;

	public DeviceRequestType requestType;

	public int inTimeOut;

	public String requestSignature;
	public String requestIdentification;
	public String requestMerchantSignature;
	public String inCommand;

	public String eJournaalRecord;
	public String ticketType;

	@Override
	public String toString() {
		// This dereferences outDeviceTarget, so it needs that field to be set.
		return String.format("DeviceRequest %s %s", requestType, outDeviceTarget.toString());
	}
}
