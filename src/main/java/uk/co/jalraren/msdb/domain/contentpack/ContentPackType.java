package uk.co.jalraren.msdb.domain.contentpack;

/**
 * Used only as a type by the content pack service and owned bundles.
 */
public class ContentPackType {
}
