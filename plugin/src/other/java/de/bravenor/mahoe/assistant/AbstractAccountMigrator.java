/*
 * Base for account migrators: subclasses supply migrate and update, and inherit a helper that
 * removes a plugin while showing a modal progress dialog. uninstallPlugin wraps the plugin
 * loader's unInstall call in a BackgroundTask. It opens that task in a centred dialog with a trash
 * image and translated title and text. Failures are turned into an ApplicationException.
 */
package de.bravenor.mahoe.assistant;

import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.gui.dialogs.BackgroundTaskDialog;
import de.willuhn.jameica.gui.util.SWTUtil;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.plugin.Plugin;
import de.willuhn.jameica.system.Application;
import de.willuhn.jameica.system.BackgroundTask;
import de.willuhn.jameica.system.OperationCanceledException;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;
import de.willuhn.util.ProgressMonitor;

/**
 * Implementations must be able to migrate or update an account to a specific version.
 * 
 */
public abstract class AbstractAccountMigrator implements AccountMigrator
{
	protected static final String I18N_UPDATE_TO_VERSION = "AbstractAccountMigrator.updateAccountToVersion";
	
	@Override
	public abstract void migrate(Plugin plugin) throws ApplicationException;
	
	@Override
	public abstract void update(Konto konto) throws ApplicationException;
	
	protected void uninstallPlugin(Plugin plugin) throws ApplicationException
	{
		// The task cannot be interrupted: interrupt does nothing and isInterrupted always returns
		// false, so the uninstall runs to its end once started.
		BackgroundTask task = new BackgroundTask()
		{
			@Override
			public void interrupt()
			{
			}

			@Override
			public boolean isInterrupted()
			{
				return false;
			}

			@Override
			public void run(ProgressMonitor monitor) throws ApplicationException
			{
				Application.getPluginLoader().unInstall(plugin.getManifest(), true, monitor);
			}
		};
		
		try
		{
			BackgroundTaskDialog bgTaskDialog = new BackgroundTaskDialog(BackgroundTaskDialog.POSITION_CENTER, task);
			bgTaskDialog.setSideImage(SWTUtil.getImage("user-trash-full.png"));
			bgTaskDialog.setTitle(I18N.tr("AbstractAccountMigrator.deinstallDialogTitle"));
			
			bgTaskDialog.setPanelText(I18N.tr("AbstractAccountMigrator.deinstallDialogPanelText"));
			bgTaskDialog.open();
		}
		catch (ApplicationException ae)
		{
			// ApplicationException is rethrown unchanged so its own message reaches the caller
			// instead of being wrapped by the generic branch below.
			throw ae;
		}
		catch (OperationCanceledException oce)
		{
			// Cancelling is only logged; the method then returns normally, so the caller cannot
			// tell a cancel from a finished uninstall.
			Logger.info(I18N.tr("AbstractAccountMigrator.operationCancelled"));
		}
		catch (Exception e)
		{
			Logger.error(I18N.tr("AbstractAccountMigrator.deinstallationFailedLog"), e);
			throw new ApplicationException(I18N.tr("AbstractAccountMigrator.deinstallationFailedMsg", e.getMessage()), e);
		}
	}
}
