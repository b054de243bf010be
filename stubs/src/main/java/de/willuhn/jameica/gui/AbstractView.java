/* Stand-in for Jameica's AbstractView (host program, not served by any registry): a view shown in the main window's content area. */
package de.willuhn.jameica.gui;

import de.willuhn.util.ApplicationException;

import org.eclipse.swt.widgets.Composite;

public abstract class AbstractView {
	private Composite parent;
	private Object currentObject;

	public abstract void bind() throws Exception;

	public void unbind() throws ApplicationException {
	}

	public Composite getParent() {
		return parent;
	}

	void setParent(Composite parent) {
		this.parent = parent;
	}

	public Object getCurrentObject() {
		return currentObject;
	}

	void setCurrentObject(Object o) {
		this.currentObject = o;
	}
}
