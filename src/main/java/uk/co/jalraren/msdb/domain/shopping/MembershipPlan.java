/*
 * Describes a membership plan: its name, description, loyalty point awards, term lengths, an
 * active flag and a fixed price in each of three currencies. The price methods choose among GBP,
 * EUR and USD by a case-insensitive currency code, and fall back to USD for null or any other
 * code. Each has a display form, a symbol plus a two-decimal grouped number, and a raw float form
 * for arithmetic. The withBox variants add a flat 10.00 in the chosen currency. Static helpers
 * classify plan ids by fixed sets of numbers.
 */
package uk.co.jalraren.msdb.domain.shopping;

import java.io.Serializable;
import java.text.DecimalFormat;

public class MembershipPlan implements Serializable {

    private Long id;
    private String name;
    private String description;
    private int monthlyLoyaltyPointAward; // Loyalty points assigned each month
    private int initialLoyaltyPointAward; // Loyalty points assigned initially
    private int initialTerm;
    private int renewalTerm;
    private int trialTerm;
    private boolean active;
    private float priceUSD;
    private float priceGBP;
    private float priceEUR;
    /**
     * Marked transient, so it is dropped when a plan is serialized and comes back null.
     */
    private transient String zRef;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getzRef() {
        return zRef;
    }

    public void setzRef(String zRef) {
        this.zRef = zRef;
    }

    public float getPriceUSD() {
        return priceUSD;
    }

    public float getPriceGBP() {
        return priceGBP;
    }

    public float getPriceEUR() {
        return priceEUR;
    }

    public void setPriceEUR(float priceEUR) {
        this.priceEUR = priceEUR;
    }

    public void setPriceUSD(float priceUSD) {
        this.priceUSD = priceUSD;
    }

    public void setPriceGBP(float priceGBP) {
        this.priceGBP = priceGBP;
    }

    /**
     * Formats with grouping and exactly two decimals. A GBP price of 1234.5 gives "£1,234.50", and
     * a code such as "jpy" falls through to the USD price with "$".
     */
    public String getPrice(String currency) {
        DecimalFormat df = new DecimalFormat("#,##0.00");
        if (currency != null) {
            if (currency.equalsIgnoreCase("gbp")) {
                return "£" + df.format(getPriceGBP());
            } else if (currency.equalsIgnoreCase("eur")) {
                return "€" + df.format(getPriceEUR());
            }
        }
        return "$" + df.format(getPriceUSD());
    }

    /**
     * A USD price of 19.99 with a box yields "$29.99". Without a box, this delegates to the
     * one-argument form, so both share the currency choice.
     */
    public String getPrice(String currency, boolean withBox) {
        if (!withBox) {
            return this.getPrice(currency);
        }
        DecimalFormat df = new DecimalFormat("#,##0.00");
        if (currency != null) {
            if (currency.equalsIgnoreCase("gbp")) {
                return "£" + df.format(getPriceGBP() + 10.00f);
            } else if (currency.equalsIgnoreCase("eur")) {
                return "€" + df.format(getPriceEUR() + 10.00f);
            }
        }
        return "$" + df.format(getPriceUSD() + 10.00f);
    }

    /**
     * Uses the same currency selection as getPrice but returns the unformatted float, so callers
     * do their own rounding.
     */
    public float getPriceForCalculation(String currency) {
        if (currency != null) {
            if (currency.equalsIgnoreCase("gbp")) {
                return getPriceGBP();
            } else if (currency.equalsIgnoreCase("eur")) {
                return getPriceEUR();
            }
        }
        return getPriceUSD();
    }

    /**
     * The 10.00 is added in float arithmetic before return, so the sum may carry float rounding
     * error that the display form hides.
     */
    public float getPriceForCalculation(String currency, boolean withBox) {
        if (!withBox) {
            return getPriceForCalculation(currency);
        }
        if (currency != null) {
            if (currency.equalsIgnoreCase("gbp")) {
                return getPriceGBP() + 10.00f;
            } else if (currency.equalsIgnoreCase("eur")) {
                return getPriceEUR() + 10.00f;
            }
        }
        return getPriceUSD() + 10.00f;
    }

    public int getInitialLoyaltyPointAward() {
        return initialLoyaltyPointAward;
    }

    public void setInitialLoyaltyPointAward(int initialLoyaltyPointAward) {
        this.initialLoyaltyPointAward = initialLoyaltyPointAward;
    }

    public Long getId() {
        return id;
    }

    /**
     * Private, so code outside this class cannot change a plan's id.
     */
    private void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMonthlyLoyaltyPointAward() {
        return monthlyLoyaltyPointAward;
    }

    public void setMonthlyLoyaltyPointAward(int monthlyLoyaltyPointAward) {
        this.monthlyLoyaltyPointAward = monthlyLoyaltyPointAward;
    }

    public int getInitialTerm() {
        return initialTerm;
    }

    public void setInitialTerm(int initialTerm) {
        this.initialTerm = initialTerm;
    }

    public int getRenewalTerm() {
        return renewalTerm;
    }

    public void setRenewalTerm(int renewalTerm) {
        this.renewalTerm = renewalTerm;
    }

    public int getTrialTerm() {
        return trialTerm;
    }

    public void setTrialTerm(int trialTerm) {
        this.trialTerm = trialTerm;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Plans 3 and 8 always recur; otherwise a name containing "_r" at its
     * end marks a recurring plan.
     */
    public boolean isRecurring() {
        // Comparing the Long id with int literals unboxes it, so a null id throws
        // NullPointerException, and name must also be non-null.
        return id == 3 || id == 8 || name.endsWith("_r");
    }

    /**
     * Matches a fixed set of four plan ids; any other id, including 0, returns false.
     */
    public static boolean isTrial(int planId) {
        return planId == 7 || planId == 9 || planId == 19 || planId == 20;
    }

    /**
     * Matches a fixed set of three plan ids; any other id returns false.
     */
    public static boolean keepLogin(int planId) {
        return planId == 6 || planId == 11 || planId == 15;
    }
}
