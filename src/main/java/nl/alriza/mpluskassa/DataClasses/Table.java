/*
 * Holds one table's number, status, relation, name, guest count, course details, timestamps and
 * amounts as a serializable, mutable bean. Every constructor goes through the setters, so each
 * instance starts with a status and with non-null relation and table name strings. A course number
 * of -1 means no course, and while it holds the course getters return null whatever strings are
 * stored. Nothing is validated or calculated here: timestamps and amounts stay null until their
 * setters are called.
 */
package nl.alriza.mpluskassa.DataClasses;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import nl.alriza.mpluskassa.SoapObjects.TableStatus;

@Deprecated
public class Table implements Serializable {

    /**
     * Kept fixed at 0, so serialized instances still load after field changes unless Java's own
     * compatibility rules for the changed fields reject them.
     */
    private static final long serialVersionUID = 0L;

    private int iNumber;
    /**
     * Starts at -1, and only the nine-argument constructor or the setter replaces it; the other
     * constructors leave it at -1.
     */
    private int iNumberOfGuests = -1;
    /**
     * Defaults to 1 rather than -1, so the course getters return the empty-string defaults instead
     * of null when no course was given.
     */
    private int iCourseNumber = 1;
    private String strCourseName = "";
    private String strCourseAbbreviation = "";
    private TableStatus tsTableStatus;
    private long lRelationNumber;
    private String strRelationName;
    private String strTableName;
    private Date dtCreateTimestamp;
    private Date dtChangeTimestamp;
    private BigDecimal bdTotalInclAmount;
    private BigDecimal bdTotalExclAmount;
    private BigDecimal bdPrepaidAmount;


    /**
     * Gives number 0, an open status, relation 0 and empty relation and table names; guest count
     * and course keep their field defaults.
     */
    public Table(){
        this.setNumber(0);
        this.setTableStatus(new TableStatus(TableStatus.TableStatusTypes.TABLE_STATUS_OPEN));
        this.setRelationNumber(0);
        this.setRelationName("");
        this.setTableName("");
    }

    /**
     * Only the number and status vary here; the relation is reset to 0 with empty names so the
     * getters never return null for them.
     */
    public Table(int iNumber, TableStatus tsTableStatus){
        this.setNumber(iNumber);
        this.setTableStatus(tsTableStatus);
        this.setRelationNumber(0);
        this.setRelationName("");
        this.setTableName("");
    }

    public Table(int iNumber, TableStatus tsTableStatus, long iRelationNumber, String strRelationName, String strTableName){
        this.setNumber(iNumber);
        this.setTableStatus(tsTableStatus);
        this.setRelationNumber(iRelationNumber);
        this.setRelationName(strRelationName);
        this.setTableName(strTableName);
    }

    /**
     * With iCourseNumber -1 and a course name such as "Starter", the name is not stored, the ""
     * default remains, and getCourseName returns null.
     */
    public Table(int iNumber, TableStatus tsTableStatus, long iRelationNumber, String strRelationName, String strTableName, int iNumberOfGuests, int iCourseNumber, String strCourseName, String strCourseAbbreviation){
        this.setNumber(iNumber);
        this.setTableStatus(tsTableStatus);
        this.setRelationNumber(iRelationNumber);
        this.setRelationName(strRelationName);
        this.setTableName(strTableName);
        this.setNumberOfGuests(iNumberOfGuests);
        this.setCourseNumber(iCourseNumber);
        // don't set the course name or abbreviation if no_course
        if(iCourseNumber != -1){
            this.setCourseName(strCourseName);
            this.setCourseAbbreviation(strCourseAbbreviation);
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

    /**
     * The check reads the current course number, so a later setCourseNumber(-1) hides a stored
     * name, and setting any other value shows it again.
     */
    public String getCourseName() {
        // return null if no_course
        return iCourseNumber != -1 ? strCourseName : null;
    }

    public void setCourseName(String strCourseName) {
        this.strCourseName = strCourseName;
    }

    /**
     * Follows the same rule as getCourseName, so the name and abbreviation are hidden or shown
     * together.
     */
    public String getCourseAbbreviation() {
        // return null if no_course
        return iCourseNumber != -1 ? strCourseAbbreviation : null;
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

    /**
     * The parameter has an i prefix but is a long, so relation numbers above the int range are
     * kept.
     */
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
     * No constructor sets either timestamp, so callers must handle null until a setter runs.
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
     * The inclusive, exclusive and prepaid amounts are stored separately, and none is derived from
     * or checked against another.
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
