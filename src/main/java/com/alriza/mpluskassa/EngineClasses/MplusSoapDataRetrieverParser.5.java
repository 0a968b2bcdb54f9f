package com.alriza.mpluskassa.EngineClasses;

import android.graphics.Color;
import com.alriza.mpluskassa.DataClasses.ComponentArticle;
import com.alriza.mpluskassa.DataClasses.LayoutSubGroup;
import com.alriza.mpluskassa.DataClasses.Message;
import com.alriza.mpluskassa.DataClasses.MplusArticle;
import com.alriza.mpluskassa.DataClasses.PreparationGroup;
import com.alriza.mpluskassa.DataClasses.PreparationMethod;
import com.alriza.mpluskassa.DataClasses.StoreButton;
import com.alriza.mpluskassa.SoapObjects.ArticleSpecialPrice;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import org.ksoap2.serialization.SoapObject;

/**
 * Turns ksoap2 SoapObject responses from the Mplus webservice into app data. Every property is
 * optional and is checked with hasProperty before it is read.
 */
public class MplusSoapDataRetrieverParser {

	/**
	 * This transforms the main group list data which is received from the Mplus Webservice into 
	 * an actual list of group objects
	 * @param soapMainGroupList
	 * @throws Exception
	 */
	private void parseSoapMainGroupList(SoapObject soapMainGroupList) throws Exception {
		System.out.println("MplusSoapDataRetrieverParser->parseSoapMainGroupList(): " + soapMainGroupList.getPropertyCount() + " main group(s)");

		//	Remember the name of the current property. We must remember it in a variable so that we can 
		//	show it in the error message if necessary.
		String lastProperty = "";
		String lastValue = "";
		
		//	Fill each entry in the main group list
		try {
			for (int i = 0; i < soapMainGroupList.getPropertyCount(); i++) {
				//	Retrieve the current main group data
				SoapObject soapMainGroup = (SoapObject) soapMainGroupList.getProperty(i);
				
				//	Set the local settings variables to default values
				String strName = "Groep " + (i + 1);
				// Missing properties keep these defaults. An unnamed group gets a 1-based name, so
				// the third entry becomes "Groep 3".
				int iColour = Color.LTGRAY;
				int iColumn = 0;
				int iRow = 0;

				//	Retrieve the name property of the current main group
				lastProperty = "name";
				if (soapMainGroup.hasProperty(lastProperty)) {
					strName = soapMainGroup.getPrimitivePropertyAsString(lastProperty);
					lastValue = strName;
				}
				//	Retrieve the colour property of the current main group
				lastProperty = "colour";
				if (soapMainGroup.hasProperty(lastProperty)) {
					lastValue = soapMainGroup.getPrimitivePropertyAsString(lastProperty);
					iColour = parseSoapColour((SoapObject) soapMainGroup.getProperty(lastProperty));//	Convert the SoapObject with the colour data to an actual colour integer value
				}
				//	Retrieve the column property of the current main group
				lastProperty = "column";
				if (soapMainGroup.hasProperty(lastProperty)) {
					lastValue = soapMainGroup.getPrimitivePropertyAsString(lastProperty);
					iColumn = Integer.parseInt(soapMainGroup.getPrimitivePropertyAsString(lastProperty));
				}
				//	Retrieve the row property of the current main group
				lastProperty = "row";
				if (soapMainGroup.hasProperty(lastProperty)) {
					lastValue = soapMainGroup.getPrimitivePropertyAsString(lastProperty);
					iRow = Integer.parseInt(soapMainGroup.getPrimitivePropertyAsString(lastProperty));
				}
				//	Now that we have retrieved all data on the main group, we add it.
				SettingsDatabase.INSTANCE.AddMainGroup(MyTrim(strName), iColumn, iRow, iColour);
				
				//	Retrieve the sub group list of this main group
				lastProperty = "subGroupList";
				if (soapMainGroup.hasProperty(lastProperty)) {
					//	Retrieve the group list and send it to our sub group list parser function
					SoapObject soapSubGroupList = (SoapObject) soapMainGroup.getProperty(lastProperty);
					// The main group's position i is passed down as its index. The main group is
					// therefore added before its sub groups are parsed.
					parseSoapSubGroupList(i, soapSubGroupList);
				}
			}
		}
		catch (NumberFormatException ex) {
			// Only NumberFormatException is turned into this message. lastProperty names the field
			// being read when parsing stopped, including one thrown from a nested sub group or
			// button list, since that exception is caught and rethrown as a plain Exception.
			throw new Exception("Kan snelknoppen niet inlezen vanwege ongeldige waarde voor " + lastProperty + ": " + lastValue);
		}
	}

	/**
	 * This transforms a given sub group list which is retrieved from the Mplus Webservice into 
	 * an actual list of sub group objects
	 * @param iMainGroupIdx
	 * @param soapSubGroupList
	 * @throws Exception
	 */
	private void parseSoapSubGroupList(int iMainGroupIdx, SoapObject soapSubGroupList) throws Exception {
		System.out.println("MplusSoapDataRetrieverParser->parseSoapSubGroupList(): " + soapSubGroupList.getPropertyCount() + " sub group(s)");
		
		//	Remember the name of the current property. We must remember it in a variable so that we can 
		//	show it in the error message if necessary.
		String lastProperty = "";
		String lastValue = "";
		
		//	Fill each entry in the sub group list
		try {
			for (int i = 0; i < soapSubGroupList.getPropertyCount(); i++) {
				//	Retrieve the current sub group data
				SoapObject soapSubGroup = (SoapObject) soapSubGroupList.getProperty(i);
				
				//	Set the local settings variables to default values
				String strName = "Subgroep " + (i + 1);
				int iColour = Color.LTGRAY;
				int iColumn = 0;
				int iRow = 0;

				//	Retrieve the name property of the current sub group
				lastProperty = "name";
				if (soapSubGroup.hasProperty(lastProperty)) {
					strName = soapSubGroup.getPrimitivePropertyAsString(lastProperty);
					lastValue = strName;
				}
				//	Retrieve the colour property of the current sub group
				lastProperty = "colour";
				if (soapSubGroup.hasProperty(lastProperty)) {
					lastValue = soapSubGroup.getPrimitivePropertyAsString(lastProperty);
					iColour = parseSoapColour((SoapObject) soapSubGroup.getProperty(lastProperty));//	Convert the SoapObject with the colour data to an actual colour integer value
				}
				//	Retrieve the column property of the current sub group
				lastProperty = "column";
				if (soapSubGroup.hasProperty(lastProperty)) {
					lastValue = soapSubGroup.getPrimitivePropertyAsString(lastProperty);
					iColumn = Integer.parseInt(soapSubGroup.getPrimitivePropertyAsString(lastProperty));
				}
				//	Retrieve the row property of the current sub group
				lastProperty = "row";
				if (soapSubGroup.hasProperty(lastProperty)) {
					lastValue = soapSubGroup.getPrimitivePropertyAsString(lastProperty);
					iRow = Integer.parseInt(soapSubGroup.getPrimitivePropertyAsString(lastProperty));
				}
				//	Now that we have retrieved all data on the sub group, we add it.
				SettingsDatabase.INSTANCE.addSubGroup(iMainGroupIdx, new LayoutSubGroup(iColumn, iRow, MyTrim(strName), iColour));
				
				//	Retrieve the button list of this sub group
				lastProperty = "buttonList";
				if (soapSubGroup.hasProperty(lastProperty)) {
					//	Retrieve the button list and send it to our button list parser function
					SoapObject soapButtonList = (SoapObject) soapSubGroup.getProperty(lastProperty);
					// Buttons are addressed by the main group index and this sub group's position
					// i. The sub group is therefore added before its buttons.
					parseSoapButtonList(iMainGroupIdx, i, soapButtonList);
				}
			}
		}
		catch (NumberFormatException ex) {
			throw new Exception("Kan snelknoppen niet inlezen vanwege ongeldige waarde voor " + lastProperty + ": " + lastValue);
		}
	}
	
	/**
	 * This transforms a given button list which is retrieved from the Mplus Webservice into 
	 * an actual list of button objects
	 * @param iMainGroupIdx
	 * @param iSubGroupIdx
	 * @param soapButtonList
	 * @throws Exception
	 */
	private void parseSoapButtonList(int iMainGroupIdx, int iSubGroupIdx, SoapObject soapButtonList) throws Exception {
		System.out.println("MplusSoapDataRetrieverParser->parseSoapButtonList(): " + soapButtonList.getPropertyCount() + " button(s)");
		
		//	Remember the name of the current button property. We must remember it in a variable so that we can 
		//	show it in the error message if necessary.
		String lastProperty = "";
		String lastValue = "";
		
		//	Fill each entry in the button list
		try {
			for (int i = 0; i < soapButtonList.getPropertyCount(); i++) {
				//	Retrieve the current button data
				SoapObject soapButton = (SoapObject) soapButtonList.getProperty(i);
				
				//	Set the local settings variables to default values
				String strName = "Knop " + (i + 1);
				// A button without an articleNumber keeps article number 0.
				long lArticleNumber = 0;
				int iColour = Color.LTGRAY;
				int iColumn = 0;
				int iRow = 0;
				boolean bAskForText = false;
				boolean bIsPreparationMethod = false;
				boolean bIsTableComment = false;
				
				//	Retrieve the name property of the current button
				lastProperty = "name";
				if (soapButton.hasProperty(lastProperty)) {
					strName = soapButton.getPrimitivePropertyAsString(lastProperty);
					lastValue = strName;
				}
				//	Retrieve the article number property of the current button
				lastProperty = "articleNumber";
				if (soapButton.hasProperty(lastProperty)) {
					lastValue = soapButton.getPrimitivePropertyAsString(lastProperty);
					lArticleNumber = Long.parseLong(soapButton.getPrimitivePropertyAsString(lastProperty));
				}			
				//	Retrieve the colour property of the current button
				lastProperty = "colour";
				if (soapButton.hasProperty(lastProperty)) {
					lastValue = soapButton.getPrimitivePropertyAsString(lastProperty);
					iColour = parseSoapColour((SoapObject) soapButton.getProperty(lastProperty));//	Convert the SoapObject with the colour data to an actual colour integer value
				}
				//	Retrieve the column property of the current button
				lastProperty = "column";
				if (soapButton.hasProperty(lastProperty)) {
					lastValue = soapButton.getPrimitivePropertyAsString(lastProperty);
					iColumn = Integer.parseInt(soapButton.getPrimitivePropertyAsString(lastProperty));
				}
				//	Retrieve the row property of the current button
				lastProperty = "row";
				if (soapButton.hasProperty(lastProperty)) {
					lastValue = soapButton.getPrimitivePropertyAsString(lastProperty);
					iRow = Integer.parseInt(soapButton.getPrimitivePropertyAsString(lastProperty));
				}
				//	Retrieve the "askForText" property of the current button
				lastProperty = "askForText";
				if (soapButton.hasProperty(lastProperty)) {
					lastValue = soapButton.getPrimitivePropertyAsString(lastProperty);
					// Only the exact lowercase string "true" counts as true. "True", "1" or an
					// empty value give false.
					bAskForText = lastValue.equals("true");
				}
				//	Retrieve the "isPreparationMethod" property of the current button
				lastProperty = "isPreparationMethod";
				if (soapButton.hasProperty(lastProperty)) {
					lastValue = soapButton.getPrimitivePropertyAsString(lastProperty);
					bIsPreparationMethod = lastValue.equals("true");
				}
				//	Retrieve the "isTableComment" property of the current button
				lastProperty = "isTableComment";
				if (soapButton.hasProperty(lastProperty)) {
					lastValue = soapButton.getPrimitivePropertyAsString(lastProperty);
					bIsTableComment = lastValue.equals("true");
				}
				//	Now that we have retrieved all data on the button, we add it.
				SettingsDatabase.INSTANCE.addStoreButton(iMainGroupIdx, iSubGroupIdx, new StoreButton(lArticleNumber, iColumn, iRow, iColour, MyTrim(strName), bAskForText, bIsPreparationMethod, bIsTableComment));
			}
		}
		catch (NumberFormatException ex) {
			throw new Exception("Kan snelknoppen niet inlezen vanwege ongeldige waarde voor " + lastProperty + ": " + lastValue);
		}
	}
	
	
	//	Functions for converting soap objects to object classes
	//		Properties may be missing from an object, so we must always check first whether 
	//		or not a given property is actually set.
	/**
	 * Returns the integer representation of the colour of the given 'soapColour' object
	 * @param soapColour
	 * @return
	 */
	private int parseSoapColour(SoapObject soapColour) {
		// Converts a colour object with red, green and blue properties into an Android colour int.
		int kleur = Color.LTGRAY;
		
		int red = -1;
		int green = -1;
		int blue = -1;

		if (soapColour.hasProperty("red")) {
			red = Integer.parseInt(soapColour.getPrimitivePropertyAsString("red"));
		}
		if (soapColour.hasProperty("green")) {
			green = Integer.parseInt(soapColour.getPrimitivePropertyAsString("green"));
		}
		if (soapColour.hasProperty("blue")) {
			blue = Integer.parseInt(soapColour.getPrimitivePropertyAsString("blue"));
		}
		// -1 marks a colour component that was not sent, so 0 stays a valid value. The colour is
		// used only when all three components are present; otherwise it stays LTGRAY. A
		// NumberFormatException from here reaches the caller's catch, which reports it as
		// "colour".
		if (red != -1 && green != -1 && blue != -1) {
			kleur = Color.rgb(red, green, blue);
		}
		return kleur;
	}

	/**
	 * 
	 * @param soapArticles
	 * @return
	 */
	private ArrayList<MplusArticle> parseArticlesSOAPResponse(SoapObject soapArticles) {
		// Converts the article list from the webservice into MplusArticle objects, each with its
		// preparation groups and component articles. Missing optional fields take the defaults
		// below, for example course -1.
		ArrayList<MplusArticle> articles = new ArrayList<MplusArticle>();
		
		for (int i = 0; i < soapArticles.getPropertyCount(); i++) {
			SoapObject soapArticle = (SoapObject) soapArticles.getProperty(i);
			
			// Articles without a number are skipped entirely. Nothing in this method catches
			// NumberFormatException, so one malformed numeric field aborts the whole article list.
			if (soapArticle.hasProperty("number")) {
				long lNumber = Long.parseLong(soapArticle.getPrimitivePropertyAsString("number"));
				String strPluNumber = "";
				String strName = "";
				int iCourse = -1;
				int iPriceIncl = 0;
				String strSpecialPrice = "";
				boolean bShowPreparationMethodsDirectly = false;
				boolean bShowPreparationMethodsPerGroup = false;
				
				//	Get the plu number property
				if (soapArticle.hasProperty("pluNumber")) {
					strPluNumber = soapArticle.getPrimitivePropertyAsString("pluNumber");
				}
				//	Get the name property
				if (soapArticle.hasProperty("name")) {
					strName = soapArticle.getPrimitivePropertyAsString("name");
				}
				//	Get the course property
				if (soapArticle.hasProperty("course")) {
					iCourse = Integer.parseInt(soapArticle.getPrimitivePropertyAsString("course"));
				}
				//	Get the price (incl tax) property
				if (soapArticle.hasProperty("priceIncl")) {
					iPriceIncl = Integer.parseInt(soapArticle.getPrimitivePropertyAsString("priceIncl"));
				}
				//	Get the special price property. We handle this as a String, and let the ArticleSpecialPrice constructor handle the parsing.
				if (soapArticle.hasProperty("specialPrice")) {
					strSpecialPrice = soapArticle.getPrimitivePropertyAsString("specialPrice");
				}
				//	Get the showPreparationMethodsDirectly property
				if (soapArticle.hasProperty("showPreparationMethodsDirectly")) {
					bShowPreparationMethodsDirectly = soapArticle.getPrimitivePropertyAsString("showPreparationMethodsDirectly").equals("true");
				}
				//	Get the showPreparationMethodsPerGroup property
				if (soapArticle.hasProperty("showPreparationMethodsPerGroup")) {
					bShowPreparationMethodsPerGroup = soapArticle.getPrimitivePropertyAsString("showPreparationMethodsPerGroup").equals("true");
				}
				//	Get the preparation group list and the list of preparation methods in these groups
				ArrayList<PreparationMethod> preparationMethods;
				ArrayList<PreparationGroup> prepGroups = new ArrayList<PreparationGroup>();
				PreparationGroup prepGroup = null;
				if (soapArticle.hasProperty("preparationMethods")) {
					SoapObject preparationMethodsList = (SoapObject) soapArticle.getProperty("preparationMethods");
					preparationMethods = parseSoapPreparationMethodsList(preparationMethodsList);
					//	We now have the complete list of preparation methods. We must extract the group info from this.
					//	The methods come in one list, with consecutive methods of the same group next to each other.
					if (preparationMethods.size() > 0) {
						// Methods are grouped only while consecutive entries share a group number.
						// The sequence 1,1,2,1 gives three groups (1, 2 and 1 again), so a
						// repeated number is never merged with an earlier group. The prepGroup ==
						// null test makes the first method open a group even when its group number
						// is -1, which equals the starting prevGroupNumber.
						int prevGroupNumber = -1;
						for (PreparationMethod pm : preparationMethods) {
							//	if the group number has changed, create a new group
							//	If the group number has not changed, we just add this preparation method to the previous group object.
							if (prevGroupNumber != pm.getGroupNumber() || prepGroup == null) {
								//	The group number has changed since the last preparation method
								//	So add the finished previous group to the list of preparation groups
								if (prepGroup != null) prepGroups.add(prepGroup);
								//	create a new group
								prepGroup = new PreparationGroup(pm.getGroupNumber(), pm.getGroupName());
							}
							//	Add the current preparation method to the current preparation group
							prepGroup.addPreparationMethod(pm);
							//	Now remember this group number, for the next loop
							prevGroupNumber = pm.getGroupNumber();
						}
						//	Add the last preparation group
						if (prepGroup != null) prepGroups.add(prepGroup);
					}
				}
				//	Get the component articles list
				ArrayList<ComponentArticle> componentArticles = new ArrayList<ComponentArticle>();
				// componentArticles starts as an empty list, so setComponentArticles never
				// receives null.
				if (soapArticle.hasProperty("componentArticles")) {
					SoapObject componentArticlesList = (SoapObject) soapArticle.getProperty("componentArticles");
					componentArticles = parseSoapComponentArticlesList(componentArticlesList);
				}
				
				// Prices arrive as integer cents, and 1250 becomes 12.5. Dividing by 100 always
				// gives an exact result, so BigDecimal.divide cannot throw here.
				MplusArticle article = new MplusArticle(lNumber, MyTrim(strPluNumber), MyTrim(strName), iCourse, BigDecimal.valueOf(iPriceIncl).divide(BigDecimal.valueOf(100)), new ArticleSpecialPrice(strSpecialPrice), bShowPreparationMethodsDirectly, bShowPreparationMethodsPerGroup);
				if (prepGroups != null && !prepGroups.isEmpty()) {
					for (PreparationGroup grp : prepGroups) {
						article.addPreparationGroup(grp);
					}
				}
				article.setComponentArticles(componentArticles);
				articles.add(article);
				
			}
		}
		
		return articles;
	}
	
	/**
	 * 
	 * @param soapPreparationMethodsList
	 * @return
	 */
	private ArrayList<PreparationMethod> parseSoapPreparationMethodsList(SoapObject soapPreparationMethodsList) {
		// Parses every entry of the list, including entries without a number, which keep number -1
		// and group number -1. A non-numeric value throws NumberFormatException to the caller.
		ArrayList<PreparationMethod> preparationMethods = new ArrayList<PreparationMethod>();
		
		System.out.println("MplusSoapDataRetrieverParser->parseSoapPreparationMethodsList(): " + soapPreparationMethodsList.getPropertyCount() + " preparation method(s)");
		
		int iMethodID = 0;
		
		for (int i = 0; i < soapPreparationMethodsList.getPropertyCount(); i++) {
			SoapObject soapPreparationMethod = (SoapObject) soapPreparationMethodsList.getProperty(i);
			
			long lNumber = -1;
			String strName = "";
			String strButtonText = "";
			
			int iPriceIncl = 0;					//	Price including tax
			boolean bCloseAfterSelection = false;
			int iGroupNumber = -1;
			String strGroupName = "";
			
			//	Get the preparation method number
			if (soapPreparationMethod.hasProperty("number")) {
				lNumber = Long.parseLong(soapPreparationMethod.getPrimitivePropertyAsString("number"));
			}
			//	Get the name property
			if (soapPreparationMethod.hasProperty("name")) {
				strName = soapPreparationMethod.getPrimitivePropertyAsString("name");
			}
			//	Get the button text property
			if (soapPreparationMethod.hasProperty("buttonText")) {
				strButtonText = soapPreparationMethod.getPrimitivePropertyAsString("buttonText");
			}
			//	Get the price including tax property
			if (soapPreparationMethod.hasProperty("priceIncl")) {
				iPriceIncl = Integer.parseInt(soapPreparationMethod.getPrimitivePropertyAsString("priceIncl"));
			}
			//	Get the close after selection property
			if (soapPreparationMethod.hasProperty("closeAfterSelection")) {
				bCloseAfterSelection = soapPreparationMethod.getPrimitivePropertyAsString("closeAfterSelection").equals("true");
			}
			//	Get the preparation group number property
			if (soapPreparationMethod.hasProperty("groupNumber")) {
				iGroupNumber = Integer.parseInt(soapPreparationMethod.getPrimitivePropertyAsString("groupNumber"));
			}
			//	Get the preparation group name property
			if (soapPreparationMethod.hasProperty("groupName")) {
				strGroupName = soapPreparationMethod.getPrimitivePropertyAsString("groupName");
			}
			
			// iMethodID is the position within this one list, starting at 0 for every call, so ids
			// are unique only within one article's preparation methods.
			PreparationMethod pm = new PreparationMethod(iMethodID, lNumber, strName, strButtonText, BigDecimal.valueOf(iPriceIncl).divide(BigDecimal.valueOf(100)), bCloseAfterSelection, iGroupNumber, strGroupName);
			preparationMethods.add(pm);
			iMethodID++;
		}
		
		return preparationMethods;
	}

	/**
	 * 
	 * @param soapCompositeArticlesList
	 * @return
	 */
	private ArrayList<ComponentArticle> parseSoapComponentArticlesList(SoapObject soapCompositeArticlesList) {
		// Component articles default to number 0, price 0 and quantity 0 for any property that is
		// missing.
		ArrayList<ComponentArticle> componentArticles = new ArrayList<ComponentArticle>();
		
		System.out.println("MplusSoapDataRetrieverParser->parseSoapComponentArticlesList(): " + soapCompositeArticlesList.getPropertyCount() + " component article(s)");
		
		for (int i = 0; i < soapCompositeArticlesList.getPropertyCount(); i++) {
			SoapObject soapCompositeArticle = (SoapObject) soapCompositeArticlesList.getProperty(i);
			
			long lNumber = 0;
			String strName = "";
			int iPriceIncl = 0;			//	Price including tax
			int iQuantity = 0;			//	Quantity, scaled by 10 to the power of decimalPlaces
			int iDecimalPlaces = 0;
			
			//	Get the composite article number property
			if (soapCompositeArticle.hasProperty("number")) {
				lNumber = Long.parseLong(soapCompositeArticle.getPrimitivePropertyAsString("number"));
			}
			//	Get the name property
			if (soapCompositeArticle.hasProperty("name")) {
				strName = soapCompositeArticle.getPrimitivePropertyAsString("name");
			}
			//	Get the price including tax property
			if (soapCompositeArticle.hasProperty("priceIncl")) {
				iPriceIncl = Integer.parseInt(soapCompositeArticle.getPrimitivePropertyAsString("priceIncl"));
			}
			//	Get the quantity property
			if (soapCompositeArticle.hasProperty("quantity")) {
				iQuantity = Integer.parseInt(soapCompositeArticle.getPrimitivePropertyAsString("quantity"));
			}
			//	Get the decimal places property
			if (soapCompositeArticle.hasProperty("decimalPlaces")) {
				iDecimalPlaces = Integer.parseInt(soapCompositeArticle.getPrimitivePropertyAsString("decimalPlaces"));
			}
			
			BigDecimal bdPriceIncl = BigDecimal.valueOf(iPriceIncl).divide(BigDecimal.valueOf(100));
			BigDecimal qty = new BigDecimal(iQuantity);
			// The quantity arrives as an integer scaled by 10^decimalPlaces, so 1500 with 3
			// decimal places becomes 1.5. Dividing by a power of ten always terminates, so divide
			// needs no rounding mode. A negative decimalPlaces makes pow throw
			// ArithmeticException.
			if (iDecimalPlaces != 0) {
				//	Divide the quantity by 10 to the power of 'decimalPlaces'
				qty = qty.divide(BigDecimal.valueOf(10).pow(iDecimalPlaces));
			}
			
			ComponentArticle ca = new ComponentArticle(lNumber, strName, bdPriceIncl, qty);
			componentArticles.add(ca);
		}
		
		return componentArticles;
	}

	/**
	 * Returns the message type which can be used when creating a message object
	 * @param strMessageType, String
	 * @return
	 */
	private Message.MessageTypes parseMessageType(String strMessageType) {
		// Matching is exact and case-sensitive. Any unknown type falls back to INFO, and a null
		// argument throws NullPointerException.
		if (strMessageType.equals("MESSAGE-TYPE-INFO")) {
			return Message.MessageTypes.MESSAGE_TYPE_INFO;
		} else if (strMessageType.equals("MESSAGE-TYPE-OK")) {
			return Message.MessageTypes.MESSAGE_TYPE_OK;
		} else if (strMessageType.equals("MESSAGE-TYPE-WARNING")) {
			return Message.MessageTypes.MESSAGE_TYPE_WARNING;
		} else {
			//	Default
			return Message.MessageTypes.MESSAGE_TYPE_INFO;
		}
	}
	
	/**
	 * Builds a Date from optional day, mon, year, hour, min and sec properties. mon is 1-based, so
	 * 3 means March, and year is a full year such as 2020, which becomes 120 for setYear.
	 */
	private Date parseSoapDate(SoapObject soapDate) {
		Date dt = new Date();
		//	Start on the first of the month so that setting the month or year can't roll the date over
		int day = dt.getDate();
		dt.setDate(1);
		
		if (soapDate.hasProperty("day")) {
			day = Integer.parseInt(soapDate.getPrimitivePropertyAsString("day"));
		}
		if (soapDate.hasProperty("mon")) {
			int mon = Integer.parseInt(soapDate.getPrimitivePropertyAsString("mon"));
			dt.setMonth(mon - 1);
		}
		if (soapDate.hasProperty("year")) {
			int year = Integer.parseInt(soapDate.getPrimitivePropertyAsString("year"));
			dt.setYear(year - 1900);
		}
		// The day is set only after month and year, because Date rolls an invalid day over.
		// Setting 29 while the year is still one without 29 February would land on 1 March and not
		// move back once the year changes. A day of 0 or 32 from the service still rolls into the
		// neighbouring month.
		dt.setDate(day);
		// Any time field the service leaves out keeps the value of the current time, and
		// milliseconds always come from the current time. The result is therefore not fully
		// determined by soapDate.
		if (soapDate.hasProperty("sec")) {
			int sec = Integer.parseInt(soapDate.getPrimitivePropertyAsString("sec"));
			dt.setSeconds(sec);
		}
		if (soapDate.hasProperty("min")) {
			int min = Integer.parseInt(soapDate.getPrimitivePropertyAsString("min"));
			dt.setMinutes(min);
		}
		if (soapDate.hasProperty("hour")) {
			int hour = Integer.parseInt(soapDate.getPrimitivePropertyAsString("hour"));
			dt.setHours(hour);
		}

		return dt;
	}

	/**
	 * This retrieves the result of the LogMistake() call
	 * @param response
	 * @return
	 */
	private int parseLogMistakeSOAPResponse(SoapObject response) throws Exception {
		//	Returns 0 for LOG-MISTAKE-OK
		//	Returns 1 for LOG-MISTAKE-NOTHING-TO-LOG
		//	Returns 2 for LOG-MISTAKE-FAILED
		//	Returns -1 otherwise
		int resultCode = -1;
		// A response without a result property, or with an unlisted result string, yields -1.
		if (response.hasProperty("result")) {
			String result = response.getPrimitivePropertyAsString("result");
			if (result.equals("LOG-MISTAKE-OK")) {
				resultCode = 0;
			} else if (result.equals("LOG-MISTAKE-NOTHING-TO-LOG")){
				resultCode = 1;
			} else if (result.equals("LOG-MISTAKE-FAILED")){
				resultCode = 2;
			}
		}
		
		return resultCode;
	}
	
	private int parseRequestTableOrderCourseSOAPResponse(SoapObject response) throws Exception {
		//	Returns 0 for REQUEST-TABLE-ORDER-COURSE-OK
		//	Returns 1 for REQUEST-TABLE-ORDER-COURSE-ALREADY-REQUESTED
		//	Returns 2 for REQUEST-TABLE-ORDER-COURSE-ALREADY-FAILED
		//	Returns -1 otherwise
		int resultCode = -1;
		// Comparison is exact and case-sensitive, so a result string in another case yields -1.
		if (response.hasProperty("result")) {
			String result = response.getPrimitivePropertyAsString("result");
			if (result.equals("REQUEST-TABLE-ORDER-COURSE-OK")) {
				resultCode = 0;
			} else if (result.equals("REQUEST-TABLE-ORDER-COURSE-ALREADY-REQUESTED")){
				resultCode = 1;
			} else if (result.equals("REQUEST-TABLE-ORDER-COURSE-ALREADY-FAILED")){
				resultCode = 2;
			}
		}
		
		return resultCode;
	}
}
