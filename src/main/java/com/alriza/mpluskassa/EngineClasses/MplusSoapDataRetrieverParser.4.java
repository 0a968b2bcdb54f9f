/*
 * Converts ksoap2 SoapObject responses into the app's data objects: lists of courses, payment
 * methods, BPE payment methods, messages and employees, plus terminal settings, a word-alias map
 * and a button layout. Each parser walks the child properties of its response, reads values as
 * strings with getPrimitivePropertyAsString, and fills in defaults for optional fields that are
 * missing. A boolean field counts as true only when its text is exactly "true", so "True" or "1"
 * read as false. The course, employee and button-layout parsers turn a NumberFormatException into
 * an Exception whose Dutch message quotes the bad value. The button-layout parser returns nothing
 * and instead writes its results into SettingsDatabase.INSTANCE's stored layout.
 */
package com.alriza.mpluskassa.EngineClasses;

import com.alriza.mpluskassa.DataClasses.BpePaymentMethod;
import com.alriza.mpluskassa.DataClasses.Course;
import com.alriza.mpluskassa.DataClasses.Employee;
import com.alriza.mpluskassa.DataClasses.Message;
import com.alriza.mpluskassa.DataClasses.PaymentMethod;
import com.alriza.mpluskassa.SoapObjects.TerminalSettings;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import org.ksoap2.serialization.SoapObject;

/**
 * Every method shown builds a fresh result from its response argument, except
 * parseButtonLayoutSOAPResponse, which writes to the shared stored layout.
 */
public class MplusSoapDataRetrieverParser {

	/**
	 * Treats each direct child of the response as one course and returns the courses in response
	 * order.
	 */
	private ArrayList<Course> parseCourseListSOAPResponse(SoapObject response) throws Exception
	{
		ArrayList<Course> courses = new ArrayList<Course>();
		for (int i=0; i<response.getPropertyCount(); i++)
		{
			// Each child must be a SoapObject; a primitive child would make this cast throw
			// ClassCastException.
			SoapObject soapCourse = (SoapObject)response.getProperty(i);
			// Children missing number, name or abbreviation are skipped without any error, so the
			// result can be shorter than the child count.
			if 	(soapCourse.hasProperty("number") &&
				soapCourse.hasProperty("name") &&
				soapCourse.hasProperty("abbreviation"))
			{
				try
				{
					int iCourseNumber = Integer.parseInt(soapCourse.getPrimitivePropertyAsString("number"));
					String strCourseName = soapCourse.getPrimitivePropertyAsString("name");
					String strCourseAbbreviation = soapCourse.getPrimitivePropertyAsString("abbreviation");
					// The sequence defaults to the course number, so course 3 sent without
					// sequenceNumber gets sequence 3.
					int iSequenceNumber = iCourseNumber;
					if (soapCourse.hasProperty("sequenceNumber"))
					{
						iSequenceNumber = Integer.parseInt(soapCourse.getPrimitivePropertyAsString("sequenceNumber"));
					}
					boolean bIsPresent = false;
					if (soapCourse.hasProperty("isPresent"))
					{
						bIsPresent = soapCourse.getPrimitivePropertyAsString("isPresent").equals("true");
					}
					boolean bIsRequested = false;
					if (soapCourse.hasProperty("isRequested"))
					{
						bIsRequested = soapCourse.getPrimitivePropertyAsString("isRequested").equals("true");
					}
					courses.add(new Course(iCourseNumber, strCourseName, strCourseAbbreviation, iSequenceNumber, 
										   bIsPresent, bIsRequested, false));
				}
				catch (NumberFormatException e)
				{
					throw new Exception("Kan gang niet inlezen vanwege ongeldig nummer: " + 
										soapCourse.getPrimitivePropertyAsString("number"));
				}
			}
		}
		return courses;
	}

	/**
	 * The payment methods sit one level down, under paymentMethodList; a response without that
	 * property yields an empty list rather than an error.
	 */
	private ArrayList<PaymentMethod> parsePaymentMethodsSOAPResponse(SoapObject response) throws Exception
	{
		ArrayList<PaymentMethod> paymentMethods = new ArrayList<PaymentMethod>();
		if (response.hasProperty("paymentMethodList"))
		{
			SoapObject soapPaymentMethodList = (SoapObject)response.getProperty("paymentMethodList");
			for (int i=0; i<soapPaymentMethodList.getPropertyCount(); i++)
			{
				SoapObject soapPaymentMethod = (SoapObject)soapPaymentMethodList.getProperty(i);
				// Entries lacking method, description or buttonText are dropped silently.
				if 	(soapPaymentMethod.hasProperty("method") &&
					soapPaymentMethod.hasProperty("description") &&
					soapPaymentMethod.hasProperty("buttonText"))
				{
					String strMethod = soapPaymentMethod.getPrimitivePropertyAsString("method");
					String strDescription = soapPaymentMethod.getPrimitivePropertyAsString("description");
					String strButtonText = soapPaymentMethod.getPrimitivePropertyAsString("buttonText");
					// A method without an allowNegativeAmount flag permits negative amounts; only
					// a present flag whose text is not "true" forbids them.
					boolean bAllowNegativeAmount = true;
					if (soapPaymentMethod.hasProperty("allowNegativeAmount"))
					{
						bAllowNegativeAmount = soapPaymentMethod.getPrimitivePropertyAsString("allowNegativeAmount").equals("true");
					}
					paymentMethods.add(new PaymentMethod(strMethod, strDescription, strButtonText, bAllowNegativeAmount));
				}
			}
		}
		return paymentMethods;
	}

	/**
	 * Reads the same paymentMethodList as the plain payment-method parser but keeps only active
	 * entries of one type, and takes no allowNegativeAmount flag.
	 */
	private ArrayList<BpePaymentMethod> parseBpePaymentMethodsSOAPResponse(SoapObject response) throws Exception
	{
		ArrayList<BpePaymentMethod> bpePaymentMethods = new ArrayList<BpePaymentMethod>();
		if (response.hasProperty("paymentMethodList"))
		{
			SoapObject soapPaymentMethodList = (SoapObject)response.getProperty("paymentMethodList");
			for (int i=0; i<soapPaymentMethodList.getPropertyCount(); i++)
			{
				SoapObject soapPaymentMethod = (SoapObject)soapPaymentMethodList.getProperty(i);
				// The && chain runs left to right, so type and active are read as strings only
				// after hasProperty has confirmed them. For example, an entry with type
				// PAYMENT-METHOD-TYPE-BPE and active "false" is dropped.
				if 	(soapPaymentMethod.hasProperty("type") &&
					soapPaymentMethod.hasProperty("method") &&
					soapPaymentMethod.hasProperty("description") &&
					soapPaymentMethod.hasProperty("buttonText") &&
					soapPaymentMethod.hasProperty("active") &&
					soapPaymentMethod.getPrimitivePropertyAsString("type").equals("PAYMENT-METHOD-TYPE-BPE") &&
					soapPaymentMethod.getPrimitivePropertyAsString("active").equals("true"))
				{
					String strMethod = soapPaymentMethod.getPrimitivePropertyAsString("method");
					String strDescription = soapPaymentMethod.getPrimitivePropertyAsString("description");
					String strButtonText = soapPaymentMethod.getPrimitivePropertyAsString("buttonText");
					bpePaymentMethods.add(new BpePaymentMethod(strMethod, strDescription, strButtonText));
				}
			}
		}
		return bpePaymentMethods;
	}

	/**
	 * No field is required here, so every child of messageList becomes a Message, with defaults
	 * for whatever it omits.
	 */
	private ArrayList<Message> parseMessagesSOAPResponse(SoapObject response) throws Exception
	{
		ArrayList<Message> messages = new ArrayList<Message>();
		if (response.hasProperty("messageList"))
		{
			SoapObject soapMessageList = (SoapObject)response.getProperty("messageList");
			for (int i=0; i<soapMessageList.getPropertyCount(); i++)
			{
				SoapObject soapMessage = (SoapObject)soapMessageList.getProperty(i);
				long lMessageId = 0;
				String strApiIdent = "";
				String strSender = "";
				String strText = "";
				// Missing timestamps default to the moment of parsing, not to an epoch value.
				Date dtCreateTimestamp = new Date();
				Date dtDeliverTimestamp = new Date();
				// Branch and terminal numbers are not read from the response, so every Message
				// gets 0 for both.
				int iBranchNumber = 0;
				int iTerminalNumber = 0;
				Message.MessageTypes mtMessageType = Message.MessageTypes.MESSAGE_TYPE_INFO;
				
				if 	(soapMessage.hasProperty("messageId"))
				{
					// This parse has no try block, so a non-numeric messageId leaves the method as
					// a raw NumberFormatException and no messages are returned.
					lMessageId = Long.parseLong(soapMessage.getPrimitivePropertyAsString("messageId"));
				}
				if 	(soapMessage.hasProperty("apiIdent"))
				{
					strApiIdent = soapMessage.getPrimitivePropertyAsString("apiIdent");
				}
				if 	(soapMessage.hasProperty("sender"))
				{
					strSender = soapMessage.getPrimitivePropertyAsString("sender");
				}
				if 	(soapMessage.hasProperty("text"))
				{
					strText = soapMessage.getPrimitivePropertyAsString("text");
				}
				if (soapMessage.hasProperty("createTimestamp"))
				{
					// Timestamps arrive as nested SoapObjects rather than primitive strings, which
					// is why they go to parseSoapDate instead of getPrimitivePropertyAsString.
					dtCreateTimestamp = parseSoapDate((SoapObject)soapMessage.getProperty("createTimestamp"));
				}
				if (soapMessage.hasProperty("deliverTimestamp"))
				{
					dtDeliverTimestamp = parseSoapDate((SoapObject)soapMessage.getProperty("deliverTimestamp"));
				}
				if  (soapMessage.hasProperty("messageType"))
				{
					// Without a messageType property the message keeps MESSAGE_TYPE_INFO.
					mtMessageType = parseMessageType(soapMessage.getPrimitivePropertyAsString("messageType"));
				}
				Message msg = new Message(lMessageId, strApiIdent, strSender, strText, dtCreateTimestamp, dtDeliverTimestamp,
										  iBranchNumber, iTerminalNumber, mtMessageType);
				messages.add(msg);
			}
		}
		return messages;
	}

	/**
	 * Treats each direct child of the response as an employee; only number is required, and
	 * children without it are skipped.
	 */
	private ArrayList<Employee> parseEmployeeListSOAPResponse(SoapObject response) throws Exception
	{
		ArrayList<Employee> employees = new ArrayList<Employee>();
		for (int i=0; i<response.getPropertyCount(); i++)
		{
			SoapObject soapEmployee = (SoapObject)response.getProperty(i);
			if 	(soapEmployee.hasProperty("number"))
			{
				try
				{
					long number = Long.parseLong(soapEmployee.getPrimitivePropertyAsString("number"));
					String loginname = "";
					String name = "";
					// Permission flags default to granted; a present flag with any text other than
					// "true" revokes that permission.
					boolean allowNegativeOrdering = true;
					boolean allowNextCourse = true;
					boolean allowSplit = true;
					boolean allowPay = true;
					if (soapEmployee.hasProperty("loginname"))
					{
						loginname = soapEmployee.getPrimitivePropertyAsString("loginname"); 
					}
					if (soapEmployee.hasProperty("name"))
					{
						name = soapEmployee.getPrimitivePropertyAsString("name"); 
					}
					if (soapEmployee.hasProperty("allowNegativeOrdering"))
					{
						allowNegativeOrdering = soapEmployee.getPrimitivePropertyAsString("allowNegativeOrdering").equals("true"); 
					}
					// allowTableRetour falls back to the resolved allowNegativeOrdering, so that
					// flag has to be settled first. For example, allowNegativeOrdering "false"
					// with no allowTableRetour gives false for both.
					boolean allowTableRetour;
					if (soapEmployee.hasProperty("allowTableRetour"))
					{
						allowTableRetour = soapEmployee.getPrimitivePropertyAsString("allowTableRetour").equals("true");
					}
					else
					{
						allowTableRetour = allowNegativeOrdering;
					}
					if (soapEmployee.hasProperty("allowNextCourse"))
					{
						allowNextCourse = soapEmployee.getPrimitivePropertyAsString("allowNextCourse").equals("true");
					}
					if (soapEmployee.hasProperty("allowSplit"))
					{
						allowSplit = soapEmployee.getPrimitivePropertyAsString("allowSplit").equals("true");
					}
					if (soapEmployee.hasProperty("allowPay"))
					{
						allowPay = soapEmployee.getPrimitivePropertyAsString("allowPay").equals("true");
					}
					// The name and login name pass through MyTrim before storage. The last
					// argument is always true for employees built here.
					employees.add(new Employee(number, 
											   MyTrim(name), 
											   MyTrim(loginname),
										  	   allowNegativeOrdering, 
										  	   allowTableRetour,
										  	   allowNextCourse, 
											   allowSplit,
										  	   allowPay,
										  	   true));
				}
				catch (NumberFormatException e)
				{
					throw new Exception("Kan medewerker niet inlezen vanwege ongeldig nummer: " + 
											soapEmployee.getPrimitivePropertyAsString("number"));
				}
			}
		}
		return employees;
	}
	
	/**
	 * Copies each setting the response carries into a new TerminalSettings; absent properties
	 * leave whatever the new instance already holds.
	 */
	private TerminalSettings parseTerminalSettingsSOAPResponse(SoapObject response) throws Exception
	{
		TerminalSettings terminalSettings = new TerminalSettings();
        // One property variable is reused for every lookup, so hasProperty and
        // getPrimitivePropertyAsString always name the same key.
        String property = "condenseLines";
        if (response.hasProperty(property))
        {
            String value = response.getPrimitivePropertyAsString(property);
            // condenseLines is handed over as raw text, unlike most settings below, which become
            // booleans.
            terminalSettings.setCondenseLines(value);
        }

        property = "alwaysCreateCounterLine";
        if (response.hasProperty(property))
        {
        	// The boolean settings here and below all use the same exact-"true" comparison.
        	terminalSettings.setAlwaysCreateCounterLine(
        			response.getPrimitivePropertyAsString(property).equals("true"));
        }

        property = "addSubarticlePricesToCombinedArticles";
        if (response.hasProperty(property))
        {
        	terminalSettings.setAddSubarticlePricesToCombinedArticles(
        			response.getPrimitivePropertyAsString(property).equals("true"));
        }

        property = "allowPrepay";
        if (response.hasProperty(property))
        {
        	terminalSettings.setAllowPrepay(
        			response.getPrimitivePropertyAsString(property).equals("true"));
        }

        property = "askForNumberOfGuests";
        if (response.hasProperty(property))
        {
        	terminalSettings.setAskForNumberOfGuests(
        			response.getPrimitivePropertyAsString(property).equals("true"));
        }

        property = "requireNumberOfGuests";
        if (response.hasProperty(property))
        {
        	terminalSettings.setRequireNumberOfGuests(
        			response.getPrimitivePropertyAsString(property).equals("true"));
        }

        property = "unknownTableAction";
        if (response.hasProperty(property))
        {
            String value = response.getPrimitivePropertyAsString(property);
            // unknownTableAction is also passed as raw text, without interpretation here.
            terminalSettings.setUnknownTableAction(value);
        }

        property = "askToKeepTableName";
        if (response.hasProperty(property))
        {
        	terminalSettings.setAskToKeepTableName(
        			response.getPrimitivePropertyAsString(property).equals("true"));
        }

        property = "showTotalAmountOnTable";
        if (response.hasProperty(property))
        {
        	terminalSettings.setShowTotalAmountOnTable(
        			response.getPrimitivePropertyAsString(property).equals("true"));
        }

        property = "showPrepaidAmountOnTable";
        if (response.hasProperty(property))
        {
        	terminalSettings.setShowPrepaidAmountOnTable(
        			response.getPrimitivePropertyAsString(property).equals("true"));
        }

		return terminalSettings;
	}

	/**
	 * The alias entries live under the response's first child, not directly on the response.
	 */
	private HashMap<String, String> parseWordAliasesSOAPResponse(SoapObject response) throws Exception
	{
		HashMap<String, String> wordAliases = new HashMap<String, String>();
		// Without this guard, getProperty(0) would be reached on a response with no children.
		if (response.getPropertyCount() < 1)
			return wordAliases;
		
		response = (SoapObject)response.getProperty(0);
		
		for (int i=0; i<response.getPropertyCount(); i++)
		{
			SoapObject soapWordAlias = (SoapObject)response.getProperty(i);
			String word = "";
			String alias = "";
			if 	(soapWordAlias.hasProperty("word"))
			{
				word = soapWordAlias.getPrimitivePropertyAsString("word"); 
			}
			if 	(soapWordAlias.hasProperty("alias"))
			{
				alias = soapWordAlias.getPrimitivePropertyAsString("alias"); 
			}
			// A pair is kept only when both word and alias are non-empty. For a repeated word,
			// HashMap.put keeps the later alias, so [a→x, a→y] ends as a→y.
			if ((!word.equals("")) && 
				(!alias.equals("")))
			{
				wordAliases.put(word, alias);
			}
		}
		return wordAliases;
	}

	/**
	 * Reads the layout from the response's first child and stores grid sizes and default groups
	 * straight into the stored layout.
	 */
	private void parseButtonLayoutSOAPResponse(SoapObject response) throws Exception
	{
		// lastProperty and lastValue are declared before the try so that the catch block can
		// report which property failed and with what text.
		String lastProperty = "";
		String lastValue = "";
		int iButtonColumnCount = 0;
		int iButtonRowCount = 0;
		int iMainGroupColumnCount = 0;
		int iMainGroupRowCount = 0;
		int iSubGroupColumnCount = 0;
		int iSubGroupRowCount = 0;
		try
		{
			// -1 is the value stored when the response names no default main or sub group.
			int iDefaultMainGroup = -1;
			int iDefaultSubGroup = -1;
			
			SoapObject soapButtonLayout = (SoapObject)response.getProperty(0);
			
			lastProperty = "buttonColumnCount";
			if (soapButtonLayout.hasProperty(lastProperty))
			{
				lastValue = soapButtonLayout.getPrimitivePropertyAsString(lastProperty); 
				iButtonColumnCount = Integer.parseInt(lastValue);
			}
			// The setter runs even when the property is absent, so a missing buttonColumnCount
			// overwrites the stored value with 0. The five counts below behave the same way.
			SettingsDatabase.INSTANCE.getStoredLayout().setButtonColumnCount(iButtonColumnCount);
				
			lastProperty = "buttonRowCount";
			if (soapButtonLayout.hasProperty(lastProperty))
			{
				lastValue = soapButtonLayout.getPrimitivePropertyAsString(lastProperty); 
				iButtonRowCount = Integer.parseInt(lastValue);
			}
			SettingsDatabase.INSTANCE.getStoredLayout().setButtonRowCount(iButtonRowCount);
				
			lastProperty = "mainGroupColumnCount";
			if (soapButtonLayout.hasProperty(lastProperty))
			{
				lastValue = soapButtonLayout.getPrimitivePropertyAsString(lastProperty); 
				iMainGroupColumnCount = Integer.parseInt(lastValue);
			}
			SettingsDatabase.INSTANCE.getStoredLayout().setMainGroupColumnCount(iMainGroupColumnCount);
				
			lastProperty = "mainGroupRowCount";
			if (soapButtonLayout.hasProperty(lastProperty))
			{
				lastValue = soapButtonLayout.getPrimitivePropertyAsString(lastProperty); 
				iMainGroupRowCount = Integer.parseInt(lastValue);
			}
			SettingsDatabase.INSTANCE.getStoredLayout().setMainGroupRowCount(iMainGroupRowCount);
			
			lastProperty = "subGroupColumnCount";
			if (soapButtonLayout.hasProperty(lastProperty))
			{
				lastValue = soapButtonLayout.getPrimitivePropertyAsString(lastProperty); 
				iSubGroupColumnCount = Integer.parseInt(lastValue);
			}
			SettingsDatabase.INSTANCE.getStoredLayout().setSubGroupColumnCount(iSubGroupColumnCount);
				
			lastProperty = "subGroupRowCount";
			if (soapButtonLayout.hasProperty(lastProperty))
			{
				lastValue = soapButtonLayout.getPrimitivePropertyAsString(lastProperty); 
				iSubGroupRowCount = Integer.parseInt(lastValue);
			}
			SettingsDatabase.INSTANCE.getStoredLayout().setSubGroupRowCount(iSubGroupRowCount);
				
			// The following values are only validated, not stored
			lastProperty = "buttonWidth";
			// A non-numeric value in any of these dimensions still aborts the method, after the
			// six grid counts have already been written.
			if (soapButtonLayout.hasProperty(lastProperty))
			{
				lastValue = soapButtonLayout.getPrimitivePropertyAsString(lastProperty); 
				Integer.parseInt(lastValue);
			}
				
			lastProperty = "buttonHeight";
			if (soapButtonLayout.hasProperty(lastProperty))
			{
				lastValue = soapButtonLayout.getPrimitivePropertyAsString(lastProperty); 
				Integer.parseInt(lastValue);
			}
				
			lastProperty = "subGroupWidth";
			if (soapButtonLayout.hasProperty(lastProperty))
			{
				lastValue = soapButtonLayout.getPrimitivePropertyAsString(lastProperty); 
				Integer.parseInt(lastValue);
			}
				
			lastProperty = "subGroupHeight";
			if (soapButtonLayout.hasProperty(lastProperty))
			{
				lastValue = soapButtonLayout.getPrimitivePropertyAsString(lastProperty); 
				Integer.parseInt(lastValue);
			}
				
			lastProperty = "mainGroupWidth";
			if (soapButtonLayout.hasProperty(lastProperty))
			{
				lastValue = soapButtonLayout.getPrimitivePropertyAsString(lastProperty); 
				Integer.parseInt(lastValue);
			}
				
			lastProperty = "mainGroupHeight";
			if (soapButtonLayout.hasProperty(lastProperty))
			{
				lastValue = soapButtonLayout.getPrimitivePropertyAsString(lastProperty); 
				Integer.parseInt(lastValue);
			}
				
			// subPosition, mainPosition and fontName are read as plain text with no conversion, so
			// they cannot raise NumberFormatException.
			lastProperty = "subPosition";
			if (soapButtonLayout.hasProperty(lastProperty))
			{
				lastValue = soapButtonLayout.getPrimitivePropertyAsString(lastProperty); 
			}
				
			lastProperty = "mainPosition";
			if (soapButtonLayout.hasProperty(lastProperty))
			{
				lastValue = soapButtonLayout.getPrimitivePropertyAsString(lastProperty); 
			}
				
			lastProperty = "fontName";
			if (soapButtonLayout.hasProperty(lastProperty))
			{
				lastValue = soapButtonLayout.getPrimitivePropertyAsString(lastProperty); 
			}
				
			lastProperty = "fontSize";
			if (soapButtonLayout.hasProperty(lastProperty))
			{
				lastValue = soapButtonLayout.getPrimitivePropertyAsString(lastProperty); 
				Integer.parseInt(lastValue);
			}
				
			lastProperty = "fontBold";
			if (soapButtonLayout.hasProperty(lastProperty))
			{
				lastValue = soapButtonLayout.getPrimitivePropertyAsString(lastProperty); 
				lastValue.equals("true");
			}
				
			lastProperty = "fontItalic";
			if (soapButtonLayout.hasProperty(lastProperty))
			{
				lastValue = soapButtonLayout.getPrimitivePropertyAsString(lastProperty); 
				lastValue.equals("true");
			}
				
			lastProperty = "fontUnderline";
			if (soapButtonLayout.hasProperty(lastProperty))
			{
				lastValue = soapButtonLayout.getPrimitivePropertyAsString(lastProperty); 
				lastValue.equals("true");
			}
				
			lastProperty = "fontStrikeout";
			if (soapButtonLayout.hasProperty(lastProperty))
			{
				lastValue = soapButtonLayout.getPrimitivePropertyAsString(lastProperty); 
				lastValue.equals("true");
			}
				
			lastProperty = "borderWidth";
			if (soapButtonLayout.hasProperty(lastProperty))
			{
				lastValue = soapButtonLayout.getPrimitivePropertyAsString(lastProperty); 
				lastValue.equals("true");
			}
				
			lastProperty = "defaultMainGroup";
			if (soapButtonLayout.hasProperty(lastProperty))
			{
				lastValue = soapButtonLayout.getPrimitivePropertyAsString(lastProperty); 
				iDefaultMainGroup = Integer.parseInt(lastValue);
			}
			// The default groups are stored before the main group list is parsed, whether or not
			// the response supplied them.
			SettingsDatabase.INSTANCE.getStoredLayout().setDefaultMainGroup(iDefaultMainGroup);

			lastProperty = "defaultSubGroup";
			if (soapButtonLayout.hasProperty(lastProperty))
			{
				lastValue = soapButtonLayout.getPrimitivePropertyAsString(lastProperty); 
				iDefaultSubGroup = Integer.parseInt(lastValue);
			}
			SettingsDatabase.INSTANCE.getStoredLayout().setDefaultSubGroup(iDefaultSubGroup);

			lastProperty = "mainGroupList";
			if (soapButtonLayout.hasProperty(lastProperty))
			{
				SoapObject soapMainGroupList = (SoapObject)soapButtonLayout.getProperty(lastProperty);
				
				// A NumberFormatException escaping parseSoapMainGroupList is reported under
				// mainGroupList, together with whatever lastValue last held.
				parseSoapMainGroupList(soapMainGroupList);
			}
		}
		catch (NumberFormatException e)
		{
			// Setters that already ran stay applied. For example, buttonRowCount "abc" leaves the
			// new column count stored and reports "buttonRowCount: abc".
			throw new Exception("Kan snelknoppen niet inlezen vanwege ongeldige waarde voor " + 
					lastProperty + ": " + lastValue);
		}
	}

}
