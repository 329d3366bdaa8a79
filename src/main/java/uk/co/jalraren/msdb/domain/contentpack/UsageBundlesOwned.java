/*
 * Describes a usage bundle offered in the store, along with per-viewer flags such as owned and the
 * sort order to use, and supplies sortable, hashable values for listing it. Prices come from a
 * PriceBands object, from which the loyalty-point, monthly and daily rental prices are derived.
 * getThumbURL asks the shopping service for storefront data to build an image address. compareTo
 * orders bundles by the field chosen through setSortType and falls back to name. equals and
 * hashCode use the productId alone.
 */
package uk.co.jalraren.msdb.domain.contentpack;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import uk.co.jalraren.msdb.domain.DownloadFile;
import uk.co.jalraren.msdb.domain.shopping.PriceBands;
import uk.co.jalraren.msdb.domain.shopping.ProductStorefrontData;
import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.services.shopping.ShoppingService;
import uk.co.jalraren.msdb.services.shopping.ShoppingServiceFactory;
import uk.co.jalraren.msdb.utility.ShoppingUtils;

public class  UsageBundlesOwned implements Comparable{

  private Long id;
  private String name;
  /**
   * These are the codes setSortType accepts; any other value, including 0, makes compareTo sort by
   * name.
   */
  private static final int NAMESORT = 1;
  private static final int DESCRIPTIONSORT = 2;
  private static final int PRICESORT = 3;
  private static final int PUBLISHERNAMESORT = 4;
  private static final int MINAGESORT = 5;
  private static final int LOYALTYPOINTSORT = 6;
  private static final int RELEASEDATESORT = 7;
  private String productId;
  private String description;
  private Date releaseDate;
  private boolean active;
  private String assetSamples;
  private String assetText;
  private boolean rentable;
  private transient String zRef;
  /**
   * Each instance starts with NAMESORT. compareTo reads the sortType of the object it is called
   * on, not the sortType of the argument.
   */
  private transient int sortType = NAMESORT;
  private transient boolean owned;
  private ContentPackType type;
  private DownloadFile downloadFile;
  private User publisher;
  private PriceBands price;
  private int loyaltyPointPrice;
  private int minimumAgeRating;

  public boolean isOwned() {
    // owned is not computed here; it holds whatever a caller set, and it starts as false.
    return owned;
  }

  public void setOwned(boolean owned) {
    this.owned = owned;
  }

  public void setSortType(int sortType) {
    this.sortType = sortType;
  }

  public String getzRef() {
    return zRef;
  }

  public void setzRef(String zRef) {
    this.zRef = zRef;
  }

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

  public String getProductId() {
    return productId;
  }

  public void setProductId(String productId) {
    this.productId = productId;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public Date getReleaseDate() {
    return releaseDate;
  }

  public void setReleaseDate(Date releaseDate) {
    this.releaseDate = releaseDate;
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  @Deprecated
  public ContentPackType getType() {
    return type;
  }

  @Deprecated
  public void setType(ContentPackType type) {
    this.type = type;
  }

  @Deprecated
  public DownloadFile getDownloadFile() {
    return downloadFile;
  }

  @Deprecated
  public void setDownloadFile(DownloadFile contentFile) {
    this.downloadFile = contentFile;
  }

  public User getPublisher() {
    return publisher;
  }

  public void setPublisher(User publisher) {
    this.publisher = publisher;
  }

  public PriceBands getPrice() {
    return price;
  }

  public void setPrice(PriceBands price) {
    this.price = price;
  }

  public int getLoyaltyPointPrice() {
    // Reads the loyalty-point price from the price band's MSP value, not from the
    // loyaltyPointPrice field, which only setLoyaltyPointPrice writes. A price band must be set
    // before calling this.
    return price.getPriceMSP();
  }

  public int getMonthRentalPrice() {
    // Integer division truncates, so an MSP of 1250 gives a monthly price of 125 and a daily price
    // of 12.
    return price.getPriceMSP() / 10;
  }

  public int getDayRentalPrice() {
    return price.getPriceMSP() / 100;
  }

  public void setLoyaltyPointPrice(int loyaltyPointPrice) {
    this.loyaltyPointPrice = loyaltyPointPrice;
  }

  public int getMinimumAgeRating() {
    return minimumAgeRating;
  }

  public void setMinimumAgeRating(int minimumAgeRating) {
    this.minimumAgeRating = minimumAgeRating;
  }

  public boolean isRentable() {
    return rentable;
  }

  public void setRentable(boolean rentable) {
    this.rentable = rentable;
  }

  @Deprecated
  public String getDownloadSizeMBString() {
    // Converts the file size in bytes to megabytes with one decimal place, so 3145728 bytes gives
    // "3.0". A downloadFile must be set before calling this.
    double sizeMB = downloadFile.getSize() / (1024d * 1024d);
    DecimalFormat df = new DecimalFormat("0.0");
    return df.format(sizeMB);
  }

  public String getThumbURL() {
    // Any exception while getting the service, the storefront data or the URL is logged at SEVERE,
    // and the method returns the text "Missing Image" instead of a URL.
    try {
      ShoppingService shoppingService = ShoppingServiceFactory.getInstance().getService();
      ProductStorefrontData p = shoppingService.getProductStorefrontData(this);
      return ShoppingUtils.getStoreURL(this, p.getMainImageFileReference());
    } catch (Exception ex) {
      Logger.getLogger(UsageBundlesOwned.class.getName()).log(Level.SEVERE, null, ex);
      return "Missing Image";
    }
  }

  @Override
  public String toString() {
    return name;
  }

  @Override
  public boolean equals(Object compare) {
    if (this == compare) {
      return true;
    }
    // The other object must be of exactly the same class, so a subclass instance never counts as
    // equal; after that check only productId is compared.
    if ((compare == null) || (compare.getClass() != this.getClass())) {
      return false;
    }
    UsageBundlesOwned compareBundle = (UsageBundlesOwned) compare;
    return (compareBundle.productId.equals(this.productId));
  }

  @Override
  public int hashCode() {
    int hash = 5;
    // Hashes productId alone to stay consistent with equals; a null productId gives 83 * 5 = 415.
    hash = 83 * hash + (this.productId != null ? this.productId.hashCode() : 0);
    return hash;
  }

  public int compareTo(Object compare) {
    // Sort by the field chosen in sortType, falling back to name on ties
    int cpVal = 0;
    Integer lp = null;
    switch (sortType) {
      case NAMESORT:
        cpVal = name.compareTo(((UsageBundlesOwned) compare).getName());
        break;
      case DESCRIPTIONSORT:
        // A null description on either side also falls back to name order.
        if ((this.description == null) || (((UsageBundlesOwned) compare).getDescription() == null) || this.description.equals(((UsageBundlesOwned) compare).getDescription())) {
          cpVal = name.compareTo(((UsageBundlesOwned) compare).getName());
        } else {
          cpVal = this.description.compareTo(((UsageBundlesOwned) compare).getDescription());
        }
        break;
      case PRICESORT:
        // Equal PriceBands objects fall back to name order. Otherwise the MSP values are compared
        // as integers, lower first.
        if (this.price.equals(((UsageBundlesOwned) compare).getPrice())) {
          cpVal = name.compareTo(((UsageBundlesOwned) compare).getName());
        } else {
          lp = new Integer(this.price.getPriceMSP());
          cpVal = lp.compareTo(((UsageBundlesOwned) compare).getPrice().getPriceMSP());
        }
        break;
      case PUBLISHERNAMESORT:
        // A null publisher on this side falls back to name order. Otherwise the publisher names
        // are compared, and equal names also fall back to name order.
        if ((this.publisher == null) || this.publisher.getName().equals(((UsageBundlesOwned) compare).getPublisher().getName())) {
          cpVal = name.compareTo(((UsageBundlesOwned) compare).getName());
        } else {
          cpVal = this.publisher.getName().compareTo(((UsageBundlesOwned) compare).getPublisher().getName());
        }
        break;
      case MINAGESORT:
        // Lower minimum age ratings sort first, and equal ratings are ordered by name.
        if (this.minimumAgeRating == ((UsageBundlesOwned) compare).getMinimumAgeRating()) {
          cpVal = name.compareTo(((UsageBundlesOwned) compare).getName());
        } else {
          lp = new Integer(this.minimumAgeRating);
          cpVal = lp.compareTo(((UsageBundlesOwned) compare).getMinimumAgeRating());
        }
        break;
      case LOYALTYPOINTSORT:
        // Uses getLoyaltyPointPrice, which reads the price band's MSP, so this order follows MSP
        // values, lower first, with ties broken by name.
        if (this.getLoyaltyPointPrice() == ((UsageBundlesOwned) compare).getLoyaltyPointPrice()) {
          cpVal = name.compareTo(((UsageBundlesOwned) compare).getName());
        } else {
          lp = new Integer(this.getLoyaltyPointPrice());
          cpVal = lp.compareTo(((UsageBundlesOwned) compare).getLoyaltyPointPrice());
        }
        break;
      case RELEASEDATESORT:
        if (this.releaseDate.equals(((UsageBundlesOwned) compare).getReleaseDate())) {
          cpVal = name.compareTo(((UsageBundlesOwned) compare).getName());
        } else {
          Date lrd = new Date(this.releaseDate.getTime());
          // Multiplying by -1 puts later release dates first. If this date is earlier,
          // Date.compareTo returns -1 and the result becomes 1, which places this bundle after the
          // other.
          cpVal = (lrd.compareTo(((UsageBundlesOwned) compare).getReleaseDate())) * -1;
        }
        break;
      default:
        cpVal = name.compareTo(((UsageBundlesOwned) compare).getName());
        break;
    }
    return (cpVal);
  }
}
