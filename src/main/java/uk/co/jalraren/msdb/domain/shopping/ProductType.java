/*
 * Defines a closed set of product kinds as shared constant instances, each carrying one name
 * string. Both constructors are private, so no other kinds can be made outside the class. Equality
 * and hashing go by name, so an instance rebuilt by deserialization, which is a new object, still
 * equals its constant. getFromString maps a stored name back to its constant.
 */
package uk.co.jalraren.msdb.domain.shopping;

import java.io.Serializable;

/**
 * The kinds of purchasable product
 */
public class ProductType implements Serializable {

    public static final ProductType CONTENT_PACK = new ProductType("ContentPack");
    public static final ProductType USAGE_BUNDLE = new ProductType("UsageBundle");
    public static final ProductType CONTENT_PACK_BUNDLE = new ProductType("ContentPackBundle");
    public static final ProductType LOYALTY_POINT_BUNDLE = new ProductType("LoyaltyPointBundle");
    /**
     * Lookups must use the name string given here, not the field name.
     */
    public static final ProductType MEMBERSHIP_PLAN = new ProductType("MembershipPlan2");
    
    private String name;

    /**
     * Leaves name null, and hashCode on such an instance throws NullPointerException.
     */
    private ProductType() {
    }

    private ProductType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
    
    /**
     * Private, so a constant's name cannot be changed from outside.
     */
    private void setName(String name){
        this.name = name;
    }
    
    @Override
    public int hashCode(){
        return name.hashCode();
    }
    
    @Override
    public boolean equals(Object compare){
        if (this == compare) {
            return true;
        }
        if ((compare == null) || (compare.getClass() != this.getClass())) {
            return false;
        }
        // object must be ProductType at this point
        ProductType compareProductType = (ProductType)compare;
        return compareProductType.name.equals(this.name);
    }
    
    @Override
    public String toString(){
        return name;
    }
    
    /**
     * Returns the type with the given name, or null if none matches.
     */
    public static ProductType getFromString(String name){
        ProductType[] all = {CONTENT_PACK, USAGE_BUNDLE, CONTENT_PACK_BUNDLE, 
            LOYALTY_POINT_BUNDLE, MEMBERSHIP_PLAN};
        ProductType type = null;
        for (int i = 0; i < all.length; ++i){
            // Matching is exact and case-sensitive. A null or unknown name matches nothing, and
            // the method returns null.
            if (all[i].getName().equals(name)){
                type = all[i];
                break;
            }
        }
        return type;
    }
}
