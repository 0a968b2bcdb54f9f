/*
 * Holds the state of one table: its number and status, an optional relation number and name, a
 * table name, the guest count, the current course, the incl and excl totals, the prepaid amount
 * and the create and change timestamps. The constructors fill the relation with 0 and empty
 * strings when none is given. A course number of -1 hides the course name and abbreviation behind
 * null getters. Amounts and timestamps are set only through setters, and the class travels only
 * through Java serialization.
 */
package com.alriza.mpluskassa.DataClasses;

import com.alriza.mpluskassa.SoapObjects.TableStatus;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class Table implements Serializable {
	
	private int iNumber;
	/**
	 * Starts at -1 until the full constructor or setNumberOfGuests assigns a count.
	 */
	private int iNumberOfGuests = -1;
	/**
	 * Starts at 1; the value -1 makes getCourseName and getCourseAbbreviation return null.
	 */
	private int iCourseNumber = 1;
	private TableStatus tsTableStatus;
	private long lRelationNumber;
	private String strRelationName;
	private String strTableName;
	private BigDecimal bdTotalInclAmount;
	private BigDecimal bdTotalExclAmount;
	private BigDecimal bdPrepaidAmount;
	/**
	 * Because these default to empty strings, a table whose course number is not -1 reports ""
	 * rather than null until a name and abbreviation are set.
	 */
	private String strCourseName = "";
	private String strCourseAbbreviation = "";
	private Date dtCreateTimestamp;
	private Date dtChangeTimestamp;
	private static final long serialVersionUID 	= 0L;
	
	/**
	 * Default table: number 0, a new OPEN status, relation 0, and empty relation and table names.
	 * Guests and course keep their field defaults, while the totals, prepaid amount and timestamps
	 * stay null.
	 */
	public Table() {
		setNumber(0);
		setTableStatus(new TableStatus(TableStatus.TableStatusTypes.TABLE_STATUS_OPEN));
		setRelationNumber(0);
		setRelationName("");
		setTableName("");
	}
	
	public Table( int iNumber, TableStatus tsTableStatus ) {
		setNumber(iNumber);
		setTableStatus(tsTableStatus);
		setRelationNumber(0);
		setRelationName("");
		setTableName("");
	}

	public Table( int iNumber, TableStatus tsTableStatus, long lRelationNumber, String strRelationName, String strTableName ) {
		setNumber(iNumber);
		setTableStatus(tsTableStatus);
		setRelationNumber(lRelationNumber);
		setRelationName(strRelationName);
		setTableName(strTableName);
	}

	public Table( int iNumber, TableStatus tsTableStatus, long lRelationNumber, String strRelationName, String strTableName, int iNumberOfGuests, int iCourseNumber, String strCourseName, String strCourseAbbreviation ) {
		setNumber(iNumber);
		setTableStatus(tsTableStatus);
		setRelationNumber(lRelationNumber);
		setRelationName(strRelationName);
		setTableName(strTableName);
		setNumberOfGuests(iNumberOfGuests);
		setCourseNumber(iCourseNumber);
		// Example: passing course -1 and "Main" skips both setters, so the fields keep "" and
		// getCourseName() returns null.
		if (iCourseNumber != -1) {		// only 'add' course name and abbreviation if we've got a course number
			setCourseName(strCourseName);
			setCourseAbbreviation(strCourseAbbreviation);
		}
	}

	public int getNumber() {
		return iNumber;
	}

	public void setNumber(int iNumber) {
		this.iNumber = iNumber;
	}

	public int getNumberOfGuests() {
		return iNumberOfGuests;
	}

	public void setNumberOfGuests(int iNumberOfGuests) {
		this.iNumberOfGuests = iNumberOfGuests;
	}

	public int getCourseNumber() {
		return iCourseNumber;
	}

	public void setCourseNumber(int iCourseNumber) {
		this.iCourseNumber = iCourseNumber;
	}
	
	public String getCourseName() {
		// Returns null whenever the course number is -1, whatever name is stored, so calling
		// setCourseName alone does not make the name visible while the number is -1.
		return (iCourseNumber != -1 ? strCourseName : null);
	}

	public void setCourseName(String strCourseName) {
		this.strCourseName = strCourseName;
	}
	
	public String getCourseAbbreviation() {
		return (iCourseNumber != -1 ? strCourseAbbreviation : null);
	}

	public void setCourseAbbreviation(String strCourseAbbreviation) {
		this.strCourseAbbreviation = strCourseAbbreviation;
	}
	
	public TableStatus getTableStatus() {
		return tsTableStatus;
	}

	public void setTableStatus(TableStatus tsTableStatus) {
		this.tsTableStatus = tsTableStatus;
	}

	public long getRelationNumber() {
		return lRelationNumber;
	}

	public void setRelationNumber(long iRelationNumber) {
		this.lRelationNumber = iRelationNumber;
	}
	
	public String getRelationName() {
		return strRelationName;
	}

	public void setRelationName(String strRelationName) {
		this.strRelationName = strRelationName;
	}
	
	public String getTableName() {
		return strTableName;
	}

	public void setTableName(String strTableName) {
		this.strTableName = strTableName;
	}
	
	/**
	 * The timestamps stay null until set, and the setters store the given Date reference itself.
	 */
	public Date getCreateTimestamp() {
		return dtCreateTimestamp;
	}

	public void setCreateTimestamp(Date dtCreateTimestamp) {
		this.dtCreateTimestamp = dtCreateTimestamp;
	}
	
	public Date getChangeTimestamp() {
		return dtChangeTimestamp;
	}

	public void setChangeTimestamp(Date dtChangeTimestamp) {
		this.dtChangeTimestamp = dtChangeTimestamp;
	}

	/**
	 * No constructor assigns the totals or the prepaid amount, so they are null until set and
	 * callers must handle null before doing BigDecimal arithmetic.
	 */
	public BigDecimal getTotalInclAmount() {
		return bdTotalInclAmount;
	}

	public void setTotalInclAmount(BigDecimal bdTotalInclAmount) {
		this.bdTotalInclAmount = bdTotalInclAmount;
	}
	
	public BigDecimal getTotalExclAmount() {
		return bdTotalExclAmount;
	}

	public void setTotalExclAmount(BigDecimal bdTotalExclAmount) {
		this.bdTotalExclAmount = bdTotalExclAmount;
	}

	public BigDecimal getPrepaidAmount() {
		return bdPrepaidAmount;
	}

	public void setPrepaidAmount(BigDecimal bdPrepaidAmount) {
		this.bdPrepaidAmount = bdPrepaidAmount;
	}
}
