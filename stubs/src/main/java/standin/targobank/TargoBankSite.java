/* Stand-in for the TargoBank online banking (www.targobank.de, not reachable here): login with
 * customer id and PIN, the accounts and contracts list, per card the overview with balance,
 * limit, due date and the transactions not yet on a statement, the document pages of the post
 * box (card statements per card, correspondence, contract files) with the documents as PDFs, and
 * logout; all built from the customers in its data file. */
package standin.targobank;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import standin.targobank.TargoBankData.Card;
import standin.targobank.TargoBankData.Customer;
import standin.targobank.TargoBankData.Document;
import standin.targobank.TargoBankData.Statement;
import standin.targobank.TargoBankData.Transaction;
import standin.web.DataFile;
import standin.web.Exchange;
import standin.web.Site;

public class TargoBankSite extends Site<String> {

	public static final String HOST = "www.targobank.de";
	private static final String LOGIN = "/de/identification/authentification.html";
	private static final String DOCS = "/de/banque/documentinternet.html";
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");

	private final DataFile<TargoBankData> data;

	/** dataFile null: the built-in data /standin/targobank.json. */
	public TargoBankSite(File dataFile) {
		data = new DataFile<>(TargoBankData.class, dataFile, "/standin/targobank.json");
	}

	@Override
	public List<String> hosts() {
		return Arrays.asList(HOST);
	}

	@Override
	protected String sessionCookie() {
		return "IdSes";
	}

	@Override
	public void handle(Exchange ex) throws IOException {
		// the plug-in asks for some pages as "//de/...", which the request URI reads as host "de"
		String path = ex.path().startsWith("/de/") ? ex.path() : "/de" + ex.path();
		synchronized (data) {
			Customer c = customer(session(ex));
			if (path.equals(LOGIN) && "POST".equals(ex.method())) {
				Customer login = customer(ex.param("_cm_user"));
				if (login != null && login.password.equals(ex.param("_cm_pwd"))) {
					startSession(ex, login.login);
					ex.redirect("/de/banque/pageaccueil.html");
				} else {
					ex.html(page("Login", "<p>Die von Ihnen eingegebenen Daten sind falsch. Bitte versuchen Sie es erneut.</p>"
							+ "<a id=\"C:P:F1_1.R2:link\" href=\"" + LOGIN + "\">Zurück zur Anmeldung</a>"));
				}
			} else if (path.equals("/de/identification/deconnexion/deconnexion.cgi")) {
				endSession(ex);
				ex.html(page("Online-Banking Logout", "<p>Sie sind abgemeldet.</p>"));
			} else if (c == null || path.equals(LOGIN)) {
				ex.html(page("Login", "<div id=\"cookies\">Cookies <button id=\"acceptAllCookiesButton\" onclick=\"this.parentNode.remove()\">"
						+ "Alle akzeptieren</button></div><form method=\"post\" action=\"" + LOGIN + "\">"
						+ "<input name=\"_cm_user\" type=\"text\"><input name=\"_cm_pwd\" type=\"password\">"
						+ "<button id=\"login-submit\" type=\"submit\">Anmelden</button></form>"));
			} else if (path.equals("/de/banque/pageaccueil.html")) {
				ex.html(banking(c, "Startseite", "<div id=\"I0:homepage:BoardRoot\"><h1>Ihr Kundenbereich</h1><p>Willkommen, "
						+ esc(c.name) + "</p></div>"));
			} else if (path.equals("/de/banque/comptes-et-contrats.html")) {
				StringBuilder b = new StringBuilder("<div id=\"I0:A:al\"><table><thead><tr><th>Konto</th><th>Saldo</th></tr></thead><tbody>");
				for (int i = 0; i < c.cards.size(); i++) {
					Card card = c.cards.get(i);
					String n = card.cardNumber.replace(" ", "");
					b.append("<tr><td><a style=\"display:block\" href=\"/de/banque/carte.html?card=").append(i).append("\">Kreditkarte ")
							.append("XXXXXXXXXXXX").append(n.substring(n.length() - 4)).append("</a></td><td>").append(money(card.balance))
							.append("</td></tr>");
				}
				ex.html(banking(c, "Konten und Verträge", b.append("</tbody></table></div>").toString()));
			} else if (path.equals("/de/banque/carte.html") && card(c, ex.param("card")) != null) {
				ex.html(banking(c, "Kreditkarte", cardPage(card(c, ex.param("card")))));
			} else if (path.equals(DOCS)) {
				ex.html(banking(c, "Dokumente", documents(c, ex.param("view"), card(c, ex.param("card")))));
			} else if (path.equals("/de/banque/document.pdf")) {
				document(ex, c, ex.param("id"));
			} else {
				ex.notFound();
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

	private static Card card(Customer c, String index) {
		return index != null && index.matches("\\d+") && Integer.parseInt(index) < c.cards.size() ? c.cards.get(Integer.parseInt(index)) : null;
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
	}

	private static String banking(Customer c, String title, String body) {
		return page(title, "<header><a href=\"/de/banque/comptes-et-contrats.html\">Konten</a> <a href=\"" + DOCS
				+ "\">Dokumente</a> <a href=\"/de/identification/deconnexion/deconnexion.cgi\"><span id=\"ei_tpl_ident_logout_title\">Abmelden</span></a></header>"
				+ body);
	}

	private static String cardPage(Card card) {
		LocalDate today = LocalDate.now();
		StringBuilder b = new StringBuilder("<h1 id=\"F2:T:ttlBlockRoot\">Kreditkartenübersicht</h1><table id=\"F2:expContent\"><tbody>")
				.append(row("Saldo", money(card.balance), "")).append(row("Verfügungsrahmen", money(card.limit), ""))
				.append(row("Verfügbarer Betrag / nächster Fälligkeitstermin", money(card.available), today.plusDays(card.nextDueInDays).format(DATE)))
				.append(row("Kartennummer", esc(card.cardNumber), ""))
				.append(row("Datum der letzten Zahlung", today.minusDays(card.lastPaymentDaysAgo).format(DATE), "")).append("</tbody></table>");
		if (!card.transactions.isEmpty()) {
			b.append("<h2>Umsätze seit der letzten Abrechnung</h2><table id=\"F4:expContent\"><thead><tr><th>Datum</th><th>Umsatz</th>"
					+ "<th>Ort</th><th>Land</th><th>Betrag</th><th>Fremdwährung</th></tr></thead><tbody>");
			for (Transaction t : card.transactions) {
				b.append("<tr><td>").append(today.minusDays(t.daysAgo).format(DATE)).append("</td><td>").append(esc(t.text)).append("</td><td>")
						.append(esc(t.city)).append("</td><td>").append(esc(t.country)).append("</td><td>").append(money(t.amount))
						.append("</td><td>").append(t.foreign == null || t.foreign.isEmpty() ? "&nbsp;" : esc(t.foreign)).append("</td></tr>");
			}
			b.append("</tbody></table>");
		}
		return b.toString();
	}

	private static String row(String label, String value, String value2) {
		return "<tr><th>" + label + "</th><td>" + value + "</td><td>" + value2 + "</td></tr>";
	}

	/** The document pages: start (link to the search), search form, a card's statements, correspondence, contract files. */
	private static String documents(Customer c, String view, Card card) {
		if (view == null) {
			return "<h1>Dokumente</h1><a id=\"C:R2:N\" href=\"" + DOCS + "?view=search\">Weitere Dokumente</a>";
		}
		StringBuilder b = new StringBuilder("<nav><a id=\"C:F2_1.T2:N\" href=\"" + DOCS + "?view=corr\">Korrespondenz</a> "
				+ "<a id=\"C:F2_2.T2:N\" href=\"" + DOCS + "?view=contracts\">Vertragsunterlagen</a></nav>");
		b.append("<form><select id=\"C:S1:F2_0.dropDownCritSec:DataEntry\" onchange=\"document.getElementById('C:S1:R4:link').href='")
				.append(DOCS).append("?view=statements&amp;card='+this.value\"><option value=\"\">Bitte wählen</option>");
		for (int i = 0; i < c.cards.size(); i++) {
			b.append("<option value=\"").append(i).append("\">Kreditkarte ").append(c.cards.get(i).cardNumber.replace(" ", "")).append("</option>");
		}
		b.append("</select> <a id=\"C:S1:R4:link\" href=\"").append(DOCS).append("?view=search\">Suchen</a></form>");
		String title;
		StringBuilder rows = new StringBuilder();
		if ("statements".equals(view) && card != null) {
			title = "Kreditkartenabrechnungen";
			for (int j = 0; j < card.statements.size(); j++) {
				Statement st = card.statements.get(j);
				rows.append(docRow(st.daysAgo, "s." + c.cards.indexOf(card) + "." + j, "Ihre Kreditkartenabrechnung"));
			}
		} else if ("corr".equals(view) || "contracts".equals(view)) {
			title = "corr".equals(view) ? "Korrespondenz" : "Vertragsunterlagen";
			List<Document> docs = "corr".equals(view) ? c.correspondence : c.contracts;
			for (int j = 0; j < docs.size(); j++) {
				rows.append(docRow(docs.get(j).daysAgo, view + "." + j, esc(docs.get(j).title)));
			}
		} else {
			return b.toString();
		}
		return b.append("<h2 id=\"C:S1:F8:T:title\">").append(title).append("</h2><table id=\"C:S1:panelListeDocs.listeDocs:T\">")
				.append("<thead><tr><th>Art</th><th>Datum</th><th>Dokument</th></tr></thead><tbody>").append(rows).append("</tbody></table>")
				.toString();
	}

	private static String docRow(int daysAgo, String id, String title) {
		return "<tr><td>PDF</td><td>" + LocalDate.now().minusDays(daysAgo).format(DATE)
				+ "</td><td><span class=\"doc\"><a href=\"de/banque/document.pdf?id=" + id + "\">" + title + "</a></span></td></tr>";
	}

	private void document(Exchange ex, Customer c, String id) throws IOException {
		String[] p = id == null ? new String[0] : id.split("\\.");
		byte[] pdf = null;
		try {
			if (p.length == 3 && p[0].equals("s")) {
				Card card = c.cards.get(Integer.parseInt(p[1]));
				pdf = TargoBankPdf.cardStatement(c, card, card.statements.get(Integer.parseInt(p[2])), LocalDate.now());
			} else if (p.length == 2 && (p[0].equals("corr") || p[0].equals("contracts"))) {
				Document d = (p[0].equals("corr") ? c.correspondence : c.contracts).get(Integer.parseInt(p[1]));
				pdf = TargoBankPdf.document(d.title, Arrays.asList((d.text == null ? "" : d.text).split("\n")));
			}
		} catch (NumberFormatException | IndexOutOfBoundsException e) {
			pdf = null;
		}
		if (pdf == null) {
			ex.notFound();
		} else {
			ex.send(200, "application/pdf", pdf);
		}
	}

	private static String money(BigDecimal v) {
		return TargoBankPdf.amount(v == null ? BigDecimal.ZERO : v) + " EUR";
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
