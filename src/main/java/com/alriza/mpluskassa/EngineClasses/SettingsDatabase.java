/*
 * Keeps the app's shared runtime state for ordering, tables, payments and the API connection in
 * one enum constant, INSTANCE, which every caller reaches statically. initialize() creates the
 * collections once; add methods such as AddEmployee and addTerminal dereference them and throw a
 * NullPointerException if it has not run. Lookup data is loaded through add methods and read back
 * by key or by position, while selection state, pending toast text, version numbers and API
 * settings are plain fields. Several methods block on background tasks through get(), and
 * setCurrentTerminal starts a polling thread that turns new messages into notifications. A Context
 * stored by setContext or the context overloads is needed for file logging, Wi-Fi queries,
 * preferences and notifications.
 */
package com.alriza.mpluskassa.EngineClasses;

import android.app.AlertDialog;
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
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.alriza.mpluskassa.Activities.ExceptionsLogActivity;
import com.alriza.mpluskassa.Activities.LayoutStoreActivity;
import com.alriza.mpluskassa.DataClasses.ArticleGroup;
import com.alriza.mpluskassa.DataClasses.ArticleOrdered;
import com.alriza.mpluskassa.DataClasses.BpePaymentMethod;
import com.alriza.mpluskassa.DataClasses.Course;
import com.alriza.mpluskassa.DataClasses.Customer;
import com.alriza.mpluskassa.DataClasses.Employee;
import com.alriza.mpluskassa.DataClasses.GroupInfo;
import com.alriza.mpluskassa.DataClasses.LayoutMainGroup;
import com.alriza.mpluskassa.DataClasses.LayoutSubGroup;
import com.alriza.mpluskassa.DataClasses.Message;
import com.alriza.mpluskassa.DataClasses.Mistake;
import com.alriza.mpluskassa.DataClasses.MplusArticle;
import com.alriza.mpluskassa.DataClasses.OrderBuffer;
import com.alriza.mpluskassa.DataClasses.PaymentMethod;
import com.alriza.mpluskassa.DataClasses.PreparationGroup;
import com.alriza.mpluskassa.DataClasses.PreparationMethod;
import com.alriza.mpluskassa.DataClasses.StoreButton;
import com.alriza.mpluskassa.DataClasses.Table;
import com.alriza.mpluskassa.DataClasses.TableInfo;
import com.alriza.mpluskassa.DataClasses.TableStatusObject;
import com.alriza.mpluskassa.DataClasses.Terminal;
import com.alriza.mpluskassa.Exceptions.MultiplePLUException;
import com.alriza.mpluskassa.R;
import com.alriza.mpluskassa.SoapObjects.TerminalSettings;
import com.alriza.mpluskassa.SoapObjects.TerminalStatus;
import com.alriza.mpluskassa.SoapObjects.VatMethod;
import com.alriza.mpluskassa.ThreadsAndTasks.GetTableListAsyncTask;
import com.alriza.mpluskassa.ThreadsAndTasks.LogMistakeAsyncTask;
import com.alriza.mpluskassa.ThreadsAndTasks.ReleaseTableAsyncTask;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;

/**
 * An enum with a single constant gives one process-wide instance that the JVM creates lazily and
 * thread-safely; the class's own methods also call through INSTANCE, so there is never a second
 * object whose fields could diverge.
 */
public enum SettingsDatabase
{
    /**
     * The only instance; each field below is therefore global state shared by every screen and
     * thread that touches it.
     */
    INSTANCE;

    /**
     * setCurrentTableNumber moves the old current value into iPreviousTableNumber before storing
     * the new one, so the two together record the last table switch.
     */
    private int iCurrentTableNumber;
    private int iPreviousTableNumber;
    /**
     * Table and group selection exclude each other: selecting a positive group sets the current
     * table to -1, and selecting a positive table sets this to -1.
     */
    private int iCurrentGroup;
    /**
     * isLoggedIn treats any positive value as a logged-in employee; clear() sets it to -1.
     */
    private long lCurrentEmployeeNumber;
    private int iCurrentCashRegisterNr;
    /**
     * Expected to hold two integers separated by a single tab; the two part getters split on that
     * tab and return -1 for anything else, including null.
     */
    private String strLatestReceiptID;
    /**
     * Set to 10000 by initialize(); it is only stored and returned here.
     */
    private int iTimeOut;
    /**
     * Lower and upper bounds of accepted API versions, used by hasCompatibleMplusApiVersion; that
     * method can overwrite the minor and revision bounds while it runs, and the new values stay
     * for later calls.
     */
    private int iMinMplusApiVersionMajorNumber = 1;
    private int iMinMplusApiVersionMinorNumber = 0;
    private int iMinMplusApiVersionRevisionNumber = 0;
    private int iMaxMplusApiVersionMajorNumber = 1;
    private int iMaxMplusApiVersionMinorNumber = 0;
    private int iMaxMplusApiVersionRevisionNumber = 1;
    private boolean MplusApiSSL = false;            // false = http, true = https
    private String MplusApiSLLfingerprint = null;   // Fingerprint to use when using https
    /**
     * An empty or null value makes setMplusApiIP switch UseMplusKS on; getMplusApiIP maps null
     * back to "".
     */
    private String strMplusApiIP = "";
    private int iMplusApiPort = 0;
    /**
     * Seconds; setMplusApiTimeout clamps every stored value to the range 10 to 120.
     */
    private int iMplusApiTimeout = 30;
    private String strMplusApiPath = "";
    /**
     * getMplusApiUrl appends ident and secret as query parameters only when both are non-empty.
     */
    private String strMplusApiIdent = "YOUR_API_IDENT";
    private String strMplusApiSecret = "YOUR_API_SECRET";

    /**
     * Button layout model; most layout methods below delegate to it and some return -1 or null
     * when it is null.
     */
    private LayoutStoreActivity StoredLayout;
    private int iHighestAllowedTableNr;
    private ArrayList<Employee> Employees;
    private OrderBuffer orderBuffer;
    /**
     * Keyed by article group ID, so adding a group with an existing ID replaces the old entry.
     */
    private SparseArray<ArticleGroup> ArticleGroups; //Lijst met artikel en bereidingsgroepen;
    private ArrayList<MplusArticle> Articles; //alle artikelen die in de database staan;
    /**
     * Keyed by branch number * 100000 + terminal number; getTerminalKey and addTerminal must
     * compute the same key.
     */
    private SparseArray<Terminal> Terminals; // alle kassa's/werkplekken
    private SparseArray<Course> Courses; // overzicht gangen
    private ArrayList<BpePaymentMethod> BpePaymentMethods; // overzicht pin en andere zaken die aan de BPE gekoppeld worden
    private ArrayList<PaymentMethod> PaymentMethods; // overzicht betaalmethoden
    private String strServerAddress; //IP adres van de server
    private String strChangeSettingsPassword; // Wachtwoord voor het aanpassen van de instellingen
    private String strAddressServerWhichSupplied;
    private int iServerPort; //Poort van de server waarmee verbinding gemaakt kan worden.
    /**
     * Set by initialize() so that later calls do not recreate the collections; clear() leaves it
     * set.
     */
    private boolean bInitialized = false; //Is de database al geliniseerd
    private boolean bDataBaseFilled = false; // Is de Database vooraf al gevult
    private boolean bActiveTerminalsLoaded = false; // Zijn de actieve terminals opgehaald
    private int iMaxArticleTextLines;
    private int iMaxArticleTextLength;

    private String strNextToastMessage = ""; // Bericht dat getoond moet worden in de nog te maken Toast (N.B. werkt alleen als in de nieuw te maken Toast ook getNextToastMessage wordt aangeroepen)
    /**
     * 0 when no toast is pending; getNextToastLength resets it after each read.
     */
    private int iNextToastLength = 0;

    private boolean UseMplusKS = false;

    private boolean bForceTerminalRegistration = false;

    private String strUniqueDeviceIdentifier = "";

    private boolean bStelTafelBezetVraag = false;

    private boolean bWachtOpServerAfbreekbaar = false;

    private boolean bExceptionsLog = false;

    private boolean bToonStopwatchPopup = false;

    private boolean bToonBerichten = false;

    /**
     * -1 means the part was not reported; the version string builders skip a part whose value is
     * -1.
     */
    private int iMplusApiMajorNumber = -1;
    private int iMplusApiMinorNumber = -1;
    private int iMplusApiRevisionNumber = -1;
    private boolean bMplusApiVersionLoaded = false;

    private int iDatabaseMajorNumber = -1;
    private int iDatabaseMinorNumber = -1;
    private int iDatabaseRevisionNumber = -1;
    private boolean bDatabaseVersionLoaded = false;

    private Date dtServerDate = null;

    private int iServiceMajorNumber = -1;
    private int iServiceMinorNumber = -1;
    private int iServiceRevisionNumber = -1;
    private int iServiceBuildNumber = -1;
    private boolean bServiceVersionLoaded = false;

    private int iLatestTableNumber = 0;

    private boolean bShowTableList = false;

    /**
     * Only the values produced by setFontsizePercentageByIndex round-trip through
     * getFontsizePercentageIndex; any other value reads back as index 3.
     */
    private int fontsizePercentage = 100;   // Percentage. 100 = default

    /**
     * Keyed by table number; index-based getters walk the keys in ascending order.
     */
    private SparseArray<TableInfo> TablesInfo; // Lijsten met open tafels en gegevens daarvan
    /**
     * Keyed by group number, with the same ascending key order for index access.
     */
    private SparseArray<GroupInfo> GroupsInfo; // Lijsten met open groepen en gegevens daarvan
    /**
     * Keyed by table number; a later status for the same table replaces the earlier one.
     */
    private SparseArray<TableStatusObject> TableStatusList;

    private SparseArray<Table> Tables;
    private SparseArray<Customer> CustomerList; //Lijsten met klanten kaarten en gegevens daarvan
    /**
     * Holds up to ten caption lengths, one per category slot 0 to 9; categories are folded into a
     * slot with % 10.
     */
    private ArrayList<Integer> alCaptionCategoriesSizes;
    /**
     * Read-once: getLastException returns the stored exception and clears the field, so a second
     * read gives null.
     */
    private Exception exLastException;
    private int iSelectedMainGroup;
    private int iSelectedSubGroup;
    private int iSelectedTab_ArtScreen;
    /**
     * Default of 8 rows, which is index 5 in the row selector mapping.
     */
    private int visibleBtnRows = 8;

    private Terminal tmCurrentTerminal;

    /**
     * Without a context, file logging, MAC and SSID lookups, preference access and notifications
     * fall back to defaults or do nothing.
     */
    private Context ctxContext;
    /**
     * Cached after the first non-empty lookup; getMacAddress only queries the WifiManager while it
     * is null or empty.
     */
    private String strMacAddress;
    /**
     * In-memory copy of the SSID stored under "LastSuccessfulSSID"; loaded lazily from preferences
     * when null.
     */
    private String strLatestSuccessfulSSID = null;

    /**
     * The last toast shown, kept so that showToast can cancel it before showing a new one.
     */
    private Toast toast;

    private String strProgramTitle = "";

    /**
     * bInterfaceLock is a plain flag, while bAsyncLock is only read and changed inside
     * synchronized methods so that test-and-set is atomic.
     */
    private boolean bInterfaceLock = false;
    private boolean bAsyncLock = false;

    private boolean bApiConnected = false;
    private boolean bApiHasTimeout = false;

    private boolean bGoToOrderOverview = false;

    /**
     * Restricted by setDefaultOrderPage to "buttons" or "plu"; any other value is replaced by
     * "buttons".
     */
    private String defaultOrderPage = "buttons";

    private BigDecimal bdTemporary;

    private boolean bDatabaseConnected;

    /**
     * Name of the file in the app's private file storage that logStacktrace appends to and
     * readLogStacktrace reads.
     */
    private String logStacktraceFilename = "exceptions.log";

    private TerminalSettings TerminalSettings;

    /**
     * Keys are looked up in lower case by getWordAlias, so they must be stored lower case to
     * match.
     */
    private HashMap<String, String> mapWordAliases;

    /**
     * The dialog that cancelDialogCancelOnTimeout closes; it is dropped after one cancel.
     */
    AlertDialog dlgCancelOnTimeout = null;

    /**
     * 0 means no stopwatch run is active; the first addStopwatchTime sets it to the current time.
     */
    long stopwatchStartTime = 0;
    ArrayList<String> stopwatchTimes;

    /**
     * The current polling thread; startCheckingForMessagesThread stops this one before starting
     * another.
     */
    Thread thrCheckingForMessages = null;
    /**
     * These three are created lazily by checkForNewMessages on the polling thread and reused on
     * later rounds.
     */
    MplusSoapDataRetrieverParser mplusSoapDataRetrieverParser = null;
    SharedPreferences spSettings = null;
    SharedPreferences.Editor spSettingsEditor = null;

    /**
     * Creates every collection and resets flags and selection state, but only on the first call;
     * because bInitialized is set only after the collections exist, an exception thrown before
     * that point leaves it false, so the next call tries again.
     */
    public void initialize()
    {
        try
        {
            if (!bInitialized)
            {
                System.out.println("SettingsDatabase->initialize()");

                setDataBaseFilled(false);
                setActiveTerminalsLoaded(false);

                Employees = new ArrayList<Employee>();
                Terminals = new SparseArray<Terminal>();
                Courses = new SparseArray<Course>();
                BpePaymentMethods = new ArrayList<BpePaymentMethod>();
                PaymentMethods = new ArrayList<PaymentMethod>();
                Articles = new ArrayList<MplusArticle>();
                StoredLayout = new LayoutStoreActivity();
                orderBuffer = new OrderBuffer(0);
                ArticleGroups = new SparseArray<ArticleGroup>();
                TablesInfo = new SparseArray<TableInfo>();
                GroupsInfo = new SparseArray<GroupInfo>();

                TableStatusList = new SparseArray<TableStatusObject>();
                Tables = new SparseArray<>();

                CustomerList = new SparseArray<Customer>();
                alCaptionCategoriesSizes = new ArrayList<Integer>(10);
                strAddressServerWhichSupplied = null;
                // The timeout starts at 10000 on every fresh initialization.
                setTimeOut(10000);
                iSelectedSubGroup = 0;

                iSelectedMainGroup = 0;
                iSelectedTab_ArtScreen = 0;

                bInitialized = true;

                tmCurrentTerminal = null;

                bForceTerminalRegistration = false;

                strUniqueDeviceIdentifier = "";

                bStelTafelBezetVraag = false;

                bWachtOpServerAfbreekbaar = false;

                bExceptionsLog = false;

                bToonStopwatchPopup = false;

                bToonBerichten = false;

                bShowTableList = false;

                iLatestTableNumber = 0;
            }
        }
        catch (Exception E)
        {
            // logStacktrace needs a stored context to write anything, so failures here, which can
            // happen before setContext, may go unrecorded.
            INSTANCE.logStacktrace(E);
        }
    }

    /**
     * Reports and prints the initialization flag without changing any state.
     */
    public boolean isInitialized()
    {
        boolean bRc = false;
        if (bInitialized)
        {
            System.out.println("SettingsDatabase->isInitialized(): TRUE");
            bRc = true;
        }
        else
        {
            System.out.println("SettingsDatabase->isInitialized(): FALSE");
            bRc = false;
        }

        return bRc;
    }

    public void logOut()
    {
        lCurrentEmployeeNumber = 1;
    }

    /**
     * A positive employee number counts as logged in; after clear() the number is -1 and this
     * returns false.
     */
    public boolean isLoggedIn()
    {
        return (lCurrentEmployeeNumber > 0);
    }

    public OrderBuffer getOrderBuffer()
    {
        return orderBuffer;
    }

    /**
     * Synchronized on the enum constant, the same monitor used by the async lock and API status
     * methods; returns -1 for null and 0 otherwise, and it does not check for an article number
     * already in the list.
     */
    public synchronized int addArticle(MplusArticle art)
    {
        int iRc = -1;
        if (art != null)
        {
            Articles.add(art);
            iRc = 0;
        }
        return iRc;
    }

    /**
     * Thin delegates to the stored layout; they throw if the layout is null, unlike the methods
     * below that test for null first.
     */
    public int GetMaxButtonRowCount()
    {
        int iRc = 0;
        iRc = StoredLayout.getMaxButtonRowCount();
        return iRc;
    }

    public int GetMaxButtonColumnCount()
    {
        int iRc = 0;
        iRc = StoredLayout.getMaxButtonColumnCount();
        return iRc;
    }

    public int GetMainGroupColumn(int iGroupIndex)
    {
        int iRc = 0;
        iRc = StoredLayout.getLayoutMainGroupColumn(iGroupIndex);
        return iRc;
    }



    /**
     * Negative categories return -1; others are folded to a slot, so category 13 reads slot 3. A
     * slot that was never set makes get throw, which is logged and turns into 0.
     */
    public int iGetMaxCaptionLength(int iCategory)
    {
        int iRc = 0;
        try
        {
            if (iCategory < 0)
            {
                return -1;
            }
            else
            {
                iRc = alCaptionCategoriesSizes.get(iCategory % 10);
            }
        }
        catch (Exception E)
        {
            INSTANCE.logStacktrace(E);
            iRc = 0;
        }
        return iRc;
    }

    /**
     * Returns -1 for a negative category and 0 otherwise, also when the write failed and was only
     * logged; category 12 writes slot 2, and with only slots 0 and 1 present that slot is appended
     * as the third entry.
     */
    public int iSetMaxCaptionLength(int iCategory, int iVal)
    {
        int iRc = 0;
        if (iCategory < 0)
        {
            return -1;
        }
        else
        {
            try
            {
                // An existing slot is replaced. A new slot is appended, so slots must be filled
                // in ascending order from 0, because an index beyond the current size throws and
                // is only logged.
                if (iCategory % 10 < alCaptionCategoriesSizes.size())
                {
                    alCaptionCategoriesSizes.set(iCategory % 10, iVal);
                }
                else
                {
                    alCaptionCategoriesSizes.add(iCategory % 10, iVal);
                }
            }
            catch (Exception E)
            {
                INSTANCE.logStacktrace(E);
            }
        }
        return iRc;
    }

    /**
     * DEPRECATED
     */
    @Deprecated
    public int AddMainGroup(String strMyLabel, int iMyColumn, int iMyRow, int iMyColorNormal, int iMyColorPressed, int iMyColorDown)
    {
        int iRc = 0;
        StoredLayout.addMainGroup(strMyLabel, iMyColumn, iMyRow, iMyColorNormal, iMyColorPressed, iMyColorDown);
        return iRc;
    }

    /**
     * DEPRECATED
     */
    @Deprecated
    public int AddMainGroup(String strMyLabel, int iMyColumn, int iMyRow, int iMyColor)
    {
        // Uses the one colour for the normal, pressed and down states.
        return AddMainGroup(strMyLabel, iMyColumn, iMyRow, iMyColor, iMyColor, iMyColor);
    }

    /**
     * DEPRECATED
     */
    @Deprecated
    public int addSubGroup(int iMainGroupIndex, LayoutSubGroup laSubGroup)
    {
        int iRc = 0;
        if (StoredLayout == null)
        {
            iRc = -1;
        }
        else
        {
            StoredLayout.addSubGroup(iMainGroupIndex, laSubGroup);
        }
        return iRc;
    }

    /**
     * DEPRECATED
     */
    @Deprecated
    public int RemoveSubGroup(int iSubGroupIndex, int iMainGroupIndex)
    {
        int iRc = 0;
        if (StoredLayout == null)
        {
            iRc = -1;
        }
        else
        {
            StoredLayout.removeSubGroup(iMainGroupIndex, iSubGroupIndex);
        }
        return iRc;
    }

    /**
     * DEPRECATED
     */
    @Deprecated
    public int getSubGColumnCount(int iMainGIndex, int iSubGIndex)
    {
        int iRc = 0;
        if (StoredLayout == null)
        {
            iRc = -1;
        }
        else
        {
            iRc = StoredLayout.getSubGroupColumnCount(iMainGIndex, iSubGIndex);
        }
        return iRc;
    }

    /**
     * Returns null when no info is stored for the table number, since SparseArray.get returns null
     * for a missing key.
     */
    public TableInfo getTableInfoByTableNr(int iThisTableNr)
    {
        return TablesInfo.get(iThisTableNr);
    }

    public int ClearTableInfo()
    {
        int iRc =0;
        TablesInfo.clear();
        return iRc;
    }

    /**
     * Returns 0 both when the map is empty and when initialize() has not created it yet.
     */
    public int GetTableInfoCount()
    {
        int iRc =0;
        if (TablesInfo == null )
        {
            iRc = 0;
        }
        else
        {
            iRc = TablesInfo.size();
        }

        return iRc;
    }

    /**
     * Index order follows ascending table numbers, so index 0 is the lowest table number;
     * out-of-range indexes return null.
     */
    public TableInfo GetTableInfoByIndex(int iThisIndex)
    {
        TableInfo ThisTableInfo = null;

        if (iThisIndex >= 0 && iThisIndex < TablesInfo.size())
        {
            ThisTableInfo = TablesInfo.get(TablesInfo.keyAt(iThisIndex));
        }

        return ThisTableInfo;
    }

    /**
     * Stores by the info's own table number, replacing any earlier entry for that table; a null
     * argument throws.
     */
    public void addTableInfo(TableInfo ThisTableInfo)
    {
       TablesInfo.put(ThisTableInfo.getTableNr(), ThisTableInfo);
    }

    /**
     * Returns -1 without a layout, otherwise the row count the layout reports for that subgroup.
     */
    public int getSubGRowCount(int iMainGIndex, int iSubGIndex)
    {
        int iRc = 0;
        if (StoredLayout == null)
        {
            iRc = -1;
        }
        else
        {
            iRc = StoredLayout.getSubGroupRowCount(iMainGIndex, iSubGIndex);
        }
        return iRc;
    }

    /**
     * Loads a stored table's order into the order buffer and always returns 0; a table without
     * stored info is logged and leaves the buffer untouched, and a failure partway through leaves
     * the items added so far in place.
     */
    public int copyTableInfo2OrderBuffer(int iTableNr)
    {
        //Deze methode is bedoelt om de orderbuffer de informatie te geven die Mplus heeft opgestuurd.
        int iRc =0;
        ArticleOrdered art = null;

        try
        {
            TableInfo ThisTableInfo = getTableInfoByTableNr(iTableNr);

            if (ThisTableInfo == null)
            {
                // Thrown only to reach the shared catch block, which logs it.
                throw new Exception("ThisTableInfo == null");
            }

            orderBuffer.setTableInfo(ThisTableInfo);
            orderBuffer.setTableNr(iTableNr);

            int iTotalCount = ThisTableInfo.getOrderedItemsCount();

            for (int iCount = 0; iCount < iTotalCount; iCount++)
            {
                // Counts are changed on the object returned by copy(true), not on the TableInfo
                // entry fetched; for an entry with 3 new items the buffer gets 3 previously
                // ordered and 0 newly ordered.
                art = ThisTableInfo.getOrderedArticleByIndex(iCount).copy(true);
                // Eerder bestelde aantallen gelden als al besteld, niet als nieuw
                art.setPreviouslyOrderedCount(art.getNewlyOrderedCount());
                art.setNewlyOrderedCount(BigDecimal.ZERO);
                orderBuffer.addItemOrdered(art, false);
                // Each item is committed right after it is added, so every copied item counts as
                // already ordered.
                orderBuffer.commit(false);
            }
        }
        catch (Exception E)
        {
            INSTANCE.logStacktrace(E);
        }
        return iRc;
    }

    /**
     * DEPRECATED
     */
    @Deprecated
    public StoreButton GetStoreButton(int iMainGroupIndex, int iSubGroupIndex, int iButtonIndex)
    {
        StoreButton ThisButton = null;
        ThisButton = StoredLayout.getStoreButton(iMainGroupIndex, iSubGroupIndex, iButtonIndex);
        return ThisButton;
    }

    /**
     * DEPRECATED
     */
    @Deprecated
    public int addStoreButton(int iMainGroupIndex, int iSubGroupIndex, StoreButton ThisButton)
    {
        int iRc = 0;
        iRc = StoredLayout.addStoreButton(iMainGroupIndex, iSubGroupIndex, ThisButton);
        return iRc;
    }

    /**
     * DEPRECATED
     */
    @Deprecated
    public StoreButton getButton(int iMainGroupIndex, int iSubGroupIndex, int iButtonIndex)
    {
        StoreButton ThisStoreButton = null;
        if (StoredLayout == null)
        {
            return ThisStoreButton;
        }
        else
        {
            ThisStoreButton = StoredLayout.getButton(iMainGroupIndex, iSubGroupIndex, iButtonIndex);
        }
        return ThisStoreButton;
    }

    /**
     * DEPRECATED
     */
    @Deprecated
    public StoreButton getButton(int iMainGroupIndex, int iSubGroupIndex, int iColumnIndex, int iRowIndex)
    {
        StoreButton ThisStoreButton = null;
        if (StoredLayout == null)
        {
            return ThisStoreButton;
        }
        else
        {
            ThisStoreButton = StoredLayout.getButton(iMainGroupIndex, iSubGroupIndex, iColumnIndex, iRowIndex);
        }
        return ThisStoreButton;
    }

    /**
     * No duplicate check; adding the same employee number twice keeps both, and
     * GetEmployeeByNumber returns the first.
     */
    public void AddEmployee(Employee employee)
    {
        Employees.add(employee);
    }

    /**
     * Negative or too large indexes return null; the long index is cast to int only after the
     * bounds check.
     */
    public Employee GetEmployeeAtIndex(long idx)
    {
        if (idx < 0 || idx >= Employees.size())
        {
            return null;
        }
        else
        {
            return Employees.get((int) idx);
        }
    }

    /**
     * Linear scan that returns the first employee with the number, or null when none matches.
     */
    public Employee GetEmployeeByNumber(long number)
    {
        Employee employee = null;
        for (Employee emp : Employees)
        {
            if (emp.getEmployeeNumber() == number)
            {
                employee = emp;
                break;
            }
        }
        return employee;
    }

    public int getEmployeeCount()
    {
        return Employees.size();
    }

    public long getCurrentEmployeeNumber()
    {
        return lCurrentEmployeeNumber;
    }

    public void setCurrentEmployeeNumber(long lCurrentEmployeeNumber)
    {
        this.lCurrentEmployeeNumber = lCurrentEmployeeNumber;
    }

    /**
     * For branch 2 and terminal 15 the key is 200015; terminal numbers must stay below 100000 for
     * keys of different branches to stay distinct, and a terminal with the same key replaces the
     * earlier one.
     */
    public void addTerminal(Terminal term)
    {
        int key = (term.getBranchNumber() * 100000) + term.getTerminalNumber();
        Terminals.put(key, term);
    }

    /**
     * Picks by position in ascending key order and wraps the index, so with 3 terminals index 4
     * gives position 1; negative indexes and an empty map return null.
     */
    public Terminal getTerminal(int idx)
    {
        Terminal terminal = null;
        if (Terminals != null && idx >= 0 && Terminals.size() > 0)
        {
            int i = idx % Terminals.size();
            terminal = Terminals.get(Terminals.keyAt(i));
        }
        return terminal;
    }

    /**
     * Must match the key formula in addTerminal, or lookups by number miss stored terminals.
     */
    public int getTerminalKey(int iBranchNumber, int iTerminalNumber)
    {
        return (100000 * iBranchNumber) + iTerminalNumber;
    }

    /**
     * Returns the position of the key in key order, or a negative value when no terminal has that
     * key.
     */
    public int getTerminalIndex(int iBranchNumber, int iTerminalNumber)
    {
        int key, idx;

        key = getTerminalKey(iBranchNumber, iTerminalNumber);
        idx = Terminals.indexOfKey(key);
        return idx;
    }

    /**
     * Zero or negative branch or terminal numbers are never looked up and give null.
     */
    public Terminal getTerminalByNr(int iBranchNumber, int iTerminalNumber)
    {
        Terminal terminal = null;
        if (Terminals != null && iBranchNumber > 0 && iTerminalNumber > 0)
        {
            // Zoek in de array
            int key = getTerminalKey(iBranchNumber, iTerminalNumber);
            terminal = Terminals.get(key);
        }
        return terminal;
    }

    /**
     * -1 means initialize() has not run, as opposed to 0 for an empty map.
     */
    public int getTerminalCount()
    {
        if (Terminals != null)
        {
            return Terminals.size();
        } else
        {
            return -1;
        }
    }

    /**
     * Keyed by course number, so a second course with the same number replaces the first.
     */
    public void addCourse(Course course)
    {
        Courses.put(course.getCourseNumber(), course);
    }

    /**
     * Builds a new list in ascending course-number order; adding or removing list entries does not
     * change the map.
     */
    public ArrayList<Course> getCourses()
    {
        ArrayList<Course> courses = new ArrayList<Course>();
        if (Courses != null)
        {
            for (int idx = 0; idx < Courses.size(); idx++)
            {
                courses.add(Courses.valueAt(idx));
            }
        }
        return courses;
    }

    /**
     * Missing courses yield a fresh Course rather than null, so callers can use the result without
     * a null check.
     */
    public Course getCourse(int iCourseNumber)
    {
        if (Courses == null || Courses.indexOfKey(iCourseNumber) < 0)
        {
            return new Course();
        }
        else
        {
            return Courses.get(iCourseNumber);
        }
    }

    public int getCourseCount()
    {
        if (Courses != null)
        {
            return Courses.size();
        } else
        {
            return 0;
        }
    }

    public void addBpePaymentMethod(BpePaymentMethod bpePaymentMethod)
    {
        BpePaymentMethods.add(bpePaymentMethod);
    }

    /**
     * Creates the list on demand, so callers always get a list even before initialize().
     */
    public ArrayList<BpePaymentMethod> getBpePaymentMethods()
    {
        if (BpePaymentMethods == null)
        {
            BpePaymentMethods = new ArrayList<BpePaymentMethod>();
        }
        return BpePaymentMethods;
    }

    /**
     * Falls back to the id itself when no method matches, when the list is missing, or when the id
     * is null.
     */
    public String getBpeDescription(String strBpeId)
    {
        String strBpeDescription = strBpeId;
        if (BpePaymentMethods != null && strBpeId != null)
        {
            for (BpePaymentMethod bpePaymentMethod : BpePaymentMethods)
            {
                if (bpePaymentMethod.getMethod().equals(strBpeId))
                {
                    strBpeDescription = bpePaymentMethod.getDescription();
                    break;
                }
            }
        }
        return strBpeDescription;
    }

    public void addPaymentMethod(PaymentMethod paymentMethod)
    {
        PaymentMethods.add(paymentMethod);
    }

    public ArrayList<PaymentMethod> getPaymentMethods()
    {
        if (PaymentMethods == null)
        {
            PaymentMethods = new ArrayList<PaymentMethod>();
        }
        return PaymentMethods;
    }

    /**
     * Geeft een kopie van de betaalmethoden
     */
    public ArrayList<PaymentMethod> copyPaymentMethods()
    {
        // The new list holds the same PaymentMethod objects; adding or removing entries does not
        // affect the stored list.
        return new ArrayList<PaymentMethod>(PaymentMethods);
    }

    /**
     * Out-of-range indexes and a missing list return null.
     */
    public PaymentMethod getPaymentMethod(int idx)
    {
        if (PaymentMethods == null || idx < 0 || idx >= PaymentMethods.size())
        {
            return null;
        }
        else
        {
            return PaymentMethods.get(idx);
        }
    }

    public int getPaymentMethodCount()
    {
        if (PaymentMethods != null)
        {
            return PaymentMethods.size();
        } else
        {
            return 0;
        }
    }

    public int getArticleCount()
    {
        if (Articles != null)
        {
            return Articles.size();
        } else
        {
            return 0;
        }
    }

    /**
     * Linear scan returning the first article with that number, or null; duplicates are not
     * detected here, unlike the PLU lookup.
     */
    public MplusArticle getArticle(long lArticleNumber)
    {
        if (Articles != null)
        {
            for (int i = 0; i < Articles.size(); i++)
            {
                if (Articles.get(i).getArticleNumber() == lArticleNumber)
                {
                    return Articles.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Zoekt een artikel op PLU
     * Geeft null als er geen artikel met de PLU is gevonden
     *
     * @throws com.alriza.mpluskassa.Exceptions.MultiplePLUException In geval er meer dan 1 artikel met deze PLU wordt gevonden
     */
    public MplusArticle getArticleByPLU(String pluNumber) throws MultiplePLUException
    {
        MplusArticle foundArticle = null;
        if (pluNumber.length() != 0 && Articles != null)
        {
            for (int i = 0; i < Articles.size(); i++)
            {
                MplusArticle article = Articles.get(i);
                if (article.getPluNumber().compareTo(pluNumber) == 0)
                {
                    if (foundArticle != null)
                    {
                        throw new MultiplePLUException();
                    }
                    foundArticle = article;
                }
            }
        }
        return foundArticle;
    }

    public int getCurrentCashRegisterNr()
    {
        return iCurrentCashRegisterNr;
    }

    public void setCurrentCashRegisterNr(int iCurrentCashRegisterNr)
    {
        this.iCurrentCashRegisterNr = iCurrentCashRegisterNr;
    }

    public int getServerPort()
    {
        return iServerPort;
    }

    public void setServerPort(int iServerPort)
    {
        this.iServerPort = iServerPort;
    }
    
    public String getServerAddress()
    {
        return strServerAddress;
    }

    public void setServerAddress(String strServerAddress)
    {
        this.strServerAddress = strServerAddress;
    }

    /**
     * Stores the old current table as previous unless the two are already equal; switching from
     * table 5 to 8 leaves previous 5 and current 8. Any positive table deselects the current
     * group, while 0 or negative values leave the group as it is.
     */
    public void setCurrentTableNumber(int tableNumber)
    {
        if (iCurrentTableNumber != iPreviousTableNumber)
        {
            iPreviousTableNumber = iCurrentTableNumber;
        }
        if (tableNumber > 0)
        {
            iCurrentGroup = -1;
        }
        this.iCurrentTableNumber = tableNumber;
    }

    public int getCurrentTableNumber()
    {
        return iCurrentTableNumber;
    }

    public int getPreviousTableNumber()
    {
        return iPreviousTableNumber;
    }

    /**
     * Looks the employee up by the current number on every call, so it returns null when that
     * number has no employee.
     */
    public Employee getCurrentEmployee()
    {
        return GetEmployeeByNumber(getCurrentEmployeeNumber());
    }

    public void setChangeSettingsPassword(String strThis)
    {
        strChangeSettingsPassword = strThis;
    }

    public String getChangeSettingsPassword()
    {
        return strChangeSettingsPassword;
    }

    public String getAddressServerWhichSupplied()
    {
        return strAddressServerWhichSupplied;
    }

    public void setAddressServerWhichSupplied(String strAddressServerWhichSupplied)
    {
        this.strAddressServerWhichSupplied = strAddressServerWhichSupplied;
    }

    /**
     * Replaces any group with the same ID and always returns 0.
     */
    public int addArticleGroup(ArticleGroup ThisArticleGroup)
    {
        int iRc = 0;
        ArticleGroups.put(ThisArticleGroup.GetiArticleGroupID(), ThisArticleGroup);
        return iRc;
    }

    /**
     * Index order follows ascending group IDs; out-of-range indexes give null.
     */
    public ArticleGroup GetArticleGroupByIndex(int iIndex)
    {
        ArticleGroup thisArticleGroup = null;

        if (iIndex < 0 || iIndex >= ArticleGroups.size())
        {
            thisArticleGroup = null;
        }
        else
        {
            thisArticleGroup = ArticleGroups.get(ArticleGroups.keyAt(iIndex));
        }
        return thisArticleGroup;
    }

    public ArticleGroup GetArticleGroupByGroupNr(int iGroupNr)
    {
        return ArticleGroups.get(iGroupNr);
    }

    public int GetHighestAllowedTableNr()
    {
        return iHighestAllowedTableNr;
    }

    public void setHighestAllowedTableNr(int iHighestAllowedTableNr)
    {
        this.iHighestAllowedTableNr = iHighestAllowedTableNr;
    }

    /**
     * An out-of-range index is turned into an exception so that it is logged before null is
     * returned.
     */
    public GroupInfo getGroupInfoByIndex(int iGroupIndex)
    {
        GroupInfo thisGroupInfo = null;
        try
        {
            if (iGroupIndex < 0 || iGroupIndex >= GroupsInfo.size())
            {
                throw new Exception("");
            }
            thisGroupInfo = GroupsInfo.get(GroupsInfo.keyAt(iGroupIndex));
        }
        catch (Exception E)
        {
            INSTANCE.logStacktrace(E);
            thisGroupInfo = null;
        }
        return thisGroupInfo;
    }

    public int clearGroupsInfo()
    {
        int iRc = 0;
        GroupsInfo.clear();
        return iRc;
    }

    public GroupInfo getGroupInfoByGroupNr(int iGroupNr)
    {
        GroupInfo thisGroupInfo = null;
        try
        {
            thisGroupInfo = GroupsInfo.get(iGroupNr);
        }
        catch (Exception E)
        {
            INSTANCE.logStacktrace(E);
            thisGroupInfo = null;
        }
        return thisGroupInfo;
    }

    /**
     * Returns -1 for null; otherwise stores by group number, replacing an earlier entry, and
     * returns 0.
     */
    public int addGroupInfo(GroupInfo ThisGroupInfo)
    {
        int iRc = 0;
        if (ThisGroupInfo == null)
        {
            iRc = -1;
        }
        else
        {
            GroupsInfo.put(ThisGroupInfo.getiGroupNr(), ThisGroupInfo);
        }
        return iRc;
    }

    public int getCurrentGroup()
    {
        return iCurrentGroup;
    }

    /**
     * A positive group deselects the current table by setting it to -1; 0 or negative values leave
     * the table unchanged.
     */
    public void setCurrentGroup(int iCurrentGroup)
    {
        if (iCurrentGroup > 0)
        {
            iCurrentTableNumber = -1;
        }
        this.iCurrentGroup = iCurrentGroup;
    }

    public int getMaxArticleTextLines()
    {
        return iMaxArticleTextLines;
    }

    public void setMaxArticleTextLines(int iMaxArticleTextLines)
    {
        this.iMaxArticleTextLines = iMaxArticleTextLines;
    }

    public int getMaxArticleTextLength()
    {
        return iMaxArticleTextLength;
    }

    public void setMaxArticleTextLength(int iMaxArticleTextLength)
    {
        this.iMaxArticleTextLength = iMaxArticleTextLength;
    }

    /**
     * Layout errors, including a null layout, are logged and reported as -1.
     */
    public int getStoreButtonCount(int iMainGroupIndex, int iSubGroupIndex)
    {
        int iRc = -1;
        try
        {
            iRc = StoredLayout.getStoreButtonCount(iMainGroupIndex, iSubGroupIndex);
        }
        catch (Exception E)
        {
            INSTANCE.logStacktrace(E);
            iRc = -1;
        }
        return iRc;
    }

    public int getSelectedMainGroup()
    {
        return iSelectedMainGroup;
    }

    public void setSelectedMainGroup(int iSelectedMainGroup)
    {
        this.iSelectedMainGroup = iSelectedMainGroup;
    }

    public int getSelectedSubGroup()
    {
        return iSelectedSubGroup;
    }

    /**
     * Also pushes the subgroup into the layout object of the currently selected main group, so the
     * main group must be selected first; resetToDefaultGroups keeps that order.
     */
    public void setSelectedSubGroup(int iSelectedSubGroup)
    {
        this.iSelectedSubGroup = iSelectedSubGroup;

        LayoutMainGroup laMainGroup = INSTANCE.getStoredLayout().getMainGroup(INSTANCE.getSelectedMainGroup());
        if (laMainGroup != null)
        {
            laMainGroup.setSelectedSubGroup(iSelectedSubGroup);
        }
    }

    /**
     * Only defaults above -1 are applied, main group before subgroup so that the subgroup lands in
     * the right main group.
     */
    public void resetToDefaultGroups()
    {
        if (StoredLayout != null)
        {
            if (StoredLayout.getDefaultMainGroup() > -1)
            {
                INSTANCE.setSelectedMainGroup(StoredLayout.getDefaultMainGroup());
            }
            if (StoredLayout.getDefaultSubGroup() > -1)
            {
                INSTANCE.setSelectedSubGroup(StoredLayout.getDefaultSubGroup());
            }
        }
    }

    public int getSelectedTabArtScreen()
    {
        return iSelectedTab_ArtScreen;
    }

    /**
     * Resets session and order data to a logged-out state, but Terminals, Courses, payment
     * methods, Tables, TableStatusList and customers are kept; they have their own clear methods.
     * bInitialized stays true, so initialize() will not recreate anything afterwards.
     */
    public void clear()
    {
        try
        {
            Employees.clear();
            Articles.clear();
            StoredLayout.Clear();
            orderBuffer.clearOrderBuff();
            iCurrentTableNumber=-1;
            iCurrentGroup = -1;
            iHighestAllowedTableNr = 0;
            lCurrentEmployeeNumber = -1;
            setLatestReceiptID(null);
            ArticleGroups.clear();
            TablesInfo.clear();
            GroupsInfo.clear();
            setDataBaseFilled(false);
            iSelectedMainGroup = -1;
            iSelectedSubGroup = -1;
            tmCurrentTerminal = null;
            bMplusApiVersionLoaded = false;
        }
        catch (Exception E)
        {
            INSTANCE.logStacktrace(E);
        }
    }

    public void setSelectedTab_ArtScreen(int iSelectedTab_ArtScreen)
    {
        this.iSelectedTab_ArtScreen = iSelectedTab_ArtScreen;
    }

    public boolean isDataBaseFilled()
    {
        return bDataBaseFilled;
    }

    public void setDataBaseFilled(boolean bDataBaseFilled)
    {
        this.bDataBaseFilled = bDataBaseFilled;
    }

    public int setOrderBuffer(OrderBuffer orderBuffer)
    {
        int iRc = 0;
        if (orderBuffer == null)
        {
            iRc = -1;
        }
        else
        {
            this.orderBuffer = orderBuffer;
        }
        return iRc;
    }

    public String getLatestReceiptID()
    {
        return strLatestReceiptID;
    }

    public void setLatestReceiptID(String strLatestReceiptID)
    {
        this.strLatestReceiptID = strLatestReceiptID;
    }

    /**
     * Parses the first tab-separated part; "12\t345" gives 12 here and 345 from
     * getLatestReceiptID_nrPart. The -1 limit keeps empty trailing parts, so "12\t" still splits
     * into two parts and fails only at the number parse; any failure is logged and returns -1.
     */
    public int iGetlatestReceiptID_yearPart()
    {
        int iRc = -1;
        try
        {
            if (strLatestReceiptID == null)
            {
                throw new Exception();
            }
            else
            {
                String[] arrStrParts = strLatestReceiptID.split("\t", -1);
                if (arrStrParts.length != 2)
                {
                    throw new Exception();
                }
                else
                {
                    iRc = Integer.parseInt(arrStrParts[0]);
                }
            }
        }
        catch (Exception E)
        {
            INSTANCE.logStacktrace(E);
            iRc = -1;
        }
        return iRc;
    }

    /**
     * Same parsing as the year part, taking the second field; null, a part count other than two,
     * or a non-numeric part returns -1.
     */
    public int getLatestReceiptID_nrPart()
    {
        int iRc = -1;
        try
        {
            if (strLatestReceiptID == null)
            {
                throw new Exception();
            }
            else
            {
                String[] arrStrParts = strLatestReceiptID.split("\t", -1);
                if (arrStrParts.length != 2)
                {
                    throw new Exception();
                }
                else
                {
                    iRc = Integer.parseInt(arrStrParts[1]);
                }
            }
        }
        catch (Exception E)
        {
            INSTANCE.logStacktrace(E);
            iRc = -1;
        }
        return iRc;
    }

    /**
     * Uses the article's own preparation groups when it has any, otherwise those of its turnover
     * article group; an unknown article or group throws inside the try and is logged as null.
     */
    public PreparationMethod GetPreparationMethod_Belonging_2Article_ByIndex(long lArticleNumber, int iPrepGroupIndex, int iPrepMethodIndex)
    {
        PreparationMethod ThisPrepMethod = null;
        try
        {
            MplusArticle ThisArticle = getArticle(lArticleNumber);

            if (ThisArticle.getPreparationGroupsCount() <= 0)
            {
                ArticleGroup thisArticleGroup = INSTANCE.GetArticleGroupByGroupNr(ThisArticle.getTurnoverGroup());
                PreparationGroup ThisPreparationGroup = thisArticleGroup.GetPreparationGroupByIndex(iPrepGroupIndex);
                if (ThisPreparationGroup != null)
                {
                    ThisPrepMethod = ThisPreparationGroup.getPreparationMethodByIndex(iPrepMethodIndex);
                }
            }
            else
            {
                PreparationGroup ThisPreparationGroup = ThisArticle.getPreparationGroupByIndex(iPrepGroupIndex);
                if (ThisPreparationGroup != null)
                {
                    ThisPrepMethod = ThisPreparationGroup.getPreparationMethodByIndex(iPrepMethodIndex);
                }
            }
        }
        catch (Exception E)
        {
            INSTANCE.logStacktrace(E);
            ThisPrepMethod = null;
        }
        return ThisPrepMethod;
    }


    public int getTimeOut()
    {
        return iTimeOut;
    }

    public void setTimeOut(int iTimeOut)
    {
        this.iTimeOut = iTimeOut;
    }

    /**
     * Keyed by table number; a null argument throws inside the try and is only logged.
     */
    public void addTableStatus(TableStatusObject thisTableStatusObject)
    {
        try
        {
            TableStatusList.put(thisTableStatusObject.getTableNr(), thisTableStatusObject);
        }
        catch (Exception E)
        {
            INSTANCE.logStacktrace(E);
        }
    }

    public TableStatusObject getTableStatus(int iTableNr)
    {
        TableStatusObject ThisTableStatusObject = null;
        try
        {
            ThisTableStatusObject = TableStatusList.get(iTableNr);
        }
        catch (Exception E)
        {
            INSTANCE.logStacktrace(E);
            ThisTableStatusObject = null;
        }
        return ThisTableStatusObject;
    }

    /**
     * Index order follows ascending table numbers; errors from the index are logged and give null.
     */
    public TableStatusObject getTableStatusByIndex(int iIndex)
    {
        TableStatusObject ThisTableStatusObject = null;
        try
        {
            ThisTableStatusObject = TableStatusList.get(TableStatusList.keyAt(iIndex));
        }
        catch (Exception E)
        {
            INSTANCE.logStacktrace(E);
            ThisTableStatusObject = null;
        }
        return ThisTableStatusObject;
    }

    /**
     * Returns -1 only when the list does not exist yet.
     */
    public int getTableStatusCount()
    {
        int iRc = 0;
        try
        {
            iRc = TableStatusList.size();
        }
        catch (Exception E)
        {
            INSTANCE.logStacktrace(E);
            iRc = -1;
        }
        return iRc;
    }

    public int clearTableStatusList()
    {
        int iRc = 0;
        try
        {
            TableStatusList.clear();
        }
        catch (Exception E)
        {
            INSTANCE.logStacktrace(E);
            iRc = -1;
        }
        return iRc;
    }

    public void addTable(Table table)
    {
        Tables.put(table.getNumber(), table);
    }

    /**
     * A missing table number returns null from SparseArray.get; a new Table is returned only when
     * the map itself does not exist.
     */
    public Table getTable(int iNumber)
    {
        if (Tables != null)
        {
            return Tables.get(iNumber);
        } else
        {
            return new Table();
        }
    }

    /**
     * Missing values are replaced by a new Table so that callers never receive null.
     */
    public Table getTableByIdx(int i)
    {
        Table t = null;
        if (Tables != null)
        {
            t = Tables.valueAt(i);
        }
        if (t == null)
        {
            t = new Table();
        }

        return t;
    }

    /**
     * When no tables are stored it runs GetTableListAsyncTask and blocks the calling thread until
     * the task ends, then builds the list from whatever Tables holds, in ascending table-number
     * order; task failures are logged and give an empty list.
     */
    public ArrayList<Table> getTables()
    {
        ArrayList<Table> tables = new ArrayList<Table>();
        if (Tables == null || Tables.size() == 0)
        {
            GetTableListAsyncTask tsk = new GetTableListAsyncTask();
            try
            {
                tsk.execute().get();
            }
            catch (InterruptedException e)
            {
                logStacktrace(e);
            }
            catch (ExecutionException e)
            {
                logStacktrace(e);
            }
        }
        if (Tables != null)
        {
            for (int i = 0; i < Tables.size(); i++)
            {
                tables.add(Tables.valueAt(i));
            }
        }
        return tables;
    }

    public int getTablesCount()
    {
        if (Tables != null)
        {
            return Tables.size();
        } else
        {
            return 0;
        }
    }

    public void clearTables()
    {
        Tables.clear();
    }

    /**
     * Keyed by customer ID, replacing an earlier entry; errors such as a null customer are logged
     * and return -1.
     */
    public int AddCustomer(Customer ThisCustomer)
    {
        int iRc = 0;
        try
        {
            CustomerList.put(ThisCustomer.getiID(), ThisCustomer);
        }
        catch (Exception E)
        {
            INSTANCE.logStacktrace(E);
            iRc = -1;
        }
        return iRc;
    }

    /**
     * Out-of-range indexes are logged as exceptions and return null.
     */
    public Customer GetCustomerByIndex(int iIndex)
    {
        Customer ThisCustomer = null;
        try
        {
            if (iIndex < 0 || iIndex >= CustomerList.size())
            {
                throw new Exception();
            }
            ThisCustomer = CustomerList.get(CustomerList.keyAt(iIndex));
        }
        catch (Exception E)
        {
            INSTANCE.logStacktrace(E);
            ThisCustomer = null;
        }
        return ThisCustomer;
    }

    public Customer GetCustomerByCustNr(int iCustomerNr)
    {
        Customer ThisCustomer = null;
        try
        {
            ThisCustomer = CustomerList.get(iCustomerNr);
        }
        catch (Exception E)
        {
            INSTANCE.logStacktrace(E);
            ThisCustomer = null;
        }
        return ThisCustomer;
    }

    public boolean useMplusKS()
    {
        return UseMplusKS;
    }

    public void setUseMplusKS(boolean useMplusKS)
    {
        UseMplusKS = useMplusKS;
    }

    public String getMplusApiUrl()
    {
        String strMplusApiUrl = "";

        if (!getMplusApiIP().startsWith("http://") && !getMplusApiIP().startsWith("https://"))
        {
            if (isMplusApiSSL())
            {
                strMplusApiUrl += "https://";
            }
            else
            {
                strMplusApiUrl += "http://";
            }
        }

        strMplusApiUrl += getMplusApiIP();

        if (getMplusApiPort() > 0)
        {
            strMplusApiUrl += ":";
            strMplusApiUrl += getMplusApiPort();
        }

        String strMplusApiPath = getMplusApiPath();
        if (strMplusApiPath.length() > 0)
        {
            if (!strMplusApiPath.startsWith("/"))
            {
                strMplusApiUrl += "/";
            }
            strMplusApiUrl += strMplusApiPath;
        }

        // The slash before the query is added only when the URL does not already end with one.
        if (strMplusApiIdent.length() > 0 && strMplusApiSecret.length() > 0)
        {
            if (!strMplusApiUrl.endsWith("/"))
            {
                strMplusApiUrl += "/";
            }
            strMplusApiUrl += "?ident="+strMplusApiIdent;
            strMplusApiUrl += "&secret="+strMplusApiSecret;
        }

        return strMplusApiUrl;
    }

    public LayoutStoreActivity getStoredLayout()
    {
        return StoredLayout;
    }

    /**
     * Read-once: the stored exception is cleared so that the same error is not reported twice.
     */
    public Exception getLastException()
    {
        Exception exReturn = exLastException;
        exLastException = null;
        return exReturn;
    }

    public void setLastException(Exception exLastException)
    {
        this.exLastException = exLastException;
    }

    /**
     * Consumes the pending message: it is reset to "" before returning, and null is returned as
     * "".
     */
    public String getNextToastMessage()
    {
        String msg = strNextToastMessage;
        strNextToastMessage = "";
        if (msg == null)
        {
            msg = "";
        }
        return msg;
    }

    /**
     * Consumes the pending length, resetting it to 0, and maps anything other than long or short
     * to short.
     */
    public int getNextToastLength()
    {
        int length = iNextToastLength;
        iNextToastLength = 0;

        if (length != Toast.LENGTH_LONG && length != Toast.LENGTH_SHORT)
        {
            // If no valid length is set default to SHORT
            length = Toast.LENGTH_SHORT;
        }

        return length;
    }

    public void setNextToastMessage(String strNextToastMessage)
    {
        setNextToastMessage(strNextToastMessage, Toast.LENGTH_SHORT);
    }

    /**
     * An empty message clears any pending toast instead of storing it; a non-empty one replaces
     * the earlier pending message.
     */
    public void setNextToastMessage(String strNextToastMessage, int length)
    {
        if (length != Toast.LENGTH_LONG && length != Toast.LENGTH_SHORT)
        {
            // If no valid length is set default to SHORT
            length = Toast.LENGTH_SHORT;
        }

        if (strNextToastMessage.length() > 0)
        {
            this.strNextToastMessage = strNextToastMessage;
            iNextToastLength = length;
        }
        else
        {
            this.strNextToastMessage = "";
            iNextToastLength = 0;
        }
    }

    public Terminal getCurrentTerminal()
    {
        return tmCurrentTerminal;
    }

    /**
     * A non-null terminal starts a new polling thread, replacing any running one; setting null
     * leaves an existing thread running.
     */
    public void setCurrentTerminal(Terminal tmCurrentTerminal)
    {
        this.tmCurrentTerminal = tmCurrentTerminal;

        // Eventueel threaden tbv het controleren op nieuwe berichten opstarten
        if(this.tmCurrentTerminal != null)
        {
            startCheckingForMessagesThread();
        }
    }

    public boolean isActiveTerminalsLoaded()
    {
        return bActiveTerminalsLoaded;
    }

    public void setActiveTerminalsLoaded(boolean bActiveTerminalsLoaded)
    {
        this.bActiveTerminalsLoaded = bActiveTerminalsLoaded;
    }

    /**
     * Element 0 is "-", followed by one entry per terminal in ascending key order, such as "[B]
     * F1W3 Bar" for a terminal with registered status and a "[V]" prefix for every other status.
     */
    public String[] getTerminalsArray()
    {
        String[] terminals = new String[Terminals.size() + 1];

        // Eerste toevoegen
        terminals[0] = "-";

        // Daarna tooevoegen
        if (Terminals != null)
        {
            for (int i = 0; i < Terminals.size(); i++)
            {
                int key = Terminals.keyAt(i);
                Terminal term = Terminals.get(key);

                terminals[i+1] = (term.getTerminalStatus().GetTerminalStatusType() == TerminalStatus.TerminalStatusTypes.TERMINAL_STATUS_REGISTERED ? "[B] " : "[V] ") + "F" + term.getBranchNumber() + "W" + term.getTerminalNumber() + " " + term.getTerminalName();
                terminals[i+1] = terminals[i+1].trim();
            }
        }

        return terminals;
    }

    /**
     * Also resets the loaded flag, so the active terminals are fetched again on the next load.
     */
    public void clearTerminals()
    {
        Terminals.clear();
        setActiveTerminalsLoaded(false);
    }

    /**
     * Stores the context only when none is stored yet; a later context never replaces the first
     * one here.
     */
    public String getMacAddress(Context context)
    {
        if (context != null && ctxContext == null)
        {
            ctxContext = context;
        }
        return getMacAddress();
    }

    /**
     * Queries the WifiManager only while nothing is cached, and returns "INVALID" when there is no
     * context or no address, which isValidMacAddress recognises by that prefix.
     */
    public String getMacAddress()
    {
        if (strMacAddress == null || strMacAddress.length() == 0)
        {
            if (ctxContext != null)
            {
                WifiManager manager = (WifiManager) ctxContext.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = manager.getConnectionInfo();
                strMacAddress = info.getMacAddress();
            }
            else
            {
                strMacAddress = null;
            }
        }
        return (strMacAddress != null && strMacAddress.length() != 0 ? strMacAddress : "INVALID");
    }

    /**
     * Without a context it assumes a connection, so callers are not blocked before setContext.
     */
    public boolean isWifiConnected()
    {
        // Zonder context wordt aangenomen dat er verbinding is
        boolean bRc = true;
        if (ctxContext != null)
        {
            ConnectivityManager manager = (ConnectivityManager) ctxContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (!info.isConnected())
            {
                bRc = false;
            }
        }
        return bRc;
    }

    /**
     * If either SSID is unknown the device counts as connected; only two known, different SSIDs
     * return false.
     */
    public boolean isConnectedToSuccessfulSSID()
    {
        String strCurrentSSID = getCurrentSSID();
        String strLatestSuccessfulSSID = GetLatestSuccessfulSSID();
        boolean bConnected;

        if (strCurrentSSID == null || strLatestSuccessfulSSID == null)
        {
            bConnected = true;
        }
        else if(strCurrentSSID.equals(strLatestSuccessfulSSID))
        {
            bConnected = true;
        }
        else
        {
            bConnected = false;
        }

        return bConnected;
    }

    /**
     * Returns the SSID in the form the WifiManager reports it, the same form that setApiConnected
     * stores, so the two compare consistently; null without a context.
     */
    public String getCurrentSSID()
    {
        String strCurrentSSID = null;
        if(ctxContext != null)
        {
            WifiManager manager = (WifiManager) ctxContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager.getConnectionInfo();
            strCurrentSSID = info.getSSID();
        }

        return strCurrentSSID;
    }

    /**
     * Loads the value once from the "GeneralSettings" preferences (mode 0 is private) and keeps it
     * cached afterwards.
     */
    public String GetLatestSuccessfulSSID()
    {
        if(strLatestSuccessfulSSID == null && ctxContext != null)
        {
            SharedPreferences spSettings = ctxContext.getSharedPreferences("GeneralSettings", 0);
            if(spSettings != null)
            {
                strLatestSuccessfulSSID = spSettings.getString("LastSuccessfulSSID", null);
            }
        }

        return strLatestSuccessfulSSID;
    }

    /**
     * A null value updates only the in-memory copy; non-null values are also written to
     * preferences and committed synchronously.
     */
    public void SetLatestSuccessfulSSID(String strLatestSuccessfulSSID)
    {
        this.strLatestSuccessfulSSID = strLatestSuccessfulSSID;

        if(this.strLatestSuccessfulSSID != null && ctxContext != null)
        {
            SharedPreferences spSettings = ctxContext.getSharedPreferences("GeneralSettings", 0);
            if(spSettings != null)
            {
                SharedPreferences.Editor spSettingsEditor = spSettings.edit();
                if(spSettingsEditor != null)
                {
                    spSettingsEditor.putString("LastSuccessfulSSID", this.strLatestSuccessfulSSID);
                    spSettingsEditor.commit();
                }
            }
        }
    }

    public boolean isValidMacAddress(Context context)
    {
        if (context != null && ctxContext == null)
        {
            ctxContext = context;
        }
        return isValidMacAddress();
    }

    /**
     * False for null, empty and any value starting with "INVALID", the fallback returned by
     * getMacAddress.
     */
    public boolean isValidMacAddress()
    {
        String strMacAddress = getMacAddress();
        return (strMacAddress != null && strMacAddress.length() > 0) && !strMacAddress.startsWith("INVALID");
    }

    public void clearCourses()
    {
        Courses.clear();
    }

    public void clearBpePaymentMethods()
    {
        BpePaymentMethods.clear();
    }

    public void clearPaymentMethods()
    {
        PaymentMethods.clear();
    }

    public boolean isForceTerminalRegistration()
    {
        return bForceTerminalRegistration;
    }

    public void setForceTerminalRegistration(boolean bForceTerminalRegistration)
    {
        this.bForceTerminalRegistration = bForceTerminalRegistration;
    }

    public String getUniqueDeviceIdentifier()
    {
        return strUniqueDeviceIdentifier;
    }

    public void setUniqueDeviceIdentifier(String strUniqueDeviceIdentifier)
    {
        this.strUniqueDeviceIdentifier = strUniqueDeviceIdentifier;
    }

    public boolean isStelTafelBezetVraag()
    {
        return bStelTafelBezetVraag;
    }

    public void setStelTafelBezetVraag(boolean bStelTafelBezetVraag)
    {
        this.bStelTafelBezetVraag = bStelTafelBezetVraag;
    }

    public boolean isWachtOpServerAfbreekbaar()
    {
        return bWachtOpServerAfbreekbaar;
    }

    public void setWachtOpServerAfbreekbaar(boolean bWachtOpServerAfbreekbaar)
    {
        this.bWachtOpServerAfbreekbaar = bWachtOpServerAfbreekbaar;
    }

    public boolean isExceptionsLog()
    {
        return bExceptionsLog;
    }

    public void setExceptionsLog(boolean bExceptionsLog)
    {
        this.bExceptionsLog = bExceptionsLog;
    }

    public boolean isToonStopwatchPopup()
    {
        return bToonStopwatchPopup;
    }

    public void setToonStopwatchPopup(boolean bToonStopwatchPopup)
    {
        this.bToonStopwatchPopup = bToonStopwatchPopup;
    }

    public boolean isToonBerichten()
    {
        return bToonBerichten;
    }

    public void setToonBerichten(boolean bToonBerichten)
    {
        this.bToonBerichten = bToonBerichten;
    }

    public boolean isMplusApiSSL()
    {
        return MplusApiSSL;
    }

    public void setMplusApiSSL(boolean ssl)
    {
        MplusApiSSL = ssl;
    }

    public String getMplusApiSLLfingerprint()
    {
        return MplusApiSLLfingerprint;
    }

    public void setMplusApiSLLfingerprint(String fp)
    {
        MplusApiSLLfingerprint = fp;
    }

    public String getMplusApiIP()
    {
        return (strMplusApiIP == null ? "" : strMplusApiIP);
    }

    /**
     * Switches UseMplusKS on for a null or empty IP and off for any other value, so the two
     * settings always change together.
     */
    public void setMplusApiIP(String strMplusApiIP)
    {
        setUseMplusKS(strMplusApiIP == null || strMplusApiIP.compareTo("") == 0);
        this.strMplusApiIP = strMplusApiIP;
    }

    public int getMplusApiPort()
    {
        return iMplusApiPort;
    }

    public void setMplusApiPort(int iMplusApiPort)
    {
        this.iMplusApiPort = iMplusApiPort;
    }

    public int getMplusApiTimeout()
    {
        return iMplusApiTimeout;
    }

    /**
     * Clamps to 10 to 120: 5 is stored as 10, 200 as 120, and 30 unchanged.
     */
    public void setMplusApiTimeout(int iMplusApiTimeout)
    {
        if (iMplusApiTimeout < 10)
        {
            iMplusApiTimeout = 10;
        }
        this.iMplusApiTimeout = (iMplusApiTimeout > 120 ? 120 : iMplusApiTimeout);
    }

    public String getMplusApiPath()
    {
        return (strMplusApiPath == null ? "" : strMplusApiPath);
    }

    public void setMplusApiPath(String strMplusApiPath)
    {
        this.strMplusApiPath = strMplusApiPath;
    }

    /**
     * Marks the version as loaded, which hasCompatibleMplusApiVersion and getMplusApiVersion
     * require before they use the numbers.
     */
    public void setMplusApiVersion(int majorNumber, int minorNumber, int revisionNumber)
    {
        iMplusApiMajorNumber = majorNumber;
        iMplusApiMinorNumber = minorNumber;
        iMplusApiRevisionNumber = revisionNumber;
        bMplusApiVersionLoaded = true;
    }

    public int getMplusApiVersionMajorNumber()
    {
        return iMplusApiMajorNumber;
    }

    public int getMplusApiVersionMinorNumber()
    {
        return iMplusApiMinorNumber;
    }

    public int getMplusApiVersionRevisionNumber()
    {
        return iMplusApiRevisionNumber;
    }

    /**
     * Joins the parts that are not -1: 3, 4, 1 gives "3", then ".4" since "3" is only one
     * character long, then "." and "1" for "3.4.1"; major 10 gives "10." and the minor is then
     * added without a second dot, as "10.4". An unloaded version returns "".
     */
    public String getMplusApiVersion()
    {
        String str = "";

        if (bMplusApiVersionLoaded)
        {
            if (iMplusApiMajorNumber != -1)
            {
                str += (iMplusApiMajorNumber);
            }
            if (iMplusApiMinorNumber != -1)
            {
                if (str.length() > 1)
                {
                    str += ".";
                }
                str += ((str.endsWith(".") ? "" : ".") + iMplusApiMinorNumber);
            }
            if (iMplusApiRevisionNumber != -1)
            {
                if (str.length() > 1)
                {
                    str += ".";
                }
                str += (iMplusApiRevisionNumber);
            }
        }

        return str;
    }

    /**
     * Joins the fixed lower bound; with the defaults 1, 0, 0 it builds "1", then ".0", then "."
     * and "0", giving "1.0.0".
     */
    public String getMinSupportedMplusApiVersion()
    {
        String str = "";

        if (iMinMplusApiVersionMajorNumber != -1)
        {
            str += (iMinMplusApiVersionMajorNumber);
        }
        if (iMinMplusApiVersionMinorNumber != -1)
        {
            if (str.length() > 1)
            {
                str += ".";
            }
            str += ("." + iMinMplusApiVersionMinorNumber);
        }
        if (iMinMplusApiVersionRevisionNumber != -1)
        {
            if (str.length() > 1)
            {
                str += ".";
            }
            str += (iMinMplusApiVersionRevisionNumber);
        }

        return str;
    }

    /**
     * Same construction for the upper bound; the defaults 1, 0, 1 give "1.0.1".
     */
    public String getMaxSupportedMplusApiVersion()
    {
        String str = "";

        if (iMaxMplusApiVersionMajorNumber != -1)
        {
            str += (iMaxMplusApiVersionMajorNumber);
        }
        if (iMaxMplusApiVersionMinorNumber != -1)
        {
            if (str.length() > 1)
            {
                str += ".";
            }
            str += ("." + iMaxMplusApiVersionMinorNumber);
        }
        if (iMaxMplusApiVersionRevisionNumber != -1)
        {
            if (str.length() > 1)
            {
                str += ".";
            }
            str += (iMaxMplusApiVersionRevisionNumber);
        }

        return str;
    }

    /**
     * False until a version is loaded. The major must lie within the bounds; a major strictly
     * between them passes. When it equals a bound, the minor and then the revision are checked the
     * same way, after widening the bounds. With the defaults 1.0.0 to 1.0.1, version 1.0.1 passes
     * and 1.0.2 fails.
     */
    public boolean hasCompatibleMplusApiVersion()
    {
        boolean bRc = false;
        if (bMplusApiVersionLoaded)
        {
            int iMajorNumber = getMplusApiVersionMajorNumber();
            int iMinorNumber = getMplusApiVersionMinorNumber();
            int iRevisionNumber = getMplusApiVersionRevisionNumber();
            if (iMajorNumber >= iMinMplusApiVersionMajorNumber && iMajorNumber <= iMaxMplusApiVersionMajorNumber)
            {
                if (iMajorNumber > iMinMplusApiVersionMajorNumber && iMajorNumber < iMaxMplusApiVersionMajorNumber)
                {
                    bRc = true;
                }
                else if (!(iMajorNumber == iMinMplusApiVersionMajorNumber || iMajorNumber == iMaxMplusApiVersionMajorNumber))
                {
                    bRc = true;
                }
                else
                {
                    // When the major equals only the lower major bound, the upper minor and
                    // revision are raised so that any newer minor passes; these writes go to the
                    // fields and stay for later calls and for getMaxSupportedMplusApiVersion.
                    if (iMajorNumber == iMinMplusApiVersionMajorNumber && iMinMplusApiVersionMajorNumber < iMaxMplusApiVersionMajorNumber)
                    {
                        iMaxMplusApiVersionMinorNumber = 999999999;
                        iMaxMplusApiVersionRevisionNumber = 999999999;
                    }
                    if (iMajorNumber == iMaxMplusApiVersionMajorNumber && iMinMplusApiVersionMajorNumber < iMaxMplusApiVersionMajorNumber)
                    {
                        iMinMplusApiVersionMinorNumber = 0;
                        iMinMplusApiVersionRevisionNumber = 0;
                    }
                    if (iMinorNumber < iMinMplusApiVersionMinorNumber || iMinorNumber > iMaxMplusApiVersionMinorNumber)
                    {
                        bRc = false;
                    }
                    else if (iMinorNumber > iMinMplusApiVersionMinorNumber && iMinorNumber < iMaxMplusApiVersionMinorNumber)
                    {
                        bRc = true;
                    }
                    else if (!(iMinorNumber == iMinMplusApiVersionMinorNumber || iMinorNumber == iMaxMplusApiVersionMinorNumber))
                    {
                        bRc = true;
                    }
                    else
                    {
                        // The same widening one level down: a minor equal to only one bound frees
                        // the revision limit on the other side before the final revision range
                        // test.
                        if (iMinorNumber == iMinMplusApiVersionMinorNumber && iMinMplusApiVersionMinorNumber < iMaxMplusApiVersionMinorNumber)
                        {
                            iMaxMplusApiVersionRevisionNumber = 999999999;
                        }
                        if (iMinorNumber == iMaxMplusApiVersionMinorNumber && iMinMplusApiVersionMinorNumber < iMaxMplusApiVersionMinorNumber)
                        {
                            iMinMplusApiVersionRevisionNumber = 0;
                        }
                        if (iRevisionNumber < iMinMplusApiVersionRevisionNumber || iRevisionNumber > iMaxMplusApiVersionRevisionNumber)
                        {
                            bRc = false;
                        }
                        else
                        {
                            bRc = true;
                        }
                    }
                }
            }
        }
        return bRc;
    }

    public boolean isMplusApiVersionLoaded()
    {
        return bMplusApiVersionLoaded;
    }

    public void setDatabaseVersion(int majorNumber, int minorNumber, int revisionNumber)
    {
        iDatabaseMajorNumber = majorNumber;
        iDatabaseMinorNumber = minorNumber;
        iDatabaseRevisionNumber = revisionNumber;
        bDatabaseVersionLoaded = true;
    }

    /**
     * Same joining rules as getMplusApiVersion, for the version set by setDatabaseVersion; ""
     * until loaded.
     */
    public String getDatabaseVersion()
    {
        String str = "";

        if (bDatabaseVersionLoaded)
        {
            if (iDatabaseMajorNumber != -1)
            {
                str += (iDatabaseMajorNumber);
            }
            if (iDatabaseMinorNumber != -1)
            {
                if (str.length() > 1)
                {
                    str += ".";
                }
                str += ((str.endsWith(".") ? "" : ".") + iDatabaseMinorNumber);
            }
            if (iDatabaseRevisionNumber != -1)
            {
                if (str.length() > 1)
                {
                    str += ".";
                }
                str += (iDatabaseRevisionNumber);
            }
        }

        return str;
    }

    public boolean isDatabaseVersionLoaded()
    {
        return bDatabaseVersionLoaded;
    }

    public void setServerDate(Date dtServerDate)
    {
        this.dtServerDate = dtServerDate;
    }

    public Date getServerDate()
    {
        return this.dtServerDate;
    }

    public void setServiceVersion(int majorNumber, int minorNumber, int revisionNumber, int buildNumber)
    {
        iServiceMajorNumber = majorNumber;
        iServiceMinorNumber = minorNumber;
        iServiceRevisionNumber = revisionNumber;
        iServiceBuildNumber = buildNumber;
        bServiceVersionLoaded = true;
    }

    /**
     * Adds a fourth part for the build number, but only when it is above 0, so build 0 is left
     * out; "" until loaded.
     */
    public String getServiceVersion()
    {
        String str = "";

        if (bServiceVersionLoaded)
        {
            if (iServiceMajorNumber != -1)
            {
                str += (iServiceMajorNumber);
            }
            if (iServiceMinorNumber != -1)
            {
                if (str.length() > 1)
                {
                    str += ".";
                }
                str += ((str.endsWith(".") ? "" : ".") + iServiceMinorNumber);
            }
            if (iServiceRevisionNumber != -1)
            {
                if (str.length() > 1)
                {
                    str += ".";
                }
                str += (iServiceRevisionNumber);
            }
            if (iServiceBuildNumber > 0)
            {
                if (str.length() > 1)
                {
                    str += ".";
                }
                str += (iServiceBuildNumber);
            }
        }

        return str;
    }

    public boolean isServiceVersionLoaded()
    {
        return bServiceVersionLoaded;
    }

    /**
     * Uses getTables, so an empty table store can make this block while the table list is fetched.
     */
    public boolean isTableInList(int iTableNr)
    {
        boolean b = false;
        ArrayList<Table> tables = INSTANCE.getTables();
        for (Table t : tables)
        {
            if (t.getNumber() == iTableNr)
            {
                b = true;
                break;
            }
        }
        return b;
    }

    /**
     * Appends any pending message on a new line, or uses it alone when txt is empty; for "Saved"
     * with pending "Printer offline" it shows both lines, using the pending length and consuming
     * both pending values.
     */
    public void showToast(String txt, Context context)
    {
        String nextToastMessage = getNextToastMessage();

        if (nextToastMessage.length() > 0)
        {
            if (txt != null && txt.length() > 0)
            {
                txt = (txt + "\n" + nextToastMessage);
            }
            else
            {
                txt = nextToastMessage;
            }
        }

        showToast(txt, context, getNextToastLength());
    }

    /**
     * Empty text shows nothing; otherwise the previous toast is cancelled first so that messages
     * do not queue up behind each other.
     */
    public void showToast(String txt, Context context, int length)
    {
        if (txt.length() > 0)
        {
            cancelToast();
            toast = Toast.makeText(context, txt, length);
            toast.show();
        }
    }

    public void cancelToast()
    {
        if (toast != null)
        {
            toast.cancel();
        }
    }

    /**
     * Adds a notification to the notification bar
     * Will have vibration and sound notification enabled
     */
    public void addNotification(int iNotificationId, String strTitle, String strText)
    {
        addNotification(iNotificationId, strTitle, strText, true, true);
    }

    /**
     * Adds a notification to the notification bar
     */
    public void addNotification(int iNotificationId, String strTitle, String strText, boolean sound, boolean vibrate)
    {
        // Stel de notificatie in
        if(ctxContext != null)
        {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctxContext).setSmallIcon(R.mipmap.mplus_logo).setContentTitle(strTitle);

            if (vibrate)
            {
                // Android reads this array as alternating wait and vibrate durations in
                // milliseconds, starting with a wait.
                mBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
            }
            if (sound)
            {
                mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }

            // Maak er een big notifiation van
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(strText));

            // Maak de notificatie "heads up"
            mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

            NotificationManager mNotificationManager = (NotificationManager) ctxContext.getSystemService(Context.NOTIFICATION_SERVICE);

            if (mNotificationManager != null)
            {
                // iNotificationId allows you to update the notification later on
                mNotificationManager.notify(iNotificationId, mBuilder.build());
            }
        }
    }

    public boolean isShowTableList()
    {
        return bShowTableList;
    }

    public void setShowTableList(boolean bShowTableList)
    {
        this.bShowTableList = bShowTableList;
    }

    public boolean isGoToOrderOverview()
    {
        return bGoToOrderOverview;
    }

    public void setGoToOrderOverview(boolean bGoToOrderOverview)
    {
        this.bGoToOrderOverview = bGoToOrderOverview;
    }

    /**
     * Passes the stored value through the setter's check each time, so only "buttons" or "plu" is
     * ever returned.
     */
    public String getDefaultOrderPage()
    {
        setDefaultOrderPage(defaultOrderPage);
        return defaultOrderPage;
    }

    public void setDefaultOrderPage(String defaultOrderPage)
    {
        if ("buttons".equals(defaultOrderPage) || "plu".equals(defaultOrderPage)) {
            this.defaultOrderPage = defaultOrderPage;
        }
        else
        {
            this.defaultOrderPage = "buttons";
        }
    }

    public void setTerminalSettings(com.alriza.mpluskassa.SoapObjects.TerminalSettings terminalSettings)
    {
        this.TerminalSettings = terminalSettings;
    }

    public com.alriza.mpluskassa.SoapObjects.TerminalSettings getTerminalSettings()
    {
        return this.TerminalSettings;
    }

    public void setWordAliases(HashMap<String, String> mapWordAliases)
    {
        this.mapWordAliases = mapWordAliases;
    }

    public HashMap<String, String> getWordAliases()
    {
        return this.mapWordAliases;
    }

    /**
     * Looks the word up in lower case and, if the original starts with an upper-case letter,
     * capitalises the alias; with "table" mapped to "desk", "Table" becomes "Desk". A missing or
     * empty alias returns the word unchanged.
     */
    public String getWordAlias(String word)
    {
        if (word != null && !word.equals("") && this.mapWordAliases != null) {
            if (this.mapWordAliases.containsKey(word.toLowerCase())) {
                String alias = this.mapWordAliases.get(word.toLowerCase());
                if (alias != null && !alias.equals("")) {
                    if (Character.isUpperCase(word.charAt(0))) {
                        alias = alias.substring(0, 1).toUpperCase() + alias.substring(1);
                    }

                    word = alias;
                }
            }
        }

        return word;
    }

    public int getFontsizePercentage()
    {
        return fontsizePercentage;
    }

    public void setFontsizePercentage(int fontsizePercentage)
    {
        this.fontsizePercentage = fontsizePercentage;
    }

    /**
     * Maps selector indexes 0 to 13 to 25 to 800 percent; index 3 and any unknown index give 100.
     */
    public void setFontsizePercentageByIndex(int fontsizePercentageIndex)
    {
        switch (fontsizePercentageIndex)
        {
            case 0:
                this.fontsizePercentage = 25;
                break;
            case 1:
                this.fontsizePercentage = 50;
                break;
            case 2:
                this.fontsizePercentage = 75;
                break;
            case 4:
                this.fontsizePercentage = 125;
                break;
            case 5:
                this.fontsizePercentage = 150;
                break;
            case 6:
                this.fontsizePercentage = 175;
                break;
            case 7:
                this.fontsizePercentage = 200;
                break;
            case 8:
                this.fontsizePercentage = 300;
                break;
            case 9:
                this.fontsizePercentage = 400;
                break;
            case 10:
                this.fontsizePercentage = 500;
                break;
            case 11:
                this.fontsizePercentage = 600;
                break;
            case 12:
                this.fontsizePercentage = 700;
                break;
            case 13:
                this.fontsizePercentage = 800;
                break;
            case 3:
            default:
                this.fontsizePercentage = 100;
                break;
        }
    }

    /**
     * Inverse of the index mapping; 100 and any value outside the table, such as 110, give index
     * 3.
     */
    public int getFontsizePercentageIndex()
    {
        int i;
        switch (this.fontsizePercentage)
        {
            case 25:
                i = 0;
                break;
            case 50:
                i = 1;
                break;
            case 75:
                i = 2;
                break;
            case 125:
                i = 4;
                break;
            case 150:
                i = 5;
                break;
            case 175:
                i = 6;
                break;
            case 200:
                i = 7;
                break;
            case 300:
                i = 8;
                break;
            case 400:
                i = 9;
                break;
            case 500:
                i = 10;
                break;
            case 600:
                i = 11;
                break;
            case 700:
                i = 12;
                break;
            case 800:
                i = 13;
                break;
            case 100:
            default:
                i = 3;
                break;
        }

        return i;
    }

    public int getVisibleBtnRows()
    {
        return visibleBtnRows;
    }

    public void setVisibleBtnRows(int visibleBtnRows)
    {
        this.visibleBtnRows = visibleBtnRows;
    }

    /**
     * Maps selector indexes 0 to 7 to 3 to 10 rows; index 5 and unknown indexes give the default
     * of 8.
     */
    public void setVisibleBtnRowsByIndex(int visibleBtnRowsIndex)
    {
        switch (visibleBtnRowsIndex)
        {
            case 0:
                this.visibleBtnRows = 3;
                break;
            case 1:
                this.visibleBtnRows = 4;
                break;
            case 2:
                this.visibleBtnRows = 5;
                break;
            case 3:
                this.visibleBtnRows = 6;
                break;
            case 4:
                this.visibleBtnRows = 7;
                break;
            case 6:
                this.visibleBtnRows = 9;
                break;
            case 7:
                this.visibleBtnRows = 10;
                break;
            case 5:
            default:
                this.visibleBtnRows = 8;
                break;
        }
    }

    /**
     * Inverse of the row mapping; 8 and any unlisted row count give index 5.
     */
    public int getVisibleBtnRowsByIndex()
    {
        int i;
        switch (this.visibleBtnRows)
        {
            case 3:
                i = 0;
                break;
            case 4:
                i = 1;
                break;
            case 5:
                i = 2;
                break;
            case 6:
                i = 3;
                break;
            case 7:
                i = 4;
                break;
            case 9:
                i = 6;
                break;
            case 10:
                i = 7;
                break;
            case 8:
            default:
                i = 5;
                break;
        }

        return i;
    }

    /**
     * Builds the title once and caches it: the app name (or a fixed default without a context),
     * shortened by a replace, then the package's version name when the package is found. The
     * activity name is appended on every call, as "<title> - Orders" for "Orders".
     */
    public String getProgramTitle(PackageManager packageManager, String packageName, String activityName)
    {
        if (strProgramTitle.length() == 0)
        {
            if (ctxContext != null)
            {
                strProgramTitle = ctxContext.getString(R.string.app_name);
            }
            else
            {
                strProgramTitle = "Mplus Kassa";
            }
            strProgramTitle = strProgramTitle.replace("Mplus Kassa", "Mplus");
            try
            {
                PackageInfo pInfo = packageManager.getPackageInfo(packageName, 0);
                strProgramTitle += " " + pInfo.versionName;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                // do nothing
            }
        }

        if (activityName.length() > 0)
        {
            return strProgramTitle + " - " + activityName;
        }
        return strProgramTitle;
    }

    /**
     * Returns true while no title has been built yet; afterwards it depends only on whether the
     * cached title contains the tested substring.
     */
    public boolean isGks() {
        return strProgramTitle.length() == 0 ? true : strProgramTitle.contains("GKS");
    }

    public void setInterfaceLock(boolean bInterfaceLock)
    {
        this.bInterfaceLock = bInterfaceLock;
    }

    public boolean getInterfaceLock()
    {
        return this.bInterfaceLock;
    }

    /**
     * Atomic test-and-set under the enum's monitor: only one caller gets true until clearAsyncLock
     * runs, so whoever receives true must clear the lock afterwards.
     */
    public synchronized boolean tryAndSetAsyncLock()
    {
        boolean bReturn = true;

        if (bAsyncLock)
        {
            // If async lock has been set then return false
            bReturn = false;
        }
        else
        {
            // If async lock has not been set then set it and return true
            bAsyncLock = true;
        }

        return bReturn;
    }

    public synchronized void clearAsyncLock()
    {
        this.bAsyncLock = false;
    }

    /**
     * A successful connection also stores the current SSID, which isConnectedToSuccessfulSSID
     * later compares against.
     */
    public synchronized void setApiConnected(boolean bApiConnected)
    {
        this.bApiConnected = bApiConnected;

        if(this.bApiConnected)
        {
            SetLatestSuccessfulSSID(getCurrentSSID());
        }
    }

    public synchronized boolean isApiConnected()
    {
        return this.bApiConnected;
    }

    public synchronized void setApiHasTimeout(boolean bApiHasTimeout)
    {
        this.bApiHasTimeout = bApiHasTimeout;
    }

    public synchronized boolean isApiTimeout()
    {
        return this.bApiHasTimeout;
    }

    public void setContext(Context context)
    {
        ctxContext = context;
    }

    public Context getContext()
    {
        return ctxContext;
    }

    public void setTemporary(BigDecimal bdTemporary)
    {
        this.bdTemporary = bdTemporary;
    }

    public BigDecimal getTemporary()
    {
        return this.bdTemporary;
    }

    public boolean isDatabaseConnected()
    {
        return bDatabaseConnected;
    }

    public void setDatabaseConnected(boolean bDatabaseConnected)
    {
        this.bDatabaseConnected = bDatabaseConnected;
    }

    /**
     * Returns false without a context and true without writing when exception logging is off;
     * otherwise it appends the stack trace followed by a separator line and returns true only if
     * the write succeeded.
     */
    public boolean logStacktrace(Exception e)
    {
        boolean bRc = false;
        if (ctxContext != null)
        {
            if (!isExceptionsLog())
            {
                bRc = true;
            }
            else
            {
                String strException = Log.getStackTraceString(e);

                FileOutputStream outputStream = null;
                try
                {
                    outputStream = ctxContext.openFileOutput(logStacktraceFilename, Context.MODE_APPEND);
                    outputStream.write(strException.getBytes());
                    outputStream.write("==================".getBytes());
                    outputStream.close();
                    bRc = true;
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }
                finally
                {
                    closeQuietly(outputStream);
                }
            }
        }
        return bRc;
    }

    /**
     * Opening in private mode without append truncates the file to empty; returns false without a
     * context or on an I/O error.
     */
    public boolean clearLogStacktrace()
    {
        boolean bRc = false;
        if (ctxContext != null)
        {
            try
            {
                FileOutputStream outputStream = ctxContext.openFileOutput(logStacktraceFilename, Context.MODE_PRIVATE);
                outputStream.close();
                bRc = true;
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }
        return bRc;
    }

    /**
     * Joins the lines without line breaks, then surrounds each separator with blank lines so
     * entries stay apart; a missing file or read error gives "".
     */
    public String readLogStacktrace()
    {
        String strRc = "";
        if (ctxContext == null)
        {
            strRc = "";
        }
        else
        {
            FileInputStream inputStream = null;
            try
            {
                inputStream = ctxContext.openFileInput(logStacktraceFilename);
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufRead = new BufferedReader(inputStreamReader);
                StringBuilder strBuild = new StringBuilder();
                String line;
                while ((line = bufRead.readLine()) != null)
                {
                    strBuild.append(line);
                }
                strRc = strBuild.toString();
                strRc = strRc.replaceAll("==================", "\n\n==================\n\n");
            }
            catch (Exception e)
            {
                e.printStackTrace();
                strRc = "";
            }
            finally
            {
                closeQuietly(inputStream);
            }
        }
        return strRc;
    }

    private void closeQuietly(java.io.Closeable closeable)
    {
        if (closeable != null)
        {
            try
            {
                closeable.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * True when the log holds anything besides whitespace.
     */
    public boolean hasLogStacktrace()
    {
        String strText = "";

        strText = readLogStacktrace();

        return !strText.trim().equals("");
    }

    /**
     * Builds one Mistake per ordered article with a positive newly ordered count and sends them
     * all in one batch; articles without new items are skipped, and this overload always returns
     * 0.
     */
    public int logMistake(OrderBuffer ob)
    {
        if (ob != null)
        {
            ArrayList<Mistake> mistakes = null;

            for (ArticleOrdered ao : ob.getArticlesOrdered())
            {
                if (!ao.getNewlyOrderedCount().equals(BigDecimal.ZERO) && ao.getNewlyOrderedCount().compareTo(BigDecimal.ZERO) > 0)
                {
                    Mistake m = new Mistake(ao, ao.getNewlyOrderedCount());
                    if (mistakes == null)
                    {
                        mistakes = new ArrayList<Mistake>();
                    }
                    mistakes.add(m);
                }
            }
            if (mistakes != null && !mistakes.isEmpty())
            {
                logMistake(mistakes);
            }
        }
        return 0;
    }

    /**
     * Records a single unit of the article.
     */
    public int logMistake(ArticleOrdered ao)
    {
        return logMistake(ao, BigDecimal.valueOf(1));
    }

    /**
     * Passes both the VAT-inclusive and VAT-exclusive price of the article along with the
     * quantity.
     */
    public int logMistake(ArticleOrdered ao, BigDecimal bdQuantity)
    {
        return logMistake(ao.getArticleNumber(), bdQuantity, ao.getPrice(VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE), ao.getPrice(VatMethod.VatMethodTypes.VAT_METHOD_EXCLUSIVE));
    }

    public int logMistake(long lArticleNumber, BigDecimal bdQuantity, BigDecimal bdPriceIncl, BigDecimal bdPriceExcl)
    {
        Mistake m = new Mistake(lArticleNumber, bdQuantity, bdPriceIncl, bdPriceExcl);
        ArrayList<Mistake> mistakes = new ArrayList<Mistake>();
        mistakes.add(m);
        return logMistake(mistakes);
    }

    /**
     * Runs LogMistakeAsyncTask and blocks until it returns its code; interruption or failure is
     * logged as -1, and an empty or null list returns 0 without starting a task.
     */
    public int logMistake(ArrayList<Mistake> mistakes)
    {
        int iRc = 0;
        if (mistakes != null && !mistakes.isEmpty())
        {
            LogMistakeAsyncTask tsk = new LogMistakeAsyncTask(mistakes);

            try
            {
                iRc = tsk.execute().get();
            } catch (InterruptedException e) {
                logStacktrace(e);
                iRc = -1;
            } catch (ExecutionException e) {
                logStacktrace(e);
                iRc = -1;
            }
        }
        return iRc;
    }

    /**
     * Blocks until ReleaseTableAsyncTask finishes; only a result code of 0 counts as released, and
     * failures return false.
     */
    public boolean releaseTable(int iTableNumber)
    {
        boolean bReturn = false;
        ReleaseTableAsyncTask tsk = new ReleaseTableAsyncTask(iTableNumber);
        try
        {
            int r = tsk.execute().get();
            bReturn = r == 0;
        }
        catch (InterruptedException e)
        {
            logStacktrace(e);
        }
        catch (ExecutionException e)
        {
            logStacktrace(e);
        }
        return bReturn;
    }

    public void setDialogCancelOnTimeout(AlertDialog dlg)
    {
        this.dlgCancelOnTimeout = dlg;
    }

    public void cancelDialogCancelOnTimeout()
    {
        if (this.dlgCancelOnTimeout != null)
        {
            this.dlgCancelOnTimeout.cancel();
            this.dlgCancelOnTimeout = null;
        }
    }

    /**
     * The first call starts the run, so its entry is "0ms - tag"; a call 250 ms later adds "250ms
     * - tag".
     */
    public void addStopwatchTime(String tag)
    {
        long currentTime = System.currentTimeMillis();
        if (stopwatchStartTime == 0)
        {
            stopwatchStartTime = currentTime;
        }
        if (stopwatchTimes == null)
        {
            stopwatchTimes = new ArrayList<String>();
        }
        String strStopwatchTime = "";
        strStopwatchTime += (currentTime - stopwatchStartTime) + "ms";
        strStopwatchTime += " - " +  tag;
        stopwatchTimes.add(strStopwatchTime);
    }

    /**
     * Adds a closing "Einde" entry, joins all entries with newlines and resets the run; without
     * entries it returns a fixed message and also resets.
     */
    public String getAndResetStopwatchTimes()
    {
        String strStopwatchTimes = "";

        if (stopwatchTimes != null && !stopwatchTimes.isEmpty())
        {
            addStopwatchTime("Einde");
            for (String strStopwatchTime : stopwatchTimes)
            {
                strStopwatchTimes += (strStopwatchTime + "\n");
            }
        }
        else
        {
            strStopwatchTimes = "Nog geen tijden bekend.";
        }

        stopwatchStartTime = 0;
        if (stopwatchTimes != null)
        {
            stopwatchTimes.clear();
        }

        return strStopwatchTimes;
    }

    public int startStopwatchTimesActivity()
    {
        return startStopwatchTimesActivity(null);
    }

    /**
     * Does nothing unless the stopwatch popup is enabled; falls back to the stored context, and
     * the new-task flag is needed because that context need not be an activity.
     */
    public int startStopwatchTimesActivity(Context ctx)
    {
        if (isToonStopwatchPopup())
        {
            if (ctx == null && ctxContext != null)
            {
                ctx = ctxContext;
            }

            if (ctx != null)
            {
                try
                {
                    Intent intent = new Intent(ctx, ExceptionsLogActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("stopwatchTimes", true);
                    ctx.startActivity(intent);
                }
                catch (Exception E)
                {
                    INSTANCE.logStacktrace(E);
                }
            }
        }

        return 0;
    }

    public void setLatestTableNumber(int iTableNumber)
    {
        this.iLatestTableNumber = iTableNumber;
    }

    public int getLatestTableNumber()
    {
        return iLatestTableNumber;
    }

    /**
     * Interrupts and joins the previous poller before starting another, so at most one runs; the
     * join blocks the caller until the old thread finishes its current check.
     */
    private void startCheckingForMessagesThread()
    {
        if (thrCheckingForMessages != null)
        {
            thrCheckingForMessages.interrupt();

            try
            {
                thrCheckingForMessages.join();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }

        thrCheckingForMessages = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Each round sleeps 10 seconds before checking; an interrupt during the sleep ends
                // the loop, while an interrupt during a check is seen at the next loop test.
                while (!Thread.interrupted())
                {
                    try
                    {
                        Thread.sleep(10000);
                        checkForNewMessages();
                    }
                    catch (InterruptedException e)
                    {
                        break;
                    }
                }
            }
        });
        thrCheckingForMessages.start();
    }

    /**
     * Polls only for service version 3.4 or later: 3.3 is skipped, while 3.4 and 4.0 are polled;
     * -1 defaults, before setServiceVersion, skip too.
     */
    private void checkForNewMessages()
    {
        // Controleer of berichten worden ondersteund (vanaf versie 3.4)
        if (getContext() != null && iServiceMajorNumber >= 3 && (iServiceMajorNumber != 3 || iServiceMinorNumber >= 4))
        {
            try
            {
                // SoapDataRetrieverParser klaarmaken
                if (mplusSoapDataRetrieverParser == null)
                {
                    mplusSoapDataRetrieverParser = new MplusSoapDataRetrieverParser();
                }

                // SharedPreferences klaarmaken
                if (spSettings == null)
                {
                    spSettings = getContext().getSharedPreferences("ServerSettings", 0);
                }

                // SharedPreferences editor klaarmaken
                if (spSettingsEditor == null)
                {
                    spSettingsEditor = spSettings.edit();
                }

                // Controleer op nieuwe berichten
                if(isToonBerichten())
                {
                    // The last handled message ID is stored in preferences, so polling resumes
                    // after it across restarts; the stored value is the last positive ID in list
                    // order.
                    long lSinceMessageId = spSettings.getLong("sinceMessageId", 0);
                    ArrayList<Message> messages = mplusSoapDataRetrieverParser.getMessages(lSinceMessageId);
                    long lNewSinceMessageId = lSinceMessageId;
                    for (Message message : messages)
                    {
                        if (message.getMessageId() > 0)
                        {
                            lNewSinceMessageId = message.getMessageId();
                            if (message.getText().length() > 0)
                            {
                                // The message ID doubles as the notification ID, so a repeated
                                // message replaces its notification; messages without text only
                                // advance the stored ID.
                                addNotification((int) message.getMessageId(), message.getTitle(), message.getText());
                            }
                        }
                    }

                    // Onthoud sinceMessageId
                    spSettingsEditor.putLong("sinceMessageId", lNewSinceMessageId);
                    spSettingsEditor.commit();
                }
            }
            catch (Exception E)
            {
            }
        }
    }
}
