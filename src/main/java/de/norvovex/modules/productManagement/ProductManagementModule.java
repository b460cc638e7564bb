package de.norvovex.modules.productManagement;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

import de.norvovex.projectile.Projectile;

/** The product management module (tickets, modules and their versions), configured by the customization "ProductManagement". */
public class ProductManagementModule {

	private final Application application;

	public ProductManagementModule( Application application ) {
		this.application = application;
	}

	/** The module's configuration, the customization "ProductManagement". */
	public DocumentBasedProductManagementConfig getConfig() {
		// Nothing is held here: each call wraps whatever customization Projectile returns at that
		// moment.
		return new DocumentBasedProductManagementConfig(
			application.getComponentOfType( Projectile.class ).getCustomization( "ProductManagement" ) );
	}

	/** Whether tickets are handled without checking their module's versions (configuration "DisableModuleVersionControl"). */
	public boolean getDisableModuleVersionControl() {
		Document config = getConfig().getDocument();
		// A missing customization or an unset field both count as false, so version control stays
		// on unless it is set explicitly.
		return config != null && config.hasValue( "DisableModuleVersionControl" ) && config.booleanValue( "DisableModuleVersionControl" );
	}
}
