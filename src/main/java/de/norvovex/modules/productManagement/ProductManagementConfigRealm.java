package de.norvovex.modules.productManagement;

import com.infodesire.v20.application.components.ServerComponent;

/**
 * Configuration realm of the product management module.
 */
public class ProductManagementConfigRealm implements ServerComponent {
}
