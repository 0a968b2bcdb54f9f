/*
 * Performs the full start-up load from the server in one background pass, guarded by a shared lock
 * in SettingsDatabase so that only one loader runs at a time. In SOAP mode it first checks the API
 * version, fetches the terminals, validates the Gks and MAC pairing and registers the current
 * terminal. It then loads settings, aliases, payment methods, courses, buttons and articles; in KS
 * mode it only updates the database layout. Both modes then load employees and the table range and
 * post four progress steps. The result is 0 on success, -1 on failure or when the lock is held,
 * and -2 to -6 for the registration and Gks checks.
 */
package com.alriza.mpluskassa.ThreadsAndTasks;

import android.content.Context;
import android.os.AsyncTask;

import com.alriza.mpluskassa.EngineClasses.Engine;
import com.alriza.mpluskassa.EngineClasses.MplusKSDataRetrieverParser;
import com.alriza.mpluskassa.EngineClasses.MplusSoapDataRetrieverParser;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.Interfaces.GetAllDataInterface;
import com.alriza.mpluskassa.R;
import com.alriza.mpluskassa.SoapObjects.RegisterTerminalResult;

public class GetAllDataFromServerAsyncTask extends AsyncTask<Integer, Integer, Integer> {
	Context context;
	GetAllDataInterface eventListener;

	public GetAllDataFromServerAsyncTask(Context context) {
		try {
			this.context = context;
			if (this.context instanceof GetAllDataInterface) {
				this.eventListener = (GetAllDataInterface) this.context;
			} else {
				this.eventListener = null;
			}
		} catch (Exception E) {
			SettingsDatabase.INSTANCE.logStacktrace(E);
		}
	}

	@Override
	protected Integer doInBackground(Integer... IParams) {
		int iResult = 0;
		Integer result;
		try {
			/* Only one thread may load the data at a time */
			if (!SettingsDatabase.INSTANCE.tryAndSetAsyncLock()) {
				// The lock belongs to another run here, so it is not cleared.
				result = -1;
				return result;
			}
			// Shared data is wiped only after the lock is won, so a run already in progress never
			// loses its data to this one.
			SettingsDatabase.INSTANCE.clear();

			Engine EngineInstance = new Engine();
			EngineInstance.RestoreOrderBuffer(context);
			EngineInstance.getGeneralSettings(context);
			EngineInstance.GetServerSettings(context);

			MplusKSDataRetrieverParser myMplusKSDataRetrieverParser = new MplusKSDataRetrieverParser();

			MplusSoapDataRetrieverParser mplusSoapDataRetrieverParser = new MplusSoapDataRetrieverParser();

			RegisterTerminalResult RegisterTerminalResultInstance;

			if (!SettingsDatabase.INSTANCE.useMplusKS()) {
				// getAndCheckApiVersion gives 0 when compatible; -1 and -2 get their own messages,
				// but every exception here ends in the catch block, so the listener sees -1 for
				// all of them.
				iResult = mplusSoapDataRetrieverParser.getAndCheckApiVersion();
				if (iResult != 0) {
					if (iResult == -1) {
						throw new Exception("Incompatibele API-versie");
					} else {
						if (iResult == -2) {
							throw new Exception("Incompatibele API-service");
						} else {
							throw new Exception("iResult != 0");
						}
					}
				}

				iResult = mplusSoapDataRetrieverParser.getAvailableTerminalList();
				if (iResult != 0) {
					throw new Exception("iResult != 0");
				}

				SettingsDatabase.INSTANCE.setActiveTerminalsLoaded(true);


				// publishProgress sends an empty values array; the text for each later step is
				// stored with setNextToastMessage before the call.
				this.publishProgress();
				// Each early return below clears the lock itself, because it skips the release at
				// the end of the method.
				if (!SettingsDatabase.INSTANCE.isValidMacAddress(context) && SettingsDatabase.INSTANCE.isGks()) {

					SettingsDatabase.INSTANCE.clearAsyncLock();

					// -4: the device is Gks but isValidMacAddress fails.
					return -4;
				}

				if (SettingsDatabase.INSTANCE.isGks() && SettingsDatabase.INSTANCE.getCurrentTerminal().getGksProductionNumber().length() == 0) {
					SettingsDatabase.INSTANCE.clearAsyncLock();
					// -5: the device is Gks but the current terminal has an empty Gks production
					// number.
					return -5;
				}

				/* Check if registered-terminal and gks-terminal matches */
				if ((SettingsDatabase.INSTANCE.getCurrentTerminal().getGksProductionNumber().length() != 0) && !SettingsDatabase.INSTANCE.isGks()) {
					SettingsDatabase.INSTANCE.clearAsyncLock();
					// -6: the terminal has a Gks production number but the device is not Gks.
					return -6;
				}

				// The current terminal is registered only after all three checks have passed.
				RegisterTerminalResultInstance = mplusSoapDataRetrieverParser.registerTerminal(SettingsDatabase.INSTANCE.getCurrentTerminal());

				if (RegisterTerminalResultInstance.GetRegisterTerminalResultType() == RegisterTerminalResult.RegisterTerminalResultTypes.REGISTER_TERMINAL_RESULT_OK) {
					SettingsDatabase.INSTANCE.setNextToastMessage(context.getString(R.string.terminal_registered) + " (1/4)");
					this.publishProgress();
					SettingsDatabase.INSTANCE.getCurrentTerminal();

					// The terminal list is fetched again after the server accepts the
					// registration.
					iResult = mplusSoapDataRetrieverParser.getAvailableTerminalList();
					if (iResult != 0) {
						throw new Exception("iResult != 0");
					}

					SettingsDatabase.INSTANCE.setActiveTerminalsLoaded(true);
				} else {
					// Already-registered gives -2 and unknown gives -3; any other result type
					// falls through, and loading continues as if registration had succeeded.
					if (RegisterTerminalResultInstance.GetRegisterTerminalResultType() == RegisterTerminalResult.RegisterTerminalResultTypes.REGISTER_TERMINAL_RESULT_REGISTERED) {
						SettingsDatabase.INSTANCE.clearAsyncLock();
						return -2;
					} else if (RegisterTerminalResultInstance.GetRegisterTerminalResultType() == RegisterTerminalResult.RegisterTerminalResultTypes.REGISTER_TERMINAL_RESULT_UNKNOWN) {
						SettingsDatabase.INSTANCE.clearAsyncLock();

						return -3;
					}
				}
			}

			if (SettingsDatabase.INSTANCE.useMplusKS()) {
				iResult = myMplusKSDataRetrieverParser.UpdateDatabaseLayout();
			} else {
				// Each SOAP step here ends the load with -1 on a nonzero result, by way of the
				// generic catch block.
				iResult = mplusSoapDataRetrieverParser.getTerminalSettings();
				if (iResult != 0) {
					throw new Exception("");
				}

				iResult = mplusSoapDataRetrieverParser.getWordAliases();
				if (iResult != 0) {
					throw new Exception("");
				}

				iResult = mplusSoapDataRetrieverParser.getAvailablePaymentMethods();
				if (iResult != 0) {
					throw new Exception("");
				}

				iResult = mplusSoapDataRetrieverParser.getPaymentMethods();
				if (iResult != 0) {
					throw new Exception("");
				}

				iResult = mplusSoapDataRetrieverParser.getCourseList();
				if (iResult != 0) {
					throw new Exception("");
				}
				SettingsDatabase.INSTANCE.setNextToastMessage(context.getString(R.string.termain_settings_loaded) + " (2/4)");
				this.publishProgress();
				iResult = mplusSoapDataRetrieverParser.getButtonLayout();
				if (iResult != 0) {
					throw new Exception("");
				}

				// This result is not checked here; the shared check after the branch covers it,
				// and in KS mode that same check covers UpdateDatabaseLayout.
				iResult = mplusSoapDataRetrieverParser.getArticlesInLayout();

				SettingsDatabase.INSTANCE.setNextToastMessage(context.getString(R.string.quick_buttons_loaded) + " (3/4)");
				this.publishProgress();
			}

			if (iResult != 0) {
				throw new Exception("iResult != 0");
			}

			if (SettingsDatabase.INSTANCE.useMplusKS()) {
				// Employees and the table range are loaded in both modes, each from the parser
				// that useMplusKS selects.
				iResult = myMplusKSDataRetrieverParser.UpdateEmployeesList();
			} else {
				iResult = mplusSoapDataRetrieverParser.getActiveEmployeeList();
			}

			if (iResult != 0) {
				throw new Exception("r != 0");
			}

			if (SettingsDatabase.INSTANCE.useMplusKS()) {
				iResult = myMplusKSDataRetrieverParser.GetTableRange();
			} else {
				iResult = mplusSoapDataRetrieverParser.GetTableRange();
			}

			if (iResult != 0) {
				throw new Exception("r != 0");
			}

			SettingsDatabase.INSTANCE.setNextToastMessage(context.getString(R.string.employees_loaded) + " (4/4)");
			this.publishProgress();

			SettingsDatabase.INSTANCE.setAddressServerWhichSupplied("");

			EngineInstance.RecalculateArticleMaxTextSizes();
		} catch (InterruptedException E) {
			System.out.println("InterruptedException in GetAllDataFromServerAsyncTask->doInBackground(): " + E.getMessage());
		} catch (Exception E) {
			// The lock is cleared before the error is stored and logged, so a later attempt can
			// start.
			SettingsDatabase.INSTANCE.clearAsyncLock();
			SettingsDatabase.INSTANCE.setLastException(E);
			SettingsDatabase.INSTANCE.logStacktrace(E);
			result = -1;
			return result;
		}

		SettingsDatabase.INSTANCE.clearAsyncLock();

		result = iResult;
		return result;
	}

	@Override
	protected void onPostExecute(Integer iResult) {
		super.onPostExecute(iResult);
		if (eventListener != null) {
			eventListener.GetAllDataOnComplete(iResult);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (eventListener != null) {
			// values is empty for every progress call this task makes.
			eventListener.GetAllDataOnProgressUpdate(values);
		}
	}
}
