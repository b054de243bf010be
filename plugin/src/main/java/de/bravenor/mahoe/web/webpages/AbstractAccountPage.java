/*
 * Base for Selenium-driven account pages: it keeps a generic account descriptor next to the shared
 * driver, and subclasses must supply open, which may throw WebSiteException.
 */
package de.bravenor.mahoe.web.webpages;

import de.bravenor.mahoe.web.WebSiteException;

import org.openqa.selenium.WebDriver;

public abstract class AbstractAccountPage<I> extends SeleniumWebPage {

    protected final I accountInfo;

    protected AbstractAccountPage(WebDriver driver, I accountInfo) {
        super(driver);
        this.accountInfo = accountInfo;
    }

    protected abstract void open() throws WebSiteException;
}
