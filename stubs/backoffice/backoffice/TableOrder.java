// The back-office stand-in's open order on one sub-table: lines (with preparation lines), guests,
// description, relation, prepaid amount. Money in cents, percentages times 100.
package backoffice;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public final class TableOrder {
    public final String orderId;
    public final int orderNumber;
    public final LocalDateTime created = LocalDateTime.now();
    public LocalDateTime changed = created;
    public long employee;
    public int guests = -1;
    public String description = "";
    public long relationNumber;
    public String relationName = "";
    public long prepaid;
    public int changeCounter;
    public boolean receiptPrinted;
    public final List<Line> lines = new ArrayList<>();

    TableOrder(int orderNumber, long employee) {
        this.orderId = String.valueOf(orderNumber);
        this.orderNumber = orderNumber;
        this.employee = employee;
    }

    public long totalIncl() {
        return lines.stream().mapToLong(l -> l.total(l.quantity, false)).sum();
    }

    public long totalExcl() {
        return lines.stream().mapToLong(l -> l.total(l.quantity, true)).sum();
    }

    Line line(String lineId) {
        return lines.stream().filter(l -> l.lineId.equals(lineId)).findFirst().orElse(null);
    }

    void touch() {
        changeCounter++;
        changed = LocalDateTime.now();
    }

    public static final class Line {
        public String lineId = "";
        public long employee;
        public long article;
        public String text = "";
        public BigDecimal quantity = BigDecimal.ONE;
        public long price;
        public long originalPrice;
        public int discountPercentage;
        public long discountAmount;
        public int course;
        public String lineType = "LINE-TYPE-NONE";
        public String priceType = "PRICE-TYPE-ARTICLE";
        public String bpeId = "";
        public int turnoverGroup;
        public int vatCode;
        public int vat;
        /** Quantities are per unit of this line. */
        public final List<Line> preparations = new ArrayList<>();

        /** Total in cents of quantity q of this line, preparations included. */
        public long total(BigDecimal q, boolean excl) {
            BigDecimal t = BigDecimal.valueOf(price).multiply(q);
            t = t.subtract(t.multiply(BigDecimal.valueOf(discountPercentage)).divide(BigDecimal.valueOf(10000)));
            t = t.subtract(BigDecimal.valueOf(discountAmount * q.signum()));
            if (excl)
                t = t.multiply(BigDecimal.valueOf(10000)).divide(BigDecimal.valueOf(10000L + vat), 2, RoundingMode.HALF_UP);
            long cents = t.setScale(0, RoundingMode.HALF_UP).longValue();
            for (Line p : preparations)
                cents += p.total(p.quantity.multiply(q), excl);
            return cents;
        }

        /** A copy holding quantity q under a new line id. */
        Line copy(BigDecimal q, String newId) {
            Line c = new Line();
            c.lineId = newId;
            c.employee = employee;
            c.article = article;
            c.text = text;
            c.quantity = q;
            c.price = price;
            c.originalPrice = originalPrice;
            c.discountPercentage = discountPercentage;
            c.discountAmount = q.compareTo(quantity) == 0 ? discountAmount : 0;
            c.course = course;
            c.lineType = lineType;
            c.priceType = priceType;
            c.bpeId = bpeId;
            c.turnoverGroup = turnoverGroup;
            c.vatCode = vatCode;
            c.vat = vat;
            for (Line p : preparations)
                c.preparations.add(p.copy(p.quantity, newId + "." + c.preparations.size()));
            return c;
        }
    }
}
