/*
 * Defines one call that yields a new Konto or reports failure or user cancellation.
 */
package de.bravenor.mahoe.assistant;

import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.system.OperationCanceledException;

/**
 * Assistant for creating a Konto.
 * 
 */
public interface CreateAccountAssistant
{
	Konto createAccount() throws CreateAccountException, OperationCanceledException;
}
