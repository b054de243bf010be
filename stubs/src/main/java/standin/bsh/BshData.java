/* Stand-in for the Schwäbisch Hall web site (not reachable here): the data the stand-in holds,
 * read from its JSON data file. */
package standin.bsh;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class BshData {

	public List<Customer> customers = new ArrayList<>();

	public static class Customer {
		public String username;
		public String password;
		public List<Contract> contracts = new ArrayList<>();
		/** Tax exemption orders; none = the site answers that no order exists. */
		public List<Exemption> exemptions = new ArrayList<>();
		public List<Message> messages = new ArrayList<>();
	}

	public static class Contract {
		public String vtn;
		public String coreid;
		public String contractletter;
		public String contractnumber;
		public String type;
		public int contracttype = 1;
		public int contractphase = 1;
		public String tarif;
		public BigDecimal savesum;
		public String savinginterestrate;
		public String ratingnumber;
		public String bonusamount;
		/** dd.MM.yyyy */
		public String startdate;
		public String grantend;
		public String role;
		public List<String> owners = new ArrayList<>();
		public BigDecimal subsidycharge;
		/** year -> subsidy paid */
		public List<Subsidy> subsidies = new ArrayList<>();
		public String assignmentgoal;
		public BigDecimal suggestedamount;
		/** Balance before the first listed transaction. */
		public BigDecimal openingbalance = BigDecimal.ZERO;
		public List<Booking> transactions = new ArrayList<>();
	}

	public static class Subsidy {
		public int year;
		public BigDecimal amount;
	}

	public static class Booking {
		/** yyyy-MM-dd */
		public String date;
		public String subject;
		public BigDecimal amount;
	}

	public static class Exemption {
		/** core id followed by the contract letter */
		public String coreid;
		public String type;
		public BigDecimal usedamount;
		public BigDecimal anticipatedamount;
		public BigDecimal suggestedamount;
		public BigDecimal tariffamount;
		/** dd.MM.yyyy */
		public String recordedondate;
		public String validfromdate;
	}

	public static class Message {
		public String id;
		/** dd.MM.yyyy */
		public String date;
		public String title;
		/** "text", or "data" for a message with an attachment */
		public String type = "text";
		public String typeName;
		public boolean read;
		public String text;
	}
}
