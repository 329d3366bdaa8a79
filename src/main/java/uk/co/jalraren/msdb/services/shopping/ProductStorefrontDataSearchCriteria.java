package uk.co.jalraren.msdb.services.shopping;

import java.io.Serializable;

import uk.co.jalraren.msdb.domain.shopping.ProductType;

/**
 * What searchProductStorefrontData looks for: a product type and a tag, each ignored when null.
 */
public class ProductStorefrontDataSearchCriteria implements Serializable {
	private ProductType productType;
	private String tag;

	public ProductType getProductType() {
		return productType;
	}

	public void setProductType(ProductType productType) {
		this.productType = productType;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
