package de.bravenor.mahoe.gui.input;

import de.bravenor.mahoe.gui.utils.SWTFontUtils;
import de.willuhn.jameica.gui.GUI;
import de.willuhn.jameica.gui.input.TextAreaInput;
import de.willuhn.logging.Logger;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Control;

/**
 * A text area that renders its content in a monospaced font with a fixed height of 8.
 */
public class TextAreaInputEnhanced extends TextAreaInput {

	private Font font = null;

	public TextAreaInputEnhanced(String value) {
		super(value);
	}

	public TextAreaInputEnhanced(String value, int maxLength) {
		super(value, maxLength);
	}

	@Override
	public Control getControl() {
		// Call super method to create control
		super.getControl();

		// The font is built only on the first call. A font passed to setFont before that is used
		// unchanged, and the height is not adjusted.
		if (this.font == null)
		{
			// Fall back to the system font
			this.font = GUI.getDisplay().getSystemFont();

			try
			{
				// If no monospaced font is found, the system font assigned above stays in use.
				this.font = SWTFontUtils.getMonospacedFont();
			}
			catch (AssertionError | RuntimeException ex)
			{
				Logger.warn("MonospacedFontNotFound");
			}

			// Use a fixed font height
			final FontData fontData = this.font.getFontData()[0];
			// Only the first FontData entry is used. The height is in points.
			fontData.setHeight(8);
			final Font created = new Font(GUI.getDisplay(), fontData);
			this.font = created;
			this.text.addDisposeListener(new DisposeListener()
			{
				@Override
				public void widgetDisposed(DisposeEvent e)
				{
					created.dispose();
					if (TextAreaInputEnhanced.this.font == created)
					{
						TextAreaInputEnhanced.this.font = null;
					}
				}
			});
		}

		//Set Font to Text
		this.text.setFont(this.font);
		return this.text;
	}

	/**
	 * Set the font.
	 * Set the font before control is called to get the desired effect.
	 *
	 * @param font the font for the control
	 */
	public void setFont(Font font)
	{
		this.font = font;
	}

	/**
	 * @return get the font for the control or null if not set
	 */
	public Font getFont()
	{
		return this.font;
	}

}
