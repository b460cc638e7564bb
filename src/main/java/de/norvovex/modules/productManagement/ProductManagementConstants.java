package de.norvovex.modules.productManagement;

/**
 * Constants of the product management module, shared by its listeners by implementing it.
 */
public interface ProductManagementConstants {
}
