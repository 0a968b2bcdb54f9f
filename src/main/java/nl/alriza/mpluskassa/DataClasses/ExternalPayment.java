/*
 * Represents one payment handed to an outside payment method, with its amounts, an optional code
 * to display, progress flags and received messages. A new instance gets a random UUID. The Parcel
 * round trip carries only the id, method, both amounts and the code, so messages and the four
 * flags come back as an empty list and false.
 */
package nl.alriza.mpluskassa.DataClasses;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.UUID;

public class ExternalPayment implements Serializable, Parcelable
{
    public UUID externalPaymentId;
	public String method;
	public BigDecimal amount;
	public BigDecimal finalAmount;
    public ExternalPaymentCode code;
	public ArrayList<ExternalPaymentMessage> messages = new ArrayList<>();
	public boolean isStarted = false;
	public boolean isConfirmed = false;
	public boolean isCancelRequested = false;
	public boolean isCancelled = false;

    public ExternalPayment()
    {
        this.externalPaymentId = UUID.randomUUID();
    }

    public ExternalPayment(Parcel in)
    {
        externalPaymentId = UUID.fromString(in.readString());
        method = in.readString();
        // Amounts are parcelled as whole cents
        amount = BigDecimal.valueOf(in.readInt()).divide(BigDecimal.valueOf(100));
        finalAmount = BigDecimal.valueOf(in.readInt()).divide(BigDecimal.valueOf(100));

        // A 1/0 marker says whether a code follows, matching the write side, so a null code
        // survives the round trip.
        boolean hasCode = in.readInt() == 1;
        if (hasCode) { this.code = in.readParcelable(ExternalPaymentCode.class.getClassLoader()); }
    }


    @Override
    public int describeContents() { return 0; }
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(externalPaymentId.toString());
        out.writeString(method);
        // Multiplying by 100 and taking intValue drops anything below a cent: 12.345 is written as
        // 1234 and reads back as 12.34. Both amounts must be non-null here.
        out.writeInt(amount.multiply(BigDecimal.valueOf(100)).intValue());
        out.writeInt(finalAmount.multiply(BigDecimal.valueOf(100)).intValue());

        if (code != null)
        {
            out.writeInt(1);
            out.writeParcelable(code, flags);
        }
        else
        {
            out.writeInt(0);
        }
    }
    public static final Parcelable.Creator<ExternalPayment> CREATOR = new Parcelable.Creator<ExternalPayment>()
    {
        public ExternalPayment createFromParcel(Parcel in)
        {
            return new ExternalPayment(in);
        }

        public ExternalPayment[] newArray(int size)
        {
            return new ExternalPayment[size];
        }
    };
}
