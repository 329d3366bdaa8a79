/*
 * Holds a named, priced list of ContentPack objects with a description, release date, active flag
 * and display options. It carries the same bundle fields and helpers as ContentPackBundle, minus
 * the box reference and the name-formatting methods. Packs are added one at a time through
 * addContentPack, which creates the list on first use, and the size and membership helpers read
 * that same list.
 */
package uk.co.jalraren.msdb.domain.contentpack;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UsageBundle implements Serializable {

  private Long id;
  private List contentPackList;
  private String name;
  private String description;
  private Date releaseDate;
  private boolean active;
  private int price;
  private int loyaltyPointPrice;
  private String displayOptions;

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

  public void setName(String name) {
    this.name = name;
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

  /**
   * Creating the list on the first add lets a new bundle accept packs without an earlier
   * setContentPackList call.
   */
  public void addContentPack(ContentPack contentPack) {
    if (contentPackList == null) {
      contentPackList = new ArrayList();
    }
    contentPackList.add(contentPack);
  }

  public String getDownloadSizeMBString() {
    // Adds up each pack's file size in bytes, divides by 1024*1024 and formats to one decimal
    // place, so two 524288-byte files give "1.0".
    int sizeBytes = 0;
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
      // Membership is decided by productId equality, not object identity, and the first match ends
      // the loop.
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
