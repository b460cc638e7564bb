package de.norvovex.modules.receiptOfGoods;

/**
 * The module for receiving ordered goods against order lines; the application holds it under its
 * name.
 */
public class ReceiptOfGoodsModule {

	/**
	 * This is the key the module is held under; lookups must use this exact string.
	 */
	public static final String MODULE_NAME = "ReceiptOfGoods";

}
