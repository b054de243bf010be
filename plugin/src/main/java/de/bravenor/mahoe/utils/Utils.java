package de.bravenor.mahoe.utils;

import com.gargoylesoftware.htmlunit.DefaultCredentialsProvider;
import com.gargoylesoftware.htmlunit.ProxyConfig;
import com.gargoylesoftware.htmlunit.WebClient;

import de.willuhn.datasource.rmi.DBIterator;
import de.willuhn.jameica.hbci.Settings;
import de.willuhn.jameica.hbci.rmi.HBCIDBService;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.jameica.security.JameicaAuthenticator;
import de.willuhn.jameica.security.Login;
import de.willuhn.jameica.security.Wallet;
import de.willuhn.jameica.system.Application;
import de.willuhn.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarEntry;

import org.apache.commons.lang.StringUtils;

/**
 * Collection of several utility functions.
 */
public final class Utils {

    /**
     * DecimalFormat is not thread-safe, so each thread gets its own instance. The pattern has no
     * grouping, so 1234.567 formats as "1234,57", with HALF_EVEN rounding.
     */
    public static final ThreadLocal<DecimalFormat> DECIMAL_FORMAT = ThreadLocal.withInitial(() ->  {
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.GERMAN);
        otherSymbols.setDecimalSeparator(',');
        otherSymbols.setGroupingSeparator('.'); 
        return new DecimalFormat("########0.00", otherSymbols);
    });

    public static final double DOUBLE_TREAT_AS_EQUAL = 1e-14;
	public static final String TEXT_JA = "JA";
	public static final String TEXT_NEIN = "NEIN";
    
	/**
	 * I18N key for the warning when deleting meta data fails.
	 */
    private static final String I18N_DELETE_META_ERROR = "Utils.deleteMetaError";
	
    private static final JameicaAuthenticator J_AUTHENTICATOR = new JameicaAuthenticator();

	/**
	 * Maximum number of characters for a purpose line.
	 */
	private static final int MAX_ROW_LENGTH = 35;

	private static final Map<Character, String> UMLAUTE = new HashMap<>();
	static 	{
			UMLAUTE.put('ä', "ae");
	        UMLAUTE.put('ö', "oe");
	        UMLAUTE.put('ü', "ue");
	        UMLAUTE.put('Ä', "Ae");
	        UMLAUTE.put('Ö', "Oe");
	        UMLAUTE.put('Ü', "Ue");
	        UMLAUTE.put('ß', "ss");
	}


    /**
     * Wrapper method to easier conversion of doubles to Strings use within classes
     *
     * @param doubleValue double taken from an Jameica TablePart
     * @return String ready for print-out
     */
    public static String convertDoubleToString(Double doubleValue)
    {
        // Uses the calling thread's formatter, so no locking is needed.
        return DECIMAL_FORMAT.get().format(doubleValue);
    }
    
	/**
     * Converts a date into a string with the given format.
	 * 
     * @param dateTime The date that will be formatted to a String value.
     * @param format The format, e.g. dd.MM.yyyy, the date will get.
     * @return The for output ready date string.
     * @throws DateTimeParseException
     * 		  if a date time string is not parsable.
     */
    public static String convertLocalDateTimeToString(LocalDateTime dateTime, String format) throws DateTimeParseException  {
        DateTimeFormatter formatter =  DateTimeFormatter.ofPattern(format, Locale.GERMAN);
        return dateTime.format(formatter);
    }

    /**
     * Converts a  date into a string with the given format.
     *
     * @param date The date as LocalDate.
     * @return The for output ready date string in the default format dd.MM.yyyy
     */
    public static String convertLocalDateToString(LocalDate date)
    {
    	return convertLocalDateToString(date, "dd.MM.yyyy");
    }

    /**
     * Converts a  date into a string with the given format.
     *
     * @param date The date as LocalDate.
     * @param format The format, e.g. dd.MM.yyyy, the date will get.
     * @return The for output ready date string
     * @throws DateTimeParseException if text could not be parsed into local date.
     */
    public static String convertLocalDateToString(LocalDate date,String format) throws DateTimeParseException
    {
        DateTimeFormatter formatter =  DateTimeFormatter.ofPattern(format, Locale.GERMAN);
        return date.format(formatter);
    }
    
    /**
     * Converts a 2 decimal point String into a BigDecimal
     *
     * @param doubleString double as String
     * @return Java BigDecimal
     */
    public static BigDecimal convertStringToBigDecimal(String doubleString)
    {
    	Logger.debug("convertStringToDouble(" + doubleString + ")");
        // Get rid of spaces between minus sign and amount(as shown in some bank statements)
        String doubleStr = doubleString.replace("- ", "-");
        // In some bank statements the positive amount with a + sign e.g.: +400,00 EUR
        doubleStr = doubleStr.replace("+", "");
        // In some bank statements the currency is added to the amount in EUR e.g.; -16,98 EUR
        doubleStr = doubleStr.replace("EUR", "");
        // German separator to International
        doubleStr = doubleStr.replace(".","");
        // Dots are dropped before the comma becomes the decimal point, so every '.' counts as a
        // grouping separator and input must use German notation. For example, "- 1.234,56 EUR"
        // becomes "-1234.56", but "12.50" becomes "1250".
        doubleStr = doubleStr.replace(",",".");
        // Remove all white spaces
        doubleStr = doubleStr.replaceAll("\\s","");
        // The scale follows the text, so "400,00" gives 400.00 with scale 2. Text left unparseable
        // after cleanup throws NumberFormatException.
        return  new BigDecimal(doubleStr);
    }
    
    /**
     * Converts a 2 decimal point String into a double
     *
     * @param doubleString double as String
     * @return Java double
     */
    public static Double convertStringToDouble(String doubleString)
    {
    	Logger.debug("convertStringToDouble(" + doubleString + ")");
        // Get rid of spaces between minus sign and amount(as showed in some bank statements)
        String doubleStr = doubleString.replace("- ", "-");
        // In some bank statements the positive amount with a + sign e.g.: +400,00 EUR
        doubleStr = doubleStr.replace("+", "");
        // In some bank statements the currency is added to the amount in EUR e.g.; -16,98 EUR
        doubleStr = doubleStr.replace("EUR", "");
        // German separator to International
        doubleStr = doubleStr.replace(".","");
        // Same cleanup as convertStringToBigDecimal, and the '.'-before-',' order matters here
        // too.
        doubleStr = doubleStr.replace(",",".");
        // Remove all white spaces
        doubleStr = doubleStr.replaceAll("\\s","");
        // Unparseable text throws NumberFormatException.
        return Double.valueOf(doubleStr);
    }

    /**
     * To turn an arbitrary string into a java date. 
     * 
     * 
     * @param text
     * 		Text to parse into a Date object.
     * @param format
     * 		Format of the string to parse. Example: yyyy-MM-dd
     * @return
     * 	 The date.
     * @throws ParseException
     * 	  if failed to parse the given date. 
     */
    public static Date convertTextToDate(final String text, final String format) throws ParseException {
       // A new instance per call, since SimpleDateFormat is not thread-safe. Parsing is lenient,
       // so out-of-range fields roll over, and text after the matched part is ignored.
       SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.GERMAN);
       return sdf.parse(text);
    }
    
    /**
     * To turn an arbitrary text into a Java LocalDate.
     *
     * @param text The text to parse.
     * @param format The format of the text passed in.
     * @return The date.
     * @throws DateTimeParseException
     *           if the text could not be parsed.
     */
    public static LocalDate convertTextToLocalDate(final String text, final String format) throws DateTimeParseException {
        // The whole text must match the pattern, otherwise DateTimeParseException is thrown.
        DateTimeFormatter formatter =  DateTimeFormatter.ofPattern(format, Locale.GERMAN);
    	return LocalDate.parse(text, formatter);
     }

    /**
     * To convert java.util.Date to java.time.LocalDate.
     *
     * @param date Date object to convert.
     * @return A LocalDate.
     */
    public static LocalDate dateToLocalDate(final Date date) {
		ZoneId defaultZoneId = ZoneId.systemDefault();
		//Copy Date object for safety
		Date copyDate = new Date(date.getTime());
		Instant instance = copyDate.toInstant();
		// The result depends on the JVM default time zone.
		return instance.atZone(defaultZoneId).toLocalDate();
     }

	/**
	 * Turn yes/no string into boolean.
	 * 
	 * @param yesNo		String JA or NEIN.
	 * @return			Boolean true if yes, false if no.
	 */
	public static boolean getBooleanFromYesNoString(String yesNo) {
		// Case-sensitive: "ja" and null both give false.
		return TEXT_JA.equals(yesNo);
	}

    /**
     * Returns all classes of a package.
     * 
     * @param packageName
     * 		Package name to get classes from. Example: de.example
     * @return Alls classes of this package as an array.
     * @throws IOException
     * 		Raised if classes could not be found.
     */
	public static Class<?>[] getClasses(String packageName) throws IOException {
		//We need class loader
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        // Only checked when assertions are enabled.
        assert classLoader != null;
        ArrayList<Class<?>> classes = new ArrayList<Class<?>>();
        String path = packageName.replace('.', '/');
        //get resources. May several classes.
        Enumeration<URL> resources = classLoader.getResources(path);
        
        while(resources.hasMoreElements()) {  
        	URL url = resources.nextElement();
        	File file = new File(URLDecoder.decode(url.getPath().replace("+", "%2B"), "UTF-8"));
        	Logger.debug(String.format("Search classes in resourec URL %s, file%s", url, file));
        	if (file.isDirectory()){
        		//this is a folder 
            	Logger.debug("Searing in folder "+file);
                classes.addAll(findClasses(file, packageName));
            } else{
        		//probably a jar
            	Logger.debug("Searing in jar "+url);
                classes.addAll(findClassesInJar(url));
            }
        }
        
        return classes.toArray(new Class[0]);
    }

    /**
     * Returns the account of the given account ID.
     *
     * @param ktoId The account ID you search the account for.
     * @return The account to the given ID.
     */
    public static Konto getKonto(String ktoId)
    {
        Konto konto = null;
        if (StringUtils.isNotEmpty(ktoId))
        {
            try
            {
                HBCIDBService dbService = Settings.getDBService();
                DBIterator<Konto> accounts =  dbService.createList(Konto.class);
                StringBuilder filter = new StringBuilder("id='");
                filter.append(ktoId).append('\'');
                accounts.addFilter(filter.toString());

                // Zero or several matches both count as not found. Null is returned for an empty
                // id, no unique match or a RemoteException.
                if (accounts.size() == 1)
                {
                    konto = accounts.next();
                } else
                {
                    Logger.error(I18N.tr(
                    		"Utils.accountNotFoundDeleted"));
                }
            } catch (RemoteException e)
            {
                Logger.error(I18N.tr(
                		"Utils.searchAccountFailed"), e);
            }
        }
        return konto;
    }
    
    /**
     * Finds the date of the latest entry.<br>
     * 1. take the first Umsatz without flag 2<br>
     * 2. if it is older than the start date or none was found, the start date is used.
     * 
     * @param konto
     * 		account to check.
     * @param startDate
     * 		If no latest result is available we may want to start here.
     * 
     * @return date to load from, or null if no account is given
     */
    public static Date getLastUmsatzDate(Konto konto, Calendar startDate){
        Date callDate = null;
        if (konto != null)
        {
        	// Starts at the epoch, so when no suitable entry is found the comparison below always
        	// picks the start date.
        	Date lastCall = new Date(0);
    		try {
    			DBIterator<Umsatz> umsaetze = konto.getUmsaetze();
    			while (umsaetze.hasNext()) {
    				Umsatz umsatz =umsaetze.next();
    				// skip entries carrying flag 2
    				if (umsatz.hasFlag(Umsatz.FLAG_NOTBOOKED)) {
    					continue;
    				}
    				// Takes the first entry the iterator yields without flag 2, not the latest
    				// date among all entries.
    				lastCall = umsatz.getDatum();
    				break;
    	    	}
    		} catch (RemoteException e) {
    			Logger.debug("Hmm, Umsätze wurden nicht geladen. Ob das später gut geht?");
    		}
            
            Calendar startCal;
            if (startDate == null) {
            	startCal = Calendar.getInstance();
            	// The lenient Calendar rolls day 0 of January back to the last day of the
            	// preceding December. The time of day stays at the moment of the call.
            	startCal.set(2000, 0, 0);
            } else {
            	startCal = startDate;
            }
            
            //Oldest date wich we use for latest call
            Date maxOldDate = new Date(startCal.getTimeInMillis());
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN);
            //still newer as wanted timestamp?
            if (lastCall.compareTo(maxOldDate) < 0)
            {
                // An entry dated exactly at the start date is not older, so it goes to the else
                // branch.
                callDate = maxOldDate;
                String callDateAsString = sdf.format(maxOldDate);
                Logger.info(I18N.tr(
                		"Utils.firstCallLoadfrom",callDateAsString
                		));
                  
            } else {
            	callDate = lastCall;
                String callDateAsString = sdf.format(lastCall);
            	Logger.info(
                		I18N.tr("Utils.loadFrom",callDateAsString));
            }
                
        }
        // Null only when konto is null.
        return callDate;
    }
    
	/**
	 * Turns boolean values into yes/no strings.
	 * 
	 * @param yesNo
	 * 		true for yes, false for no.
	 * @return
	 * 		JA or NEIN.
	 */
	public static String getYesNoStringFromBoolean(boolean yesNo) {
		return yesNo ? TEXT_JA : TEXT_NEIN;
	}
	
    /**
     * Prints the give IBAN in 4-digit blocks.
     * @param iban IBAN without white spaces
     * @return IBAN with white spaces every 4-digit
     */
    public static String ibanFormater(String iban)
    {
        // Existing spaces are removed first, so already grouped input is regrouped. "ab12cd34ef"
        // becomes "AB12 CD34 EF".
        String ibanTrim = iban.replace(" ","");
        int ibanLength = ibanTrim.length();
        StringBuilder ibanFormatted = new StringBuilder( ibanLength + ibanLength/4 );
        for( int i = 0; i < ibanLength; i++ )
        {
            if (i > 0 && i%4 == 0)
                ibanFormatted.append(' ');
            ibanFormatted.append(ibanTrim.charAt(i));
        }     
        return ibanFormatted.toString().toUpperCase(Locale.getDefault());
    }

    /**
     * Splits the text into short lines and stores them as purpose lines of the Umsatz.
     *
     * @param umsatz The Umsatz to fill.
     * @param umsatzString The purpose text.
     * @throws RemoteException if setting the purpose fails.
     */
    public static void loadUmsatz(Umsatz umsatz, String umsatzString) throws RemoteException {
    
    	StringBuilder strUmsatz = new StringBuilder();
    	// Trims the whole text, then splits on \r\n, \n or \r. Empty rows are skipped below, but
    	// rows holding only spaces are kept.
    	String[] rows = umsatzString.trim().split("\\r?\\n|\\r");
    	Logger.debug("clearUmsatz[rows]: "+rows.length);
    	String s;
    	for (String row : rows) {
			s = row;
			if (StringUtils.isNotEmpty(s)) {
		    	Logger.debug("clearUmsatz[s]: "+s);
		    	do {
		    		if (s.length() > MAX_ROW_LENGTH) {
		    			// Long rows are cut into chunks of MAX_ROW_LENGTH-1 = 34 characters. An
		    			// 80-character row becomes 34, 34 and 12, while a row of exactly 35 stays
		    			// whole.
		    			strUmsatz.append(s.substring(0, MAX_ROW_LENGTH-1)).append('\n');
		    			s = s.substring(MAX_ROW_LENGTH-1);
		    		} else {
		    			strUmsatz.append(s).append('\n');
		    			s = "";
		    		}

		    	} while (s.length() > 0);
			}
			
		}
    	// strUmsatz is never just "\n" because only non-empty chunks are appended, so this split
    	// yields at least one element. Empty or all-blank-line input gives [""], which sets an
    	// empty purpose.
    	String[] umsatzZeilen = strUmsatz.toString().split("\n");
    	
    	switch (umsatzZeilen.length) {
    	case 1:
    		umsatz.setZweck(umsatzZeilen[0]);
    		break;
		case 2:
			umsatz.setZweck(umsatzZeilen[0]);
			umsatz.setZweck2(umsatzZeilen[1]);
			break;
		// Reached with three or more lines: the first two go to the two purpose fields and the
		// rest to the further purposes.
		default:
			umsatz.setZweck(umsatzZeilen[0]);
			umsatz.setZweck2(umsatzZeilen[1]);
			String furtherPurposes[] = Arrays.copyOfRange(umsatzZeilen, 2, umsatzZeilen.length);
			umsatz.setWeitereVerwendungszwecke(furtherPurposes);
			break;
    	}
    }

    
	public static Date localDateToDate(LocalDate localDate) {
		ZoneId defaultZoneId = ZoneId.systemDefault();
		// Midnight in the JVM default time zone.
		return Date.from(localDate.atStartOfDay(defaultZoneId).toInstant());
    }

    /**
     * Masks the card number.
     *
     * @param kartenNummer The card number.
     * @return String with all but the last 4 digits replaced by X.
     */
    public static String maskCardNummer(String kartenNummer)
    {
    	StringBuilder maskNumber = new StringBuilder(kartenNummer.length());

		// The mask has 16 X, so this only works for lengths 4 to 20. Shorter or longer numbers
		// throw StringIndexOutOfBoundsException. Sixteen digits give twelve X and the last four
		// digits.
		maskNumber.append("XXXXXXXXXXXXXXXX".substring(0, kartenNummer.length() - 4)).append(kartenNummer.substring(kartenNummer.length() - 4));

    	return maskNumber.toString();
    }
    
    /**
     * User notification.
     * 
     * Falls back to logging only if an exception occurs.
     * 
     * @param message
     * 		Message text to show.
     */
	public static void notifyUsers(final String message) {
		try {
			// Any exception from the callback is only logged and never reaches the caller.
			Application.getCallback().notifyUser(message);
		} catch (Exception e) {
			Logger.error(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Returns a real date object for a given days into the past.
	 *
	 * @param days
	 * 		Days before today.
	 * @return
	 * 		Real date before(in past).
	 */
	public static Date nowMinusDays(int days) {

		LocalDate past = LocalDate.now();
		// A negative value gives a date in the future.
		past = past.minusDays(days);
		return localDateToDate(past);
	}
	
	/**
	 * Parses a String into a date same as format.parse but without exception.<br>
	 *  
	 * @param dateFormatter
	 * 		A DateFormatter.
	 * @param value
	 * 		Date to pars into a Date.
	 * @return
	 * 		Date or null if parameter could not be parsed into a date.
	 */
	public static Date parseOrNull(DateFormat dateFormatter, String value) {
		Date date = null;
		try {
		 // Only ParseException is caught, and it results in null.
		 date = dateFormatter.parse(value);
		} catch (ParseException e) {
		  Logger.error(I18N.tr("Utils.dateParsingErrorLog",value,e.getMessage()), e);
		}
		return date;
	}

	/**
	 * Removes EOL symbols.
	 * 
	 * @param line
	 * 		From.
	 * @return
	 * 		String with no EOL symbol.
	 */
	public static String removeEOL(String line) {
		return line.replace("\n", "").replace("\r", "");
	}

	/**
	 * Deletes old Meta.
	 * 
	 * @param account
	 * 		Account in database.
	 * 
	 */
	public static void removePdfMeta(Konto account) {
		//Frage nach Dateinamen
		try {
			// Each key has its own try, so one failed delete does not stop the others. The keys
			// must match the stored meta names exactly.
			DBUtiles.deleteMeta(account, "Dateinamen nachfragen");
		} catch (RemoteException e) {
			Logger.warn(I18N.tr(I18N_DELETE_META_ERROR, "Dateinamen nachfragen", e.getMessage()));
		}
		//max. Speichern Fragen
		try {
			DBUtiles.deleteMeta(account, "Max. Speichern Fragen");
		} catch (RemoteException e) {
			Logger.warn(I18N.tr(I18N_DELETE_META_ERROR, "Max. Speichern Fragen", e.getMessage()));
		}
		//PDF-Export
		try {
			DBUtiles.deleteMeta(account, "PDF speichern");
		} catch (RemoteException e) {
			Logger.warn(I18N.tr(I18N_DELETE_META_ERROR, "PDF speichern", e.getMessage()));
		}
		//PDF store path
		try {
			DBUtiles.deleteMeta(account, "Speicherpfad");
		} catch (RemoteException e) {
			Logger.warn(I18N.tr(I18N_DELETE_META_ERROR, "Speicherpfad", e.getMessage()));
		}
	}
    
	/**
	 * Converts umlauts (ö,ä,ü) into their alternate form eg ö might become oe.
	 *
	 * @param text The text we want to process.
	 * @return The converted text.
	 */
	public static String replaceUmlauts(String text)
	{
		StringBuilder textChanged =  new StringBuilder();
		for (int i = 0; i < text.length(); i++)
		{
			char charAtPos = text.charAt(i);
			// Maps each character on its own, so ß becomes "ss" and capitals keep their case in
			// the first letter.
			if (UMLAUTE.containsKey(charAtPos)) {
				textChanged.append(UMLAUTE.get(charAtPos));
			}
			else{
				textChanged.append(charAtPos);
			}
		}

		return textChanged.toString();
	}
	
	/**
	 * Rounds a double number with guaranteed precision.
	 * 
	 * @param number
	 *      The number to round. 
	 * @param digits
	 *      All digits after given number.
	 * @return
	 *      The result number.
	 */
	public static BigDecimal roundDoubleToBigDecimal(double number, int digits)
	{
	    // BigDecimal.valueOf goes through the shortest decimal text of the double, so 2.675 rounds
	    // HALF_UP to 2.68. Building from the exact binary value would give 2.67.
	    return BigDecimal.valueOf(number).setScale(digits, RoundingMode.HALF_UP);
	}

	/**
	 * Rounds a double number with approximately precision.
	 *
	 * @param number
	 *          The number to round.
	 * @param digits
	 *          All digits after given number.
	 * @return The result number.
	 */
	public static double roundNumber(double number, int digits) {

	    double multiple = Math.pow(10, digits);
		// This works on binary doubles, so 2.675 * 100 is 267.49999999999997 and the result is
		// 2.67. Use roundDoubleToBigDecimal when amounts must round as written. Math.round breaks
		// ties upward, so -2.5 becomes -2, and a product beyond the long range is clamped.
		return Math.round(number * multiple) / multiple;
	}

    /**
     * Create proxy configurations for HTMLUnit with the configuration of Jameica,
	 * according to system or manual settings.
	 *
	 * @param webClient HTMLUnit object for communication with web sites.
	 * @param url		URL of the page which we like to access.
     */
    public static void setProxyCfg(WebClient webClient, String url)
    {
		boolean useSystem;
    	useSystem = Application.getConfig().getUseSystemProxy();
    	if (useSystem) {
    		useSystemProxy(webClient, url);
		} else {
    		useManualProxy(webClient);
		}
    }
    
    /**
     * Delay method that ignores ThreadInterruptedExceptions
     *
     * @param millis Time to wait in milliseconds
     */
    @SuppressWarnings("empty-statement")
    public static void waitIgnoreThreadInterrupts(long millis)
    {
        try {
            // An interrupt ends the sleep early, and the interrupted status stays cleared for the
            // caller.
            Thread.sleep(millis);
        } catch (InterruptedException ignored) { }
    }
	
	/**
	 * Recursive method used to find all classes in a given directory and subdirs.
	 * 
	 * @param directory
	 * 		The base directory.
	 * @param packageName
	 * 		The package name for classes found inside the base directory.
	 * @return The classes list.
	 */
	private static List<Class<?>> findClasses(File directory, String packageName) {
		
	    List<Class<?>> classes = new ArrayList<Class<?>>();
	    File[] files = new File[0];
		if (directory.exists()) {
			// listFiles returns null on an I/O error. That case is treated like an empty
			// directory.
			final File[] filesToTest = directory.listFiles();
			if (filesToTest != null) {
				files = filesToTest;
			}
		}
		for (File file : files) {
	        if (file.isDirectory()) {
	            assert !file.getName().contains(".");
	            classes.addAll(findClasses(file, packageName + "." + file.getName()));
	        } else if (file.getName().endsWith(".class")) {
	        	// Cuts the six characters of ".class". Nested classes keep their '$' names.
	        	String myClass = packageName + '.' + file.getName().substring(0, file.getName().length() - 6);
				try {
					classes.add(Class.forName(myClass));
				} catch (NoClassDefFoundError | ClassNotFoundException e) {
					Logger.warn(I18N.tr("Utils.classNotFoundOrDefinedError",myClass));
				}
	        }
	    }
	    return classes;
	}

	/**
	 * Finds classes inside a jar file.
	 * 
	 * @param url
	 * 		URL to the archive file.
	 * @return
	 * 		A list with classes.
	 * @throws IOException
	 * 		if the archive could not be opened.
	 */
	private static List<? extends Class<?>> findClassesInJar(URL url) throws IOException {
	    List<Class<?>> classes = new ArrayList<Class<?>>();
	    
		// A non-directory resource must be a jar: URL, otherwise this cast throws
		// ClassCastException.
		JarURLConnection jarConnection = (JarURLConnection) url.openConnection();
    	Enumeration<JarEntry> entries = jarConnection.getJarFile().entries();
    	String packagePath = jarConnection.getEntryName();
    	while(entries.hasMoreElements()) {
    		JarEntry entry = entries.nextElement();
    		// Only class entries under the requested package path (and its subpackages) are
    		// loaded.
    		if (entry.getName().endsWith(".class")
    				&& (packagePath == null || entry.getName().startsWith(packagePath + "/"))) {
    			Logger.info(entry.getName());
    			String className = entry.getName().replace("/", ".");
    			// "a/b/C.class" becomes "a.b.C": the last dot is the one before the suffix.
    			String myClass = className.substring(0, className.lastIndexOf('.'));
    			try {
    				// Class.forName initialises the class, so static initialisers run during the
    				// scan.
    				classes.add(Class.forName(myClass));
    			} catch (NoClassDefFoundError | ClassNotFoundException e) {
    				Logger.debug(I18N.tr("Utils.classNotFoundOrDefinedError",myClass));
    				Logger.debug(e.getLocalizedMessage());
    			}
    			
    		}
    	}
	    
		return classes;
	}

    /**
     * Hidden constructor
     */
    private Utils()
    {
        // Throwing also blocks instantiation through reflection.
        throw new AssertionError("Instantiating utility class...");
    }

	/**
	 * Manual proxy configuration.
	 *
	 * @param webClient
	 * 		HTMLUnit object.
	 */
	private static void useManualProxy(WebClient webClient) {
		String host = Application.getConfig().getHttpsProxyHost();
		int port = Application.getConfig().getHttpsProxyPort();
		// Only the HTTPS proxy host and port are used. Nothing is changed without a host and a
		// positive port.
		if (host != null && host.length() > 0 && port > 0) {
		    ProxyConfig proxyConfig = new ProxyConfig();
		    proxyConfig.setProxyHost(host);
		    proxyConfig.setProxyPort(port);
		    webClient.getOptions().setProxyConfig(proxyConfig);
		    Logger.info(I18N.tr(
		    		"Utils.setProxySettingsTo",proxyConfig.toString()));

		    //Proxy credentials
		    DefaultCredentialsProvider credentialsProvider = new DefaultCredentialsProvider();
		    Login login;
			try {
				Wallet wallet = Settings.getWallet();
				// The login is cached in the wallet, so the user is prompted only the first time.
				login = (Login) wallet.get("PROXY_PASS_MAHOE");
				if (login == null) {
				      login = Application.getCallback().login(J_AUTHENTICATOR);
				      wallet.set("PROXY_PASS_MAHOE", login);
				}
			
				Logger.info(I18N.tr("Utils.user", login.getUsername()));
				// Registers the credentials once for this proxy host and port, and once without a
				// scope.
				credentialsProvider.addCredentials(login.getUsername(), String.valueOf(login.getPassword()), host, port, null);
				credentialsProvider.addCredentials(login.getUsername(), String.valueOf(login.getPassword()));
				webClient.setCredentialsProvider(credentialsProvider);
			} catch (Exception e) {			
				// The proxy config set above stays in effect even when the credentials could not
				// be set up.
				Logger.error(I18N.tr("Utils.manualSettingFailed"), e);
			}
		}
	}

	/**
	 * Problem: ProxySelector.select looks for a http-Proxy.<br>
	 * However, we speak HTTPS. To get the correct proxy settings we need to use the URL we like to access.
	 *
	 * @param webClient
	 * 		HTMLUnit internal class for communication.
	 * @param url
	 * 		URL of the side we like to access.
	 */
	private static void useSystemProxy(WebClient webClient, String url) {
		// Use system proxy settings for HTMLUnit
		ProxyConfig proxyConfig = new ProxyConfig();
        try
        {
            // Passing the real URL makes the selector answer for its scheme, for example https,
            // instead of plain http.
            List<Proxy> proxies = ProxySelector.getDefault().select(new URI(url));
            Logger.info(I18N.tr(
            		"Utils.usingSystemProxy", proxies.toString()));

            for (Proxy proxy: proxies)
            {
                // DIRECT entries and unresolved addresses are skipped, and the first HTTP-type
                // proxy wins. If none matches, the client keeps its previous proxy config.
                if (proxy.type() == Proxy.Type.HTTP && proxy.address() instanceof InetSocketAddress)
                {
                    InetSocketAddress addr = (InetSocketAddress) proxy.address();
                    proxyConfig.setProxyHost(addr.getHostString());
                    proxyConfig.setProxyPort(addr.getPort());
                    webClient.getOptions().setProxyConfig(proxyConfig);
                    Logger.info(I18N.tr(
                    		"Utils.setProxySettingsTo", proxyConfig.toString()));
                    return;
                }

            }
            Logger.error(I18N.tr("Utils.noDefaultProxy"));
        } catch (URISyntaxException e)
        {
            Logger.error(I18N.tr("Utils.uriSyntaxException"), e);
        }
	}

}
