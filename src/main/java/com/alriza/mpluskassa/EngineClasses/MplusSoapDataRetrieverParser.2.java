/*
 * Builds SOAP 1.1 requests for the urn:mplusqapi service, sends each through CallTransport and
 * then branches on the type of envelope.bodyIn. A SoapObject reply marks the shared
 * SettingsDatabase singleton as connected and goes to a matching parse method, whose result is
 * returned, stored in SettingsDatabase, or both. A SoapFault reply goes to HandleSoapFault, in
 * most methods after its message is queued as the next toast. Every remote call needs
 * SettingsDatabase.INSTANCE to be loaded first and sends the current terminal, and
 * getSimpleTableStatus builds on getTableOrder to store a simple table status.
 */
package com.alriza.mpluskassa.EngineClasses;

import com.alriza.mpluskassa.DataClasses.Course;
import com.alriza.mpluskassa.DataClasses.Mistake;
import com.alriza.mpluskassa.DataClasses.MplusArticle;
import com.alriza.mpluskassa.DataClasses.Table;
import com.alriza.mpluskassa.DataClasses.TableInfo;
import com.alriza.mpluskassa.DataClasses.TableStatusObject;
import com.alriza.mpluskassa.Exceptions.ToastException;
import com.alriza.mpluskassa.R;
import java.math.BigDecimal;
import java.util.ArrayList;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Only getButtonLayout and getArticlesInLayout are synchronized, so those two never run at the
 * same time on one instance; the other request methods have no such exclusion and each works on
 * its own envelope.
 */
public class MplusSoapDataRetrieverParser
{
    //-----------------------------------------------------------------------------------
    // verifyEmployeePassword
    //-----------------------------------------------------------------------------------
    public int verifyEmployeePassword(long lEmployeeNumber, String strPassWord)
            throws Exception
    {
        // Every later step reads SettingsDatabase.INSTANCE, so the check stops the call with a
        // plain Exception before any request is built or sent.
        if(SettingsDatabase.INSTANCE == null)
            throw new Exception("SettingsDatabase is not loaded");

        // Create soap envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // In ksoap2, turning adornments off leaves out the id and root attributes, and implicit
        // types leaves out the xsi:type attributes, so the XML carries only element names and
        // values; each request method in this class sets both flags the same way.
        envelope.setAddAdornments(false);
        envelope.implicitTypes = true;
        // Create request
        SoapObject request = new SoapObject("urn:mplusqapi", "verifyEmployeePassword");
        // Add some properties

        request.addProperty(this.MakeSoapProperty("terminal", this.convertTerminalToSoapTerminal(SettingsDatabase.INSTANCE.getCurrentTerminal())));
        // The employee number goes out as a long, and the password is sent exactly as passed in.
        request.addProperty(this.MakeSoapProperty("employee-number", lEmployeeNumber));
        request.addProperty(this.MakeSoapProperty("password", strPassWord));

        //add the property to request object
        envelope.setOutputSoapObject(request);

        // The reply is read from envelope.bodyIn after this call, so the branches below depend on
        // CallTransport having filled it in.
        this.CallTransport("urn:mplusqapi/verifyEmployeePassword", envelope);

        // A body that is neither a SoapObject nor a SoapFault, null included, skips both branches
        // and ends in the final -1.
        if(envelope.bodyIn instanceof  SoapObject)
        {
            // Stel dat database verbonden is.
            SettingsDatabase.INSTANCE.setDatabaseConnected(true);

            SoapObject thisSoapObject = (SoapObject)envelope.bodyIn;
            // Parse
            if(thisSoapObject.getProperty(0).toString().compareTo("true")==0)
            {
                // The employee number is stored only after a successful check;
                // requestTableOrderCourse and logMistake later send this stored number as the
                // acting employee.
                SettingsDatabase.INSTANCE.setCurrentEmployeeNumber(lEmployeeNumber);
                return 0;
            }
            else
                return -1;

        }
        else if(envelope.bodyIn instanceof  SoapFault)
        {
            // The fault message is queued as a toast before HandleSoapFault runs, so it is stored
            // whatever HandleSoapFault then does.
            SettingsDatabase.INSTANCE.setNextToastMessage(((SoapFault)envelope.bodyIn).getMessage());
            this.HandleSoapFault((SoapFault)envelope.bodyIn, "verifyEmployeePassword()");
        }
        // -1 stands for a wrong password, a handled fault and an unknown reply alike, so a caller
        // cannot tell these cases apart from the result.
        return -1;
    }

    //-----------------------------------------------------------------------------------
    // getButtonLayout
    //-----------------------------------------------------------------------------------
    public synchronized int getButtonLayout()
            throws Exception
    {
        // getButtonLayout returns 0 on success, on a handled fault and on an unknown reply alike;
        // any outcome of the parse shows only through its side effects.
        if(SettingsDatabase.INSTANCE == null)
            throw new Exception("SettingsDatabase is not loaded");

        // Create soap envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setAddAdornments(false);
        envelope.implicitTypes = true;
        // Create request
        SoapObject request = new SoapObject("urn:mplusqapi", "getButtonLayout");
        // Add some properties
        request.addProperty(this.MakeSoapProperty("terminal", this.convertTerminalToSoapTerminal(SettingsDatabase.INSTANCE.getCurrentTerminal())));

        //add the property to request object
        envelope.setOutputSoapObject(request);

        this.CallTransport("urn:mplusqapi/getButtonLayout", envelope);

        if(envelope.bodyIn instanceof  SoapObject)
        {
            // Stel dat database verbonden is.
            SettingsDatabase.INSTANCE.setDatabaseConnected(true);

            SoapObject thisSoapObject = (SoapObject)envelope.bodyIn;
            // Parse
            this.parseButtonLayoutSOAPResponse(thisSoapObject);


        }
        else if(envelope.bodyIn instanceof  SoapFault)
        {
            // Unlike most request methods here, no toast message is queued before the fault is
            // handled.
            this.HandleSoapFault((SoapFault)envelope.bodyIn, "getButtonLayout()");
        }
        return 0;
    }

    //-----------------------------------------------------------------------------------
    // getArticlesInLayout
    //-----------------------------------------------------------------------------------
    public synchronized int getArticlesInLayout()
            throws Exception
    {
        if(SettingsDatabase.INSTANCE == null)
            throw new Exception("SettingsDatabase is not loaded");

        // Create soap envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setAddAdornments(false);
        envelope.implicitTypes = true;
        // Create request
        SoapObject request = new SoapObject("urn:mplusqapi", "getArticlesInLayout");
        // Add some properties
        request.addProperty(this.MakeSoapProperty("terminal", this.convertTerminalToSoapTerminal(SettingsDatabase.INSTANCE.getCurrentTerminal())));

        //add the property to request object
        envelope.setOutputSoapObject(request);

        this.CallTransport("urn:mplusqapi/getArticlesInLayout", envelope);

        if(envelope.bodyIn instanceof  SoapObject)
        {
            // Stel dat database verbonden is.
            SettingsDatabase.INSTANCE.setDatabaseConnected(true);

            SoapObject thisSoapObject = (SoapObject)envelope.bodyIn;
            // Parse
            ArrayList<MplusArticle> theArticles = this.parseArticlesSOAPResponse(thisSoapObject);
            // Each parsed article is added to SettingsDatabase one by one; nothing in this method
            // clears the stored articles first, so what a repeated call does with earlier entries
            // depends on addArticle.
            for(MplusArticle thisArticle: theArticles)
                SettingsDatabase.INSTANCE.addArticle(thisArticle);

        }
        else if(envelope.bodyIn instanceof  SoapFault)
        {
            this.HandleSoapFault((SoapFault)envelope.bodyIn, "getArticlesInLayout()");
        }
        return 0;
    }

    //-----------------------------------------------------------------------------------
    // getTableList
    //-----------------------------------------------------------------------------------
    public int getTableList()
            throws Exception
    {
        // The table list in SettingsDatabase is cleared right after this check, before the request
        // is sent, so any failed call leaves the list empty rather than holding stale tables.
        if(SettingsDatabase.INSTANCE == null)
            throw new Exception("SettingsDatabase is not loaded");

        // Set the tables in the settings database blank
        SettingsDatabase.INSTANCE.clearTables();

        // Create soap envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setAddAdornments(false);
        envelope.implicitTypes = true;
        // Create request
        SoapObject request = new SoapObject("urn:mplusqapi", "getTableList");
        // Add some properties
        request.addProperty(this.MakeSoapProperty("terminal", this.convertTerminalToSoapTerminal(SettingsDatabase.INSTANCE.getCurrentTerminal())));

        //add the property to request object
        envelope.setOutputSoapObject(request);

        // If CallTransport throws, the exception leaves this method with the tables already
        // cleared.
        this.CallTransport("urn:mplusqapi/getTableList", envelope);

        if(envelope.bodyIn instanceof  SoapObject)
        {
            // Stel dat database verbonden is.
            SettingsDatabase.INSTANCE.setDatabaseConnected(true);

            SoapObject thisSoapObject = (SoapObject)envelope.bodyIn;
            // Parse
            ArrayList<Table> theTables = this.parseTableListSOAPResponse(thisSoapObject);
            // Tables are added in the order the parser returns them.
            for(Table thisTable: theTables)
                SettingsDatabase.INSTANCE.addTable(thisTable);

        }
        else if(envelope.bodyIn instanceof  SoapFault)
        {
            SettingsDatabase.INSTANCE.setNextToastMessage(((SoapFault)envelope.bodyIn).getMessage());
            this.HandleSoapFault((SoapFault)envelope.bodyIn, "getTableList()");
        }
        // 0 is returned whatever the reply was; callers can only tell whether tables arrived by
        // reading SettingsDatabase.
        return 0;
    }

    //-----------------------------------------------------------------------------------
    // getTableOrderCourseList
    //-----------------------------------------------------------------------------------
    public ArrayList<Course> getTableOrderCourseList(int iTableNr)
            throws Exception
    {
        // getTableOrderCourseList returns the parsed course list on a SoapObject reply and null on
        // a fault or unknown reply, so callers must check for null.
        if(SettingsDatabase.INSTANCE == null)
            throw new Exception("SettingsDatabase is not loaded");

        // Create soap envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setAddAdornments(false);
        envelope.implicitTypes = true;
        // Create request
        SoapObject request = new SoapObject("urn:mplusqapi", "getTableOrderCourseList");
        // Add some properties
        request.addProperty(this.MakeSoapProperty("terminal", this.convertTerminalToSoapTerminal(SettingsDatabase.INSTANCE.getCurrentTerminal())));
        // The branch number is taken from the current terminal and sent as a separate field, next
        // to the full terminal object.
        request.addProperty(this.MakeSoapProperty("branchNumber", SettingsDatabase.INSTANCE.getCurrentTerminal().getBranchNumber()));
        // The table number goes out exactly as passed in; it is not checked against the stored
        // table list.
        request.addProperty(this.MakeSoapProperty("tableNumber", iTableNr));

        //add the property to request object
        envelope.setOutputSoapObject(request);

        this.CallTransport("urn:mplusqapi/getTableOrderCourseList", envelope);

        if(envelope.bodyIn instanceof  SoapObject)
        {
            // Stel dat database verbonden is.
            SettingsDatabase.INSTANCE.setDatabaseConnected(true);
            SoapObject thisSoapObject = (SoapObject)envelope.bodyIn;
            // Parse
            return this.parseTableOrderCourseListSOAPResponse(thisSoapObject);
        }
        else if(envelope.bodyIn instanceof  SoapFault)
        {
            SettingsDatabase.INSTANCE.setNextToastMessage(((SoapFault)envelope.bodyIn).getMessage());
            this.HandleSoapFault((SoapFault)envelope.bodyIn, "getTableOrderCourseList()");
        }
        // Reached after a handled fault or when bodyIn has some other type.
        return null;
    }

    //-----------------------------------------------------------------------------------
    // requestTableOrderCourse
    //-----------------------------------------------------------------------------------
    public int requestTableOrderCourse(int iTableNr, int iCourseNumber)
            throws Exception
    {
        if(SettingsDatabase.INSTANCE == null)
            throw new Exception("SettingsDatabase is not loaded");

        // Create soap envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setAddAdornments(false);
        envelope.implicitTypes = true;
        // Create request
        SoapObject request = new SoapObject("urn:mplusqapi", "requestTableOrderCourse");
        // Add some properties
        request.addProperty(this.MakeSoapProperty("terminal", this.convertTerminalToSoapTerminal(SettingsDatabase.INSTANCE.getCurrentTerminal())));
        request.addProperty(this.MakeSoapProperty("branchNumber", SettingsDatabase.INSTANCE.getCurrentTerminal().getBranchNumber()));
        request.addProperty(this.MakeSoapProperty("tableNumber", iTableNr));
        // The employee number is the one stored by a successful verifyEmployeePassword, so that
        // login should come before this request.
        request.addProperty(this.MakeSoapProperty("employeeNumber", SettingsDatabase.INSTANCE.getCurrentEmployeeNumber()));
        request.addProperty(this.MakeSoapProperty("courseNumber", iCourseNumber));
        //add the property to request object
        envelope.setOutputSoapObject(request);

        this.CallTransport("urn:mplusqapi/requestTableOrderCourse", envelope);

        if(envelope.bodyIn instanceof  SoapObject)
        {
            // Stel dat database verbonden is.
            SettingsDatabase.INSTANCE.setDatabaseConnected(true);
            SoapObject thisSoapObject = (SoapObject)envelope.bodyIn;
            // Parse
            return this.parseRequestTableOrderCourseSOAPResponse(thisSoapObject);
        }
        else if(envelope.bodyIn instanceof  SoapFault)
        {
            SettingsDatabase.INSTANCE.setNextToastMessage(((SoapFault)envelope.bodyIn).getMessage());
            this.HandleSoapFault((SoapFault)envelope.bodyIn, "requestTableOrderCourse()");
        }
        // -1 is the failure value for both a fault and an unknown reply; on success the parser's
        // own result is returned.
        return -1;
    }


    // Quantities are sent as an integer plus the number of decimal places,
    // prices as whole cents.
    private SoapObject convertToMistakeList(ArrayList<Mistake> theMistakes)
    {
        // An empty list gives an empty MistakeList element.
        SoapObject retval = new SoapObject("urn:mplusqapi", "MistakeList");
        for(Mistake theMistake: theMistakes)
        {
            SoapObject theSoapMistake = new SoapObject("urn:mplusqapi", "Mistake");
            theSoapMistake.addProperty(this.MakeSoapProperty("articleNumber", theMistake.getArticleNumber()));
            BigDecimal theQuantity = theMistake.getQuantity();
            // A mistake with a null quantity is skipped completely, so none of its fields, not
            // even the article number already added to its own object, reach the request.
            if(theQuantity != null) {
                // The scale is the count of digits after the decimal point; for a quantity of 2.50
                // it is 2, and the next step multiplies by 10^2 to give 250.00.
                int iAfterComma = theQuantity.scale();
                if (iAfterComma != 0)
                    theQuantity = theQuantity.multiply(BigDecimal.valueOf(10L).pow(iAfterComma));
                // intValue keeps the whole part, so 2.50 is sent as quantity 250 with
                // decimalPlaces 2; a value past the int range keeps only its low 32 bits.
                int iQuantity = theQuantity.intValue();
                theSoapMistake.addProperty(this.MakeSoapProperty("quantity", iQuantity));
                theSoapMistake.addProperty(this.MakeSoapProperty("decimalPlaces", iAfterComma));
                // A price of 12.345 times 100 is 1234.500, and intValue drops the fraction to send
                // 1234; a null price is sent as 0.
                if(theMistake.getPriceIncl() != null)
                    theSoapMistake.addProperty(this.MakeSoapProperty("priceIncl", theMistake.getPriceIncl().multiply(BigDecimal.valueOf(100L)).intValue()));
                else
                    theSoapMistake.addProperty(this.MakeSoapProperty("priceIncl", 0));
                if(theMistake.getPriceExcl() != null)
                    theSoapMistake.addProperty(this.MakeSoapProperty("priceExcl", theMistake.getPriceExcl().multiply(BigDecimal.valueOf(100L)).intValue()));
                else
                    theSoapMistake.addProperty(this.MakeSoapProperty("priceExcl", 0));
                // Each kept mistake is added under the same property name "mistake", so the list
                // becomes repeated elements in input order.
                retval.addProperty("mistake", theSoapMistake);
            }
        }
        return retval;
    }

    /**
     * Builds a GetMessagesRequest with its five fields in a fixed order: the message id to start
     * after, the branch, the terminal and the two boolean filters.
     */
    public SoapObject createGetMessagesRequest(long lSinceMessageId, int iBranchNumber, int iTerminalNumber, boolean bSetDelivered, boolean bOnlyUndelivered)
    {
        SoapObject retval = new SoapObject("urn:mplusqapi", "GetMessagesRequest");

        retval.addProperty(this.MakeSoapProperty("sinceMessageId", lSinceMessageId));
        retval.addProperty(this.MakeSoapProperty("branchNumber", iBranchNumber));
        retval.addProperty(this.MakeSoapProperty("terminalNumber", iTerminalNumber));
        retval.addProperty(this.MakeSoapProperty("setDelivered", bSetDelivered));
        retval.addProperty(this.MakeSoapProperty("onlyUndelivered", bOnlyUndelivered));
        return retval;
    }


    /**
     * The employee number comes from the caller; logMistake passes the number stored at login.
     */
    public SoapObject createLogMistakeRequest(long lEmployeeNumber, ArrayList<Mistake> theMistakes)
    {
        SoapObject retval = new SoapObject("urn:mplusqapi", "LogMistakeRequest");
        retval.addProperty(this.MakeSoapProperty("employeeNumber", lEmployeeNumber));
        retval.addProperty(this.MakeSoapProperty("mistakeList", this.convertToMistakeList(theMistakes)));
        return retval;
    }

    //-----------------------------------------------------------------------------------
    // logMistake
    //-----------------------------------------------------------------------------------
    public int logMistake(ArrayList<Mistake> theMistakes)
            throws Exception
    {
        if(SettingsDatabase.INSTANCE == null)
            throw new Exception("SettingsDatabase is not loaded");

        // Create soap envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setAddAdornments(false);
        envelope.implicitTypes = true;
        // Create request
        SoapObject request = new SoapObject("urn:mplusqapi", "logMistake");
        // Add some properties
        request.addProperty(this.MakeSoapProperty("terminal", this.convertTerminalToSoapTerminal(SettingsDatabase.INSTANCE.getCurrentTerminal())));

        // The outer request property nests the LogMistakeRequest, which in turn nests the
        // MistakeList built from the passed mistakes.
        request.addProperty(this.MakeSoapProperty("request", this.createLogMistakeRequest(SettingsDatabase.INSTANCE.getCurrentEmployeeNumber(), theMistakes)));
        //add the property to request object
        envelope.setOutputSoapObject(request);

        this.CallTransport("urn:mplusqapi/logMistake", envelope);

        if(envelope.bodyIn instanceof  SoapObject)
        {
            // Stel dat database verbonden is.
            SettingsDatabase.INSTANCE.setDatabaseConnected(true);
            SoapObject thisSoapObject = (SoapObject)envelope.bodyIn;
            // Parse
            return this.parseLogMistakeSOAPResponse(thisSoapObject);
        }
        else if(envelope.bodyIn instanceof  SoapFault)
        {
            SettingsDatabase.INSTANCE.setNextToastMessage(((SoapFault)envelope.bodyIn).getMessage());
            this.HandleSoapFault((SoapFault)envelope.bodyIn, "logMistake()");
        }
        // -1 is returned after a handled fault or an unknown reply.
        return -1;
    }

    //-----------------------------------------------------------------------------------
    // getTableOrder
    //-----------------------------------------------------------------------------------
    public TableInfo getTableOrder(int iTableNr, boolean bClaimTable)
            throws Exception
    {
        // getTableOrder calls the getTableOrderV2 operation and returns the parsed TableInfo, or
        // null on a fault, an unknown reply or a parse ToastException.
        if(SettingsDatabase.INSTANCE == null)
            throw new Exception("SettingsDatabase is not loaded");

        // Create soap envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setAddAdornments(false);
        envelope.implicitTypes = true;
        // Create request
        SoapObject request = new SoapObject("urn:mplusqapi", "getTableOrderV2");
        // Add some properties
        request.addProperty(this.MakeSoapProperty("terminal", this.convertTerminalToSoapTerminal(SettingsDatabase.INSTANCE.getCurrentTerminal())));

        // The table number and the claim flag are packed into one request object rather than sent
        // as separate properties.
        request.addProperty(this.MakeSoapProperty("request", this.convertToGetTableOrderRequest(iTableNr, bClaimTable)));
        //add the property to request object
        envelope.setOutputSoapObject(request);

        // This mark and the one after the call bracket the network round trip, and the mark after
        // parsing times the parse step on its own.
        SettingsDatabase.INSTANCE.addStopwatchTime("pre getTableOrderV2");

        this.CallTransport("urn:mplusqapi/getTableOrderV2", envelope);


        SettingsDatabase.INSTANCE.addStopwatchTime("post getTableOrderV2");

        if(envelope.bodyIn instanceof  SoapObject)
        {
            // Stel dat database verbonden is.
            SettingsDatabase.INSTANCE.setDatabaseConnected(true);
            SoapObject thisSoapObject = (SoapObject)envelope.bodyIn;
            // Parse
            try
            {
                // A ToastException from the parser becomes the next toast message and a null
                // result; any other exception from the parser leaves this method.
                TableInfo thisTableInfo = this.parseTableOrderSOAPResponse(thisSoapObject);
                SettingsDatabase.INSTANCE.addStopwatchTime("post parseTableOrderSOAPResponse");
                return thisTableInfo;
            }
            catch(ToastException ex)
            {
                SettingsDatabase.INSTANCE.setNextToastMessage(ex.getMessage());
                return null;
            }
        }
        else if(envelope.bodyIn instanceof  SoapFault)
        {
            SettingsDatabase.INSTANCE.setNextToastMessage(((SoapFault)envelope.bodyIn).getMessage());
            this.HandleSoapFault((SoapFault)envelope.bodyIn, "getTableOrderV2()");
        }
        return null;
    }

    //-----------------------------------------------------------------------------------
    // releaseTable
    //-----------------------------------------------------------------------------------
    public boolean releaseTable(int iTableNumber)
            throws Exception
    {
        // releaseTable returns false for a fault, an unknown reply and a parse ToastException, so
        // false alone does not say which of these happened.
        if(SettingsDatabase.INSTANCE == null)
            throw new Exception("SettingsDatabase is not loaded");

        // Create soap envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setAddAdornments(false);
        envelope.implicitTypes = true;
        // Create request
        SoapObject request = new SoapObject("urn:mplusqapi", "releaseTable");
        // Add some properties
        request.addProperty(this.MakeSoapProperty("terminal", this.convertTerminalToSoapTerminal(SettingsDatabase.INSTANCE.getCurrentTerminal())));

        request.addProperty(this.MakeSoapProperty("request", this.convertToReleaseTableRequest(iTableNumber)));
        //add the property to request object
        envelope.setOutputSoapObject(request);

        this.CallTransport("urn:mplusqapi/releaseTable", envelope);

        if(envelope.bodyIn instanceof  SoapObject)
        {
            // Stel dat database verbonden is.
            SettingsDatabase.INSTANCE.setDatabaseConnected(true);
            SoapObject thisSoapObject = (SoapObject)envelope.bodyIn;
            // Parse
            try
            {
                // The parser's boolean is returned as it is.
                return this.parseReleaseTableSOAPResponse(thisSoapObject);
            }
            catch(ToastException ex)
            {
                SettingsDatabase.INSTANCE.setNextToastMessage(ex.getMessage());
                return false;
            }
        }
        else if(envelope.bodyIn instanceof  SoapFault)
        {
            SettingsDatabase.INSTANCE.setNextToastMessage(((SoapFault)envelope.bodyIn).getMessage());
            this.HandleSoapFault((SoapFault)envelope.bodyIn, "releaseTable()");
        }
        return false;
    }

    //-----------------------------------------------------------------------------------
    // getSimpleTableStatus
    //----------------------------------------------------------------------------------
    public TableInfo getSimpleTableStatus(int iTableNumber, boolean bClaimTable)
            throws Exception
    {
        // Status comes from a full table order request, and that request claims the table when
        // bClaimTable is true.
        TableInfo theTableInfo = this.getTableOrder(iTableNumber, bClaimTable);
        if(theTableInfo != null)
        {
            TableStatusObject thisTableStatusObject = new TableStatusObject();
            char cTableStatus ='V';
            // Given a non-null TableInfo, an empty order id with zero ordered items keeps status
            // 'V'; an order id such as "123", or even one ordered item, switches it to 'B'.
            if((theTableInfo.getOrderId().length() > 0) || (theTableInfo.getOrderedItemsCount()>0))
                cTableStatus = 'B';
            thisTableStatusObject.setStatus(cTableStatus);
            thisTableStatusObject.setTableNr(theTableInfo.getTableNr());
            // With an Android context the description uses the table_x string resource formatted
            // with the table number; without one it falls back to "Tafel %d", giving "Tafel 7" for
            // table 7.
            if(SettingsDatabase.INSTANCE.getContext() != null)
				thisTableStatusObject.setDescription(String.format(SettingsDatabase.INSTANCE.getContext().getString(R.string.table_x), theTableInfo.getTableNr()));
            else
                thisTableStatusObject.setDescription(String.format("Tafel %d", theTableInfo.getTableNr()));

            // The status is stored only when a TableInfo came back; a null result stores nothing.
            SettingsDatabase.INSTANCE.addTableStatus(thisTableStatusObject);
        }

        // The same TableInfo from getTableOrder is returned, so callers get the full order as well
        // as the stored status.
        return theTableInfo;
    }

}
