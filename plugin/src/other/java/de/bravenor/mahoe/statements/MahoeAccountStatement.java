package de.bravenor.mahoe.statements;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Meta data for one statement PDF. Only createDate is required; year and number are derived from
 * it unless set.
 */
public class MahoeAccountStatement {

    /**
     * the date, when the sheet was created
     */
    private Date createDate;

    /** the name of the account statement */
    private String name1;

    /** the name of the account statement */
    private String name2;

    /** the name of the account statement */
    private String name3;

    /**
     * the year for the sheet
     */
    private Integer year;

    /**
     * the comment for the sheet
     */
    private String comment;

    /**
     * the number for the sheet
     */
    private Integer number;

    /**
     * createDate stays null here, so isComplete is false until setCreateDate is called.
     */
    public MahoeAccountStatement() {
        // Nothing to do
    }

    public MahoeAccountStatement(Date createDate) {
        this(createDate, null, null, null, null);
    }

    public MahoeAccountStatement(Date createDate, String name1) {
        this(createDate, name1, null, null, null);
    }

    public MahoeAccountStatement(Date createDate, String name1, String name2) {
        this(createDate, name1, name2, null, null);
    }

    public MahoeAccountStatement(Date createDate, String name1, String name2, String name3) {
        this(createDate, name1, name2, name3, null);
    }

    public MahoeAccountStatement(Date createDate, String name1, String name2, String name3, String comment) {
        this.createDate = createDate;
        this.name1 = name1;
        this.name2 = name2;
        this.name3 = name3;
        this.comment = comment;
    }

    /**
     * @return Returns the comment.
     */
    public String getComment() {
        return comment;
    }

    /**
     * @return Returns the createDate.
     */
    public Date getCreateDate() {
        return createDate;
    }

    /**
     * @return Returns the name1.
     */
    public String getName1() {
        return name1;
    }

    /**
     * @return Returns the name2.
     */
    public String getName2() {
        return name2;
    }

    /**
     * @return Returns the name3.
     */
    public String getName3() {
        return name3;
    }

    /**
     * @return true, if the PDF object contains enough information to persist it in the
     *         Jameica database.
     */
    public boolean isComplete() {
        return createDate != null;
    }

    /**
     * @param comment The comment to set.
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * @param createDate The createDate to set.
     */
    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    /**
     * @param name1 The name1 to set.
     */
    public void setName1(String name1) {
        this.name1 = name1;
    }

    /**
     * @param name2 The name2 to set.
     */
    public void setName2(String name2) {
        this.name2 = name2;
    }

    /**
     * @param name3 The name3 to set.
     */
    public void setName3(String name3) {
        this.name3 = name3;
    }

    /**
     * @return the year
     */
    public Integer getYear() {
        // When no year is set, createDate must not be null, because the calendar needs a date to
        // read from.
        Integer accYear = year;
        if (year == null) {
            // get the year out of the created date,
            // if no other year is set.
            Calendar cal = new GregorianCalendar();
            cal.setTime(getCreateDate());
            // The year is taken in the default time zone.
            accYear = cal.get(Calendar.YEAR);
        }
        return accYear;
    }

    /**
     * @param year the year to set
     */
    public void setYear(Integer year) {
        this.year = year;
    }

    /**
     * @return the number
     */
    public Integer getNumber() {
        Integer accNumber = number;
        if (accNumber == null) {
            // get the number out of the created date,
            // if no other number is set.
            Calendar cal = new GregorianCalendar();
            cal.setTime(getCreateDate());
            // Calendar.MONTH is zero-based, so a March create date yields 2 + 1 = 3.
            accNumber = cal.get(Calendar.MONTH) + 1;
        }
        return accNumber;
    }

    /**
     * @param number the number to set
     */
    public void setNumber(Integer number) {
        // Setting null brings back the month derived from createDate.
        this.number = number;
    }

}
