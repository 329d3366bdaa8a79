/*
 * Holds a bundle's name and its cash price as PriceBands; zRef is transient and has no getter.
 */
package uk.co.jalraren.msdb.domain.shopping;

import java.io.Serializable;

/**
 * A bundle of loyalty points sold for cash.
 */
public class LoyaltyPointBundle implements Serializable {
	private Long id;
	private String name;
	private PriceBands price;
	private transient String zRef;

	public Long getId() {
		return id;
	}

	private void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public PriceBands getPrice() {
		return price;
	}

	public void setPrice(PriceBands price) {
		this.price = price;
	}

	/**
	 * "gbp" or "eur" in any letter case picks that band, and any other code or null gives USD; a
	 * bundle with no price set throws NullPointerException.
	 */
	public float getPriceForCalculation(String currency) {
		return price.getPriceForCalculation(currency);
	}

	public void setzRef(String zRef) {
		this.zRef = zRef;
	}
}
