package nl.alriza.mpluskassa.Activities.OrderingActivityHelpers;

import android.content.DialogInterface;

import java.math.BigDecimal;
import java.util.ArrayList;

import nl.alriza.mpluskassa.CustomWidgets.CustomFragmentActivity;
import nl.alriza.mpluskassa.DataClasses.ArticleOrdered;
import nl.alriza.mpluskassa.DataClasses.MplusArticle;
import nl.alriza.mpluskassa.DialogFragments.InputPriceDialogFragment;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Interfaces.InputPriceFragmentInterface;
import nl.alriza.mpluskassa.Interfaces.SelectPreparationMethodFragmentInterface;
import nl.alriza.mpluskassa.R;

/**
 * Runs the add-article checks in a fixed order: stock, price input, preparation method. A step
 * that opens a popup ends the run. The popup's callback marks that step done and calls runChecks
 * again, so the listener is called only once every step has passed or been skipped.
 */
public class InteractiveAddArticleChecker implements InputPriceFragmentInterface, SelectPreparationMethodFragmentInterface {
    private ArticleOrdered articleOrdered;
    private MplusArticle mplusArticle;
    private InteractiveAddArticleCheckerListener listener;
    private CustomFragmentActivity activity;

    // This is the new input from the user or when null use the article count from articleOrdered
    private BigDecimal stockIncrease;

    // A step whose flag is true is skipped. All flags start as true; checkAll and checkStock
    //  reset the flags of the steps that should be (re)run.
    public boolean stepCheckStockSucceeded = true;
    public boolean stepInputPriceSucceeded = true;
    public boolean stepSelectPreparationMethodSucceeded = true;

    public InteractiveAddArticleChecker(ArticleOrdered articleOrdered, MplusArticle mplusArticle,
                                        InteractiveAddArticleCheckerListener listener,
                                        CustomFragmentActivity activity) {
        this.articleOrdered = articleOrdered;
        this.mplusArticle = mplusArticle;
        this.listener = listener;
        this.activity = activity;
        // The stock step compares against this count unless checkStock later supplies another
        // value.
        stockIncrease = articleOrdered.getNewlyOrderedCount();
    }

    public static InteractiveAddArticleChecker create(ArticleOrdered articleOrdered, MplusArticle mplusArticle,
                                               InteractiveAddArticleCheckerListener listener,
                                               CustomFragmentActivity activity)
    {
        return new InteractiveAddArticleChecker(articleOrdered, mplusArticle, listener, activity);
    }

    /**
     * Clears every flag so all three steps run again from the start.
     */
    public void checkAll(){
        stepCheckStockSucceeded = false;
        stepInputPriceSucceeded = false;
        stepSelectPreparationMethodSucceeded = false;

        runChecks();
    }

    public void checkStock(BigDecimal stockIncrease){
        // When given, the new increase replaces the count that is compared to the stock.
        if (stockIncrease != null)
            this.stockIncrease = stockIncrease;

        // Only the stock step is reset; the other flags keep their value. On a fresh checker they
        // are still true, so only the stock check runs before the listener is called.
        stepCheckStockSucceeded = false;

        runChecks();
    }

    /**
     * Each perform method returns true when it opened a popup, and the run stops there. A step
     * whose flag is set returns false and is passed over. Stock comes first so that declining the
     * stock popup means no price or preparation popup is shown.
     */
    public void runChecks(){
        //region1==================================Check Stock===================================//
        if (performInteractiveCheckStockStep())
            return;
        //endregion================================Check Stock===================================//

        //region2=================================Input Price====================================//
        if (performInteractiveInputPriceStep())
            return;
        //endregion=================================Input Price===================================//

        //region3============================Preparationmethods=================================//
        if (performInteractiveSelectPreparationMethodStep())
            return;
        //endregion=========================Preparationmethods=================================//

        //region999================================All checks done===============================//
        listener.onAddArticleCheckSucceeded(articleOrdered);
        //endregion================================All checks done===============================//
    }

    private boolean performInteractiveCheckStockStep()
    {
        if (stepCheckStockSucceeded) {
            return false;
        }

        //region================================Check Stock===================================//
        // Compare the in stock count to the newly ordered count and ask whether the user still
        //  wants to order it even if we not have that much.
        BigDecimal inStock = SettingsDatabase.INSTANCE.stockRepository.getStock(articleOrdered.getArticleNumber());
        // With no stock record the step passes without setting its flag, so a later run repeats
        // the lookup.
        if (inStock == null)
            return false;

        // When an new increase is given compare that to the stock. If not, take the newly ordered
        //  count of the articleOrdered.
        if (stockIncrease != null) {
            // Equal stock is enough: stock 3 against an increase of 3 passes, while stock 2
            // against 3 opens the confirmation.
            if (inStock.compareTo(stockIncrease) >= 0)
                return false;
        } else if (inStock.compareTo(articleOrdered.getNewlyOrderedCount()) >= 0)
             return false;

        // By returning true, we assume that there will be a popup. When the user confirms, the
        //  stock step is marked as succeeded and the remaining steps are run.
        activity.showConfirmationPopup(activity.getString(R.string.product_no_longer_in_stock_order_anyway), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any other button leaves the flag false and does not resume, so the listener is
                // not called for this run.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    stepCheckStockSucceeded = true;
                    runChecks();
                }
            }
        });
        return true;
        //endregion================================Check Stock===================================//
    }

    private boolean performInteractiveInputPriceStep()
    {
        if (stepInputPriceSucceeded) {
            return false;
        }

        //region=================================Input Price====================================//
        if (!articleOrdered.getArticleSpecialPrice().priceShouldBeAsked()){
            // The flag stays false here as well, so the condition is checked again on every run.
            return false;
        }

        activity.showInputPricePopup(
                InputPriceDialogFragment.AskFor.OriginalPrice,
                articleOrdered.wrap(),
                articleOrdered.getArticleSpecialPrice().getArticleSpecialPriceType(),
                this);
        // When getting the asynchronous result run the checker to make sure all steps are executed.

        return true;
        //endregion=================================Input Price===================================//
    }

    @Override
    public void InputPriceFragmentInterface_onOk(ArrayList<ArticleOrdered> newlyOrdered, ArrayList<ArticleOrdered> cancelledArticles) {
        // The flag is set before the size check. With zero or several returned articles the price
        // step counts as done, but the run resumes only when runChecks is called again.
        stepInputPriceSucceeded = true;

        if (newlyOrdered.size() == 1){
            runChecks();
        }
    }

    @Override
    public void InputPriceFragmentInterface_onCancel() {
        // Nothing to do here. The user has decided to cancel the popup.
    }

    @Override
    public void InputPriceFragmentInterface_onReturn(BigDecimal price) {
    }

    private boolean performInteractiveSelectPreparationMethodStep()
    {
        if (stepSelectPreparationMethodSucceeded) {
            return false;
        }

        //region3=============================PreparationMethods=================================//
        if (articleOrdered.isTextLine()) {
            return false;
        }

        if (!(mplusArticle.hasPreparationMethods())) {
            return false;
        }

        // Only ask if we should show the preparation methods:
        if (!mplusArticle.showPreparationMethodsDirectly)
            return false;

        activity.showPreparationMethodPopup(articleOrdered, mplusArticle, this);
        // When getting the asynchronous result run the checker to make sure all steps are executed.
        //endregion=========================PreparationMethods=================================//
        return true;
    }

    @Override
    public void SelectPreparationMethod_onOk(ArticleOrdered newlyOrdered) {
        // Marks the step done before resuming, so runChecks passes over it and reaches the
        // listener.
        stepSelectPreparationMethodSucceeded = true;

        runChecks();
    }

    @Override
    public void SelectPreparationMethod_onCancel() {
        // Nothing to do here. The user has decided to cancel the popup.
    }

    /**
     * Called only after all steps have passed or been skipped.
     */
    public interface InteractiveAddArticleCheckerListener {
        void onAddArticleCheckSucceeded(ArticleOrdered articleOrdered);
    }
}
