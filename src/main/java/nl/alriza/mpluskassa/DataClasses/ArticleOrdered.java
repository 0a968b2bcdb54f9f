/*
 * Models one line of an order: an article with its newly and previously ordered counts, incl/excl
 * unit prices plus the original prices they can be reset to, percentage and fixed discounts, an
 * optional bpe amount, menu and sale-promotion links, and a list of OrderedPreparationMethod
 * entries. Line totals come from the unit price times the total count, less the percentage
 * discount, the fixed discount and the bpe amount, rounded to two decimals, with the
 * preparation-method totals added on top. The VatMethod passed in, or else the order buffer's,
 * picks the incl or excl variant of each amount. Count and price setters and setHasChanged call
 * every registered listener. canCountTogether and canMerge decide whether two lines may be
 * combined, and the copy methods build duplicate, repeat and reversal lines.
 */
package nl.alriza.mpluskassa.DataClasses;

import android.content.DialogInterface;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.UUID;

import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.SoapObjects.ArticleSpecialPrice;
import nl.alriza.mpluskassa.SoapObjects.VatMethod;
import nl.alriza.mpluskassa.util.BigDecimalUtil;

public class ArticleOrdered
{
    public interface OnHasChangedListener
    {
        void onArticleOrderedHasChanged(ArticleOrdered ordered);
    }

    // listeners
    public HashSet<OnHasChangedListener> onHasChangedListeners = new HashSet<>();

    // members
    public ArrayList<OrderedPreparationMethod> preparationMethods = new ArrayList<>();
    /**
     * Dirty flag read by hasChanged(). It is only written through setHasChanged, and several
     * setters pass a caller-chosen value, so they can clear it as well as set it.
     */
    private boolean hasChanged;
    private long articleNumber;
    private int preparationID;
    private int courseNumber;
    /**
     * Count added since the line was last stored. previouslyOrderedCount holds the part already
     * ordered, and getTotalOrderedCount adds the two, e.g. previously 2 and newly 1 give 3.
     */
    private BigDecimal newlyOrderedCount = BigDecimal.ZERO;
    /**
     * Null is allowed here and is read back as zero by getPreviouslyOrderedCount.
     * newlyOrderedCount has no such mapping.
     */
    private BigDecimal previouslyOrderedCount = BigDecimal.ZERO;
    /**
     * Empty until a line id is assigned. copy(false) and copyForRepeat reset it to empty so the
     * copy is not tied to the source line.
     */
    private String lineId = "";
    private long employeeNumber;
    /**
     * The menu is considered present only while this hash is non-null and non-empty. setMenu with
     * a null hash clears the description and amount too.
     */
    private String menuHash = null;
    private String menuDescription = null;
    private BigDecimal menuAmount = null;
    /**
     * Non-null marks the line as part of a sale promotion. While it is null, the promotion
     * description and set-number getters return null and 0 whatever is stored.
     */
    private String salePromotionLineId = null;
    private String salePromotionDescription = null;
    private int salePromotionSetNumber = 0;
    private BigDecimal pricePerQuantity;
    private String description;
    private String siUnit;
    private DiscountType discountType = new DiscountType(DiscountType.DiscountTypes.DISCOUNT_TYPE_NONE);
    /**
     * Fixed discounts subtracted once per line, not per unit, in the total calculations. They
     * start at zero, and the setters compare with compareTo, so they must not be null when a
     * setter is called.
     */
    private BigDecimal discountAmountIncl = BigDecimal.ZERO;
    private BigDecimal discountAmountExcl = BigDecimal.ZERO;
    /**
     * A non-null id means a bpe is applied. bpeAmount and bpeAmountExcl are then subtracted from
     * the line totals in the same way as the fixed discount.
     */
    private String bpeId = null;
    private String bpeDescription = null;
    /**
     * When true, each setNewlyOrderedCount recomputes the bpe amounts from the new totals. Only
     * setBpe(String) turns it on; the four-argument setBpe, which copy uses, stores false.
     */
    private boolean bpeAdjustToAmountChanges;
    private BigDecimal bpeAmount = null;
    private BigDecimal bpeAmountExcl = null;
    private boolean includeInPrice;
    private boolean textLine;
    private int turnoverGroup;
    private TurnoverGroupType turnoverGroupType;
    private int vatCode;
    private BigDecimal vatPercentage;
    /**
     * Type of the current price. It is replaced only when a setter receives a non-null PriceType.
     */
    private PriceType priceType;
    private BigDecimal priceIncl;
    private BigDecimal priceExcl;
    /**
     * Shared by both original prices. Each setOriginalPrice* call overwrites it, so the type
     * passed last wins.
     */
    private PriceType originalPriceType;
    private BigDecimal originalPriceIncl;
    private BigDecimal originalPriceExcl;
    private BigDecimal discountPercentage;
    /**
     * When its type is PRICE_FREE, the private price getters return zero while priceIncl and
     * priceExcl keep the stored values, so clearing the free state restores the real price.
     */
    private ArticleSpecialPrice articleSpecialPrice = new ArticleSpecialPrice(ArticleSpecialPrice.ArticleSpecialPriceTypes.PRICE_NORMAL);
    private LineType lineType;

    // constructor creating object
    public ArticleOrdered()
    {
        // Sentinels for an unconfigured line: -1 for turnover group, VAT code and VAT percentage,
        // UNKNOWN and NOT_SET types, and zero prices. includeInPrice starts true.
        this.lineType = LineType.LINE_TYPE_NONE;
        this.includeInPrice = true;
        this.textLine = false;
        this.turnoverGroup = -1;
        this.turnoverGroupType = new TurnoverGroupType(TurnoverGroupType.TurnoverGroupTypes.TURNOVER_GROUP_TYPE_NOT_SET);
        this.vatCode = -1;
        this.vatPercentage = BigDecimal.valueOf(-1L);
        this.priceType = new PriceType(PriceType.PriceTypes.PRICE_TYPE_UNKNOWN);
        this.priceIncl = BigDecimal.ZERO;
        this.priceExcl = BigDecimal.ZERO;
        this.originalPriceType = new PriceType(PriceType.PriceTypes.PRICE_TYPE_UNKNOWN);
        this.originalPriceIncl = BigDecimal.ZERO;
        this.originalPriceExcl = BigDecimal.ZERO;
        this.discountPercentage = BigDecimal.ZERO;
    }

    /**
     * Returns a new single-element mutable list holding this line, for callers that take a list.
     */
    public ArrayList<ArticleOrdered> wrap()
    {
        ArrayList<ArticleOrdered> lijst = new ArrayList<>();
        lijst.add(this);
        return lijst;
    }

    public ArticleOrdered copy()
    {
        return copy(true);
    }

    /**
     * The DiscountType, PriceType, TurnoverGroupType and ArticleSpecialPrice objects are assigned
     * by reference, so the copy shares them with the source. Preparation methods are duplicated
     * through their own copy(). The bpe is copied through the four-argument setBpe, so the copy's
     * adjust-to-count flag is false.
     */
    public ArticleOrdered copy(boolean keepLineId)
    {
        ArticleOrdered copy = new ArticleOrdered();
        copy.setArticleNumber(getArticleNumber());
        copy.setDescription(getDescription());
        copy.setCourseNumber(getCourseNumber());
        copy.setPreparationID(getPreparationID());
        copy.setNewlyOrderedCount(getNewlyOrderedCount());
        copy.setPreviouslyOrderedCount(getPreviouslyOrderedCount());
        copy.setLineId(keepLineId ? getLineId() : "");
        copy.setEmployeeNumber(getEmployeeNumber());
        copy.setMenu(menuHash, menuDescription, menuAmount);
        copy.setSalePromotion(salePromotionLineId, salePromotionDescription, salePromotionSetNumber);
        copy.setPricePerQuantity(getPricePerQuantity());
        copy.setSiUnit(getSiUnit());
        copy.setDiscountAmountIncl(getDiscountAmountIncl());
        copy.setDiscountAmountExcl(getDiscountAmountExcl());
        copy.setBpe(bpeId, bpeDescription, bpeAmount, bpeAmountExcl);
        // The stored prices are copied, so a source with PRICE_FREE still hands the copy its real
        // price.
        copy.setPriceIncl(this.priceIncl, getPriceType());
        copy.setPriceExcl(this.priceExcl, getPriceType());
        copy.setOriginalPriceIncl(this.originalPriceIncl, this.originalPriceType);
        copy.setOriginalPriceExcl(this.originalPriceExcl, this.originalPriceType);
        copy.setArticleSpecialPrice(getArticleSpecialPrice());
        copy.setDiscountType(getDiscountType());
        copy.setDiscountPercentage(getDiscountPercentage());
        // This must stay after setCourseNumber, setBpe and the other setters above, because
        // setCourseNumber(int) and the four-argument setBpe call setHasChanged(false). Placed
        // earlier, the source's dirty flag would be lost.
        copy.setHasChanged(hasChanged());
        copy.setLineType(getLineType());
        copy.setTextLine(isTextLine());
        copy.setIncludeInPrice(isIncludeInPrice());
        copy.setTurnoverGroup(getTurnoverGroup());
        copy.setTurnoverGroupType(getTurnoverGroupType());
        copy.setVatCode(getVatCode());
        copy.setVatPercentage(getVatPercentage());

        // Passing the source's flag keeps the copy's dirty state unchanged, since
        // addPreparationMethod writes that value back into hasChanged.
        for (OrderedPreparationMethod preparationMethod : this.preparationMethods)
        {
            copy.addPreparationMethod(preparationMethod.copy(), hasChanged());
        }

        return copy;
    }

    /**
     * Builds a fresh line that orders again what was already ordered. The line id is cleared, the
     * previous count moves into the newly count, and the copy is marked changed. For example,
     * previously 3 and newly 1 give newly 3 and previously 0; the source's newly count is dropped.
     */
    public ArticleOrdered copyForRepeat()
    {
        ArticleOrdered copy = this.copy(false);
        copy.setNewlyOrderedCount(copy.getPreviouslyOrderedCount());
        copy.setPreviouslyOrderedCount(BigDecimal.ZERO);
        copy.setHasChanged(true);
        return copy;
    }

    /**
     * Same as a repeat with the newly count negated, so previously 3 yields a line with newly -3.
     * Negating goes through setNewlyOrderedCount, so the bpe recalculation and the listeners run.
     */
    public ArticleOrdered copyForReversal()
    {
        ArticleOrdered copy = this.copyForRepeat();
        copy.invertNewlyOrderedCount();
        return copy;
    }

    /**
     * get preparation method at index (optional filter by line type)
     */
    public OrderedPreparationMethod getPreparationMethodByIndex(LineType lineType, int index)
    {
        // i counts only entries that pass the filter. With [component A, other B, component C], a
        // component filter and index 1 return C. An index past the matches returns null.
        int i = 0;

        for (OrderedPreparationMethod preparationMethod : preparationMethods)
        {
            // skip preparation methods with another line type (when provided)
            if (lineType != null && preparationMethod.getLineType() != lineType)
            {
                continue;
            }

            // return preparation method at index
            if (i == index)
            {
                return preparationMethod;
            }

            i++;
        }

        return null;
    }

    /**
     * get preparation method at index
     */
    public OrderedPreparationMethod getPreparationMethodByIndex(int index)
    {
        return getPreparationMethodByIndex(null, index);
    }

    /**
     * add preparation method
     */
    public void addPreparationMethod(OrderedPreparationMethod orderedPreparationMethod)
    {
        addPreparationMethod(orderedPreparationMethod, true);
    }

    /**
     * add preparation method (optional change order article)
     */
    public void addPreparationMethod(OrderedPreparationMethod orderedPreparationMethod, boolean setHasChangedOnOrderedArticle)
    {
        preparationMethods.add(orderedPreparationMethod);

        // The flag is set to the argument, not OR-ed, so passing false also clears an earlier
        // change.
        setHasChanged(setHasChangedOnOrderedArticle);
    }

    /**
     * add preparation method
     */
    public void addPreparationMethod(ArticleOrdered accessory)
    {
        // Turns another ordered line into an accessory entry. It uses that line's effective
        // prices, which are zero when it is PRICE_FREE, together with its original prices and VAT
        // data, and stores its description as the note. Its counts are not carried over.
        OrderedPreparationMethod preparationMethod = new OrderedPreparationMethod();
        preparationMethod.setArticleNumber(accessory.getArticleNumber());
        preparationMethod.setPriceIncl(accessory.getPriceIncl());
        preparationMethod.setPriceExcl(accessory.getPriceExcl());
        preparationMethod.setOriginalPriceIncl(accessory.getOriginalPriceIncl());
        preparationMethod.setOriginalPriceExcl(accessory.getOriginalPriceExcl());
        preparationMethod.setPreparationGroupIndex(-1);
        preparationMethod.setPreparationMethodId(-1);
        // Group index and method id of -1 mark an entry that does not come from a configured
        // preparation group. A random UUID keeps such entries apart from one another.
        preparationMethod.setPreparationMethodUUID(UUID.randomUUID());
        preparationMethod.setTurnoverGroup(accessory.getTurnoverGroup());
        preparationMethod.setVatCode(accessory.getVatCode());
        preparationMethod.setVatPercentage(accessory.getVatPercentage());
        PreparationNote preparationNote = new PreparationNote();
        preparationNote.setPreparationNote(accessory.getDescription());
        preparationMethod.setPreparationNote(preparationNote);
        preparationMethods.add(preparationMethod);

        setHasChanged(true);
    }

    /**
     * add preparation method
     */
    public void addPreparationMethod(ComponentArticle componentArticle)
    {
        OrderedPreparationMethod preparationMethod = new OrderedPreparationMethod();
        preparationMethod.setArticleNumber(componentArticle.articleNumber);
        preparationMethod.setQuantity(componentArticle.quantity);

        // only when we add subarticle prices to combined articles
        if (SettingsDatabase.INSTANCE.terminalSettings.addSubarticlePricesToCombinedArticles())
        {
            // With subarticle prices enabled, the component's incl price is charged and the excl
            // price is left null. Otherwise both prices are zero and the component costs nothing
            // extra on this line.
            preparationMethod.setPriceIncl(componentArticle.priceIncl);
            preparationMethod.setPriceExcl(null);
        }
        else
        {
            preparationMethod.setPriceIncl(BigDecimal.ZERO);
            preparationMethod.setPriceExcl(BigDecimal.ZERO);
        }

        // Original prices always take the component's incl price, whichever branch was chosen
        // above.
        preparationMethod.setOriginalPriceIncl(componentArticle.priceIncl);
        preparationMethod.setOriginalPriceExcl(null);
        PreparationNote preparationNote = new PreparationNote();
        preparationNote.setPreparationNote(componentArticle.description);
        preparationMethod.setPreparationNote(preparationNote);
        // This line type is what hasComponentArticles and the line-type filters on index lookup,
        // count and removal match against.
        preparationMethod.setLineType(LineType.LINE_TYPE_COMPONENT);
        preparationMethods.add(preparationMethod);

        setHasChanged(true);
    }

    /**
     * Listeners are notified on every call, even when the value does not change.
     */
    public void setHasChanged(boolean hasChanged)
    {
        this.hasChanged = hasChanged;
        triggerOnHasChanged();
    }

    public boolean hasChanged()
    {
        return hasChanged;
    }

    public BigDecimal getNewlyOrderedCount()
    {
        return newlyOrderedCount;
    }

    /**
     * Listeners fire after the count and any bpe amounts are updated. The previous hasChanged
     * value is left as it was.
     */
    public void setNewlyOrderedCount(BigDecimal newlyOrderedCountNew)
    {
        this.newlyOrderedCount = newlyOrderedCountNew;
        
        if (hasBpe() && bpeAdjustToAmountChanges)
        {
            // The old amounts are nulled first because the total getters subtract a non-null bpe
            // amount. The new bpe amounts therefore equal the full line total at the new count.
            // For example, unit 2.50 and count 2 give a bpe of 5.00, after which getTotalPriceIncl
            // nets the base price and preparation methods to 0.00.
            bpeAmount = null;
            bpeAmountExcl = null;
            bpeAmount = getTotalPriceIncl();
            bpeAmountExcl = getTotalPriceExcl();
        }
        
        // on newly ordered count changed
        triggerOnHasChanged();
    }

    public void addToNewlyOrderedCount(BigDecimal deltaCount)
    {
        // The delta is applied only when moreThanZero holds for it. Otherwise the count and the
        // listeners are left untouched.
        if (BigDecimalUtil.moreThanZero(deltaCount))
        {
            setNewlyOrderedCount(getNewlyOrderedCount().add(deltaCount));
        }
    }

    public void subtractFromNewlyOrderedCount(BigDecimal deltaCount)
    {
        if (BigDecimalUtil.moreThanZero(deltaCount))
        {
            setNewlyOrderedCount(getNewlyOrderedCount().subtract(deltaCount));
        }
    }

    /**
     * Used only by copyForReversal. It flips the sign, e.g. 2 becomes -2.
     */
    private void invertNewlyOrderedCount()
    {
        setNewlyOrderedCount(getNewlyOrderedCount().negate());
    }

    /**
     * Dialog callback that undoes a count change. On the negative button it subtracts difference
     * from the enclosing line's newly count and stores the result on the held line. Every other
     * button does nothing.
     */
    private class RevertNewlyOrderedCountChanged implements DialogInterface.OnClickListener
    {
        ArticleOrdered articleOrdered;
        BigDecimal difference;

        public RevertNewlyOrderedCountChanged(ArticleOrdered articleOrdered, BigDecimal difference)
        {
            this.articleOrdered = articleOrdered;
            this.difference = difference;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            switch (which)
            {
                case DialogInterface.BUTTON_NEGATIVE:
                    BigDecimal correctNewlyOrderedCount = ArticleOrdered.this.getNewlyOrderedCount().subtract(difference);
                    articleOrdered.setNewlyOrderedCount(correctNewlyOrderedCount);
                    break;
            }
        }
    }

    /**
     * Previously ordered null counts as zero here, but newlyOrderedCount is used as is.
     */
    public BigDecimal getTotalOrderedCount()
    {
        return getNewlyOrderedCount().add(getPreviouslyOrderedCount());
    }

    /**
     * get preparation method count (optionally by line type)
     */
    public int getPreparationMethodCount(LineType lineType)
    {
        // A null lineType counts every entry. Any exception is logged, and -1 is returned instead
        // of a count.
        try
        {
            int count = 0;
            for (OrderedPreparationMethod preparationMethod : preparationMethods)
            {
                // when filtering by line type and line type doesn't match
                if (lineType != null && preparationMethod.getLineType() != lineType)
                {
                    // skip preparation method
                    continue;
                }

                // increment count
                count++;
            }

            return count;
        }
        catch (Exception ex)
        {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
            return -1;
        }
    }

    /**
     * get preparation method count
     */
    public int getPreparationMethodCount()
    {
        return getPreparationMethodCount(null);
    }

    public int getPreparationID()
    {
        return preparationID;
    }

    public void setPreparationID(int preparationID)
    {
        this.preparationID = preparationID;
    }

    public long getArticleNumber()
    {
        return articleNumber;
    }

    /**
     * Article number 0 forces a text line. A non-zero number does not clear an earlier text-line
     * flag.
     */
    public void setArticleNumber(long articleNumber)
    {
        this.articleNumber = articleNumber;

        // force text line
        if (articleNumber == 0)
        {
            setTextLine(true);
        }
    }

    public BigDecimal getPreviouslyOrderedCount()
    {
        return previouslyOrderedCount == null ? BigDecimal.ZERO : previouslyOrderedCount;
    }

    public void setPreviouslyOrderedCount(BigDecimal previouslyOrderedCount)
    {
        this.previouslyOrderedCount = previouslyOrderedCount;
    }

    /**
     * checks if has previously ordered count
     */
    public boolean isPreviouslyOrdered()
    {
        return BigDecimalUtil.isNotZero(getPreviouslyOrderedCount());
    }

    /**
     * checks if has newly ordered count
     */
    public boolean isNewlyOrdered()
    {
        return BigDecimalUtil.isNotZero(getNewlyOrderedCount());
    }

    public PriceType getPriceType()
    {
        return priceType;
    }

    /**
     * Any value other than VAT_METHOD_INCLUSIVE, null included, selects the excl price. The same
     * rule holds in every VatMethod switch in this class.
     */
    public BigDecimal getPrice(VatMethod vatMethod) {
        return vatMethod != VatMethod.VAT_METHOD_INCLUSIVE ? getPriceExcl() : getPriceIncl();
    }

    /**
     * gets price depending on order vat method
     * @return order price
     */
    public BigDecimal getPrice()
    {
        // Falls back to inclusive pricing when no order buffer exists.
        return getPrice(SettingsDatabase.INSTANCE.orderBuffer != null ? SettingsDatabase.INSTANCE.orderBuffer.getVatMethod() : VatMethod.VAT_METHOD_INCLUSIVE);
    }

    private BigDecimal getPriceIncl()
    {
        return this.articleSpecialPrice.getArticleSpecialPriceType() == ArticleSpecialPrice.ArticleSpecialPriceTypes.PRICE_FREE ? BigDecimal.ZERO : priceIncl;
    }

    /**
     * A null priceType keeps the current type. Listeners fire, but the dirty flag is not touched.
     */
    public void setPriceIncl(BigDecimal priceIncl, PriceType priceType)
    {
        this.priceIncl = priceIncl;

        if (priceType != null)
        {
            this.priceType = priceType;
        }

        triggerOnHasChanged();
    }

    public ArticleOrdered setPriceInclOrReset(BigDecimal priceIncl)
    {
        if (priceIncl == null)
        {
            resetToOriginalPrices();
        }
        else
        {
            // A non-null value becomes a special price on the incl side only, and priceExcl stays
            // as it was. A null value resets both sides to the original prices instead.
            setPriceIncl(priceIncl, new PriceType(PriceType.PriceTypes.PRICE_TYPE_SPECIAL));
        }

        return this;
    }

    private BigDecimal getPriceExcl()
    {
        return this.articleSpecialPrice.getArticleSpecialPriceType() == ArticleSpecialPrice.ArticleSpecialPriceTypes.PRICE_FREE ? BigDecimal.ZERO : priceExcl;
    }

    public void setPriceExcl(BigDecimal priceExcl, PriceType priceType)
    {
        this.priceExcl = priceExcl;

        if (priceType != null)
        {
            this.priceType = priceType;
        }

        triggerOnHasChanged();
    }

    public BigDecimal getOriginalPrice(VatMethod vatMethod)
    {
        return vatMethod != VatMethod.VAT_METHOD_INCLUSIVE ? getOriginalPriceExcl() : getOriginalPriceIncl();
    }

    private BigDecimal getOriginalPriceIncl()
    {
        return originalPriceIncl;
    }

    /**
     * Unlike the current-price setters, this neither notifies listeners nor changes the dirty
     * flag.
     */
    public void setOriginalPriceIncl(BigDecimal originalPriceIncl, PriceType priceType)
    {
        this.originalPriceIncl = originalPriceIncl;
        this.originalPriceType = priceType;
    }

    private BigDecimal getOriginalPriceExcl()
    {
        return originalPriceExcl;
    }

    public void setOriginalPriceExcl(BigDecimal originalPriceExcl, PriceType priceType)
    {
        this.originalPriceExcl = originalPriceExcl;
        this.originalPriceType = priceType;
    }

    /**
     * sets prices back to original prices
     */
    public void resetToOriginalPrices()
    {
        // Both sides take the single originalPriceType, and listeners are notified once per side.
        setPriceIncl(getOriginalPriceIncl(), this.originalPriceType);
        setPriceExcl(getOriginalPriceExcl(), this.originalPriceType);
    }

    /**
     * can the given article ordered be merged
     * @param target - the given article order
     * @return true - when can be merged with given article ordered
     */
    public boolean canMerge(ArticleOrdered target)
    {
        // can not count together
        if (!canCountTogether(target))
        {
            return false;
        }

        // positive and negative
        if (BigDecimalUtil.moreThanZero(this.getTotalOrderedCount()) && BigDecimalUtil.lessThanZero(target.getTotalOrderedCount()))
        {
            // Opposite signs keep the lines apart, e.g. +2 and -1 cannot merge. A zero total on
            // either side passes both sign checks.
            return false;
        }

        // negative and positive
        if (BigDecimalUtil.lessThanZero(this.getTotalOrderedCount()) && BigDecimalUtil.moreThanZero(target.getTotalOrderedCount()))
        {
            return false;
        }

        return true;
    }

    /**
     * can the given article order be counted together with this
     * @param target - the given article order
     * @return true - when can be counted together
     */
    public boolean canCountTogether(ArticleOrdered target)
    {
        // given is this
        if (this == target)
        {
            // The same instance always counts together, even before the null check.
            return true;
        }

        // given is null
        if (target == null)
        {
            return false;
        }

        // article numbers are different
        if (this.getArticleNumber() != target.getArticleNumber())
        {
            return false;
        }

        // preparation methods are different
        if (!this.preparationMethods.equals(target.preparationMethods))
        {
            // ArrayList.equals compares element by element in order, so the same preparation
            // methods in a different order do not match.
            return false;
        }

        // price incl and original price incl are different
        if (!(areEqual(this.getPriceIncl(), target.getPriceIncl()) && areEqual(this.originalPriceIncl, target.originalPriceIncl)))
        {
            // The effective current prices are compared, which are zero for PRICE_FREE, while the
            // stored original prices are compared directly. areEqual ignores scale, so 2.5 and
            // 2.50 match.
            return false;
        }

        // price excl and original price excl are different
        if (!(areEqual(this.getPriceExcl(), target.getPriceExcl()) && areEqual(this.originalPriceExcl, target.originalPriceExcl)))
        {
            return false;
        }

        // discount types are different
        if (this.discountType.GetDiscountType() != target.getDiscountType().GetDiscountType())
        {
            return false;
        }

        // price types are different
        if (this.priceType.GetPriceType() != target.getPriceType().GetPriceType())
        {
            return false;
        }

        // both bpe ids are set
        if (this.bpeId != null && target.bpeId != null)
        {
            // bpe ids are different
            if (!this.bpeId.equals(target.bpeId))
            {
                return false;
            }
        }

        // this bpe id is set, but target bpe id is not set
        if (this.bpeId != null && target.bpeId == null)
        {
            return false;
        }

        // this bpe id is not set, but target bpe id is set
        if (this.bpeId == null && target.bpeId != null)
        {
            return false;
        }

        // the turnover group types are different
        if (!this.turnoverGroupType.toString().equals(target.getTurnoverGroupType().toString()))
        {
            return false;
        }

        // the discount percentages are different
        if (this.discountPercentage.compareTo(target.discountPercentage) != 0)
        {
            return false;
        }

        // the course numbers are different
        if (this.getCourseNumber() != target.getCourseNumber())
        {
            return false;
        }

        // the preparation id's are different
        if (this.preparationID != target.preparationID)
        {
            return false;
        }

        // this description is not set
        if (this.description == null)
        {
            // target description is set
            if (target.description != null)
            {
                // cannot count together
                return false;
            }
        }
        // this description is set
        else
        {
            // the description are different
            if (!this.description.equals(target.description))
            {
                // cannot count together
                return false;
            }
        }

        // the line types are different
        if (!this.lineType.toString().equals(target.getLineType().toString()))
        {
            return false;
        }

        // the include in price are different
        if (isIncludeInPrice() != target.isIncludeInPrice())
        {
            return false;
        }

        // Counts, fixed discount amounts, menu, sale promotion, line id and text-line flag are not
        // compared. Lines that differ only in those still count together.
        if (!this.articleSpecialPrice.equals(target.getArticleSpecialPrice()))
        {
            return false;
        }

        return true;
    }

    /**
     * Null-safe comparison: two nulls are equal, one null is unequal, and otherwise compareTo
     * decides, so scale is ignored.
     */
    private static boolean areEqual(BigDecimal a, BigDecimal b)
    {
        if (a == null && b == null)
        {
            return true;
        }

        if ((a == null) != (b == null))
        {
            return false;
        }

        return a.compareTo(b) == 0;
    }

    /**
     * Removes the first entry whose group index and method id both match. If none matches,
     * removeIndex stays -1 and remove(-1) throws, so the exception is logged and -1 is returned.
     * Success returns 0.
     */
    public int removePreparationMethod(int preparationGroupIndex, int preparationMethodId)
    {
        try
        {
            int removeIndex = -1;
            for (int i = 0; i < preparationMethods.size() && removeIndex == -1; i++)
            {
                if (preparationMethods.get(i).getPreparationGroupIndex() == preparationGroupIndex && preparationMethods.get(i).getPreparationMethodId() == preparationMethodId)
                {
                    removeIndex = i;
                }
            }

            preparationMethods.remove(removeIndex);
            setHasChanged(true);
            return 0;
        }
        catch (Exception ex)
        {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
            return -1;
        }
    }

    /**
     * remove preparation method at index (optional filter by line type)
     */
    public void removePreparationMethodByIndex(LineType lineType, int index)
    {
        int i = 0;

        for (OrderedPreparationMethod preparationMethod : preparationMethods)
        {
            // skip preparation methods with another line type (when provided)
            if (lineType != null && preparationMethod.getLineType() != lineType)
            {
                continue;
            }

            // index counts only the entries that pass the filter. Breaking right after the removal
            // ends the for-each before the modified list is iterated again.
            if (i == index)
            {
                // remove preparation method
                preparationMethods.remove(preparationMethod);

                setHasChanged(true);

                // break loop
                break;
            }

            i++;
        }
    }

    /**
     * remove preparation method at index
     */
    public void removePreparationMethodByIndex(int index)
    {
        removePreparationMethodByIndex(null, index);
    }

    public BigDecimal getPriceWithPreparationMethods(VatMethod vatMethod) {
        return vatMethod != VatMethod.VAT_METHOD_INCLUSIVE ? getPriceExclWithPreparationMethods() : getPriceInclWithPreparationMethods();
    }

    private BigDecimal getPriceInclWithPreparationMethods()
    {
        // Per-unit price with preparation methods. Each entry's getTotalPrice is added once, and
        // the line count is not applied. A null base price yields null.
        BigDecimal price = getPriceIncl();
        if (price == null) return null;

        for(OrderedPreparationMethod preparationMethod : preparationMethods) {
            price = price.add(preparationMethod.getTotalPrice(VatMethod.VAT_METHOD_INCLUSIVE));
        }
        return price;
    }

    private BigDecimal getPriceExclWithPreparationMethods()
    {
        BigDecimal price = getPriceExcl();
        if (price == null) return null;

        for(OrderedPreparationMethod preparationMethod : preparationMethods) {
            price = price.add(preparationMethod.getTotalPrice(VatMethod.VAT_METHOD_EXCLUSIVE));
        }

        return price;
    }

    public BigDecimal getTotalPrice(VatMethod vatMethod) {
        return vatMethod != VatMethod.VAT_METHOD_INCLUSIVE ? getTotalPriceExcl() : getTotalPriceIncl();
    }

    private BigDecimal getTotalPriceIncl()
    {
        // Uses the full total count, newly plus previously.
        return getTotalPriceInclForCount(getTotalOrderedCount());
    }

    private BigDecimal getTotalPriceExcl()
    {
        return getTotalPriceExclForCount(getTotalOrderedCount());
    }

    public BigDecimal getTotalPriceForCount(BigDecimal count, VatMethod vatMethod) {
        return vatMethod != VatMethod.VAT_METHOD_INCLUSIVE ? getTotalPriceExclForCount(count) : getTotalPriceInclForCount(count);
    }

    private BigDecimal getTotalPriceInclForCount(BigDecimal count)
    {
        // A null unit price makes the whole total null, and the preparation methods are not added.
        BigDecimal unitPriceIncl = this.getPriceIncl();

        if (unitPriceIncl == null) return null;

        BigDecimal totalPrice = unitPriceIncl.multiply(count);

        // Dividing by 100 always terminates, so this exact divide cannot throw. For unit 10.00,
        // count 3 and 10%, this yields 30.00 - 3.00 = 27.00.
        BigDecimal tmpPrice = totalPrice.divide(BigDecimal.valueOf(100));
        tmpPrice = tmpPrice.multiply(getDiscountPercentage());

        totalPrice = totalPrice.subtract(tmpPrice);

        // discount amount incl is set
        BigDecimal discountAmountIncl = getDiscountAmountIncl();
        if (discountAmountIncl != null)
        {
            // Fixed amounts move the total toward zero for either sign. A fixed discount of 1.00
            // turns 27.00 into 26.00 at count 3, and -27.00 into -26.00 at count -3. A count of
            // zero takes the add branch.
            if (BigDecimalUtil.moreThanZero(count)) {
                totalPrice = totalPrice.subtract(discountAmountIncl);
            }
            else {
                totalPrice = totalPrice.add(discountAmountIncl);
            }
        }

        // bpe amount incl is set
        BigDecimal bpeAmount = getBpeAmountIncl();
        if (bpeAmount != null)
        {
            if (BigDecimalUtil.moreThanZero(count)) {
                totalPrice = totalPrice.subtract(bpeAmount);
            }
            else {
                totalPrice = totalPrice.add(bpeAmount);
            }
        }

        // Rounding happens before the preparation-method totals are added, so those are added as
        // each entry returns them.
        totalPrice = totalPrice.setScale(2, RoundingMode.HALF_UP);

        // Entries that return null for this count are skipped and do not void the line total.
        for(OrderedPreparationMethod preparationMethod : preparationMethods) {
            BigDecimal prepMethodTotalPriceForCount = preparationMethod.getTotalPriceForCount(count, VatMethod.VAT_METHOD_INCLUSIVE);
            if(prepMethodTotalPriceForCount != null) {
                totalPrice = totalPrice.add(prepMethodTotalPriceForCount);
            }
        }

        return totalPrice;
    }

    private BigDecimal getTotalPriceExclForCount(BigDecimal count)
    {
        // Mirrors the incl calculation with the excl price, fixed discount and bpe. Unlike the
        // incl version, any exception here is logged and turned into a null result.
        try
        {
            BigDecimal unitPriceExcl = this.getPriceExcl();
            if (unitPriceExcl == null) return null;
            BigDecimal totalPrice = unitPriceExcl.multiply(count);

            BigDecimal tmpPrice = totalPrice.divide(BigDecimal.valueOf(100));
            tmpPrice = tmpPrice.multiply(getDiscountPercentage());
            totalPrice = totalPrice.subtract(tmpPrice);


            // discount amount excl is set
            if (getDiscountAmountExcl() != null)
            {
                if (BigDecimalUtil.moreThanZero(count)) {
                    totalPrice = totalPrice.subtract(getDiscountAmountExcl());
                }
                else {
                    totalPrice = totalPrice.add(getDiscountAmountExcl());
                }
            }

            // bpe amount excl is set
            if (getBpeAmountExcl() != null)
            {
                if (BigDecimalUtil.moreThanZero(count)) {
                    totalPrice = totalPrice.subtract(getBpeAmountExcl());
                }
                else {
                    totalPrice = totalPrice.add(getBpeAmountExcl());
                }
            }

            totalPrice = totalPrice.setScale(2, RoundingMode.HALF_UP);

            for(int i = 0; i < preparationMethods.size(); i++) {
                BigDecimal prepMethodTotalPriceForCount = preparationMethods.get(i).getTotalPriceForCount(count, VatMethod.VAT_METHOD_EXCLUSIVE);
                if(prepMethodTotalPriceForCount != null) {
                    totalPrice = totalPrice.add(prepMethodTotalPriceForCount);
                }
            }

            return totalPrice;
        }
        catch (Exception ex)
        {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
            return null;
        }
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public BigDecimal getDiscountPercentage()
    {
        return discountPercentage;
    }

    /**
     * sets the discount percentage from UI
     * @param discountPercentage - the discount percentage
     * @return the article ordered
     */
    public ArticleOrdered setDiscountPercentageFromUI(BigDecimal discountPercentage)
    {
        //default to zero
        if (discountPercentage == null)
        {
            // The percentage is clamped to the range 0 to 100, e.g. 150 becomes 100 and -5 becomes
            // 0.
            discountPercentage = BigDecimal.ZERO;
        }

        //we can't discount to much
        if (discountPercentage.compareTo(BigDecimal.valueOf(100)) > 0)
        {
            discountPercentage = BigDecimal.valueOf(100);
        }

        //we can't add money to a discount
        if (BigDecimalUtil.lessThanOrIsZero(discountPercentage))
        {
            discountPercentage = BigDecimal.ZERO;
        }

        //when we set the discount percentage from the UI, all discount amounts have to be reset
        discountAmountIncl = BigDecimal.ZERO;
        // The fixed amounts are cleared directly, without their setters. If the percentage itself
        // does not change, setDiscountPercentage does nothing, so this clearing sets no dirty flag
        // and fires no listener.
        discountAmountExcl = BigDecimal.ZERO;

        setDiscountPercentage(discountPercentage);
        return this;
    }

    public void setDiscountPercentage(BigDecimal discountPercentage)
    {
        // Compared with compareTo, so 5 and 5.0 count as equal and do not mark the line changed.
        if(this.getDiscountPercentage().compareTo(discountPercentage) != 0) {
            this.discountPercentage = discountPercentage;

            setHasChanged(true);
        }
    }

    public String getLineId()
    {
        return lineId;
    }

    public void setLineId(String lineId)
    {
        this.lineId = lineId;
    }

    public long getEmployeeNumber()
    {
        return employeeNumber;
    }

    public void setEmployeeNumber(long employeeNumber)
    {
        this.employeeNumber = employeeNumber;
    }

    public boolean isPartOfMenu()
    {
        return menuHash != null && !menuHash.isEmpty();
    }

    public boolean isPrimaryMenuItem()
    {
        // A primary menu item is a menu line that carries the menu amount.
        return isPartOfMenu() && menuAmount != null;
    }

    public String getMenuHash()
    {
        return menuHash;
    }

    public BigDecimal getMenuAmount()
    {
        // Only a null hash hides the amount. An empty hash still returns it, even though
        // isPartOfMenu is false.
        return menuHash == null ? null : menuAmount;
    }

    public void clearMenu()
    {
        this.menuHash = null;
        this.menuDescription = null;
        this.menuAmount = null;
    }

    public void setMenu(String menuHash, String menuDescription, BigDecimal menuAmount)
    {
        // A null hash clears all three menu fields, whatever description and amount are passed.
        if (menuHash != null)
        {
            this.menuHash = menuHash;
            this.menuDescription = menuDescription;
            this.menuAmount = menuAmount;
        }
        else
        {
            clearMenu();
        }
    }

    public boolean hasSalePromotion()
    {
        return this.salePromotionLineId != null;
    }

    public String getSalePromotionLineId()
    {
        return this.salePromotionLineId;
    }

    public String getSalePromotionDescription()
    {
        // Description and set number are masked while no promotion line id is set, as are the
        // stored fields.
        return this.salePromotionLineId == null ? null : this.salePromotionDescription;
    }

    public int getSalePromotionSetNumber()
    {
        return this.salePromotionLineId == null ? 0 : this.salePromotionSetNumber;
    }

    public void clearSalePromotion()
    {
        this.salePromotionLineId = null;
        this.salePromotionDescription = null;
        this.salePromotionSetNumber = 0;
    }

    public void setSalePromotion(String salePromotionLineId, String salePromotionDescription, int salePromotionSetNumber)
    {
        if (salePromotionLineId != null)
        {
            this.salePromotionLineId = salePromotionLineId;
            this.salePromotionDescription = salePromotionDescription;
            this.salePromotionSetNumber = salePromotionSetNumber;
        }
        else
        {
            clearSalePromotion();
        }
    }

    public BigDecimal getPricePerQuantity()
    {
        // Null is read as zero.
        return pricePerQuantity == null ? BigDecimal.ZERO : pricePerQuantity;
    }

    public void setPricePerQuantity(BigDecimal pricePerQuantity)
    {
        this.pricePerQuantity = pricePerQuantity;
    }

    public String getSiUnit()
    {
        return siUnit;
    }

    public void setSiUnit(String siUnit)
    {
        this.siUnit = siUnit;
    }

    public DiscountType getDiscountType()
    {
        return discountType;
    }

    public void setDiscountType(DiscountType discountType)
    {
        this.discountType = discountType;
    }

    public TurnoverGroupType getTurnoverGroupType()
    {
        return turnoverGroupType;
    }

    public void setTurnoverGroupType(TurnoverGroupType turnoverGroupType)
    {
        this.turnoverGroupType = turnoverGroupType;
    }

    public BigDecimal getDiscountAmount(VatMethod vatMethod) {
        return vatMethod != VatMethod.VAT_METHOD_INCLUSIVE ? getDiscountAmountExcl() : getDiscountAmountIncl();
    }

    public BigDecimal getDiscountAmount()
    {
        return getDiscountAmount(SettingsDatabase.INSTANCE.orderBuffer != null ? SettingsDatabase.INSTANCE.orderBuffer.getVatMethod() : VatMethod.VAT_METHOD_INCLUSIVE);
    }

    private BigDecimal getDiscountAmountIncl()
    {
        return discountAmountIncl;
    }

    public void setDiscountAmountInclFromUI(BigDecimal discountAmountIncl)
    {
        //default to zero
        if (BigDecimalUtil.lessThanZero(discountAmountIncl))
        {
            // A negative amount becomes zero before the cap below is applied.
            discountAmountIncl = BigDecimal.ZERO;
        }

        //don't discount more than total price, otherwise the order line will get a negative total
        BigDecimal totalPrice = this.getTotalPriceIncl().add(getDiscountAmountIncl());
        // The cap is the line total before any fixed discount: the current total plus the current
        // discount added back. For unit 10.00, count 1 and a 2.00 discount, the total 8.00 plus
        // 2.00 gives 10.00, so a request of 12.00 is cut to 10.00.
        if (discountAmountIncl.compareTo(totalPrice) > 0)
        {
            discountAmountIncl = totalPrice;
        }

        setDiscountAmountIncl(discountAmountIncl);
    }

    public void setDiscountAmountIncl(BigDecimal discountAmountIncl)
    {
        // The line is marked changed only when the amount really differs by compareTo.
        if(this.discountAmountIncl.compareTo(discountAmountIncl) != 0) {
            this.discountAmountIncl = discountAmountIncl;

            setHasChanged(true);
        }
    }

    private BigDecimal getDiscountAmountExcl()
    {
        return discountAmountExcl;
    }

    public void setDiscountAmountExcl(BigDecimal discountAmountExcl)
    {
        if(this.discountAmountExcl.compareTo(discountAmountExcl) != 0) {
            this.discountAmountExcl = discountAmountExcl;

            setHasChanged(true);
        }
    }

    /**
     * checks if order is discounted in any way
     * @return true - when any amount/percentage discount is given
     */
    public boolean hasDiscount()
    {
        // Any non-zero fixed amount or percentage counts as a discount.
        if (BigDecimalUtil.isNotZero(discountAmountIncl))
        {
            return true;
        }

        if (BigDecimalUtil.isNotZero(discountAmountExcl))
        {
            return true;
        }

        if (BigDecimalUtil.isNotZero(discountPercentage))
        {
            return true;
        }

        return false;
    }

    public void setBpe(String bpeId)
    {
        if (bpeId != null && !bpeId.isEmpty())
        {
            // The old amounts are nulled so the totals below are computed without the previous
            // bpe. The new bpe then equals the whole line total and follows later count changes
            // because the adjust flag is true.
            bpeAmount = null;
            bpeAmountExcl = null;
            setBpe(bpeId, SettingsDatabase.INSTANCE.getBpeDescription(bpeId), getTotalPriceIncl(), getTotalPriceExcl(), true, true);
        }
        else
        {
            // A null or empty id clears the bpe but still marks the line changed.
            setBpe(null, null, null, null, true, true);
        }
    }

    public void setBpe(String bpeId, String bpeDescription, BigDecimal bpeAmount, BigDecimal bpeAmountExcl)
    {
        setBpe(bpeId, bpeDescription, bpeAmount, bpeAmountExcl, false, false);
    }

    public void setBpe(String bpeId, String bpeDescription, BigDecimal bpeAmount, BigDecimal bpeAmountExcl, boolean bpeAdjustAmountToPriceChanges, boolean hasChanged)
    {
        if (bpeId != null)
        {
            this.bpeId = bpeId;
            // With no description given, the id itself is used as the description.
            this.bpeDescription = bpeDescription != null ? bpeDescription : bpeId;
            this.bpeAmount = bpeAmount;
            this.bpeAmountExcl = bpeAmountExcl;
        }
        else
        {
            this.bpeId = null;
            this.bpeDescription = null;
            this.bpeAmount = null;
            this.bpeAmountExcl = null;
        }

        this.bpeAdjustToAmountChanges = bpeAdjustAmountToPriceChanges;
        // The flag is set to the argument, so the four-argument overload, which passes false,
        // clears the dirty state.
        setHasChanged(hasChanged);
    }

    public void toggleBpe(String bpeId)
    {
        // Toggling with the currently applied id removes the bpe. Any other id, null included,
        // goes through setBpe(String), which replaces or clears it.
        if (bpeId != null && this.bpeId != null && bpeId.equals(this.bpeId))
        {
            setBpe(null);
        }
        else
        {
            setBpe(bpeId);
        }
    }

    public boolean hasBpe()
    {
        return this.bpeId != null;
    }

    public boolean hasBpe(String bpeId)
    {
        return this.bpeId != null && bpeId != null && this.bpeId.equals(bpeId);
    }

    public String getBpeId()
    {
        return this.bpeId;
    }

    public String getBpeDescription()
    {
        return this.bpeDescription;
    }

    public BigDecimal getBpeAmount(VatMethod vatMethod) {
        return vatMethod != VatMethod.VAT_METHOD_INCLUSIVE ? getBpeAmountExcl() : getBpeAmountIncl();
    }

    private BigDecimal getBpeAmountIncl()
    {
        return bpeAmount;
    }

    private BigDecimal getBpeAmountExcl()
    {
        return bpeAmountExcl;
    }

    public ArrayList<OrderedPreparationMethod> getPreparationMethods()
    {
        // Returns the live list, so callers that change it bypass the dirty flag and listeners.
        return preparationMethods;
    }

    public boolean hasPreparationMethods()
    {
        return !preparationMethods.isEmpty();
    }

    public void setPreparationMethods(ArrayList<OrderedPreparationMethod> preparationMethods)
    {
        // The list reference is replaced without marking the line changed or notifying listeners.
        this.preparationMethods = preparationMethods;
    }

    public int getCourseNumber()
    {
        return courseNumber;
    }

    public void setCourseNumber(int courseNumber)
    {
        // This overload passes false, so setting a course number this way also clears the dirty
        // flag.
        this.setCourseNumber(courseNumber, false);
    }

    public void setCourseNumber(int courseNumber, boolean hasChanged)
    {
        this.courseNumber = courseNumber;
        
        setHasChanged(hasChanged);
    }

    public int getTurnoverGroup()
    {
        return turnoverGroup;
    }

    public void setTurnoverGroup(int turnoverGroup)
    {
        this.turnoverGroup = turnoverGroup;
    }

    public int getVatCode()
    {
        return vatCode;
    }

    public void setVatCode(int vatCode)
    {
        this.vatCode = vatCode;
    }

    public BigDecimal getVatPercentage()
    {
        return vatPercentage;
    }

    public void setVatPercentage(BigDecimal vatPercentage)
    {
        this.vatPercentage = vatPercentage;
    }

    public ArticleSpecialPrice getArticleSpecialPrice()
    {
        return articleSpecialPrice;
    }

    public void setArticleSpecialPrice(ArticleSpecialPrice articleSpecialPrice)
    {
        this.articleSpecialPrice = articleSpecialPrice;
    }

    public LineType getLineType()
    {
        return lineType;
    }

    public void setLineType(LineType lineType)
    {
        this.lineType = lineType;
    }

    public boolean isTextLine()
    {
        return textLine;
    }

    public void setTextLine(boolean textLine)
    {
        this.textLine = textLine;
    }

    /**
     * checks if has components
     * @return true - when order has components
     */
    public boolean hasComponentArticles()
    {
        // True as soon as any preparation entry has the component line type.
        for(int i = 0; i < preparationMethods.size(); i++) {
            if(preparationMethods.get(i).getLineType() == LineType.LINE_TYPE_COMPONENT) {
                return true;
            }
        }

        return false;
    }

    public boolean isIncludeInPrice()
    {
        return includeInPrice;
    }

    public void setIncludeInPrice(boolean includeInPrice)
    {
        this.includeInPrice = includeInPrice;
    }

    // trigger has changed listeners
    private void triggerOnHasChanged()
    {
        // Listeners are kept in a HashSet, so the order in which they are called is not fixed.
        for (OnHasChangedListener listener : onHasChangedListeners)
        {
            listener.onArticleOrderedHasChanged(this);
        }
    }
}
