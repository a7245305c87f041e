package net.velroto.core.model;

/**
 * One line of a retail transaction.
 */
public class SaleReturnLineItem {

	private Item item;

	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
	}

}
