/*
 * Holds a named, priced bundle of ContentPack objects, with a description, release date, active
 * flag and display options, and derives display values from them. addContentPack creates the list
 * on first use. getDownloadSizeMBString and contains walk whichever list has been set, so a list
 * must exist before either is called.
 */
package uk.co.jalraren.msdb.domain.contentpack;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContentPackBundle implements Serializable {

  private Long id;
  private List contentPackList;
  private String name;
  private String description;
  private Date releaseDate;
  private boolean active;
  /**
   * Marked transient, so Java serialization of the bundle leaves this value out.
   */
  private transient String zRef;
  private String boxReference;
  private int price;
  private int loyaltyPointPrice;
  private String displayOptions;

  /**
   * @return the boxReference
   */
  public String getBoxReference() {
    return boxReference;
  }

  /**
   * @param boxReference the boxReference to set
   */
  public void setBoxReference(String boxReference) {
    this.boxReference = boxReference;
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

  /**
   * Private, so code outside this class can only read the id.
   */
  private void setId(Long id) {
    this.id = id;
  }

  public List getContentPackList() {
    return contentPackList;
  }

  public void setContentPackList(List contentPackList) {
    this.contentPackList = contentPackList;
  }

  public String getName() {
    return name;
  }

  public String getSafeName() {
    // If name is null, replace throws and the catch returns name itself, so the result is null.
    // Otherwise each single quote gets a backslash before it, so O'Neil becomes O\'Neil.
    try {
      return name.replace("'", "\\'");
    } catch (Exception ex) {
      return name;
    }
  }

  public String getUnderscoredName() {
    // A null name gives the four-letter text "null" rather than a null reference.
    return name == null ? "null" : name.replace(' ', '_');
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public String getDescriptionPart(int length) {
    if (description == null) {
      return "";
    }
    // Cuts the description to its first length characters and appends "...". A 150-character
    // description with the default length of 100 gives 103 characters; a null description gives an
    // empty string.
    if (description.length() > length) {
      return description.substring(0, length) + "...";
    } else {
      return description;
    }
  }

  public String getDescriptionPart() {
    return getDescriptionPart(100);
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

  public int getPrice() {
    return price;
  }

  public void setPrice(int price) {
    this.price = price;
  }

  public int getLoyaltyPointPrice() {
    return loyaltyPointPrice;
  }

  public void setLoyaltyPointPrice(int loyaltyPointPrice) {
    this.loyaltyPointPrice = loyaltyPointPrice;
  }

  public void addContentPack(ContentPack contentPack) {
    if (contentPackList == null) {
      contentPackList = new ArrayList();
    }
    contentPackList.add(contentPack);
  }

  public String getDownloadSizeMBString() {
    // Sums the file sizes in bytes across all packs, divides by 1024*1024 and formats to one
    // decimal place, so 1572864 bytes gives "1.5".
    long sizeBytes = 0;
    double sizeMB = 0;
    List cpList = getContentPackList();
    for (int i = 0; i < cpList.size(); i++) {
      ContentPack cp = (ContentPack) cpList.get(i);
      sizeBytes += cp.getDownloadFile().getSize();
    }
    sizeMB = sizeBytes / (1024d * 1024d);
    DecimalFormat df = new DecimalFormat("0.0");
    return df.format(sizeMB);
  }

  public boolean contains(ContentPack contentPack) {

    boolean containsPack = false;
    for (int i = 0; i < contentPackList.size(); i++) {
      ContentPack listContentPack = (ContentPack) contentPackList.get(i);
      // Packs match by productId using equals, and the loop stops at the first match.
      if (listContentPack.getProductId().equals(contentPack.getProductId())) {
        containsPack = true;
        break;
      }
    }
    return containsPack;
  }

  public String getDisplayOptions() {
    return displayOptions;
  }

  public void setDisplayOptions(String displayOptions) {
    this.displayOptions = displayOptions;
  }
}
