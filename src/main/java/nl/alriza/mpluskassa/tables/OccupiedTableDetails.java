/*
 * Details shown for an occupied table: guest count, current course, linked relation, timestamps,
 * flags and money totals. Course and Relation are plain holders nested here, and zero or null
 * means not set.
 */
package nl.alriza.mpluskassa.tables;

import java.math.BigDecimal;
import java.util.Date;

public class OccupiedTableDetails {

    public int numberOfGuests = 0;
    public Course currentCourse = null;
    public Relation relation = null;
    public Date created;
    public Date changed;
    public boolean dishesReady;
    public boolean isVip;
    public BigDecimal totalIncl;
    public BigDecimal totalExcl;
    public BigDecimal prepaid;
    public boolean receiptPrinted;

    public static class Course {
        public int number = 0;
        public String name = null;
        public String abbreviation = null;
    }

    public static class Relation {
        public long relationNumber = 0;
        public String relationName = null;
    }
}
