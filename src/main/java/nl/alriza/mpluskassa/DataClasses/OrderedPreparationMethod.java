/*
 * Holds one ordered line with its identifiers, note, prices with and without VAT, quantity,
 * discount, VAT and turnover data, and moves it between screens through a Parcel or through Java
 * serialization. Instances come from the empty constructor, from an ArticleOrdered, from a Parcel,
 * or from copy(). The Parcel constructor reads fields in exactly the order writeToParcel writes
 * them, so the two must change together. Price and discount getters choose the inclusive or
 * exclusive value by VatMethod, and the totals build on them. compareTo, equals and hashCode each
 * look at a different set of fields.
 */
package nl.alriza.mpluskassa.DataClasses;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.UUID;

import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.SoapObjects.VatMethod;

/**
 * Comparable is used raw, so compareTo receives Object and casts it, which throws
 * ClassCastException for any other type.
 */
public class OrderedPreparationMethod implements Parcelable, Serializable, Comparable
{
	/**
	 * Fixes the Java serialization stream version; changing it makes earlier serialized instances
	 * unreadable.
	 */
	private static final long serialVersionUID = -5035746940777103493L;
	private int iPreparationGroupIndex;//So the group of PreparationMethods
	private int iPreparationMethodID;
	private PreparationNote PreparationNote;
	private long lArticleNumber = 0;
	private long lEmployeeNumber;
	private int iCourseNumber;
	/**
	 * -1 marks a turnover group that was never set; the VAT code and VAT percentage below use the
	 * same -1 default.
	 */
	private int iTurnoverGroup = -1;
	private TurnoverGroupType tgtTurnoverGroupType = new TurnoverGroupType(TurnoverGroupType.TurnoverGroupTypes.TURNOVER_GROUP_TYPE_NOT_SET);
	private int iVatCode = -1;
	private BigDecimal bdVatPercentage = BigDecimal.valueOf(-1);
	private BigDecimal priceIncl;
	private BigDecimal priceExcl;
	private BigDecimal originalPriceIncl;
	private BigDecimal originalPriceExcl;
	/**
	 * May stay null; getQuantity then reports one, and pricing and comparison use that value.
	 */
	private BigDecimal quantity;
	private DiscountType dtDiscountType = new DiscountType(DiscountType.DiscountTypes.DISCOUNT_TYPE_NONE);
	private LineType oltLineType = LineType.LINE_TYPE_PREPARATION;
	private String strLineId;
	private BigDecimal bdDiscountAmountIncl;
	private BigDecimal bdDiscountAmountExcl;
	private BigDecimal bdDiscountPercentage;
	private PriceType ptPriceType = new PriceType(PriceType.PriceTypes.PRICE_TYPE_UNKNOWN);
	private BigDecimal bdPricePerQuantity;
	private String strSiUnit;
	/**
	 * Never written to or read from a Parcel, so an instance rebuilt from a Parcel always has a
	 * null UUID.
	 */
	private UUID PreparationMethodUUID;
	
	//create default
	public OrderedPreparationMethod () {
		iPreparationGroupIndex = 0;
		iPreparationMethodID = 0;
		PreparationMethodUUID = null;
		PreparationNote = new PreparationNote();
		iCourseNumber = 0;
	}
	
	/**
	 * Reads the same sequence writeToParcel produces; a read out of order shifts every later
	 * field.
	 */
	public OrderedPreparationMethod(Parcel in) {
		try {
			iPreparationGroupIndex = in.readInt();
			iPreparationMethodID = in.readInt();
			// The UUID is not parcelled, so it is reset here rather than read.
			PreparationMethodUUID = null;
			PreparationNote = in.readParcelable(PreparationNote.class.getClassLoader());
			// Inclusive prices travel as double, so a value such as 2.10 comes back as
			// BigDecimal.valueOf(2.1) with scale 1; exclusive prices below travel as Serializable
			// and keep their exact scale.
			priceIncl = BigDecimal.valueOf(in.readDouble());
			originalPriceIncl = BigDecimal.valueOf(in.readDouble());
			priceExcl = (BigDecimal) in.readSerializable();
			originalPriceExcl = (BigDecimal) in.readSerializable();
			quantity = (BigDecimal) in.readSerializable();
			lArticleNumber = in.readLong();
			bdDiscountPercentage = (BigDecimal) in.readSerializable();
			dtDiscountType = new DiscountType(in.readString());
			oltLineType = LineType.fromString( in.readString());
			setLineId(in.readString());
			setCourseNumber(in.readInt());
			setTurnoverGroup(in.readInt());
			setTurnoverGroupType(new TurnoverGroupType(in.readString()));
			setVatCode(in.readInt());
			// The writer sends the percentage times 100 cut to an int, so 21.5 arrives as 2150 and
			// becomes 21.5 again; digits past the second decimal are lost, since 21.555 goes out
			// as 2155 and returns as 21.55.
			setVatPercentage(BigDecimal.valueOf(in.readInt()).divide(BigDecimal.valueOf(100)));
			 ptPriceType = new PriceType(in.readString());
		} catch (Exception e) {
			SettingsDatabase.INSTANCE.logStacktrace(e);
		}
    }
	
	/**
	 * Builds a line from an ordered article; -1 group index and method id mark it as not tied to a
	 * preparation method, and the article description becomes the note text.
	 */
	public OrderedPreparationMethod(ArticleOrdered newArticleOrdered) {
		setPreparationGroupIndex(-1);
		setPreparationMethodId(-1);
		setPreparationMethodUUID(null);
		
		setArticleNumber(newArticleOrdered.getArticleNumber());
		setPreparationNote(new PreparationNote(newArticleOrdered.getDescription()));
		// Takes only the newly ordered count as quantity, not any earlier count of the article.
		setQuantity(newArticleOrdered.getNewlyOrderedCount());
		setPriceType(newArticleOrdered.getPriceType());
		setPriceIncl(newArticleOrdered.getPrice(VatMethod.VAT_METHOD_INCLUSIVE));
		setPriceExcl(newArticleOrdered.getPrice(VatMethod.VAT_METHOD_EXCLUSIVE));
		setOriginalPriceIncl(newArticleOrdered.getOriginalPrice(VatMethod.VAT_METHOD_INCLUSIVE));
		setOriginalPriceExcl(newArticleOrdered.getOriginalPrice(VatMethod.VAT_METHOD_EXCLUSIVE));
		setDiscountType(newArticleOrdered.getDiscountType());
		setDiscountPercentage(newArticleOrdered.getDiscountPercentage());
		setLineType(newArticleOrdered.getLineType());
		setLineId(newArticleOrdered.getLineId());
		setCourseNumber(newArticleOrdered.getCourseNumber());
		setTurnoverGroup(newArticleOrdered.getTurnoverGroup());
		setTurnoverGroupType(newArticleOrdered.getTurnoverGroupType());
		setVatCode(newArticleOrdered.getVatCode());
		setVatPercentage(newArticleOrdered.getVatPercentage());
	}

	/**
	 * Precondition: priceIncl, originalPriceIncl, bdVatPercentage and the type objects must be
	 * non-null, or the doubleValue, multiply and toString calls throw. Employee number, discount
	 * amounts, price per quantity and SI unit are not written and are lost across a Parcel.
	 */
	@Override
    public void writeToParcel(Parcel dest, int flags) {
        // variables are written to data stream
		dest.writeInt(iPreparationGroupIndex);
		dest.writeInt(iPreparationMethodID);
		dest.writeParcelable(PreparationNote, flags);
		dest.writeDouble(priceIncl.doubleValue());
		dest.writeDouble(originalPriceIncl.doubleValue());
		dest.writeSerializable(priceExcl);
		dest.writeSerializable(originalPriceExcl);
		dest.writeSerializable(quantity);
		dest.writeLong(lArticleNumber);
		dest.writeSerializable(bdDiscountPercentage);
		dest.writeString(dtDiscountType.toString());
		dest.writeString(oltLineType.toString());
		dest.writeString(getLineId());
		dest.writeInt(iCourseNumber);
		dest.writeInt(iTurnoverGroup);
		dest.writeString(tgtTurnoverGroupType.toString());
		dest.writeInt(iVatCode);
		// Sends the percentage as a whole number of hundredths; the default -1 goes out as -100
		// and reads back as -1.
		dest.writeInt(bdVatPercentage.multiply( BigDecimal.valueOf(100) ). intValue());
		dest.writeString(ptPriceType.toString());
    }

	/**
	 * Android's Parcelable contract looks up this static field to rebuild instances and arrays.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
   	 	public OrderedPreparationMethod createFromParcel(Parcel in) {
			return new OrderedPreparationMethod(in);
   	 	}

   	 	public OrderedPreparationMethod[] newArray(int size) {
			return new OrderedPreparationMethod[size];
   	 	}
   };

	@Override
    public int describeContents() {
        return 0;
    }

	public int getPreparationMethodId() {
		return iPreparationMethodID;
	}

	public void setPreparationMethodId(int iPreparationMethodID) {
		this.iPreparationMethodID = iPreparationMethodID;
	}

	public int getPreparationGroupIndex() {
		return iPreparationGroupIndex;
	}

	public void setPreparationGroupIndex(int iPrepartionGroupIndex) {
		this.iPreparationGroupIndex = iPrepartionGroupIndex;
	}

	/**
	 * Makes a new object but shares the same PreparationNote and type objects; employee number,
	 * discount amounts, price per quantity and SI unit are not copied.
	 */
	public OrderedPreparationMethod copy() {
		OrderedPreparationMethod newOrderedPreparationMethod = new OrderedPreparationMethod();
		
		newOrderedPreparationMethod.setPreparationGroupIndex(getPreparationGroupIndex());
		newOrderedPreparationMethod.setPreparationMethodId(getPreparationMethodId());
		newOrderedPreparationMethod.setPreparationMethodUUID(getPreparationMethodUUID());
		newOrderedPreparationMethod.setPriceType(getPriceType());
		newOrderedPreparationMethod.setPriceIncl(getPriceIncl());
		newOrderedPreparationMethod.setOriginalPriceIncl(getOriginalPriceIncl());
		newOrderedPreparationMethod.setPriceExcl(getPriceExcl());
		newOrderedPreparationMethod.setOriginalPriceExcl(getOriginalPriceExcl());
		// Goes through the getters, so a null quantity becomes one and a null discount percentage
		// becomes zero in the copy.
		newOrderedPreparationMethod.setQuantity(getQuantity());
		newOrderedPreparationMethod.setPreparationNote(getPreparationNote());
		newOrderedPreparationMethod.setArticleNumber(getArticleNumber());
		newOrderedPreparationMethod.setDiscountType(getDiscountType());
		newOrderedPreparationMethod.setDiscountPercentage(getDiscountPercentage());
		newOrderedPreparationMethod.setLineType(getLineType());
		newOrderedPreparationMethod.setLineId(getLineId());
		newOrderedPreparationMethod.setCourseNumber(getCourseNumber());
		newOrderedPreparationMethod.setTurnoverGroup(getTurnoverGroup());
		newOrderedPreparationMethod.setTurnoverGroupType(getTurnoverGroupType());
		newOrderedPreparationMethod.setVatCode(getVatCode());
		newOrderedPreparationMethod.setVatPercentage(getVatPercentage());
		
		return newOrderedPreparationMethod;
	}

	/**
	 * Any method other than VAT_METHOD_INCLUSIVE, null included, selects the exclusive price; the
	 * original price, total and discount getters follow the same rule.
	 */
	public BigDecimal getPrice(VatMethod iVatMethod) {
		if (iVatMethod != VatMethod.VAT_METHOD_INCLUSIVE) {
			return getPriceExcl();
		} else
			return getPriceIncl();
	}
	
	private BigDecimal getPriceIncl() {
		return priceIncl;
	}

	public void setPriceIncl(BigDecimal priceIncl) {
		this.priceIncl = priceIncl;
	}

	private BigDecimal getPriceExcl() {
		return priceExcl;
	}

	public void setPriceExcl(BigDecimal priceExcl) {
		this.priceExcl = priceExcl;
	}

	public BigDecimal getOriginalPrice(VatMethod iVatMethod) {
		if (iVatMethod != VatMethod.VAT_METHOD_INCLUSIVE) {
			return getOriginalPriceExcl();
		} else
			return getOriginalPriceIncl();
	}

	private BigDecimal getOriginalPriceIncl() {
		return originalPriceIncl;
	}

	public void setOriginalPriceIncl(BigDecimal originalPriceIncl) {
		this.originalPriceIncl = originalPriceIncl;
	}

	private BigDecimal getOriginalPriceExcl() {
		return originalPriceExcl;
	}

	public void setOriginalPriceExcl(BigDecimal originalPriceExcl) {
		this.originalPriceExcl = originalPriceExcl;
	}

	public BigDecimal getTotalPrice(VatMethod iVatMethod) {
		if (iVatMethod != VatMethod.VAT_METHOD_INCLUSIVE) {
			return getTotalPriceExcl();
		} else
			return getTotalPriceIncl();		
	}
	
	/**
	 * Unit price times quantity, with a null quantity counted as one; returns null when the price
	 * is unset rather than throwing.
	 */
	private BigDecimal getTotalPriceIncl() {
		if (getPriceIncl() != null) {
			return getPriceIncl().multiply(getQuantity());
		} else
			return null;
	}
	
	
	private BigDecimal getTotalPriceExcl() {
		if (getPriceExcl() != null) {
			return getPriceExcl().multiply(getQuantity());
		} else
			return null;
	}
	
	
	/**
	 * Scales the line total by count and then subtracts the discount percentage, rounding to
	 * cents.
	 */
	public BigDecimal getTotalPriceForCount(BigDecimal count, VatMethod iVatMethod) {
		if (iVatMethod != VatMethod.VAT_METHOD_INCLUSIVE) {
			return getTotalPriceExclForCount(count);
		} else
			return getTotalPriceInclForCount(count);
	}

	/**
	 * Example: priceIncl 2.50, quantity 2, count 3 gives 15.00; a 10 percent discount takes 15.00
	 * / 100 * 10 = 1.50 off, and the result is 13.50.
	 */
	private BigDecimal getTotalPriceInclForCount(BigDecimal count) {

		try {
			BigDecimal totalPriceIncl = getTotalPriceIncl();
			if (totalPriceIncl == null) return null;
			
			BigDecimal calculatedPrice = totalPriceIncl.multiply(count);
			
			// Dividing by 100 only moves the decimal point, so this divide always terminates and
			// never throws for a non-terminating expansion.
			BigDecimal correctionValue = calculatedPrice.divide(BigDecimal.valueOf(100));
			
			// With no discount percentage set the getter gives zero, so nothing is subtracted.
			calculatedPrice = calculatedPrice.subtract(correctionValue.multiply(getDiscountPercentage()));
			
			// HALF_UP rounding to two places, so 13.505 becomes 13.51 and 13.504 becomes 13.50.
			return calculatedPrice.setScale(2, RoundingMode.HALF_UP);
		} catch (Exception e) {
			SettingsDatabase.INSTANCE.logStacktrace(e);
		}
		
		return null;
	}
	
	/**
	 * Same steps as the inclusive variant, applied to the exclusive price.
	 */
	private BigDecimal getTotalPriceExclForCount(BigDecimal count) {
		try {
			BigDecimal totalPriceExcl = getTotalPriceExcl();
			if (totalPriceExcl == null) return null;
			
			BigDecimal calculatedPrice = totalPriceExcl.multiply(count);
			
			BigDecimal correctionValue = calculatedPrice.divide(BigDecimal.valueOf(100));
			
			calculatedPrice = calculatedPrice.subtract(correctionValue.multiply(getDiscountPercentage()));
			
			return calculatedPrice.setScale(2, RoundingMode.HALF_UP);
		} catch (Exception e) {
			SettingsDatabase.INSTANCE.logStacktrace(e);
		}
		
		return null;
	}

	/**
	 * Keys in order: group index, method id and the four prices descending, then course, turnover
	 * group and VAT code ascending, then turnover group type text, VAT percentage, quantity and
	 * discounts descending, then the note. The first key that differs decides.
	 */
	public int compareTo(Object another) {
		if (another == null) {
			throw new NullPointerException("another == null");
		}
		OrderedPreparationMethod otherOrderedPreparationMethod = (OrderedPreparationMethod) another;
		
		if (getPreparationNote() == null) {
			throw new NullPointerException("PreparationNote == null");
		}
		
		// Returning 1 when the other value is larger puts the higher group index first, so the
		// order is descending.
		if (otherOrderedPreparationMethod.getPreparationGroupIndex() > iPreparationGroupIndex) {
			return 1;
		} else if (otherOrderedPreparationMethod.getPreparationGroupIndex() < iPreparationGroupIndex) {
			return -1;
		}
		
		if (otherOrderedPreparationMethod.getPreparationMethodId() > iPreparationMethodID) {
			return 1;
		} else if (otherOrderedPreparationMethod.getPreparationMethodId() < iPreparationMethodID) {
			return -1;
		}
		
		// A line with a price sorts before one whose price is null; two null prices tie and the
		// next key decides.
		if (otherOrderedPreparationMethod.getPriceIncl() != null && priceIncl != null) {
			if (otherOrderedPreparationMethod.getPriceIncl().compareTo(priceIncl) > 0) {
				return 1;
			} else if (otherOrderedPreparationMethod.getPriceIncl().compareTo(priceIncl) < 0) {
				return -1;
			}
		} else if (otherOrderedPreparationMethod.getPriceIncl() != null && priceIncl == null) {
			return 1;
		} else if (otherOrderedPreparationMethod.getPriceIncl() == null && priceIncl != null) {
			return -1;
		}
		

		if (otherOrderedPreparationMethod.getPriceExcl() != null && priceExcl != null) {
			if (otherOrderedPreparationMethod.getPriceExcl().compareTo(priceExcl) > 0) {
				return 1;
			} else if (otherOrderedPreparationMethod.getPriceExcl().compareTo(priceExcl) < 0) {
				return -1;
			}
		} else if (otherOrderedPreparationMethod.getPriceExcl() != null && priceExcl == null) {
			return 1;
		} else if (otherOrderedPreparationMethod.getPriceExcl() == null && priceExcl != null) {
			return -1;
		}

		if (otherOrderedPreparationMethod.getOriginalPriceIncl() != null && originalPriceIncl != null) {
			if (otherOrderedPreparationMethod.getOriginalPriceIncl().compareTo(originalPriceIncl) > 0) {
				return 1;
			} else if (otherOrderedPreparationMethod.getOriginalPriceIncl().compareTo(originalPriceIncl) < 0) {
				return -1;
			}
		} else if (otherOrderedPreparationMethod.getOriginalPriceIncl() != null && originalPriceIncl == null) {
			return 1;
		} else if (otherOrderedPreparationMethod.getOriginalPriceIncl() == null && originalPriceIncl != null) {
			return -1;
		}
		

		if (otherOrderedPreparationMethod.getOriginalPriceExcl() != null && originalPriceExcl != null) {
			if (otherOrderedPreparationMethod.getOriginalPriceExcl().compareTo(originalPriceExcl) > 0) {
				return 1;
			} else if (otherOrderedPreparationMethod.getOriginalPriceExcl().compareTo(originalPriceExcl) < 0) {
				return -1;
			}
		} else if (otherOrderedPreparationMethod.getOriginalPriceExcl() != null && originalPriceExcl == null) {
			return 1;
		} else if (otherOrderedPreparationMethod.getOriginalPriceExcl() == null && originalPriceExcl != null) {
			return -1;
		}
		
		// The signs are reversed here compared with the keys above, so a lower course number sorts
		// first.
		if (otherOrderedPreparationMethod.getCourseNumber() > iCourseNumber) {
			return -1;
		} else if (otherOrderedPreparationMethod.getCourseNumber() < iCourseNumber) {
			return 1;
		}
		
		if (otherOrderedPreparationMethod.getTurnoverGroup() > getTurnoverGroup()) {
			return -1;
		} else if (otherOrderedPreparationMethod.getTurnoverGroup() < getTurnoverGroup()) {
			return 1;
		}
		
		// Compares the type text, putting the alphabetically larger type first.
		if (otherOrderedPreparationMethod.getTurnoverGroupType().toString().compareTo(getTurnoverGroupType().toString()) < 0) {
			return -1;
		} else if (otherOrderedPreparationMethod.getTurnoverGroupType().toString().compareTo(getTurnoverGroupType().toString()) > 0) {
			return 1;
		}
		
		if (otherOrderedPreparationMethod.getVatCode() > getVatCode()) {
			return -1;
		} else if (otherOrderedPreparationMethod.getVatCode() < getVatCode()) {
			return 1;
		}
		
		// Larger VAT percentage sorts first; a null percentage on either side throws
		// NullPointerException.
		if (otherOrderedPreparationMethod.getVatPercentage().compareTo(getVatPercentage()) < 0) {
			return -1;
		} else if (otherOrderedPreparationMethod.getVatPercentage().compareTo(getVatPercentage()) > 0) {
			return 1;
		}
		
		//--------Check for special discounts---------------------------------------------------------------
		
		int la_quantity_cmp = otherOrderedPreparationMethod.getQuantity().compareTo(getQuantity());
		// Quantity, compared just above through getQuantity, sorts larger first, with an unset
		// quantity counted as one.
		if (la_quantity_cmp != 0) {
			return la_quantity_cmp;
		}
		
		// A missing discount amount counts as zero against a present one, and larger discounts
		// sort first; two missing amounts tie.
		if( (otherOrderedPreparationMethod.getDiscountAmountIncl() != null && getDiscountAmountIncl() != null) ) {
			int la_discount_amount_incl_cmp = otherOrderedPreparationMethod.getDiscountAmountIncl().compareTo(getDiscountAmountIncl());
			if (la_discount_amount_incl_cmp != 0) {
				return la_discount_amount_incl_cmp;
			}
		} else if( otherOrderedPreparationMethod.getDiscountAmountIncl() == null && getDiscountAmountIncl() != null ) {
			return BigDecimal.ZERO.compareTo(getDiscountAmountIncl());
		} else if( otherOrderedPreparationMethod.getDiscountAmountIncl() != null && getDiscountAmountIncl() == null ) {
			return otherOrderedPreparationMethod.getDiscountAmountIncl().compareTo(BigDecimal.ZERO);
		}
		
		if(otherOrderedPreparationMethod.getDiscountAmountExcl() != null && getDiscountAmountExcl() != null) {
			int la_discount_amount_excl_cmp = otherOrderedPreparationMethod.getDiscountAmountExcl().compareTo(getDiscountAmountExcl());
			if (la_discount_amount_excl_cmp != 0) {
				return la_discount_amount_excl_cmp;
			}
		} else if( otherOrderedPreparationMethod.getDiscountAmountExcl() == null && getDiscountAmountExcl() != null ) {
			return BigDecimal.ZERO.compareTo(getDiscountAmountExcl());
		} else if( otherOrderedPreparationMethod.getDiscountAmountExcl() != null && getDiscountAmountExcl() == null ) {
			return otherOrderedPreparationMethod.getDiscountAmountExcl().compareTo(BigDecimal.ZERO);
		}
		
		// The getter turns an unset percentage into zero, so lines without a percentage compare as
		// zero discount.
		if (otherOrderedPreparationMethod.getDiscountPercentage() != null && getDiscountPercentage() != null) {
			int la_discount_percentage_cmp = otherOrderedPreparationMethod.getDiscountPercentage().compareTo(getDiscountPercentage());
			if (la_discount_percentage_cmp != 0) {
				return la_discount_percentage_cmp;
			}
		} else if (otherOrderedPreparationMethod.getDiscountPercentage() == null && getDiscountPercentage() != null) {
			return BigDecimal.ZERO.compareTo(getDiscountPercentage());
		} else if (otherOrderedPreparationMethod.getDiscountPercentage() != null && getDiscountPercentage() == null) {
			return otherOrderedPreparationMethod.getDiscountPercentage().compareTo(BigDecimal.ZERO);
		}
		
		// Last resort: the other note is compared to this one, which reverses the notes' own
		// order; a null note on the other side throws NullPointerException.
		return otherOrderedPreparationMethod.getPreparationNote().compareTo(PreparationNote);
	}

	public PreparationNote getPreparationNote() {
		return PreparationNote;
	}

	public void setPreparationNote(PreparationNote preparationNote) {
		PreparationNote = preparationNote;
	}
	
	/**
	 * Precondition: all four prices and bdVatPercentage must be non-null. Prices are hashed
	 * through float, matching the float comparison in equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((PreparationMethodUUID == null) ? 0 : PreparationMethodUUID.hashCode());
		result = prime * result
		+ ((PreparationNote == null) ? 0 : PreparationNote.hashCode());
		result = prime * result + Float.floatToIntBits(priceIncl.floatValue());
		result = prime * result + Float.floatToIntBits(priceExcl.floatValue());
		result = prime * result + Float.floatToIntBits(originalPriceIncl.floatValue());
		result = prime * result + Float.floatToIntBits(originalPriceExcl.floatValue());
		result = prime * result + iPreparationGroupIndex;
		result = prime * result + iPreparationMethodID;
		result = prime * result + iCourseNumber;
		result = prime * result + iTurnoverGroup;
		result = prime * result + iVatCode;
		// Uses the same times-100 truncation as the Parcel, so 21.5 hashes as 2150.
		result = prime * result + bdVatPercentage.multiply(BigDecimal.valueOf(100)).intValue();
		return result;
	}

	/**
	 * Prices compare through float bits, so 2.5 and 2.50 are equal here, unlike BigDecimal.equals,
	 * which would see different scales.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		OrderedPreparationMethod other = (OrderedPreparationMethod) obj;
		if (PreparationMethodUUID == null) {
			if (other.PreparationMethodUUID != null)
				return false;
		} else if (!PreparationMethodUUID.equals(other.PreparationMethodUUID)) {
			return false;
		}
		
		if (PreparationNote == null) {
			if (other.PreparationNote != null)
				return false;
		} else if (!PreparationNote.equals(other.PreparationNote))
			return false;
		if( !ptPriceType.toString().equals(other.getPriceType().toString()))
			return false;
		// Two null prices count as equal; a null price against a set one does not.
		if (priceIncl == null || other.getPriceIncl() == null) {
			if ((priceIncl == null) != (other.getPriceIncl() == null))
				return false;
		} else if (Float.floatToIntBits(priceIncl.floatValue()) != Float.floatToIntBits(other.getPriceIncl().floatValue()))
			return false;
		if (priceExcl == null || other.getPriceExcl() == null) {
			if ((priceExcl == null) != (other.getPriceExcl() == null))
				return false;
		} else if (Float.floatToIntBits(priceExcl.floatValue()) != Float.floatToIntBits(other.getPriceExcl().floatValue()))
			return false;
		if (originalPriceIncl == null || other.getOriginalPriceIncl() == null) {
			if (originalPriceIncl == null && other.getOriginalPriceIncl() != null)
				return false;
			else if (originalPriceIncl != null && other.getOriginalPriceIncl() == null)
				return false;
		} else if (Float.floatToIntBits(originalPriceIncl.floatValue()) != Float.floatToIntBits(other.getOriginalPriceIncl().floatValue()))
			return false;
		if (originalPriceExcl == null || other.getOriginalPriceExcl() == null) {
			if (originalPriceExcl == null && other.getOriginalPriceExcl() != null)
				return false;
			else if (originalPriceExcl != null && other.getOriginalPriceExcl() == null)
				return false;
		} else if (Float.floatToIntBits(originalPriceExcl.floatValue()) != Float.floatToIntBits(other.getOriginalPriceExcl().floatValue()))
			return false;
		if (iPreparationGroupIndex != other.iPreparationGroupIndex)
			return false;
		if (iPreparationMethodID != other.iPreparationMethodID)
			return false;
		if( !dtDiscountType.toString().equals(other.getDiscountType().toString()))
			return false;
		if( !oltLineType.toString().equals(other.getLineType().toString()))
			return false;
		// Line ids are compared only when both are set, so a null line id matches any line id.
		if( strLineId != null && other.strLineId != null )
			if( !strLineId.equals(other.strLineId) )
				return false;
		if (iCourseNumber != other.getCourseNumber())
			return false;
		if (getTurnoverGroup() != other.getTurnoverGroup())
			return false;
		if (!getTurnoverGroupType().toString().equals(other.getTurnoverGroupType().toString()))
			return false;
		if (getVatCode() != other.getVatCode())
			return false;
		// compareTo ignores scale, so 21 and 21.0 count as equal; a null percentage on either side
		// throws.
		if (!(getVatPercentage().compareTo(other.getVatPercentage()) == 0))
			return false;
		return true;
	}

	public UUID getPreparationMethodUUID() {
		return PreparationMethodUUID;
	}

	public void setPreparationMethodUUID(UUID preparationMethodUUID) {
		PreparationMethodUUID = preparationMethodUUID;
	}

	public String getLineId() {
		return strLineId;
	}

	public void setLineId(String lineId) {
		this.strLineId = lineId;
	}

	public long getEmployeeNumber() {
		return lEmployeeNumber;
	}

	public void setEmployeeNumber(long employeeNumber) {
		this.lEmployeeNumber = employeeNumber;
	}
	
	/**
	 * A missing price per quantity reads as zero and a missing SI unit below as an empty string,
	 * so callers never get null from either.
	 */
	public BigDecimal getPricePerQuantity() {
		if( bdPricePerQuantity == null )
			return BigDecimal.ZERO;
		return bdPricePerQuantity;
	}

	public void setPricePerQuantity(BigDecimal pricePerQuantity) {
		this.bdPricePerQuantity = pricePerQuantity;
	}
	
	public String getSiUnit() {
		if( strSiUnit == null )
			return "";
		return strSiUnit;
	}


	public void setSiUnit(String siUnit) {
		this.strSiUnit = siUnit;
	}

	/**
	 * Returns the stored discount amount, which may be null; these amounts are set only through
	 * their setters, not by any constructor or by copy().
	 */
	public BigDecimal getDiscountAmount(VatMethod iVatMethod) {
		if (iVatMethod != VatMethod.VAT_METHOD_INCLUSIVE) {
			return getDiscountAmountExcl();
		} else
			return getDiscountAmountIncl();
	}


	private BigDecimal getDiscountAmountIncl() {
		return bdDiscountAmountIncl;
	}


	public void setDiscountAmountIncl(BigDecimal discountAmountIncl) {
		this.bdDiscountAmountIncl = discountAmountIncl;
	}


	private BigDecimal getDiscountAmountExcl() {
		return bdDiscountAmountExcl;
	}


	public void setDiscountAmountExcl(BigDecimal discountAmountExcl) {
		this.bdDiscountAmountExcl = discountAmountExcl;
	}

	public long getArticleNumber() {
		return lArticleNumber;
	}

	public void setArticleNumber(long articleNumber) {
		this.lArticleNumber = articleNumber;
	}

	public int getCourseNumber() {
		return iCourseNumber;
	}

	public void setCourseNumber(int courseNumber) {
		this.iCourseNumber = courseNumber;
	}

	public int getTurnoverGroup() {
		return iTurnoverGroup;
	}

	public void setTurnoverGroup(int turnoverGroup) {
		this.iTurnoverGroup = turnoverGroup;
	}

	public TurnoverGroupType getTurnoverGroupType() {
		return tgtTurnoverGroupType;
	}

	public void setTurnoverGroupType(TurnoverGroupType turnoverGroupType) {
		this.tgtTurnoverGroupType = turnoverGroupType;
	}

	public int getVatCode() {
		return iVatCode;
	}

	public void setVatCode(int vatCode) {
		this.iVatCode = vatCode;
	}

	public BigDecimal getVatPercentage() {
		return bdVatPercentage;
	}

	public void setVatPercentage(BigDecimal vatPercentage) {
		this.bdVatPercentage = vatPercentage;
	}

	public DiscountType getDiscountType() {
		return dtDiscountType;
	}

	public void setDiscountType(DiscountType discountType) {
		this.dtDiscountType = discountType;
	}
	
	public PriceType getPriceType() {
		return ptPriceType;
	}

	public void setPriceType(PriceType priceType) {
		this.ptPriceType = priceType;
	}
	
	public LineType getLineType() {
		return oltLineType;
	}

	public void setLineType(LineType lineType) {
		this.oltLineType = lineType;
	}

	/**
	 * An unset quantity counts as one, so totals without a quantity equal the unit price.
	 */
	public BigDecimal getQuantity() {
		if( quantity == null )
			return BigDecimal.ONE;
		return quantity;
	}

	public void setQuantity(BigDecimal quantity) {
		this.quantity = quantity;
	}
	
	/**
	 * An unset percentage reads as zero, so the discount step in getTotalPriceForCount subtracts
	 * nothing.
	 */
	public BigDecimal getDiscountPercentage() {
		if( bdDiscountPercentage == null )
			return BigDecimal.ZERO;
		return bdDiscountPercentage;
	}

	public void setDiscountPercentage(BigDecimal discountPercentage) {
		this.bdDiscountPercentage = discountPercentage;
	}
}
