/*
 * Moves the cash register's state between the shared SettingsDatabase singleton and Android
 * storage. Server settings and general settings each go to and from their own private
 * SharedPreferences file, and the order buffer is serialized to a private file with Java object
 * streams. Each loader fills SettingsDatabase.INSTANCE and, when a required value was missing,
 * writes the defaults back through its matching save method. Every working method needs that
 * singleton to exist first. Most methods return 0 even after catching and logging an exception.
 * RecalculateArticleMaxTextSizes derives label size limits from the stored button layout.
 */
package com.alriza.mpluskassa.EngineClasses;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.alriza.mpluskassa.DataClasses.LayoutMainGroup;
import com.alriza.mpluskassa.DataClasses.LayoutSubGroup;
import com.alriza.mpluskassa.DataClasses.OrderBuffer;
import com.alriza.mpluskassa.DataClasses.StoreButton;
import com.alriza.mpluskassa.DataClasses.Terminal;
import com.alriza.mpluskassa.SoapObjects.TerminalStatus;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Engine
{
	/**
	 * Default password for changing settings, put in place by getGeneralSettings whenever the
	 * stored one is missing or empty.
	 */
	private final String strStandardPassword = "0000";
	
	public Engine()
	{
	};
	
	/**
	 * Scans every button label in the stored layout and stores the longest single line and the
	 * largest line count found across all labels. Labels are split with limit -1, so trailing
	 * empty lines count: "Cola\nZero" gives 2 lines of max length 4, and "Tea\n" gives ["Tea",
	 * ""], also 2 lines. An empty layout stores 0 for both. The two values are separate maxima and
	 * may come from different labels.
	 */
	public void RecalculateArticleMaxTextSizes()
	{
		try
		{
			LayoutMainGroup MG1;
			LayoutSubGroup ThisSG;
			StoreButton Btn;
			String[] strSplitCaption;
			int iMaxTextLength = 0;
			int iMaxTextLines = 0;

			if (SettingsDatabase.INSTANCE == null)
			{
				throw new Exception("SettingsDatabase.INSTANCE == null");
			}
			
			//Loop through each MainGroup
			for (int iMGCount = 0; iMGCount < SettingsDatabase.INSTANCE.getStoredLayout().getMainGroupCount(); iMGCount++)
			{
				MG1 = SettingsDatabase.INSTANCE.getStoredLayout().getMainGroup(iMGCount);
				//Loop through each SubGroup
				for (int iSGCount = 0; iSGCount < MG1.getSubGroupCount(); iSGCount++)
				{
					ThisSG = MG1.getSubGroup(iSGCount);
					//Loop through each article
					for (int iArtCount = 0; iArtCount < ThisSG.GetStoreButtonCount(); iArtCount++)
					{
						Btn = ThisSG.GetButton(iArtCount);
						strSplitCaption = Btn.getLabel().split("\n", -1);
						for (int iSubStringCount = 0; iSubStringCount < strSplitCaption.length; iSubStringCount++)
						{
							if (strSplitCaption[iSubStringCount].length() > iMaxTextLength)
							{
								iMaxTextLength = strSplitCaption[iSubStringCount].length();
							}
							if (strSplitCaption.length > iMaxTextLines)
							{
								iMaxTextLines = strSplitCaption.length;
							}
						}
					}
				}
			}
			// Both setters run only after the whole layout is scanned, so an exception midway
			// leaves the previous values in place.
			SettingsDatabase.INSTANCE.setMaxArticleTextLength(iMaxTextLength);
			SettingsDatabase.INSTANCE.setMaxArticleTextLines(iMaxTextLines);
		}
		catch (Exception E)
		{
			SettingsDatabase.INSTANCE.logStacktrace(E);
		}
	}

	//Serializes the order buffer to a private file
	synchronized public int StoreOrderBuffer(Context mContext)
	{
		// Returns -1 for a null buffer or any non-I/O failure, but 0 after an IOException, which
		// is only printed. A buffer whose object graph is not Serializable fails with
		// NotSerializableException, which is an IOException, so it also yields 0.
		try
		{
			OrderBuffer MyOrderBuffer = SettingsDatabase.INSTANCE.getOrderBuffer();
			if (MyOrderBuffer == null)
			{
				throw new Exception("MyOrderBuffer == null");
			}

			//Creates a new file when this file does not exist, overwrites file if it does exist
			FileOutputStream stream = mContext.openFileOutput("orderbuffer.data", Context.MODE_PRIVATE);
			try
			{
				// The object stream wraps the file stream and is not closed itself; flush pushes
				// its buffered bytes through before the finally block closes the file stream.
				ObjectOutputStream dout = new ObjectOutputStream(stream);
				dout.writeObject(MyOrderBuffer);
				dout.flush();
			}
			finally
			{
				// Runs even when writeObject throws, so the file handle is released on every path
				// after the file was opened.
				stream.close();
			}
		}
		catch (IOException E)
		{
			System.out.println("IOException in Engine->StoreOrderBuffer(): " + E.getMessage());
		}
		catch (Exception E)
		{
			SettingsDatabase.INSTANCE.logStacktrace(E);
			return -1;
		}

		return 0;
	}

	//The restored buffer is not returned; it is stored in the SettingsDatabase
	synchronized public int RestoreOrderBuffer(Context context)
	{
		// Synchronized on the same Engine instance as StoreOrderBuffer, so a read and a write of
		// orderbuffer.data through one Engine never overlap. Always returns 0. A missing file
		// (FileNotFoundException) or unreadable content is only logged and leaves the current
		// order buffer in SettingsDatabase unchanged.
		try
		{
			FileInputStream stream = context.openFileInput("orderbuffer.data");
			try
			{
				ObjectInputStream din = new ObjectInputStream(stream);
				// The cast throws ClassCastException if the file holds another type, so the setter
				// runs only after a complete, correctly typed read.
				OrderBuffer orderBuffer = (OrderBuffer)din.readObject();
				SettingsDatabase.INSTANCE.setOrderBuffer(orderBuffer);
			}
			finally
			{
				stream.close();
			}
		}
		catch (Exception E)
		{
			SettingsDatabase.INSTANCE.logStacktrace(E);
		}
		return 0;
	}
	
	//Gets settings from the shared preferences and saves these in the SettingsDatabase.
	//Server port, cash register number and MplusApi port get default values when not set
	public int GetServerSettings(Context ctx)
	{
		// Returns -1 only for a null context or singleton. Any failure after that is logged and
		// still returns 0, possibly with only some of the settings applied.
		int iServerPort;
		int iCashRegisterNr;
		int iFontsizePercentage;
		int iVisibleBtnRows;
		int iTimeOut;
		int iMplusApiPort;
		int iMplusApiTimeout;
		int iBranchNumber;
		int iTerminalNumber;
		boolean bSaveServerSettings;
		SharedPreferences spSettings;
		String strServerAddress;
		String strMplusApiIP;
		String strMplusApiPath;

		if (ctx == null)
		{
			return -1;
		}

		if (SettingsDatabase.INSTANCE == null)
		{
			return -1;
		}

		try
		{
			//Only use this shared memory!
			spSettings = ctx.getSharedPreferences("ServerSettings", Context.MODE_PRIVATE);
			if (spSettings == null)
			{
				throw new Exception("spSettings == null");
			}
			strServerAddress = spSettings.getString("ServerAddress", "");
			iServerPort = spSettings.getInt("ServerPort", 0);
			iCashRegisterNr = spSettings.getInt("CashRegisterNr", 0); 
			iTimeOut = spSettings.getInt("TimeOut", 0);
			strMplusApiIP = spSettings.getString("MplusApiIP", "");
			iMplusApiPort = spSettings.getInt("MplusApiPort", 0);
			// The timeout, font size and row defaults come from getInt itself when the key is
			// absent and do not by themselves cause a save; only the three checks below set the
			// save flag.
			iMplusApiTimeout = spSettings.getInt("MplusApiTimeout", 30);
			strMplusApiPath = spSettings.getString("MplusApiPath", "");
			iBranchNumber = spSettings.getInt("BranchNumber", 0);
			iTerminalNumber = spSettings.getInt("TerminalNumber", 0);
			String strGksProductionNumber = spSettings.getString("GksProductionNumber", "");
			iFontsizePercentage = spSettings.getInt("FontsizePercentage", 100);
			iVisibleBtnRows = spSettings.getInt("VisibleBtnRows", 8);

			//Check if the settings were filled for the first time and if so, update
			//the shared preferences directly to save the default values
			bSaveServerSettings = false;

			//Check if some values had default values
			if (iServerPort <= 0)
			{
				// Zero, which getInt returns for an absent key, and negative stored values are
				// both replaced. For example, a first start reads port 0, uses 2224, and later
				// writes it back through saveServerSettings.
				iServerPort = 2224;
				SettingsDatabase.INSTANCE.setServerPort(iServerPort);
				bSaveServerSettings = true;
			}
			if (iCashRegisterNr <= 0)
			{
				iCashRegisterNr = 1;
				SettingsDatabase.INSTANCE.setCurrentCashRegisterNr(iCashRegisterNr);
				bSaveServerSettings = true;
			}
			if (iMplusApiPort <= 0)
			{
				iMplusApiPort = 18083;
				SettingsDatabase.INSTANCE.setMplusApiPort(iMplusApiPort);
				bSaveServerSettings = true;
			}
			SettingsDatabase.INSTANCE.setMplusApiTimeout(iMplusApiTimeout);
			iMplusApiTimeout = SettingsDatabase.INSTANCE.getMplusApiTimeout();  //Read value again in case the setter has corrected the value

			//Store values in centralized memory
			SettingsDatabase.INSTANCE.setServerAddress(strServerAddress);
			SettingsDatabase.INSTANCE.setServerPort(iServerPort);
			SettingsDatabase.INSTANCE.setCurrentCashRegisterNr(iCashRegisterNr);
			SettingsDatabase.INSTANCE.setTimeOut(iTimeOut);
			SettingsDatabase.INSTANCE.setMplusApiIP(strMplusApiIP);
			SettingsDatabase.INSTANCE.setMplusApiPort(iMplusApiPort);
			SettingsDatabase.INSTANCE.setMplusApiTimeout(iMplusApiTimeout);
			SettingsDatabase.INSTANCE.setMplusApiPath(strMplusApiPath);
			// The terminal is rebuilt on every load from the stored branch, terminal and
			// production numbers, with empty strings in the other two string arguments and an
			// available status.
			SettingsDatabase.INSTANCE.setCurrentTerminal(new Terminal(iBranchNumber, "", iTerminalNumber, "", new TerminalStatus(TerminalStatus.TerminalStatusTypes.TERMINAL_STATUS_AVAILABLE), strGksProductionNumber));
			SettingsDatabase.INSTANCE.setFontsizePercentage(iFontsizePercentage);
			SettingsDatabase.INSTANCE.setVisibleBtnRows(iVisibleBtnRows);

			//Now check if anything changed and we need to save new settings
			if (bSaveServerSettings)
			{
				// Called only after every value is in SettingsDatabase, because saveServerSettings
				// reads them all from there and would otherwise write old values.
				saveServerSettings(ctx);
			}
		}
		catch (Exception E)
		{
			SettingsDatabase.INSTANCE.logStacktrace(E);
		}

		return 0;
	}
	
	//Saves settings from the SettingsDatabase to the shared preferences
	public int saveServerSettings(Context context)
	{
		// Context is not checked for null; the resulting exception is logged and 0 returned, as
		// for every failure after the singleton check.
		Terminal term;
		SharedPreferences spSettings;
		SharedPreferences.Editor spSettingsEditor;
		boolean bResetSinceMessageId;

		if (SettingsDatabase.INSTANCE == null)
		{
			return -1;
		}

		try
		{
			spSettings = context.getSharedPreferences("ServerSettings", Context.MODE_PRIVATE);
			if (spSettings == null)
			{
				throw new Exception("spSettings == null");
			}
			
			spSettingsEditor = spSettings.edit();
			if (spSettingsEditor == null)
			{
				throw new Exception("pSettingsEditor == null");
			}

			bResetSinceMessageId = false;  //Defaults to false; will only be true if one of the following conditions are met

			spSettingsEditor.putString("ServerAddress", SettingsDatabase.INSTANCE.getServerAddress());
			spSettingsEditor.putInt("ServerPort", SettingsDatabase.INSTANCE.getServerPort());
			spSettingsEditor.putInt("CashRegisterNr", SettingsDatabase.INSTANCE.getCurrentCashRegisterNr());
			spSettingsEditor.putInt("TimeOut", SettingsDatabase.INSTANCE.getTimeOut());

			spSettingsEditor.putString("MplusApiIP", SettingsDatabase.INSTANCE.getMplusApiIP());
			// spSettings still returns the values from before this save, because editor changes
			// become visible only at commit. This is what lets these comparisons detect real
			// changes.
			if (!spSettings.getString("MplusApiIP", "").equals(SettingsDatabase.INSTANCE.getMplusApiIP()))
			{
				bResetSinceMessageId = true;
			}

			spSettingsEditor.putInt("MplusApiPort", SettingsDatabase.INSTANCE.getMplusApiPort());
			// An absent port key compares as 18083, the same default GetServerSettings applies, so
			// the first save of defaults does not reset the session, while storing 18084 over
			// 18083 does.
			if (spSettings.getInt("MplusApiPort", 18083) != SettingsDatabase.INSTANCE.getMplusApiPort())
			{
				bResetSinceMessageId = true;
			}

			spSettingsEditor.putInt("MplusApiTimeout", SettingsDatabase.INSTANCE.getMplusApiTimeout());
			spSettingsEditor.putString("MplusApiPath", SettingsDatabase.INSTANCE.getMplusApiPath());

			term = SettingsDatabase.INSTANCE.getCurrentTerminal();
			// With no current terminal, the branch, terminal and production keys keep their stored
			// values and cannot trigger a reset.
			if (term != null)
			{
				spSettingsEditor.putInt("BranchNumber", term.getBranchNumber());
				spSettingsEditor.putInt("TerminalNumber", term.getTerminalNumber());
				if (spSettings.getInt("BranchNumber", 0) != term.getBranchNumber() || spSettings.getInt("TerminalNumber", 0) != term.getTerminalNumber())
				{
					bResetSinceMessageId = true;
				}
				spSettingsEditor.putString("GksProductionNumber", term.getGksProductionNumber());
			}

			spSettingsEditor.putInt("FontsizePercentage", SettingsDatabase.INSTANCE.getFontsizePercentage());
			spSettingsEditor.putInt("VisibleBtnRows", SettingsDatabase.INSTANCE.getVisibleBtnRows());

			if (bResetSinceMessageId)
			{
				spSettingsEditor.putLong("sinceMessageId", 0); //Critical change to MplusAPI settings; start a new session
			}

			// commit writes synchronously, but its boolean result is ignored, so a failed write is
			// not reported.
			spSettingsEditor.commit();
		}
		catch (Exception E)
		{
			SettingsDatabase.INSTANCE.logStacktrace(E);
		}

		return 0;
	}

	/**
	 * Loads the "GeneralSettings" preferences into SettingsDatabase. Returns -1 for a null
	 * singleton or context and 0 otherwise, even after logging an exception. Only a defaulted
	 * password causes a write back, and that write stores every general setting, including the
	 * clamped group indexes.
	 */
	public int getGeneralSettings(Context context)
	{
		SharedPreferences spSettings;
		long lCurrentEmployeeNumber;
		String strBuffer;
		int iSubGroup;
		int iMainGroup;
		boolean bSaveGeneralSettings = false;

		if (SettingsDatabase.INSTANCE == null)
		{
			return -1;
		}

		if (context == null)
		{
			return -1;
		}

		try
		{
			spSettings = context.getSharedPreferences("GeneralSettings", Context.MODE_PRIVATE);
			if (spSettings == null)
			{
				throw new Exception("spSettings == null");
			}

			strBuffer = spSettings.getString("ChangeSettingsPass", "");
			// A missing or empty password is replaced by strStandardPassword and written back
			// once all general settings have been loaded, so it persists from the first start on.
			if (strBuffer.compareTo("") == 0)
			{
				SettingsDatabase.INSTANCE.setChangeSettingsPassword(strStandardPassword);
				bSaveGeneralSettings = true;
			}
			else
			{
				SettingsDatabase.INSTANCE.setChangeSettingsPassword(strBuffer);
			}

			iSubGroup = spSettings.getInt("CurrentSubGroup", -1);
			iMainGroup = spSettings.getInt("CurrentMainGroup", -1);
			lCurrentEmployeeNumber = spSettings.getLong("CurrentEmployeeNumber", -1);

			// Absent group keys (-1) and any negative stored index become 0, so -1 turns into 0.
			// The employee number is not clamped and stays -1 when absent.
			iSubGroup = Math.max(0, iSubGroup);
			iMainGroup = Math.max(0, iMainGroup);
			SettingsDatabase.INSTANCE.setSelectedMainGroup(iMainGroup);
			SettingsDatabase.INSTANCE.setSelectedSubGroup(iSubGroup);
			SettingsDatabase.INSTANCE.setCurrentEmployeeNumber(lCurrentEmployeeNumber);

			//Unique identifier is read from the device
			SettingsDatabase.INSTANCE.setUniqueDeviceIdentifier(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

			// Each of these flags is false when its key is absent.
			SettingsDatabase.INSTANCE.setStelTafelBezetVraag(spSettings.getBoolean("StelTafelBezetVraag", false));
			SettingsDatabase.INSTANCE.setWachtOpServerAfbreekbaar(spSettings.getBoolean("WachtOpServerAfbreekbaar", false));
			SettingsDatabase.INSTANCE.setExceptionsLog(spSettings.getBoolean("ExceptionsLog", false));
			SettingsDatabase.INSTANCE.setToonStopwatchPopup(spSettings.getBoolean("ToonStopwatchPopup", false));
			SettingsDatabase.INSTANCE.setToonBerichten(spSettings.getBoolean("ToonBerichten", false));

			//Save the settings if needed
			if (bSaveGeneralSettings)
			{
				saveGeneralSettings(context);
			}
		} 
		catch (Exception E)
		{
			SettingsDatabase.INSTANCE.logStacktrace(E);
		}

		return 0;
	}
	
	/**
	 * Writes every general setting from SettingsDatabase to "GeneralSettings" under the same keys
	 * getGeneralSettings reads, so a key renamed here must be renamed there too. The unique device
	 * identifier is not stored, because each load reads it again from the device. Returns 0 even
	 * when the write fails.
	 */
	public int saveGeneralSettings(Context context)
	{
		SharedPreferences spSettings;
		SharedPreferences.Editor spSettingsEditor;
		
		if (SettingsDatabase.INSTANCE == null)
		{
			return -1;
		}

		if (context == null)
		{
			return -1;
		}

		try
		{
			spSettings = context.getSharedPreferences("GeneralSettings", Context.MODE_PRIVATE);
			if (spSettings == null)
			{
				throw new Exception("spSettings == null");
			}

			spSettingsEditor = spSettings.edit();
			if (spSettingsEditor == null)
			{
				throw new Exception("spSettingsEditor == null");
			}

			spSettingsEditor.putString("ChangeSettingsPass", SettingsDatabase.INSTANCE.getChangeSettingsPassword());
			spSettingsEditor.putInt("CurrentMainGroup", SettingsDatabase.INSTANCE.getSelectedMainGroup());
			spSettingsEditor.putInt("CurrentSubGroup", SettingsDatabase.INSTANCE.getSelectedSubGroup());
			spSettingsEditor.putLong("CurrentEmployeeNumber", SettingsDatabase.INSTANCE.getCurrentEmployeeNumber());
				
			spSettingsEditor.putBoolean("StelTafelBezetVraag", SettingsDatabase.INSTANCE.isStelTafelBezetVraag());
			spSettingsEditor.putBoolean("WachtOpServerAfbreekbaar", SettingsDatabase.INSTANCE.isWachtOpServerAfbreekbaar());
			spSettingsEditor.putBoolean("ExceptionsLog", SettingsDatabase.INSTANCE.isExceptionsLog());
			spSettingsEditor.putBoolean("ToonStopwatchPopup", SettingsDatabase.INSTANCE.isToonStopwatchPopup());
			spSettingsEditor.putBoolean("ToonBerichten", SettingsDatabase.INSTANCE.isToonBerichten());

			spSettingsEditor.commit();
		}
		catch (Exception E)
		{
			SettingsDatabase.INSTANCE.logStacktrace(E);
		}

		return 0;
	}
}
