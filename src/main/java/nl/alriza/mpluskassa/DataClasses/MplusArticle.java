/*
 * Holds a sellable article's catalogue data, price and component articles, plus its preparation
 * groups keyed by group number in a SparseArray. SparseArray is not Serializable, so the field is
 * transient and writeObject/readObject stream it separately, while the Parcelable path writes it
 * as a count followed by each group. The parcel carries only the number, PLU, description,
 * turnover group, course and groups, so the price, button text, special price, display flags and
 * component articles come back at their defaults. Index-based accessors walk the groups in
 * ascending group-number order, which is the order SparseArray keeps its keys in.
 */
package nl.alriza.mpluskassa.DataClasses;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.SoapObjects.ArticleSpecialPrice;
import nl.alriza.mpluskassa.util.SparseArrayStreams;

public class MplusArticle implements Parcelable, Serializable
{
	private static final long serialVersionUID = 0L;

	public long    articleNumber    	= 0;
	public String  pluNumber        	= "";
	public String  description       	= "";
	public String  buttonText        	= "";
	public int     turnoverGroup 		= 0;
	public int     courseNumber     	= 0;
	public BigDecimal priceIncl 		= null;
	public ArticleSpecialPrice articleSpecialPrice = new ArticleSpecialPrice(ArticleSpecialPrice.ArticleSpecialPriceTypes.PRICE_NORMAL);
	public boolean showPreparationMethodsDirectly = false;
	public boolean showPreparationMethodsPerGroup = false;
	public ArrayList<ComponentArticle> componentArticles = new ArrayList<ComponentArticle>();

	/**
	 * Keyed by groupNumber, so adding a group with an existing number replaces the earlier one.
	 */
	private transient SparseArray<PreparationGroup> preparationGroups = new SparseArray<PreparationGroup>();

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		public MplusArticle createFromParcel( Parcel in ) { return new MplusArticle( in ); }
		public MplusArticle[] newArray( int size )        { return new MplusArticle[size]; }
	};

	public MplusArticle( long articleNumber, String pluNumber, String description, int courseNumber, BigDecimal priceIncl, ArticleSpecialPrice articleSpecialPrice, boolean showPreparationMethodsDirectly, boolean showPreparationMethodsPerGroup, int turnoverGroup )
	{
		this.articleNumber     = articleNumber;
		this.pluNumber         = pluNumber;
		this.description       = description;
		this.courseNumber      = courseNumber;
		this.articleSpecialPrice = articleSpecialPrice;
		this.priceIncl         = priceIncl;
		this.showPreparationMethodsDirectly = showPreparationMethodsDirectly;
		this.showPreparationMethodsPerGroup = showPreparationMethodsPerGroup;
		this.turnoverGroup 	   = turnoverGroup;
	}

	public MplusArticle( Parcel in )
	{
		// Any failure while reading is logged and swallowed, which leaves a partly filled article
		// instead of throwing out of the creator.
		try
		{
			this.articleNumber = in.readLong();
			this.pluNumber = in.readString();
			this.description = in.readString();
			this.turnoverGroup = in.readInt();
			this.courseNumber = in.readInt();

			int preparationGroupCount = in.readInt();
			for( int i = 0; i < preparationGroupCount; i++ )
			{
				PreparationGroup readPG = in.readParcelable( PreparationGroup.class.getClassLoader() );
				this.preparationGroups.put( readPG.groupNumber, readPG );
			}
		}
		catch( Exception e )
		{
			SettingsDatabase.INSTANCE.logStacktrace( e );
		}
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel( Parcel out, int flags )
	{
		out.writeLong( this.articleNumber );
		out.writeString( this.pluNumber );
		out.writeString( this.description );
		out.writeInt( this.turnoverGroup );
		out.writeInt( this.courseNumber );

		// The count is written first so the reader knows how many parcelables follow.
		out.writeInt( preparationGroups.size() );
		for( int i = 0; i < preparationGroups.size(); i++ )
		{
			out.writeParcelable( preparationGroups.valueAt( i ), flags );
		}
	}

	private void writeObject( ObjectOutputStream out ) throws IOException
	{
		out.defaultWriteObject();
		SparseArrayStreams.write( out, preparationGroups );
	}

	private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		// Deserialization does not run field initialisers, so without this line the transient
		// field would be null.
		preparationGroups = SparseArrayStreams.read( in );
	}

	public BigDecimal getPriceIncl( boolean includeComponentArticlesPrice )
	{
		if( priceIncl == null )
		{
			return null;
		}

		if( includeComponentArticlesPrice )
		{
			return priceIncl;
		}
		else
		{
			// Removes the component articles' share: with priceIncl 10.00 and components totalling
			// 3.00 and 2.50, the result is 4.50. A null priceIncl returns null on both paths.
			return priceIncl.subtract( this.getComponentArticlesPrice() );
		}
	}

	public BigDecimal getPriceIncl()
	{
		return getPriceIncl( true );
	}

	public boolean hasPreparationMethods()
	{
		return this.getPreparationMethodCount() > 0;
	}

	public int getPreparationMethodCount()
	{
		int preparationMethods = 0;
		for( int i = 0; i < preparationGroups.size(); i++ )
		{
			// Sums the methods over all groups; with no groups the count is 0 and
			// hasPreparationMethods returns false.
			PreparationGroup pg = preparationGroups.get( preparationGroups.keyAt( i ) );
			preparationMethods += pg.getPreparationMethodsCount();
		}

		return preparationMethods;
	}

	public PreparationGroup getPreparationGroupByIndex( int index )
	{
		// An out-of-range index returns null instead of throwing.
		if( index < 0 || index >= preparationGroups.size() )
		{
			return null;
		}

		return preparationGroups.get( preparationGroups.keyAt( index ) );
	}

	/**
	 * Returns null when no group has that number.
	 */
	public PreparationGroup getPreparationGroupById(int id)
	{
		// This looks up by key, the groupNumber.
		return preparationGroups.get(id);
	}

	public void addPreparationGroup( PreparationGroup preparationGroup )
	{
		preparationGroups.put( preparationGroup.groupNumber, preparationGroup );
	}

	public int getPreparationGroupsCount()
	{
		return preparationGroups.size();
	}

	public boolean hasMorePreparationGroupsAfter( int currentIndex )
	{
		// With 3 groups, index 1 gives true and index 2 gives false.
		return preparationGroups.size() > ( currentIndex + 1 );
	}

	public PreparationGroup getCombinedPreparationGroup()
	{
		// Flattens every group's methods into one new group, in ascending group order and then
		// method order, without changing the stored groups.
		PreparationGroup combinedPreparationGroup = new PreparationGroup();

		for( int i = 0; i < preparationGroups.size(); i++ )
		{
			PreparationGroup pgCurrent = preparationGroups.get( preparationGroups.keyAt( i ) );

			if( pgCurrent.getPreparationMethodsCount() > 0 )
			{
				for( int j = 0; j < pgCurrent.getPreparationMethodsCount(); j++ )
				{
					combinedPreparationGroup.addPreparationMethod( pgCurrent.getPreparationMethodByIndex( j ) );
				}
			}
		}

		return combinedPreparationGroup;
	}

	public BigDecimal getComponentArticlesPrice()
	{
		BigDecimal cumulatedComponentPriceIncl = BigDecimal.ZERO;

		for( ComponentArticle ca : this.componentArticles )
		{
			// A component carrying the article's own number is skipped, so the article is never
			// subtracted from itself.
			if( ca.articleNumber != this.articleNumber )
			{
				cumulatedComponentPriceIncl = cumulatedComponentPriceIncl.add( ca.getTotalIncl() );
			}
		}

		return cumulatedComponentPriceIncl;
	}
}
