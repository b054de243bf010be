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
 * Abstract base class for all account migration tasks.
 * 
 */
public abstract class AbstractAccountMigrator implements AccountMigrator
{

	protected static final String I18N_UPDATE_TO_VERSION = "AbstractAccountMigrator.updateAccountToVersion";

	/**
	 * Hidden constructor.
	 */
	protected AbstractAccountMigrator()
	{
	}

	/**
	 * Migrates the accounts of the given plugin.
	 * 
	 * @param plugin
	 *            The plugin to migrate from.
	 * @throws ApplicationException
	 */
	@Override
	public abstract void migrate(Plugin plugin) throws ApplicationException;

	/**
	 * Update details of an account.
	 * 
	 * @param konto
	 *            The account to update.
	 * @throws ApplicationException
	 */
	@Override
	public abstract void update(Konto konto) throws ApplicationException;

	/**
	 * De-Installs the given plugin. Shows progress dialog if possible.
	 * 
	 * @param plugin
	 * @throws ApplicationException
	 */
	protected void uninstallPlugin(final Plugin plugin)
			throws ApplicationException
	{
		// The task ignores interruption requests, so once the uninstall has started it cannot be
		// stopped from the dialog.
		BackgroundTask task = new BackgroundTask()
		{
			@Override
			public void interrupt()
			{
				// not implemented
			}

			@Override
			public boolean isInterrupted()
			{
				return false;
			}

			@Override
			public void run(ProgressMonitor monitor) throws ApplicationException
			{
				// The dialog's monitor is passed through, so uninstall progress shows in the
				// dialog opened below.
				Application.getPluginLoader().unInstall(plugin.getManifest(),
						true, monitor);
			}
		};

		try
		{
			BackgroundTaskDialog bgTaskDialog = new BackgroundTaskDialog(
					BackgroundTaskDialog.POSITION_CENTER, task);
			bgTaskDialog
					.setSideImage(SWTUtil.getImage("user-trash-full.png"));
			bgTaskDialog.setTitle(I18N
					.tr("AbstractAccountMigrator.deinstallDialogTitle"));
			bgTaskDialog.setPanelText(I18N
					.tr("AbstractAccountMigrator.deinstallDialogPanelText"));
			bgTaskDialog.open();
		}
		catch (final ApplicationException ae)
		{
			// Rethrown as is so that the generic catch below does not wrap it a second time.
			throw ae;
		}
		catch (final OperationCanceledException oce)
		{
			// Cancelling is only logged and the method returns normally, so a caller cannot tell a
			// cancel from a finished uninstall.
			Logger.info(I18N.tr("AbstractAccountMigrator.operationCancelled"));
		}
		catch (final Exception e)
		{
			// Any other failure is logged with its stack trace and rethrown as an
			// ApplicationException that carries the cause's message.
			Logger.error(I18N
					.tr("AbstractAccountMigrator.deinstallationFailedLog"), e);
			throw new ApplicationException(I18N.tr(
					"AbstractAccountMigrator.deinstallationFailedMsg",
					e.getMessage()), e);
		}
	}

}
