/* Stand-in for the Santander online banking (not reachable here): the data the stand-in holds,
 * read from its JSON data file. Dates are given as days before today, so the data stays inside
 * the year the plug-in reads. */
package standin.santander;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SantanderData {

	public List<Customer> customers = new ArrayList<>();

	public static class Customer {
		/** The customer number the plug-in types into the "alias" field. */
		public String login;
		public String password;
		public String name;
		public List<Account> accounts = new ArrayList<>();
		/** Other post box documents, shown as messages. */
		public List<Document> messages = new ArrayList<>();
	}

	public static class Account {
		/** "giro" or "card". */
		public String type;
		public String iban;
		public String cardNumber;
		public BigDecimal balance;
		/** Credit card: limit, available amount, product name, next dates (days from today). */
		public BigDecimal limit;
		public BigDecimal available;
		public String product;
		public int nextDebitInDays;
		public int nextBillInDays;
		/** Giro: booked transactions; credit card: the ones not yet on a statement. */
		public List<Transaction> transactions = new ArrayList<>();
		public List<Statement> statements = new ArrayList<>();
	}

	public static class Transaction {
		public int daysAgo;
		/** Credit card: date of purchase (days before today); 0 = the booking day. */
		public int purchaseDaysAgo;
		public String art;
		public String name;
		public String text;
		public String place;
		public BigDecimal amount;
		public String currency = "EUR";
	}

	public static class Statement {
		public int daysAgo;
		/** Credit card statement: balance (negative = owed), amount the bank debits, due in days. */
		public BigDecimal balance;
		public BigDecimal due;
		public int dueInDays;
		/** Account the due amount is paid into. */
		public String payIban;
		public String payBic;
		public List<Transaction> bookings = new ArrayList<>();
	}

	public static class Document {
		public int daysAgo;
		public String title;
		public String text;
	}
}
