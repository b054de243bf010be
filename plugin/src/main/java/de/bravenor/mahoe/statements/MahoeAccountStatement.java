package de.bravenor.mahoe.statements;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Metadata for one account statement. Year and number come from createDate unless they are set
 * explicitly.
 */
public class MahoeAccountStatement {
	
	/** Date bank account statement was created */
	private Date createDate;

	/** First information field */
	private String name1;
	
	/** Second information field */
	private String name2;
	
	/** Third information field */
	private String name3;
	
	/** Comment field */
	private String comment;
	
	/** Optional value used to override year in account statement */
	private Integer year;
	
	/** Optional value to differ between account statements within a year */ 
	private Integer number;

	/** Empty constructor */
	public MahoeAccountStatement() {
		
	}
	
	/**
	 * Constructor only for creation date.
	 * 
	 * @param createDate {@link Date} Date of account statement.
	 */
	public MahoeAccountStatement(final Date createDate) {
		// No constructor sets year or number; use the setters for those.
		this(createDate, null, null, null, null);
	}
	
	/**
	 * Constructor with minimal parameters
	 * 
	 * @param createDate {@link Date} Date of account statement.
	 * @param name1 {@link String} First informational field.
	 */
	public MahoeAccountStatement(final Date createDate, final String name1) {
		this(createDate, name1, null, null, null);
	}
	
	/**
	 * Constructor with more parameters
	 * 
	 * @param createDate {@link Date} Date of account statement.
	 * @param name1 {@link String} First informational field.
	 * @param name2 {@link String} Second informational field.
	 */
	public MahoeAccountStatement(final Date createDate, final String name1, final String name2) {
		this(createDate, name1, name2, null, null);
	}
	
	/**
	 * Constructor with more parameters
	 * 
	 * @param createDate {@link Date} Date of account statement.
	 * @param name1 {@link String} First informational field.
	 * @param name2 {@link String} Second informational field.
	 * @param name3 {@link String} Third informational field.
	 */
	public MahoeAccountStatement(final Date createDate, final String name1, final String name2, final String name3) {
		this(createDate, name1, name2, name3, null);
	}
	
	/**
	 * Constructor with full set of parameters
	 * 
	 * @param createDate {@link Date} Date of account statement.
	 * @param name1 {@link String} First informational field.
	 * @param name2 {@link String} Second informational field.
	 * @param name3 {@link String} Third informational field.
	 * @param comment {@link String} Comment field.
	 */
	public MahoeAccountStatement(final Date createDate, final String name1, final String name2, final String name3, final String comment) {
		this.createDate = createDate;
		this.name1 = name1;
		this.name2 = name2;
		this.name3 = name3;
		this.comment = comment;
	}
	
	public String getComment() {
		return comment;
	}

	/**
	 * Returns the bank account statements creation date.
	 * 
	 * @return {@link Date}
	 */
	public Date getCreateDate() {
		return this.createDate;
	}

	/** Returns name1 */
	public String getName1() {
		return name1;
	}
	
	/** Returns name2 */
	public String getName2() {
		return name2;
	}
	
	/** Returns name3 */
	public String getName3() {
		return name3;
	}
	
	/**
	 * Returns the number of the bank account statement. When not manually set
	 * the month (1-12) of the creation date will be returned.
	 * 
	 * @return {@link Integer}
	 */
	public Integer getNumber() {
		// Needs a non-null createDate, so call it only when isComplete() is true. Calendar.MONTH
		// is zero-based, so March yields 2 and the method returns 3. Uses the default time zone.
		Integer accNumber = number;
		if (accNumber == null) {
			Calendar cal = new GregorianCalendar();
			cal.setTime(this.getCreateDate());
			accNumber = cal.get(Calendar.MONTH) + 1;
		}
		return accNumber;
	}

	/**
	 * Returns the year of the bank account statement. When not manually set
	 * the year of the creation date will be returned.
	 * 
	 * @return {@link Integer}
	 */
	public Integer getYear() {
		// Derived in the default time zone, so a createDate near midnight at year end can land in
		// either year.
		Integer accYear = year;
		if (this.year == null) {
			Calendar cal = new GregorianCalendar();
			cal.setTime(this.getCreateDate());
			accYear = cal.get(Calendar.YEAR);
		}
		return accYear;
	}

	/** Returns true when all required fields in bank account statement are set. */
	public boolean isComplete() {
		// Only createDate is required; names and comment may stay null.
		return (this.createDate != null);
	}
	
	/** Setter for comment */
	public void setComment(final String comment) {
		this.comment = comment;
	}
	
	/** Setter for createDate */
	public void setCreateDate(final Date createDate) {
		this.createDate = createDate;
	}
	
	/** Setter for name1 */
	public void setName1(final String name1) {
		this.name1 = name1;
	}
	
	/** Setter for name2 */
	public void setName2(final String name2) {
		this.name2 = name2;
	}
	
	/** Setter for name3 */
	public void setName3(final String name3) {
		this.name3 = name3;
	}
	
	/** Setter for number */
	public void setNumber(final Integer number) {
		// Passing null restores the month derived from createDate.
		this.number = number;
	}

	/** Setter for year */
	public void setYear(final Integer year) {
		// Passing null restores the year derived from createDate.
		this.year = year;
	}
}
