package uk.co.jalraren.msdb.domain.shopping;

import java.io.Serializable;

/**
 * A product's price in loyalty points (MSP) and in each currency.
 */
public class PriceBands implements Serializable {
	private Long id;
	private int priceMSP;
	private float priceUSD;
	private float priceGBP;
	private float priceEUR;

	public Long getId() {
		return id;
	}

	private void setId(Long id) {
		this.id = id;
	}

	public int getPriceMSP() {
		return priceMSP;
	}

	public void setPriceMSP(int priceMSP) {
		this.priceMSP = priceMSP;
	}

	public void setPriceUSD(float priceUSD) {
		this.priceUSD = priceUSD;
	}

	public void setPriceGBP(float priceGBP) {
		this.priceGBP = priceGBP;
	}

	public void setPriceEUR(float priceEUR) {
		this.priceEUR = priceEUR;
	}

	/**
	 * Picks the currency as MembershipPlan does: GBP, EUR, else USD.
	 */
	public float getPriceForCalculation(String currency) {
		if (currency != null) {
			if (currency.equalsIgnoreCase("gbp")) {
				return priceGBP;
			} else if (currency.equalsIgnoreCase("eur")) {
				return priceEUR;
			}
		}
		return priceUSD;
	}
}
