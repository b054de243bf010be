/* Stand-in for the Santander online banking (meine.santander.de, not reachable here): login with
 * customer number and PIN, the financial overview, per account the movements with balance, card
 * details and the transactions month by month ("load more"), the post box with the statements
 * as PDFs and the other documents, and logout; all built from the customers in its data file.
 * The views of a page are switched by the URL fragment (#/global-position, #/movements,
 * #/postbox) through CSS :target, so a fragment change shows its view at once. */
package standin.santander;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import standin.santander.SantanderData.Account;
import standin.santander.SantanderData.Customer;
import standin.santander.SantanderData.Document;
import standin.santander.SantanderData.Statement;
import standin.santander.SantanderData.Transaction;
import standin.web.DataFile;
import standin.web.Exchange;
import standin.web.Site;

public class SantanderSite extends Site<String> {

	public static final String HOST = "meine.santander.de";
	private static final String[] MONTHS = { "Januar", "Februar", "März", "April", "Mai", "Juni", "Juli", "August",
			"September", "Oktober", "November", "Dezember" };
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");
	private static final String LOGOUT = "<a class=\"loggedInHeader__logoutButton___1sduq\" href=\"/olb/logout\">Abmelden</a>";

	private final DataFile<SantanderData> data;

	/** dataFile null: the built-in data /standin/santander.json. */
	public SantanderSite(File dataFile) {
		data = new DataFile<>(SantanderData.class, dataFile, "/standin/santander.json");
	}

	@Override
	public List<String> hosts() {
		return Arrays.asList(HOST);
	}

	@Override
	protected String sessionCookie() {
		return "OLBSESSION";
	}

	@Override
	public void handle(Exchange ex) throws IOException {
		String path = ex.path();
		if (!path.startsWith("/olb")) {
			ex.notFound();
			return;
		}
		synchronized (data) {
			Customer customer = customer(session(ex));
			if (path.equals("/olb/login") && "POST".equals(ex.method())) {
				Customer c = customer(ex.param("alias"));
				if (c != null && c.password.equals(ex.param("password2"))) {
					startSession(ex, c.login);
					ex.redirect("/olb#/");
				} else {
					ex.html(loginPage(true));
				}
			} else if (path.equals("/olb/logout")) {
				endSession(ex);
				ex.html(page("<p>Sie haben sich erfolgreich abgemeldet.</p><a href=\"/olb\">Zum Login</a>"));
			} else if (customer == null) {
				ex.html(loginPage(false));
			} else if (path.equals("/olb/document")) {
				document(ex, customer, ex.param("id"));
			} else {
				ex.html(bankingPage(customer, ex.param("account")));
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

	private static String page(String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Santander Online Banking</title><style>"
				+ ".view{display:none}.view:target,.view:has(:target){display:block}.hidden{display:none}"
				+ "#usercentrics-root{position:fixed;bottom:0;right:0}</style></head><body>" + body + "</body></html>";
	}

	private static String loginPage(boolean failed) {
		return page("<h1>Login</h1><form method=\"post\" action=\"/olb/login\">"
				+ (failed ? "<div class=\"formMessage__formMessage___1nrJ8\">Ihr Login war nicht erfolgreich. Bitte prüfen Sie Ihre Eingaben.</div>" : "")
				+ "<label>Anmeldename <input id=\"alias\" name=\"alias\" type=\"text\"></label>"
				+ "<label>PIN <input id=\"password2\" name=\"password2\" type=\"password\"></label>"
				+ "<button type=\"submit\">Einloggen</button></form>"
				+ "<div id=\"usercentrics-root\"></div><script>(function(){var r=document.getElementById('usercentrics-root');"
				+ "var s=r.attachShadow({mode:'open'});var d=document.createElement('div');"
				+ "d.innerHTML='Wir verwenden Cookies. <button data-testid=\"uc-accept-all-button\">Alle akzeptieren</button>';"
				+ "d.querySelector('button').onclick=function(){r.remove();};s.appendChild(d);})();</script>");
	}

	private String bankingPage(Customer c, String accountIndex) {
		StringBuilder b = new StringBuilder("<header>").append(LOGOUT).append("</header>");
		b.append("<section class=\"view\" id=\"/global-position\"><a id=\"/\"></a><h1>Finanzübersicht</h1>")
				.append("<div class=\"globalPosition__fixedContainer___EM8Do\"><ul class=\"accounts\">");
		for (int i = 0; i < c.accounts.size(); i++) {
			Account a = c.accounts.get(i);
			b.append("<li><span onclick=\"location.href='/olb/account?account=").append(i).append("#/movements'\">")
					.append(esc(number(a))).append("</span> <b>").append(money(a.balance)).append("</b></li>");
		}
		b.append("</ul></div></section>");
		if (accountIndex != null && accountIndex.matches("\\d+") && Integer.parseInt(accountIndex) < c.accounts.size()) {
			movements(b, c.accounts.get(Integer.parseInt(accountIndex)));
		}
		postbox(b, c);
		b.append("<script>document.addEventListener('click',function(e){"
				+ "var m=e.target.closest('.momentsOverview__loadMoreBtn___2gLGP');"
				+ "if(m){var t=m.parentNode.querySelector('template');if(t){m.before(t.content);t.remove();}"
				+ "if(!m.parentNode.querySelector('template'))m.remove();return;}"
				+ "var i=e.target.closest('.cardsListItem__wrapper___25_YU');"
				+ "if(i){i.querySelector('.cardsListItem__details___3I1PM').classList.toggle('hidden');return;}"
				+ "if(e.target.closest('.movementsHeader__detailsButton___3I8RQ'))document.getElementById('details').classList.remove('hidden');"
				+ "if(e.target.closest('.accountDetail__btnClose___1bmVr'))document.getElementById('details').classList.add('hidden');"
				+ "});</script>");
		return page(b.toString());
	}

	private static String number(Account a) {
		return isCard(a) ? a.cardNumber : a.iban.replaceAll("(.{4})", "$1 ").trim();
	}

	private static boolean isCard(Account a) {
		return "card".equals(a.type);
	}

	private void movements(StringBuilder b, Account a) {
		LocalDate today = LocalDate.now();
		b.append("<section class=\"view\" id=\"/movements\"><h2>").append(esc(number(a))).append("</h2>")
				.append("<div class=\"movementsHeader__amount___3mn8V\">").append(money(a.balance)).append("</div>")
				.append("<button class=\"movementsHeader__detailsButton___3I8RQ\">Details</button>");
		if (isCard(a)) {
			b.append("<div class=\"cardsList__showDk___26bSQ\">Verfügbarer Betrag: ").append(money(a.available)).append("</div>");
			LocalDate last = a.transactions.stream().map(t -> today.minusDays(t.daysAgo)).max(Comparator.naturalOrder()).orElse(today);
			b.append("<div id=\"details\" class=\"hidden\"><h3 class=\"accountDetail__accountDetailsTitle___LBAi4\">Kartendetails</h3>")
					.append("<div class=\"accountDetail__listContainer___1r3NZ\">")
					.append(pair("Dispokredit:", money(a.limit))).append(pair("Letzte Buchung", last.format(DATE)))
					.append(pair("Fälligkeit nächste Lastschrift", today.plusDays(a.nextDebitInDays).format(DATE)))
					.append(pair("Nächste Kreditkartenabrechnung", today.plusDays(a.nextBillInDays).format(DATE)))
					.append(pair("Santander Produktbezeichnung:", esc(a.product)))
					.append("</div><button class=\"accountDetail__btnClose___1bmVr\">Schließen</button></div>");
		}
		// one list per month, newest first; the current month is shown, older ones come with "load more"
		TreeMap<String, List<Transaction>> months = new TreeMap<>(Comparator.reverseOrder());
		for (Transaction t : a.transactions) {
			months.computeIfAbsent(today.minusDays(t.daysAgo).toString().substring(0, 7), k -> new ArrayList<>()).add(t);
		}
		b.append(isCard(a) ? "<div class=\"globalPosition__accountDetailWp___1Gx4Z\">" : "<div class=\"accountsListItem__listContainer___11bYm\">");
		boolean first = true;
		for (List<Transaction> month : months.values()) {
			b.append(first ? "" : "<template>").append("<ul>");
			TreeMap<Integer, List<Transaction>> days = new TreeMap<>();
			for (Transaction t : month) {
				days.computeIfAbsent(t.daysAgo, k -> new ArrayList<>()).add(t);
			}
			for (Map.Entry<Integer, List<Transaction>> day : days.entrySet()) {
				LocalDate d = today.minusDays(day.getKey());
				b.append("<li><div>").append(MONTHS[d.getMonthValue() - 1]).append("</div><div>").append(d.getDayOfMonth()).append("</div>");
				for (Transaction t : day.getValue()) {
					transaction(b, a, t, d);
				}
				b.append("</li>");
			}
			b.append("</ul>").append(first ? "" : "</template>");
			first = false;
		}
		if (months.size() > 1) {
			b.append("<button class=\"momentsOverview__loadMoreBtn___2gLGP\">Weitere Umsätze laden</button>");
		}
		b.append("</div></section>");
	}

	private static void transaction(StringBuilder b, Account a, Transaction t, LocalDate d) {
		String amount = money(t.amount).replace(" ", "");
		if (isCard(a)) {
			LocalDate purchase = t.purchaseDaysAgo > 0 ? LocalDate.now().minusDays(t.purchaseDaysAgo) : d;
			b.append("<div class=\"cardsListItem__wrapper___25_YU\"><div>").append(esc(t.name)).append("</div><div>")
					.append(esc(t.art)).append("</div><div>").append(amount).append("</div>")
					.append("<div class=\"cardsListItem__details___3I1PM hidden\">").append(p("Datum:")).append(p(purchase.format(DATE)))
					.append(p("Ort:")).append(p(esc(t.place))).append(p("Kreditkartennummer:")).append(p(esc(mask(a.cardNumber))))
					.append(p("Währung:")).append(p(esc(t.currency))).append(p("Betrag in ausländischer Währung:")).append(p("-"))
					.append(p("Wechselkurs:")).append(p("-")).append("</div></div>");
		} else {
			b.append("<div class=\"accountsListItem__listItemWrapper___1rl7c\"><div>").append(esc(t.art)).append("</div><div>")
					.append(esc(t.name)).append("</div><div>").append(amount).append("</div><div>").append(esc(t.text))
					.append("</div></div>");
		}
	}

	/** The post box: documents grouped by date, newest first; "id" of a document: account.statement or m.message. */
	private void postbox(StringBuilder b, Customer c) {
		TreeMap<Integer, List<String[]>> byDay = new TreeMap<>();
		for (int i = 0; i < c.accounts.size(); i++) {
			Account a = c.accounts.get(i);
			for (int j = 0; j < a.statements.size(); j++) {
				byDay.computeIfAbsent(a.statements.get(j).daysAgo, k -> new ArrayList<>())
						.add(new String[] { i + "." + j, "Kartenabrechnung", number(a) });
			}
		}
		for (int i = 0; i < c.messages.size(); i++) {
			Document m = c.messages.get(i);
			byDay.computeIfAbsent(m.daysAgo, k -> new ArrayList<>()).add(new String[] { "m." + i, "Mitteilung", m.title });
		}
		b.append("<section class=\"view\" id=\"/postbox\"><div class=\"postboxHeader__wrapper___2Z-IH\"><h2>Postfach</h2></div>");
		for (Map.Entry<Integer, List<String[]>> day : byDay.entrySet()) {
			LocalDate d = LocalDate.now().minusDays(day.getKey());
			b.append("<div class=\"postboxDateWrapper__wrapper___1kfAU\"><div>").append(MONTHS[d.getMonthValue() - 1])
					.append("</div><div>").append(d.getDayOfMonth()).append("</div>");
			for (String[] doc : day.getValue()) {
				b.append("<a class=\"postboxItem__wrapper___1MVii\" style=\"display:block\" download=\"").append(doc[1]).append('_')
						.append(d).append(".pdf\" href=\"/olb/document?id=").append(doc[0]).append("\"><div>").append(doc[1]).append("</div><div>").append(esc(doc[2])).append("</div></a>");
			}
			b.append("</div>");
		}
		b.append("</section>");
	}

	private void document(Exchange ex, Customer c, String id) throws IOException {
		String[] parts = id == null ? new String[0] : id.split("\\.");
		byte[] pdf = null;
		try {
			if (parts.length == 2 && parts[0].equals("m")) {
				Document m = c.messages.get(Integer.parseInt(parts[1]));
				pdf = SantanderPdf.document(m.title, Arrays.asList(m.text.split("\n")));
			} else if (parts.length == 2) {
				Account a = c.accounts.get(Integer.parseInt(parts[0]));
				Statement st = a.statements.get(Integer.parseInt(parts[1]));
				pdf = isCard(a) ? SantanderPdf.cardStatement(c, a, st, LocalDate.now()) : giroStatement(c, a, st);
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

	private static byte[] giroStatement(Customer c, Account a, Statement st) throws IOException {
		LocalDate date = LocalDate.now().minusDays(st.daysAgo);
		List<String> lines = new ArrayList<>(Arrays.asList(c.name, "IBAN " + number(a), "Auszug vom " + date.format(DATE), ""));
		for (Transaction t : st.bookings) {
			lines.add(LocalDate.now().minusDays(t.daysAgo).format(DATE) + "  " + t.name + "  " + t.text + "  " + money(t.amount));
		}
		lines.add("");
		lines.add("Neuer Saldo " + money(st.balance));
		return SantanderPdf.document("Kontoauszug", lines);
	}

	private static String pair(String label, String value) {
		return p(label) + p(value);
	}

	private static String p(String s) {
		return "<p>" + s + "</p>";
	}

	private static String mask(String card) {
		String n = card.replace(" ", "");
		return n.substring(0, 4) + " **** **** " + n.substring(n.length() - 4);
	}

	private static String money(BigDecimal v) {
		return SantanderPdf.amount(v == null ? BigDecimal.ZERO : v) + " €";
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
