/*
 * Holds one card payment: amount, terminal data, receipts, signature and ID requirements, state,
 * and employees. It travels between Android components as a Parcelable and survives restarts as a
 * Java-serialized file in app-private storage. writeToParcel and the Parcel constructor must keep
 * the exact same field order. An empty fileName turns off both saving and clearing.
 */
package nl.alriza.mpluskassa.eft;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class EftTransaction implements Serializable, Parcelable {
    private static final String TAG = "EftTransaction";

    /**
     * Set to -1 by the public constructor; the shown code reads it only in toString and the
     * parcel.
     */
    public int txid;

    public int amountCents;
    public String eftPaymentMethodId;

    public Date timestampPos;
    public Date timestampTerminal;
    /**
     * Random at construction and carried through the parcel as a string, so a transaction keeps
     * the same id when it is rebuilt.
     */
    private UUID eftTransactionId;

    public String terminalId;
    public String transactionId;

    public String cardNumber;
    public String eJournal;

    public Receipt customerReceipt;
    public int customerReceiptCopies;
    public Receipt merchantReceipt;
    public int merchantReceiptCopies;

    public boolean requireCustomerSignature;
    public boolean requireMerchantSignature;
    public boolean requireIdentification;

    public String eftDriver;

    public EftTransactionState state;

    public long employeeNumber;
    public long authorizingEmployeeNumber;

    public String privateJsonData;

    /**
     * Name of the file in app-private storage; an empty string means the transaction is never
     * written to or deleted from disk.
     */
    private String fileName;

    public UUID getEftTransactionId() {
        return eftTransactionId;
    }

    /**
     * Text fields start empty rather than null, timestamps null, and state UNKNOWN. amountCents
     * and eftPaymentMethodId keep their Java defaults, 0 and null.
     */
    public EftTransaction(String fileName) {
        txid = -1;
        timestampPos = null;
        timestampTerminal = null;
        terminalId = "";
        transactionId = "";
        cardNumber = "";
        eJournal = "";
        customerReceiptCopies = 0;
        merchantReceiptCopies = 0;
        requireCustomerSignature = false;
        requireMerchantSignature = false;
        requireIdentification = false;
        eftDriver = "";
        state = EftTransactionState.UNKNOWN;
        employeeNumber = 0;
        authorizingEmployeeNumber = 0;
        privateJsonData = "";
        eftTransactionId = UUID.randomUUID();

        this.fileName = fileName;
    }

    @Override
    public String toString() {
        // state must not be null here, or the toString call throws.
        return String.format("txid: %d, amountCents: %d, state: %s", txid, amountCents, state.toString());
    }

    private EftTransaction(Parcel in) {
        // not part of the parcel
        privateJsonData = "";

        fileName = in.readString();
        // readString returns the UUID text written by writeToParcel; malformed text makes
        // fromString throw IllegalArgumentException.
        eftTransactionId = UUID.fromString(in.readString());

        txid = in.readInt();
        amountCents = in.readInt();
        eftPaymentMethodId = in.readString();

        long time = in.readLong();
        // -1 is written for a null date, and any negative value reads back as null.
        timestampPos = time < 0 ? null : new Date(time);

        time = in.readLong();
        timestampTerminal = time < 0 ? null : new Date(time);

        terminalId = in.readString();
        transactionId = in.readString();
        cardNumber = in.readString();
        eJournal = in.readString();

        ClassLoader classLoader = Receipt.class.getClassLoader();
        // A 1 flag means a Receipt follows; with 0 nothing more is read for it, so the copies
        // count comes next.
        boolean receiptAvailable = in.readInt() == 1;
        customerReceipt = receiptAvailable ? in.readParcelable(classLoader) : null;
        customerReceiptCopies = in.readInt();

        receiptAvailable = in.readInt() == 1;
        merchantReceipt = receiptAvailable ? in.readParcelable(classLoader) : null;
        merchantReceiptCopies = in.readInt();

        // Booleans travel as single bytes, 1 for true and 0 for false, matching writeToParcel.
        requireCustomerSignature = in.readByte() == 1;
        requireMerchantSignature = in.readByte() == 1;
        requireIdentification = in.readByte() == 1;

        eftDriver = in.readString();

        // The stored text is the enum's value string, such as EFT-TRANSACTION-STATE-PAID; unknown
        // text throws.
        state = EftTransactionState.fromString(in.readString());

        employeeNumber = in.readLong();
        authorizingEmployeeNumber = in.readLong();
    }


    public static final Parcelable.Creator<EftTransaction> CREATOR = new Parcelable.Creator<EftTransaction>() {
        public EftTransaction createFromParcel(Parcel in) {
            return new EftTransaction(in);
        }

        public EftTransaction[] newArray(int size) {
            return new EftTransaction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        // eftTransactionId is never null after either constructor, so this call cannot hit a null
        // id.
        dest.writeString(eftTransactionId.toString());

        dest.writeInt(txid);
        dest.writeInt(amountCents);
        dest.writeString(eftPaymentMethodId);
        dest.writeLong(timestampPos == null ? -1 : timestampPos.getTime());
        dest.writeLong(timestampTerminal == null ? -1 : timestampTerminal.getTime());
        dest.writeString(terminalId);
        dest.writeString(transactionId);
        dest.writeString(cardNumber);
        dest.writeString(eJournal);
        // The int flag lets the reader tell a missing receipt from one that is present before
        // calling readParcelable.
        if (customerReceipt == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeParcelable(customerReceipt, flags);
        }
        dest.writeInt(customerReceiptCopies);
        if (merchantReceipt == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeParcelable(merchantReceipt, flags);
        }
        dest.writeInt(merchantReceiptCopies);
        dest.writeByte((byte) (requireCustomerSignature ? 1 : 0));
        dest.writeByte((byte) (requireMerchantSignature ? 1 : 0));
        dest.writeByte((byte) (requireIdentification ? 1 : 0));
        dest.writeString(eftDriver);

        // Writes the value string rather than the enum name, because the reader uses
        // EftTransactionState.fromString.
        dest.writeString(state.toString());

        dest.writeLong(employeeNumber);
        dest.writeLong(authorizingEmployeeNumber);
    }

    /**
     * Returns null when the file is missing or when opening, reading, or casting fails; the
     * failure is only logged. The returned object carries the fileName that was stored with it.
     */
    public static EftTransaction readStateFromDisk(Context context, String fileName) {
        File file = context.getFileStreamPath(fileName);
        if (file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                try {
                    ObjectInputStream ois = new ObjectInputStream(fis);
                    try {
                        return (EftTransaction) ois.readObject();
                    } finally {
                        // Streams are closed in reverse order of opening, even when readObject
                        // throws.
                        ois.close();
                    }
                } finally {
                    fis.close();
                }
            } catch(Exception e) {
                Log.e(TAG, "Cannot read state from disk", e);
            }
        }
        return null;
    }

    public boolean saveStateToDisk(Context context) {
        // An empty fileName skips writing and still returns true, so callers treat a transaction
        // without a file as saved.
        return fileName.isEmpty() || saveStateToDisk(context, this, fileName);
    }

    private static boolean saveStateToDisk(Context context, EftTransaction eftTransaction, String fileName) {
        // With a null transaction the old file is deleted first, and the code still goes on to the
        // write below.
        if (eftTransaction == null) {
            context.getFileStreamPath(fileName).delete();
        }
        try {
            // MODE_PRIVATE replaces any existing file and keeps it readable only by this app.
            FileOutputStream fileStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream objectStream = new ObjectOutputStream(fileStream);
                try {
                    objectStream.writeObject(eftTransaction);
                } finally {
                    objectStream.close();
                }
            } finally {
                fileStream.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed, writing state to disk", e);
            // Any failure while opening, writing, or closing is logged and reported as false.
            return false;
        }
        return true;
    }

    public void clearPersistentState(Context context) {
        // Guards against deleting a file with an empty name when persistence is off.
        if (!fileName.isEmpty()) {
            context.getFileStreamPath(fileName).delete();
        }
    }
}
