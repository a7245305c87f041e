/*
 * A sale held as plain linked objects: the customer party, the session whose device holds the
 * invoice email setting, and the line items. Any line item's item may be an event ticket, marked
 * by its typecode. Every field is null until it is set.
 */
package net.velroto.core.model;

import java.util.List;
import java.util.UUID;

/**
 * A retail sale with its customer, session and line items.
 */
public class RetailTransaction {

	private UUID transactionuuid;
	private Party customer;
	private Session session;
	private List<SaleReturnLineItem> salereturnlineitems;

	public UUID getTransactionuuid() {
		return transactionuuid;
	}

	public void setTransactionuuid(UUID transactionuuid) {
		this.transactionuuid = transactionuuid;
	}

	public Party getCustomer() {
		return customer;
	}

	public void setCustomer(Party customer) {
		this.customer = customer;
	}

	public Session getSession() {
		return session;
	}

	public void setSession(Session session) {
		this.session = session;
	}

	public List<SaleReturnLineItem> getSalereturnlineitems() {
		return salereturnlineitems;
	}

	public void setSalereturnlineitems(List<SaleReturnLineItem> salereturnlineitems) {
		this.salereturnlineitems = salereturnlineitems;
	}

}
