package uk.co.jalraren.msdb.domain;

import java.io.Serializable;

/**
 * A country of the community site, with its ISO code, VAT rate and currency.
 */
public class Country implements Serializable {
	private Long id;
	private String name;
	private String code;
	private double vatRate;
	private String currency;

	public Country() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setVatRate(double vatRate) {
		this.vatRate = vatRate;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}
}
