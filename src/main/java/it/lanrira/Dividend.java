/*
 * Holds one serializable dividend: its date and its amount per share.
 */
package it.lanrira;

import it.lanrira.utils.DataUtils;

import java.io.Serializable;
import java.util.Date;

public class Dividend implements Serializable {

    private static final long serialVersionUID = 1L;

    public Date dividendDate;
    public Double dividendPerShare;

    public Dividend() {
    }

    /**
     * If either argument is null, both fields stay null. DividendCollection.add rejects such a
     * record. The amount is parsed with DataUtils.safeParseDouble.
     */
    public Dividend(Date date, String dividend) {
        if (date == null || dividend == null) return;
        this.dividendDate = date;
        this.dividendPerShare = DataUtils.safeParseDouble(dividend);
    }

    /**
     * The copy shares the same Date object as the original.
     */
    @Override
    public Dividend clone() {
        Dividend result = new Dividend();

        result.dividendDate = this.dividendDate;
        result.dividendPerShare = this.dividendPerShare;

        return result;
    }

}
