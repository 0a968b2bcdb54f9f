/*
 * Stores per-id permission switches for one employee, with a superuser mode that grants every id;
 * each named check looks up one or two fixed ids through getAuthOption.
 */
package nl.alriza.mpluskassa.DataClasses;

import java.util.HashMap;

public class EmployeeAuthorizations
{
	private boolean isSuperuser = false;
	private HashMap<String, Boolean> authOptions = new HashMap<>();

	public boolean isAllowedToAdjustPrices()
	{
		return getAuthOption( "#pos/prijsaanpassen" );
	}

	public boolean isAllowedToEnterNegativeOrderCounts()
	{
		// Both ids must be granted for this to return true.
		return getAuthOption( "#pos/fouttoets" ) && getAuthOption( "#pos/wisartikel" );
	}

	public boolean isAllowedToTableRetour()
	{
		return getAuthOption( "#pos/retour_tafel" );
	}

	public boolean isAllowedToNextCourse()
	{
		return getAuthOption( "#pos/volgende_gang" );
	}

	public boolean isAllowedToSplit()
	{
		return getAuthOption( "#pos/splitsen" );
	}

	public boolean isAllowedToPay()
	{
		return getAuthOption( "#pos/afrekenen" );
	}

	public boolean isAllowedToPrePay()
	{
		return getAuthOption( "#pos/tafel_aanbetalen" );
	}

	public EmployeeAuthorizations( boolean isSuperuser )
	{
		this.isSuperuser = isSuperuser;
	}

	public void setByAuthId( String authId, boolean enabled )
	{
		// Setting the same id again replaces the earlier value.
		this.authOptions.put( authId, enabled );
	}

	public boolean getAuthOption( String authId )
	{
		// Superuser is checked before the map is consulted; an id that was never set, or was set
		// false, yields false.
		if( isSuperuser )
		{
			return true;
		}

		Boolean option = this.authOptions.get( authId );

		return option != null && option;
	}
}
