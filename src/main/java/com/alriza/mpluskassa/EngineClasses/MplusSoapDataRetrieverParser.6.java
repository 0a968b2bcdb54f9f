/*
 * Converts ksoap2 SoapObject trees from SOAP responses into app objects: a course list, a yes/no
 * result for releasing a table, and a full table order with its lines. parseTableOrderSOAPResponse
 * reads the order header and passes the "lineList" child to parseSoapTableLineList. That method
 * calls itself on each line's "preparationList", so nested preparation lines become
 * OrderedPreparationMethod entries on their parent line. Most money and percentage values arrive
 * as integers scaled by 100 and become BigDecimal by dividing by 100. The order's VAT method
 * decides whether line prices go to the incl or the excl setters. The class keeps no state between
 * calls.
 */
package com.alriza.mpluskassa.EngineClasses;

import com.alriza.mpluskassa.DataClasses.ArticleOrdered;
import com.alriza.mpluskassa.DataClasses.Course;
import com.alriza.mpluskassa.DataClasses.DiscountType;
import com.alriza.mpluskassa.DataClasses.LineType;
import com.alriza.mpluskassa.DataClasses.OrderedPreparationMethod;
import com.alriza.mpluskassa.DataClasses.TableInfo;
import com.alriza.mpluskassa.DataClasses.TurnoverGroupType;
import com.alriza.mpluskassa.Exceptions.ToastException;
import com.alriza.mpluskassa.SoapObjects.CancelState;
import com.alriza.mpluskassa.SoapObjects.CompleteState;
import com.alriza.mpluskassa.SoapObjects.DeliveryState;
import com.alriza.mpluskassa.SoapObjects.VatMethod;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import org.ksoap2.serialization.SoapObject;

/**
 * Has no fields, so each parse method depends only on the SoapObject it is given and on the
 * methods it calls.
 */
public class MplusSoapDataRetrieverParser {

    /**
     * Parses a SOAP response containing a course list
     *
     * @param response SOAP response holding the course list
     * @return Arraylist of Course objects, resembling the course list
     * @throws Exception Raised when a course number could not be parsed
     */
    private ArrayList<Course> parseTableOrderCourseListSOAPResponse(SoapObject response) throws Exception {

        // Init return value
        final ArrayList<Course> courses = new ArrayList<>();

        // Check if course list is available
        if (response.hasProperty("courseList")) {
            // Course list available - retrieve it
            SoapObject courseList = (SoapObject) response.getProperty("courseList");

            // Parse all courses
            boolean bNextSeen = false;
            // bNextSeen is declared outside the loop so it carries across courses and at most one
            // course gets the "next" flag. For example, with the flags (present, requested),
            // (present, not requested), (present, not requested), only the second course is marked
            // next.
            for (int i = 0; i < courseList.getPropertyCount(); i++) {

                // Get object for this course
                SoapObject soapCourse = (SoapObject) courseList.getProperty(i);

                // Get all details
                try {
                    // A malformed course number throws NumberFormatException, which the catch
                    // below turns into a plain Exception with a readable message.
                    int iCourseNumber = Integer.parseInt(soapCourse.getPrimitivePropertyAsString("number"));
                    String strCourseName = soapCourse.getPrimitivePropertyAsString("name");
                    String strCourseAbbreviation = soapCourse.getPrimitivePropertyAsString("abbreviation");

                    // Use the course number as sequence number if the sequence number property does not exist
                    int iSequenceNumber = iCourseNumber;
                    // A malformed sequenceNumber also lands in the same catch, whose message
                    // quotes the "number" value, not this one.
                    if (soapCourse.hasProperty("sequenceNumber")) {
                        iSequenceNumber = Integer.parseInt(soapCourse.getPrimitivePropertyAsString("sequenceNumber"));
                    }

                    // Is present
                    boolean bIsPresent = false;
                    // Only the exact string "true" counts, so a value such as "True" or "1" leaves
                    // the flag false.
                    if (soapCourse.hasProperty("isPresent")) {
                        bIsPresent = soapCourse.getPrimitivePropertyAsString("isPresent").equals("true");
                    }

                    // Is requested
                    boolean bIsRequested = false;
                    if (soapCourse.hasProperty("isRequested")) {
                        bIsRequested = soapCourse.getPrimitivePropertyAsString("isRequested").equals("true");
                    }

                    // Is next (first entry found that is present and not requested)
                    boolean bIsNext = false;
                    // The first course that is present and not yet requested becomes next; courses
                    // that are absent or already requested never do.
                    if (bIsPresent == true && bIsRequested == false && bNextSeen == false) {
                        bIsNext = true;
                        bNextSeen = true;
                    }

                    // Add course to collection
                    courses.add(new Course(
                        iCourseNumber, strCourseName, strCourseAbbreviation,
                        iSequenceNumber, bIsPresent, bIsRequested, bIsNext
                    ));
                } catch (java.lang.NumberFormatException e) {
                    // The new Exception carries only the message text; the NumberFormatException
                    // is not attached as its cause.
                    throw new Exception("Kan gang niet inlezen vanwege ongeldig nummer: " + soapCourse.getPrimitivePropertyAsString("number"));
                }
            }
        }

        // Return collected courses
        return courses;

    }

    /**
     * Returns true only when "result" equals the OK constant exactly. Any other result string
     * yields false instead of an exception, so callers must check the returned value.
     */
    private boolean parseReleaseTableSOAPResponse(SoapObject response) throws Exception {

        // Parse result
        return (
            response.getPrimitivePropertyAsString("result").compareTo("RELEASE-TABLE-ORDER-RESULT-OK") == 0
        );

    }

    /**
     * Parses a table order SOAP response into table info
     *
     * @param response Table order SOAP response
     * @return TableInfo object, corresponding to the SOAP response
     * @throws Exception Raised when parsing failed or the table is claimed elsewhere
     */
    private TableInfo parseTableOrderSOAPResponse(SoapObject response) throws Exception {

        // Init result
        final TableInfo tableInfo = new TableInfo();

        // Declare all available properties
        String strOrderId = "";
        // These defaults stay in place for every property the order omits, so a sparse response
        // still gives a fully filled TableInfo.
        int iEntryBranchNumber = 0;
        long lEmployeeNumber = 0;
        // When the response omits a timestamp, the Date is the time of parsing, not a value from
        // the server.
        Date dtEntryTimestamp = new Date();
        int iRelationNumber = 0;
        String strRelationName = "";
        Date dtFinancialDate = new Date();
        int iFinancialBranchNumber = 0;
        String strReference = "";
        int iTotalInclAmount = 0;
        int iTotalExclAmount = 0;
        VatMethod vmVatMethod = new VatMethod(VatMethod.VatMethodTypes.VAT_METHOD_NONE);
        int iChangeCounter = 0;
        int iVersionNumber = 0;
        int iPrepaidAmount = 0;
        DeliveryState dsDeliveryState = new DeliveryState(DeliveryState.DeliveryStateTypes.ORDER_DELIVERY_STATE_NOTHING);
        CancelState csCancelState = new CancelState(CancelState.CancelStateTypes.ORDER_CANCEL_STATE_NOTHING);
        CompleteState csCompleteState = new CompleteState(CompleteState.CompleteStateTypes.ORDER_COMPLETE_STATE_NOTHING);
        int iTableNumber = 0;
        String strTableDescription = "";
        // Starts at -1 rather than 0, so a missing guest count stays different from an explicit
        // zero.
        int iNumberOfGuests = -1;
        int iOrderYear = 0;
        int iOrderNumber = 0;
        ArrayList<ArticleOrdered> lines = new ArrayList<>();

        // Parse result
        String strResult = response.getPrimitivePropertyAsString("result");

        // Actual error?
        if (strResult.compareTo("GET-TABLE-ORDER-RESULT-CLAIMED") == 0) {

            // Try to figure out which workplace has the table claimed
            int iClaimedByWorkplaceNumber = 0;
            // The claimed check runs before the "order" child is read, so a claimed table never
            // reaches the order parsing below.
            if (response.hasProperty("claimedByWorkplaceNumber"))
                iClaimedByWorkplaceNumber = Integer.parseInt(response.getPrimitivePropertyAsString("claimedByWorkplaceNumber"));

            // Raise exception to notify user
            if (iClaimedByWorkplaceNumber > 0) {
                // Only a workplace number above zero is named in the message; a missing, zero or
                // negative value falls back to the generic text.
                throw new ToastException(String.format("Tafel is al in gebruik op werkplek %d.", iClaimedByWorkplaceNumber));
            } else {
                throw new ToastException("Tafel is al in gebruik op een andere werkplek.");
            }
        }

        // Get table order object (SOAP response as-is)
        SoapObject soapTableOrder = (SoapObject) response.getProperty("order");

        // Populate properties
        if (soapTableOrder.hasProperty("orderId"))
            strOrderId = soapTableOrder.getPrimitivePropertyAsString("orderId");
        // Each numeric field is parsed only when present. A present but non-numeric value throws
        // NumberFormatException straight to the caller, because this method has no catch.
        if (soapTableOrder.hasProperty("entryBranchNumber"))
            iEntryBranchNumber = Integer.parseInt(soapTableOrder.getPrimitivePropertyAsString("entryBranchNumber"));
        if (soapTableOrder.hasProperty("employeeNumber"))
            lEmployeeNumber = Long.parseLong(soapTableOrder.getPrimitivePropertyAsString("employeeNumber"));
        // Dates arrive as nested SoapObjects, not strings, so they are cast and handed to
        // parseSoapDate.
        if (soapTableOrder.hasProperty("entryTimestamp"))
            dtEntryTimestamp = parseSoapDate((SoapObject) soapTableOrder.getProperty("entryTimestamp"));
        if (soapTableOrder.hasProperty("relationNumber"))
            iRelationNumber = Integer.parseInt(soapTableOrder.getPrimitivePropertyAsString("relationNumber"));
        if (soapTableOrder.hasProperty("relationName"))
            strRelationName = soapTableOrder.getPrimitivePropertyAsString("relationName");
        if (soapTableOrder.hasProperty("financialDate"))
            dtFinancialDate = parseSoapDate((SoapObject) soapTableOrder.getProperty("financialDate"));
        if (soapTableOrder.hasProperty("financialBranchNumber"))
            iFinancialBranchNumber = Integer.parseInt(soapTableOrder.getPrimitivePropertyAsString("financialBranchNumber"));
        if (soapTableOrder.hasProperty("reference"))
            strReference = soapTableOrder.getPrimitivePropertyAsString("reference");
        if (soapTableOrder.hasProperty("totalInclAmount"))
            iTotalInclAmount = Integer.parseInt(soapTableOrder.getPrimitivePropertyAsString("totalInclAmount"));
        if (soapTableOrder.hasProperty("totalExclAmount"))
            iTotalExclAmount = Integer.parseInt(soapTableOrder.getPrimitivePropertyAsString("totalExclAmount"));
        // The VAT method must be read before the line list is parsed, because
        // parseSoapTableLineList uses it to route every line price. Without it the default
        // VAT_METHOD_NONE applies, and NONE routes prices to the excl setters.
        if (soapTableOrder.hasProperty("vatMethod"))
            vmVatMethod = new VatMethod(soapTableOrder.getPrimitivePropertyAsString("vatMethod"));
        if (soapTableOrder.hasProperty("changeCounter"))
            iChangeCounter = Integer.parseInt(soapTableOrder.getPrimitivePropertyAsString("changeCounter"));
        if (soapTableOrder.hasProperty("versionNumber"))
            iVersionNumber = Integer.parseInt(soapTableOrder.getPrimitivePropertyAsString("versionNumber"));
        if (soapTableOrder.hasProperty("prepaidAmount"))
            iPrepaidAmount = Integer.parseInt(soapTableOrder.getPrimitivePropertyAsString("prepaidAmount"));
        if (soapTableOrder.hasProperty("deliveryState"))
            dsDeliveryState = new DeliveryState(soapTableOrder.getPrimitivePropertyAsString("deliveryState"));
        if (soapTableOrder.hasProperty("cancelState"))
            csCancelState = new CancelState(soapTableOrder.getPrimitivePropertyAsString("cancelState"));
        if (soapTableOrder.hasProperty("completeState"))
            csCompleteState = new CompleteState(soapTableOrder.getPrimitivePropertyAsString("completeState"));
        if (soapTableOrder.hasProperty("tableNumber"))
            iTableNumber = Integer.parseInt(soapTableOrder.getPrimitivePropertyAsString("tableNumber"));
        if (soapTableOrder.hasProperty("tableDescription"))
            strTableDescription = soapTableOrder.getPrimitivePropertyAsString("tableDescription");
        if (soapTableOrder.hasProperty("numberOfGuests"))
            iNumberOfGuests = Integer.parseInt(soapTableOrder.getPrimitivePropertyAsString("numberOfGuests"));
        // The order number is a nested object with its own optional "year" and "number"; either
        // part defaults to 0 when absent.
        if (soapTableOrder.hasProperty("orderNumber")) {
            SoapObject soapOrderNumber = (SoapObject) soapTableOrder.getProperty("orderNumber");
            if (soapOrderNumber.hasProperty("year"))
                iOrderYear = Integer.parseInt(soapOrderNumber.getPrimitivePropertyAsString("year"));
            if (soapOrderNumber.hasProperty("number"))
                iOrderNumber = Integer.parseInt(soapOrderNumber.getPrimitivePropertyAsString("number"));
        }

        // Parse all components of line list
        if (soapTableOrder.hasProperty("lineList")) {
            SoapObject lineList = (SoapObject)soapTableOrder.getProperty("lineList");
            // Replaces the empty default list. Without a "lineList" the table info gets no ordered
            // articles.
            lines = parseSoapTableLineList(lineList, vmVatMethod.getVatMethodType());
        }

        // Assign all data to table info result
        tableInfo.setTableNr(iTableNumber);
        // The display name is built from the number, so table 12 becomes "Tafel 12". A missing
        // table number gives "Tafel 0".
        tableInfo.setTableName("Tafel " + iTableNumber);
        tableInfo.setTableDescription(strTableDescription);
        tableInfo.setNumberOfGuests(iNumberOfGuests);
        tableInfo.setOrderId(strOrderId);
        tableInfo.setEntryBranchNumber(iEntryBranchNumber);
        tableInfo.setEmployeeNumber(lEmployeeNumber);
        tableInfo.setEntryTimestamp(dtEntryTimestamp);
        tableInfo.setRelationNumber(iRelationNumber);
        tableInfo.setRelationName(strRelationName);
        tableInfo.setFinancialDate(dtFinancialDate);
        tableInfo.setFinancialBranchNumber(iFinancialBranchNumber);
        tableInfo.setReference(strReference);
        // Totals arrive scaled by 100. For example, 1250 divided by 100 gives 12.5. Division by
        // 100 always has an exact result, so divide without a rounding mode does not throw here.
        tableInfo.setTotalInclAmount(BigDecimal.valueOf(iTotalInclAmount).divide(BigDecimal.valueOf(100)));
        tableInfo.setTotalExclAmount(BigDecimal.valueOf(iTotalExclAmount).divide(BigDecimal.valueOf(100)));
        tableInfo.setVatMethod(vmVatMethod);
        tableInfo.setChangeCounter(iChangeCounter);
        tableInfo.setVersionNumber(iVersionNumber);
        tableInfo.setPrepaidAmount(BigDecimal.valueOf(iPrepaidAmount).divide(BigDecimal.valueOf(100)));
        tableInfo.setDeliveryState(dsDeliveryState);
        tableInfo.setCancelState(csCancelState);
        tableInfo.setCompleteState(csCompleteState);
        tableInfo.setOrderYear(iOrderYear);
        tableInfo.setOrderNumber(iOrderNumber);
        // Lines are added one by one in response order, after all header fields are set.
        for (ArticleOrdered line : lines)
            tableInfo.addOrderedArticle(line);

        // Return result
        return tableInfo;

    }

    /**
     * Builds one ArticleOrdered per SOAP line and recurses into each line's preparation list with
     * the same VAT method type. Lines that have an article number but a quantity of zero are left
     * out of the result, at every level of nesting.
     */
    private ArrayList<ArticleOrdered> parseSoapTableLineList(SoapObject soapTableLineList, VatMethod.VatMethodTypes vmVatMethodType) {

        // Create array of ordered articles
        ArrayList<ArticleOrdered> lines = new ArrayList<>();

        // Walk through all lines
        System.out.println("MplusSoapDataRetrieverParser->parseSoapTableLineList(): " + soapTableLineList.getPropertyCount() + " line(s)");
        // Loops over the children by index, so the result keeps the response's line order, minus
        // the skipped lines.
        for (int i=0; i<soapTableLineList.getPropertyCount(); i++) {

            // Retrieve object
            SoapObject soapTableLine = (SoapObject) soapTableLineList.getProperty(i);

            // Declare all fields that could be requested
            String strLineId = "";
            // Menu and bpe text fields start as null, not as empty strings, so setMenu and setBpe
            // get null when the line lacks them. Numeric fields start at 0.
            long lEmployeeNumber = 0;
            long lArticleNumber = 0;
            String strText = "";
            String strMenuHash = null;
            String strMenuDescription = null;
            BigDecimal bdMenuAmount = null;
            int iQuantity = 0;
            int iDecimalPlaces = 0;
            int iPrice = 0;
            int iOriginalPrice = 0;
            int iPricePerQuantity = 0;
            String strSiUnit = "";
            String strDiscountType = "";
            int iDiscountPercentage = 0;
            int iDiscountAmount = 0;
            String strBpeId = null;
            String strBpeDescription = null;
            int iBpeAmount = 0;
            int iBpeAmountExcl = 0;
            int iCourseNumber = 0;
            int iTurnoverGroup = 0;
            String strTurnoverGroupType = "";
            int iVatCode = 0;
            int iVatPercentage = 0;
            String strLineType = "";
            ArrayList<ArticleOrdered> preparations = new ArrayList<>();

            // Populate fields (only when available)
            if (soapTableLine.hasProperty("lineId"))
                strLineId = soapTableLine.getPrimitivePropertyAsString("lineId");
            if (soapTableLine.hasProperty("employeeNumber"))
                lEmployeeNumber = Long.parseLong(soapTableLine.getPrimitivePropertyAsString("employeeNumber"));
            if (soapTableLine.hasProperty("articleNumber"))
                lArticleNumber = Long.parseLong(soapTableLine.getPrimitivePropertyAsString("articleNumber"));
            if (soapTableLine.hasProperty("text"))
                strText = soapTableLine.getPrimitivePropertyAsString("text");
            if (soapTableLine.hasProperty("menuHash"))
                strMenuHash = soapTableLine.getPrimitivePropertyAsString("menuHash");
            if (soapTableLine.hasProperty("menuDescription"))
                strMenuDescription = soapTableLine.getPrimitivePropertyAsString("menuDescription");
            // Scaled by 100 like the other amounts: 350 becomes 3.5. Without the property,
            // bdMenuAmount stays null.
            if (soapTableLine.hasProperty("menuAmount")) {
                int iMenuAmount = java.lang.Integer.parseInt(soapTableLine.getPropertyAsString("menuAmount"));
                bdMenuAmount = BigDecimal.valueOf(iMenuAmount).divide(BigDecimal.valueOf(100));
            }

            // Retrieve sub-object
            if (soapTableLine.hasProperty("data")) {

                // Retrieve sub-object
                SoapObject soapTableLineData = (SoapObject) soapTableLine.getProperty("data");

                // Populate fields (only when available)
                if (soapTableLineData.hasProperty("quantity"))
                    iQuantity = java.lang.Integer.parseInt(soapTableLineData.getPropertyAsString("quantity"));
                // All pricing and quantity fields live under the "data" child. If a line has no
                // "data", the quantity stays 0, so a line with a non-zero article number is then
                // dropped by the skip rule at the end of the loop.
                if (soapTableLineData.hasProperty("decimalPlaces"))
                    iDecimalPlaces = java.lang.Integer.parseInt(soapTableLineData.getPropertyAsString("decimalPlaces"));
                if (soapTableLineData.hasProperty("price"))
                    iPrice = java.lang.Integer.parseInt(soapTableLineData.getPropertyAsString("price"));
                if (soapTableLineData.hasProperty("originalPrice"))
                    iOriginalPrice = java.lang.Integer.parseInt(soapTableLineData.getPropertyAsString("originalPrice"));
                if (soapTableLineData.hasProperty("pricePerQuantity"))
                    iPricePerQuantity = java.lang.Integer.parseInt(soapTableLineData.getPropertyAsString("pricePerQuantity"));
                if (soapTableLineData.hasProperty("siUnit"))
                    strSiUnit = soapTableLineData.getPropertyAsString("siUnit");
                if (soapTableLineData.hasProperty("discountType"))
                    strDiscountType = soapTableLineData.getPropertyAsString("discountType");
                if (soapTableLineData.hasProperty("discountPercentage"))
                    iDiscountPercentage = java.lang.Integer.parseInt(soapTableLineData.getPropertyAsString("discountPercentage"));
                if (soapTableLineData.hasProperty("discountAmount"))
                    iDiscountAmount = java.lang.Integer.parseInt(soapTableLineData.getPropertyAsString("discountAmount"));
                if (soapTableLineData.hasProperty("bpeId"))
                    strBpeId = soapTableLineData.getPropertyAsString("bpeId");
                if (soapTableLineData.hasProperty("bpeDescription"))
                    strBpeDescription = soapTableLineData.getPropertyAsString("bpeDescription");
                if (soapTableLineData.hasProperty("bpeAmount"))
                    iBpeAmount = java.lang.Integer.parseInt(soapTableLineData.getPropertyAsString("bpeAmount"));
                if (soapTableLineData.hasProperty("bpeAmountExcl"))
                    iBpeAmountExcl = java.lang.Integer.parseInt(soapTableLineData.getPropertyAsString("bpeAmountExcl"));
                if (soapTableLineData.hasProperty("turnoverGroup"))
                    iTurnoverGroup = java.lang.Integer.parseInt(soapTableLineData.getPropertyAsString("turnoverGroup"));
                if (soapTableLineData.hasProperty("turnoverGroupType"))
                    strTurnoverGroupType = soapTableLineData.getPropertyAsString("turnoverGroupType");
                if (soapTableLineData.hasProperty("vatCode"))
                    iVatCode = java.lang.Integer.parseInt(soapTableLineData.getPropertyAsString("vatCode"));
                if (soapTableLineData.hasProperty("vatPercentage"))
                    iVatPercentage = java.lang.Integer.parseInt(soapTableLineData.getPropertyAsString("vatPercentage"));
            }

            // Get course number
            if (soapTableLine.hasProperty("courseNumber"))
                iCourseNumber = java.lang.Integer.parseInt(soapTableLine.getPropertyAsString("courseNumber"));

            // Get line type
            if (soapTableLine.hasProperty("lineType"))
                strLineType = soapTableLine.getPropertyAsString("lineType");

            // Get preparation list
            if (soapTableLine.hasProperty("preparationList")) {
                // Recursive call: preparation lines get the same parsing, defaults and skip rule
                // as top-level lines.
                SoapObject preparationList = (SoapObject)soapTableLine.getProperty("preparationList");
                preparations = parseSoapTableLineList(preparationList, vmVatMethodType);
            }

            // Create and populate object
            ArticleOrdered articleOrdered = new ArticleOrdered();
            articleOrdered.setArticleNumber(lArticleNumber);
            articleOrdered.setDescription(strText);
            // Quantity and decimal places are passed through unscaled; ArticleOrdered decides how
            // to combine them.
            articleOrdered.setNewlyOrderedCount(iQuantity, iDecimalPlaces);
            // Only VAT_METHOD_INCLUSIVE fills the incl prices. Every other method type, including
            // the NONE default, fills the excl prices. A price of 499 becomes 4.99 on the chosen
            // side.
            if (vmVatMethodType != VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE) {
                articleOrdered.setPriceExcl(BigDecimal.valueOf(iPrice).divide(BigDecimal.valueOf(100)));
                articleOrdered.setOriginalPriceExcl(BigDecimal.valueOf(iOriginalPrice).divide(BigDecimal.valueOf(100)));
            } else {
                articleOrdered.setPriceIncl(BigDecimal.valueOf(iPrice).divide(BigDecimal.valueOf(100)));
                articleOrdered.setOriginalPriceIncl(BigDecimal.valueOf(iOriginalPrice).divide(BigDecimal.valueOf(100)));
            }
            articleOrdered.setCourseNumber(iCourseNumber);
            articleOrdered.setDiscountType(new DiscountType(strDiscountType));
            // The percentage is also scaled by 100, so 1050 becomes 10.5.
            articleOrdered.setDiscountPercentage(BigDecimal.valueOf(iDiscountPercentage).divide(BigDecimal.valueOf(100)));
            articleOrdered.setLineId(strLineId);
            articleOrdered.setEmployeeNumber(lEmployeeNumber);
            // Unlike the other amounts, pricePerQuantity is not divided by 100 and is used as
            // received.
            articleOrdered.setPricePerQuantity(BigDecimal.valueOf(iPricePerQuantity));
            articleOrdered.setSiUnit(strSiUnit);
            // The discount amount follows the same VAT split as the price, so a line's price and
            // discount always sit on the same incl or excl side.
            if (vmVatMethodType != VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE) {
                articleOrdered.setDiscountAmountExcl(BigDecimal.valueOf(iDiscountAmount).divide(BigDecimal.valueOf(100)));
            } else {
                articleOrdered.setDiscountAmountIncl(BigDecimal.valueOf(iDiscountAmount).divide(BigDecimal.valueOf(100)));
            }
            // Both bpe amounts are scaled by 100 and passed even when bpeId is null, in which case
            // they are 0.
            articleOrdered.setBpe(
                strBpeId, strBpeDescription,
                BigDecimal.valueOf(iBpeAmount).divide(BigDecimal.valueOf(100)),
                BigDecimal.valueOf(iBpeAmountExcl).divide(BigDecimal.valueOf(100))
            );
            // bdMenuAmount may be null here, together with the hash and description, when the line
            // has no menu data.
            articleOrdered.setMenu(strMenuHash, strMenuDescription, bdMenuAmount);
            articleOrdered.setTurnoverGroup(iTurnoverGroup);
            articleOrdered.setTurnoverGroupType(new TurnoverGroupType(strTurnoverGroupType));
            articleOrdered.setVatCode(iVatCode);
            // The VAT percentage is scaled by 100 as well, so 2100 becomes 21.
            articleOrdered.setVatPercentage(BigDecimal.valueOf(iVatPercentage).divide(BigDecimal.valueOf(100)));
            // Line type and turnover group type are built from their raw strings, which are empty
            // when absent.
            articleOrdered.setLineType(new LineType(strLineType));
            for (ArticleOrdered preparationArticle : preparations) {
                // Each parsed preparation line is wrapped as a preparation method on this line,
                // always with false as the second argument.
                articleOrdered.addPreparationMethod(new OrderedPreparationMethod(preparationArticle), false);
            }

            // Add to result list, skipping article lines without quantity
            if (lArticleNumber != 0 && iQuantity == 0)
                continue;
            // The skip check runs after the object is fully built, so a dropped line also drops
            // its preparations. A line with article number 0 is kept even with zero quantity. For
            // example, article 0 with quantity 0 is added, but article 1234 with quantity 0 is
            // not.
            lines.add(articleOrdered);

        }

        // Return result
        return lines;

    }

}
