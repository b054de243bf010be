/*
 * Contract for any reply that exposes a parsed Status.
 */
package de.bravenor.mahoe.banks.bsh.json;

public interface IBshResponse
{
	Status getStatus();
}
