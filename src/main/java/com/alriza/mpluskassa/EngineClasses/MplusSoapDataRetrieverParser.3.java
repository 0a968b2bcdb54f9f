/*
 * Builds SOAP requests in the urn:mplusqapi namespace to save, move, pay and print table orders,
 * sends each through CallTransport, maps the server's result code to an int return value, and
 * parses terminal and table lists into Terminal and Table objects. The request methods follow one
 * order: check SettingsDatabase.INSTANCE, build a SOAP 1.1 envelope, attach the current terminal
 * plus method-specific properties, call the transport, then inspect envelope.bodyIn. A SoapObject
 * body marks the database reachable and has its result and errorMessage read; a SoapFault body has
 * its message queued as the next toast and is passed to HandleSoapFault. State such as the order
 * buffer, current terminal, toast text and connection flag is read and written through the
 * SettingsDatabase singleton.
 */
package com.alriza.mpluskassa.EngineClasses;

import com.alriza.mpluskassa.DataClasses.OrderBuffer;
import com.alriza.mpluskassa.DataClasses.Payment;
import com.alriza.mpluskassa.DataClasses.Table;
import com.alriza.mpluskassa.DataClasses.Terminal;
import com.alriza.mpluskassa.R;
import com.alriza.mpluskassa.SoapObjects.TableStatus;
import com.alriza.mpluskassa.SoapObjects.TerminalStatus;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Request methods return 0 for success and negative codes for reported failures; user-facing
 * messages are not returned but queued with setNextToastMessage for the caller to show.
 */
public class MplusSoapDataRetrieverParser {
	
	/**
	*	Save the contents of the order buffer at the server
	* 
	* 	Possible server results:
	*		SAVE-TABLE-ORDER-RESULT-OK
	*		SAVE-TABLE-ORDER-RESULT-ORDER-HAS-CHANGED
	*		SAVE-TABLE-ORDER-RESULT-FAILED
	* 
	* @return 0 if ok or if no regular response was received, -1 if the server reported an error
	 * @throws Exception 
	*/
	@SuppressWarnings("unchecked")
	public int saveTableOrder() throws Exception
	{
		// Check database
		SettingsDatabase.INSTANCE.addStopwatchTime("Bouw API-request");
		// Every later step dereferences INSTANCE, so a missing singleton is turned into an
		// Exception here rather than a NullPointerException mid-request.
		if (SettingsDatabase.INSTANCE == null)
		{
			throw new Exception("SettingsDatabase is not loaded");
		}
		// This same buffer object is what gets serialized as the "order" property below.
		OrderBuffer orderBuffer = SettingsDatabase.INSTANCE.getOrderBuffer();
		
		// Create soap request
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
		// Turning adornments off and using implicit types keeps ksoap2 from writing its extra
		// id/root and type attributes into the request XML.
		envelope.setAddAdornments(false);
		envelope.implicitTypes = true;
		
		// The namespace and operation name here must match the SOAP action passed to CallTransport
		// further down.
		SoapObject saveTableOrderReq = new SoapObject ("urn:mplusqapi", "saveTableOrder");
		// The terminal property identifies which terminal is making the call; the property names
		// "terminal" and "order" are the parameter names the server expects.
		SoapObject SoapTerminal = convertTerminalToSoapTerminal(SettingsDatabase.INSTANCE.getCurrentTerminal());
		saveTableOrderReq.addProperty(MakeSoapProperty("terminal", SoapTerminal));
		
		SoapObject SoapOrder = convertOrderBufferToSoapTableOrder(orderBuffer);
		saveTableOrderReq.addProperty(MakeSoapProperty("order", SoapOrder));
		
		// The request object becomes the envelope body; CallTransport serializes it from there.
		envelope.setOutputSoapObject(saveTableOrderReq);
		
		// Writes the full request to standard output.
		System.out.println("urn:mplusqapi/saveTableOrder: "+saveTableOrderReq.toString());

		// Call web method
		SettingsDatabase.INSTANCE.addStopwatchTime("Verstuur API-request");
		// CallTransport fills envelope.bodyIn with the parsed reply, which is all the code below
		// inspects.
		CallTransport("urn:mplusqapi/saveTableOrder", envelope);
		SettingsDatabase.INSTANCE.addStopwatchTime("Antwoord API ontvangen");
		
    	// Handle output
    	if (envelope.bodyIn instanceof SoapObject)
    	{
        	// The connection flag is only set when a regular response body arrived, not on a
        	// fault.
        	SettingsDatabase.INSTANCE.setDatabaseConnected(true);  // Set database reachable
    		SoapObject response = (SoapObject)envelope.bodyIn;	// Get response body

    		// Get result information (Order changed, Order Success or error message)
        	String strResult = "";
          	String strErrorMessage = "";
          	// Absent properties leave the strings empty, so the compareTo checks below need no
          	// null handling and a missing message produces an empty toast.
          	if (response.hasProperty("result"))
          		strResult = response.getPrimitivePropertyAsString("result");
          	if (response.hasProperty("errorMessage"))
          		strErrorMessage = response.getPrimitivePropertyAsString("errorMessage");
          	
          	// compareTo returning 0 means an exact, case-sensitive match with the result code.
          	if (strResult.compareTo("SAVE-TABLE-ORDER-RESULT-OK") == 0)
          	{
          		// OK
				SettingsDatabase.INSTANCE.addStopwatchTime("Antwoord verwerkt");
          		return 0;
          	}
          	else if (strResult.compareTo("SAVE-TABLE-ORDER-RESULT-ORDER-HAS-CHANGED") == 0)
          	{
          		// This branch, like the two after it, does not return, so control falls through to
          		// the -1 at the end of the method.
          		SettingsDatabase.INSTANCE.setNextToastMessage(strErrorMessage);

    			// Current order has changed
    			SettingsDatabase.INSTANCE.addStopwatchTime("Antwoord verwerkt");
          	}
          	else if (strResult.compareTo("SAVE-TABLE-ORDER-RESULT-FAILED") == 0)
          	{
          		SettingsDatabase.INSTANCE.setNextToastMessage(strErrorMessage);
				SettingsDatabase.INSTANCE.addStopwatchTime("Antwoord verwerkt");
          	}
          	else
          	{
          		// Different problem
                SettingsDatabase.INSTANCE.setNextToastMessage(strErrorMessage);
        		SettingsDatabase.INSTANCE.addStopwatchTime("Antwoord verwerkt");
          	}
    	}
    	else
    	{
    		// A body that is neither SoapObject nor SoapFault skips the toast and fault handling
    		// but still records the stopwatch mark and returns 0.
    		if (envelope.bodyIn instanceof SoapFault)
    		{
    			// Error in soap call!
    			SettingsDatabase.INSTANCE.setNextToastMessage(((SoapFault)envelope.bodyIn).getMessage());
    			HandleSoapFault(((SoapFault)envelope.bodyIn), "saveTableOrder()");
    		}
    		SettingsDatabase.INSTANCE.addStopwatchTime("Antwoord verwerkt");
    		// A fault therefore returns 0, the same value as success; callers can only tell them
    		// apart by the queued toast.
    		return 0;
    	}
    	// Reached by the ORDER-HAS-CHANGED, FAILED and unrecognised result branches.
    	return -1;
	}
	
	/**
	*	Move this order to another table
	* 
	* 	Possible server results:
	*		MOVE-TABLE-ORDER-RESULT-OK
	*		MOVE-TABLE-ORDER-RESULT-ORDER-HAS-CHANGED
	* 	
	* @return 0 if ok or if no regular response was received, -1 in case of error
	*/
	@SuppressWarnings("unchecked")
	public int moveTableOrder(OrderBuffer moveOrder, int iTableNr) throws Exception
	{		
		// Check database
		if (SettingsDatabase.INSTANCE == null)
		{
			// Same guard as in saveTableOrder; the request below reads the current terminal from
			// the singleton.
			throw new Exception("SettingsDatabase is not loaded");
		}
		
		// Create soap request
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
		envelope.setAddAdornments(false);
		envelope.implicitTypes = true;
		
		// Unlike saveTableOrder, the order serialized here is the one passed in, not the shared
		// order buffer.
		SoapObject moveTableOrderReq = new SoapObject ("urn:mplusqapi", "moveTableOrder");
		
		SoapObject SoapTerminal = convertTerminalToSoapTerminal(SettingsDatabase.INSTANCE.getCurrentTerminal());
		moveTableOrderReq.addProperty(MakeSoapProperty("terminal", SoapTerminal));
		SoapObject SoapOrder = convertOrderBufferToSoapTableOrder(moveOrder);
		moveTableOrderReq.addProperty(MakeSoapProperty("order", SoapOrder));
		// The destination table number is sent as a plain int property beside the order being
		// moved.
		moveTableOrderReq.addProperty(MakeSoapProperty("tableNumber", iTableNr));
		
		envelope.setOutputSoapObject(moveTableOrderReq);
		
		System.out.println("urn:mplusqapi/moveTableOrder: "+moveTableOrderReq.toString());

		// Call web method
		CallTransport("urn:mplusqapi/moveTableOrder", envelope);
        
    	// Handle output
    	if (envelope.bodyIn instanceof SoapObject)
    	{
        	SettingsDatabase.INSTANCE.setDatabaseConnected(true);  // Set database reachable
    		SoapObject response = (SoapObject)envelope.bodyIn;	// Get response body

    		// Get result information (Order successfully moved or error message)
        	String strResult = "";
          	String strErrorMessage = "";
          	if (response.hasProperty("result"))
          		strResult = response.getPrimitivePropertyAsString(("result"));
          	if (response.hasProperty("errorMessage"))
          		strErrorMessage = response.getPrimitivePropertyAsString("errorMessage");

          	// Only an exact OK code gives 0; any other code, including an empty one, gives -1.
          	if (strResult.compareTo("MOVE-TABLE-ORDER-RESULT-OK") == 0)
          	{
          		// OK
          		return 0;
          	}
          	else if (strResult.compareTo("MOVE-TABLE-ORDER-RESULT-ORDER-HAS-CHANGED") == 0)
          	{
          		SettingsDatabase.INSTANCE.setNextToastMessage(strErrorMessage);
          		// Order-changed shows the server's message; the fallback branch below returns -1
          		// without queuing a toast.
          		return -1;
          	}
          	else
          	{
          		// Different problem
           		return -1;
          	}
    	}
    	else
    	{
    		// A fault leads to return 0, the same value as a successful move.
    		if (envelope.bodyIn instanceof SoapFault)
    		{
    			// Error in soap call!
    			SettingsDatabase.INSTANCE.setNextToastMessage(((SoapFault)envelope.bodyIn).getMessage());
    			HandleSoapFault(((SoapFault)envelope.bodyIn), "moveTableOrder()");
    		}
    		// A body that is neither a response object nor a fault also ends here with 0.
    		return 0;
    	}
	}
 
	/**
	*	Pays the contents of the order buffer, or makes a down payment on it.
	*  
	* 	Possible server result:
	*	PAY-ORDER-RESULT-OK
	* 
	* @return 0 if ok or if no regular response was received, -1 in case of error
	 * @throws Exception 
	*/
	@SuppressWarnings("unchecked")
	public int payTableOrder(boolean bTafelnaamOnthouden) throws Exception
	{
		// Check database
		if (SettingsDatabase.INSTANCE == null)
		{
			// Guard before the order buffer and terminal settings are read from the singleton.
			throw new Exception("SettingsDatabase is not loaded");
		}
		// Both the payments list and the down-payment flag come from this one buffer, so they
		// describe the same order.
		OrderBuffer orderBuffer = SettingsDatabase.INSTANCE.getOrderBuffer();
		
		ArrayList<Payment> Payments = orderBuffer.getPayments();
		// Read before the method choice because it decides both the web method and whether a
		// prepayAmount property is added.
		boolean bIsDownPayment = orderBuffer.isDownPayment();
                                
        // Determine which web method to call
		String SOAP_METHOD_NAME;  // Web method name
		// Down payment wins over the keep-table-name setting: with both true, prepayTableOrder is
		// chosen and bTafelnaamOnthouden is not sent.
		if (bIsDownPayment)
			SOAP_METHOD_NAME = "prepayTableOrder";
		else if (SettingsDatabase.INSTANCE.getTerminalSettings().getAskToKeepTableName())
			SOAP_METHOD_NAME = "payTableOrderV2";
		else
			SOAP_METHOD_NAME = "payTableOrder";
    	
    	// Create soap request
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
    	envelope.setAddAdornments(false);
    	envelope.implicitTypes = true;
		// The chosen method name is used both as the request element name and in the SOAP action,
		// so they stay in step.
		SoapObject payTableOrderReq = new SoapObject ("urn:mplusqapi", SOAP_METHOD_NAME);
		
		SoapObject SoapTerminal = convertTerminalToSoapTerminal(SettingsDatabase.INSTANCE.getCurrentTerminal());
		payTableOrderReq.addProperty(MakeSoapProperty("terminal", SoapTerminal));
		
		// Only the V2 method wraps order, payments and the keep-table-name flag into a single
		// "request" property.
		if (SOAP_METHOD_NAME.equals("payTableOrderV2"))
		{
			// Use request parameter
			SoapObject SoapRequest = convertToPayTableOrderRequest(orderBuffer, Payments, bTafelnaamOnthouden);
			payTableOrderReq.addProperty(MakeSoapProperty("request", SoapRequest));
		}
		else
		{
			// Other web method, manually add all parameters
			SoapObject SoapOrder = convertOrderBufferToSoapTableOrder(orderBuffer);
			payTableOrderReq.addProperty(MakeSoapProperty("order", SoapOrder));
		
			// Payments are sent as a separate list for both payTableOrder and prepayTableOrder.
			SoapObject SoapPayments = convertPaymentsToSoapPaymentList(Payments);
			payTableOrderReq.addProperty(MakeSoapProperty("paymentList", SoapPayments));
			
			// The amount property is only added for prepayTableOrder; payTableOrder sends order
			// and payments alone.
			if (bIsDownPayment)
				payTableOrderReq.addProperty(MakeSoapProperty("prepayAmount", orderBuffer.getDownPaymentAmount()));
		}
		
		envelope.setOutputSoapObject(payTableOrderReq);
		
		// Logs the request under whichever of the three method names was chosen.
		System.out.println("urn:mplusqapi/"+SOAP_METHOD_NAME+": "+payTableOrderReq.toString());
		
		// Call web method
		CallTransport("urn:mplusqapi/" + SOAP_METHOD_NAME, envelope);
        
    	// Handle output
    	if (envelope.bodyIn instanceof SoapObject)
    	{
        	SettingsDatabase.INSTANCE.setDatabaseConnected(true);  // Set database reachable
    		SoapObject response = (SoapObject)envelope.bodyIn;	// Get response body

    		// Get result information (OK or error message)
        	String strResult = "";
          	String strErrorMessage = "";
          	if (response.hasProperty("result"))
          		strResult = response.getPrimitivePropertyAsString("result");
          	if (response.hasProperty("errorMessage"))
          		strErrorMessage = response.getPrimitivePropertyAsString("errorMessage");
         	
          	// All three pay methods are checked against the same PAY-ORDER-RESULT-OK code.
          	if (strResult.compareTo("PAY-ORDER-RESULT-OK") == 0)
          		return 0;	// OK
          	else
	          	{
	          		// Different problem
	                SettingsDatabase.INSTANCE.setNextToastMessage(strErrorMessage);
	                // The server's message, possibly empty, is queued before -1 is returned.
	                return -1;
	          	}
    	}
    	else
    	{
    		// A fault queues its message and is handed to HandleSoapFault, yet the method still
    		// returns 0.
    		if (envelope.bodyIn instanceof SoapFault)
    		{
    			// Error in soap call!
    			SettingsDatabase.INSTANCE.setNextToastMessage(((SoapFault)envelope.bodyIn).getMessage());
    			// The fault label is "prepayTableOrder" for down payments and "payTableOrder()"
    			// for both the V2 and the plain pay call.
    			HandleSoapFault(((SoapFault)envelope.bodyIn), bIsDownPayment ? "prepayTableOrder" : "payTableOrder()");
    		}
    		// Any non-response body, fault or otherwise, ends here with 0.
    		return 0;
    	}
	}
	
	/**
	*	Prints a receipt of the last paid table order.
	* 
	* 	Possible server results:
	*	PRINT-RECEIPT-RESULT-OK
	*	PRINT-RECEIPT-RESULT-NOT-FOUND
	*	PRINT-RECEIPT-RESULT-NOT-PRINTED
	*
	* @return 0 if ok, -1 if no receipt was found, -2 if it was not printed, -3 in case of another error
	 * @throws Exception 
	*/
	@SuppressWarnings("unchecked")
	public int printReceipt() throws Exception
	{		
		// Guard before the current terminal is read from the singleton.
		if (SettingsDatabase.INSTANCE == null)
		{
			throw new Exception("SettingsDatabase is not loaded");
		}
		
		// Create soap request
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
		envelope.setAddAdornments(false);
		envelope.implicitTypes = true;
		
		// Only the terminal is sent; the receipt to print is chosen by the server, not by a
		// parameter.
		SoapObject printReceiptReq = new SoapObject ("urn:mplusqapi", "printReceipt");
		
		SoapObject SoapTerminal = convertTerminalToSoapTerminal(SettingsDatabase.INSTANCE.getCurrentTerminal());
		printReceiptReq.addProperty(MakeSoapProperty("terminal", SoapTerminal));

		envelope.setOutputSoapObject(printReceiptReq);
		
		// Call web method
		CallTransport("urn:mplusqapi/printReceipt", envelope);
        
    	// Handle output
    	if (envelope.bodyIn instanceof SoapObject)
    	{
        	SettingsDatabase.INSTANCE.setDatabaseConnected(true);  // Set database reachable
    		SoapObject response = (SoapObject)envelope.bodyIn;	// Get response body

    		// Get result information (OK or error message)
        	String strResult = "";
          	String strErrorMessage = "";
          	if (response.hasProperty("result"))
          		strResult = response.getPrimitivePropertyAsString("result");
          	if (response.hasProperty("errorMessage"))
          		strErrorMessage = response.getPrimitivePropertyAsString("errorMessage");

         	// Each server code has its own return value, so callers can tell not-found (-1) from
         	// not-printed (-2) and other failures (-3).
         	if (strResult.compareTo("PRINT-RECEIPT-RESULT-OK") == 0)
          		return 0;
         	else if (strResult.compareTo("PRINT-RECEIPT-RESULT-NOT-FOUND") == 0)
         	{
             	// When the server sends no message, a fixed text is put in its place so the toast
             	// is never empty.
             	if (strErrorMessage.length() == 0)
        	  		strErrorMessage = "Geen laatste afrekenbon gevonden";
        		
             	SettingsDatabase.INSTANCE.setNextToastMessage(strErrorMessage);
        		return -1;
         	}
         	else if (strResult.compareTo("PRINT-RECEIPT-RESULT-NOT-PRINTED") == 0)
         	{
	            // Without a server message, the localized string resource is used when an Android
	            // context is available; with no context, a fixed text is used.
	            if (strErrorMessage.length() == 0)
            		if (SettingsDatabase.INSTANCE.getContext() != null)
	                	strErrorMessage = SettingsDatabase.INSTANCE.getContext().getString(R.string.receipt_not_placed_in_printer_queue);
            		else
            			strErrorMessage = "Laatste afrekenbon niet in printwachtrij geplaatst";
        		
            	SettingsDatabase.INSTANCE.setNextToastMessage(strErrorMessage);
        		// Not-printed returns -2 after queuing either the server's message or the
        		// fallback.
        		return -2;
         	}
    		else 
          	{
          		// Different problem
                SettingsDatabase.INSTANCE.setNextToastMessage(strErrorMessage);
          		// Unrecognised codes queue the server's message as is, which may be empty.
          		return -3;
          	}
    	}
    	else
    	{
    		// Unlike the save, move and pay calls, a fault here returns the failure code -3 rather
    		// than 0.
    		if (envelope.bodyIn instanceof SoapFault)
    		{
    			// Error in soap call!
    			SettingsDatabase.INSTANCE.setNextToastMessage(((SoapFault)envelope.bodyIn).getMessage());
    			HandleSoapFault((SoapFault)envelope.bodyIn, "printReceipt");
    		}
    		// Any body that is not a regular response, fault or not, returns -3.
    		return -3;
    	}
	}
	
	/**
	*	Prints a receipt of the provided tablenumber.
	* 
	* 	Possible server results:
	*	PRINT-TABLE-RECEIPT-RESULT-OK
	*	PRINT-TABLE-RECEIPT-RESULT-NOT-FOUND
	*	PRINT-TABLE-RECEIPT-RESULT-NOT-PRINTED
	*
	* @return 0 if ok, -1 if no receipt was found, -2 if it was not printed, -3 in case of another error
	 * @throws Exception 
	*/
	@SuppressWarnings("unchecked")
	public int printTableReceipt(int iTableNumber) throws Exception
	{		
		// Guard before the current terminal is read from the singleton.
		if (SettingsDatabase.INSTANCE == null)
		{
			throw new Exception("SettingsDatabase is not loaded");
		}

		// Create soap request
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
		envelope.setAddAdornments(false);
		envelope.implicitTypes = true;
		
		// Same shape as printReceipt, with the table number added as a second property.
		SoapObject printTableReceiptReq = new SoapObject ("urn:mplusqapi", "printTableReceipt");
		SoapObject SoapTerminal = convertTerminalToSoapTerminal(SettingsDatabase.INSTANCE.getCurrentTerminal());
		printTableReceiptReq.addProperty(MakeSoapProperty("terminal", SoapTerminal));
		// The int is sent as is; no range check against the highest allowed table number is made
		// here.
		printTableReceiptReq.addProperty(MakeSoapProperty("tableNumber", iTableNumber));
		envelope.setOutputSoapObject(printTableReceiptReq);
		
		// Call web method
		CallTransport("urn:mplusqapi/printTableReceipt", envelope);
        
    	// Handle output
    	if (envelope.bodyIn instanceof SoapObject)
    	{
        	SettingsDatabase.INSTANCE.setDatabaseConnected(true);  // Set database reachable
    		SoapObject response = (SoapObject)envelope.bodyIn;	// Get response body

    		// Get result information (OK or error message)
        	String strResult = "";
          	String strErrorMessage = "";
          	if (response.hasProperty("result"))
          		strResult = response.getPrimitivePropertyAsString("result");
          	if (response.hasProperty("errorMessage"))
          		strErrorMessage = response.getPrimitivePropertyAsString("errorMessage");

         	// Result codes carry a TABLE prefix, distinct from those checked in printReceipt.
         	if (strResult.compareTo("PRINT-TABLE-RECEIPT-RESULT-OK") == 0)
          		return 0;
         	else if (strResult.compareTo("PRINT-TABLE-RECEIPT-RESULT-NOT-FOUND") == 0)
         	{
         		// The toast always names the table; for table 12 with a server message "X", the
         		// toast is the table text followed by "X" on a second line.
         		String strToastMessage = "Tafel " + iTableNumber + " heeft geen tussenbon";
             	if (strErrorMessage.length() > 0)
                	strToastMessage += "\n" + strErrorMessage;
        		
             	SettingsDatabase.INSTANCE.setNextToastMessage(strToastMessage);
        		return -1;
         	}
         	else if (strResult.compareTo("PRINT-TABLE-RECEIPT-RESULT-NOT-PRINTED") == 0)
         	{
         		// The string resource is used as a format pattern with the table number as its one
         		// argument.
         		String strToastMessage = "";
            	if (SettingsDatabase.INSTANCE.getContext() != null)
            		strToastMessage = String.format(SettingsDatabase.INSTANCE.getContext().getString(R.string.table_ticket_x_not_placed_in_printer_queue), iTableNumber);
            	else
            		strToastMessage = String.format("Tussenbon van tafel %d niet in printwachtrij geplaatst", iTableNumber);
         		
             	// A non-empty server message is appended on its own line after the table-specific
             	// text.
             	if (strErrorMessage.length() > 0)
                	strToastMessage += "\n" + strErrorMessage;
        		
             	SettingsDatabase.INSTANCE.setNextToastMessage(strToastMessage);
        		return -2;
         	}
    		else 
          	{
        		// Unrecognised codes still get a table-specific text, unlike printReceipt, which
        		// only passes on the server message.
        		String strToastMessage;
            	if (SettingsDatabase.INSTANCE.getContext() != null)
            		strToastMessage = String.format(SettingsDatabase.INSTANCE.getContext().getString(R.string.unknown_error_while_printing_table_ticket_x), iTableNumber);
            	else
            		strToastMessage = String.format("Onbekende fout tijdens afdrukken tussenbon van tafel %d", iTableNumber);
         		
             	// The server's message is appended only when it has content, so no trailing empty
             	// line appears.
             	if (strErrorMessage.length() > 0)
                	strToastMessage += "\n" + strErrorMessage;
        		
             	// Different problem
                SettingsDatabase.INSTANCE.setNextToastMessage(strToastMessage);
          		return -3;
          	}
    	}
    	else
    	{
    		// A fault queues its message and returns -3, matching printReceipt.
    		if (envelope.bodyIn instanceof SoapFault)
    		{
    			// Error in soap call!
    			SettingsDatabase.INSTANCE.setNextToastMessage(((SoapFault)envelope.bodyIn).getMessage());
    			HandleSoapFault((SoapFault)envelope.bodyIn, "printTableReceipt");
    		}
    		// Reached for any body that is not a regular response object.
    		return -3;
    	}
	}
	
	/**
	*	Sets a fixed highest allowed table number
	* 
	* @return 0
	*/
	public int GetTableRange() 
	{
        // No server call is made; the limit is set to this constant each time, and the method
        // always returns 0.
        SettingsDatabase.INSTANCE.setHighestAllowedTableNr(9999);
    	return 0;
	}
	
	/** 
	* Parses the terminals from a SOAP terminal list response
	* 
	* Terminals without branchNumber or terminalNumber are skipped.
	* 
	* @param response SOAP response from server with the terminal list
	* 
	* @return The parsed terminals
	 * @throws Exception if a branch or terminal number is invalid
	*/
	private ArrayList<Terminal> parseTerminalListSOAPResponse(SoapObject response) throws Exception 
	{
    	// An empty response yields an empty list, not null.
    	ArrayList<Terminal> lTerminals = new ArrayList<>();
    	
		SoapObject SoapTerminal;
		int i, iPropertyCount;
		
        // Each child property of the response is one terminal entry.
        iPropertyCount = response.getPropertyCount();
        
        for (i = 0; i < iPropertyCount; i++)
        {
			// Each child is cast to SoapObject; a primitive child would raise ClassCastException,
			// which is not caught here.
			SoapTerminal = (SoapObject)response.getProperty(i);
			
			// Both numbers are needed to build a Terminal, so entries lacking either are silently
			// skipped.
			if (!SoapTerminal.hasProperty("branchNumber") || !SoapTerminal.hasProperty("terminalNumber"))
		    	continue;
			
			Terminal Terminal;
			int BranchNumber, TerminalNumber;
			String BranchName, TerminalName, TerminalStatusStr, gksProductionNumber;
			try 
			{
				// A non-numeric branch or terminal number aborts the whole list via the catch
				// below, rather than skipping the entry.
				BranchNumber = Integer.parseInt(SoapTerminal.getPrimitivePropertyAsString("branchNumber"));
				TerminalNumber = Integer.parseInt(SoapTerminal.getPrimitivePropertyAsString("terminalNumber"));
				
				// Optional text fields default to empty strings so the Terminal constructor never
				// receives null from this method.
				BranchName = "";
				TerminalName = "";
				TerminalStatusStr = "";
				gksProductionNumber = "";
				
				if (SoapTerminal.hasProperty("branchName"))
					BranchName = SoapTerminal.getPrimitivePropertyAsString("branchName");
				if (SoapTerminal.hasProperty("terminalName"))
					TerminalName = SoapTerminal.getPrimitivePropertyAsString("terminalName");
				if (SoapTerminal.hasProperty("terminalStatus"))
					TerminalStatusStr = SoapTerminal.getPrimitivePropertyAsString("terminalStatus");
				if (SoapTerminal.hasProperty("gksProductionNumber"))
					gksProductionNumber = SoapTerminal.getPrimitivePropertyAsString("gksProductionNumber");
				
    			// The raw status string is wrapped in a TerminalStatus.
    			Terminal = new Terminal(BranchNumber, BranchName, TerminalNumber, TerminalName, new TerminalStatus(TerminalStatusStr), gksProductionNumber);
   				lTerminals.add(Terminal);
			}
			catch (NumberFormatException NFE)
			{
				// Could not parse "number"
				throw new Exception("Kan terminal niet inlezen vanwege ongeldig nummer: " +
						SoapTerminal.getPrimitivePropertyAsString("branchNumber") + "." +
						SoapTerminal.getPrimitivePropertyAsString("terminalNumber"));
			}
        }
    	// Terminals keep the order in which the server listed them.
    	return lTerminals;
	}
	
	/** 
	* Parses the tables from a SOAP table list response
	* 
	* Tables without number or tableStatus are skipped. Amounts are received in cents.
	* 
	* @param response SOAP response from server with the table list
	* 
	* @return The parsed tables
	 * @throws Exception if a number is invalid
	*/
	private ArrayList<Table> parseTableListSOAPResponse(SoapObject response) throws Exception 
	{
		// An empty response yields an empty list.
		ArrayList<Table> lTables = new ArrayList<>();
    	
		SoapObject SoapTable;
		int i, iPropertyCount;
		
        iPropertyCount = response.getPropertyCount();
        
        for (i = 0; i < iPropertyCount; i++)
        {
			SoapTable = (SoapObject)response.getProperty(i);
			
			// Entries without a number or status are skipped, since both go into the Table
			// constructor.
			if (!SoapTable.hasProperty("number") || !SoapTable.hasProperty("tableStatus"))
		    	continue;

			Table Table;
			Date dateVal;
			int tableNumber;
			BigDecimal bdTotalInclAmount;
			BigDecimal bdTotalExclAmount;
			BigDecimal bdPrepaidAmount;
			
			String strTableStatus;
			long relNr;
			String relName;
			String strTableName;
			int iNumberOfGuests;
			int iCourseNumber;
			String strCourseName;
			String strCourseAbbreviation;
			try 
			{
				// A non-numeric number, relationNumber, numberOfGuests, courseNumber or amount
				// throws NumberFormatException and aborts the whole list.
				tableNumber = Integer.parseInt(SoapTable.getPrimitivePropertyAsString("number"));
				strTableStatus = SoapTable.getPrimitivePropertyAsString("tableStatus");
				// Defaults when a field is absent: relation number 0, guests and course number -1,
				// texts empty.
				relNr = 0;
				relName = "";
				strTableName = "";
				iNumberOfGuests = -1;
				iCourseNumber = -1;
				strCourseName = "";
				strCourseAbbreviation = "";
				if (SoapTable.hasProperty("relationNumber"))
					relNr = Long.parseLong(SoapTable.getPrimitivePropertyAsString("relationNumber"));
				if (SoapTable.hasProperty("relationName"))
					relName = SoapTable.getPrimitivePropertyAsString("relationName");
				if (SoapTable.hasProperty("tableName"))
					strTableName = SoapTable.getPrimitivePropertyAsString("tableName");
				if (SoapTable.hasProperty("numberOfGuests"))
					iNumberOfGuests = Integer.parseInt(SoapTable.getPrimitivePropertyAsString("numberOfGuests"));
				// Course name and abbreviation are only read when a course number is present;
				// otherwise they stay empty.
				if (SoapTable.hasProperty("courseNumber"))
				{
					iCourseNumber = Integer.parseInt(SoapTable.getPrimitivePropertyAsString("courseNumber"));
					if (SoapTable.hasProperty("courseName"))
						strCourseName = SoapTable.getPrimitivePropertyAsString("courseName");
					if (SoapTable.hasProperty("courseAbbreviation"))
						strCourseAbbreviation = SoapTable.getPrimitivePropertyAsString("courseAbbreviation");
				}

				// Timestamps and amounts are optional, so they are applied through setters after
				// construction.
				Table = new Table(tableNumber, new TableStatus(strTableStatus), relNr, relName, strTableName, iNumberOfGuests, iCourseNumber, strCourseName, strCourseAbbreviation);
				
				// Timestamps arrive as nested SoapObjects, not primitives, and are converted by
				// parseSoapDate.
				if (SoapTable.hasProperty("createTimestamp"))
				{
					dateVal = parseSoapDate((SoapObject)SoapTable.getProperty("createTimestamp"));
					Table.setCreateTimestamp(dateVal);
				}
				
				if (SoapTable.hasProperty("changeTimestamp"))
				{
					dateVal = parseSoapDate((SoapObject)SoapTable.getProperty("changeTimestamp"));
					Table.setChangeTimestamp(dateVal);
				}
				
				if (SoapTable.hasProperty("totalInclAmount"))
				{
					// Amounts arrive in cents and are divided by 100 exactly: "1999" becomes 19.99
					// and "1250" becomes 12.5; division by 100 always terminates, so
					// BigDecimal.divide does not throw here.
					bdTotalInclAmount = BigDecimal.valueOf(Long.parseLong(SoapTable.getPrimitivePropertyAsString("totalInclAmount"))).divide(BigDecimal.valueOf(100));
					Table.setTotalInclAmount(bdTotalInclAmount);
				}
				if (SoapTable.hasProperty("totalExclAmount"))
				{
					bdTotalExclAmount = BigDecimal.valueOf(Long.parseLong(SoapTable.getPrimitivePropertyAsString("totalExclAmount"))).divide(BigDecimal.valueOf(100));
					Table.setTotalExclAmount(bdTotalExclAmount);
				}
				// The prepaid amount uses the same cents-to-units conversion as the totals.
				if (SoapTable.hasProperty("prepaidAmount"))
				{
					bdPrepaidAmount = BigDecimal.valueOf(Long.parseLong(SoapTable.getPrimitivePropertyAsString("prepaidAmount"))).divide(BigDecimal.valueOf(100));
					Table.setPrepaidAmount(bdPrepaidAmount);
				}
				
   				lTables.add(Table);
			}
			catch (NumberFormatException NFE)
			{
				// Could not parse "number"
				throw new Exception("Kan tafel niet inlezen vanwege ongeldig nummer: " + SoapTable.getPrimitivePropertyAsString("number"));
			}
		}
    	// Tables keep the order in which the server listed them.
    	return lTables;
	}

}
