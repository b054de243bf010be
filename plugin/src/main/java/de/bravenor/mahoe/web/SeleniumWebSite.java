/*
 * Supplies a WebDriver and the directory its browser downloads land in.
 */
package de.bravenor.mahoe.web;

import de.willuhn.util.ApplicationException;

import java.nio.file.Path;

import org.openqa.selenium.WebDriver;

public interface SeleniumWebSite {

	Path getDownloadsDirectory() throws ApplicationException;

	WebDriver getDriver();

}
