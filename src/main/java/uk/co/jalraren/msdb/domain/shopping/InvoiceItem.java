/*
 * Serializable class with no fields or methods of its own.
 */
package uk.co.jalraren.msdb.domain.shopping;

import java.io.Serializable;

public class InvoiceItem implements Serializable {
}
