/* Stand-in for the Bank of Scotland online banking (not reachable here): the data the stand-in
 * holds, read from its JSON data file. Dates are given as days before today. */
package standin.bos;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class BosData {

	public List<Customer> customers = new ArrayList<>();

	public static class Customer {
		/** The 10-character user name. */
		public String login;
		public String password;
		public String name;
		public List<Account> accounts = new ArrayList<>();
	}

	public static class Account {
		public String iban;
		public String bic = "BOFSDEF1XXX";
		public BigDecimal balance;
		/** e.g. "1,10 %" */
		public String interestRate;
		public BigDecimal interestToDate;
		public List<Transaction> transactions = new ArrayList<>();
		public List<Statement> statements = new ArrayList<>();
	}

	public static class Transaction {
		public int daysAgo;
		/** Value date, days before today; 0 = the booking day. */
		public int valutaDaysAgo;
		public String type;
		public String text;
		public BigDecimal amount;
	}

	public static class Statement {
		/** Last day the statement covers; its year and this number name the statement. */
		public int daysAgo;
		public int number;
		public BigDecimal balance;
	}
}
