/* Stand-in for Jameica's FormTextPart (host program, not served by any registry): shows a text in the small form markup
 * (<form>, <p>, <br/>, <b>, <span>, <a href>) as an SWT link text whose links open in the browser. */
package de.willuhn.jameica.gui.parts;

import de.willuhn.jameica.gui.GUI;
import de.willuhn.jameica.gui.Part;
import de.willuhn.jameica.gui.internal.action.Program;
import de.willuhn.util.ApplicationException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

public class FormTextPart implements Part {
	private String text = "";
	private Link link;

	public FormTextPart() {
	}

	public FormTextPart(String text) {
		setText(text);
	}

	public void setText(String text) {
		this.text = text;
		if (link != null && !link.isDisposed()) link.setText(toLinkText(text));
	}

	/** Turns the form markup into the text of an SWT Link (only <a> stays markup). */
	static String toLinkText(String form) {
		String s = form.replace("&", "&&").replaceAll("\\s*\\n\\s*", " ");
		s = s.replaceAll("<br\\s*/?>", "\n").replaceAll("</p>", "\n\n");
		s = s.replaceAll("<(?!/?a[\\s>])[^>]*>", "");
		s = s.replace("&&lt;", "<").replace("&&gt;", ">").replace("&&amp;", "&&").replace("&&quot;", "\"");
		return s.trim();
	}

	@Override
	public void paint(Composite parent) {
		link = new Link(parent, SWT.WRAP);
		if (parent.getLayout() instanceof GridLayout) link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		link.setText(toLinkText(text));
		link.addListener(SWT.Selection, e -> {
			try {
				new Program().handleAction(e.text);
			} catch (ApplicationException ae) {
				GUI.getStatusBar().setErrorText(ae.getMessage());
			}
		});
	}
}
