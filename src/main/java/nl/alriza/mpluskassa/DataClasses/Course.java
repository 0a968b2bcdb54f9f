/*
 * Serializable course record holding a number, name, abbreviation, sequence number and three
 * status flags, each reached through a plain getter and setter. Both constructors assign every
 * field through the setters, so any check later added to a setter also applies during
 * construction. The no-argument constructor gives 0 for the numbers, empty strings for the texts
 * and false for the flags.
 */
package nl.alriza.mpluskassa.DataClasses;

import java.io.Serializable;

public class Course implements Serializable
{
    private static final long serialVersionUID = 0L;
    private int iCourseNumber;
    private String strCourseName;
    private String strCourseAbbreviation;
    private int iSequenceNumber;
    private boolean bIsPresent;
    private boolean bIsRequested;
    private boolean bIsNext;

    public Course()
    {
        setCourseNumber(0);
        setCourseName("");
        setCourseAbbreviation("");
        setSequenceNumber(0);
        setIsPresent(false);
        setIsRequested(false);
        setIsNext(false);
    }

    /**
     * Takes the values in field order; strings are stored as given, including null.
     */
    public Course(int iCourseNumber, String strCourseName, String strCourseAbbreviation, int iSequenceNumber, boolean bIsPresent, boolean bIsRequested, boolean bIsNext)
    {
        setCourseNumber(iCourseNumber);
        setCourseName(strCourseName);
        setCourseAbbreviation(strCourseAbbreviation);
        setSequenceNumber(iSequenceNumber);
        setIsPresent(bIsPresent);
        setIsRequested(bIsRequested);
        setIsNext(bIsNext);
    }

    public int getCourseNumber()
    {
        return iCourseNumber;
    }
    /**
     * Like every setter here, it stores the value without a range or null check.
     */
    public void setCourseNumber(int iCourseNumber)
    {
        this.iCourseNumber = iCourseNumber;
    }
    public String getCourseName()
    {
        return strCourseName;
    }
    public void setCourseName(String strCourseName)
    {
        this.strCourseName = strCourseName;
    }
    public String getCourseAbbreviation()
    {
        return strCourseAbbreviation;
    }
    public void setCourseAbbreviation(String strCourseAbbreviation)
    {
        this.strCourseAbbreviation = strCourseAbbreviation;
    }
    public int getSequenceNumber()
    {
        return iSequenceNumber;
    }
    public void setSequenceNumber(int iSequenceNumber)
    {
        this.iSequenceNumber = iSequenceNumber;
    }
    /**
     * Returns the present flag; it is independent of the requested and next flags, and nothing
     * here keeps the three flags consistent with each other.
     */
    public boolean isPresent()
    {
        return bIsPresent;
    }
    public void setIsPresent(boolean bIsPresent)
    {
        this.bIsPresent = bIsPresent;
    }
    public boolean isRequested()
    {
        return bIsRequested;
    }
    public void setIsRequested(boolean bIsRequested)
    {
        this.bIsRequested = bIsRequested;
    }
    public boolean isNext()
    {
        return bIsNext;
    }
    public void setIsNext(boolean bIsNext)
    {
        this.bIsNext = bIsNext;
    }
}
