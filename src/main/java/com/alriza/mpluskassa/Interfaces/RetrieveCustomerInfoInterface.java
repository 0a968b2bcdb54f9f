package com.alriza.mpluskassa.Interfaces;

/**
 * Implemented by the activity to accept any answer to the customer information lookup.
 */

public interface RetrieveCustomerInfoInterface {
   /**
    * Only a result code; the customer data itself is not passed.
    */
   public void I_RetrieveCustomerInfo_onComplete(int iResult);
}
