package de.norvovex.project.pricing;

import com.infodesire.v20.document.DocumentLink;

import java.util.ArrayList;
import java.util.List;

/**
 * The external hourly price of a job: the work price and the document it is taken from, and the
 * prices of the job's resources; the total is their sum.
 */
public class PricingInformation {

	/**
	 * These fields are set only within the package, by ExternalJobPricing.
	 */
	DocumentLink rootDocument;
	List<ResourcePricing> resourcePrices = new ArrayList<ResourcePricing>();
	double workPrice;
	DocumentLink workPriceSource;

	/** The priced job. */
	public DocumentLink getRootDocument() {
		return rootDocument;
	}

	public ResourcePricing getResourcePrice( int index ) {
		return resourcePrices.get( index );
	}

	public int getResourcePricesNumber() {
		return resourcePrices.size();
	}

	/** The work price and the prices of all resources. */
	public double getTotalPrice() {
		// A work price of 80 with resources at 10 and 5 gives 95.
		double total = workPrice;
		for( ResourcePricing resourcePrice : resourcePrices ) {
			total += resourcePrice.getPrice();
		}
		return total;
	}

	public double getWorkPrice() {
		return workPrice;
	}

	/** The document the work price is taken from; null where none holds one. */
	public DocumentLink getWorkPriceSource() {
		return workPriceSource;
	}

	/**
	 * A null source means no price was found yet; ExternalJobPricing asks further sources only
	 * while it is null.
	 */
	void setWorkPrice( double price, DocumentLink source ) {
		workPrice = price;
		workPriceSource = source;
	}

	/** The hourly price of one resource and the document it is taken from. */
	public static class ResourcePricing {

		private DocumentLink priceItemLink;
		private double price;
		private DocumentLink resourceItemLink;

		ResourcePricing( DocumentLink resourceItemLink, DocumentLink priceItemLink, double price ) {
			this.resourceItemLink = resourceItemLink;
			this.priceItemLink = priceItemLink;
			this.price = price;
		}

		/**
		 * The document the resource's price is taken from: the project's own price of the
		 * resource, or the resource itself.
		 */
		public DocumentLink getpPriceItemLink() {
			return priceItemLink;
		}

		public double getPrice() {
			return price;
		}

		public DocumentLink getResourceItemLink() {
			return resourceItemLink;
		}
	}
}
