/*
 * Speaks a line-based, tab-separated text protocol with the cash register server. Each public
 * method builds a list of command lines, sends it through one shared MplusKSComm, and parses the
 * response lines into objects that it stores in, or reads from, the SettingsDatabase singleton.
 * Parsing walks forward with ReadUntil, which finds the next line starting with a keyword, so each
 * response's keywords must arrive in the order its parser expects. Most int methods return 0 on
 * success and -1 after logging a failure, while UpdateEmployeesList and SendPayCommandToServer
 * rethrow instead. SettingsDatabase.INSTANCE must exist first; table details rely on the statuses
 * GetSimpleTableStatus stores, and receipt printing relies on the ID a successful payment stores.
 */
package com.alriza.mpluskassa.EngineClasses;

import android.graphics.Color;

import com.alriza.mpluskassa.DataClasses.ArticleGroup;
import com.alriza.mpluskassa.DataClasses.ArticleOrdered;
import com.alriza.mpluskassa.DataClasses.Employee;
import com.alriza.mpluskassa.DataClasses.GroupInfo;
import com.alriza.mpluskassa.DataClasses.LayoutSubGroup;
import com.alriza.mpluskassa.DataClasses.MplusArticle;
import com.alriza.mpluskassa.DataClasses.OrderBuffer;
import com.alriza.mpluskassa.DataClasses.OrderedPreparationMethod;
import com.alriza.mpluskassa.DataClasses.PreparationGroup;
import com.alriza.mpluskassa.DataClasses.PreparationMethod;
import com.alriza.mpluskassa.DataClasses.PreparationNote;
import com.alriza.mpluskassa.DataClasses.StoreButton;
import com.alriza.mpluskassa.DataClasses.TableInfo;
import com.alriza.mpluskassa.DataClasses.TableStatusObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

/**
 * "Translation" class between data from the kassaserver and the rest of the client-side program.
 * Parsed data is stored in SettingsDatabase.
 */
public class MplusKSDataRetrieverParser {

	// MEMBERS
	private String strServerIPAddress;
	/**
	 * This port and the address above are written only by UpdateEmployeesList; InitializeSocket
	 * reads its settings from SettingsDatabase directly instead.
	 */
	private int iServerPort;
	/**
	 * Shared by every request method. Each InitializeSocket call replaces it with a new instance,
	 * and most methods build it lazily when it is still null.
	 */
	private MplusKSComm kassaCommunicator;

	// METHODS
	public MplusKSDataRetrieverParser() {InitializeSocket();}
	/**
	 * Returns -1 without touching the communicator when the settings singleton is missing.
	 * Otherwise it builds a new communicator from the stored address, port and time-out, dropping
	 * any earlier one, and returns 0.
	 */
	public int InitializeSocket() {
		if(SettingsDatabase.INSTANCE == null) return -1;
		kassaCommunicator = new MplusKSComm(SettingsDatabase.INSTANCE.getServerAddress(), SettingsDatabase.INSTANCE.getServerPort(), SettingsDatabase.INSTANCE.getTimeOut());
		return 0; }

	/**
	 * Returns 0 when the server accepts the login. Returns -1 when the employee is unknown
	 * locally, when the reply is missing or shorter than three lines, or when the server answers
	 * RESULT ERROR LOGIN. Returns -2 for an unrecognised reply, a reply without a NAAM line, or
	 * any exception. The employee must already be in SettingsDatabase, as UpdateEmployeesList adds
	 * them.
	 */
	public int SendLoginData(long lEmployeeNumber, String strPassWord) throws InterruptedException {
		int		iBuffer,
				iResult = 0,
				iCurrentLine = 0;
		String[] StrBufferAutor;

		try
		{
			// With a null communicator a new one is built, and the login goes ahead only if that
			// succeeds; a non-null communicator skips the call through short-circuit evaluation.
			if(kassaCommunicator == null && InitializeSocket() != 0) iResult = -1; // CHECK if a connection needs to be established
			else
			{
				Employee ThisEmployee = SettingsDatabase.INSTANCE.GetEmployeeByNumber(lEmployeeNumber);
				if(ThisEmployee == null) return -1;
				ArrayList<String> StrLCommands = new ArrayList<String>(),
												StrLServerResponse;
				// SEND THE CALL TO LOG IN
				StrLCommands.add("LOGIN");
				// The number comes from the local employee record, so a login for a number missing
				// from SettingsDatabase never reaches the server.
				StrLCommands.add("MEDEW\t" + ThisEmployee.getEmployeeNumber());
				StrLCommands.add("WACHTW\t" + strPassWord);

				// GET THE RESPONSE FROM THE SERVER
				StrLServerResponse = kassaCommunicator.SendCommand(StrLCommands);
				if(StrLServerResponse == null) return -1;
				if(StrLServerResponse.size() < 3) return -1;

				// CHECK FOR AN ERROR MESSAGE AND PRIVILEGES DATA
				iBuffer = iCurrentLine;
				// The success marker may sit on any line; iBuffer keeps the start so that the
				// error search below scans the same lines again.
				iCurrentLine = ReadUntil(iCurrentLine, "RESULT OK LOGIN", StrLServerResponse);
				if(iCurrentLine == -1) // If we couldn't find a "RESULT OK LOGIN" message, it's either a "RESULT ERROR LOGIN" or an unknown type of response
				{
					iCurrentLine = iBuffer;
					iCurrentLine = ReadUntil(iCurrentLine, "RESULT ERROR LOGIN", StrLServerResponse);
					if(iCurrentLine != -1) iResult = -1;
					else iResult = -2; // Unknown type of response
				}
				else
				{
					// The search continues after the result line. Without a NAAM line the reply
					// counts as malformed (-2), even though the server reported success.
					iCurrentLine++;
					iCurrentLine = ReadUntil(iCurrentLine, "NAAM\t", StrLServerResponse);
					if(iCurrentLine == -1) iResult = -2; // Response is missing the name line
					else
					{
						// Store the currently logged in employee
						SettingsDatabase.INSTANCE.setCurrentEmployeeNumber(lEmployeeNumber);
						// The current employee is stored before privileges are read. A reply
						// without an AUTOR line still logs the employee in and leaves their
						// earlier privilege flags as they were.
						iCurrentLine++;
						// Read the privilege data
						iCurrentLine = ReadUntil(iCurrentLine, "AUTOR\t", StrLServerResponse);
						if(iCurrentLine == -1) iResult = 0;
						else
						{
							// Read all the privileges the server is reporting for the logged in employee
							StrBufferAutor = StrLServerResponse.get(iCurrentLine).split("\t", -1);
							// Both rights are reset before the scan, so a right the server no
							// longer lists is revoked. Each tab-separated token is compared
							// exactly; for example, AUTOR\tprijs grants price changes only.
							ThisEmployee.setAllowedToAdjustPrices(false);
							ThisEmployee.setAllowedToEnterNegativeOrderCounts(false);
							for(int iCount = 0; iCount < StrBufferAutor.length; iCount++)
							{
								if(StrBufferAutor[iCount].compareTo("prijs") == 0) ThisEmployee.setAllowedToAdjustPrices(true);
								if(StrBufferAutor[iCount].compareTo("negaant") == 0) ThisEmployee.setAllowedToEnterNegativeOrderCounts(true);
							}
							iResult = 0;
		}	}	}	}	}
		catch(Exception E)
		{
			// Any exception from sending or parsing is logged and reported as -2, the same code as
			// an unrecognised reply.
			SettingsDatabase.INSTANCE.logStacktrace(E);
			iResult = -2;
		}
		return iResult;
	}	// END FUNCTION SendLoginData()
	/**
	 * Returns the index of the first line at or after iStartIndex that starts with
	 * strSearchString, or -1 when none does or when the list, search string or start index is
	 * unusable. Example: for the lines RESULT OK, AANTAL\t3, RCD\t1, a search for RCD\t from 0
	 * yields 2, and from 3 yields -1 because 3 is out of range. Callers pass the last matched line
	 * + 1 to move forward through a response.
	 */
	private int ReadUntil(int iStartIndex, String strSearchString, ArrayList<String> StrLReaderData) {
		try
		{
			if(StrLReaderData == null || strSearchString == null || iStartIndex < 0 || iStartIndex >= StrLReaderData.size()) return -1;
			int	iCurrentLine = iStartIndex;
			do
			{
				if(StrLReaderData.get(iCurrentLine).startsWith(strSearchString) || iCurrentLine >= StrLReaderData.size()) return iCurrentLine;
				iCurrentLine++;
			}
			while(iCurrentLine < StrLReaderData.size());
			return -1; // Search string not found
		}
		catch(Exception E)
		{
			SettingsDatabase.INSTANCE.logStacktrace(E);
			return -1;
		}
	}	// END FUNCTION ReadUntil
	/**
	 * Turns a decimal colour number from the server into an opaque Android colour int, reading the
	 * lowest byte as red, then green, then blue. Example: 255 gives red 255, green 0, blue 0, and
	 * 65280 gives pure green. Null or non-numeric input gives -1.
	 */
	private int DecodeColor(String strInput) { int		iResult;
																			if(strInput == null) return -1;
																			try
																			{
																				int iBuffer = Integer.parseInt(strInput);
																				int red =	iBuffer & 0xFF,
																						green = (iBuffer >> 8) & 0xFF,
																						blue =	(iBuffer >> 16) & 0xFF;
																				iResult = Color.rgb(red, green, blue);
																			}
																			catch(Exception E) { SettingsDatabase.INSTANCE.logStacktrace(E); iResult = -1; }
																			return iResult;
																			}

	/**
	 * Adds every employee listed by GETMEDEWERKERS to SettingsDatabase and returns 0; any failure
	 * is logged and rethrown. The reply must start with the exact OK line, then carry an AANTAL\t
	 * count, then one RCD line per employee.
	 */
	public int UpdateEmployeesList()  throws Exception {
		int iCurrentLine = 0;
		try
		{
			if(SettingsDatabase.INSTANCE == null) throw new Exception("");
			// The address is copied here only so that an empty or missing one is rejected before
			// any request is sent.
			this.strServerIPAddress = SettingsDatabase.INSTANCE.getServerAddress();
			this.iServerPort = SettingsDatabase.INSTANCE.getServerPort();
			if(strServerIPAddress == null) throw new Exception("");
			if(strServerIPAddress.length() == 0) throw new Exception("");						// CHECK for invalid IP address
			//
			if(kassaCommunicator == null) InitializeSocket();

			ArrayList<String>	StrLCommands = new ArrayList<String>();
			StrLCommands.add("GETMEDEWERKERS");
			// Send the MPlusAPI command to the server
			ArrayList<String> StrLServerResponse = kassaCommunicator.SendCommand(StrLCommands);
			if(StrLServerResponse == null) throw new Exception("");						// No response from the server
			if(StrLServerResponse.size() < 2) throw new Exception(""); 				// Invalid response from the server
			if(StrLServerResponse.get(0).compareTo("RESULT OK GETMEDEWERKERS") != 0) throw new Exception("");
			//
			iCurrentLine = 0; // Start at line 0
			// A missing AANTAL\t line gives -1, and the get(-1) below then throws, ending the
			// method with an exception. substring(7) drops the seven characters of AANTAL\t, so
			// AANTAL\t4 gives 4.
			iCurrentLine = ReadUntil(iCurrentLine, "AANTAL\t", StrLServerResponse);
			int iEmployeeCount = Integer.parseInt(StrLServerResponse.get(iCurrentLine).substring(7));
			// Start parsing data
			for(int iCurrentEmployee = 0;									// While we don't have all employees yet, try to read them
				   iCurrentLine < StrLServerResponse.size() &&				 	// Are we inside the bounds of the response from the server?
					 iCurrentEmployee < iEmployeeCount &&								// Did we read less than the number of employees?
					 iEmployeeCount > 0;																// If iEmployeeCount == 0 there is nothing to read
					 iCurrentEmployee++)																// The current employee we're trying to extract from the response
			{
				// Each search starts one line past the previous match, so each RCD line is used
				// once. Fewer RCD lines than the count give -1 and an exception.
				iCurrentLine = ReadUntil(iCurrentLine+1, "RCD\t", StrLServerResponse);
				if(iCurrentLine == -1) throw new Exception("iCurrentLine == -1");
				String[] StrEmployeeData = StrLServerResponse.get(iCurrentLine).split("\t", -1);
				if(StrEmployeeData == null) throw new Exception("StrEmployeeData == null");
				final int iEmployeePropertyCount = 3;
				if(StrEmployeeData.length < iEmployeePropertyCount) throw new Exception("StrEmployeeData.length < iEmployeePropertyCount");
				//
				final int iEmployeePositionIndex = 1;
				// Field 1 holds the employee number and field 2 the quoted name. For example,
				// RCD\t12\t"Bar 1" adds employee 12 named Bar 1, with the quotes stripped.
				long lCurrentEmployeeNr = Long.parseLong(StrEmployeeData[iEmployeePositionIndex]);
				if(lCurrentEmployeeNr < 0) throw new Exception("lCurrentEmployeeNr < 0");
				// The stripped name fills both text arguments, and every employee gets the same
				// fixed flags.
				SettingsDatabase.INSTANCE.AddEmployee(new Employee(lCurrentEmployeeNr,
								StripLeadingTrailingQuotes(StrEmployeeData[2]),
								StripLeadingTrailingQuotes(StrEmployeeData[2]),
								true,
								true,
								true,
								true,
								true,
								false));
		}	}
		catch(Exception E)
	 	{ SettingsDatabase.INSTANCE.logStacktrace(E); throw E; }
		System.out.println("MplusKSDataRetrieverParser->getActiveEmployeeList(): " + SettingsDatabase.INSTANCE.getEmployeeCount() + " employee(s)");
		return 0; }

	/**
	 * Reads the table count from the GETTAFELSTAT2 reply for all tables and stores it as the
	 * highest allowed table number. Returns 0 on success, and -1 without storing anything on any
	 * failure or a count below 1.
	 */
	public int GetTableRange() {
		int	iTableCount = 0;
		boolean	bFound = false;
		String strAantal = "AANTAL ";
		try
		{
			if(SettingsDatabase.INSTANCE == null) throw new Exception("SettingsDatabase.INSTANCE == null");
			//
			if(kassaCommunicator == null) InitializeSocket();
			// SEND THE MPlusAPI COMMAND TO THE SERVER
			ArrayList<String>	StrLCommands = new ArrayList<String>(),
												StrLServerResponse;
			StrLCommands.add("GETTAFELSTAT2");
			StrLCommands.add("TAFEL ALL");

			// GET THE RESPONSE FROM THE SERVER
			StrLServerResponse = kassaCommunicator.SendCommand(StrLCommands);
			if(StrLServerResponse == null) throw new Exception("StrLServerResponse == null"); 										// No response from the server
			if(StrLServerResponse.size() == 0) throw new Exception("StrLServerResponse.size() == 0"); 				// Invalid response from the server
			if(!StrLServerResponse.get(0).startsWith("RESULT OK GETTAFELSTAT2")) throw new Exception("Response doesn't start with RESULT OK GETTAFELSTAT2");
			// FIND THE LINE WITH AANTAL (iCount ends one past it)
			int iCount = 0;
			// Stops one line past the first line starting with AANTAL followed by a space, hence
			// iCount-1 below. When no such line exists, the loop runs to the end and the last line
			// is parsed instead.
			while(iCount < StrLServerResponse.size() && !bFound)
			{
			 if(StrLServerResponse.get(iCount).startsWith(strAantal)) bFound = true;
			 iCount++;
			}
			// Only the first tab field is used, with the AANTAL prefix cut off; for example,
			// AANTAL 40\tx gives 40.
			iTableCount = Integer.parseInt(StrLServerResponse.get(iCount-1).split("\t", -1)[0].substring(strAantal.length()));
			if(iTableCount < 1) throw new Exception("iTableCount < 1");
		}
		catch(Exception E) { SettingsDatabase.INSTANCE.logStacktrace(E); return -1; }
		SettingsDatabase.INSTANCE.setHighestAllowedTableNr(iTableCount); return 0;
	}	// END FUNCTION GetTableRange

	/**
	 * Replaces the stored group list with the groups from the GETGROEPEN reply and returns 0, or
	 * logs and returns -1 on any failure. The count comes from the first AANTAL line, and the
	 * group lines are taken as the lines directly after it, without keyword checks.
	 */
	public int GetGroupsInfo() {
		boolean	bFound = false; // CHECK for 'AANTAL'
		int iCount, iGroup, iReadGroupCount, iResult;
		String[] StrarServerResponseSplit;
		try
		{
			if(SettingsDatabase.INSTANCE == null) throw new Exception("");
			//
			if(kassaCommunicator == null) InitializeSocket();
			// SEND THE MPlusAPI COMMAND TO THE SERVER
			ArrayList<String>	StrLCommands = new ArrayList<String>(),
												StrLServerResponse;
			StrLCommands.add("GETGROEPEN");

			// GET THE RESPONSE FROM THE SERVER
			StrLServerResponse = kassaCommunicator.SendCommand(StrLCommands);
			if(StrLServerResponse == null)			throw new Exception("");
			if(StrLServerResponse.size() == 0)	throw new Exception();
			if(!StrLServerResponse.get(0).startsWith("RESULT OK GETGROEPEN"))	throw new Exception();
			// FIND THE LINE WITH AANTAL (iCount ends one past it)
			iCount = 0;
			while(iCount < StrLServerResponse.size() && !bFound)
			{
			 if(StrLServerResponse.get(iCount).startsWith("AANTAL")) bFound = true;
			 iCount++;
			}
			// iCount is one past the AANTAL line, so iCount - 1 is that line.
			StrarServerResponseSplit = StrLServerResponse.get(iCount - 1).split("\t", -1);
			//
			if(StrarServerResponseSplit[0].length() > 7)	iReadGroupCount = Integer.parseInt(StrarServerResponseSplit[0].split("", -1)[1]);
			else																					iReadGroupCount = Integer.parseInt(StrarServerResponseSplit[1]);
 			// Clearing happens only after the count was parsed, so a reply that fails before this
 			// point keeps the old groups. A failure in the loop below leaves the list partly
 			// filled.
 			SettingsDatabase.INSTANCE.clearGroupsInfo();
			// The group lines follow the AANTAL line
			for(iGroup = 0; iGroup < iReadGroupCount; iGroup++)
			{
				StrarServerResponseSplit = StrLServerResponse.get(iCount + iGroup).split("\t", -1);
				if(StrarServerResponseSplit.length >= 3)
				{
					final int 	iGroupNrCol =							1,
												iGroupTextCol	=					2;
					//
					GroupInfo ThisGroupInfo = new GroupInfo();
					// Field 1 is the group number and field 2 its text, kept as sent, including
					// any quotes.
					ThisGroupInfo.setiGroupNr(Integer.parseInt(StrarServerResponseSplit[iGroupNrCol]));
					ThisGroupInfo.setStrGroupText(StrarServerResponseSplit[iGroupTextCol]);
					SettingsDatabase.INSTANCE.addGroupInfo(ThisGroupInfo);
				}
			}
			iResult = 0;
		}
		catch(Exception E) { SettingsDatabase.INSTANCE.logStacktrace(E);	iResult = -1; }
		return iResult; }

	public int GetSimpleTableStatus() {
	int iResult, iCount, iTableCount,
			iOffSet = 2;
	char cTableStatus;
	String[] StrarServerResponseSplit;
	try {
			if(kassaCommunicator == null) InitializeSocket();
			// SEND THE MPlusAPI COMMAND TO THE SERVER
			ArrayList<String> StrLCommands = new ArrayList<String>();
			StrLCommands.add("GETTAFELSTAT2");
			StrLCommands.add("TAFEL ALL");
			ArrayList<String> StrLServerResponse = kassaCommunicator.SendCommand(StrLCommands);
			if(StrLServerResponse == null) throw new Exception("StrLServerResponse == null");
			if(StrLServerResponse.size() == 0) throw new Exception("StrLServerResponse.size() == 0");
			if(StrLServerResponse.get(0).compareTo("RESULT OK GETTAFELSTAT2") != 0) throw new Exception();
			iTableCount = Integer.parseInt(StrLServerResponse.get(1).substring(7));
			if(iTableCount < 1) throw new Exception("iTableCount < 1");
 			for(iCount = 0; iCount < iTableCount; iCount++)
			{
				StrarServerResponseSplit = StrLServerResponse.get(iCount + iOffSet).split("\t", -1);
				if(StrarServerResponseSplit.length < 3) throw new Exception("StrarServerResponseSplit.length < 3");
				if(StrarServerResponseSplit[1].length() == 0) throw new Exception("StrarServerResponseSplit[1].length() == 0");
				// Only the first character of field 1 is kept as the status; field 2 becomes the
				// description.
				cTableStatus = StrarServerResponseSplit[1].charAt(0);
				TableStatusObject thisTableStatusObject = new TableStatusObject();
				thisTableStatusObject.setStatus(cTableStatus);
				thisTableStatusObject.setTableNr(iCount + 1);
				thisTableStatusObject.setDescription(StrarServerResponseSplit[2]);
				SettingsDatabase.INSTANCE.addTableStatus(thisTableStatusObject);
			}
			iResult = 0;
		}
		catch(Exception E) { SettingsDatabase.INSTANCE.logStacktrace(E); iResult = -1; }
		return iResult;
	}	// END FUNCTION GetSimpleTableStatus

	// @return a {@link TableInfo} object that corresponds to the specified <code>iTableNr</code>
	public TableInfo GetTableStatus(int iTableNr) {
	// Needs a status entry already stored for iTableNr, as GetSimpleTableStatus adds them. Returns
	// null when that entry is missing, when the GETTAFELBON2 reply is null, or on any exception.
	// Table number and name come from the stored status, and the ordered articles come from the
	// server reply.
	ArrayList<String> StrLCommands;
	TableStatusObject tableStatusObject;
	TableInfo TableInfo1 = null;
	try
	{
		if(kassaCommunicator == null) InitializeSocket();
		tableStatusObject = SettingsDatabase.INSTANCE.getTableStatus(iTableNr);
		if(tableStatusObject == null) throw new Exception("tableStatusObject == null");
		TableInfo1 = new TableInfo();
		TableInfo1.setTableNr(tableStatusObject.getTableNr());
		TableInfo1.setTableName(tableStatusObject.getDescription());
		StrLCommands = new ArrayList<String>();
		StrLCommands.add("GETTAFELBON2");
		StrLCommands.add("TAFEL\t" + iTableNr + "\tTAFEL");
		// SEND THE MPlusAPI COMMAND TO THE SERVER
		ArrayList<String> StrLServerResponse = kassaCommunicator.SendCommand(StrLCommands);
		if(StrLServerResponse == null) throw new Exception();
		// ExtractTableInfo catches its own errors, so a malformed reply still returns a TableInfo
		// holding the articles parsed before the error.
		ExtractTableInfo(StrLServerResponse, TableInfo1); // FILL TableInfo1 WITH DETAILED INFO
	}
	catch(Exception e) { SettingsDatabase.INSTANCE.logStacktrace(e); TableInfo1 = null; }
	return TableInfo1; }

	/**
	 * Walks every line of a GETTAFELBON2 reply and adds one ArticleOrdered per RGL line to
	 * TableInfo1; each BW line after an RGL line becomes a preparation method of that article. An
	 * article is added only when the next RGL line or the end of the reply is reached. An
	 * exception therefore leaves out the article being built and everything after it.
	 */
	private void ExtractTableInfo(ArrayList<String> StralInput, TableInfo TableInfo1) {
	String[] StrarLineSplit;
	ArticleOrdered OrderedArticle = null; // Contains the buffered article when parsing the response from MPlusAPI
	int iOrderedArticleCount = 0, iCurrentLine = 0;
	try
	{ // ITEM 1 IN StralInput SHOULD BE THE RESULT LINE
		if(StralInput == null) throw new Exception();
		if(StralInput.size() == 0) throw new Exception();
		if(StralInput.get(0).compareTo("RESULT OK GETTAFELBON2") != 0) throw new Exception();
		while(iCurrentLine < StralInput.size())
		{
			if(StralInput.get(iCurrentLine).startsWith("REGELS\t")) Integer.parseInt(StralInput.get(iCurrentLine).split("\t", -1)[1]);
			if(StralInput.get(iCurrentLine).startsWith("RGL\t"))
			{
				if(OrderedArticle != null) // Only add the article when it has been parsed completely
				TableInfo1.addOrderedArticle(OrderedArticle);
				OrderedArticle = new ArticleOrdered();
				iOrderedArticleCount++;
				StrarLineSplit = StralInput.get(iCurrentLine).split("\t", -1);
				// RGL fields are: 2 article number, 3 description, 4 count, 5 discount percentage,
				// 6 price incl., 7 course. Example: RGL\tx\t1001\tSoup\t2\t0\t4.50\t1 gives
				// article 1001, Soup, a count of 2.0 through float parsing, discount 0, price 4.50
				// and course 1.
				OrderedArticle.setArticleNumber(Integer.parseInt(StrarLineSplit[2]));
				OrderedArticle.setDescription("" + StrarLineSplit[3]);
				OrderedArticle.setNewlyOrderedCount(BigDecimal.valueOf(Float.parseFloat(StrarLineSplit[4])));
				OrderedArticle.setPriceIncl(new BigDecimal(StrarLineSplit[6]));
				OrderedArticle.setCourseNumber(Integer.parseInt(StrarLineSplit[7]));
				OrderedArticle.setDiscountPercentage(new BigDecimal(StrarLineSplit[5]));
			}
			// Any line starting with BW counts. A BW line before the first RGL line is skipped
			// because no article is open yet.
			if(StralInput.get(iCurrentLine).startsWith("BW"))
			{
				StralInput.get(iCurrentLine).split("\t", -1);
				StrarLineSplit = StralInput.get(iCurrentLine).split("\t", -1);
				if(OrderedArticle != null)
				{ // Line layout: "BW", note, price
					OrderedPreparationMethod orderedPrepMethod = new OrderedPreparationMethod();
					// Only the note and price come from the line. Both ids are set to -1, and each
					// entry gets a new random UUID, so reading the same table twice yields
					// different UUIDs.
					orderedPrepMethod.setPreparationGroupIndex(-1);
					orderedPrepMethod.setPreparationMethodId(-1);
					orderedPrepMethod.setPreparationMethodUUID(UUID.randomUUID());
					orderedPrepMethod.setPriceIncl(new BigDecimal(StrarLineSplit[2]));
					PreparationNote ANote = new PreparationNote();
					ANote.setPreparationNote("" + StrarLineSplit[1]);
					orderedPrepMethod.setPreparationNote(ANote);
					OrderedArticle.addPreparationMethod(orderedPrepMethod);
				}
			}
			iCurrentLine++;
		}
 	 	// Flushes the last article, because only a following RGL line adds the previous one.
 	 	if(OrderedArticle != null) // Add the last parsed article
		TableInfo1.addOrderedArticle(OrderedArticle);
	}
	catch(Exception E) { SettingsDatabase.INSTANCE.logStacktrace(E); }
	} // END FUNCTION ExtractTableInfo

/**
 * Builds a number from the local time as seconds + minutes * 60 + hour * 300, where Calendar.HOUR
 * is the 12-hour field, 0 to 11. Example: at 2:10:05 it gives 5 + 600 + 600 = 1205, and the same
 * value recurs twelve hours later.
 */
private int GenerateSerial() { Calendar CurrentDateTime = Calendar.getInstance();
																	int iSerial = CurrentDateTime.get(Calendar.SECOND);
																										  iSerial += CurrentDateTime.get(Calendar.MINUTE) * 60;
																												  iSerial += CurrentDateTime.get(Calendar.HOUR) * 300;
																										  return iSerial; }

public int SendSplitCommandToServer()
{
	return 0;
}


	/**
	 * Sends the new lines of the current order buffer as a BESTELLING for the current register,
	 * table and employee. The reply is not read, so 0 only means the command reached the
	 * communicator without an exception. The communicator must already exist, because this method
	 * does not build one.
	 */
	public int SendOrderToServer() {
	ArrayList<String> StrLCommands;
	OrderBuffer orderBuffer;
	int iResult, iArticleOrderedCount;
	orderBuffer = SettingsDatabase.INSTANCE.getOrderBuffer();
	try
	{
		StrLCommands = new ArrayList<String>();
		StrLCommands.add("BESTELLING");
		StrLCommands.add("SERIAL\t" + GenerateSerial());
		StrLCommands.add("KASSANR\t" + SettingsDatabase.INSTANCE.getCurrentCashRegisterNr());
		StrLCommands.add("TAFEL\t" + SettingsDatabase.INSTANCE.getCurrentTableNumber() + "\tTAFEL");
		StrLCommands.add("MEDEW\t" + SettingsDatabase.INSTANCE.GetEmployeeAtIndex(SettingsDatabase.INSTANCE.getCurrentEmployee().getEmployeeNumber()));
		// REGELS takes the buffer's newly ordered count, while the loop writes ART3 lines only for
		// articles whose new count is not zero.
		StrLCommands.add("REGELS\t" + orderBuffer.getNewlyOrderedArticleCount());
		// Send every newly ordered article to the server
		for(iArticleOrderedCount = 0; iArticleOrderedCount < orderBuffer.getArticleOrderedCount(); iArticleOrderedCount++)
		{
			orderBuffer.getArticleOrdered(iArticleOrderedCount).getArticleNumber();
			ArticleOrdered OrderedArticle = orderBuffer.getArticleOrdered(iArticleOrderedCount);
			if(OrderedArticle.getNewlyOrderedCount().compareTo(BigDecimal.ZERO) != 0) {
				// ART3 fields are: article number, new count, 0, price for the buffer's VAT method
				// as a float, course number, 0. Example: a new count printed as 2 of article 1001
				// at 4.5 in course 1 gives ART3\t1001\t2\t0\t4.5\t1\t0.
				StrLCommands.add("ART3\t" + OrderedArticle.getArticleNumber() + "\t" + orderBuffer.getArticleOrdered(iArticleOrderedCount).getNewlyOrderedCount() + "\t0\t" + OrderedArticle.getPrice(orderBuffer.getVatMethod().getVatMethodType()).floatValue() + "\t" + OrderedArticle.getCourseNumber() + "\t" + 0);
					// Build separate BW commands for each ordered preparation method
					int index;
					String strNote;
					for(index = 0; index < OrderedArticle.getPreparationMethodCount(); index++)
					{
						strNote = OrderedArticle.getPreparationMethodByIndex(index).getPreparationNote().getPreparationNote();
						// Locale.ENGLISH keeps a dot as the decimal separator whatever the device
						// locale, so 0.5 becomes 0.50. Each BW line directly follows the ART3 line
						// of its article.
						StrLCommands.add("BW\t" + strNote + "\t" + String.format(Locale.ENGLISH, "%.2f", OrderedArticle.getPreparationMethodByIndex(index).getPrice(orderBuffer.getVatMethod().getVatMethodType()))); // Format the price with 2 decimals
			}	}	}
		// END FOR (EVERY ORDERED ARTICLE)
		kassaCommunicator.SendCommand(StrLCommands);
		iResult = 0;
	}
	catch(Exception E) { SettingsDatabase.INSTANCE.logStacktrace(E); iResult = -1; }
	return iResult;
}

/**
 * Asks the server to print the receipt whose ID the last successful SendPayCommandToServer stored.
 * With an empty stored ID it returns -1 without sending anything. On RESULT OK PRINTBON the stored
 * ID is cleared, so a second call fails until another payment succeeds. Any other reply or error
 * gives -1 and keeps the ID.
 */
public int Send_PrintReceiptCommand_ToServer() { int   	iResult;
																													try { if(SettingsDatabase.INSTANCE.getLatestReceiptID().compareTo("") == 0) throw new Exception();
																										            ArrayList<String> StrLCommands = new ArrayList<String>();
																																				StrLCommands.add("PRINTBON");
																																				StrLCommands.add("BON\t" + SettingsDatabase.INSTANCE.iGetlatestReceiptID_yearPart() + "\t" + SettingsDatabase.INSTANCE.getLatestReceiptID_nrPart());
																												              	ArrayList<String> StralServerResponse = kassaCommunicator.SendCommand(StrLCommands);
																																				if(StralServerResponse.get(0).compareTo("RESULT OK PRINTBON") != 0) throw new Exception();
																																				SettingsDatabase.INSTANCE.setLatestReceiptID("");
																																				iResult = 0; }
																										          catch(Exception E) { SettingsDatabase.INSTANCE.logStacktrace(E); iResult = -1; }
																										          return iResult; }

/**
 * Pays the whole current order of the current table with BETAAL3 and change 0.0, then stores the
 * receipt ID from the reply for printing. Returns 0 on success; every failure, including a RESULT
 * ERROR BETAAL3 reply, is logged and rethrown.
 */
public int SendPayCommandToServer() throws Exception
{
	try
	{
		OrderBuffer orderBuffer = SettingsDatabase.INSTANCE.getOrderBuffer();
		ArrayList<String> StrLCommands = new ArrayList<>();
		StrLCommands.add("BETAAL3");
		StrLCommands.add("KASSANR\t" + SettingsDatabase.INSTANCE.getCurrentCashRegisterNr());
		StrLCommands.add("MEDEW\t" + SettingsDatabase.INSTANCE.GetEmployeeAtIndex(SettingsDatabase.INSTANCE.getCurrentEmployee().getEmployeeNumber()));
		StrLCommands.add("TAFEL\t" + SettingsDatabase.INSTANCE.getCurrentTableNumber() + "\tTAFEL");
		StrLCommands.add("WISSELGELD\t" + "0.0");
		// Unlike an order, REGELS here counts every article in the buffer, and an RGL line is
		// written for each one, whether or not any part of it is newly ordered.
		StrLCommands.add("REGELS\t" + orderBuffer.getArticleOrderedCount());
		for(int i=0; i<orderBuffer.getArticleOrderedCount(); i++)
		{
			ArticleOrdered OrderedArticle = orderBuffer.getArticleOrdered(i);
			String strLineCommand = "";
			// RGL fields are: previously ordered count, article number, catalogue price, 0.0,
			// course, and the number of BW lines that follow. The price is looked up in
			// SettingsDatabase by article number rather than taken from the ordered line, and is
			// formatted with two decimals and a dot.
			strLineCommand += "RGL\t" + OrderedArticle.getPreviouslyOrderedCount();
			strLineCommand += "\t" + OrderedArticle.getArticleNumber();
			strLineCommand += "\t" + String.format(Locale.ENGLISH, "%.2f", SettingsDatabase.INSTANCE.getArticle(OrderedArticle.getArticleNumber()).getPriceIncl());
			strLineCommand += "\t" + "0.0";
			strLineCommand += "\t" + OrderedArticle.getCourseNumber();
			strLineCommand += "\t" + OrderedArticle.getPreparationMethodCount();
			StrLCommands.add(strLineCommand);
			for(int j=0; j<OrderedArticle.getPreparationMethodCount(); j++)
			{
				strLineCommand = "";
				OrderedPreparationMethod ThisPrepMethod = OrderedArticle.getPreparationMethodByIndex(j);
				// One BW line per preparation method, holding the note and then the price for the
				// buffer's VAT method. These lines directly follow their RGL line, whose last
				// field says how many come.
				strLineCommand += "BW" + "\t" + ThisPrepMethod.getPreparationNote().getPreparationNote();
				strLineCommand += "\t" + String.format(Locale.ENGLISH, "%.2f", ThisPrepMethod.getPrice(orderBuffer.getVatMethod().getVatMethodType()));
				StrLCommands.add(strLineCommand);
		}	}
		ArrayList<String> StrLServerResponse = kassaCommunicator.SendCommand(StrLCommands);
		if(StrLServerResponse == null) System.out.println("Server communication error in MplusKSDataRetrieverParser in payTableOrder");
		if(StrLServerResponse.get(0).startsWith("RESULT OK BETAAL3"))
		{
			// The receipt line is the first line starting with BONNR. Fields 1 and 2 are kept,
			// joined by a tab; for example, BONNR\tA\tB stores A\tB as the latest receipt ID.
			int iCurrentLine = ReadUntil(0, "BONNR", StrLServerResponse);
			if(iCurrentLine == -1) throw new Exception();
			String[] strParts = StrLServerResponse.get(iCurrentLine).split("\t", -1);
			if(strParts.length < 3) throw new Exception();
			SettingsDatabase.INSTANCE.setLatestReceiptID(strParts[1] + "\t" + strParts[2]);
		}
		else if(StrLServerResponse.get(0).startsWith("RESULT ERROR BETAAL3"))
		{
			String error_msg = StrLServerResponse.get(1);
			throw new Exception(error_msg);
		}
		else throw new Exception();
	}
	catch(Exception E) { SettingsDatabase.INSTANCE.logStacktrace(E); throw E; }
	return 0;
}	// END FUNCTION SendPayCommandToServer

/**
 * Sends GETKLANTSTAT2 and returns 0 when the reply starts with the OK line, holds an AANTAL line
 * with a count in field 1, and, for a count above zero, has an RCD line after it. Otherwise it
 * returns -1. The communicator must already exist.
 */
public int GetCustomerInfo_FromServer() { int iResult, iCurrentLine = 0;
																					try {	ArrayList<String> StrLCommands = new ArrayList<String>();
																												StrLCommands.add("GETKLANTSTAT2");
																												ArrayList<String> StrLServerResponse = kassaCommunicator.SendCommand(StrLCommands);
																												if(StrLServerResponse == null) throw new Exception();
																												if(!StrLServerResponse.get(0).startsWith("RESULT OK GETKLANTSTAT2")) throw new Exception();
																												iCurrentLine = ReadUntil(iCurrentLine, "AANTAL", StrLServerResponse);
																												if(iCurrentLine < 0) throw new Exception();
																												int iCustomerCount = Integer.parseInt(StrLServerResponse.get(iCurrentLine).split("\t")[1]);
																												for(int iCount = 0; iCount < iCustomerCount; iCount++)
																												{
																													iCurrentLine = ReadUntil(iCurrentLine, "RCD", StrLServerResponse);
																													if(iCurrentLine < 0) throw new Exception();
																													StrLServerResponse.get(iCurrentLine).split("\t");
																												}
																												iResult = 0; }
																					catch(Exception E) { SettingsDatabase.INSTANCE.logStacktrace(E); iResult = -1; }
																					return iResult; }

/**
 * Removes at most one double quote from each end and returns null for null. Examples: "Tea" gives
 * Tea, "Tea gives Tea, and a lone " gives an empty string because the first cut leaves nothing to
 * cut at the end.
 */
private String StripLeadingTrailingQuotes(String StrInput) {
	String strResult;
	if(StrInput == null) return null;
	try
		{ if(StrInput.startsWith("\"")) StrInput = StrInput.substring(1, StrInput.length());
			if(StrInput.endsWith("\"")) StrInput = StrInput.substring(0, StrInput.length() - 1);
			strResult = StrInput; }
	catch(Exception E) { SettingsDatabase.INSTANCE.logStacktrace(E); strResult = StrInput; }
	return strResult; }

/**
 * Loads the whole till layout from GETLAYOUT3 into SettingsDatabase in one forward pass. First
 * come main groups, each with sub groups, each with buttons; then articles with their preparation
 * groups and methods; then article groups with theirs. Returns 0 when all sections were read and
 * -1 on the first failure, after logging; whatever was added before the failure stays in
 * SettingsDatabase. The method is synchronized, so two calls on the same parser run one after the
 * other.
 */
public synchronized int UpdateDatabaseLayout()
{
	int iResult,
			iMainGroupSize,
			iSubGroupSize,
			iButtonGroupSize,
			iArticleIndex = 0,
			iCurrentMainGroup = 0,
			iCurrentSubGroup,
			iCurrentButton,
			iButtonArtNr,
			iMainGroupColumn,
			iMainGroupRow,
			iMainGroupNormal,
			iMainGroupPressed,
			iMainGroupDown,
			iSubGroupColumn,
			iSubGroupRow,
			iSubGroupNormal,
			iSubGroupPressed,
			iSubGroupDown,
			iButtonColumn,
			iButtonRow,
			iButtonNormal,
			iButtonPressed,
			iButtonDown,
			iCurrentLine = 0,					// Local line pointer
			iArticleGroupSize,
			iSubMethodsCount,
			iSubMethodsRead,
			iPrepGroupCount,
			iPrepGroupsRead;
	String	strMainGroupLabel,
			strMGProcessed,
			strSubGroupLabel,
			strSGProcessed,
			strArticle,
			StrButtonCaption;
	long	lArtNr;
	BigDecimal bdArticlePrice;
	String[] StrBufferMainGroup,
					 StrBufferSubGroup,
					 StrBufferButton,
					 StrBufferArticle,
					 StrBufferPreparationMethod,
					 StrBufferPreparationSubMethod;
	MplusArticle newArt;
	PreparationGroup thisPreparationGroup;
	PreparationMethod thisPreparationMethod;
	ArticleGroup artGroup;
	try
	{
		if(SettingsDatabase.INSTANCE == null) throw new Exception("");
		// Always builds a fresh communicator, unlike the other methods, which build one only when
		// none exists.
		InitializeSocket();
		ArrayList<String> StrLCommands = new ArrayList<String>();
		StrLCommands.add("GETLAYOUT3");
		// Send the MPlusAPI command to the server
		ArrayList<String> StrLServerResponse = kassaCommunicator.SendCommand(StrLCommands);
		if(StrLServerResponse == null)					 throw new Exception(""); // No response from the server
		if(StrLServerResponse.size() < 2)				 throw new Exception(""); // Invalid response from the server
		if(StrLServerResponse.get(0).compareTo("RESULT OK GETLAYOUT3") != 0) throw new Exception("");
		if(StrLServerResponse.get(1).length() <= 13) throw new Exception("");
		// Each section header holds a count, and the loops below read exactly that many entries.
		// Each entry is found by searching forward for its keyword, so unrelated lines in between
		// are passed over.
		iCurrentLine = ReadUntil(iCurrentLine, "HOOFDGROEPEN\t", StrLServerResponse);
		if(iCurrentLine == -1) throw new Exception("");
		iMainGroupSize = Integer.parseInt(StrLServerResponse.get(iCurrentLine).substring(13)); // "HOOFDGROEPEN\t" is 13 characters long
		// PARSE THE MAIN GROUPS
		while(
					 iCurrentLine < StrLServerResponse.size() && 		// Are we still within the bounds of the response?
					 iCurrentMainGroup < iMainGroupSize &&					// Did we read less than the number of main groups?
					 iMainGroupSize > 0											// iMainGroupSize == 0 is an empty layout
					 ) 
		{
			iCurrentLine 			 = ReadUntil(iCurrentLine+1, "HOOFD\t", StrLServerResponse);
			if(iCurrentLine == -1) throw new Exception("");
			// HOOFD fields are: 1 label, 2 column, 3 row, and 4 to 6 the normal, pressed and down
			// colours. Fewer than seven fields aborts the whole layout.
			StrBufferMainGroup = StrLServerResponse.get(iCurrentLine).split("\t", -1);
			if(StrBufferMainGroup.length < 7)
			throw new Exception("");
			strMainGroupLabel  = StrBufferMainGroup[1]; // Text data
			iMainGroupColumn	 = Integer.parseInt(StrBufferMainGroup[2]);
			iMainGroupRow			 = Integer.parseInt(StrBufferMainGroup[3]);
			iMainGroupNormal	 = DecodeColor(StrBufferMainGroup[4]);
			iMainGroupPressed	 = DecodeColor(StrBufferMainGroup[5]);
			iMainGroupDown		 = DecodeColor(StrBufferMainGroup[6]);
			strMGProcessed		 = StripLeadingTrailingQuotes(strMainGroupLabel).replace("\\n", "\n"); // An escaped "\n" in the label becomes a new-line character
			// iCurrentMainGroup counts main groups in response order and is the index passed when
			// this group's sub groups and buttons are added.
			SettingsDatabase.INSTANCE.AddMainGroup(strMGProcessed, iMainGroupColumn, iMainGroupRow, iMainGroupNormal, iMainGroupPressed, iMainGroupDown);
			iCurrentLine = ReadUntil(iCurrentLine+1, "SUBGROEPEN\t", StrLServerResponse);
			if(iCurrentLine == -1) throw new Exception("");
			iSubGroupSize = Integer.parseInt(StrLServerResponse.get(iCurrentLine).substring(11));							// "SUBGROEPEN\t" is 11 characters long
			iCurrentSubGroup = 0; // Sub-group of the current main group
			// PARSE THE SUB GROUPS
			while(iCurrentLine < StrLServerResponse.size() &&
					  iCurrentSubGroup < iSubGroupSize &&
					  iSubGroupSize > 0
			      ) {
			// Highest button row and column within the current sub-group
			int	iButtonRowCount = 0, iButtonColumnCount = 0;
			iCurrentLine = ReadUntil(iCurrentLine+1, "SUB\t", StrLServerResponse);
			if(iCurrentLine == -1) throw new Exception("");
			// SUB lines use the same seven-field layout as HOOFD lines.
			StrBufferSubGroup = StrLServerResponse.get(iCurrentLine).split("\t", -1);
			if(StrBufferSubGroup.length < 7) throw new Exception("");
			strSubGroupLabel = StrBufferSubGroup[1]; 																														// Text data
			iSubGroupColumn	 = Integer.parseInt(StrBufferSubGroup[2]);
			iSubGroupRow 		 = Integer.parseInt(StrBufferSubGroup[3]);
			iSubGroupNormal	 = DecodeColor(StrBufferSubGroup[4]);
			iSubGroupPressed = DecodeColor(StrBufferSubGroup[5]);
			iSubGroupDown		 = DecodeColor(StrBufferSubGroup[6]);
			iCurrentButton = 0; // The button within the current sub-group
			strSGProcessed = StripLeadingTrailingQuotes(strSubGroupLabel).replace("\\n", "\n"); // An escaped "\n" in the label becomes a new-line character
			// LayoutSubGroup receives the colours in the order normal, down, pressed, unlike the
			// normal, pressed, down order of the line and of the StoreButton constructor below.
			SettingsDatabase.INSTANCE.addSubGroup(iCurrentMainGroup, new LayoutSubGroup(iSubGroupColumn, iSubGroupRow, strSGProcessed, iSubGroupNormal, iSubGroupDown, iSubGroupPressed));
			iCurrentLine = ReadUntil(iCurrentLine+1, "KNOPPEN\t", StrLServerResponse);
			if(iCurrentLine == -1) throw new Exception("");
			iButtonGroupSize = Integer.parseInt(StrLServerResponse.get(iCurrentLine).substring(8));								// "KNOPPEN\t" is 8 characters long
			// PARSE THE BUTTONS
			while(	iCurrentLine < StrLServerResponse.size() &&																									// Are we within the bounds of the response?
					    iCurrentButton < iButtonGroupSize &&																																// Did we read less than iButtonGroupSize values?
					    iButtonGroupSize > 0
					 	 ) 
			{
				iCurrentLine = ReadUntil(iCurrentLine+1, "KNOP\t", StrLServerResponse);
				if(iCurrentLine == -1) throw new Exception("");
				StrBufferButton = StrLServerResponse.get(iCurrentLine).split("\t", -1);
				if(StrBufferButton == null) throw new Exception("");
				if(StrBufferButton.length < 8) throw new Exception("");
				if(StrBufferButton.length >= 8)
				{
					// KNOP fields are: 1 article number, 2 caption, 3 column, 4 row, and 5 to 7
					// the normal, pressed and down colours. The button is stored under the current
					// main and sub group indexes. For example, a caption of "Hot\nsoup" with the
					// escaped n becomes two lines.
					iButtonArtNr = Integer.parseInt(StrBufferButton[1]);
					iButtonColumn = Integer.parseInt(StrBufferButton[3]);
					iButtonRow = Integer.parseInt(StrBufferButton[4]);
					iButtonNormal	 = DecodeColor(StrBufferButton[5]);
					iButtonPressed = DecodeColor(StrBufferButton[6]);
					iButtonDown		 = DecodeColor(StrBufferButton[7]);
					StrButtonCaption = StripLeadingTrailingQuotes(StrBufferButton[2]).replace("\\n", "\n");
					SettingsDatabase.INSTANCE.addStoreButton(iCurrentMainGroup, iCurrentSubGroup, new StoreButton(iButtonArtNr, iButtonColumn, iButtonRow, iButtonNormal, iButtonPressed, iButtonDown, StrButtonCaption, false, false, false));
					//
					if(iButtonColumn > iButtonColumnCount) iButtonColumnCount = iButtonColumn;
					if(iButtonRow > iButtonRowCount) iButtonRowCount = iButtonRow;
				}
				iCurrentButton++;
			}	// END WHILE (BUTTONS)
				// The sub group index advances only after all its buttons are read. It restarts at
				// 0 for each main group, just as the button index restarts for each sub group.
				iCurrentSubGroup++;
		}	// END WHILE (SUBGROUPS)
		iCurrentMainGroup++;
		}	// END WHILE (MAINGROUPS)
	// Articles are searched for only after the last main group, so the ARTIKELEN header must
	// follow the whole button section.
	iCurrentLine = ReadUntil(iCurrentLine+1, "ARTIKELEN\t", StrLServerResponse);
	if(iCurrentLine == -1) throw new Exception("");
	iArticleGroupSize = Integer.parseInt(StrLServerResponse.get(iCurrentLine).substring(10));												// "ARTIKELEN\t" is 10 characters long
	// PARSE THE ARTICLES
	while(		  iCurrentLine < StrLServerResponse.size() &&
										iArticleIndex < iArticleGroupSize &&
										iArticleGroupSize > 0
				 	 ) 
		{
		iCurrentLine = ReadUntil(iCurrentLine+1, "ARTIKEL\t", StrLServerResponse);
		if(iCurrentLine == -1) throw new Exception("");
		StrBufferArticle = StrLServerResponse.get(iCurrentLine).split("\t", -1); // Include empty substrings
		if(StrBufferArticle.length < 6) throw new Exception("");
		// ARTIKEL fields are: 1 number, 2 quoted name, 3 price or gratis, 4 gross group, 5 dish
		// sort.
		lArtNr = Long.parseLong(StrBufferArticle[1]);
		strArticle = new String(StrBufferArticle[2]);
		int iGrossGroup = Integer.parseInt(StrBufferArticle[4]);
		int iDishSort = Integer.parseInt(StrBufferArticle[5]);
		// gratis is stored as the price -1; for example, ARTIKEL\t1001\t"Soup"\tgratis\t3\t1
		// yields price -1, while 4.50 would be kept as 4.50.
		if(StrBufferArticle[3].compareTo("gratis") == 0) bdArticlePrice = BigDecimal.valueOf(-1L);
		else bdArticlePrice = new BigDecimal(StrBufferArticle[3]);
		newArt = new MplusArticle(lArtNr, StripLeadingTrailingQuotes(strArticle), iGrossGroup, iDishSort, bdArticlePrice);
		int iLineBuffer1 = ReadUntil(iCurrentLine+1, "ABERGRPN\t", StrLServerResponse); // Retrieve preparation groups
		int iLineBuffer2 = ReadUntil(iCurrentLine+1, "ARTIKEL\t", StrLServerResponse);
		// The preparation groups belong to this article only when they come before the next article
		if(iLineBuffer1 != -1 && (iLineBuffer2 == -1 || iLineBuffer2 > iLineBuffer1))
		{
			iPrepGroupCount = Integer.parseInt(StrLServerResponse.get(iLineBuffer1).substring(9));
			iPrepGroupsRead = 0;
			while(	  iCurrentLine < StrLServerResponse.size() &&
								iPrepGroupsRead < iPrepGroupCount &&
								iPrepGroupCount > 0
			 	 ) {
				thisPreparationGroup = null;
				// The search starts from the current line, which is first the ARTIKEL line and
				// later the last ABERWIJZE line read, so groups and their methods are consumed in
				// order.
				iCurrentLine = ReadUntil(iCurrentLine+1, "ABERGRP\t", StrLServerResponse);
				StrBufferPreparationMethod = StrLServerResponse.get(iCurrentLine).split("\t", -1);
				// A group line with two fields gives an empty group. A third field holds how many
				// ABERWIJZE lines follow; for example, ABERGRP\tx\t2 reads two methods.
				if(StrBufferPreparationMethod.length >= 2) thisPreparationGroup = new PreparationGroup();
				if(StrBufferPreparationMethod.length >= 3)
				{
					iSubMethodsCount = Integer.parseInt(StrBufferPreparationMethod[2]);
					iSubMethodsRead = 0;
					while(iSubMethodsRead < StrLServerResponse.size() && iSubMethodsRead < iSubMethodsCount  && iSubMethodsCount > 0)
					{
						iCurrentLine              = ReadUntil(iCurrentLine+1, "ABERWIJZE\t", StrLServerResponse);
						StrBufferPreparationSubMethod = StrLServerResponse.get(iCurrentLine).split("\t", -1);
						iSubMethodsRead++;
						if(thisPreparationGroup != null)
						{
							thisPreparationMethod = new PreparationMethod();
							// ABERWIJZE fields are: 1 description and 2 price, with any quotes
							// removed. A bad method line is logged and skipped while the rest of
							// the layout continues.
							try { thisPreparationMethod.setDescription(StrBufferPreparationSubMethod[1]);
							thisPreparationMethod.setPriceIncl(new BigDecimal(StripLeadingTrailingQuotes(StrBufferPreparationSubMethod[2])));
							thisPreparationGroup.addPreparationMethod(thisPreparationMethod); }
							catch(Exception E) { SettingsDatabase.INSTANCE.logStacktrace(E); }
				}	}	}
				if(thisPreparationGroup != null) newArt.addPreparationGroup(thisPreparationGroup);
				iPrepGroupsRead++;
		}	}
		// The article is stored after its preparation groups, whether or not any were found.
		SettingsDatabase.INSTANCE.addArticle(newArt);
		iArticleIndex++;
	}	// END WHILE (ARTICLES)
	// Article groups come last; ARTGROEPEN\t is searched for after the last article or preparation
	// line read.
	iCurrentLine = ReadUntil(iCurrentLine+1, "ARTGROEPEN\t", StrLServerResponse);
	int iArticleGroupsSize = Integer.parseInt(StrLServerResponse.get(iCurrentLine).substring(11));				// "ARTGROEPEN\t" is 11 characters long
	// PARSE GROUP INFORMATION
	for(int iCurrentArticleGroup = 0;
			iCurrentLine < StrLServerResponse.size() &&					// Is the local pointer still within range of the response?
			iCurrentArticleGroup < iArticleGroupsSize &&				// Are we still reading the amount of data we wanted?
			iArticleGroupsSize > 0;															// Was the number of article groups more than 0?
			iCurrentArticleGroup++)
	{
		iCurrentLine = ReadUntil(iCurrentLine+1, "ARTGROEP\t", StrLServerResponse);
		// Field 1 of ARTGROEP is the group id. The GBER lines below mirror the article ABER lines,
		// with the next ARTGROEP line as the bound.
		int iThisArticleGroupNr = Integer.parseInt(StrLServerResponse.get(iCurrentLine).split("\t", -1)[1]);
		artGroup = new ArticleGroup();
		artGroup.SetiArticleGroupID(iThisArticleGroupNr);
		int iArtGrpLineBuffer1 = ReadUntil(iCurrentLine+1, "GBERGRPN\t", StrLServerResponse);										 // Retrieve preparation groups
		int iArtGrpLineBuffer2 = ReadUntil(iCurrentLine+1, "ARTGROEP\t", StrLServerResponse);
		if(iArtGrpLineBuffer1 != -1 && (iArtGrpLineBuffer2 == -1 || iArtGrpLineBuffer2 > iArtGrpLineBuffer1))
		{
			// Unlike the article branch, the pointer moves to the GBERGRPN line itself, so the
			// group search starts just after it.
			iCurrentLine = iArtGrpLineBuffer1;
			iPrepGroupCount = Integer.parseInt(StrLServerResponse.get(iCurrentLine).substring(9));									// "GBERGRPN\t" is 9 characters long
			iPrepGroupsRead = 0;
			while(iCurrentLine < StrLServerResponse.size() &&
					iPrepGroupsRead < iPrepGroupCount &&
					iPrepGroupCount > 0
				 ) {
				thisPreparationGroup = null;
				iCurrentLine = ReadUntil(iCurrentLine+1, "GBERGRP\t", StrLServerResponse);
				StrBufferPreparationMethod = StrLServerResponse.get(iCurrentLine).split("\t", -1);
				if(StrBufferPreparationMethod.length >= 2) thisPreparationGroup = new PreparationGroup();
				if(StrBufferPreparationMethod.length >= 3)
				{
					iSubMethodsCount = Integer.parseInt(StrBufferPreparationMethod[2]);
					iSubMethodsRead = 0;
					while(iSubMethodsRead < StrLServerResponse.size() &&
						 iSubMethodsRead < iSubMethodsCount  &&
						 iSubMethodsCount > 0
						 ) {
						iCurrentLine              = ReadUntil(iCurrentLine+1, "GBERWIJZE\t", StrLServerResponse);
						StrBufferPreparationSubMethod = StrLServerResponse.get(iCurrentLine).split("\t", -1);
						iSubMethodsRead++;
						if(thisPreparationGroup != null) {
						thisPreparationMethod = new PreparationMethod();
						try
						{ thisPreparationMethod.setDescription(StrBufferPreparationSubMethod[1]);
						  thisPreparationMethod.setPriceIncl(new BigDecimal(StripLeadingTrailingQuotes(StrBufferPreparationSubMethod[2])));
						  thisPreparationGroup.addPreparationMethod(thisPreparationMethod); }
						catch(Exception E) { SettingsDatabase.INSTANCE.logStacktrace(E); }
				}	}	}
				// Groups and methods are parsed exactly as for articles but are added to the
				// article group, which is stored even when it has none.
				if(thisPreparationGroup != null) artGroup.AddPreparationGroup(thisPreparationGroup);
				iPrepGroupsRead++;
			}
		}
		SettingsDatabase.INSTANCE.addArticleGroup(artGroup);
	} 		// END FOR (ARTICLE GROUPS)
	iResult = 0;
		} // END TRY
		catch(Exception E) { SettingsDatabase.INSTANCE.logStacktrace(E); iResult = -1; }
return iResult; }

public int CloseSocket() { return 0; }

}	// END CLASS MplusKSDataRetrieverParser
