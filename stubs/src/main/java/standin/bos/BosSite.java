/* Stand-in for the Bank of Scotland online banking (banking.bankofscotland.de, not reachable
 * here): login in two steps (user name, then password) confirmed by an app TAN that the stand-in
 * grants at once, the overnight-money accounts with balance, BIC and interest, the transactions
 * from a start date, the postbox with the account statements as PDFs, and logout; all built from
 * the customers in its data file. */
package standin.bos;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import standin.bos.BosData.Account;
import standin.bos.BosData.Customer;
import standin.bos.BosData.Statement;
import standin.bos.BosData.Transaction;
import standin.web.DataFile;
import standin.web.Exchange;
import standin.web.Site;

/**
 * Serves the bank's pages from the customers in the data file, taking a lock on that data for each
 * request. handle strips the page prefix, finds the customer whose login the session holds, and
 * picks the page: a POST to the login page runs the two-step login, logout ends the session, and a
 * request with no customer gets the user name form. Login starts the session as soon as the
 * password matches, so the TAN page that follows only redirects to start.jsf after six seconds.
 * The overview links each account by its list index to its transactions, and the postbox lists
 * statements that download from document.pdf as "account.statement" indexes. All dates are counted
 * back from today's date by each entry's daysAgo, so the same data shows new dates each day.
 */
public class BosSite extends Site<String> {

	public static final String HOST = "banking.bankofscotland.de";
	private static final String BASE = "/eBankingClient/pages/";
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");

	private final DataFile<BosData> data;

	/** dataFile null: the built-in data /standin/bos.json. */
	public BosSite(File dataFile) {
		data = new DataFile<>(BosData.class, dataFile, "/standin/bos.json");
	}

	@Override
	public List<String> hosts() {
		return Arrays.asList(HOST);
	}

	@Override
	protected String sessionCookie() {
		return "JSESSIONID";
	}

	@Override
	public void handle(Exchange ex) throws IOException {
		String page = ex.path().startsWith(BASE) ? ex.path().substring(BASE.length()) : ex.path();
		synchronized (data) {
			Customer c = customer(session(ex));
			if (page.equals("login/login.jsf") && "POST".equals(ex.method())) {
				login(ex);
			} else if (page.equals("logout.jsf")) {
				endSession(ex);
				ex.html(html("<p>Sie haben sich abgemeldet.</p><a href=\"" + BASE + "login/login.jsf#login\">Anmelden</a>"));
			} else if (c == null || page.equals("login/login.jsf")) {
				ex.html(html(loginForm("<label>Benutzername <input id=\"contentForm:Benutzerkennung\" name=\"user\" type=\"text\"></label>", "")));
			} else if (page.equals("account/overview.jsf")) {
				ex.html(banking("<h1>Tagesgeld</h1><p>Ihre Tagesgeldkonten</p>" + overview(c)));
			} else if (page.equals("account/transactions.jsf") && account(c, ex.param("account")) != null) {
				ex.html(banking(transactions(account(c, ex.param("account")), ex.param("account"), ex.param("from"))));
			} else if (page.equals("postbox/postbox.jsf")) {
				ex.html(banking("<div id=\"contentForm\"><h1>Postbox</h1>" + ("neu".equals(ex.param("view")) ? "</div>" + statements(c)
						: "<p>Sie haben keine ungelesenen Dokumente.</p></div>")));
			} else if (page.equals("postbox/document.pdf")) {
				document(ex, c, ex.param("id"));
			} else {
				ex.html(banking("<h1>Willkommen, " + esc(c.name) + "</h1>"));
			}
		}
	}

	private Customer customer(String login) {
		for (Customer c : data.get().customers) {
			if (c.login.equals(login)) {
				return c;
			}
		}
		return null;
	}

	private static Account account(Customer c, String index) {
		return index != null && index.matches("\\d+") && Integer.parseInt(index) < c.accounts.size() ? c.accounts.get(Integer.parseInt(index)) : null;
	}

	/** Step 1 posts the user name, step 2 the password; then the app TAN page, which the stand-in confirms itself. */
	private void login(Exchange ex) throws IOException {
		String user = ex.param("user");
		if (ex.param("password") == null) {
			ex.html(html(loginForm("<input type=\"hidden\" name=\"user\" value=\"" + esc(user) + "\">"
					+ "<label>Passwort <input id=\"contentForm:password\" name=\"password\" type=\"password\"></label>", "")));
			return;
		}
		Customer c = customer(user);
		if (c == null || !c.password.equals(ex.param("password"))) {
			ex.html(html(loginForm("<label>Benutzername <input id=\"contentForm:Benutzerkennung\" name=\"user\" type=\"text\"></label>",
					"<div class=\"form-error text-left\">Benutzername oder Passwort falsch.</div>")));
			return;
		}
		startSession(ex, c.login);
		// the app confirms after a few seconds, as a person would
		ex.html(html("<form id=\"contentForm\"><p>Bitte bestätigen Sie die Anmeldung in Ihrer App.</p>"
				+ "<input id=\"contentForm:tanInput\" type=\"text\" disabled></form>"
				+ "<script>setTimeout(function(){location.href='" + BASE + "start.jsf';},6000);</script>"));
	}

	private static String loginForm(String fields, String error) {
		return "<form id=\"contentForm\" method=\"post\" action=\"" + BASE + "login/login.jsf\"><h1 class=\"eb-login__headline\">"
				+ "Anmeldung</h1>" + error + fields + "<button type=\"submit\"><span>weiter</span></button></form>";
	}

	private static String html(String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Bank of Scotland Online-Banking</title></head><body>"
				+ body + "</body></html>";
	}

	private static String banking(String content) {
		return html("<form id=\"headerForm\"><a id=\"headerForm:logoff_link\" href=\"" + BASE + "logout.jsf\">Abmelden</a></form>"
				+ "<form id=\"navForm\"><a href=\"" + BASE + "start.jsf?menu=tagesgeld\">Tagesgeldkonto</a> <a href=\"" + BASE
				+ "account/overview.jsf\">Übersicht</a> <a href=\"" + BASE + "postbox/postbox.jsf\">Postbox</a> <a href=\"" + BASE
				+ "postbox/postbox.jsf?view=neu\">Neue Dokumente</a></form>" + content);
	}

	/** One section per account, laid out as the plug-in reads it (balance in the header link, IBAN, BIC, interest below). */
	private static String overview(Customer c) {
		StringBuilder b = new StringBuilder("<div id=\"contentForm\">");
		for (int i = 0; i < c.accounts.size(); i++) {
			Account a = c.accounts.get(i);
			b.append("<section><a href=\"#\"><div><div><div>Tagesgeldkonto</div><div><div><span>").append(money(a.balance))
					.append("</span></div></div></div></div></a><div><div><div>Kontodetails</div><div><div>")
					.append("<div>Kontoinhaber: ").append(esc(c.name)).append("</div>")
					.append("<div><div>IBAN</div><div>").append(a.iban.replaceAll("(.{4})", "$1 ").trim()).append("</div></div>")
					.append("<div><div>BIC</div><div>").append(esc(a.bic)).append("</div></div>")
					.append("<div>Zinssatz p.a.</div><div>").append(esc(a.interestRate)).append("</div>")
					.append("<div>Zinsen bis heute</div><div>").append(money(a.interestToDate)).append("</div>")
					.append("</div></div></div></div><a href=\"").append(BASE).append("account/transactions.jsf?account=").append(i)
					.append("\">Umsätze anzeigen</a></section>");
		}
		return b.append("</div>").toString();
	}

	private static String transactions(Account a, String index, String from) {
		String link = BASE + "account/transactions.jsf?account=" + index + "&from=";
		StringBuilder b = new StringBuilder("<form id=\"contentForm\"><h1>Umsätze</h1><label>Von <input id=\"contentForm:inbox-datetimepicker-start\""
				+ " type=\"text\" oninput=\"document.getElementById('show').href='" + link + "'+encodeURIComponent(this.value)\"></label> "
				+ "<a id=\"show\" href=\"" + link + "\">Anzeigen</a></form>");
		if (from != null) {
			LocalDate start;
			try {
				start = LocalDate.parse(from, DATE);
			} catch (DateTimeParseException e) {
				start = LocalDate.MIN;
			}
			b.append("<div class=\"transactions-overview\"><ul>");
			for (Transaction t : a.transactions) {
				LocalDate d = LocalDate.now().minusDays(t.daysAgo);
				if (!d.isBefore(start)) {
					b.append("<li><div><div><div>").append(d.format(DATE)).append("</div><div>")
							.append(LocalDate.now().minusDays(t.valutaDaysAgo > 0 ? t.valutaDaysAgo : t.daysAgo).format(DATE))
							.append("</div></div><div>").append(esc(t.type)).append("</div><div>").append(esc(t.text))
							.append("</div><div>").append(money(t.amount)).append("</div></div></li>");
				}
			}
			b.append("</ul></div>");
		}
		return b.toString();
	}

	/** The statements table of the postbox; each link downloads its PDF under the file name it names. */
	private static String statements(Customer c) {
		StringBuilder rows = new StringBuilder("<tr><th>Auszugsnummer</th><th>Konto</th><th>Bis</th></tr>");
		for (int i = 0; i < c.accounts.size(); i++) {
			Account a = c.accounts.get(i);
			for (int j = 0; j < a.statements.size(); j++) {
				Statement st = a.statements.get(j);
				LocalDate to = LocalDate.now().minusDays(st.daysAgo);
				String name = "Kontoauszug_" + to.getYear() + "_" + st.number + ".pdf";
				rows.append("<tr><td><a href=\"javascript:downloadDocuments('").append(i).append("','").append(j).append("','")
						.append(name).append("');\">").append(to.getYear()).append('-').append(st.number).append("</a></td><td>")
						.append(a.iban).append("</td><td>").append(to.format(DATE)).append("</td></tr>");
			}
		}
		return "<form><table><tbody><tr><td><div>Dokumente</div><div><table><tbody><tr><td>Neue Dokumente</td></tr><tr><td><div><div>"
				+ "<div><ul><li><input type=\"button\" value=\"Kontoauszüge\" onclick=\"document.getElementById('docs').scrollIntoView()\"></li>"
				+ "</ul></div><span>Kontoauszüge</span><span id=\"docs\"><div>Ihre Kontoauszüge</div><div><table><tbody>" + rows
				+ "</tbody></table></div></span></div></td></tr></tbody></table></div></td></tr></tbody></table></form>"
				+ "<script>function downloadDocuments(a,s,name){var l=document.createElement('a');l.href='" + BASE
				+ "postbox/document.pdf?id='+a+'.'+s;l.download=name;document.body.appendChild(l);l.click();l.remove();}</script>";
	}

	private void document(Exchange ex, Customer c, String id) throws IOException {
		String[] p = id == null ? new String[0] : id.split("\\.");
		Account a = p.length == 2 ? account(c, p[0]) : null;
		if (a == null || !p[1].matches("\\d+") || Integer.parseInt(p[1]) >= a.statements.size()) {
			ex.notFound();
			return;
		}
		Statement st = a.statements.get(Integer.parseInt(p[1]));
		LocalDate to = LocalDate.now().minusDays(st.daysAgo);
		try (PDDocument doc = new PDDocument()) {
			PDPage pdfPage = new PDPage(PDRectangle.A4);
			doc.addPage(pdfPage);
			try (PDPageContentStream cs = new PDPageContentStream(doc, pdfPage)) {
				cs.beginText();
				cs.setFont(PDType1Font.HELVETICA, 11);
				cs.newLineAtOffset(60, 780);
				cs.setLeading(16);
				for (String line : new String[] { "Bank of Scotland - Kontoauszug " + to.getYear() + "-" + st.number, c.name,
						"IBAN " + a.iban, "Auszug bis " + to.format(DATE), "Kontostand " + money(st.balance) }) {
					cs.showText(line.replace("€", "EUR"));
					cs.newLine();
				}
				cs.endText();
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			ex.send(200, "application/pdf", out.toByteArray());
		}
	}

	private static String money(BigDecimal v) {
		return new DecimalFormat("#,##0.00", new DecimalFormatSymbols(Locale.GERMAN)).format(v == null ? BigDecimal.ZERO : v) + " €";
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
