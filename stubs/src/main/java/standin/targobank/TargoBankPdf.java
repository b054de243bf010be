/* Stand-in for the TargoBank online banking (not reachable here): its post box documents as PDFs,
 * made with PDFBox from the stand-in's data; a card statement has the layout of the bank's card
 * statements (date and masked card account top right, bookings table, "Neuer Saldo:" line). */
package standin.targobank;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.util.Matrix;

import standin.targobank.TargoBankData.Card;
import standin.targobank.TargoBankData.Customer;
import standin.targobank.TargoBankData.Statement;
import standin.targobank.TargoBankData.Transaction;

final class TargoBankPdf {

	private static final DateTimeFormatter SHORT = DateTimeFormatter.ofPattern("dd.MM.yy");
	private static final DateTimeFormatter LONG = DateTimeFormatter.ofPattern("dd. MMMM yyyy", Locale.GERMAN);
	/** A booking takes two lines (9.35 pt each) on the statement. */
	private static final float ROW = 18.7f;

	private TargoBankPdf() {
	}

	static String amount(BigDecimal value) {
		return new DecimalFormat("#,##0.00", new DecimalFormatSymbols(Locale.GERMAN)).format(value);
	}

	static byte[] cardStatement(Customer customer, Card card, Statement st, LocalDate today) throws IOException {
		LocalDate date = today.minusDays(st.daysAgo);
		String account = card.cardAccount.replace(" ", "");
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage(PDRectangle.A4);
			doc.addPage(page);
			try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
				text(cs, 60, 780, 12, "TARGOBANK - Ihre Kreditkartenabrechnung");
				text(cs, 60, 740, 9, customer.name);
				text(cs, 340, 542, 8, "Abrechnungsdatum");
				text(cs, 441, 542, 8, date.format(LONG));
				text(cs, 340, 519, 8, "Kartenkonto");
				text(cs, 441, 519, 8, account.substring(0, 6) + "XXXXXX" + account.substring(12, 16));
				text(cs, 74, 410, 7, "Kauf");
				text(cs, 116.2f, 410, 7, "Buchung");
				text(cs, 163, 410, 7, "Umsatz");
				text(cs, 336, 410, 7, "Betrag EUR");
				float y = 392;
				for (Transaction t : st.bookings) {
					LocalDate booked = today.minusDays(t.daysAgo);
					text(cs, 74, y, 7, (t.purchaseDaysAgo > 0 ? today.minusDays(t.purchaseDaysAgo) : booked).format(SHORT));
					text(cs, 116.2f, y, 7, booked.format(SHORT));
					String desc = (t.text + " " + (t.city == null ? "" : t.city)).trim();
					text(cs, 163, y, 7, desc.length() > 40 ? desc.substring(0, 40) : desc);
					text(cs, 336, y, 7, amount(t.amount));
					y -= ROW;
				}
				text(cs, 74, 142, 8, "Neuer Saldo: " + amount(st.balance));
			}
			return save(doc);
		}
	}

	static byte[] document(String title, List<String> lines) throws IOException {
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage(PDRectangle.A4);
			doc.addPage(page);
			try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
				text(cs, 60, 780, 12, title);
				float y = 740;
				for (String line : lines) {
					text(cs, 60, y, 9, line);
					y -= 12;
				}
			}
			return save(doc);
		}
	}

	private static void text(PDPageContentStream cs, float x, float y, float size, String s) throws IOException {
		cs.beginText();
		cs.setFont(PDType1Font.HELVETICA, size);
		cs.setTextMatrix(Matrix.getTranslateInstance(x, y));
		cs.showText(s == null ? "" : s);
		cs.endText();
	}

	private static byte[] save(PDDocument doc) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.save(out);
		return out.toByteArray();
	}
}
