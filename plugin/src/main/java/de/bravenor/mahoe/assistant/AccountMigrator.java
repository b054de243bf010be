package de.bravenor.mahoe.assistant;

import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.plugin.Plugin;
import de.willuhn.util.ApplicationException;

/**
 * Implementations must be able to migrate or update an account to a specific version.
 * 
 */
public interface AccountMigrator
{
	/**
	 * Migrate the account and remove all reference to the old plugin. The old plugin will be de-installed. 
	 * @param plugin The Plugin object of the old installation.
	 * @throws ApplicationException
	 */
	void migrate(Plugin plugin) throws ApplicationException;
	
	/**
	 * Brings an existing account up to the version this implementation handles.
	 */
	void update(Konto konto) throws ApplicationException;
}
