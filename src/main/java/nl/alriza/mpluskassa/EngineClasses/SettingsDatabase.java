package nl.alriza.mpluskassa.EngineClasses;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

import nl.alriza.mpluskassa.Activities.ExceptionsLogActivity;
import nl.alriza.mpluskassa.Config.Configuration;
import nl.alriza.mpluskassa.DataClasses.ArticleOrdered;
import nl.alriza.mpluskassa.DataClasses.ArticleRepository;
import nl.alriza.mpluskassa.DataClasses.ArticleStock;
import nl.alriza.mpluskassa.DataClasses.BpePaymentMethod;
import nl.alriza.mpluskassa.DataClasses.ButtonLayout.ButtonLayoutTabGroup;
import nl.alriza.mpluskassa.DataClasses.Course;
import nl.alriza.mpluskassa.DataClasses.Employee;
import nl.alriza.mpluskassa.DataClasses.GroupInfo;
import nl.alriza.mpluskassa.DataClasses.Message;
import nl.alriza.mpluskassa.DataClasses.Mistake;
import nl.alriza.mpluskassa.DataClasses.OrderBuffer;
import nl.alriza.mpluskassa.DataClasses.PaymentMethod;
import nl.alriza.mpluskassa.DataClasses.StockRepository;
import nl.alriza.mpluskassa.DataClasses.TableInfo;
import nl.alriza.mpluskassa.DataClasses.Terminal;
import nl.alriza.mpluskassa.R;
import nl.alriza.mpluskassa.SoapObjects.TerminalSettings;
import nl.alriza.mpluskassa.SoapObjects.TerminalStatus;
import nl.alriza.mpluskassa.SoapObjects.VatMethod;
import nl.alriza.mpluskassa.ThreadsAndTasks.LogMistakeAsyncTask;
import nl.alriza.mpluskassa.ThreadsAndTasks.ReleaseTableAsyncTask;
import nl.alriza.mpluskassa.tables.SubTable;
import nl.alriza.mpluskassa.tables.TableNumber;
import nl.alriza.mpluskassa.tables.WholeTable;
import nl.alriza.mpluskassa.util.BigDecimalUtil;

/**
 *  Gekozen voor een singleton
 */
public enum SettingsDatabase {
	/**
	 * This single enum constant is the one shared instance of the settings store.
	 */
	INSTANCE;

	public Context activityContext;
	public OrderBuffer                        orderBuffer				   = null;
	public TerminalSettings terminalSettings;
	public ArticleRepository articleRepository = new ArticleRepository();
	public StockRepository   stockRepository   = new StockRepository();
    public Configuration configuration = new Configuration();
    public boolean doShowAvailableStock = true;

	/**
	 * Function initialize
	 */
	public void initialize() {
		try {
			// Repeated calls keep the existing lists. clear() empties their contents but leaves
			// isInitialized set.
			if( isInitialized ) return;

			System.out.println("SettingsDatabase->initialize()");

			setDatabaseFilled ( false      ); // Zet variabele isDataBaseFilled naar false.

			setActiveTerminalsLoaded ( false );

			this.employees				= new ArrayList<Employee>				     ();
			this.terminals				= new SparseArray<Terminal>				     ();
			this.courses				= new SparseArray<Course>				     ();
			this.bpePaymentMethods		= new ArrayList<BpePaymentMethod>		     ();
			this.paymentMethods			= new ArrayList<PaymentMethod>			     ();
			this.orderBuffer			= new OrderBuffer						     ();
			this.tableInfoList		    = new TreeMap<TableNumber, TableInfo>	     ();
			this.groupInfoList			= new SparseArray<GroupInfo>			     ();
			this.tableList				= new SparseArray<WholeTable>                ();
			// The capacity of 10 does not create entries. The list starts empty and only grows
			// through setMaxCaptionLength.
			this.captionCategoriesSizesList = new ArrayList<Integer>( 10 );

			this.setTimeOut( 10000 );

			this.isInitialized	  = true;
			this.currentTerminal  = null;
			this.forceTerminalRegistration = false;

			this.uniqueDeviceIdentifier = "";
			this.doStelTafelBezetVraag = false;
			this.doWachtOpServerAfbreekbaar = false;
			this.doExceptionsLog = false;
			this.doToonStopwatchPopup = false;
			this.doToonBerichten = false;

			this.doShowTableList = false;
			this.latestTableNumber = TableNumber.NULL;

			this.storedButtonLayout = new ButtonLayoutTabGroup();
		}
		catch( Exception e  ) {
			INSTANCE.logStacktrace( e );
		}
	}


	/**
	 * Function isInitialized
	 * @return true if the database has already been initialized. False otherwise.
	 */
	public boolean isInitialized() {
		if( isInitialized == true ) {
			System.out.println("SettingsDatabase->isInitialized(): TRUE");
			return true;
		}
		else {
			System.out.println("SettingsDatabase->isInitialized(): FALSE");
			return false;
		}
	}


	/**
	 * Function logOut
	 * The assumption is that the current employee is 'uitgelogd', since there always should be somebody logged in, we set the current
	 * employee number to 1.
	 */
	public void logOut() {

		// TODO: is dit wel slim...? Checken set zeker dat minimum 1 werknemer heeft de kassa zelf altijd..
		this.currentEmployeeNumber = 1;

	}


	/**
	 * Function getMaxCaptionLength
	 * @param varButtonGroupNr	Tab index.
	 * @return	The amount of characters that fit for a price category.
	 */
	public int getMaxCaptionLength( int varButtonGroupNr ) {

		if( varButtonGroupNr < 0 ) {
			return -1;
		}

		try {

			// Meaning of the returning integer value:
			// - The amount of characters that fit per caption.
			// - In case of 0: no caption.
			// - In case of -1: no category.
			return captionCategoriesSizesList.get( varButtonGroupNr % 10 ).intValue();

		}
		catch( Exception e  ) {
			INSTANCE.logStacktrace( e );
			return 0;
		}
	}


	/**
	 * Function setMaxCaptionLength
	 * @param varButtonGroupNr	Tab index.
	 * @param varNrOfCharacters	Nr of characters that fit for each caption for this tab.
	 * @return -1 for a negative tab index, 0 otherwise.
	 */
	public int setMaxCaptionLength( int varButtonGroupNr, int varNrOfCharacters ) {

		if( varButtonGroupNr < 0 ) {
			return -1;
		}

		try {

			// The list is padded with 0 (no caption) up to the position, and the value then
			// replaces the entry at that position without shifting the other entries.
			while( captionCategoriesSizesList.size() <= varButtonGroupNr % 10 ) captionCategoriesSizesList.add( 0 );
			captionCategoriesSizesList.set( varButtonGroupNr % 10, varNrOfCharacters );

		}
		catch( Exception e  ) {
			INSTANCE.logStacktrace( e );
		}

		return 0;
	}


	/**
	 * Function getTableInfoByTableNumber
	 * @param tableNumber
	 * @return	The TableInfo object if it exists. Null otherwise.
	 */
	public TableInfo getTableInfoByTableNumber( TableNumber tableNumber ) {
		return tableInfoList.get( tableNumber );
	}

	public void setTableList(SparseArray<WholeTable> list) {
		tableList = list;
	}

	public SparseArray<WholeTable> getTableList() {
		return tableList;
	}

	/**
	 * Function getSubTable
	 * @param tableNr : TableNumber object
	 * @return the subtable, if it exists. Null otherwise.
	 */
	public SubTable getSubTable(TableNumber tableNr) {

		SubTable theSubTable = null;

		// Find the correct whole table.
		if(tableList.indexOfKey(tableNr.getTafelNr()) >= 0) {

			WholeTable theWholeTable = tableList.get(tableNr.getTafelNr());

			// Find the correct subtable.
			for(SubTable st : theWholeTable.subTables) {
				if(st.tableNumber.getTafelSubNr() == tableNr.getTafelSubNr()) {
					theSubTable = st;
					break;
				}
			}
		}

		return theSubTable;
	}

	public TableNumber getTableNumberByCardNumber(long cardNr) {

		if(tableList != null) {

			// Loop through all the whole tables.
			for(int i = 0; i < tableList.size(); i++) {

				WholeTable wholeTable = tableList.valueAt(i);

				// Loop through the subtables of the whole table.
				for(SubTable subTable : wholeTable.subTables) {
					// Check the cardnumbers.
					if(subTable.cardNumber != null) {
						// The card number is compared as text, so a stored "0123" does not match
						// 123.
						if(subTable.cardNumber.equals(String.valueOf(cardNr))) {
							// Cardnumber is found, return the tableNumber.
							return subTable.tableNumber;
						}
					}
				}
			}
		}

		// TableNumber.NULL is returned instead of null when no sub table has this card.
		return TableNumber.NULL;
	}

	/**
	 * Removes all the information stored in the array, without ruining the pointer.
	 * @return 0 to indicate the successful clearing of the database.
	 */
	public int clearTableInfo() {

		tableInfoList.clear();

		return 0;
	}


	/**
	 * The number of TableInfo objects in the TableInfoList.
	 */
	public int getTableInfoCount() {

		// A list that is not initialized counts as 0 entries.
		if( tableInfoList == null ) {
			return 0;
		}

		return tableInfoList.size();
	}

	/**
	 * Adds a TableInfo object to the TableInfoList.
	 *
	 * NB: If there is already a TableInfo in the list with the same tafelNr/tafelSubNr, then the previously existing entry will be
	 * overwritten.
	 *
	 * @param ti
	 */
	public void addTableInfo( TableInfo ti )	{
		// The TreeMap keys on TableNumber, so a second info with an equal table number replaces
		// the first.
		tableInfoList.put( ti.getTableNumber(), ti );
	}

	/**
	 * Function addTableInfoAndLoadIntoOrderBuffer
	 * @param tableInfo
	 * @return	True iff:
	 * 	- tableInfo != null AND
	 * 	- tableInfo was successfully added to the list.
	 */
	public boolean addTableInfoAndLoadIntoOrderBuffer( TableInfo tableInfo ) {

		// NB: False as optional second parameter.
		return addTableInfoAndLoadIntoOrderBuffer( tableInfo, false );

	}

	/**
	 * Function addTableInfoAndLoadIntoOrderBuffer
	 * This function should set the parameter to true, in order to make full use of the database cache, to prevent unneccesary server requests.
	 *
	 * @param tableInfo
	 * @param allowCaching	When set to true, caching functionality is available. This functionality should therefore be used with caution, whereas
	 * 						this parameter should not be set to true, unless what was previously already in the order buffer is intended to get
	 *                      added to the current order. The user should be conscious of this behavior at all times.
	 * @return	True iff:
	 * 	- tableInfo != null AND
	 * 	- tableInfo was successfully added to the list.
	 */
	public boolean addTableInfoAndLoadIntoOrderBuffer( TableInfo tableInfo, boolean allowCaching ) {

		// We don't accept nulls...
		if(tableInfo == null) {
			return false;
		}

		// Actually add the table to the list.
		this.addTableInfo( tableInfo );

		// Set this table number as the current table number.
		this.setCurrentTableNumber( tableInfo.getTableNumber() );

		// Load the orders into our order buffer, so they can be manipulated on later.
		INSTANCE.orderBuffer.loadFromTableInfo( tableInfo, allowCaching	);

		return true;

	}


	/**
	 * Adds an employee to the employeeList.
	 *
	 * @param employee
	 */
	public void addEmployee( Employee employee ) {
		employees.add( employee );
	}


	/**
	 * Function getEmployeeAtIndex.
	 *
	 * NB. Since employeeList is an arraylist, there will be no spaces in between employees. This means that calling getEmployeeAtIndex( index )
	 * is not the same as calling getEmployeeByNumber( employeeNr ) with index = employeeNr.
	 *
	 * @param index
	 * @return The employee object at index index. If there are less than index employees; null is returned.
	 */
	public Employee getEmployeeAtIndex( long index ) {

		// The range check comes before the cast, so the long index always fits an int when it is
		// used.
		if( (index < 0) || (index >= employees.size() ) ) return null;
		else return employees.get( (int)index);
	}


	/**
	 * Function getEmployeeByNumber
	 * @param employeeNr
	 * @return Finds the corresponding employee by iterating through the entire employeeList.
	 */
	public Employee getEmployeeByNumber( long employeeNr ) {

		Iterator<Employee> iterator = employees.iterator();

		while (iterator.hasNext()) {

			Employee currEmployee = iterator.next();

			// The first employee with a matching number is returned, or null when none matches.
			if (currEmployee.getEmployeeNumber() == employeeNr) {
				return currEmployee;
			}
		}

		return null;
	}

	/**
	 * The number of Employee objects in the EmployeeList.
	 */
	public int getEmployeeCount() {
		return employees.size();
	}


	/**
	 * Function getCurrentEmployeeNumber
	 * @return The employeeNr of the employee that is currently logged in.
	 */
	public long getCurrentEmployeeNumber() {
		return currentEmployeeNumber;
	}


	/**
	 * Function setCurrentEmployeeNumber
	 * @param currentEmployeeNumber	Employeenr of the Employee that is currently logged in.
	 */
	public void setCurrentEmployeeNumber( long currentEmployeeNumber ) {
		this.currentEmployeeNumber = currentEmployeeNumber;
	}

	/**
	 * Adds a terminal to the terminals.
	 * NB: If there is already a terminal in the SparseArray with the same filliaalNr/terminalNr, then the previously existing terminal will be
	 * overwritten.
	 *
	 * @param terminal
	 */
	public void addTerminal( Terminal terminal ) {
		int terminalKey = terminal.getBranchNumber() * 100000 + terminal.getTerminalNumber();
		terminals.put( terminalKey, terminal );
	}

	/**
	 * Function getTerminal
	 * @param terminalIndex
	 * @return null when index is negative
	 */
	public Terminal getTerminal( int terminalIndex ) {

		if( this.terminals == null ) return null;

		if( terminalIndex < 0 || this.terminals.size() == 0 ) {
			return null;
		}

		// The index wraps around the terminal count, so with 4 terminals index 5 reads position 1.
		// Positions follow ascending SparseArray key order, which is branch first and then
		// terminal, the same order used by getTerminalIndex and getTerminalsArray.
		terminalIndex = terminalIndex % this.terminals.size();

		int terminalKey = this.terminals.keyAt(terminalIndex);
		return this.terminals.get(terminalKey);
	}

	/**
	 * Function getTerminalIndex
	 * @param iBranchNr    	The Branch number
	 * @param iTerminalNr  	The Terminal number
	 * @return              The index of the Terminal with the given BranchNr and TerminalNr
	 * 						-1 if it doesn't exists
	 */
	public int getTerminalIndex( int iBranchNr, int iTerminalNr ) {
    	int iTerminalKey = getTerminalKey( iBranchNr, iTerminalNr );
		return terminals.indexOfKey( iTerminalKey );
	}

	/**
	 * The number of Terminal objects in the Terminal list.
	 * @return  -1 if there is no terminal list
	 */
	public int getTerminalCount() {
		// -1 means the list was never created. An empty list gives 0.
		if( terminals != null ) return terminals.size();
		return -1;
	}


	public void addCourse( Course course ) {
		courses.put( course.getCourseNumber(), course );
	}


	public ArrayList<Course> getCourses() {
		// The result is a new list in ascending course number order. Changing it does not change
		// the stored courses.
		ArrayList<Course> list = new ArrayList<>();

		if( this.courses != null ) {
			for (int i = 0; i < this.courses.size(); i++) {
				list.add(this.courses.valueAt(i));
			}
		}
		return list;
	}

	/**
	 * Function getCourse
	 * @param courseNumber
	 * @return an empty Course when the courseNumber is unknown
	 */
	public Course getCourse( int courseNumber ) {
		if( courses == null ) return new Course();
		// An unknown course gives a new empty Course, so the result is never null.
		if( courses.indexOfKey( courseNumber ) < 0 ) return new Course();
		return courses.get( courseNumber );
	}


	/**
	 * The number of Course objects in the Course list.
	 * @return
	 */
	public int getCourseCount() {
		if( this.courses != null ) {
			return this.courses.size();
		}

		return 0;
	}


	/**
	 * Adds a BpePaymentMethod to the list
	 * @param bpe
	 */
	public void addBpePaymentMethod( BpePaymentMethod bpe ) {
		bpePaymentMethods.add( bpe );
	}


	/**
	 * Returns an ArrayList of BpePaymentmethod
	 * @return
	 */
	public ArrayList<BpePaymentMethod> getBpePaymentMethods() {
		if( bpePaymentMethods == null ) {
			// The list is created on first use, and the stored list itself is returned, so changes
			// made by the caller persist.
			bpePaymentMethods = new ArrayList<>();
		}
		return bpePaymentMethods;
	}


	/**
	 * Function getBpeDescription
	 * @param method
	 * @return Returns the corresponding description belonging to the given method
	 */
	@SuppressWarnings("ConstantConditions")
	public String getBpeDescription( String method ) {
		if(bpePaymentMethods != null && method != null ) {
			for( BpePaymentMethod bpePaymentMethod : bpePaymentMethods ) {
				if( bpePaymentMethod.getMethod().equals(method) ) {
					return bpePaymentMethod.getDescription();
				}
			}
		}
		// When no description matches, the method text itself is returned, and a null method
		// returns null.
		return method;
	}

	/**
	 * Returns an ArrayList of PaymentMethod
	 * @return
	 */
	public ArrayList<PaymentMethod> getPaymentMethods() {
		if( this.paymentMethods == null ) this.paymentMethods = new ArrayList<>();
		return this.paymentMethods;
	}


	/**
	 * Function setPaymentMethods
	 * @param paymentMethods
	 */
	public void setPaymentMethods( ArrayList<PaymentMethod> paymentMethods ) {

		this.paymentMethods = paymentMethods;
	}


	/**
	 * Function getCurrentCashRegisterNr
	 * @return This cash register's unique ID, for printing purposes.
	 */
	public int getCurrentCashRegisterNr() {
		return currentCashRegisterNr;
	}

	/**
	 * Function setCurrentCashRegisterNr
	 * @param currentCashRegisterNr The logged in cash register's unique ID, for printing purposes.
	 */
	public void setCurrentCashRegisterNr(int currentCashRegisterNr) {
		this.currentCashRegisterNr = currentCashRegisterNr;
	}

	/**
	 * Function getServerPort
	 * @return
	 */
	public int getServerPort() { return serverPort; }

	/**
	 * Function setServerPort
	 * @param serverPort
	 */
	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}


	/**
	 * Function getServerAddress
	 * @return
	 */
	public String getServerAddress() { return serverAddress; }


	/**
	 * Function setServerAddress
	 * @param serverAddress
	 */
	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	/**
	 * Function setCurrentTableNumber
	 * @param tableNr Tablenumber which is currently selected on the SelectTableScreen.
	 */
	public void setCurrentTableNumber( TableNumber tableNr ) {

		// previousTableNumber always ends up equal to the old current table. The assignment is
		// only skipped when the two are already equal. currentTableNumber must never be null,
		// because equals is called on it; it starts as TableNumber.NULL.
		if( !this.currentTableNumber.equals( previousTableNumber ) ) {
			previousTableNumber = this.currentTableNumber;
		}

		this.currentTableNumber = tableNr;

	}

	/**
	 * Function getCurrentTableNumber
	 * @return Tablenumber which is currently selected on the SelectTableScreen.
	 */
	public TableNumber getCurrentTableNumber() {
		return this.currentTableNumber;
	}

	/**
	 * Function getPreviousTableNumber
	 *
	 * @return TableNumber of the table that was selected prior to the current one.
	 */
	public TableNumber getPreviousTableNumber() {
		return this.previousTableNumber;
	}

	/**
	 * Function getCurrentEmployee
	 * @return Employee which is currently logged in.
	 */
	public Employee getCurrentEmployee() {
		return this.getEmployeeByNumber( getCurrentEmployeeNumber() );
	}

	/**
	 * Function setChangeSettingsPassword
	 * @param password Password to access the settings screen.
	 */
	public void setChangeSettingsPassword( String password ) {
		changeSettingsPassword = password;
	}

	/**
	 * Function getChangeSettingsPassword
	 * @return Password to access the settings screen.
	 */
	public String getChangeSettingsPassword() {
		return changeSettingsPassword;
	}

	/**
	 * Function getHighestAllowedTableNr
	 * @return
	 */
	public int getHighestAllowedTableNr() {
		return highestAllowedTableNr;
	}


	/**
	 * Function setHighestAllowedTableNr
	 * @param highestAllowedTableNr
	 */
	public void setHighestAllowedTableNr(int highestAllowedTableNr) {
		this.highestAllowedTableNr = highestAllowedTableNr;
	}

	/**
	 * Function clear
	 */
	public void clear() {
		// Terminals, courses and payment methods are kept here. The employee number becomes -1, so
		// getCurrentEmployee returns null until someone is set again.
		try {
			this.employees.clear();
			this.articleRepository.clear();
			this.stockRepository.clear();
			this.storedButtonLayout.clear();
			this.orderBuffer.clear(false);
			this.currentTableNumber = TableNumber.NULL;
			this.highestAllowedTableNr = 0;
			this.currentEmployeeNumber = -1;
			this.tableInfoList.clear();
			this.groupInfoList.clear();
			setDatabaseFilled(false);
			this.currentTerminal = null;
			this.apiVersion = null;
		}
		catch( Exception e  ) {
			INSTANCE.logStacktrace( e );
		}
	}

	/**
	 * Function isDataBaseFilled
	 * @return	True iff the database has been filled with information.
	 */
	public boolean isDataBaseFilled() {
		return isDataBaseFilled;
	}

	/**
 * Function setDatabaseFilled
	 * @param isDataBaseFilled
 */
	public void setDatabaseFilled(boolean isDataBaseFilled) {
		this.isDataBaseFilled = isDataBaseFilled;
	}

	/**
	 * Function creates a timeOut to indicate that the server fails to respond in time.
	 * @param timeOut
	 */
	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	/**
	 * Function getTimeOut
	 * @return
	 */
	public int getTimeOut() {
		return timeOut;
	}


	public String getMplusApiUrl() {

		String url = "";

		if( getMplusApiHostname().startsWith("http://") || getMplusApiHostname().startsWith("https://") ) {
			// We hebben een volledige hostname, deze bevat ook als het nodig bijv. https.
		}
		else {
			// Enkel hostname, dus moet ik hem er zelf voorplakken:

			if( isMplusApiSSL() ) {
				url += "https://";
			} else {
				url += "http://";
			}
		}

		url += getMplusApiHostname();

		// A port of 0 or less is left out of the URL.
		if( getMplusApiPort() > 0 ) {
			url += ":";
			url += getMplusApiPort();
		}

		final String mplusApiPath = getMplusApiPath();
		if (!mplusApiPath.isEmpty()) {
			if (!mplusApiPath.startsWith("/")) {
				url += "/";
			}

			url += mplusApiPath;
		}

        // The URL always ends with "/" before the query string, whether or not a path was set.
        if( !url.endsWith("/") ) {
            url += "/";
        }

        url += getMplusApiUrlIdentParam();

		url += getMplusApiUrlSecretParam();

		return url;
	}

	public String getMplusApiUrlIdentParam() {
		return "?ident=" + getEffectiveMplusApiIdent();
	}

	public String getMplusApiUrlSecretParam() {
		return "&secret=" + getEffectiveMplusApiSecret();
	}

	public void setLastException(Exception e) {
		lastException = e;
	}

	/**
	 * Reading the exception also clears it, so a second call returns null until setLastException
	 * is called again.
	 */
	private Exception getLastException() {
		Exception e = lastException;
		lastException = null;
		return e;
	}

	public String getLastExceptionMessage(boolean removeSensitiveData) {

		Exception e = getLastException();

		if( e != null && e.getMessage() != null && !e.getMessage().isEmpty() ) {
			;
		}
		else {
			return null;
		}

		String msg = e.getMessage();

		if( removeSensitiveData ) {

			// Strip the ident and secret from the message.
			msg = msg.replace( getMplusApiUrlIdentParam(), "" );
			msg = msg.replace( getMplusApiUrlSecretParam(), "" );


		}

		return msg;
	}

	/**
	 * Function getErrorTitle
	 * @param curContext
	 * @return Returns the errorTitle which depends on the situation if the API and WiFi is connected or not
	 */
	public String getErrorTitle(Context curContext) {
		// The default title covers two cases: the API and database are both connected, or WiFi is
		// on the last network that worked. The checks run from top to bottom, and the first match
		// sets the title.
		String errorTitle = curContext.getString(R.string.connection_failed);
		// Hier schrijven we expliciet alle mogelijke gevallen uit, voor overzicht.
		// Volgorde moet van boven naar beneden zijn!
		if( isApiConnected() ) {// API connected
            if( !isDatabaseConnected() ) {
                // API has no connection with database.
                // TODO: check with API what it returns when the connection with the database fails.
                errorTitle = curContext.getString(R.string.api_has_no_connection_with_database);
            }
        } else {// API is not connected
            if( isWifiConnected() ) {// WiFi is connected
                if( !isConnectedToSuccessfulSSID() ) {// The WiFi that's connected is not the WiFi that was connected to the latest successful connection
                    // The user is probably connected to the wrong WiFi
                    errorTitle = curContext.getString(R.string.probably_wrong_wifi);
                }
            } else {// no WiFi connected
                errorTitle = curContext.getString(R.string.no_wifi);
            }
        }
		return errorTitle;
	}

	public String getNextToastMessage() {
		// Reading the message also clears it. A pending null is returned as "".
		String msg = this.nextToastMessage;
		this.nextToastMessage = "";
		return msg == null ? "" : msg;
	}

	/**
	 * Function getNextToastLength
	 * @return Either Toast.LENGTH_SHORT or Toast.LENGTH_LONG
	 */
	public int getNextToastLength() {
		int toastLength = this.nextToastLength;
		this.nextToastLength = Toast.LENGTH_SHORT;
		// An invalid stored length falls back to the short duration.
		if( toastLength != Toast.LENGTH_SHORT && toastLength != Toast.LENGTH_LONG ) return Toast.LENGTH_SHORT; // We do not want to accept invalid values
		return toastLength;
	}

	/**
	 * Function setNextToastMessage with default Toast.LENGTH_SHORT
	 * @param msg
	 */
	public SettingsDatabase setNextToastMessage( String msg ) {
		return setNextToastMessage(msg, Toast.LENGTH_SHORT);
	}

	/**
	 * Function setNextToastMessage with optional Toast.LENGTH_LONG
	 * @param msg
	 * @param length
	 * @return
	 */
	public SettingsDatabase setNextToastMessage( String msg, int length) {

		// Controleer of we een geldige toast lengte hebben meegekregen.
		if( length != Toast.LENGTH_SHORT &&
			length != Toast.LENGTH_LONG ) {
			// Zo niet, gebruik lengte Short als default.
			length = Toast.LENGTH_SHORT;
		}

		// Controleer of we een geldige string hebben meegekregen.
		if( msg.length() > 0 ) {
			this.nextToastMessage = msg;
			this.nextToastLength = length;
		}
		else{
			this.nextToastMessage = "";
			this.nextToastLength = Toast.LENGTH_SHORT;
		}

		return this;
	}


	/**
	 * Function getCurrentTerminal
	 * @return
	 */
	public Terminal getCurrentTerminal() {
		return currentTerminal;
	}


	/**
	 * Function setCurrentTerminal
	 * @param currentTerminal the terminal which is currently logged in
	 */
	public void setCurrentTerminal(Terminal currentTerminal) {
		this.currentTerminal = currentTerminal;
	}


	/**
	 * Function isActiveTerminalsLoaded
	 * @return Whether the list of terminals has been loaded.
	 */
	public boolean isActiveTerminalsLoaded() {
		return isActiveTerminalsLoaded;
	}


	/**
	 * Function setActiveTerminalsLoaded
	 * @param isTerminalsLoaded Whether the list of terminals has been loaded.
	 */
	public void setActiveTerminalsLoaded(boolean isTerminalsLoaded) {


		this.isActiveTerminalsLoaded = isTerminalsLoaded;

	}


	/**
	 * Function getTerminalsArray
	 * Returns the terminals as an array, since an array is needed by the spinner
	 * @return list of the terminals
	 */
	public String[] getTerminalsArray() {

		int i, iTmpKey;
		Terminal tmpTerminal;

		// Get array in which we will store the loadedTerminals
		String[] arr = new String[this.terminals.size() + 1];
		// Position 0 holds the "-" placeholder, so the terminal at SparseArray position i appears
		// at spinner position i + 1. Callers must subtract one before passing a spinner position
		// to getTerminal.
		arr[0] = "-";

		if(this.terminals != null) {
			for(i = 0; i < this.terminals.size(); i++) {

				iTmpKey = this.terminals.keyAt(i);
				tmpTerminal = this.terminals.get(iTmpKey);

				// Terminals with status TERMINAL_STATUS_REGISTERED get the "[B] " prefix, and all
				// others get "[V] ".
				boolean isBlocked = tmpTerminal.getTerminalStatus().GetTerminalStatusType() == TerminalStatus.TerminalStatusTypes.TERMINAL_STATUS_REGISTERED;

				// Extra prefix om blokkades aan te geven:
				String tmpTerminalName = isBlocked ? "[B] " : "[V] ";

				// Add branch number
				tmpTerminalName += "F" + tmpTerminal.getBranchNumber();

				tmpTerminalName += "W" + tmpTerminal.getTerminalNumber();
				tmpTerminalName += " " + tmpTerminal.getTerminalName();

				// trim only has an effect on the trailing space left when the terminal name is
				// empty.
				tmpTerminalName = tmpTerminalName.trim();

				// Add the loadedTerminal's name to the array with all
				arr[i+1] = tmpTerminalName;

			}

		}

		return arr;
	}


	/**
	 * Function clearTerminals
	 */
	public void clearTerminals() {

		// The terminal objects are gone, and the loaded flag is lowered so the list is fetched
		// again.
		this.terminals.clear();

		// Indicate that these terminals are no longer loaded (the entire object is still there, but it's not up to date anymore!)
		setActiveTerminalsLoaded( false );

	}


	/**
	 * Function getHardwareIdentifier
	 *
	 * @param context Makes sure that applicationContext is set, if not already set previously.
	 * @return android_id, or "INVALID" if it could not be determined
	 */
	public String getHardwareIdentifier( Context context ) {

		if( context != null && applicationContext == null ) {
			applicationContext = context.getApplicationContext();
		}

		return getHardwareIdentifier();
	}

	/**
	 * Function getHardwareIdentifier
	 * @return android_id, or "INVALID" if it could not be determined
	 */
	public String getHardwareIdentifier() {

		// The identifier is cached only once it is non-empty. "INVALID" is returned but never
		// stored, so later calls try again once a context is available.
		if( hardwareIdentifier == null || hardwareIdentifier.isEmpty() ) {
			if( applicationContext != null ) {
				hardwareIdentifier = Settings.Secure.getString(applicationContext.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}
			else {
				hardwareIdentifier = null;
			}
		}

		// Als er onverhoopt geen hardwareIdentifier gevonden kon worden, retourneren we een String die IS INVALID.
		if( hardwareIdentifier == null || hardwareIdentifier.isEmpty() ) {
			return "INVALID";
		}

		return hardwareIdentifier;

	}


	public boolean isWifiConnected() {

		if(applicationContext != null) {
			ConnectivityManager connMgr = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			return networkInfo.isConnected();
		}

		// Without a context, WiFi is reported as connected, so error titles never point at WiFi
		// when it cannot be checked.
		return true;
	}


	public boolean isConnectedToSuccessfulSSID() {
		String currentSSID = getCurrentSSID();
		String latestSuccessfulSSID = getLatestSuccessfulSSID();

		// If either SSID is unknown, the network counts as the right one, so the "wrong WiFi"
		// title needs both values.
		if(currentSSID == null || latestSuccessfulSSID == null)
			return true;

		return currentSSID.equals(latestSuccessfulSSID);
	}


	public String getCurrentSSID() {
		if(applicationContext != null) {
			WifiManager wifiManager = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();
			return info.getSSID();
		}
		return null;
	}


	public String getLatestSuccessfulSSID() {
		// The value is cached once found. While it stays null, the preference is read again on
		// every call.
		if(latestSuccessfulSSID == null) {
			if(applicationContext != null) {
				SharedPreferences settings = applicationContext.getSharedPreferences("GeneralSettings", Context.MODE_PRIVATE);
				if (settings != null) {
					latestSuccessfulSSID = settings.getString("LastSuccessfulSSID", null);
				}
			}
		}

		return latestSuccessfulSSID;
	}

	public void setLatestSuccessfulSSID(String SSID) {
		// A null SSID clears only the cached value and leaves the stored preference alone, so the
		// next getLatestSuccessfulSSID reloads the stored one. commit writes synchronously.
		latestSuccessfulSSID = SSID;

		if(SSID != null && applicationContext != null) {
			SharedPreferences settings = applicationContext.getSharedPreferences("GeneralSettings", Context.MODE_PRIVATE);
			if (settings != null) {
				SharedPreferences.Editor editor = settings.edit();
				if(editor != null) {
					editor.putString("LastSuccessfulSSID", latestSuccessfulSSID);
					editor.commit();
				}
			}
		}
	}


	/**
	 * Function isValidHardwareIdentifier
	 * @param context   When context is not null and no applicationContext is set yet, we store it in the applicationContext
	 * @return  Returns true when the hardwareIdentifier exists and is not invalid.
	 */
	public boolean isValidHardwareIdentifier( Context context ) {

		if( context != null && applicationContext == null ) {
			applicationContext = context.getApplicationContext();
		}

		return isValidHardwareIdentifier();
	}

	/**
	 * Function isValidHardwareIdentifier
	 * @return  Returns true when the hardwareIdentifier exists and is not invalid.
	 */
	public boolean isValidHardwareIdentifier() {

		// Haal hardwareIdentifier op
		String hardwareIdentifier = getHardwareIdentifier();

			// Als er onverhoopt geen hardwareIdentifier gevonden kon worden, retourneren we false.
			if(hardwareIdentifier == null || hardwareIdentifier.isEmpty()) {
				return false;
			}

			// Any value beginning with "INVALID" is rejected, which includes the fallback returned
			// by getHardwareIdentifier.
			if( hardwareIdentifier.startsWith("INVALID") ) {
				return false;
			}

		return true;
	}

	/**
	 * Function clearCourses
	 */
	public void clearCourses() {
		courses.clear();
	}


	/**
	 * Function clearBpePaymentMethods
	 */
	public void clearBpePaymentMethods() {
		bpePaymentMethods.clear();
	}


	/**
	 * Function clearPaymentMethods
	 */
	public void clearPaymentMethods() {

		paymentMethods.clear();

	}


	/**
	 * Function isForceTerminalRegistration
	 * @return
	 */
	public boolean isForceTerminalRegistration() {
		return forceTerminalRegistration;
	}


	/**
	 * Function setForceTerminalRegistration
	 * @param forceTerminalRegistration
	 */
	public void setForceTerminalRegistration(boolean forceTerminalRegistration) {
		this.forceTerminalRegistration = forceTerminalRegistration;
	}


	/**
	 * Function getUniqueDeviceIdentifier
	 * @return
	 */
	public String getUniqueDeviceIdentifier() {
		return uniqueDeviceIdentifier;
	}


	/**
	 * Function setUniqueDeviceIdentifier
	 * @param uniqueDeviceIdentifier
	 */
	public void setUniqueDeviceIdentifier(String uniqueDeviceIdentifier) {
		this.uniqueDeviceIdentifier = uniqueDeviceIdentifier;
	}


	/**
	 * Function doStelTafelBezetVraag
	 * @return
	 */
	public boolean doStelTafelBezetVraag() {
		return doStelTafelBezetVraag;
	}


	/**
	 * Function setStelTafelBezetVraag
	 * @param stelTafelBezetVraag
	 */
	public void setStelTafelBezetVraag(boolean stelTafelBezetVraag) {
		this.doStelTafelBezetVraag = stelTafelBezetVraag;
	}


	/**
	 * Function doWachtOpServerAfbreekbaar
	 * @return
	 */
	public boolean doWachtOpServerAfbreekbaar() {
		return doWachtOpServerAfbreekbaar;
	}


	/**
	 * Function setWachtOpServerAfbreekbaar
	 * @param doWachtOpServerAfbreekbaar
	 */
	public void setWachtOpServerAfbreekbaar(boolean doWachtOpServerAfbreekbaar) {
		this.doWachtOpServerAfbreekbaar = doWachtOpServerAfbreekbaar;
	}


	/**
	 * Function isExceptionsLog
	 * @return
	 */
	public boolean isExceptionsLog() {
		return doExceptionsLog;
	}


	/**
	 * Function setExceptionsLog
	 * @param doExceptionsLog
	 */
	public void setExceptionsLog(boolean doExceptionsLog) {
		this.doExceptionsLog = doExceptionsLog;
	}


	/**
	 * Function doToonStopwatchPopup
	 * @return
	 */
	public boolean doToonStopwatchPopup() {
		return doToonStopwatchPopup;
	}


	/**
	 * Function setToonStopwatchPopup
	 * @param doToonStopwatchPopup
	 */
	public void setToonStopwatchPopup(boolean doToonStopwatchPopup) {
		this.doToonStopwatchPopup = doToonStopwatchPopup;
	}


	/**
	 * Function doToonBerichten
	 * @return
	 */
	public boolean doToonBerichten() {
		return doToonBerichten;
	}


	/**
	 * Function setToonBerichten
	 * @param doToonBerichten
	 */
	public void setToonBerichten(boolean doToonBerichten) {
		this.doToonBerichten = doToonBerichten;
	}


	/**
	 * Function isMplusApiSSL
	 */
	public boolean isMplusApiSSL() {
		if( isMplusApiSSL ) { // Flag is gezet.
			return true;
		}

		// A hostname beginning with "api." is treated as SSL even when the flag is off.
		if( getMplusApiHostname().startsWith("api.") ) {
			// Een hostname die met "api." begint behandelen we als ssl.
			return true;
		}

		return false;
	}


	/**
	 * Function getMplusApiSSLfingerprint
	 * @return Als we veilig gebruik willen maken van ssl moeten we zeker weten dat we bij de juiste server uitkomen, dat doen we door middel van een fingerprint.
	 */
	public String getMplusApiSSLfingerprint() {
		return mplusApiSSLfingerprint;
	}

	/**
	 * Function getMplusApiHostname
	 * @return
	 */
	public String getMplusApiHostname() {
		// A null hostname reads as "", so the startsWith checks in getMplusApiUrl and
		// isMplusApiSSL never see null.
		return mplusApiHostname == null ? "" : mplusApiHostname;
	}


	/**
	 * Function setMplusApiHostname
	 * @param mplusApiHostname
	 */
	public void setMplusApiHostname(String mplusApiHostname) {
		this.mplusApiHostname = mplusApiHostname.trim();
	}


	/**
	 * Function getMplusApiPort
	 * @return
	 */
	public int getMplusApiPort() {
		return mplusApiPort;
	}


	/**
	 * Function setMplusApiPort
	 * @param mplusApiPort
	 */
	public void setMplusApiPort(int mplusApiPort) {
		this.mplusApiPort = mplusApiPort;
	}


	/**
	 * Function getMplusApiCustomIdent
	 * @return
	 */
    public String getMplusApiCustomIdent() {
		return mplusApiCustomIdent;
	}

	/**
	 * Function setMplusApiCustomIdent
	 * @param mplusApiCustomIdent
	 */
    public void setMplusApiCustomIdent(String mplusApiCustomIdent) {
		this.mplusApiCustomIdent = mplusApiCustomIdent.trim();
	}

	/**
	 * Function getEffectiveMplusApiIdent
	 * Returns:
	 * - mplusApiCustomIdent if it is set, or
	 * - the built-in ident
	 */
	public String getEffectiveMplusApiIdent() {
		// Custom values are trimmed when set, so a custom ident or secret of only spaces becomes
		// empty and the built-in value is used.
		if( !mplusApiCustomIdent.isEmpty() ) {
            return mplusApiCustomIdent;
        }
        return mplusApiIdent;
	}

    /**
	 * Function getMplusApiCustomSecret
	 * @return
	 */
    public String getMplusApiCustomSecret() {
		return mplusApiCustomSecret;
	}

	/**
	 * Function setMplusApiCustomSecret
	 * @param mplusApiCustomSecret
	 */
    public void setMplusApiCustomSecret(String mplusApiCustomSecret) {
		this.mplusApiCustomSecret = mplusApiCustomSecret.trim();
	}

	/**
	 * Function getEffectiveMplusApiSecret
	 * Returns:
	 * - mplusApiCustomSecret if it is set, or
	 * - the built-in secret
	 */
	public String getEffectiveMplusApiSecret() {
		if( !mplusApiCustomSecret.isEmpty() ) {
            return mplusApiCustomSecret;
        }
        return mplusApiSecret;
	}


	/**
	 * Function getMplusApiTimeout
	 * @return
	 */
	public int getMplusApiTimeout() {
		return mplusApiTimeout;
	}


	/**
	 * Function setMplusApiTimeout
	 * @param mplusApiTimeout
	 */
	public void setMplusApiTimeout(int mplusApiTimeout) {
		// The timeout is clamped to the range 10 to 120, so 5 becomes 10 and 300 becomes 120. The
		// default of 30 is already inside the range.
		if( mplusApiTimeout < 10 ) {
			mplusApiTimeout = 10;
		}
		if( mplusApiTimeout > 120 ) {
			mplusApiTimeout = 120;
		}

		this.mplusApiTimeout = mplusApiTimeout;
	}


	/**
	 * Function getMplusApiPath
	 * @return
	 */
	public String getMplusApiPath() {
		return mplusApiPath == null ? "" : mplusApiPath;
	}


	/**
	 * Function setMplusApiPath
	 * @param mplusApiPath
	 */
	public void setMplusApiPath(String mplusApiPath) {
		this.mplusApiPath = mplusApiPath;
	}


	/**
	 * Function setMplusApiVersion
	 * @param major
	 * @param minor
	 * @param patch
	 */
	public void setMplusApiVersion( int major, int minor, int patch ) {
		this.apiVersion = new Version( major, minor, patch );
	}

	/**
	 * Function getMplusApiVersionString
	 * @return
	 */
	public String getMplusApiVersionString() {
		String versionString = "";
		if( apiVersion != null ) {
			versionString = apiVersion.toString();
		}
		return versionString;
	}


	/**
	 * Function getMinSupportedMplusApiVersion
	 * @return
	 */
	public String getMinSupportedMplusApiVersion() {
		return minApiVersion.toString();
	}

    /**
     * Function getMaxSupportedMplusApiVersion
     * @return
     */
    public String getMaxSupportedMplusApiVersion() {
		return maxApiVersion.toString();
	}


	/**
	 * Function setDatabaseVersion
	 * @param major
	 * @param minor
	 * @param patch
	 */
	public void setDatabaseVersion( int major, int minor, int patch ) {
		this.databaseVersion = new Version( major, minor, patch );
	}


	/**
	 * Function getDatabaseVersion
	 * @return
	 */
	public String getDatabaseVersion() {
		String versionString = "";
		if( databaseVersion != null ) {
			versionString = databaseVersion.toString();
		}
		return versionString;
	}


	/**
	 * Function isDatabaseVersionLoaded
	 * @return
	 */
	public boolean isDatabaseVersionLoaded() {
		return this.databaseVersion != null;
	}


	/**
	 * Function setServerDate
	 * @param serverDate
	 */
	public void setServerDate( Date serverDate ) {
		this.serverDate = serverDate;
	}


	/**
	 * Function getServerDate
	 * @return
	 */
	public Date getServerDate() {
		return this.serverDate;
	}


	/**
	 * Function setServiceVersion
	 * @param major
	 * @param minor
	 * @param patch
	 * @param buildNumber
	 */
	public void setServiceVersion(int major, int minor, int patch, int buildNumber) {
		this.serviceVersion = new Version(major, minor, patch);
		this.serviceBuildNumber = buildNumber;
	}


	/**
	 * Function getServiceVersionString
	 * @return
	 */
	public String getServiceVersionString() {
		String versionString = "";
		if( serviceVersion != null ) {
			versionString = serviceVersion.toString();

			// The build number is appended after a dot only when it is positive. The default of -1
			// means no build number.
			if( serviceBuildNumber > 0 ) {
				if( versionString.length() > 1 ) {
					versionString += ".";
				}

				versionString += serviceBuildNumber;
			}
		}
		return versionString;
	}
    
    /**
	 * Function getServiceVersion
	 * @return
	 */
    public Version getServiceVersion() {
        return serviceVersion;
    }

	/**
	 * Function getMinServiceVersion
	 * @return
	 */
	public String getMinServiceVersion() {
		return minServiceVersion != null ? minServiceVersion.toString() : null;
	}


	/**
	 * Function isServiceVersionLoaded
	 * @return
	 */
	public boolean isServiceVersionLoaded() {
		return this.serviceVersion != null;
	}


	/**
	 * Function hasCompatibleMplusApiVersion
	 * @return
	 */
	public boolean hasCompatibleMplusApiVersion() {
        
        // Compatibility needs a service version at or above minServiceVersion and an API version
        // between minApiVersion and maxApiVersion inclusive. A version that is not loaded fails.
        if( this.apiVersion == null || this.serviceVersion == null) {
            return false;
        }
        
		if( this.serviceVersion.compare( minServiceVersion ) < 0 ) {
			return false;
		}

		if( this.apiVersion.compare( minApiVersion ) < 0 ) {
			return false;
		}

		if( this.apiVersion.compare( maxApiVersion ) > 0 ) {
			return false;
		}

		return true;
	}


	/**
	 * Function isMplusApiVersionLoaded
	 * @return
	 */
	public boolean isMplusApiVersionLoaded() {
		return this.apiVersion != null;
	}


	/**
	 * Function isTableInList
	 * @param tafelNr : TableNumber object
	 * function that checks if a table is in our SettingsDatabase. Because sometimes we get an orderArticle with a tablenumber but no table info because the table isn't a table in our SettingsDatabase
	 * @return true if the table exists
	 */
	public boolean isTableInList(TableNumber tafelNr) {
		// Table numbers of 0 or less never count as listed, even if tableList has such a key.
		return tafelNr.getTafelNr() > 0 && tableList.get(tafelNr.getTafelNr()) != null;
	}


	/**
	 * Function showNextToast
	 * Shows the toast which was set to be the next toast with SettingsDatabase->setNextToastMessage()
	 */
	public void showNextToast() { // Shortcut zonder extra toastMessage
		this.showNextToast( null );
	}


	/**
	 * Function showNextToast
	 *
	 * @param toastMessage
	 */
	public void showNextToast( int toastMessage ) { // Shortcut, met controle over eventueel extra toastMessage
		showNextToast( getString(toastMessage), this.applicationContext );
	}


	/**
	 * Function showNextToast
	 *
	 * @param extraToastMessage
	 */
	public void showNextToast( String extraToastMessage ) { // Shortcut, met controle over eventueel extra toastMessage
		showNextToast( extraToastMessage, this.applicationContext );
	}


	/**
	 * Function showNextToast
	 * @param extraToastMessage
	 * @param context
	 */
	public void showNextToast( String extraToastMessage, Context context ) {

		// The pending message and its length are both consumed here, so the next call with no new
		// setNextToastMessage shows only the extra message. For example, extra "A" and pending "B"
		// give "A", then a newline, then "B".
		String toastMessage = this.getNextToastMessage();

		if( !toastMessage.isEmpty() ) { // Er is een toastMessage opgegeven.

			if( extraToastMessage != null && !extraToastMessage.isEmpty() ) { // Plus er is een extraToastMessage opgegeven.

				toastMessage = extraToastMessage + "\n" + toastMessage;
			}

		}
		else{ // Er is geen toastMessage opgegeven.
			toastMessage = extraToastMessage;
		}

		showNextToast( toastMessage, context, this.getNextToastLength() );
	}


	/**
	 * Function showNextToast
	 * @param toastMessage
	 * @param context
	 * @param toastLength	Either Toast.LENGTH_SHORT or Toast.LENGTH_LONG
	 */
	@SuppressLint("ShowToast")
	public void showNextToast( String toastMessage, Context context, int toastLength ) {
        // An empty message returns before cancelToast, so a toast that is already visible stays on
        // screen.
        if(toastMessage == null || toastMessage.isEmpty()) {
            return;
        }

		// Cancel previous toast.
		cancelToast();


		if(context != null) {
			this.toast = Toast.makeText(context, toastMessage, toastLength);
			this.toast.show();
		}



	}


	private boolean SwipeHintHasBeenShown = false;
	public void showSwipeHint(int categoryIndex, int categoryTabCount) {

		// The hint is shown at most once per process. clear and initialize do not reset this flag.
		if(SwipeHintHasBeenShown) {
			return;
		}

		if(categoryTabCount <= 1) {
			return;
		}

		String toastMessage = "";

		// With 3 tabs, index 0 says swipe left, index 1 says swipe either way, and index 2 or any
		// other value says swipe right. A single tab shows nothing.
		if(categoryIndex == 0) { // Links
			toastMessage = getString(R.string.swipe_to_left_for_more_options);
		}
		else if(categoryIndex > 0 && categoryIndex < (categoryTabCount-1) ) { // Midden
			toastMessage = getString(R.string.swipe_to_left_or_right_for_more_options);
		}
		else { // Rechts
			toastMessage = getString(R.string.swipe_to_right_for_more_options);
		}

		showNextToast( toastMessage, this.getApplicationContext(), Toast.LENGTH_SHORT );


		SwipeHintHasBeenShown = true;
	}


	/**
	 * Function cancelToast
	 */
	public void cancelToast() {
		if( this.toast != null ) {
			this.toast.cancel();
		}
	}


	/**
	 * Function addNotification
	 * @param title
	 * @param text
	 */
	public void addNotification( int id, String title, String text ) {
		addNotification( id, title, text, true, true );
	}


	/**
	 * Function addNotification
	 * @param title
	 * @param text
	 */
	public void addNotification( int id, String title, String text, boolean doVibrate, boolean doSound ) {

		if(getApplicationContext() == null) {
			return;
		}

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder( getApplicationContext() );
        mBuilder.setSmallIcon(R.mipmap.mplus_logo);
        mBuilder.setContentTitle( title );

        if( doVibrate ) {
            // Android reads this pattern as alternating off and on times in milliseconds: wait 1
            // s, vibrate 1 s, pause 1 s, vibrate 1 s, pause 1 s.
            mBuilder.setVibrate( new long[] { 1000, 1000, 1000, 1000, 1000 } );
        }

        if( doSound ) {
            mBuilder.setSound ( RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION ) );
        }

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

        bigTextStyle.bigText( text );

        mBuilder.setStyle( bigTextStyle );
        mBuilder.setContentText( text );
		mBuilder.setPriority( Notification.PRIORITY_MAX );

        // Build it.
        Notification note;
        note = mBuilder.build();

        // Issue the notification to the NotificationManager service.
        NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService( Context.NOTIFICATION_SERVICE );
        if( mNotificationManager != null ) {
            // Reusing an id replaces the notification that is already shown with that id.
            mNotificationManager.notify( id, note );
        }

	}

    private boolean doShowTableList = false;

    public boolean isShowTableList() {
		return doShowTableList;
    }
    
    public void setShowTableList( boolean doShowTableList ) {
        this.doShowTableList = doShowTableList;
    }
    
	private int fontsizePercentage = 600;

	public String getDefaultOrderPage() {
		// The stored value is checked again on each read, so anything other than "buttons" or
		// "plu" reads as "buttons".
		setDefaultOrderPage(defaultOrderPage);
		return defaultOrderPage;
	}

	public void setDefaultOrderPage(String defaultOrderPage) {
		if("buttons".equals(defaultOrderPage) || "plu".equals(defaultOrderPage)) {
			this.defaultOrderPage = defaultOrderPage;
		}
		else {
			this.defaultOrderPage = "buttons";
		}
	}

	private HashMap<String, String> mapWordAliases;

	public void setWordAliases(HashMap<String, String> aliases) {
		this.mapWordAliases = aliases;
	}

	public String getWordAlias(String word) {
		if (word != null && !word.equals("") && mapWordAliases != null) {
			// Lookups use the lowercased word, so alias keys must be stored in lowercase. A
			// capital first letter is copied to the replacement, for example "Tafel" with alias
			// "table" gives "Table".
			if (mapWordAliases.containsKey(word.toLowerCase())) {
				String replacement = mapWordAliases.get(word.toLowerCase());
				// An empty or null replacement leaves the original word unchanged.
				if (replacement != null && !replacement.equals("")) {
					// If the first character of the original word was uppercase, we want the first character of the replacement to also be uppercase.
					if(Character.isUpperCase(word.charAt(0))) {
						replacement = replacement.substring(0, 1).toUpperCase() + replacement.substring(1);
					}
					return replacement;
				}
			}
		}
        
        return word;
	}

    // WARNING: everything above this is not ordered and/or grouped!
    
	/**
	 * Function getFontsizePercentage
	 * @return
	 */
	public int getFontsizePercentage() {
		return this.fontsizePercentage;
    }

    /**
	 * Function setFontsizePercentage
	 * @param
	 */
	public void setFontsizePercentage( int percentage ) {
		this.fontsizePercentage = percentage;
	}

	/**
	 * Function setFontsizePercentageByIndex
	 * @param index
	 */
	public void setFontsizePercentageByIndex(int index) {
		// Indexes 0 to 13 map to 25 through 800 percent. Any other index gives 100, which
		// getFontsizePercentageIndex maps back to index 3.
		switch(index) {
			case 0:
				fontsizePercentage = 25;
				break;
			case 1:
				fontsizePercentage = 50;
				break;
			case 2:
				fontsizePercentage = 75;
				break;
			case 3:
				fontsizePercentage = 100;
				break;
			case 4:
				fontsizePercentage = 125;
				break;
			case 5:
				fontsizePercentage = 150;
				break;
			case 6:
				fontsizePercentage = 175;
				break;
			case 7:
				fontsizePercentage = 200;
				break;
			case 8:
				fontsizePercentage = 300;
				break;
			case 9:
				fontsizePercentage = 400;
				break;
			case 10:
				fontsizePercentage = 500;
				break;
			case 11:
				fontsizePercentage = 600;
				break;
			case 12:
				fontsizePercentage = 700;
				break;
			case 13:
				fontsizePercentage = 800;
				break;
			default:
				fontsizePercentage = 100;
		}
    }


    /**
	 * Function getFontsizePercentageIndex
	 * @return
	 */
	public int getFontsizePercentageIndex() {
		int index;
		switch(fontsizePercentage) {
			case 25:
				index = 0;
				break;
			case 50:
				index = 1;
				break;
			case 75:
				index = 2;
				break;
			case 100:
				index = 3;
				break;
			case 125:
				index = 4;
				break;
			case 150:
				index = 5;
				break;
			case 175:
				index = 6;
				break;
			case 200:
				index = 7;
				break;
			case 300:
				index = 8;
				break;
			case 400:
				index = 9;
				break;
			case 500:
				index = 10;
				break;
			case 600:
				index = 11;
				break;
			case 700:
				index = 12;
				break;
			case 800:
				index = 13;
				break;
			default:
				// A percentage outside the table, for example one set through
				// setFontsizePercentage, reads back as index 3, the 100 percent step.
				index = 3;
		}
		return index;
    }

	private int visibleBtnRows = 8;

	/**
	 * Function getVisibleBtnRows
	 * @return
	 */
	public int getVisibleBtnRows() { return this.visibleBtnRows; }

	/**
	 * Function setVisibleBtnRows
	 * @param visibleBtnRows
	 */
	public void setVisibleBtnRows(int visibleBtnRows) { this.visibleBtnRows = visibleBtnRows; }

	/**
	 * Function setVisibleBtnRowsByIndex
	 * @param index
	 */
	public void setVisibleBtnRowsByIndex(int index) {
		// Indexes 0 to 7 map to 3 through 10 rows. Other values give 8 rows, which reads back as
		// index 5.
		switch( index ) {
			case 0:
				visibleBtnRows = 3;
				break;
			case 1:
				visibleBtnRows = 4;
				break;
			case 2:
				visibleBtnRows = 5;
				break;
			case 3:
				visibleBtnRows = 6;
				break;
			case 4:
				visibleBtnRows = 7;
				break;
			case 5:
				visibleBtnRows = 8;
				break;
			case 6:
				visibleBtnRows = 9;
				break;
			case 7:
				visibleBtnRows = 10;
				break;
			default:
				visibleBtnRows = 8;
				break;
		}
	}

	/**
	 * Function getVisibleBtnRowsByIndex
	 * @return
	 */
	public int getVisibleBtnRowsByIndex() {
		int index;
		switch( visibleBtnRows ) {
			case 3:
				index = 0;
				break;
			case 4:
				index = 1;
				break;
			case 5:
				index = 2;
				break;
			case 6:
				index = 3;
				break;
			case 7:
				index = 4;
				break;
			case 8:
				index = 5;
				break;
			case 9:
				index = 6;
				break;
			case 10:
				index = 7;
				break;
			default:
				index = 5;
		}
		return index;
    }

	/**
	 * Function getProgramTitle
	 * @return
	 */
	public String getProgramTitle(Context context, String subTitle) {

		// The title is built once and cached, so later contexts are not used. If the package
		// lookup fails, the title is only the app name.
		if( strProgramTitle.length() == 0 ) {
			strProgramTitle = context.getString( R.string.app_name );
			try {
				PackageInfo pi = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 );
				strProgramTitle = strProgramTitle + " " + pi.versionName;
			} catch( PackageManager.NameNotFoundException e ) {

			}
		}

		String returnValue = strProgramTitle;

		if( subTitle.length() > 0 ) {
			returnValue += ( " - "+ subTitle );
		}

		return returnValue;
	}


	/**
	 * Function isGks
	 * @return
	 */
	public boolean isGks() {
		// Als we nog geen titel hebben gehad, gaan we ervanuit dat we GKS zijn.
		if(strProgramTitle.length() == 0) {
			// A title that has not been built yet counts as GKS.
			return true;
		}

		return strProgramTitle.contains("GKS");
	}

	/**
	 * Function setInterfaceLocked
	 * @param isInterfaceLocked
	 */
	public void setInterfaceLocked( boolean isInterfaceLocked ) {
		this.isInterfaceLocked = isInterfaceLocked;
	}


	/**
	 * Function isInterfaceLocked
	 * @return
	 */
	public boolean isInterfaceLocked() {
		return this.isInterfaceLocked;
	}


	/**
	 * Function tryAndSetAsyncLock
	 * @return
	 */
	public synchronized boolean tryAndSetAsyncLock() {

		// The check and the set happen together under the instance lock, so only one caller can
		// get true. That caller must call clearAsyncLock, otherwise every later attempt returns
		// false.
		if( this.isAsyncLock ) { // Hij staat AAN?
			// Op dit moment mogen we geen request doen.
			return false;
		}
		else{ // Hij staat UIT?
			// We kunnen een request doen, en zullen hem zelf aanzetten.
			this.isAsyncLock = true;
			return true;
		}
	}


	/**
	 * Function clearAsyncLock
	 */
	public synchronized void clearAsyncLock() {
		this.isAsyncLock = false;
	}

	/**
	 * Function setApiConnected
	 * @param val
	 */
	public synchronized void setApiConnected( boolean val ) {

		this.isApiConnected = val;

		// A successful API connection records the current SSID as the last working network.
		// getErrorTitle compares against it later.
		if( val ) { // API connection succeeded

			String currentSSID = getCurrentSSID();
			setLatestSuccessfulSSID(currentSSID);
		}
	}


	/**
	 * Function isApiConnected
	 * @return
	 */
	public synchronized boolean isApiConnected() {
		return this.isApiConnected;
	}


	/**
	 * Function setApiHasTimeout
	 * @param bool
	 */
	public synchronized void setApiHasTimeout( boolean bool ) {
		apiHasTimeout = bool;
	}

	public void setApplicationContext(Context applicationContext) {
		// Only the application context is stored, so no activity is kept alive by this singleton.
		this.applicationContext = applicationContext.getApplicationContext();
	}

	public Context getApplicationContext() {
		return this.applicationContext;
	}

	public boolean isDatabaseConnected() { return isDatabaseConnected; }
	public void setDatabaseConnected(boolean val) { this.isDatabaseConnected = val; }


	// TODO: document!
	private Terminal currentTerminal;
	private SparseArray<Terminal> terminals;
	private SparseArray<WholeTable> tableList;
	private boolean isActiveTerminalsLoaded = false;

	private int timeOut;

	private final Version minApiVersion = new Version(1,0,0);
	private final Version maxApiVersion = new Version(1,0,1);
	private final Version minServiceVersion = new Version(9,0,0);


	private boolean isInitialized = false;

	private ArrayList<Employee> employees;
	private TreeMap<TableNumber, TableInfo> tableInfoList;
	private SparseArray<GroupInfo> groupInfoList;
	private SparseArray<Course> courses;
	private ArrayList<BpePaymentMethod> bpePaymentMethods;
	private ArrayList<PaymentMethod> paymentMethods = new ArrayList<PaymentMethod>();
	private TableNumber currentTableNumber = TableNumber.NULL;
	private TableNumber previousTableNumber = TableNumber.NULL;
	private long currentEmployeeNumber;
	private int highestAllowedTableNr;	

	private boolean isDataBaseFilled        = false;
	private ArrayList<Integer> captionCategoriesSizesList;

	private String nextToastMessage         = "";
	private int    nextToastLength          = Toast.LENGTH_SHORT;
	private boolean forceTerminalRegistration = false;
	private String uniqueDeviceIdentifier   = "";
	private boolean doStelTafelBezetVraag   = false;
	private boolean doWachtOpServerAfbreekbaar = false;
	private boolean doExceptionsLog         = false;
	private boolean doToonStopwatchPopup    = false;
	private boolean doToonBerichten         = false;
	private String serverAddress;
	private int serverPort;
	private int currentCashRegisterNr;
	private String changeSettingsPassword;
	private String mplusApiHostname         = "";
	private int mplusApiPort                = 0;
	private int mplusApiTimeout             = 30;
	private String mplusApiPath             = "";
	private String mplusApiIdent            = "YOUR_API_IDENT";
	private String mplusApiSecret           = "YOUR_API_SECRET";
	private String mplusApiCustomIdent      = "";
	private String mplusApiCustomSecret     = "";
	private Version apiVersion              = null;
	private Version databaseVersion         = null;
	private Date serverDate                 = null;
	private Version serviceVersion          = null;
	private int serviceBuildNumber          = -1;
	private String hardwareIdentifier;
	private TableNumber latestTableNumber   = TableNumber.NULL;
	private String strProgramTitle          = "";
	private boolean isInterfaceLocked        = false;
	private boolean isAsyncLock              = false;
	private boolean isApiConnected           = false;
	private boolean apiHasTimeout            = false;
	private boolean isDatabaseConnected;
	private String latestSuccessfulSSID = null;
	private String defaultOrderPage = "buttons";
	private Exception lastException;
	private String latestReceiptID;

	private Toast toast;

	private Context applicationContext;

	private boolean isMplusApiSSL = false;
	private String mplusApiSSLfingerprint = null; // Als we veilig gebruik willen maken van ssl moeten we zeker weten dat we bij de juiste server uitkomen, dat doen we door middel van een fingerprint.

	private String logStacktraceFilename = "exceptions.log";

	/**
	 * Function logStacktrace
	 * @param ex
	 * @return true if success. False if failure.
	 */
	public boolean logStacktrace( final Exception ex ) {

		Log.e("instance", "logStacktrace", ex );

		if( applicationContext == null ) {
			return false;
		}

		if( isExceptionsLog() == false ) { // Bugmelden is niet AAN.
			return true; // Geen melding nodig.
		}

		// The file is written only when a context is set and the exceptions log is enabled. A
		// disabled log still returns true, and logcat always gets the entry.
		String stacktraceAsString = Log.getStackTraceString( ex );

		try {

			FileOutputStream fos = applicationContext.openFileOutput(logStacktraceFilename, Context.MODE_APPEND);
			try {
			fos.write( stacktraceAsString.getBytes() );
			// The separator is written without a line break. readLogStacktrace turns each
			// separator into blank lines for display.
			fos.write( "==================".getBytes() ); // Maakt het menselijk leesbaarder...
			}
			finally {
				fos.close();
			}
		}
		catch( Exception  e  ) {
			e.printStackTrace();

			return false;
		}

		return true;
	}


	/**
	 * Function clearLogStacktrace
	 * @return
	 */
	public boolean clearLogStacktrace() {

		if( applicationContext == null ) {
			return false;
		}

		try {
			// Opening in MODE_PRIVATE without writing truncates the log file to empty.
			applicationContext.openFileOutput( logStacktraceFilename, Context.MODE_PRIVATE ).close();
			return true;
		}
		catch( Exception e  ) {
			e.printStackTrace();
			return false;
		}
	}


	/**
	 * Function readLogStacktrace
	 * @return
	 */
	public String readLogStacktrace() {

		String logStacktrace = "";

		if( applicationContext == null ) {
			return logStacktrace;
		}

		try{

			FileInputStream fin = applicationContext.openFileInput( logStacktraceFilename );

			try{
				InputStreamReader isr = new InputStreamReader(fin);
				BufferedReader reader = new BufferedReader(isr);
				StringBuilder builder = new StringBuilder();

				String line;
				// readLine drops the line breaks, so the stack lines of one entry run together.
				// Only the separators get breaks back.
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}

				logStacktrace = builder.toString().replaceAll("==================", "\n\n==================\n\n"); // Read the current logged value
			}
			finally{
				fin.close();
			}
		}
		catch( Exception e ){
			e.printStackTrace();
			return "";
		}

		return logStacktrace;
	}


	/**
	 * Function hasLogStacktrace
	 * @return
	 */
	public boolean hasLogStacktrace() {
		String logStacktrace = readLogStacktrace().trim();
		// Whitespace-only content counts as having no log.
		return !logStacktrace.equals("");
	}

	/**
	 * Functions logMistake
	 * @param orderBuffer Log the mistakes which have a new positive amount after clicking on 'nieuwe bestelling'
	 * @return iSuccess
	 */
	public int logMistake( OrderBuffer orderBuffer ) {

		if( orderBuffer == null ) return 0;

		ArrayList<Mistake> mistakeList = null;

		for( ArticleOrdered article : orderBuffer.getArticleOrderedList() ) {

			// Only articles with a positive newly ordered count are logged. Zero and negative
			// counts are skipped.
			if( BigDecimalUtil.isNotZero( article.getNewlyOrderedCount() ) &&
				BigDecimalUtil.moreThanZero( article.getNewlyOrderedCount() )	) {

				Mistake mistake = new Mistake( article, article.getNewlyOrderedCount() );

				if( mistakeList == null ) mistakeList = new ArrayList<Mistake>();

				mistakeList.add( mistake );

			}
		}

		if( mistakeList != null && !mistakeList.isEmpty() ) {
			logMistake( mistakeList );
		}

		// The result is always 0, whatever happened to the mistake log request.
		return 0;
	}


	/**
	 * Function logMistake
	 * @param article
	 * @return bSuccess
	 */
	public boolean logMistake( ArticleOrdered article ) {
		return logMistake( article, BigDecimal.valueOf(1) );
	}

	public boolean logMistake( ArticleOrdered article, BigDecimal quantity ) {

		return logMistake( article.getArticleNumber(),
				quantity,
				article.getPrice( VatMethod.VAT_METHOD_INCLUSIVE ),
				article.getPrice( VatMethod.VAT_METHOD_EXCLUSIVE ) );
	}

	public boolean logMistake( long articleNumber, BigDecimal quantity, BigDecimal priceInclusive, BigDecimal priceExclusive ) {

		Mistake mistake = new Mistake( articleNumber, quantity, priceInclusive, priceExclusive );

		ArrayList<Mistake> mistakeList = new ArrayList<Mistake>();

		mistakeList.add( mistake );

		return logMistake( mistakeList );
	}

	public boolean logMistake( ArrayList<Mistake> mistakeList ) {

		// An empty or null list counts as success and no task is started.
		if( mistakeList == null || mistakeList.isEmpty() ) return true;

		LogMistakeAsyncTask logMistakeAsyncTask = new LogMistakeAsyncTask( mistakeList );

		try{

			// get() blocks the calling thread until the task has finished. Any result other than 0
			// counts as failure.
			int iSuccess = logMistakeAsyncTask.execute().get();

			if( iSuccess != 0 ) return false;

		} catch ( InterruptedException e ) {
			INSTANCE.logStacktrace( e );
			return false;
		} catch ( ExecutionException e ) {
			INSTANCE.logStacktrace( e );
			return false;
		}

		return true;
	}


	/**
	 * Function releaseTable
	 * @param tn
	 * @return
	 */
	public boolean releaseTable(TableNumber tn) {
		ReleaseTableAsyncTask releaseTableAsyncTask = new ReleaseTableAsyncTask( tn );

		try {

			// This blocks until the release task has finished. A result of 0 is the only success.
			int iSuccess = releaseTableAsyncTask.execute().get();

			return iSuccess == 0;

		}
		catch ( InterruptedException e ) {
			INSTANCE.logStacktrace( e );
			return false;
		}
		catch ( ExecutionException e ) {
			INSTANCE.logStacktrace( e );
			return false;
		}
	}

	AlertDialog dlgCancelOnTimeout = null;

	public void setDialogCancelOnTimeout( AlertDialog alert ) {

		dlgCancelOnTimeout = alert;

	}

	long stopwatchStartTime = 0;
	ArrayList<String> stopwatchTimes;

	public void cancelDialogCancelOnTimeout() {

		if( dlgCancelOnTimeout != null ) {
			// The reference is dropped after cancelling, so a second call does nothing.
			dlgCancelOnTimeout.cancel();
			dlgCancelOnTimeout = null;
		}
	}

	public void addStopwatchTime( String message ) {

		// Obtain current time
		long currentTime = System.currentTimeMillis();

		// Each entry records the time since the previous entry, not since the first one. Calls at
		// 1000, 1250 and 1700 ms log "0ms", "250ms" and "450ms".
		if( stopwatchStartTime == 0 ) {
			stopwatchStartTime = currentTime;
		}

		if( stopwatchTimes == null ) {
			stopwatchTimes = new ArrayList<>();
		}

		// Calculate time difference and use it as start of the log line
		long stopwatchTime = currentTime - stopwatchStartTime;

		String strLog = "";
		strLog += stopwatchTime;
		strLog += "ms";
		strLog += " - ";
		strLog += message;

		stopwatchTimes.add( strLog );

		stopwatchStartTime = currentTime;
	}

	public String getAndResetStopwatchTimes() {

		String strTimes = "Nog geen tijden bekend.";

		if( stopwatchTimes != null && !stopwatchTimes.isEmpty() ) {

			// A final "Einde" lap is added before joining, so the last step's duration is
			// included.
			addStopwatchTime( "Einde" );

			strTimes = "";
			for( String time : stopwatchTimes ) {
				strTimes += time;
				strTimes += "\n";
			}
		}

		// Resetting the start time to 0 makes the next addStopwatchTime begin a new series at 0ms.
		stopwatchStartTime = 0;
		if( stopwatchTimes != null ) {
			stopwatchTimes.clear();
		}

		return strTimes;
	}

	public int startStopwatchTimesActivity( Context curContext ) {

		// The result is always 0. Nothing starts unless the stopwatch popup is enabled and a
		// context is available.
		if( doToonStopwatchPopup() == false ) return 0;

		Context context = curContext;

		if( context == null && applicationContext != null ) {
			context = applicationContext;
		}

		if( context == null ) return 0;

		try {

			// Maak de intent waarmee we naar "ExceptionsLogActivity" springen.
			Intent intent = new Intent(context, ExceptionsLogActivity.class);
			intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
			// NEW_TASK is needed when the application context is used, because that context is not
			// an activity.
			intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			// Show the stopwatch times instead of the exceptions log.
			intent.putExtra( "stopwatchTimes", true );

			context.startActivity(intent);

		} catch (Exception e) {
			INSTANCE.logStacktrace(e);
		}

		return 0;
	}

	/**
	 * Function setLatestTableNumber
	 * @param curTableNumber
	 */
	public void setLatestTableNumber( TableNumber curTableNumber ) {

		// Null is stored as TableNumber.NULL, so getLatestTableNumber never returns null.
		if( curTableNumber == null ) {
			curTableNumber = TableNumber.NULL;
		}

		this.latestTableNumber = curTableNumber;
	}


	/**
	 * Function getLatestTableNumber
	 * @return
	 */
	public TableNumber getLatestTableNumber() {
		return this.latestTableNumber;
	}


	volatile Thread checkingForMessagesThread = null;

	/**
	 * Starts a background thread that checks for new messages and stock every 10 seconds.
	 * A previously started thread is stopped first.
	 */
	public void startCheckingForMessagesThread() {

		// Any running poller is stopped and joined first, so only one polling thread exists at a
		// time.
		stopCheckingForMessagesThread();
		// The poller's client is made again from the current server settings.
		soap = null;

		checkingForMessagesThread = new Thread( new Runnable() {

			@Override
			public void run() {

				// The loop ends once stopCheckingForMessagesThread has let go of this thread; its
				// interrupt cuts the sleep below short. The interrupt flag alone is not enough: a
				// successful request commits a preference (the SSID), and commit consumes the flag.
				while( checkingForMessagesThread == Thread.currentThread() ) {
					try {
						// Check for incoming messages

						INSTANCE.checkForNewMessages();

						// Sleep 10 seconds before checking again, unless let go during the check
						if( checkingForMessagesThread != Thread.currentThread() ) break;
						Thread.sleep( 10000 );

					} catch (InterruptedException e) {
						break;
					}
				}
			}
		});

		checkingForMessagesThread.start();
	}

	public void stopCheckingForMessagesThread() {

		Thread thread = checkingForMessagesThread;
		if( thread != null ) {
			checkingForMessagesThread = null;
			thread.interrupt();
			try {
				// join blocks the caller until the polling thread has finished, which can include
				// waiting for a request that is in progress.
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	MplusSoapApi soap = null;
	SharedPreferences settings = null;
	SharedPreferences.Editor settingsEditor = null;

	private void checkForNewMessages() {

		if( this.getApplicationContext() == null ) return;

		if( this.serviceVersion == null ) return;

		// Message polling needs a service version of 3.4.0 or higher. Below that, or while the
		// version is unknown, each poll returns without any request.
		if( this.serviceVersion.compare( new Version( 3, 4, 0 ) ) < 0 ) {
			return;
		}

		try {

			if( soap == null ) {
				soap = MplusSoapApi.create();
			}

			if( settings == null ) {
				settings = this.getApplicationContext().getSharedPreferences( "ServerSettings", Context.MODE_PRIVATE );
			}

			if( settingsEditor == null ) {
				settingsEditor = settings.edit();
			}

			/*
			 * Berichten
			 */

			if( this.doToonBerichten() ) {

				long sinceMessageId = settings.getLong( "sinceMessageId", 0 );

				ArrayList<Message> messages = soap.getMessages( sinceMessageId );

				for( Message message : messages ) {

					if( message.getMessageId() <= 0 ) {
						continue;
					}

					// The cursor ends as the id of the last message in the list with a positive
					// id, and it is saved even when that message has no text. The next poll then
					// asks only for messages after it.
					sinceMessageId = message.getMessageId();

					if( message.getText().length() > 0 ) {
						// The message id is used as the notification id, cast to int. A repeated
						// id replaces the earlier notification instead of adding a second one.
						int id = (int)message.getMessageId();
						this.addNotification(id, message.getTitle(), message.getText());
					}
				}

				settingsEditor.putLong( "sinceMessageId", sinceMessageId );
				settingsEditor.commit();

			}


			/*
			 * Stock
			 */

			if( this.doShowAvailableStock ) {

				// Stock is requested from the id after the last one the repository holds, so each
				// poll only fetches newer changes.
				ArrayList<ArticleStock> stocks = soap.getStock( storedButtonLayout.collectStockArticleNumbers(), stockRepository.lastStockId + 1 );
				stockRepository.updateStocks( stocks );
			}
		}
		catch(Exception ex ) {

			// Silently fail...

		}
	}

	/**
	 * Function getSingleSubTafelNr
	 * @param tableNr Tablenumber.
	 * @return 1 if the table only has one subTable or is unknown. 0 if the table has more than one subTable.
	 */
	public int getSingleSubTafelNr( int tableNr ) {

		WholeTable wholeTable = tableList.get(tableNr);
		if(wholeTable != null) {
			// A whole table with a maximum sub table number of 1 returns 1, and more sub tables
			// return 0. An unknown table also returns 1.
			if(wholeTable.getMaxSubTableNumber() == 1) {
				return 1;
			}
			else {
				return 0;
			}
		}
		else {
			return 1;
		}
	}

	/**
	 * Function getOrderBuffer
	 * Intended to be able to reach the orderbuffer from OrderTabView to display or manipulate saved orders.
	 * @return
	 */
	public OrderBuffer getOrderBuffer() {
		return this.orderBuffer;
	}

	public ButtonLayoutTabGroup storedButtonLayout;


	public String getString( int resId ) {

		if( this.applicationContext != null ) {
			return applicationContext.getString( resId );
		}

		// An empty string is returned while no application context is set.
		return "";
	}


	/**
	 * Terminal keys pack the branch and terminal number into one int, so branch 3, terminal 12
	 * gives 300012. Keys stay unique only while terminal numbers are below 100000 and the product
	 * fits in an int. addTerminal repeats this formula inline, so both must change together.
	 */
	public int getTerminalKey( int branchNumber, int terminalNumber ) {

		return branchNumber * 100000 + terminalNumber;

	}

}
