/*
 * Contract for the follow-up work after a retail transaction closes, and for sending that
 * transaction's invoice email.
 */
package net.velroto.service;

import net.velroto.core.model.RetailTransaction;
import net.velroto.core.model.Token;

public interface TransactionService {


    void afterCloseRetailTransaction(Token token, RetailTransaction transaction);

    void sendRetailTransactionInvoice(Token token, RetailTransaction invoice);

}
