/* Stand-in for the BCEE (Spuerkeess) S-net web site (not reachable here): the login gate with its
 * LuxTrust token form in the "orelyframe", the account overview, the account page with balance,
 * account information and the monthly CSV export of the movements, built from its data file. */
package standin.bcee;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import standin.bcee.BceeData.Account;
import standin.bcee.BceeData.Customer;
import standin.bcee.BceeData.Movement;
import standin.web.DataFile;
import standin.web.Exchange;
import standin.web.Site;

/**
 * Each request is routed by its path. The login pages need no session. Every /SNET4 page runs
 * while holding the DataFile's lock and looks up the customer from the session; without a customer
 * it redirects to the login gate. It then picks the account whose IBAN equals the iban parameter
 * and answers 404 if none matches. Shown balances and the CSV's running Saldo are both summed from
 * the opening balance over the movements. The export is sent as UTF-16LE with CRLF line ends.
 */
public class BceeSite extends Site<String> {

	public static final String HOST = "bcee.snet.lu";
	private static final String CSV_HEAD = "Transaktionsdatum;Beschreibung;Valutadatum;Betrag;Auszugsnummer;Saldo;Art;"
			+ "Text 1;Text 2;Text 3;Text 4;Währung;IBAN;Referenz;Kategorie";
	private static final DateTimeFormatter CSV_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");

	private final DataFile<BceeData> data;

	/** dataFile null: the built-in data /standin/bcee.json. */
	public BceeSite(File dataFile) {
		data = new DataFile<>(BceeData.class, dataFile, "/standin/bcee.json");
	}

	@Override
	public List<String> hosts() {
		return Collections.singletonList(HOST);
	}

	@Override
	protected String sessionCookie() {
		return "SNETSESSION";
	}

	@Override
	public void handle(Exchange ex) throws IOException {
		String path = ex.path();
		if (path.equals("/ssogate/xlogin")) {
			ex.html(page("S-net", "function selectLanguage(l) { document.cookie = 'lang=' + l + '; path=/';"
					+ " document.getElementById('orelyframe').src = '/ssogate/orely'; }",
					"<h1>S-net</h1><iframe id=\"orelyframe\" name=\"orelyframe\" src=\"/ssogate/orely\" width=\"600\" height=\"400\"></iframe>"));
		} else if (path.equals("/ssogate/orely")) {
			ex.html(loginFrame("token".equals(ex.param("product")), ex.cookie("lang")));
		} else if (path.equals("/ssogate/orely/login") && "POST".equals(ex.method())) {
			login(ex);
		} else if (path.startsWith("/SNET4")) {
			synchronized (data) {
				Customer customer = customer(session(ex));
				if (customer == null) {
					ex.redirect("/ssogate/xlogin");
				} else if (path.equals("/SNET4") || path.equals("/SNET4/")) {
					ex.html(overview(customer));
				} else {
					Account account = null;
					for (Account a : customer.accounts) {
						account = a.iban.equals(ex.param("iban")) ? a : account;
					}
					if (account == null) {
						ex.notFound();
					} else if (path.equals("/SNET4/account")) {
						ex.html(accountPage(account));
					} else if (path.equals("/SNET4/accountInformation")) {
						ex.html(accountInformation(customer, account));
					} else if (path.equals("/SNET4/export")) {
						ex.text(200, "text/csv", csv(account, LocalDate.parse(ex.param("month"), DateTimeFormatter.ofPattern("dd.MM.yyyy"))),
								StandardCharsets.UTF_16LE);
					} else {
						ex.notFound();
					}
				}
			}
		} else {
			ex.notFound();
		}
	}

	/** Product choice, or the token login form (whose fields the button copies into the form). */
	private static String loginFrame(boolean token, String lang) {
		String script = "function chooseProduct(p) { location.href = '/ssogate/orely?product=' + p; }";
		if (!token) {
			return page("LuxTrust", script, "<p>" + ("de_DE".equals(lang) ? "Bitte wählen Sie Ihr LuxTrust-Produkt" : "Veuillez choisir votre produit LuxTrust")
					+ "</p><a href=\"javascript:chooseProduct('token')\">Token</a> <a href=\"javascript:chooseProduct('scan')\">Scan</a>");
		}
		script += " function submitLogin() { var f = document.getElementById('loginForm');"
				+ " f.elements['user'].value = document.getElementById('user-id').value;"
				+ " f.elements['password'].value = document.getElementById('password').value;"
				+ " f.elements['otp'].value = document.getElementById('otp').value; f.submit(); }";
		return page("LuxTrust Token", script, "<div><div><div><div><fieldset><legend>LuxTrust Token</legend><fieldset>"
				+ "<label for=\"user-id\">User ID</label><input type=\"text\" id=\"user-id\">"
				+ "<label for=\"password\">Passwort</label><input type=\"password\" id=\"password\">"
				+ "<label for=\"otp\">OTP</label><input type=\"text\" id=\"otp\">"
				+ "<div><button type=\"button\" onclick=\"chooseProduct('')\">Zur&uuml;ck</button>"
				+ "<button type=\"button\" onclick=\"submitLogin()\">Anmelden</button></div>"
				+ "</fieldset></fieldset></div></div></div></div>"
				+ "<form id=\"loginForm\" method=\"post\" action=\"/ssogate/orely/login\" target=\"_top\">"
				+ "<input type=\"hidden\" name=\"user\"><input type=\"hidden\" name=\"password\"><input type=\"hidden\" name=\"otp\"></form>");
	}

	private void login(Exchange ex) throws IOException {
		String user = ex.param("user") == null ? "" : ex.param("user").trim();
		String password = ex.param("password") == null ? "" : ex.param("password");
		String otp = ex.param("otp") == null ? "" : ex.param("otp").trim();
		Customer customer = customer(user);
		String error = null;
		if (!user.matches("[A-Za-z0-9]{4,20}")) {
			error = "Bitte überprüfen Sie die Eingabe der User ID.";
		} else if (password.isEmpty()) {
			error = "Bitte überprüfen Sie Ihr persönliches Passwort.";
		} else if (customer == null || !customer.password.equals(password)) {
			error = "Ihre User ID oder Ihr LuxTrust Passwort sind unzutreffend.";
		} else if (!otp.matches("\\d{6}")) {
			error = "Bitte geben Sie Ihr OTP (6 Zeichen) ein.";
		} else if (!otp.equals(customer.otp)) {
			error = "Ein paar Daten sind nicht korrekt. Bitte versuchen Sie es erneut.";
		}
		if (error != null) {
			ex.html(page("LuxTrust", "", "<p class=\"error\">" + error + "</p><a href=\"/ssogate/xlogin\">Zur&uuml;ck</a>"));
		} else {
			startSession(ex, customer.userId);
			ex.redirect("/SNET4");
		}
	}

	private static String overview(Customer customer) {
		StringBuilder items = new StringBuilder();
		for (Account a : customer.accounts) {
			items.append("<div class=\"bcee-section-item\" onclick=\"location.href='/SNET4/account?iban=").append(a.iban).append("'\">")
					.append("<span>").append(a.name).append("</span> <span>").append(formatIban(a.iban)).append("</span> <span>")
					.append(amount(balance(a))).append(' ').append(a.currency).append("</span></div>");
		}
		return page("S-net", "", "<h1>Meine persönlichen Konten</h1><h2>Finanzlage</h2><div id=\"content-own-LIQUIDITÄT\">" + items + "</div>");
	}

	private static String accountPage(Account a) {
		String script = "var accountMovements = { month: null,"
				+ " showAlertExport: function(m) { this.month = m; document.getElementById('exportAlert').style.display = 'block'; },"
				+ " confirmAlertExport: function() { location.href = '/SNET4/export?iban=" + a.iban + "&month=' + encodeURIComponent(this.month); } };"
				+ " function showAccountInformation() { var x = new XMLHttpRequest();"
				+ " x.open('GET', '/SNET4/accountInformation?iban=" + a.iban + "', true);"
				+ " x.onload = function() { var m = document.getElementById('accountInformationModal'); m.innerHTML = x.responseText; m.style.display = 'block'; };"
				+ " x.send(); }";
		return page(a.name, script, "<div id=\"content-own-LIQUIDITÄT\"><div><div>" + a.name + "</div><div>" + formatIban(a.iban)
				+ "</div><div><div><span>" + amount(balance(a)) + " " + a.currency + "</span></div></div></div></div>"
				+ "<button id=\"accountInformationButton\" type=\"button\" onclick=\"showAccountInformation()\">Kontoinformationen</button>"
				+ "<div id=\"accountInformationModal\" style=\"display:none\"></div>"
				+ "<div id=\"exportAlert\" style=\"display:none\">Kontobewegungen als CSV exportieren? "
				+ "<button type=\"button\" onclick=\"accountMovements.confirmAlertExport()\">OK</button></div>");
	}

	private static String accountInformation(Customer c, Account a) {
		return "<div><div><div><h3>Kontoinformationen</h3></div><div><table>"
				+ row("Kontoinhaber", c.owner) + row("IBAN", formatIban(a.iban)) + row("BIC", "BCEELULL")
				+ row("Währung", a.currency) + row("Kreditlinie", amount(a.creditLimit) + " " + a.currency)
				+ row("Sollzinssatz", amount(a.interestRate) + " %") + "</table></div></div></div>";
	}

	/** The movements of one month, oldest first, each with the balance after it. */
	private static String csv(Account a, LocalDate month) {
		List<Movement> all = new ArrayList<>(a.transactions);
		all.sort(Comparator.comparing(m -> m.date));
		StringBuilder csv = new StringBuilder(CSV_HEAD).append("\r\n");
		BigDecimal saldo = a.openingbalance;
		for (Movement m : all) {
			saldo = saldo.add(m.amount);
			LocalDate date = LocalDate.parse(m.date);
			if (date.getYear() == month.getYear() && date.getMonth() == month.getMonth()) {
				List<String> text = new ArrayList<>(m.text);
				while (text.size() < 4) {
					text.add("");
				}
				csv.append(String.join(";", CSV_DATE.format(date), m.description,
						CSV_DATE.format(LocalDate.parse(m.valuta == null ? m.date : m.valuta)), amount(m.amount),
						m.statement == null ? "" : m.statement, amount(saldo), m.type == null ? "" : m.type,
						text.get(0), text.get(1), text.get(2), text.get(3), a.currency, a.iban, "", "")).append("\r\n");
			}
		}
		return csv.toString();
	}

	private Customer customer(String userId) {
		for (Customer c : data.get().customers) {
			if (c.userId.equals(userId)) {
				return c;
			}
		}
		return null;
	}

	private static BigDecimal balance(Account a) {
		BigDecimal sum = a.openingbalance;
		for (Movement m : a.transactions) {
			sum = sum.add(m.amount);
		}
		return sum;
	}

	private static String amount(BigDecimal value) {
		return new DecimalFormat("#,##0.00", new DecimalFormatSymbols(Locale.GERMAN)).format(value);
	}

	private static String formatIban(String iban) {
		return iban.replaceAll("(.{4})(?!$)", "$1 ");
	}

	private static String row(String name, String value) {
		return "<tr><td>" + name + "</td><td>" + value + "</td></tr>";
	}

	private static String page(String title, String script, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title><script>" + script
				+ "</script></head><body>" + body + "</body></html>";
	}
}
