/* Stand-in for Jameica's AbstractControl (host program, not served by any registry): the controller behind a view. */
package de.willuhn.jameica.gui;

public abstract class AbstractControl {
	protected AbstractControl(AbstractView view) {
	}
}
