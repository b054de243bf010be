/* Stand-in for the TargoBank online banking (not reachable here): the data the stand-in holds,
 * read from its JSON data file. Dates are given as days before today. */
package standin.targobank;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TargoBankData {

	public List<Customer> customers = new ArrayList<>();

	public static class Customer {
		public String login;
		public String password;
		public String name;
		public List<Card> cards = new ArrayList<>();
		/** Post box documents besides the statements. */
		public List<Document> correspondence = new ArrayList<>();
		public List<Document> contracts = new ArrayList<>();
	}

	public static class Card {
		public String cardNumber;
		/** The card account number printed (masked) on the statements. */
		public String cardAccount;
		public BigDecimal balance;
		public BigDecimal limit;
		public BigDecimal available;
		public int nextDueInDays;
		public int lastPaymentDaysAgo;
		/** Transactions not yet on a statement. */
		public List<Transaction> transactions = new ArrayList<>();
		public List<Statement> statements = new ArrayList<>();
	}

	public static class Transaction {
		public int daysAgo;
		/** Statement bookings: date of purchase (days before today); 0 = the booking day. */
		public int purchaseDaysAgo;
		public String text;
		public String city;
		public String country;
		public BigDecimal amount;
		/** Amount in foreign currency, e.g. "12,00 USD"; empty for euro. */
		public String foreign;
	}

	public static class Statement {
		public int daysAgo;
		public BigDecimal balance;
		public List<Transaction> bookings = new ArrayList<>();
	}

	public static class Document {
		public int daysAgo;
		public String title;
		public String text;
	}
}
