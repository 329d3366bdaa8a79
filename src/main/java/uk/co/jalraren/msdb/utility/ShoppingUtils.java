package uk.co.jalraren.msdb.utility;

import uk.co.jalraren.msdb.domain.contentpack.UsageBundlesOwned;

/**
 * Contains useful methods for the shop
 */
public class ShoppingUtils
{
    /**
     * The address of a bundle's image in the store: the store's base URL (setting store.url), the
     * bundle's product id and the image reference.
     */
    public static String getStoreURL(UsageBundlesOwned usageBundle, String imageRef)
    {
        return ApplicationProperties.getProperty("store.url") + "/" + usageBundle.getProductId() + "/" + imageRef;
    }
}
