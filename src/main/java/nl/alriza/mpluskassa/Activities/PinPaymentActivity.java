/*
 * Runs one card-terminal request (a payment, a receipt reprint or a terminal reset) on its own
 * screen and hands the resulting EftTransaction back to the caller as the "eft_tx" extra. onCreate
 * first looks for a leftover state file; if none is used, startOriginalRequest builds and saves
 * the transaction, then passes it with PaymentEventHandler to the driver. The handler's callbacks
 * store receipts and the journal in the shared eftTx, save it, and do UI work on the UI thread.
 * Each request ends in success, failure or an unknown result. An unknown result keeps the screen
 * open until a nested reprint returns and the cashier picks paid or not paid.
 */
package nl.alriza.mpluskassa.Activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.math.BigDecimal;
import java.util.Date;

import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Hulpfuncties;
import nl.alriza.mpluskassa.databinding.ActivityPinPaymentBinding;
import nl.alriza.mpluskassa.eft.ConfirmationListener;
import nl.alriza.mpluskassa.eft.EftResult;
import nl.alriza.mpluskassa.eft.EftTransaction;
import nl.alriza.mpluskassa.eft.EftTransactionState;
import nl.alriza.mpluskassa.eft.IEftDriver;
import nl.alriza.mpluskassa.eft.IPaymentEventHandler;
import nl.alriza.mpluskassa.eft.Receipt;
import nl.alriza.mpluskassa.eft.UidPaymentResult;
import nl.alriza.mpluskassa.eft.ccv_its.EftCcvItsConfiguration;
import nl.alriza.mpluskassa.eft.ccv_its.EftCcvItsDriver;

public class PinPaymentActivity extends AppCompatActivity {

	/**
	 * Request code for the nested reprint screen started from the recovery panel; onActivityResult
	 * handles only this code.
	 */
	private static final int ACTIVITY_RESULT_PAYMENT_REQUEST = 1;

	/**
	 * Names of the internal files that hold the saved transaction; if either exists when a payment
	 * starts, recovery runs instead.
	 */
	private static final String EFTTX_PAYMENT_FILENAME = "efttx_payment.dat";
	private static final String EFTTX_REPRINT_FILENAME = "efttx_reprint.dat";
	/**
	 * Values for the required "action" extra; 0 is kept to mean the extra was missing.
	 */
	public static final int ACTION_PAYMENT = 1;
	public static final int ACTION_RESET = 2;
	public static final int ACTION_REPRINT = 3;

	/**
	 * Set once in onCreate from the intent; it decides the state file name, the driver call and
	 * the failure result code.
	 */
	private int requestedAction = 0;
	private IEftDriver eftDriver;
	/**
	 * Shared by the driver callbacks, the recovery buttons and onActivityResult; each change to it
	 * is followed by saveStateToDisk.
	 */
	private EftTransaction eftTx;
	private ActivityPinPaymentBinding binding;
	/**
	 * Supplied by the driver in onConfirmationRequest and answered by the Yes/No buttons.
	 */
	private ConfirmationListener confirmationListener;

	// We do allow the user to close this window with the back button, but the close must be made
	// conscious by the app.
	private boolean canClose = false;

	/**
	 * These custom result codes are above Activity.RESULT_OK (-1) and RESULT_CANCELED (0), so the
	 * caller can tell them apart.
	 */
	public static final int RESULT_NOT_PAID = 1;
	public static final int RESULT_FAILED = 2;

	IPaymentEventHandler paymentEventHandler = new PaymentEventHandler();

	/**
	 * Success is the only terminal result that finishes the screen by itself; canClose is set
	 * first so the close counts as intended.
	 */
	private void onTransactionSuccess() {

		canClose = true;
		Intent returnIntent = new Intent();
		returnIntent.putExtra("eft_tx", (Parcelable) eftTx);
		setResult(Activity.RESULT_OK, returnIntent);

		finish();
	}

	/**
	 * A failed payment reports RESULT_NOT_PAID, and a failed reprint or reset reports
	 * RESULT_FAILED. The screen stays open on the Done panel so the cashier can read the message,
	 * then leaves with the exit button.
	 */
	private void onTransactionFailed() {

		canClose = true;
		int result = Activity.RESULT_OK;

		if (requestedAction == ACTION_PAYMENT) {

			result = RESULT_NOT_PAID;
		} else {
			result = RESULT_FAILED;
		}

		Intent returnIntent = new Intent();
		returnIntent.putExtra("eft_tx", (Parcelable) eftTx);
		setResult(result, returnIntent);

		selectVisibleButtons(EnumVisibleButtons.Done);
	}

	private void onTransaction_resultUnknown(String message) {
		// Clearing canClose blocks both back and exit, so the cashier must settle the transaction
		// through the recovery panel.
		canClose = false;
		binding.cashierDisplay.setText(String.format("Resultaat PIN betaling onbekend, oorzaak: %s", message));
		startRecoveryResultUnknown();
	}

	private void startRecoveryResultUnknown() {

		selectVisibleButtons(EnumVisibleButtons.Recovery);
		// De 'paid'/'not paid' buttons worden pas zichtbaar nadat een herprint van de bon is teruggekomen.
		binding.btnRecoveryPaid.setVisibility(View.INVISIBLE);
		binding.btnRecoveryNotPaid.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The binding must exist before either branch below, because recovery writes to the
		// display right away.
		uiInit();

		Bundle arg = getIntent().getExtras();
		// A missing "action" extra reads as 0 and stops start-up here.
		requestedAction = arg.getInt("action");
		if (requestedAction == 0) {
			throw new RuntimeException("Vereiste parameter niet meegegeven aan PinPaymentActivity");
		}

		// A payment start with a state file still on disk goes through recovery instead of sending
		// a new payment.
		if (nietOpgeslagenTransactieAanwezig()) {
			recoverEftTransactie();
		} else {
			startOriginalRequest(arg);
		}
	}

	private void startOriginalRequest(Bundle arg) {

		EftCcvItsConfiguration config = new EftCcvItsConfiguration(getApplicationContext());
		// A driver is created only here; after recovery of an UNKNOWN transaction eftDriver stays
		// null.
		eftDriver = new EftCcvItsDriver(config);

		int requestId = GetNextRequestId();
		long employeeNumber = SettingsDatabase.INSTANCE.getCurrentEmployee().getEmployeeNumber();

		// A reset is given neither of the two recovery file names.
		String paymentStatustFilename = "";
		if (requestedAction == ACTION_PAYMENT) {
			paymentStatustFilename = EFTTX_PAYMENT_FILENAME;
		} else if (requestedAction == ACTION_REPRINT) {
			paymentStatustFilename = EFTTX_REPRINT_FILENAME;
		}
		eftTx = new EftTransaction(paymentStatustFilename);
		eftTx.txid = requestId;
		eftTx.timestampPos = new Date();
		eftTx.employeeNumber = employeeNumber;
		if (requestedAction == ACTION_PAYMENT) {
			int amount = arg.getInt("amount");
			String paymentMethod = arg.getString("method");

			eftTx.amountCents = amount;
			eftTx.eftPaymentMethodId = paymentMethod;
		}
		// Saved before the driver is called, so an interrupted request leaves a file that the next
		// payment start finds.
		eftTx.saveStateToDisk(PinPaymentActivity.this);

		String actionText = "PIN";
		if (requestedAction == ACTION_PAYMENT) {
			eftDriver.startPayment(paymentEventHandler, eftTx);
			actionText = "PIN betaling";

		} else if (requestedAction == ACTION_REPRINT) {

			eftDriver.reprintTicket(paymentEventHandler, eftTx);
			actionText = "PIN herprint bon";
		} else if (requestedAction == ACTION_RESET) {
			eftDriver.abortRequest(paymentEventHandler, eftTx);
			actionText = "PIN reset terminal";
		}
		getSupportActionBar().setTitle(actionText);
	}


	private int GetNextRequestId() {

		SharedPreferences prefs = getSharedPreferences("payment", MODE_PRIVATE);
		// Example: a stored 41 gives 42; a stored 9999 gives 10000, which wraps to 1; with nothing
		// stored the first id is 1.
		int requestId = prefs.getInt("EftRequestId", 0) + 1;
		// Request-id loopt van 1 t/m 9999, daarna weer vanaf 1
		if (requestId > 9999) {
			requestId = 1;
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("EftRequestId", requestId);
		// commit writes synchronously, so the new id is stored before the request uses it.
		editor.commit();

		return requestId;
	}


	private void recoverEftTransactie() {

		EftTransaction unknownTx = null;

		// The payment file is checked first, so when both files exist the reprint file is not
		// read.
		if (getFileStreamPath(EFTTX_PAYMENT_FILENAME).exists()) {
			unknownTx = EftTransaction.readStateFromDisk(this, EFTTX_PAYMENT_FILENAME);
		} else if (getFileStreamPath(EFTTX_REPRINT_FILENAME).exists()) {
			unknownTx = EftTransaction.readStateFromDisk(this, EFTTX_REPRINT_FILENAME);
		}

		if (unknownTx != null) {
			// Only a transaction left in UNKNOWN state is recovered. Any other saved state, or a
			// null read, falls through to a new request built from the intent's amount and method.
			if (unknownTx.state == EftTransactionState.UNKNOWN) {
				eftTx = unknownTx;
				onTransaction_resultUnknown("transactie onderbroken");
				return;
			}
		}
		startOriginalRequest(getIntent().getExtras());
	}


	/**
	 * Shows exactly one of the four button panels and returns the panel that was visible before.
	 * Panels are checked in the order Done, Abort, GetConfirmation, Recovery, and the last visible
	 * one wins: with Done and Recovery both visible it returns Recovery, and with none visible it
	 * returns null.
	 */
	private EnumVisibleButtons selectVisibleButtons(EnumVisibleButtons visibleButton) {

		EnumVisibleButtons previousVisible = null;

		if (Hulpfuncties.isViewVisible(binding.btnDoneLayout))
			previousVisible = EnumVisibleButtons.Done;

		if (Hulpfuncties.isViewVisible(binding.btnAbortLayout))
			previousVisible = EnumVisibleButtons.Abort;

		if (Hulpfuncties.isViewVisible(binding.btnGetConfirmationLayout))
			previousVisible = EnumVisibleButtons.GetConfirmation;

		if (Hulpfuncties.isViewVisible(binding.btnRecoveryLayout))
			previousVisible = EnumVisibleButtons.Recovery;

		Hulpfuncties.setVisible(binding.btnDoneLayout, visibleButton == EnumVisibleButtons.Done);
		Hulpfuncties.setVisible(binding.btnAbortLayout, visibleButton == EnumVisibleButtons.Abort);
		Hulpfuncties.setVisible(binding.btnGetConfirmationLayout, visibleButton == EnumVisibleButtons.GetConfirmation);
		Hulpfuncties.setVisible(binding.btnRecoveryLayout, visibleButton == EnumVisibleButtons.Recovery);

		return previousVisible;
	}


	private void uiInit() {

		binding = ActivityPinPaymentBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());

		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		binding.exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				closeAndReturnResult();
			}
		});

		// The Abort panel is the starting state while the request runs.
		selectVisibleButtons(EnumVisibleButtons.Abort);
		binding.abort.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				requestAbort();
			}
		});
		binding.btnInputGetConfirmationYes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				doSendGetConfirmationReply(true);
			}
		});
		binding.btnInputGetConfirmationNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				doSendGetConfirmationReply(false);
			}
		});

		binding.btnRecoveryReprint.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The nested screen runs with ACTION_REPRINT, so nietOpgeslagenTransactieAanwezig
				// is false there and it sends a reprint instead of recovering again. Its result
				// arrives in onActivityResult.
				Intent actionIntent = new Intent(getApplicationContext(), PinPaymentActivity.class);
				actionIntent.putExtra("action", ACTION_REPRINT);
				startActivityForResult(actionIntent, ACTIVITY_RESULT_PAYMENT_REQUEST);
			}
		});

		binding.btnRecoveryPaid.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The cashier's decision is saved before returning, then reported as RESULT_OK
				// like a terminal success.
				eftTx.state = EftTransactionState.PAID_MANUALLY;
				eftTx.saveStateToDisk(PinPaymentActivity.this);
				Intent returnIntent = new Intent();
				returnIntent.putExtra("eft_tx", (Parcelable) eftTx);
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
			}
		});

		binding.btnRecoveryNotPaid.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Marked NOT_PAID and returned with the same code as a failed payment.
				eftTx.state = EftTransactionState.NOT_PAID;
				eftTx.saveStateToDisk(PinPaymentActivity.this);
				Intent returnIntent = new Intent();
				returnIntent.putExtra("eft_tx", (Parcelable) eftTx);
				setResult(RESULT_NOT_PAID, returnIntent);
				finish();
			}
		});
	}

	private void closeAndReturnResult() {
		// Ignored while canClose is false, the same rule as onBackPressed.
		if (canClose) {
			finish();
		}
	}

	private void doSendGetConfirmationReply(boolean reply) {

		// Null until the driver asks a question; the Abort panel comes back either way.
		if (confirmationListener != null) {
			confirmationListener.confirm(reply);
		}
		selectVisibleButtons(EnumVisibleButtons.Abort);
	}

	private void requestAbort() {

		// There is nothing to abort yet, for instance after recovery, which sets eftTx but creates
		// no driver.
		if (eftDriver == null || eftTx == null) {
			return;
		}
		// The abort gets its own handler, which ignores every callback by returning null or false.
		// No outcome of the abort reaches the success, failure or unknown paths through it.
		eftDriver.abortRequest(
				new IPaymentEventHandler() {
					@Override
					public void onResult(EftResult result, EftTransaction tx, String message) {
					}

					@Override
					public UidPaymentResult onRequestPaymentOnUid(String uid, byte[] uid_binary, BigDecimal amountPayed) {
						return null;
					}

					@Override
					public boolean onTicket(Receipt receipt, TicketType ticketType, int numberOfCopies) {
						return false;
					}

					@Override
					public boolean onJournal(String journal) {
						return false;
					}

					@Override
					public boolean onDisplay(String msg) {
						return false;
					}

					@Override
					public boolean onConfirmationRequest(String question, ConfirmationListener listener) {
						return false;
					}

					@Override
					public boolean getAllowUidCallback() {
						return false;
					}
				},
				eftTx);
	}

	private enum EnumVisibleButtons {
		Abort,
		Done,
		GetConfirmation,
		Recovery
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The home item finishes without checking canClose; uiInit turns the up arrow off.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		return false;
	}


	@Override
	public void onBackPressed() {
		// Back is ignored until success or failure has set canClose.
		if (canClose) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == ACTIVITY_RESULT_PAYMENT_REQUEST) {
			// data is null when the nested screen finishes without setting a result.
			EftTransaction tx = data != null ? data.<EftTransaction>getParcelableExtra("eft_tx") : null;
			if (tx != null) {
				// Receipts and the journal from the reprint fill only fields this transaction
				// lacks, so receipts already captured are kept. The customer receipt is shown on
				// the display either way.
				if (tx.customerReceipt != null) {
					binding.cashierDisplay.setText(tx.customerReceipt.toPlainTextString());
					if (eftTx.customerReceipt == null) {
						eftTx.customerReceipt = tx.customerReceipt;
						eftTx.customerReceiptCopies = tx.customerReceiptCopies;
					}
				}

				if (eftTx.merchantReceipt == null && tx.merchantReceipt != null) {
					eftTx.merchantReceipt = tx.merchantReceipt;
					eftTx.merchantReceiptCopies = tx.merchantReceiptCopies;
				}
				if (eftTx.eJournal == null && tx.eJournal != null) {
					eftTx.eJournal = tx.eJournal;
				}
				// The merged state is saved before clearPersistentState is called on the reprint
				// transaction.
				eftTx.saveStateToDisk(PinPaymentActivity.this);
				tx.clearPersistentState(this);
			}
			// The decision buttons appear even when no transaction came back, so the cashier can
			// decide without a reprinted receipt.
			binding.btnRecoveryPaid.setVisibility(View.VISIBLE);
			binding.btnRecoveryNotPaid.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A state file is present until the transaction is stored. Only a payment recovers it: the
	 * recovery's own reprint starts this screen again while the payment file is still there.
	 */
	private boolean nietOpgeslagenTransactieAanwezig() {
		// Either file counts, so a reprint file left by an interrupted recovery also sends a
		// payment start into recoverEftTransactie.
		return requestedAction == ACTION_PAYMENT
				&& (getFileStreamPath(EFTTX_PAYMENT_FILENAME).exists() || getFileStreamPath(EFTTX_REPRINT_FILENAME).exists());
	}


	class PaymentEventHandler implements IPaymentEventHandler {

		@Override
		public void onResult(EftResult result, EftTransaction tx, String message) {
			// When the driver passes a transaction, the shared eftTx is what gets saved, not tx.
			if (tx != null)
				eftTx.saveStateToDisk(PinPaymentActivity.this);
			if (result == EftResult.SUCCESS) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onTransactionSuccess();
					}
				});
			} else if (result == EftResult.FAILED) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (message != null) {
							binding.cashierDisplay.setText(message);
						}
						onTransactionFailed();
					}
				});
			} else {
				// Any result other than SUCCESS or FAILED, including null, takes the
				// unknown-result path.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onTransaction_resultUnknown(message);
					}
				});
			}
		}

		@Override
		public boolean getAllowUidCallback() {
			return false;
		}

		@Override
		public UidPaymentResult onRequestPaymentOnUid(String uid, byte[] uid_binary, BigDecimal amountPayedByUser) {

			// The result depends on the amount alone: above 5 counts as paid, so 7.50 gives PAYED
			// while 5 or 3 gives NOT_PAYED. The amount is echoed back in both cases.
			UidPaymentResult balanceUpdateResult = new UidPaymentResult();

			// Simulatie van volledig geslaagde betaling
			if (amountPayedByUser.compareTo(BigDecimal.valueOf(5)) > 0) {
				balanceUpdateResult.result = UidPaymentResult.Result.PAYED;
				balanceUpdateResult.amountPayed = amountPayedByUser;
				balanceUpdateResult.employeeMessage = "FAKE BETALING OK";
				balanceUpdateResult.customerMessage1 = "FAKE BETALING OK";
				balanceUpdateResult.customerMessage2 = "Nw saldo. 12345.67";
			}
			// Simulatie van niet geslaagde betaling
			else {
				balanceUpdateResult.result = UidPaymentResult.Result.NOT_PAYED;
				balanceUpdateResult.amountPayed = amountPayedByUser;
				balanceUpdateResult.employeeMessage = "FAKE BETALING MISLUKT";
				balanceUpdateResult.customerMessage1 = "FAKE BETALING MISLUKT";
				balanceUpdateResult.customerMessage2 = "";
			}

			return balanceUpdateResult;
		}

		@Override
		public boolean onTicket(Receipt receipt, TicketType ticketType, int numberOfTickets) {
			// Any ticket type other than Customer is stored as the merchant receipt.
			if (ticketType == TicketType.Customer) {
				eftTx.customerReceipt = receipt;
				eftTx.customerReceiptCopies = numberOfTickets;
			} else {
				eftTx.merchantReceipt = receipt;
				eftTx.merchantReceiptCopies = numberOfTickets;
			}
			// The result of the save is returned to the driver as this callback's answer.
			return eftTx.saveStateToDisk(PinPaymentActivity.this);
		}

		@Override
		public boolean onJournal(String journal) {
			eftTx.eJournal = journal;
			return eftTx.saveStateToDisk(PinPaymentActivity.this);
		}

		@Override
		public boolean onDisplay(String message) {
			// The text is set later on the UI thread, while true is returned right away.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					binding.cashierDisplay.setText(message);
				}
			});
			return true;
		}

		@Override
		public boolean onConfirmationRequest(String question, ConfirmationListener listener) {

			// The listener is kept for doSendGetConfirmationReply. The question text is not
			// displayed; only the Yes/No panel appears, and false is returned.
			confirmationListener = listener;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					selectVisibleButtons(EnumVisibleButtons.GetConfirmation);
				}
			});
			return false;
		}
	}
}
