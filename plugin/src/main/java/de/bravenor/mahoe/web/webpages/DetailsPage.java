/*
 * Declares read accessors for an account details view: amounts as BigDecimal, dates as LocalDate,
 * and a product description, each of which may fail with WebSiteException.
 */
package de.bravenor.mahoe.web.webpages;

import de.bravenor.mahoe.web.WebSiteException;

import java.math.BigDecimal;
import java.time.LocalDate;

public interface DetailsPage {

    BigDecimal getAvailableAmount() throws WebSiteException;

    BigDecimal getCreditLimit() throws WebSiteException;

    LocalDate getLastTransaction() throws WebSiteException;

    LocalDate getNextBill() throws WebSiteException;

    LocalDate getNextSubtraction() throws WebSiteException;

    String getProductDescription() throws WebSiteException;

    BigDecimal getSaldo() throws WebSiteException;
}
