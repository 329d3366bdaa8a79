package uk.co.jalraren.msdb.domain.shopping;

import java.io.Serializable;

/**
 * An amount of money in one currency.
 */
public class Price implements Serializable {
	private double amount;

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}
}
