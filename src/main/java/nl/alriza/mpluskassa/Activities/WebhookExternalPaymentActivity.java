/*
 * Runs one external payment on screen, from start through status polling to confirmation or
 * cancellation, and hands a confirmed payment back to the calling activity. Amount and method
 * arrive as intent extras. Four background tasks (start, poll, request-cancel, forced cancel)
 * report back through callbacks: the complete callbacks store the returned payment and post a
 * screen refresh to the UI thread, and every callback clears its task slot and calls
 * runCorrectAction. That method reads the payment flags and launches the next task, so polling
 * repeats until a cancel is requested or the payment is confirmed or cancelled. The screen shows a
 * QR code, the payment messages and one of five button sets, all derived from the same flags.
 */
package nl.alriza.mpluskassa.Activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidmads.library.qrgenearator.QRGEncoder;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.WriterException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.alriza.mpluskassa.DataClasses.ExternalPayment;
import nl.alriza.mpluskassa.DataClasses.ExternalPaymentCode;
import nl.alriza.mpluskassa.DataClasses.ExternalPaymentMessage;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Hulpfuncties;
import nl.alriza.mpluskassa.Interfaces.CancelExternalPaymentInterface;
import nl.alriza.mpluskassa.Interfaces.PollExternalPaymentInterface;
import nl.alriza.mpluskassa.Interfaces.RequestCancelExternalPaymentInterface;
import nl.alriza.mpluskassa.Interfaces.StartExternalPaymentInterface;
import nl.alriza.mpluskassa.R;
import nl.alriza.mpluskassa.ThreadsAndTasks.CancelExternalPaymentAsyncTask;
import nl.alriza.mpluskassa.ThreadsAndTasks.PollExternalPaymentAsyncTask;
import nl.alriza.mpluskassa.ThreadsAndTasks.RequestCancelExternalPaymentAsyncTask;
import nl.alriza.mpluskassa.ThreadsAndTasks.StartExternalPaymentAsyncTask;

/**
 * Implements the four task callback interfaces so each async task reports straight back to this
 * activity.
 */
public class WebhookExternalPaymentActivity extends AppCompatActivity
        implements
            StartExternalPaymentInterface,
            PollExternalPaymentInterface,
            RequestCancelExternalPaymentInterface,
            CancelExternalPaymentInterface {

    /**
     * The five button sets; selectVisibleButtons makes exactly one of them visible at a time.
     */
    private enum EnumVisibleButtons {
        BeforePaymentStarted,
        WhilePaymentRunning,
        AfterPaymentConfirmed,
        AfterPaymentCancelRequested,
        AfterPaymentCancelled
    }

    /**
     * Background layout whose current width sets the size of the generated QR bitmap.
     */
    private RelativeLayout bg;
    private LinearLayout btnBeforePaymentStartedLayout;
    private LinearLayout btnWhilePaymentRunningLayout;
    private LinearLayout btnAfterPaymentConfirmedLayout;
    private LinearLayout btnAfterPaymentCancelRequestedLayout;
    private LinearLayout btnAfterPaymentCancelledLayout;
    private TextView txtWebhookMessages;

    /**
     * Set once the payment is confirmed or cancelled; until then the exit and next-customer
     * buttons do nothing.
     */
    private boolean canClose = false;

    /**
     * Current payment state; replaced by each non-null object a task returns, and read by every UI
     * and action method.
     */
    private ExternalPayment externalPayment = null;
    /**
     * The code whose QR bitmap is on screen, kept so the bitmap is regenerated only when the
     * payment's code no longer equals it.
     */
    private ExternalPaymentCode visibleExternalPaymentCode = null;

    /**
     * Each task field doubles as an in-flight marker: it is non-null while that task runs and
     * reset to null in both its complete and cancel callbacks, and a second start of the same kind
     * is refused with a toast while it is set.
     */
    StartExternalPaymentAsyncTask startTask;
    PollExternalPaymentAsyncTask pollTask;
    RequestCancelExternalPaymentAsyncTask requestCancelTask;
    CancelExternalPaymentAsyncTask cancelTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get intent data.
        Bundle b = this.getIntent().getExtras();
        // Must run before uiInit and runCorrectAction, which both read externalPayment.
        initExternalPayment(b);

        // Init
        uiInit();
        // Update
        uiUpdate();

        // Starts the first step straight away, choosing it from the payment flags just as every
        // later callback does.
        runCorrectAction();
    }

    @Override
    protected void onDestroy() {
        // Only the poll task is cancelled here; the isDestroyed check in runCorrectAction keeps
        // callbacks that still arrive from launching new tasks.
        if (pollTask != null) { pollTask.cancel(true); }
        super.onDestroy();
    }

    /**
     * Reuses an existing payment object and overwrites only amount and method.
     */
    private void initExternalPayment(Bundle b) {
        if (externalPayment == null) {
            externalPayment = new ExternalPayment();
        }

        // The extra is an int in cents; a missing key yields 0 and thus an amount of 0.
        BigDecimal amountCents = BigDecimal.valueOf(b.getInt("amount"));
        // Division by 100 always terminates, so no rounding mode is needed: 1250 becomes 12.5,
        // 1200 becomes 12 and 7 becomes 0.07.
        BigDecimal amountEuro = amountCents.divide(BigDecimal.valueOf(100));
        externalPayment.amount = amountEuro;
        String method = b.getString("method");
        externalPayment.method = method;
    }

    private void uiInit() {
        setContentView(R.layout.activity_webhook_external_payment);
        getSupportActionBar().hide();

        bg = findViewById(R.id.bg);
        btnBeforePaymentStartedLayout = findViewById(R.id.btnBeforePaymentStartedLayout);
        btnWhilePaymentRunningLayout = findViewById(R.id.btnWhilePaymentRunningLayout);
        btnAfterPaymentConfirmedLayout = findViewById(R.id.btnAfterPaymentConfirmedLayout);
        btnAfterPaymentCancelRequestedLayout = findViewById(R.id.btnAfterPaymentCancelRequestedLayout);
        btnAfterPaymentCancelledLayout = findViewById(R.id.btnAfterPaymentCancelledLayout);
        // Payment messages are written to the view with id cashierDisplay.
        txtWebhookMessages = findViewById(R.id.cashierDisplay);

        // Set button handlers
        Hulpfuncties.setButtonOnClick(this, R.id.btnStart, new View.OnClickListener() {
            // Same entry point as the automatic flow, so pressing start re-runs whatever step the
            // current flags call for.
            public void onClick(View v) {
                runCorrectAction();
            }
        });

        Hulpfuncties.setButtonOnClick(this, R.id.btnExit, new View.OnClickListener() {
            public void onClick(View v) {
                closeAndReturnResult();
            }
        });

        //region === [ Poll ] ===
            Hulpfuncties.setButtonOnClick(this, R.id.btnPoll, new View.OnClickListener() {
                public void onClick(View v) {
                    pollExternalPayment();
                }
            });
        //endregion

        //region === [ Cancel] ===
            Hulpfuncties.setButtonOnClick(this, R.id.btnCancel, new View.OnClickListener() {
                public void onClick(View v) {
                    // Relabels the pressed cancel button before the request is sent.
                    Button btnCancel = (Button) v;
                    btnCancel.setText("BEZIG MET ANNULEREN");
                    requestCancelExternalPayment();
                }
            });
        //endregion

        //region === [ Next customer ] ===
            Hulpfuncties.setButtonOnClick(this, R.id.btnNextCustomer, new View.OnClickListener() {
                public void onClick(View v) {
                    closeAndReturnResult();
                }
            });
        //endregion
    }

    /**
     * Shows only the layout matching binnenWidget and hides the other four. The returned value is
     * the set that was visible before the call; if several were visible the last one checked wins,
     * and it is null when none were.
     */
    private EnumVisibleButtons selectVisibleButtons(EnumVisibleButtons binnenWidget) {
        EnumVisibleButtons buttonsNu = null;

        // View currently displayed:
        if (Hulpfuncties.isViewVisible(btnBeforePaymentStartedLayout)) { buttonsNu = EnumVisibleButtons.BeforePaymentStarted; }
        if (Hulpfuncties.isViewVisible(btnWhilePaymentRunningLayout)) { buttonsNu = EnumVisibleButtons.WhilePaymentRunning; }
        if (Hulpfuncties.isViewVisible(btnAfterPaymentConfirmedLayout)) { buttonsNu = EnumVisibleButtons.AfterPaymentConfirmed; }
        if (Hulpfuncties.isViewVisible(btnAfterPaymentCancelRequestedLayout)) { buttonsNu = EnumVisibleButtons.AfterPaymentCancelRequested; }
        if (Hulpfuncties.isViewVisible(btnAfterPaymentCancelledLayout)) { buttonsNu = EnumVisibleButtons.AfterPaymentCancelled; }

        // Selecteer de juiste buttons voor binnenWidget
        Hulpfuncties.setVisible(btnBeforePaymentStartedLayout, binnenWidget == EnumVisibleButtons.BeforePaymentStarted);
        Hulpfuncties.setVisible(btnWhilePaymentRunningLayout, binnenWidget == EnumVisibleButtons.WhilePaymentRunning);
        Hulpfuncties.setVisible(btnAfterPaymentConfirmedLayout, binnenWidget == EnumVisibleButtons.AfterPaymentConfirmed);
        Hulpfuncties.setVisible(btnAfterPaymentCancelRequestedLayout, binnenWidget == EnumVisibleButtons.AfterPaymentCancelRequested);
        Hulpfuncties.setVisible(btnAfterPaymentCancelledLayout, binnenWidget == EnumVisibleButtons.AfterPaymentCancelled);

        // Return een view die voorheen zichtbaar was.
        return buttonsNu;
    }

    /**
     * Redraws code, messages and buttons from externalPayment; task callbacks post this to the UI
     * thread.
     */
    private void uiUpdate() {
        displayCodeIfNecessary();
        updateWebhookMessages();
        updateVisibleButtons();
    }

    private void displayCodeIfNecessary() {
        RelativeLayout imgCodeWrapper = findViewById(R.id.imgCodeWrapper);
        // The wrapper is hidden on every call, so it stays hidden when there is no code or when QR
        // encoding fails.
        imgCodeWrapper.setVisibility(View.GONE);

        if (externalPayment == null
                || externalPayment.code == null
                || externalPayment.code.code == null) {
            return;
        }

        ImageView imgCodeConfirmed = findViewById(R.id.imgCodeConfirmed);

        imgCodeWrapper.setVisibility(View.VISIBLE);
        imgCodeConfirmed.setVisibility(View.GONE);

        // Only update if necessary.
        if (visibleExternalPaymentCode == null
                || !visibleExternalPaymentCode.equals(externalPayment.code)) {

            // The background's current width is passed as the bitmap size; the wrapper and image
            // heights are then set to the bitmap's height.
            QRGEncoder qrgEncoder = new QRGEncoder(externalPayment.code.code, null, "TEXT_TYPE", bg.getWidth());

            try {
                Bitmap bitmap = qrgEncoder.encodeAsBitmap();

                // And display:
                imgCodeWrapper.getLayoutParams().height = bitmap.getHeight();
                ImageView imgCode = findViewById(R.id.imgCode);
                imgCode.getLayoutParams().height = bitmap.getHeight();
                imgCode.setImageBitmap(bitmap);
                // Cached only after a successful encode, so a code that failed is encoded again on
                // the next update.
                visibleExternalPaymentCode = externalPayment.code;
            } catch (WriterException e) {
                // An encoding failure is shown as a toast instead of stopping the payment flow.
                SettingsDatabase.INSTANCE.showNextToast(e.toString(), getApplicationContext());
                imgCodeWrapper.setVisibility(View.GONE);
            }
        }

        // The confirmed overlay is shown over the code whenever the payment is confirmed, even
        // when the bitmap was not regenerated this time.
        if (externalPayment.isConfirmed) {
            imgCodeConfirmed.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the display text: the code's text first, then the messages since the last
     * clearScreen, newest first. Example: messages A, B (clearScreen), C with code text T give
     * "T\nC\nB\n".
     */
    private void updateWebhookMessages() {
        String msgs = "";

        if (externalPayment != null) {
            if (externalPayment.code != null
                    && externalPayment.code.text != null
                    && !externalPayment.code.text.isEmpty()) {
                msgs += externalPayment.code.text + "\n";
            }

            // A message with clearScreen discards all messages before it.
            List<String> msgsShort = new ArrayList<>();
            for (ExternalPaymentMessage msg : externalPayment.messages) {
                // Clearing before adding keeps the clearScreen message itself as the oldest one
                // shown.
                if (msg.clearScreen) {
                    msgsShort.clear();
                }
                msgsShort.add(msg.toString());
            }

            Collections.reverse(msgsShort); // Newest message on top.

            for (String shortMsg : msgsShort) {
                msgs += shortMsg + "\n";
            }
        }

        txtWebhookMessages.setText(msgs);
    }

    /**
     * Flags are checked in priority order, so a confirmed payment shows the confirmed buttons even
     * if a cancel was requested, and a cancel request outranks the not-started and running states.
     * Nothing changes when externalPayment is null.
     */
    private void updateVisibleButtons() {
        if (externalPayment != null) {
            if      (externalPayment.isConfirmed)       { selectVisibleButtons(EnumVisibleButtons.AfterPaymentConfirmed); }
            else if (externalPayment.isCancelled)       { selectVisibleButtons(EnumVisibleButtons.AfterPaymentCancelled); }
            else if (externalPayment.isCancelRequested) { selectVisibleButtons(EnumVisibleButtons.AfterPaymentCancelRequested); }
            else if (!externalPayment.isStarted)        { selectVisibleButtons(EnumVisibleButtons.BeforePaymentStarted); }
            else                                        { selectVisibleButtons(EnumVisibleButtons.WhilePaymentRunning); }
        }
    }

    /**
     * Takes the state a task returned; a null argument keeps the current object, which is then
     * still evaluated. Both confirmation and cancellation allow closing, but only confirmation
     * sets a result, so a cancelled payment leaves the activity's default result, RESULT_CANCELED.
     */
    private void updateExternalPayment(ExternalPayment externalPayment) {
        if (externalPayment != null) {
            this.externalPayment = externalPayment;
        }

        // Controleer the result of the action
        if (this.externalPayment.isConfirmed || this.externalPayment.isCancelled) {
            this.canClose = true;
        }

        if (this.externalPayment.isConfirmed) {
            // Confirmed => The user has paid the payment,
            // so send the payment result back to the caller
            Intent intent = new Intent();
            // The cast requires ExternalPayment to be Parcelable; the caller reads the payment
            // under the key externalPayment.
            intent.putExtra("externalPayment", (Parcelable) this.externalPayment);
            setResult(RESULT_OK, intent);
        }
    }

    /**
     * Chooses the next background step from the payment flags; each task callback calls it again,
     * which is what keeps polling going while the payment runs.
     */
    private void runCorrectAction() {
        // Stops the chain once the activity is destroyed, since task callbacks can still arrive
        // after onDestroy.
        if (isDestroyed()) {
            return;
        }
        // Terminal states launch nothing; the user closes with exit or next customer.
        if (externalPayment.isConfirmed || externalPayment.isCancelled)
        {
            // Do nothing. Waiting on the user to proceed to the next action.
        }
        else if ( !externalPayment.isStarted )
        {
            // Payment has not been started yet. So do that now:
            startExternalPayment();
        } else if (externalPayment.isCancelRequested) {
            // Because isStarted is checked first, a cancel request on a payment that was never
            // started leads to startExternalPayment rather than a forced cancel.
            cancelExternalPayment();
        }
        else
        {
            // Running with no cancel requested: ask for the status again; its callback returns
            // here, so polls follow each other until a flag changes.
            pollExternalPayment();
        }
    }

    private void startExternalPayment() {
        if (startTask == null) {
            // The task receives the same payment object the activity holds.
            startTask = new StartExternalPaymentAsyncTask(this.externalPayment, this);
            startTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            SettingsDatabase.INSTANCE.showNextToast("Betaling wordt al gestart.", getApplicationContext());
        }
    }

    @Override
    public void StartExternalPayment_onComplete(ExternalPayment externalPayment) {
        updateExternalPayment(externalPayment);
        // Views may only be changed on the UI thread, so the redraw is posted there while the rest
        // of this callback continues on the calling thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uiUpdate();
            }
        });
        // The slot is cleared before runCorrectAction so the next step is not refused as already
        // running; a started payment, for example, goes on to pollExternalPayment.
        startTask = null;
        runCorrectAction();
    }

    /**
     * A cancelled start still re-evaluates; while isStarted stays false this starts the payment
     * again.
     */
    @Override
    public void StartExternalPayment_onCancel() {
        startTask = null;
        runCorrectAction();
    }

    private void pollExternalPayment() {
        if (pollTask == null) {
            pollTask = new PollExternalPaymentAsyncTask(this.externalPayment, this);
            pollTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            SettingsDatabase.INSTANCE.showNextToast("Status wordt al opgevraagd.", getApplicationContext());
        }
    }

    @Override
    public void PollExternalPayment_onComplete(ExternalPayment externalPayment) {
        updateExternalPayment(externalPayment);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uiUpdate();
            }
        });
        // Must be null before runCorrectAction, or the next poll would be refused with the
        // already-running toast and polling would stop.
        pollTask = null;

        runCorrectAction();
    }

    @Override
    public void PollExternalPayment_onCancel() {
        pollTask = null;

        runCorrectAction();
    }

    /**
     * Marks the cancel request on the local object first, so the buttons and runCorrectAction see
     * it before the server answers. Only one request is sent per payment; repeated presses show a
     * toast.
     */
    private void requestCancelExternalPayment() {
        if (!externalPayment.isCancelRequested)
        {
            externalPayment.isCancelRequested = true;
            // Passing the same object re-checks the confirmed and cancelled flags for canClose and
            // the result.
            updateExternalPayment(externalPayment);

            // Controleer of er nog geen verzoek tot annulering loopt
            if (requestCancelTask == null)
            {
                // Stop polling tasks
                if (pollTask != null) { pollTask.cancel(true); }

                // Start cancel request task
                requestCancelTask = new RequestCancelExternalPaymentAsyncTask(this.externalPayment, this);
                requestCancelTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else
            {
                SettingsDatabase.INSTANCE.showNextToast("Verzoek tot annulering loopt al.", getApplicationContext());
            }
        }
        else
        {
            SettingsDatabase.INSTANCE.showNextToast("Verzoek tot annulering loopt al.", getApplicationContext());
        }
    }

    /**
     * The returned state decides what runCorrectAction does next: a forced cancel while
     * isCancelRequested is set and no terminal flag is set.
     */
    @Override
    public void RequestCancelExternalPayment_onComplete(ExternalPayment externalPayment) {
        updateExternalPayment(externalPayment);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uiUpdate();
            }
        });
        requestCancelTask = null;
        runCorrectAction();
    }

    @Override
    public void RequestCancelExternalPayment_onCancel() {
        requestCancelTask = null;
        runCorrectAction();
    }

    /**
     * Called by runCorrectAction once a started payment has a cancel request; its callback re-runs
     * runCorrectAction, which repeats the forced cancel until the payment is cancelled or
     * confirmed.
     */
    private void cancelExternalPayment() {
        // Controleer of er nog geen geforceerde annulering loopt
        if (cancelTask == null)
        {
            // Start forced cancel task
            cancelTask = new CancelExternalPaymentAsyncTask(this.externalPayment, this);
            cancelTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
        {
            SettingsDatabase.INSTANCE.showNextToast("Geforceerde annulering loopt al.", getApplicationContext());
        }
    }

    @Override
    public void CancelExternalPayment_onComplete(ExternalPayment externalPayment) {

        updateExternalPayment(externalPayment);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uiUpdate();
            }
        });
        cancelTask = null;
        runCorrectAction();
    }

    @Override
    public void CancelExternalPayment_onCancel() {
        cancelTask = null;
        runCorrectAction();
    }

    private void closeAndReturnResult() {

        // Before a terminal state the press is ignored without feedback.
        if (this.canClose) {
            finish();
        }

    }

}
