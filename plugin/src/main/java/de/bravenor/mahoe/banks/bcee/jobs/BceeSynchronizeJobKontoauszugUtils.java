/*
 * Asks the user for a one-time password through Jameica's application callback, for the BCEE login
 * step.
 */
package de.bravenor.mahoe.banks.bcee.jobs;

import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.system.Application;
import de.willuhn.util.ApplicationException;

public final class BceeSynchronizeJobKontoauszugUtils
{
    public static String getOtp() throws ApplicationException
    {
        try
        {
            // prompt user for OTP (one time password)
            final String otp =
                Application.getCallback().askUser(I18N.tr("BceeSynchronizeJobKontoauszugUtils.questionText"),
                                                  I18N.tr("BceeSynchronizeJobKontoauszugUtils.lableText"));
            return otp;
        }
        catch (final Exception e)
        {
            // Any failure of the prompt, checked or unchecked, is wrapped in an
            // ApplicationException with a translated message.
            throw new ApplicationException(I18N.tr("BceeSynchronizeJobKontoauszugUtils.dialogOpenFailed"), e);
        }
    }

    private BceeSynchronizeJobKontoauszugUtils()
    {
        // Throwing here stops instantiation even through reflection.
        throw new AssertionError("Instantiating utility class...");
    }
}
