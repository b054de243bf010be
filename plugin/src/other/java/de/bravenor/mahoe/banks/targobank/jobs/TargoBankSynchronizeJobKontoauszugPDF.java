/*
 * Supplies the site object and the login for the PDF statement job. The login follows the same
 * steps as the web statement job: the password is taken from the cache by bank label and customer
 * number, the cache entry is revoked on a login failure, and the exception is rethrown.
 */
package de.bravenor.mahoe.banks.targobank.jobs;

import de.bravenor.mahoe.banks.targobank.web.TargoBankWebAccountInformation;
import de.bravenor.mahoe.banks.targobank.web.TargoBankWebSite;
import de.bravenor.mahoe.jobs.AbstractMahoeSynchronizeJobKontoauszugPdf;
import de.bravenor.mahoe.jobs.InterfaceMahoeSynchronizeJob;
import de.bravenor.mahoe.utils.PasswdCache;
import de.bravenor.mahoe.web.WebSiteException;
import de.bravenor.mahoe.web.WebSiteExceptionTypes;
import de.willuhn.util.ApplicationException;

import java.util.Arrays;

public class TargoBankSynchronizeJobKontoauszugPDF
		extends
		AbstractMahoeSynchronizeJobKontoauszugPdf<TargoBankWebAccountInformation>
		implements InterfaceMahoeSynchronizeJob {

	@Override
	protected void getWebSite() throws WebSiteException, ApplicationException {
		this.webSite = TargoBankWebSite.getInstance(this.konto);
	}

	@Override
	protected void login() throws WebSiteException, ApplicationException {

		// get user password
		final char[] password = PasswdCache.getPassword("TargoBank",
				this.kundennummer);

		try {
			this.webSite.login(password);
		} catch (WebSiteException e) {
			// Other failure types keep the cached password.
			if (e.getType().equals(WebSiteExceptionTypes.LOGIN_FAILED)) {
				PasswdCache.revoke("TargoBank", this.kundennummer);
			}
			throw e;
		}
		// Reached only when login returns normally.
		Arrays.fill(password, ' ');
	}
}
