/*
 * Holds one pack's sale data: a cash price as PriceBands, a separate loyalty point price, a
 * rentable flag and a download file whose size is in bytes. The id can be assigned only through
 * its private setter.
 */
package uk.co.jalraren.msdb.domain.contentpack;

import java.io.Serializable;

import uk.co.jalraren.msdb.domain.DownloadFile;
import uk.co.jalraren.msdb.domain.shopping.PriceBands;

/**
 * A content pack on sale: its product id, download file, price bands and loyalty point price.
 */
public class ContentPack implements Serializable {

  private Long id;
  private String name;
  private String productId;
  private DownloadFile downloadFile;
  /**
   * The PriceBands object is kept by reference, not copied, so changing it after setPrice also
   * changes this pack's price.
   */
  private PriceBands price;
  private int loyaltyPointPrice;
  private boolean rentable;
  /**
   * Being transient, zRef is left out when the pack is serialized and is null after
   * deserialization; it has a setter but no getter.
   */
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

  public String getProductId() {
    return productId;
  }

  public void setProductId(String productId) {
    this.productId = productId;
  }

  public DownloadFile getDownloadFile() {
    return downloadFile;
  }

  public void setDownloadFile(DownloadFile downloadFile) {
    this.downloadFile = downloadFile;
  }

  public PriceBands getPrice() {
    return price;
  }

  public void setPrice(PriceBands price) {
    this.price = price;
  }

  public int getLoyaltyPointPrice() {
    return loyaltyPointPrice;
  }

  public void setLoyaltyPointPrice(int loyaltyPointPrice) {
    this.loyaltyPointPrice = loyaltyPointPrice;
  }

  public boolean isRentable() {
    return rentable;
  }

  public void setRentable(boolean rentable) {
    this.rentable = rentable;
  }

  public void setzRef(String zRef) {
    this.zRef = zRef;
  }
}
