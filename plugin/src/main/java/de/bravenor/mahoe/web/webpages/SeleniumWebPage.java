/*
 * Base for page objects that share one WebDriver, with a presence check for elements.
 */
package de.bravenor.mahoe.web.webpages;

import java.time.Duration;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;

public class SeleniumWebPage {

    protected final WebDriver driver;

    protected SeleniumWebPage(WebDriver driver) {
        this.driver = driver;
    }

    protected boolean elementExist(By byId) {
        // With a zero implicit wait, an absent element yields an empty list at once. Afterwards
        // the wait is set to three seconds, not restored to its earlier value.
        driver.manage().timeouts().implicitlyWait(Duration.ofMillis(0));
        var exists = driver.findElements(byId).size() != 0;
        driver.manage().timeouts().implicitlyWait(Duration.ofSeconds(3));
        return exists;

    }
}
