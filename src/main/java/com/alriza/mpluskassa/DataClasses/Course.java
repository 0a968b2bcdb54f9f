/*
 * Serializable holder for a course: number, name, abbreviation, sequence number and three flags,
 * with plain accessors. Both constructors assign every field through the setters, which store
 * values unchecked.
 */
package com.alriza.mpluskassa.DataClasses;

import java.io.Serializable;

public class Course implements Serializable {
    private static final long serialVersionUID = 0;

    private int iCourseNumber;
    private String strCourseName;
    private String strCourseAbbreviation;
    /**
     * Kept separately from iCourseNumber; nothing here derives one from the other.
     */
    private int iSequenceNumber;
    /**
     * The three flags are independent; any combination, including all true, can be stored.
     */
    private boolean bIsPresent;
    private boolean bIsRequested;
    private boolean bIsNext;

    /**
     * Defaults use empty strings, so name and abbreviation are non-null until a setter stores
     * null; numbers start at 0 and flags at false.
     */
    public Course() {
        setCourseNumber(0);
        setCourseName("");
        setCourseAbbreviation("");
        setSequenceNumber(0);
        setIsPresent(false);
        setIsRequested(false);
        setIsNext(false);
    }

    /**
     * Arguments are stored as passed, null strings included, with no range or consistency checks.
     */
    public Course(int iCourseNumber,
                  String strCourseName,
                  String strCourseAbbreviation,
                  int iSequenceNumber,
                  boolean bIsPresent,
                  boolean bIsRequested,
                  boolean bIsNext) {
        setCourseNumber(iCourseNumber);
        setCourseName(strCourseName);
        setCourseAbbreviation(strCourseAbbreviation);
        setSequenceNumber(iSequenceNumber);
        setIsPresent(bIsPresent);
        setIsRequested(bIsRequested);
        setIsNext(bIsNext);
    }

    public int getCourseNumber() {
        return iCourseNumber;
    }

    public void setCourseNumber(int iCourseNumber) {
        this.iCourseNumber = iCourseNumber;
    }

    public String getCourseName() {
        return strCourseName;
    }

    public void setCourseName(String strCourseName) {
        this.strCourseName = strCourseName;
    }

    public String getCourseAbbreviation() {
        return strCourseAbbreviation;
    }

    public void setCourseAbbreviation(String strCourseAbbreviation) {
        this.strCourseAbbreviation = strCourseAbbreviation;
    }

    public int getSequenceNumber() {
        return iSequenceNumber;
    }

    public void setSequenceNumber(int iSequenceNumber) {
        this.iSequenceNumber = iSequenceNumber;
    }

    public boolean isPresent() {
        return bIsPresent;
    }

    public void setIsPresent(boolean bIsPresent) {
        this.bIsPresent = bIsPresent;
    }

    public boolean isRequested() {
        return bIsRequested;
    }

    public void setIsRequested(boolean bIsRequested) {
        this.bIsRequested = bIsRequested;
    }

    public boolean isNext() {
        return bIsNext;
    }

    public void setIsNext(boolean isNext) {
        this.bIsNext = isNext;
    }
}
