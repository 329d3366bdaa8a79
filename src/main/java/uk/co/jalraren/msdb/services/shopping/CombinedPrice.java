package uk.co.jalraren.msdb.services.shopping;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * A price made of cash and loyalty points, shown like MembershipPlan.getPrice: "£1,234.50",
 * "€..." or "$...", with the points beside the cash when there are any.
 */
public class CombinedPrice implements Serializable {
	private Double cashPrice;
	private int pointsPrice;

	public CombinedPrice() {
	}

	public Double getCashPrice() {
		return cashPrice;
	}

	public void setCashPrice(Double cashPrice) {
		this.cashPrice = cashPrice;
	}

	public int getPointsPrice() {
		return pointsPrice;
	}

	public void setPointsPrice(int pointsPrice) {
		this.pointsPrice = pointsPrice;
	}

	/**
	 * For example "£12.50 + 300 points"; a price of points alone shows only the points.
	 */
	public String getDisplayPrice(String currency) {
		String cash = getDisplayPrice(cashPrice == null ? 0f : cashPrice.floatValue(), currency);
		if (pointsPrice <= 0) {
			return cash;
		}
		String points = pointsPrice + " points";
		return (cashPrice == null || cashPrice.doubleValue() == 0) ? points : cash + " + " + points;
	}

	public static String getDisplayPrice(float amount, String currency) {
		DecimalFormat df = new DecimalFormat("#,##0.00");
		if (currency != null) {
			if (currency.equalsIgnoreCase("gbp")) {
				return "£" + df.format(amount);
			} else if (currency.equalsIgnoreCase("eur")) {
				return "€" + df.format(amount);
			}
		}
		return "$" + df.format(amount);
	}
}
