package de.norvovex.modules.receiptOfGoods;

/**
 * The module recording the receipt of ordered goods; the application holds it under its name.
 */
public class ReceiptOfGoodsModule {

	public static final String MODULE_NAME = "ReceiptOfGoods";

}
