/* Stand-in for the Schwäbisch Hall web site (not reachable here): login with tracking id, logoff,
 * contract list, account details with transactions, IBAN, exemption data and the postbox as the
 * JSON endpoints the plug-in calls, built from the customers in its data file. */
package standin.bsh;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import standin.bsh.BshData.Booking;
import standin.bsh.BshData.Contract;
import standin.bsh.BshData.Customer;
import standin.web.DataFile;
import standin.web.Exchange;
import standin.web.Site;

/**
 * Answers the site's JSON endpoints from the customers in the data file, each reply wrapped as
 * status, errors and data by response or error. A login first takes a random tracking id from the
 * tracking endpoint; submitting consumes that id, checks user name and password and starts a
 * session under the user name. The other endpoints run under a lock on the data and answer
 * "Session has a timeout" when the session names no customer. Balances are the opening balance
 * plus every booking, and the IBAN is built from the bank code and the digits of the core id with
 * a mod-97 check number. Only readmessage changes data, marking a message read and saving the
 * file.
 */
public class BshSite extends Site<String> {

	public static final String HOST = "www.schwaebisch-hall.de";
	/** Bank code of the IBANs of the contracts. */
	public static final String BLZ_IBAN = "50060414";
	private static final String LOGIN = "/content/bshweb/startseite/meinkonto/login-mein-konto.bin.";
	private static final String CONTRACT = "/content/bshweb/startseite/mein-konto/_jcr_content/accountContract.";
	private static final String[] MONTHS = { "Jan", "Feb", "Mrz", "Apr", "Mai", "Jun", "Jul", "Aug", "Sep", "Okt", "Nov", "Dez" };
	private static final DecimalFormatSymbols GERMAN = new DecimalFormatSymbols(Locale.GERMAN);

	private final DataFile<BshData> data;
	private final Set<String> trackingIds = ConcurrentHashMap.newKeySet();

	/** dataFile null: the built-in data /standin/bsh.json. */
	public BshSite(File dataFile) {
		data = new DataFile<>(BshData.class, dataFile, "/standin/bsh.json");
	}

	@Override
	public List<String> hosts() {
		return Collections.singletonList(HOST);
	}

	@Override
	protected String sessionCookie() {
		return "BSHSESSION";
	}

	@Override
	public void handle(Exchange ex) throws IOException {
		String path = ex.path();
		if (path.equals(LOGIN + "tracking")) {
			String id = randomId();
			trackingIds.add(id);
			ex.json(Collections.singletonMap("id", id));
			return;
		}
		if (path.equals(LOGIN + "submitLoginAndLogout") && "POST".equals(ex.method())) {
			if (ex.param("logout") != null) {
				endSession(ex);
				ex.json(response(Collections.emptyMap()));
			} else {
				login(ex);
			}
			return;
		}
		synchronized (data) {
			Customer customer = customer(session(ex));
			if (customer == null) {
				ex.json(error("Session has a timeout"));
			} else if (path.equals("/bin/bshweb/accountcontracts")) {
				List<Object> contracts = new ArrayList<>();
				for (Contract c : customer.contracts) {
					contracts.add(map("accountBalance", money(balance(c)), "bsn", bsn(c), "contractletter", c.contractletter,
							"contractnumber", c.contractnumber, "coreid", c.coreid, "type", c.type, "vtn", c.vtn));
				}
				ex.json(response(map("contracts", contracts)));
			} else if (path.equals(CONTRACT + "account_details.json")) {
				Contract c = contract(customer, ex.param("vtn"));
				ex.json(c == null ? error("Der Vertrag " + ex.param("vtn") + " ist nicht vorhanden.") : response(details(c)));
			} else if (path.equals(CONTRACT + "bin.v-iban-request")) {
				iban(ex, customer);
			} else if (path.equals("/bin/bshweb/showexemptiondata")) {
				exemptions(ex, customer);
			} else if (path.equals("/content/bshweb/startseite/mein-konto.bin.postboxmessage")) {
				postbox(ex, customer);
			} else {
				ex.notFound();
			}
		}
	}

	private void login(Exchange ex) throws IOException {
		// the tracking id is good for one login
		if (ex.param("tracking-field-id") == null || !trackingIds.remove(ex.param("tracking-field-id"))) {
			ex.json(error("Ihre Sitzung ist abgelaufen. Bitte laden Sie die Seite neu."));
			return;
		}
		String user = ex.param("username");
		Customer customer = customer(user);
		if (customer == null || !customer.password.equals(ex.param("password"))) {
			ex.json(error("Die Anmeldung ist fehlgeschlagen. Bitte überprüfen Sie Ihre Kundennummer und Ihr Passwort."));
			return;
		}
		startSession(ex, user);
		ex.json(response(map("changePassword", false, "addUsername", false, "confirmTermsOfUse", false)));
	}

	private void iban(Exchange ex, Customer customer) throws IOException {
		Contract found = null;
		for (Contract c : customer.contracts) {
			if ((c.coreid + c.contractletter + c.contractnumber).equals(ex.param("bsn"))) {
				found = c;
			}
		}
		if (found == null || !BLZ_IBAN.equals(ex.param("blz"))) {
			ex.json(error("Zu diesem Vertrag kann keine IBAN ermittelt werden."));
			return;
		}
		String account = String.format("%10s", found.coreid.replaceAll("\\D", "")).replace(' ', '0');
		String check = String.format("%02d", 98 - new BigInteger(BLZ_IBAN + account + "131400").mod(BigInteger.valueOf(97)).intValue());
		String iban = "DE" + check + BLZ_IBAN + account;
		ex.json(response(iban.replaceAll("(.{4})(?!$)", "$1 ")));
	}

	private void exemptions(Exchange ex, Customer customer) throws IOException {
		if (customer.exemptions.isEmpty()) {
			ex.json(error("Freistellungsauftrag nicht vorhanden."));
			return;
		}
		List<Object> list = new ArrayList<>();
		for (BshData.Exemption e : customer.exemptions) {
			list.add(map("coreid", e.coreid, "usedamount", simple(e.usedamount), "anticipatedamount", simple(e.anticipatedamount),
					"type", e.type, "suggestedamount", simple(e.suggestedamount), "recordedondate", e.recordedondate,
					"tariffamount", simple(e.tariffamount), "validfromdate", e.validfromdate));
		}
		ex.json(response(map("exemptions", list)));
	}

	private void postbox(Exchange ex, Customer customer) throws IOException {
		String command = ex.param("command");
		if ("messagecount".equals(command)) {
			int count = 0;
			for (BshData.Message m : customer.messages) {
				count += m.read ? 0 : 1;
			}
			ex.json(response(map("count", count)));
		} else if ("getmessages".equals(command)) {
			List<Object> list = new ArrayList<>();
			for (BshData.Message m : customer.messages) {
				list.add(map("id", m.id, "date", m.date, "title", m.title, "type", m.type, "read", m.read, "text", m.text,
						"deletable", true, "typeName", m.typeName));
			}
			ex.json(response(map("messages", list)));
		} else if ("readmessage".equals(command) && "POST".equals(ex.method())) {
			for (BshData.Message m : customer.messages) {
				if (m.id.equals(ex.param("id"))) {
					m.read = true;
					data.save();
					ex.json(response(map("read", true)));
					return;
				}
			}
			ex.json(error("Die Nachricht ist nicht vorhanden."));
		} else {
			ex.notFound();
		}
	}

	private Map<String, Object> details(Contract c) {
		BigDecimal subsidySum = BigDecimal.ZERO;
		List<Object> subsidies = new ArrayList<>();
		for (BshData.Subsidy s : c.subsidies) {
			subsidySum = subsidySum.add(s.amount);
			subsidies.add(map("year", s.year, "amount", simple(s.amount)));
		}
		return map("contracttype", c.contracttype, "contractphase", c.contractphase,
				"coredata", map("bsn", bsn(c), "vtn", c.vtn, "role", c.role, "owners", c.owners, "subsidycharge", simple(c.subsidycharge)),
				"subsidy", map("sum", simple(subsidySum), "details", subsidies),
				"debit", map("suggestedamount", money(c.suggestedamount), "showDirectDebitLink", false, "directdebits", new ArrayList<>()),
				"contract", map("tarif", c.tarif, "savesum", simple(c.savesum), "startdate", c.startdate, "bonusamount", c.bonusamount,
						"currentbalance", money(balance(c)), "savinginterestrate", c.savinginterestrate,
						"ratingnumber", c.ratingnumber, "grantend", c.grantend),
				"assignmentgoal", map("text", c.assignmentgoal),
				"transactions", transactions(c));
	}

	/** Years, months and entries newest first; each year's saldo is the balance after its newest entry. */
	private static List<Object> transactions(Contract c) {
		List<Booking> bookings = new ArrayList<>(c.transactions);
		bookings.sort(Comparator.comparing(b -> b.date));
		TreeMap<Integer, TreeMap<Integer, List<Map<String, Object>>>> years = new TreeMap<>(Collections.reverseOrder());
		Map<Integer, BigDecimal> yearSaldo = new LinkedHashMap<>();
		BigDecimal saldo = c.openingbalance;
		for (Booking b : bookings) {
			LocalDate date = LocalDate.parse(b.date);
			saldo = saldo.add(b.amount);
			yearSaldo.put(date.getYear(), saldo);
			years.computeIfAbsent(date.getYear(), y -> new TreeMap<>(Collections.reverseOrder()))
					.computeIfAbsent(date.getMonthValue(), m -> new ArrayList<>())
					.add(0, map("amount", money(b.amount), "subject", b.subject, "day", String.valueOf(date.getDayOfMonth())));
		}
		List<Object> result = new ArrayList<>();
		years.forEach((year, months) -> {
			List<Object> monthList = new ArrayList<>();
			months.forEach((month, entries) -> monthList.add(map("name", MONTHS[month - 1],
					"fullname", DateTimeFormatter.ofPattern("LLLL", Locale.GERMAN).format(LocalDate.of(year, month, 1)),
					"entries", entries)));
			result.add(map("year", year, "saldo", money(yearSaldo.get(year)), "month", monthList));
		});
		return result;
	}

	private Customer customer(String username) {
		if (username != null) {
			for (Customer c : data.get().customers) {
				if (username.equals(c.username)) {
					return c;
				}
			}
		}
		return null;
	}

	private static Contract contract(Customer customer, String vtn) {
		for (Contract c : customer.contracts) {
			if (c.vtn.equals(vtn)) {
				return c;
			}
		}
		return null;
	}

	private static String bsn(Contract c) {
		return c.coreid + " " + c.contractletter + c.contractnumber;
	}

	private static BigDecimal balance(Contract c) {
		BigDecimal sum = c.openingbalance;
		for (Booking b : c.transactions) {
			sum = sum.add(b.amount);
		}
		return sum;
	}

	/** The site's signed amount text, e.g. "+ 1.234,56" or "- 12,00". */
	private static String money(BigDecimal value) {
		return value == null ? null : new DecimalFormat("+ #,##0.00;- #,##0.00", GERMAN).format(value);
	}

	/** The site's plain amount text, e.g. "1.234,56". */
	private static String simple(BigDecimal value) {
		return value == null ? null : new DecimalFormat("#,##0.00", GERMAN).format(value);
	}

	private static Map<String, Object> response(Object data) {
		return map("status", "success", "errors", new ArrayList<>(), "data", data);
	}

	private static Map<String, Object> error(String message) {
		return map("status", "error", "errors", Collections.singletonList(map("message", message)), "data", null);
	}

	/** Ordered map of name/value pairs; null values are left out. */
	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] != null || "data".equals(kv[i])) {
				m.put((String) kv[i], kv[i + 1]);
			}
		}
		return m;
	}
}
