/* Stand-in for the Santander online banking (not reachable here): the PDF documents of its post
 * box, made with PDFBox from the stand-in's data. A credit card statement has the layout of the
 * bank's card statements (header block top right, bookings table under the "Buchungs-datum"
 * column head, pay-in account at the foot). */
package standin.santander;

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

import standin.santander.SantanderData.Account;
import standin.santander.SantanderData.Customer;
import standin.santander.SantanderData.Statement;
import standin.santander.SantanderData.Transaction;

final class SantanderPdf {

	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");
	private static final DateTimeFormatter DAY_MONTH = DateTimeFormatter.ofPattern("ddMM");
	/** Column x positions (pt) and row pitch of the bookings table. */
	private static final float X_BOOKED = 33.35f, X_TEXT = 84, X_PURCHASE = 461, X_AMOUNT = 506, X_VALUES = 483;
	private static final float HEAD_Y = 560.5f, FIRST_ROW_Y = 530, ROW = 9.35f;

	private SantanderPdf() {
	}

	static String amount(BigDecimal value) {
		return new DecimalFormat("#,##0.00", new DecimalFormatSymbols(Locale.GERMAN)).format(value);
	}

	/** A card statement; bookings newest first as in the data, amounts negative = debit. */
	static byte[] cardStatement(Customer customer, Account account, Statement st, LocalDate today) throws IOException {
		LocalDate date = today.minusDays(st.daysAgo);
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage(PDRectangle.A4);
			doc.addPage(page);
			try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
				text(cs, 40, 790, 12, "Santander Consumer Bank AG - Kreditkartenabrechnung");
				text(cs, 250, 738, 8, "Kartenkonto");
				text(cs, 356, 738, 8, account.cardNumber.replace(" ", ""));
				text(cs, 250, 712, 8, "Karteninhaber");
				text(cs, 356, 712, 8, customer.name);
				text(cs, 380, 650, 8, "Abrechnungsdatum");
				text(cs, X_VALUES, 650, 8, date.format(DATE));
				text(cs, 380, 618, 8, "Neuer Saldo");
				text(cs, X_VALUES, 618, 8, signed(st.balance));
				text(cs, 380, 596, 8, "Fälliger Betrag");
				text(cs, X_VALUES, 596, 8, amount(st.due));
				text(cs, 380, 576, 8, "Fällig am");
				text(cs, X_VALUES, 576, 8, date.plusDays(st.dueInDays).format(DATE));
				text(cs, X_BOOKED, HEAD_Y, 7, "Buchungs-datum");
				text(cs, X_TEXT, HEAD_Y, 7, "Beschreibung");
				text(cs, X_PURCHASE, HEAD_Y, 7, "Kaufdatum");
				text(cs, X_AMOUNT, HEAD_Y, 7, "Betrag EUR");
				float y = FIRST_ROW_Y;
				for (Transaction t : st.bookings) {
					LocalDate booked = today.minusDays(t.daysAgo);
					text(cs, X_BOOKED, y, 8, booked.format(DAY_MONTH));
					String desc = (t.name + " " + (t.place == null ? "" : t.place)).trim();
					text(cs, X_TEXT, y, 8, desc.length() > 50 ? desc.substring(0, 50) : desc);
					text(cs, X_PURCHASE, y, 8, (t.purchaseDaysAgo > 0 ? today.minusDays(t.purchaseDaysAgo) : booked).format(DAY_MONTH));
					text(cs, X_AMOUNT, y, 8, signed(t.amount));
					y -= ROW;
				}
				y -= 2 * ROW;
				text(cs, X_TEXT, y, 8, "NEUER SALDO IN EURO");
				text(cs, X_AMOUNT, y, 8, signed(st.balance));
				text(cs, 300, 50, 6, "Bitte zahlen Sie auf:");
				text(cs, 413, 50, 6, st.payIban);
				text(cs, 413, 42, 6, st.payBic);
			}
			return save(doc);
		}
	}

	/** A plain document: a title and its lines. */
	static byte[] document(String title, List<String> lines) throws IOException {
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage(PDRectangle.A4);
			doc.addPage(page);
			try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
				text(cs, 40, 790, 12, title);
				float y = 750;
				for (String line : lines) {
					text(cs, 40, y, 9, line);
					y -= 12;
				}
			}
			return save(doc);
		}
	}

	/** Amount without sign, " H" (Haben) after a credit. */
	private static String signed(BigDecimal value) {
		return amount(value.abs()) + (value.signum() > 0 ? " H" : "");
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
