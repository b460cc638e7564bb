package de.norvovex.tracking.invoice;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.document.Document;

/**
 * The asset (order value) of a project: its initial asset amount with all its asset changes.
 */
public class AssetChangeDialog {

	/**
	 * What a fixed price or cost ceiling project may bill in all: its asset, the initial asset
	 * amount plus all its asset changes.
	 */
	public static double getCostCeiling(Application application, Document project) {
		// Always the same value as sumAssetChanges(project).
		return InvoiceForecastDialog.sumAssetChanges(project, null);
	}

	/** The project's asset: its initial asset amount with all its asset changes. */
	public static double sumAssetChanges(Document project) {
		return InvoiceForecastDialog.sumAssetChanges(project, null);
	}

	/**
	 * Whether billing the invoice changes its project's asset: the installation has asset changes
	 * (template AssetChange) and the project an initial asset amount (InitialAssetAmount) set.
	 */
	public static boolean useAssets(Document invoiceHeader) throws Exception {
		// Without the AssetChange template or a project, no assets are used and the project is not
		// loaded.
		if (Server.getServer().getTemplate("AssetChange") == null || invoiceHeader.getValue("Project").isNull()) {
			return false;
		}
		Document project = invoiceHeader.getApplication().load(invoiceHeader.documentLinkValue("Project"));
		// A project template without the field counts the same as an empty field: no assets.
		return project.has("InitialAssetAmount") && !project.getValue("InitialAssetAmount").isNull();
	}
}
