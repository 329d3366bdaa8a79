package uk.co.jalraren.msdb.services.contentpack;

/**
 * Used only as a type by ContentPackService.
 */
public class ContentPackSearchCriteria {
}
