/* Stand-in for the BCEE (Spuerkeess) S-net web site (not reachable here): the data the stand-in
 * holds, read from its JSON data file. */
package standin.bcee;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class BceeData {

	public List<Customer> customers = new ArrayList<>();

	public static class Customer {
		/** LuxTrust user id */
		public String userId;
		public String password;
		/** The one-time password the customer's token shows. */
		public String otp;
		public String owner;
		public List<Account> accounts = new ArrayList<>();
	}

	public static class Account {
		public String name;
		public String iban;
		public String currency = "EUR";
		public BigDecimal creditLimit = BigDecimal.ZERO;
		public BigDecimal interestRate = BigDecimal.ZERO;
		/** Balance before the first listed transaction. */
		public BigDecimal openingbalance = BigDecimal.ZERO;
		public List<Movement> transactions = new ArrayList<>();
	}

	public static class Movement {
		/** yyyy-MM-dd */
		public String date;
		public String valuta;
		public String description;
		public BigDecimal amount;
		/** Account statement number; none while the movement is not yet booked. */
		public String statement;
		public String type;
		/** Further text lines (up to four). */
		public List<String> text = new ArrayList<>();
	}
}
