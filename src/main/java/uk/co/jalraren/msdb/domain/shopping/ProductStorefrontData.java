/*
 * Holds the storefront presentation of one product: the product it points to by type and id, image
 * references, descriptions, tags, video ids and categories. Three of its string fields store
 * comma-separated values, and the list getters split them on request. Those getters return a new
 * list on each call, so changing a returned list never alters the stored string.
 */
package uk.co.jalraren.msdb.domain.shopping;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProductStorefrontData implements Serializable {

    private Long id;
    // one of the ProductType constants
    private ProductType productType;
    // id of the referenced product of that type
    private Long productId;
    private String mainImageFileReference;
    private String description;
    private String shortDescription;
    private String videoIds;
    private String assetImageFileReferences;
    private String assetListText;
    private String tags;
    /**
     * A raw list that stays null until set, unlike the split getters, which never return null.
     */
    private List categories;

    public List getCategories() {
        return categories;
    }

    public void setCategories(List categories) {
        this.categories = categories;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public Long getId() {
        return id;
    }

    /**
     * Private, so code outside this class cannot reassign the id.
     */
    private void setId(Long id) {
        this.id = id;
    }

    public ProductType getProductType() {
        return productType;
    }

    public void setProductType(ProductType productType) {
        this.productType = productType;
    }

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public String getMainImageFileReference() {
        return mainImageFileReference;
    }

    public void setMainImageFileReference(String mainImageFileReference) {
        this.mainImageFileReference = mainImageFileReference;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVideoIds() {
        return videoIds;
    }

    public void setVideoIds(String videoIds) {
        this.videoIds = videoIds;
    }

    public String getAssetImageFileReferences() {
        return assetImageFileReferences;
    }

    public void setAssetImageFileReferences(String assetImageFileReferences) {
        this.assetImageFileReferences = assetImageFileReferences;
    }

    public String getAssetListText() {
        return assetListText;
    }

    public void setAssetListText(String assetListText) {
        this.assetListText = assetListText;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    /**
     * Splits on commas without trimming, so "a, b" yields "a" and " b". String.split drops
     * trailing empty parts, so "a,b," gives two entries while ",a" gives an empty first entry. A
     * null or empty string yields an empty ArrayList that can grow.
     */
    public List getVideoIdList() {
        List videoIdList = new ArrayList();
        if ((videoIds != null) && (videoIds.length() > 0)) {
            String[] videoIdStrings = videoIds.split(",");
            for (int i = 0; i < videoIdStrings.length; ++i) {
                videoIdList.add(videoIdStrings[i]);
            }
        }
        return videoIdList;
    }

    public List<String> getAssetImageFileReferenceList() {
        List<String> assetImageFileReferenceList = new ArrayList<String>();
        if ((assetImageFileReferences != null) && (assetImageFileReferences.length() > 0)) {
            String[] assetImageFileReferenceStrings = assetImageFileReferences.split(",");
            // Arrays.asList returns a fixed-size list, so add or remove on a non-empty result
            // throws UnsupportedOperationException, while the empty case returns an ArrayList that
            // accepts them.
            assetImageFileReferenceList = Arrays.asList(assetImageFileReferenceStrings);
        }
        return assetImageFileReferenceList;
    }

    public List getTagList() {
        List tagList = new ArrayList();
        if ((tags != null) && (tags.length() > 0)) {
            String[] tagStrings = tags.split(",");
            // Like the asset list, the result is fixed-size when tags were present and a growable
            // empty ArrayList otherwise, and entries are not trimmed.
            tagList = Arrays.asList(tagStrings);
        }
        return tagList;
    }
}
