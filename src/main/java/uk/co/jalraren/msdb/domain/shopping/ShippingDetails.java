/*
 * Holds one shipping option for an order: a name and a label, the charge, tax and insurance
 * amounts as doubles, the country and currency they apply to, and whether it is the default
 * choice. Each accessor reads or writes one field, with no validation, rounding or currency
 * conversion.
 */
package uk.co.jalraren.msdb.domain.shopping;

import java.io.Serializable;

public class ShippingDetails implements Serializable {

    /**
     * A Long that stays null until assigned, unlike the double amounts, which start at 0.0.
     */
    private Long id;
    private String optionName;
    private String optionLabel;
    private double optionAmount;
    private double taxAmount;
    private String country;
    private String currency;
    private double insuranceAmount;
    /**
     * Starts false, so an option becomes the default only after setDefaultOption(true). Nothing
     * here stops several options from all being marked default.
     */
    private boolean defaultOption;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public double getInsuranceAmount() {
        return insuranceAmount;
    }

    public void setInsuranceAmount(double insuranceAmount) {
        this.insuranceAmount = insuranceAmount;
    }

    public String getOptionLabel() {
        return optionLabel;
    }

    public void setOptionLabel(String optionLabel) {
        this.optionLabel = optionLabel;
    }

    public double getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(double taxAmount) {
        this.taxAmount = taxAmount;
    }

    public boolean isDefaultOption() {
        return defaultOption;
    }

    public void setDefaultOption(boolean defaultOption) {
        this.defaultOption = defaultOption;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public double getOptionAmount() {
        return optionAmount;
    }

    public void setOptionAmount(double optionAmount) {
        this.optionAmount = optionAmount;
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }
}
