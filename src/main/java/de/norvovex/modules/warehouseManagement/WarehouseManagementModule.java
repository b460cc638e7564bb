package de.norvovex.modules.warehouseManagement;

/**
 * The module keeping the stock of items in warehouses, changed by the positions of orders and
 * invoices; the application holds it under its name.
 */
public class WarehouseManagementModule {

	public static final String MODULE_NAME = "WarehouseManagement";

}
