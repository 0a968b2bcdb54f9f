/*
 * Moves the cash register's runtime state between SettingsDatabase.INSTANCE and Android storage:
 * the open order buffer goes to and from a private file by Java serialization, while server and
 * general settings go to and from two SharedPreferences files. Each get method copies stored
 * values into SettingsDatabase, fills in defaults for some missing or non-positive values, and
 * then calls the matching save method so those defaults are stored too. Save methods read their
 * values back out of SettingsDatabase, so they must run after those values are set there. Errors
 * are logged through SettingsDatabase rather than thrown, so callers get at most a status code.
 */
package nl.alriza.mpluskassa.EngineClasses;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import nl.alriza.mpluskassa.DataClasses.OrderBuffer;
import nl.alriza.mpluskassa.DataClasses.Terminal;
import nl.alriza.mpluskassa.SoapObjects.TerminalStatus;

public class Engine {

    /**
     * Password installed when no change-settings password is stored; see getGeneralSettings.
     */
    private final String strStandardPassword;

    //<editor-fold desc="----------------------------------------  Constructor  ----------------------------------------">
    //--------------------------------------------- Constructor -------------------------------------------------------------------
    public Engine() {
        this.strStandardPassword = "0000";
    }
    //</editor-fold>

    public static Engine create() {
        // Each call returns a fresh Engine, so the synchronized methods below only exclude each
        // other for callers that share one instance.
        return new Engine();
    }


    //<editor-fold desc="-----------------------------------  Opslaan/restoren van openstaande bestellingen  ----------------------------------------">
    //--------------------------------------- Opslaan/restoren van openstaande bestellingen -----------------------------------------------

    //Opslaan van openstaande bestellingen als serialized object
    //returns: 0 if succes (or on IOException), -1 on other failures
    public synchronized int storeOrderBuffer(Context pAppContext) {
        try {
            // A null buffer throws into the generic catch before any file is opened, so the method
            // returns -1 and an existing orderbuffer.data stays untouched.
            OrderBuffer lMyOrderBuffer = SettingsDatabase.INSTANCE.getOrderBuffer();
            if (lMyOrderBuffer == null)
                throw new Exception("MyOrderBuffer == null");
            //Openen van een file om naar te schrijven
            FileOutputStream lFileOutStream = pAppContext.openFileOutput("orderbuffer.data", Context.MODE_PRIVATE);
            // MODE_PRIVATE replaces any earlier orderbuffer.data, so the file holds only the
            // latest snapshot.
            try {
                ObjectOutputStream lObjOutStream = new ObjectOutputStream(lFileOutStream);      //init serialization
                lObjOutStream.writeObject(lMyOrderBuffer);      //write serialized object to file
                // The finally block closes only the file stream and not the object stream, so
                // without this flush the serialized bytes still held in the object stream's buffer
                // would never reach the file.
                lObjOutStream.flush();                      //flush buffered data
            }
            finally {
                // Runs even when writing fails, releasing the file handle before the exception
                // reaches the catch blocks.
                lFileOutStream.close();     //close the file
            }
        }
        catch (IOException e) {
            // Write failures go to standard output rather than to logStacktrace, and control falls
            // through to the final return.
            String lErrorString = "IOException in Engine->storeOrderBuffer(): " + e.getMessage();
            System.out.println(lErrorString);
        }
        catch (Exception e) {
            // Reached by the null-buffer check above and by any non-IO exception.
            SettingsDatabase.INSTANCE.logStacktrace(e);
            return -1;
        }
        return 0;
    }

    //Restoren van openstaande bestellingen als serialized object
    //returns: always 0, failures are only logged
    public synchronized int restoreOrderBuffer(Context pAppContext) {
        // Reads the file that storeOrderBuffer writes, so the two file names must stay equal.
        try {
            //Openen van de file om uit te lezen:
            FileInputStream lFileInStream = pAppContext.openFileInput("orderbuffer.data");
            try {
                // The object read replaces SettingsDatabase's orderBuffer field directly; a
                // missing file, for example on first start, or an object of another class throws
                // before the assignment, so the previous buffer stays in place.
                ObjectInputStream lObjInStream = new ObjectInputStream(lFileInStream);
                //Init en Lezen out de file:
                SettingsDatabase.INSTANCE.orderBuffer = (OrderBuffer)lObjInStream.readObject();     //Lezen + casten
            }
            finally {
                lFileInStream.close();
            }
        }
        catch (Exception e) {
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }
        return 0;
    }

    //</editor-fold>

    //<editor-fold desc="-----------------------------------  Server Settings  ----------------------------------------">
    //--------------------------------------- Server Settings -----------------------------------------------
    //Server settings ofhalen
    //returns: -1 if no context, otherwise 0 (failures are only logged)
    public int getServerSettings(Context pAppContext) {
        // Without a context no preferences can be opened, and SettingsDatabase keeps the values it
        // already holds.
        if (pAppContext == null)
            return -1;
        try {
            // Keys read here must match those written by saveServerSettings; a key that was never
            // stored yields the default given in its getString or getInt call.
            SharedPreferences lSettings = pAppContext.getSharedPreferences("ServerSettings", Context.MODE_PRIVATE);
            if (lSettings == null)
                throw new Exception("settings == null");
            //Ophalen van de opgeslagen settings
            String lServerAddress = lSettings.getString("ServerAddress", "");
            int lServerPort = lSettings.getInt("ServerPort", 0);
            int lCashRegisterNr = lSettings.getInt("CashRegisterNr", 0);
            int lTimeOut = lSettings.getInt("TimeOut", 0);
            String lMplusApiIP = lSettings.getString("MplusApiIP", "");
            int lMplusApiPort = lSettings.getInt("MplusApiPort", 0);
            String lMplusApiCustomIdent = lSettings.getString("MplusApiCustomIdent", "");
            String lMplusApiCustomSecret = lSettings.getString("MplusApiCustomSecret", "");
            int lMplusApiTimeout = lSettings.getInt("MplusApiTimeout", 30);
            String lMplusApiPath = lSettings.getString("MplusApiPath", "");
            int lBranchNr = lSettings.getInt("BranchNumber", 0);
            int lTerminalNr = lSettings.getInt("TerminalNumber", 0);
            String lGksProductionNumber = lSettings.getString("GksProductionNumber", "");
            int lFontsizePercentage = lSettings.getInt("FontsizePercentage", 100);
            int lVisibleBtnRows = lSettings.getInt("VisibleBtnRows", 8);

            //Check: moet er wat gesaved worden?:
            boolean lDoSaveServerSettings = false;
            // Example: on first start ServerPort is absent, getInt returns 0, so 2224 is used and
            // the flag makes saveServerSettings store it at the end.
            if (lServerPort <= 0) {       //Dan default poortnummer setten
                lDoSaveServerSettings = true;
                lServerPort = 2224;
                SettingsDatabase.INSTANCE.setServerPort(lServerPort);
            }
            // Same pattern for the register number and the API port; a negative stored value is
            // replaced as well, while TimeOut gets no such correction and stays 0 when absent.
            if (lCashRegisterNr <= 0) {   //Dan default Kassa instellen
                lDoSaveServerSettings = true;
                lCashRegisterNr = 1;
                SettingsDatabase.INSTANCE.setCurrentCashRegisterNr(lCashRegisterNr);
            }
            if (lMplusApiPort <= 0) {
                lDoSaveServerSettings = true;
                lMplusApiPort = 18083;       //Default poortnummer
                SettingsDatabase.INSTANCE.setMplusApiPort(lMplusApiPort);
            }
            //Check: is de timeout nog goed?:
            SettingsDatabase.INSTANCE.setMplusApiTimeout(lMplusApiTimeout);
            lMplusApiTimeout = SettingsDatabase.INSTANCE.getMplusApiTimeout();  //terughalen waarde zoals de setter die heeft opgeslagen

            // Every value, including any just defaulted, is now copied into SettingsDatabase; the
            // save at the end reads them back from there, so all of these setters must run before
            // it.
            SettingsDatabase.INSTANCE.setServerAddress(lServerAddress);
            SettingsDatabase.INSTANCE.setServerPort(lServerPort);
            SettingsDatabase.INSTANCE.setCurrentCashRegisterNr(lCashRegisterNr);
            SettingsDatabase.INSTANCE.setTimeOut(lTimeOut);
            SettingsDatabase.INSTANCE.setMplusApiHostname(lMplusApiIP);
            SettingsDatabase.INSTANCE.setMplusApiPort(lMplusApiPort);
            SettingsDatabase.INSTANCE.setMplusApiCustomIdent(lMplusApiCustomIdent);
            SettingsDatabase.INSTANCE.setMplusApiCustomSecret(lMplusApiCustomSecret);
            SettingsDatabase.INSTANCE.setMplusApiTimeout(lMplusApiTimeout);
            SettingsDatabase.INSTANCE.setMplusApiPath(lMplusApiPath);
            // The terminal is rebuilt from the stored branch and terminal numbers and starts as
            // available on every load, whatever status it had before.
            SettingsDatabase.INSTANCE.setCurrentTerminal(new Terminal(lBranchNr, lTerminalNr, new TerminalStatus(TerminalStatus.TerminalStatusTypes.TERMINAL_STATUS_AVAILABLE), lGksProductionNumber));
            SettingsDatabase.INSTANCE.setFontsizePercentage(lFontsizePercentage);
            SettingsDatabase.INSTANCE.setVisibleBtnRows(lVisibleBtnRows);

            //Save settings als dat nodig is:
            if (lDoSaveServerSettings == true)
                saveServerSettings(pAppContext);
        }
        catch (Exception e) {
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }
        return 0;
    }

    //Server settings opslaan
    //returns: always 0, failures are only logged
    public int saveServerSettings(Context pAppContext) {
        // A null context throws inside the try, is logged, and nothing is written.
        try {
            SharedPreferences lSettings = pAppContext.getSharedPreferences("ServerSettings", Context.MODE_PRIVATE);
            if (lSettings == null)
                throw new Exception("settings == null");
            // Puts only go into the editor; until commit, lSettings still returns the previously
            // stored values, which the comparisons below rely on to detect changes.
            SharedPreferences.Editor lSettingsEditor = lSettings.edit();
            if (lSettingsEditor == null)
                throw new Exception("pSettingsEditor == null");
            lSettingsEditor.putString("ServerAddress", SettingsDatabase.INSTANCE.getServerAddress());
            lSettingsEditor.putInt("ServerPort", SettingsDatabase.INSTANCE.getServerPort());
            lSettingsEditor.putInt("CashRegisterNr", SettingsDatabase.INSTANCE.getCurrentCashRegisterNr());
            lSettingsEditor.putInt("TimeOut", SettingsDatabase.INSTANCE.getTimeOut());

            //(Mogelijk) gewijzigde gegevens herkennen:
            boolean lIsChangedReceivePosEventsSince = false;

            lSettingsEditor.putString("MplusApiIP", SettingsDatabase.INSTANCE.getMplusApiHostname());
            String lCurrentIP = lSettings.getString("MplusApiIP", "");
            if(!lCurrentIP.equals(SettingsDatabase.INSTANCE.getMplusApiHostname()))
                lIsChangedReceivePosEventsSince = true;

            lSettingsEditor.putInt("MplusApiPort", SettingsDatabase.INSTANCE.getMplusApiPort());
            // The default 18083 matches the one getServerSettings fills in, so an absent stored
            // port counts as equal to the default port rather than as 0.
            if(lSettings.getInt("MplusApiPort", 18083) != SettingsDatabase.INSTANCE.getMplusApiPort())
                lIsChangedReceivePosEventsSince = true;

            lSettingsEditor.putString("MplusApiCustomIdent", SettingsDatabase.INSTANCE.getMplusApiCustomIdent());
            if(!lSettings.getString("MplusApiCustomIdent", "").equals(SettingsDatabase.INSTANCE.getMplusApiCustomIdent()))
                lIsChangedReceivePosEventsSince = true;

            lSettingsEditor.putString("MplusApiCustomSecret", SettingsDatabase.INSTANCE.getMplusApiCustomSecret());
            if(!lSettings.getString("MplusApiCustomSecret", "").equals(SettingsDatabase.INSTANCE.getMplusApiCustomSecret()))
                lIsChangedReceivePosEventsSince = true;

            lSettingsEditor.putInt("MplusApiTimeout", SettingsDatabase.INSTANCE.getMplusApiTimeout());
            lSettingsEditor.putString("MplusApiPath", SettingsDatabase.INSTANCE.getMplusApiPath());

            Terminal lCurrentTerminal = SettingsDatabase.INSTANCE.getCurrentTerminal();
            // Without a current terminal the branch, terminal and production number keys are not
            // written and keep their earlier stored values.
            if (lCurrentTerminal != null) {
                lSettingsEditor.putInt("BranchNumber", lCurrentTerminal.getBranchNumber());

                lSettingsEditor.putInt("TerminalNumber", lCurrentTerminal.getTerminalNumber());
                if(lSettings.getInt("BranchNumber", 0) != lCurrentTerminal.getBranchNumber()
                        || lSettings.getInt("TerminalNumber", 0) != lCurrentTerminal.getTerminalNumber())
                    lIsChangedReceivePosEventsSince = true;

                lSettingsEditor.putString("GksProductionNumber", lCurrentTerminal.getGksProductionNumber());
            }

            lSettingsEditor.putInt("FontsizePercentage", SettingsDatabase.INSTANCE.getFontsizePercentage());
            lSettingsEditor.putInt("VisibleBtnRows", SettingsDatabase.INSTANCE.getVisibleBtnRows());

            //Bij gewijzigde verbindingsgegevens opnieuw beginnen met berichten ophalen:
            if (lIsChangedReceivePosEventsSince)
                lSettingsEditor.putLong("sinceMessageId", 0L);

            // commit stores the edits synchronously before returning, and the sinceMessageId reset
            // lands in the same commit as the changed connection values.
            lSettingsEditor.commit(); //Commit de gegevens
        }
        catch (Exception e) {
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }
        return 0;
    }

    //</editor-fold>

    //<editor-fold desc="-----------------------------------  General Settings  ----------------------------------------">
    //--------------------------------------- General Settings -----------------------------------------------
    //Algemene settings ophalen
    //returns: -1 if no context, otherwise 0 (failures are only logged)
    public int getGeneralSettings(Context pAppContext) {
        // Without a context nothing is loaded and SettingsDatabase keeps its current values.
        if (pAppContext == null)
            return -1;
        try {
            SharedPreferences lSettings = pAppContext.getSharedPreferences("GeneralSettings", Context.MODE_PRIVATE);
            if (lSettings == null)
                throw new Exception("settings == null");
            String lChangeSettingsPass = lSettings.getString("ChangeSettingsPass", "");
            // A missing or empty stored password falls back to the standard password, which is
            // written back once all general settings have been loaded.
            boolean lDoSaveGeneralSettings = false;
            if (lChangeSettingsPass.compareTo("") == 0) {
                SettingsDatabase.INSTANCE.setChangeSettingsPassword(strStandardPassword);
                lDoSaveGeneralSettings = true;
            }
            else
                SettingsDatabase.INSTANCE.setChangeSettingsPassword(lChangeSettingsPass);

            // -1 is used when no employee number has been stored and is passed on unchanged.
            long lCurrentEmployeeNumber = lSettings.getLong("CurrentEmployeeNumber", -1);
            SettingsDatabase.INSTANCE.setCurrentEmployeeNumber(lCurrentEmployeeNumber);

            //Ophalen van apparaatvoorkeuren
            boolean lStelTafelBezetVraag = lSettings.getBoolean("StelTafelBezetVraag", false);
            // The device identifier is not kept in these preferences; it is read from Android's
            // ANDROID_ID on every load.
            SettingsDatabase.INSTANCE.setUniqueDeviceIdentifier(Settings.Secure.getString(pAppContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID));
            SettingsDatabase.INSTANCE.setStelTafelBezetVraag(lStelTafelBezetVraag);

            // Each device preference defaults to false when absent and is copied straight into
            // SettingsDatabase.
            boolean lWachtOpServerAfbreekbaar = lSettings.getBoolean("WachtOpServerAfbreekbaar", false);
            SettingsDatabase.INSTANCE.setWachtOpServerAfbreekbaar(lWachtOpServerAfbreekbaar);

            boolean lExceptionsLog = lSettings.getBoolean("ExceptionsLog", false);
            SettingsDatabase.INSTANCE.setExceptionsLog(lExceptionsLog);

            boolean lToonStopwatchPopup = lSettings.getBoolean("ToonStopwatchPopup", false);
            SettingsDatabase.INSTANCE.setToonStopwatchPopup(lToonStopwatchPopup);

            boolean lToonBerichten = lSettings.getBoolean("ToonBerichten", false);
            SettingsDatabase.INSTANCE.setToonBerichten(lToonBerichten);

            //Save settings als dat nodig is:
            if (lDoSaveGeneralSettings)
                saveGeneralSettings(pAppContext);
        }
        catch (Exception e) {
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }
        return 0;
    }

    //Algemene settings opslaan
    //returns: -1 if no context, otherwise 0 (failures are only logged)
    public int saveGeneralSettings(Context pAppContext) {
        // Without a context nothing is written.
        if (pAppContext == null)
            return -1;
        try {
            SharedPreferences lSettings = pAppContext.getSharedPreferences("GeneralSettings", Context.MODE_PRIVATE);
            if (lSettings == null)
                throw new Exception("settings == null");
            SharedPreferences.Editor lSettingsEditor = lSettings.edit();
            if (lSettingsEditor == null)
                throw new Exception("settingsEditor == null");
            // Writes back every key getGeneralSettings reads, so a save right after loading stores
            // the fallback password along with all current flags.
            lSettingsEditor.putString("ChangeSettingsPass", SettingsDatabase.INSTANCE.getChangeSettingsPassword());
            lSettingsEditor.putLong("CurrentEmployeeNumber", SettingsDatabase.INSTANCE.getCurrentEmployeeNumber());
            lSettingsEditor.putBoolean("StelTafelBezetVraag", SettingsDatabase.INSTANCE.doStelTafelBezetVraag());
            lSettingsEditor.putBoolean("WachtOpServerAfbreekbaar", SettingsDatabase.INSTANCE.doWachtOpServerAfbreekbaar());
            lSettingsEditor.putBoolean("ExceptionsLog", SettingsDatabase.INSTANCE.isExceptionsLog());
            lSettingsEditor.putBoolean("ToonStopwatchPopup", SettingsDatabase.INSTANCE.doToonStopwatchPopup());
            lSettingsEditor.putBoolean("ToonBerichten", SettingsDatabase.INSTANCE.doToonBerichten());

            lSettingsEditor.commit(); //Commit de gegevens
        }
        catch (Exception e) {
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }
        return 0;
    }

    //</editor-fold>

}
