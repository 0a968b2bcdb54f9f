/*
 * Holds one employee's identity and permission flags, travels between Android components as a
 * Parcelable, and answers permission questions for the rest of the app. Each isAllowedTo* check
 * uses an attached EmployeeAuthorizations object when there is one, and falls back to the boolean
 * fields only while none is attached, so calling setAuthorizations switches every check at once.
 * The parcel format is a fixed sequence of two strings, a long and six 0/1 ints, and writeToParcel
 * and the Parcel constructor must keep them in the same order.
 */
package nl.alriza.mpluskassa.DataClasses;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Employee implements Parcelable, Serializable
{
	private static final long serialVersionUID = 0L;

	private String strEmployeeName  	= null;
	private String strEmployeeLoginName = null;
	private long lEmployeeNumber 		   = 0;
	/**
	 * The public constructor does not set this, so there it stays true; only the Parcel
	 * constructor can turn it off.
	 */
	private boolean bAllowedToAdjustPrices = true;
	private boolean bAllowedToEnterNegativeOrderCounts = true;
	private boolean bAllowTableRetour = true;
	private boolean bAllowNextCourse = true;
	private boolean bAllowSplit = true;
	private boolean bAllowPay = true;
	/**
	 * Not written to or read from the parcel, so a parcelled copy always has false here.
	 */
	private boolean bIsMplusQ = false;

	/**
	 * While this is null, the permission checks use the boolean fields and isAllowed(String)
	 * grants everything; it is not carried through the parcel.
	 */
	private EmployeeAuthorizations authorizations = null;

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		public Employee createFromParcel( Parcel in )
		{
			return new Employee( in );
		}

		public Employee[] newArray( int size )
		{
			return new Employee[size];
		}
	};

	public Employee( long lEmployeeNumber, String strEmployeeName, String strEmployeeLoginName, boolean bAllowedToEnterNegativeOrderCounts, boolean bAllowTableRetour, boolean bAllowNextCourse, boolean bAllowSplit, boolean bAllowPay, boolean bIsMplusQ )
	{
		this.setEmployeeNumber( lEmployeeNumber );
		this.strEmployeeName = strEmployeeName;
		this.strEmployeeLoginName = strEmployeeLoginName;
		this.bAllowedToEnterNegativeOrderCounts = bAllowedToEnterNegativeOrderCounts;
		this.bAllowTableRetour = bAllowTableRetour;
		this.bAllowNextCourse = bAllowNextCourse;
		this.bAllowSplit = bAllowSplit;
		this.bAllowPay = bAllowPay;
		this.bIsMplusQ = bIsMplusQ;
	}

	public Employee( Parcel in )
	{
		// A null parcel leaves every field at its declared default.
		if( in == null )
		{
			return;
		}

		this.strEmployeeName = in.readString();
		this.strEmployeeLoginName = in.readString();
		this.lEmployeeNumber = in.readLong();

		// These reads must follow the order of writeToParcel, and any non-zero int counts as true.
		if( in.readInt() == 0 ) { this.bAllowedToAdjustPrices = false; } else { this.bAllowedToAdjustPrices = true; }
		if( in.readInt() == 0 ) { this.bAllowedToEnterNegativeOrderCounts = false; } else { this.bAllowedToEnterNegativeOrderCounts = true; }
		if( in.readInt() == 0 ) { this.bAllowTableRetour = false; } else { this.bAllowTableRetour = true; }
		if( in.readInt() == 0 ) { this.bAllowNextCourse = false; } else { this.bAllowNextCourse = true; }
		if( in.readInt() == 0 ) { this.bAllowSplit = false; } else { this.bAllowSplit = true; }
		if( in.readInt() == 0 ) { this.bAllowPay = false; } else { this.bAllowPay = true; }
	}

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel( Parcel out, int flags )
	{
		out.writeString( this.strEmployeeName );
		out.writeString( this.strEmployeeLoginName );
		out.writeLong( this.lEmployeeNumber );

		// Each boolean is written as 1 or 0 because the read side compares against 0; swapping two
		// of these lines would swap those permissions on the receiving side.
		if( this.bAllowedToAdjustPrices ) { out.writeInt( 1 ); } else { out.writeInt( 0 ); }
		if( this.bAllowedToEnterNegativeOrderCounts ) { out.writeInt( 1 ); } else { out.writeInt( 0 ); }
		if( this.bAllowTableRetour ) { out.writeInt( 1 ); } else { out.writeInt( 0 ); }
		if( this.bAllowNextCourse ) { out.writeInt( 1 ); } else { out.writeInt( 0 ); }
		if( this.bAllowSplit ) { out.writeInt( 1 ); } else { out.writeInt( 0 ); }
		if( this.bAllowPay ) { out.writeInt( 1 ); } else { out.writeInt( 0 ); }
	}

	/**
	 * Returns the first non-empty of login name, full name and number, so with both names empty
	 * and number 42 it returns "42". Both names must be non-null, since equals is called on them.
	 */
	public String getName()
	{
		if( ! this.strEmployeeLoginName.equals( "" ) )
		{
			return this.strEmployeeLoginName;
		}

		if( ! this.strEmployeeName.equals( "" ) )
		{
			return this.strEmployeeName;
		}

		return "" +this.lEmployeeNumber;
	}

	public long getEmployeeNumber()
	{
		return lEmployeeNumber;
	}

	public void setEmployeeNumber( long lEmployeeNumber )
	{
		this.lEmployeeNumber = lEmployeeNumber;
	}

	public boolean isAllowedToAdjustPrices()
	{
		return authorizations == null ? bAllowedToAdjustPrices : authorizations.isAllowedToAdjustPrices();
	}

	public boolean isAllowedToEnterNegativeOrderCounts()
	{
		return authorizations == null ? bAllowedToEnterNegativeOrderCounts : authorizations.isAllowedToEnterNegativeOrderCounts();
	}

	public boolean isAllowedToTableRetour()
	{
		return authorizations == null ? bAllowTableRetour : authorizations.isAllowedToTableRetour();
	}

	public boolean isAllowedToNextCourse()
	{
		return authorizations == null ? bAllowNextCourse : authorizations.isAllowedToNextCourse();
	}

	public boolean isAllowedToSplit()
	{
		return authorizations == null ? bAllowSplit : authorizations.isAllowedToSplit();
	}

	public boolean isAllowedToPay()
	{
		return authorizations == null ? bAllowPay : authorizations.isAllowedToPay();
	}

	public boolean isAllowedToPrePay()
	{
		// Without an authorization object, pre-paying uses the same flag as paying.
		return authorizations == null ? bAllowPay : authorizations.isAllowedToPrePay();
	}

	public void setAuthorizations( EmployeeAuthorizations authorizations )
	{
		this.authorizations = authorizations;
	}

	public boolean isAllowed( Authorization auth )
	{
		// Looks the permission up by auth.toString(), so that text must match the ids stored
		// through setByAuthId.
		return isAllowed( auth.toString() );
	}

	public boolean isAllowed( String authId )
	{
		// With no authorization object every id is allowed; otherwise the lookup in
		// EmployeeAuthorizations decides.
		return authorizations == null || authorizations.getAuthOption( authId );
	}
}
