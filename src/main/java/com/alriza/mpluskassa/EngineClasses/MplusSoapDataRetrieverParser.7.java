/*
 * Builds ksoap2 request objects in the urn:mplusqapi namespace for terminal registration, table
 * handling and table order payment. A pay request nests an Order, which nests a LineList whose
 * lines each get a LineData child and a preparation-method child. The current terminal, employee,
 * MAC address and Android context all come from the shared SettingsDatabase.INSTANCE, so order and
 * terminal conversion depend on that state being filled first. Money, percentages and menu amounts
 * are multiplied by 100 and sent as int, and intValue() drops any remaining fraction, so 12.345
 * becomes 1234. Properties are added in a fixed order, which ksoap2 keeps when serializing.
 */
package com.alriza.mpluskassa.EngineClasses;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alriza.mpluskassa.DataClasses.ArticleOrdered;
import com.alriza.mpluskassa.DataClasses.DiscountType;
import com.alriza.mpluskassa.DataClasses.OrderBuffer;
import com.alriza.mpluskassa.DataClasses.Payment;
import com.alriza.mpluskassa.DataClasses.Terminal;
import com.alriza.mpluskassa.DataClasses.TurnoverGroupType;
import com.alriza.mpluskassa.R;
import com.alriza.mpluskassa.SoapObjects.VatMethod;
import java.math.BigDecimal;
import java.util.ArrayList;
import org.ksoap2.serialization.SoapObject;

public class MplusSoapDataRetrieverParser {
	/**
	 * Fills a Terminal element from the given terminal plus device and app details, and throws
	 * instead of returning an empty element when the terminal is null.
	 */
	private SoapObject convertTerminalToSoapTerminal(
			Terminal terminal) throws Exception {
		SoapObject soapTerminal = new SoapObject("urn:mplusqapi", "Terminal");
		if (terminal != null) {
			
			soapTerminal.addProperty(MakeSoapProperty("branchNumber", terminal.getBranchNumber()));
			soapTerminal.addProperty(MakeSoapProperty("branchName", terminal.getBranchName()));
			soapTerminal.addProperty(MakeSoapProperty("terminalNumber", terminal.getTerminalNumber()));
			soapTerminal.addProperty(MakeSoapProperty("terminalName", terminal.getTerminalName()));
			soapTerminal.addProperty(MakeSoapProperty("terminalStatus", terminal.getTerminalStatus().toString()));
			soapTerminal.addProperty(MakeSoapProperty("uniqueDeviceIdentifier", terminal.getUniqueDeviceIdentifier()));
			
			// The hardwareIdentifier element is left out entirely when no MAC address is stored,
			// so the element is optional on the wire.
			if(SettingsDatabase.INSTANCE.getMacAddress() != null) 
			{
				soapTerminal.addProperty(MakeSoapProperty("hardwareIdentifier", SettingsDatabase.INSTANCE.getMacAddress()));
			}
			
			// These defaults are sent when there is no context or the package lookup fails: the
			// literal name and a version of "?".
			String strTerminalSoftwareName = "Mplus Android Kassa";
			String strTerminalSoftwareVersion = "?";
			
			Context ctx = SettingsDatabase.INSTANCE.getContext();
			if( ctx != null) 
			{
				strTerminalSoftwareName = ctx.getString(R.string.app_name_incl_platform);
				
				PackageManager pm = ctx.getPackageManager();
				if(pm != null) 
				{
					String strPackageName = ctx.getPackageName();
					if(strPackageName != null)
					{
						PackageInfo info;
						try 
						{
							// Flags of 0 ask for no extra package data, since only versionName is
							// read.
							info = pm.getPackageInfo(ctx.getPackageName(), 0);
							if(info != null)
							{
								strTerminalSoftwareVersion = info.versionName;
							}
						}
						catch(PackageManager.NameNotFoundException nnfe)
						{
							// Do nothing...
						}
					}
				}
			}
			
			// Name and version are added unconditionally after the lookups, so they always follow
			// the optional hardware identifier.
			soapTerminal.addProperty(MakeSoapProperty("terminalSoftwareName", strTerminalSoftwareName));
			soapTerminal.addProperty(MakeSoapProperty("terminalSoftwareVersion", strTerminalSoftwareVersion));
		}
		else
		{
			throw new Exception("Can't find terminal to send.");
		}
		return soapTerminal;
	}

	/**
	 * Each nonzero payment becomes a "payment" child in list order, and its amount is passed as
	 * the BigDecimal itself rather than scaled to cents. An empty list, or one with only zero
	 * amounts, gives an empty PaymentList.
	 */
	private SoapObject convertPaymentsToSoapPaymentList(ArrayList<Payment> payments) {
		SoapObject soapPaymentList = new SoapObject("urn:mplusqapi", "PaymentList");
		for (Payment p : payments) {
			// Payments whose amount is zero are not sent.
			if( p.getAmount().compareTo(BigDecimal.ZERO) != 0 ) {
				SoapObject soapPayment = new SoapObject("urn:mplusqapi", "Payment");
				soapPayment.addProperty(MakeSoapProperty("method", p.getMethod()));
				soapPayment.addProperty(MakeSoapProperty("amount", p.getAmount()));
				soapPaymentList.addProperty("payment", soapPayment);
			}
		}
		return soapPaymentList;
	}

	/**
	 * Builds a request holding only the table number.
	 */
	private SoapObject convertToReleaseTableRequest(
			int iTableNumber) {
		SoapObject soapReleaseTableRequest = new SoapObject("urn:mplusqapi", "ReleaseTableRequest");
		soapReleaseTableRequest.addProperty(MakeSoapProperty("tableNumber", iTableNumber));
		return soapReleaseTableRequest;
	}

	/**
	 * Carries the table number and the flag saying whether the table is claimed while it is
	 * fetched.
	 */
	private SoapObject convertToGetTableOrderRequest(
			int iTableNr, boolean bClaimTable) {
		SoapObject soapGetTableOrderRequest = new SoapObject("urn:mplusqapi", "GetTableOrderRequest");
		soapGetTableOrderRequest.addProperty(MakeSoapProperty("tableNumber", iTableNr));
		soapGetTableOrderRequest.addProperty(MakeSoapProperty("claimTable", bClaimTable));
		return soapGetTableOrderRequest;
	}

	/**
	 * Combines the converted order, the payment list and the keepTableName flag taken from
	 * bTafelnaamOnthouden, and builds the order before the payments.
	 */
	private SoapObject convertToPayTableOrderRequest(OrderBuffer orderBuffer, ArrayList<Payment> payments, boolean bTafelnaamOnthouden) {
		SoapObject soapPayTableOrderRequest = new SoapObject("urn:mplusqapi", "PayTableOrderRequest");
		soapPayTableOrderRequest.addProperty(MakeSoapProperty("order", convertOrderBufferToSoapTableOrder(orderBuffer)));
		soapPayTableOrderRequest.addProperty(MakeSoapProperty("paymentList", convertPaymentsToSoapPaymentList(payments)));
		soapPayTableOrderRequest.addProperty(MakeSoapProperty("keepTableName", bTafelnaamOnthouden));
		return soapPayTableOrderRequest;
	}

	/**
	 * Maps an OrderBuffer to an Order element. It reads the current terminal and employee from
	 * SettingsDatabase, so both must be set before this runs.
	 */
	private SoapObject convertOrderBufferToSoapTableOrder(OrderBuffer orderBuffer) {
		SoapObject soapTableOrder = new SoapObject("urn:mplusqapi", "Order");
		soapTableOrder.addProperty(MakeSoapProperty("orderId", orderBuffer.getOrderId()));
		// The same terminal branch number is sent as both entryBranchNumber and
		// financialBranchNumber.
		soapTableOrder.addProperty(MakeSoapProperty("entryBranchNumber", SettingsDatabase.INSTANCE.getCurrentTerminal().getBranchNumber()));
		soapTableOrder.addProperty(MakeSoapProperty("employeeNumber", SettingsDatabase.INSTANCE.getCurrentEmployee().getEmployeeNumber()));
		soapTableOrder.addProperty(MakeSoapProperty("entryTimestamp", orderBuffer.getEntryTimestamp(), true));
		soapTableOrder.addProperty(MakeSoapProperty("relationNumber", orderBuffer.getRelationNumber()));
		soapTableOrder.addProperty(MakeSoapProperty("financialBranchNumber", SettingsDatabase.INSTANCE.getCurrentTerminal().getBranchNumber()));
		soapTableOrder.addProperty(MakeSoapProperty("reference", orderBuffer.getReference()));
		// Both totals are sent as zero whatever the lines contain.
		soapTableOrder.addProperty(MakeSoapProperty("totalInclAmount", BigDecimal.valueOf(0)));
		soapTableOrder.addProperty(MakeSoapProperty("totalExclAmount", BigDecimal.valueOf(0)));
		soapTableOrder.addProperty(MakeSoapProperty("vatMethod", orderBuffer.getVatMethod().toString()));
		soapTableOrder.addProperty(MakeSoapProperty("changeCounter", orderBuffer.getChangeCounter()));
		soapTableOrder.addProperty(MakeSoapProperty("versionNumber", orderBuffer.getVersionNumber()));
		soapTableOrder.addProperty(MakeSoapProperty("prepaidAmount", orderBuffer.getPrepaidAmount()));
		soapTableOrder.addProperty(MakeSoapProperty("deliveryState", orderBuffer.getDeliveryState().toString()));
		soapTableOrder.addProperty(MakeSoapProperty("cancelState", orderBuffer.getCancelState().toString()));
		soapTableOrder.addProperty(MakeSoapProperty("completeState", orderBuffer.getCompleteState().toString()));
		soapTableOrder.addProperty(MakeSoapProperty("tableNumber", orderBuffer.getTableNumber()));
		soapTableOrder.addProperty(MakeSoapProperty("numberOfGuests", orderBuffer.getNumberOfGuests()));
		// tableDescription is only added when present. A null value leaves the element out instead
		// of sending it empty.
		if( orderBuffer.getTableDescription() != null ) {
			soapTableOrder.addProperty(MakeSoapProperty("tableDescription", orderBuffer.getTableDescription()));
		}
		// The order number is sent as one property built from the order year and the order number.
		soapTableOrder.addProperty(MakeSoapPropertyYearNr("orderNumber", orderBuffer.getOrderYear(), orderBuffer.getOrderNumber()));
		// The order's VAT method type is passed down and decides whether each line carries
		// inclusive or exclusive price fields.
		soapTableOrder.addProperty(MakeSoapProperty("lineList", convertArticlesOrderedToSoapTableLineList(orderBuffer.getArticlesOrdered(), orderBuffer.getVatMethod().getVatMethodType())));
		return soapTableOrder;
	}

	/**
	 * Turns the ordered articles into "line" children, each with a LineData block of quantity,
	 * prices, discount, deposit, turnover group and VAT fields. Optional fields are left out when
	 * null or set to -1.
	 */
	private SoapObject convertArticlesOrderedToSoapTableLineList(ArrayList<ArticleOrdered> articlesOrdered, VatMethod.VatMethodTypes vmVatMethodType) {
		SoapObject soapLineList = new SoapObject("urn:mplusqapi", "LineList");
		for(ArticleOrdered articleOrdered : articlesOrdered) {
			// A line with a zero count is skipped unless it is a text line, so text-only lines
			// still reach the server.
			if( articleOrdered.getTotalOrderedCount().compareTo(BigDecimal.ZERO) != 0 || articleOrdered.isTextLine() ) {
				SoapObject soapLine = new SoapObject("urn:mplusqapi", "Line");
				soapLine.addProperty(MakeSoapProperty("lineId", articleOrdered.getLineId()));
				soapLine.addProperty(MakeSoapProperty("employeeNumber", articleOrdered.getEmployeeNumber()));
				soapLine.addProperty(MakeSoapProperty("articleNumber", articleOrdered.getArticleNumber()));
				soapLine.addProperty(MakeSoapProperty("text", articleOrdered.getDescription()));
				if( articleOrdered.isPartOfMenu() ) {
					soapLine.addProperty(MakeSoapProperty("menuHash", articleOrdered.getMenuHash()));
					if( articleOrdered.isPrimaryMenuItem() ) {
						// Only the primary item of a menu carries the menu amount, as cents: 12.50
						// becomes 1250. Other menu parts send only the hash.
						soapLine.addProperty(MakeSoapProperty("menuAmount", articleOrdered.getMenuAmount().multiply(BigDecimal.valueOf(100)).intValue()));
					}
				}
				SoapObject soapLineData = new SoapObject("urn:mplusqapi", "LineData");

				// Quantity fixen (aantal enkel als BigDecimal)
				BigDecimal qty = articleOrdered.getTotalOrderedCount();
				// The quantity is sent as an integer together with its scale, so 1.50 (scale 2)
				// becomes quantity 150 with decimalPlaces 2, and 3 (scale 0) stays 3 with
				// decimalPlaces 0.
				int decimalPlaces = qty.scale();
				if (decimalPlaces != 0) {
					qty = qty.multiply(BigDecimal.valueOf(10).pow(decimalPlaces));
				}
				int quantity = qty.intValue();

				soapLineData.addProperty(MakeSoapProperty("quantity", quantity));
				soapLineData.addProperty(MakeSoapProperty("decimalPlaces", decimalPlaces));

				// Any method type other than inclusive takes the exclusive branch and uses field
				// names ending in Excl. The inclusive branch uses the plain names. Each price is
				// checked for null on its own.
				if( vmVatMethodType != VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE ) {
					if( articleOrdered.getPrice(VatMethod.VatMethodTypes.VAT_METHOD_EXCLUSIVE) != null ) {
						soapLineData.addProperty(MakeSoapProperty("priceExcl", articleOrdered.getPrice(VatMethod.VatMethodTypes.VAT_METHOD_EXCLUSIVE).multiply(BigDecimal.valueOf(100)).intValue()));
					}
					if( articleOrdered.getOriginalPrice(VatMethod.VatMethodTypes.VAT_METHOD_EXCLUSIVE) != null ) {
						soapLineData.addProperty(MakeSoapProperty("originalPriceExcl", articleOrdered.getOriginalPrice(VatMethod.VatMethodTypes.VAT_METHOD_EXCLUSIVE).multiply(BigDecimal.valueOf(100)).intValue()));
					}
				} else {
					if( articleOrdered.getPrice(VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE) != null ) {
						soapLineData.addProperty(MakeSoapProperty("price", articleOrdered.getPrice(VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE).multiply(BigDecimal.valueOf(100)).intValue()));
					}
					if( articleOrdered.getOriginalPrice(VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE) != null ) {
						soapLineData.addProperty(MakeSoapProperty("originalPrice", articleOrdered.getOriginalPrice(VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE).multiply(BigDecimal.valueOf(100)).intValue()));
					}
				}
				soapLineData.addProperty(MakeSoapProperty("pricePerQuantity", articleOrdered.getPricePerQuantity()));
				soapLineData.addProperty(MakeSoapProperty("siUnit", articleOrdered.getSiUnit()));
				// discountType is left out when it is NONE, but discountPercentage is always sent,
				// so getDiscountPercentage must not return null. A percentage of 10.5 is sent as
				// 1050.
				if( articleOrdered.getDiscountType().GetDiscountType() != DiscountType.DiscountTypes.DISCOUNT_TYPE_NONE ) {
					soapLineData.addProperty(MakeSoapProperty("discountType", articleOrdered.getDiscountType().toString()));
				}
				soapLineData.addProperty(MakeSoapProperty("discountPercentage", articleOrdered.getDiscountPercentage().multiply(BigDecimal.valueOf(100)).intValue()));
				if( vmVatMethodType != VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE ) {
					if( articleOrdered.getDiscountAmount(VatMethod.VatMethodTypes.VAT_METHOD_EXCLUSIVE) != null ) {
						soapLineData.addProperty(MakeSoapProperty("discountAmountExcl", articleOrdered.getDiscountAmount(VatMethod.VatMethodTypes.VAT_METHOD_EXCLUSIVE).multiply(BigDecimal.valueOf(100)).intValue()));
					}
				} else {
					if( articleOrdered.getDiscountAmount(VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE) != null ) {
						soapLineData.addProperty(MakeSoapProperty("discountAmount", articleOrdered.getDiscountAmount(VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE).multiply(BigDecimal.valueOf(100)).intValue()));
					}
				}
				// When a deposit is present, both its inclusive and exclusive amounts are sent,
				// whatever the order's VAT method.
				if( articleOrdered.hasBpe() ) {
					soapLineData.addProperty(MakeSoapProperty("bpeId", articleOrdered.getBpeId()));
					soapLineData.addProperty(MakeSoapProperty("bpeDescription", articleOrdered.getBpeDescription()));

					BigDecimal bpeAmount = articleOrdered.getBpeAmount(VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE);
					if (bpeAmount != null) {
						soapLineData.addProperty(MakeSoapProperty("bpeAmount", bpeAmount.multiply(BigDecimal.valueOf(100)).intValue()));
					}

					BigDecimal bpeAmountExcl = articleOrdered.getBpeAmount(VatMethod.VatMethodTypes.VAT_METHOD_EXCLUSIVE);
					if (bpeAmountExcl != null) {
						soapLineData.addProperty(MakeSoapProperty("bpeAmountExcl", bpeAmountExcl.multiply(BigDecimal.valueOf(100)).intValue()));
					}
				}
				// -1 means no turnover group, and the element is then left out. The VAT code at
				// the check below uses the same sentinel.
				if( articleOrdered.getTurnoverGroup() != -1 ) {
					soapLineData.addProperty(MakeSoapProperty("turnoverGroup", articleOrdered.getTurnoverGroup()));
				}
				if( articleOrdered.getTurnoverGroupType().GetTurnoverGroupType() != TurnoverGroupType.TurnoverGroupTypes.TURNOVER_GROUP_TYPE_NOT_SET ) {
					soapLineData.addProperty(MakeSoapProperty("turnoverGroupType", articleOrdered.getTurnoverGroupType().toString()));
				}
				if( articleOrdered.getVatCode() != -1 ) {
					soapLineData.addProperty(MakeSoapProperty("vatCode", articleOrdered.getVatCode()));
				}
				// -1 marks an unset percentage. A zero percentage is only sent
				// when the vat code is 0.
				if( articleOrdered.getVatPercentage().compareTo(BigDecimal.valueOf(-1)) != 0 && (articleOrdered.getVatCode() == 0 || articleOrdered.getVatPercentage().compareTo(BigDecimal.ZERO) != 0)) {
					// For example, 21 is sent as 2100. A zero percentage with VAT code 3 is left
					// out.
					soapLineData.addProperty(MakeSoapProperty("vatPercentage", articleOrdered.getVatPercentage().multiply(BigDecimal.valueOf(100)).intValue()));
				}
				soapLine.addProperty(MakeSoapProperty("data", soapLineData));
				soapLine.addProperty(MakeSoapProperty("courseNumber", articleOrdered.getCourseNumber()));
				soapLine.addProperty(MakeSoapProperty("lineType", articleOrdered.getLineType().toString()));
				// Preparation methods are built from the article and the VAT method type and added
				// after lineType, as a sibling of the data block.
				soapLine.addProperty(convertOrderedPreparationMethodsToSoapTableLineList(articleOrdered, articleOrdered.getPreparationMethods(), vmVatMethodType));

				// Every line that passes the count check is added under the same property name
				// "line", giving a repeated element.
				soapLineList.addProperty("line", soapLine);
			}
		}
		return soapLineList;
	}


}
