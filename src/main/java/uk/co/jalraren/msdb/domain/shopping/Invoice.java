package uk.co.jalraren.msdb.domain.shopping;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.services.shopping.CombinedPrice;

/**
 * An order invoice with cash and points totals, billing address fields and its line items.
 */
public class Invoice implements Serializable {

    private int id;
    private User user;
    private Date invoiceDate;
    private String invoiceCurrency;
    private float cashTotal;
    /**
     * Held separately from cashTotal; no method here derives one from the other.
     */
    private float ukPrice;
    private int pointsTotal;
    /**
     * Only stored; no total in this class is recalculated from it.
     */
    private float invoiceVATrate;
    /**
     * Set independently; it is not kept in step with the size of invoiceItems.
     */
    private int itemCount;
    /**
     * A raw list. add appends InvoiceItem objects, but setInvoiceItems can replace it with any
     * list.
     */
    private List invoiceItems = new ArrayList();
    private String addressEmail;
    private String addressName;
    private String addressLine1;
    private String addressLine2;
    private String addressCity;
    private String addressState;
    private String addressPC;
    private String addressCo;
    /**
     * Kept apart from addressPC, and both can be set.
     */
    private String zip;

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    /**
     * Defaults the invoice date to the moment of creation; setInvoiceDate can override it.
     */
    public Invoice() {
        invoiceDate = new Date();
    }

    /**
     * @return the addressCity
     */
    public String getAddressCity() {
        return addressCity;
    }

    /**
     * @param addressCity the addressCity to set
     */
    public void setAddressCity(String addressCity) {
        this.addressCity = addressCity;
    }

    /**
     * @return the addressCo
     */
    public String getAddressCo() {
        return addressCo;
    }

    /**
     * @param addressCo the addressCo to set
     */
    public void setAddressCo(String addressCo) {
        this.addressCo = addressCo;
    }

    /**
     * @return the addressEmail
     */
    public String getAddressEmail() {
        return addressEmail;
    }

    /**
     * @param addressEmail the addressEmail to set
     */
    public void setAddressEmail(String addressEmail) {
        this.addressEmail = addressEmail;
    }

    /**
     * @return the addressLine1
     */
    public String getAddressLine1() {
        return addressLine1;
    }

    /**
     * @param addressLine1 the addressLine1 to set
     */
    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    /**
     * @return the addressLine2
     */
    public String getAddressLine2() {
        return addressLine2;
    }

    /**
     * @param addressLine2 the addressLine2 to set
     */
    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    /**
     * @return the addressName
     */
    public String getAddressName() {
        return addressName;
    }

    /**
     * @param addressName the addressName to set
     */
    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    /**
     * @return the addressPC
     */
    public String getAddressPC() {
        return addressPC;
    }

    /**
     * @param addressPC the addressPC to set
     */
    public void setAddressPC(String addressPC) {
        this.addressPC = addressPC;
    }

    /**
     * @return the addressState
     */
    public String getAddressState() {
        return addressState;
    }

    /**
     * @param addressState the addressState to set
     */
    public void setAddressState(String addressState) {
        this.addressState = addressState;
    }

    public void add(InvoiceItem ii) {
        invoiceItems.add(ii);
    }

    /**
     * @return the invoiceItems
     */
    public List getInvoiceItems() {
        // Returns the live list, so changes made by callers change the invoice.
        return invoiceItems;
    }

    /**
     * @param invoiceItems the invoiceItems to set
     */
    public void setInvoiceItems(List invoiceItems) {
        // Replaces the reference itself. If null is passed, a later add throws
        // NullPointerException.
        this.invoiceItems = invoiceItems;
    }

    /**
     * @return the cashTotal
     */
    public float getCashTotal() {
        return cashTotal;
    }

    /**
     * Formats the cash amount only. Unlike getOrderTotal, pointsTotal is left out.
     */
    public String getFormattedCashTotal() {
        return CombinedPrice.getDisplayPrice(cashTotal, invoiceCurrency);
    }

    /**
     * @return the ukPrice
     */
    public float getUkPrice() {
        return ukPrice;
    }

    /**
     * @param ukPrice the ukPrice to set
     */
    public void setUkPrice(float ukPrice) {
        this.ukPrice = ukPrice;
    }

    /**
     * @param cashTotal the cashTotal to set
     */
    public void setCashTotal(float cashTotal) {
        this.cashTotal = cashTotal;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return the invoiceCurrency
     */
    public String getInvoiceCurrency() {
        return invoiceCurrency;
    }

    /**
     * @param invoiceCurrency the invoiceCurrency to set
     */
    public void setInvoiceCurrency(String invoiceCurrency) {
        this.invoiceCurrency = invoiceCurrency;
    }

    /**
     * @return the invoiceDate
     */
    public Date getInvoiceDate() {
        return invoiceDate;
    }

    /**
     * @param invoiceDate the invoiceDate to set
     */
    public void setInvoiceDate(Date invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    /**
     * @return the invoiceVATrate
     */
    public float getInvoiceVATrate() {
        return invoiceVATrate;
    }

    /**
     * @param invoiceVATrate the invoiceVATrate to set
     */
    public void setInvoiceVATrate(float invoiceVATrate) {
        this.invoiceVATrate = invoiceVATrate;
    }

    /**
     * @return the itemCount
     */
    public int getItemCount() {
        return itemCount;
    }

    /**
     * @param itemCount the itemCount to set
     */
    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    /**
     * @return the pointsTotal
     */
    public int getPointsTotal() {
        return pointsTotal;
    }

    /**
     * @param pointsTotal the pointsTotal to set
     */
    public void setPointsTotal(int pointsTotal) {
        this.pointsTotal = pointsTotal;
    }

    /**
     * @return the user
     */
    public User getUser() {
        return user;
    }

    /**
     * @param user the user to set
     */
    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Combines cash and points into one display string in the invoice currency. The float cash
     * total is widened to a Double first.
     */
    public String getOrderTotal() {
        CombinedPrice cp = new CombinedPrice();
        cp.setCashPrice(new Double(this.getCashTotal()));
        cp.setPointsPrice(this.getPointsTotal());
        return cp.getDisplayPrice(invoiceCurrency);
    }

    /**
     * Formats the same cash and points totals as getOrderTotal, with the currency fixed to GBP.
     */
    public String getOrderUKTotal() {
        CombinedPrice cp = new CombinedPrice();
        cp.setCashPrice(new Double(this.getCashTotal()));
        cp.setPointsPrice(this.getPointsTotal());
        return cp.getDisplayPrice("GBP");
    }
}
