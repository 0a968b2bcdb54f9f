/*
 * Describes a QR code or barcode with its payload and caption, parcelled as a type string followed
 * by the code and then the text.
 */
package nl.alriza.mpluskassa.DataClasses;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ExternalPaymentCode implements Serializable, Parcelable
{
    public enum CodeTypes
    {
        QRCODE,
        BARCODE,
    }

    public String code;
    public String text;
    public CodeTypes codeType;

    public ExternalPaymentCode()
    {
        codeType = CodeTypes.QRCODE;
    }

    public ExternalPaymentCode(Parcel in)
    {
        // Only the exact string "barcode" gives BARCODE; any other value, including "qrcode",
        // gives QRCODE.
        codeType = in.readString().equals("barcode") ? CodeTypes.BARCODE : CodeTypes.QRCODE;
        code = in.readString();
        text = in.readString();
    }

    @Override
    public int describeContents(){ return 0; }
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(codeType == CodeTypes.BARCODE ? "barcode" : "qrcode");
        out.writeString(code);
        out.writeString(text);
    }
    public static final Parcelable.Creator<ExternalPaymentCode> CREATOR = new Parcelable.Creator<ExternalPaymentCode>()
    {
        public ExternalPaymentCode createFromParcel(Parcel in)
        {
            return new ExternalPaymentCode(in);
        }

        public ExternalPaymentCode[] newArray(int size)
        {
            return new ExternalPaymentCode[size];
        }
    };
    @Override
    public boolean equals(Object obj)
    {
        ExternalPaymentCode other = (ExternalPaymentCode) obj;
        if(other == null) { return false; }

        // When both objects have a codeType, only the types are compared and code and text are
        // ignored. The code values decide only when both types are null, and the text decides only
        // when both codes are null as well. A null on exactly one side of whichever field is
        // compared gives false.
        return (this.codeType == null && other.codeType == null) ? ((this.code == null && other.code == null) ? ((this.text == null && other.text == null) ? true : ((this.text != null && other.text != null) ? this.text.equals(other.text) : false)) : ((this.code != null && other.code != null) ? this.code.equals(other.code) : false)) : ((this.codeType != null && other.codeType != null) ? this.codeType.equals(other.codeType) : false);
    }
}
