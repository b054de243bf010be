/*
 * Fetches Santander account statements as PDF through the shared PDF job base class, supplying
 * only the site instance for the account and the login. Login reads the password cached under the
 * same key as the web job and blanks the char array afterwards.
 */
package de.bravenor.mahoe.banks.santander.jobs;

import de.bravenor.mahoe.banks.santander.web.SantanderWebAccountInformation;
import de.bravenor.mahoe.banks.santander.web.SantanderWebSite;
import de.bravenor.mahoe.jobs.AbstractMahoeSynchronizeJobKontoauszugPdf;
import de.bravenor.mahoe.jobs.InterfaceMahoeSynchronizeJob;
import de.bravenor.mahoe.utils.PasswdCache;
import de.bravenor.mahoe.web.WebSiteException;
import de.willuhn.util.ApplicationException;

import java.util.Arrays;

/**
 * This class handles getting and saving Santander PDF account transactions.
 */
public class SantanderSynchronizeJobKontoauszugPDF
		extends AbstractMahoeSynchronizeJobKontoauszugPdf<SantanderWebAccountInformation> implements
		InterfaceMahoeSynchronizeJob
{

	@Override
	protected void login() throws WebSiteException, ApplicationException
	{
		char[] password = PasswdCache.getPassword("sandander", kundennummer);
		webSite.login(password, kundennummer);
		Arrays.fill(password, ' ');
	}

	@Override
	protected void getWebSite() throws WebSiteException, ApplicationException
	{
		// Must run before login, which calls webSite.
		webSite = SantanderWebSite.getInstance(konto);
	}
}
