/*
 * Supplies the two hooks the PDF statement base job needs for Santander: picking the web site
 * instance for the account and logging in with the customer number. Both are the same calls as in
 * the account statement job, so a change to either login path should be made in both.
 */
package de.bravenor.mahoe.banks.santander.jobs;

import de.bravenor.mahoe.banks.santander.web.AbstractSantanderWebSite;
import de.bravenor.mahoe.banks.santander.web.SantanderWebAccountInformation;
import de.bravenor.mahoe.banks.santander.web.SantanderWebSiteUtils;
import de.bravenor.mahoe.jobs.AbstractMahoeSynchronizeJobKontoauszugPdf;
import de.bravenor.mahoe.jobs.InterfaceMahoeSynchronizeJob;
import de.bravenor.mahoe.web.WebSiteException;
import de.willuhn.util.ApplicationException;

public class SantanderSynchronizeJobKontoauszugPDF extends
		AbstractMahoeSynchronizeJobKontoauszugPdf<SantanderWebAccountInformation> implements
		InterfaceMahoeSynchronizeJob
{

	@Override
	protected void getWebSite() throws WebSiteException, ApplicationException
	{

		this.webSite = AbstractSantanderWebSite.getInstance(this.konto);
	}

	@Override
	protected void login() throws WebSiteException, ApplicationException
	{

		SantanderWebSiteUtils.login(this.webSite, this.konto, this.kundennummer);
	}

}
