/*
 * Stores dividends sorted by date, with at most one entry per exact date. It also sums the amounts
 * per month or per year of a given date. clone copies every Dividend, while cloneShallow puts the
 * same Dividend objects into a new collection.
 */
package it.lanrira;

import it.lanrira.utils.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

public class DividendCollection implements Iterable<Dividend>, Serializable {

    private static final long serialVersionUID = 1L;

    public ArrayList<Dividend> dividendList;

    public DividendCollection() {
        dividendList = new ArrayList<Dividend>();
    }

    /**
     * Sorts in ascending date order, with null dates first. add already rejects null dates, but
     * the list is public.
     */
    private void sortList() {
        if (dividendList == null || dividendList.size() == 0) return;

        Collections.sort(dividendList, new Comparator<Dividend>() {
            @Override
            public int compare(Dividend o1, Dividend o2) {
                if(o1.dividendDate == null && o2.dividendDate == null) {
                    return 0;
                }
                if(o1.dividendDate == null && o2.dividendDate != null) {
                    return -1;
                }
                if(o1.dividendDate != null && o2.dividendDate == null) {
                    return 1;
                }
                return o1.dividendDate.compareTo(o2.dividendDate);
            }
        });
    }

    /**
     * A dividend missing its date or amount is dropped. So is one whose date equals an existing
     * entry, which keeps the first. The whole list is re-sorted after each insertion.
     */
    public void add(Dividend dividend) {
        if (dividend == null || dividend.dividendDate == null || dividend.dividendPerShare == null)
            return;
        Dividend current = this.get(dividend.dividendDate);
        if (current == null) {
            dividendList.add(dividend);
            sortList();
        }
    }

    public void clear() {
        if (dividendList != null)
            dividendList.clear();
    }

    public DividendCollection cloneShallow() {
        DividendCollection result = new DividendCollection();

        if (dividendList != null && dividendList.size() > 0) {
            for (Dividend item : dividendList) {
                result.add(item);
            }
        }

        return result;
    }

    /**
     * Linear scan for an exact Date.compareTo match. It assumes every stored item has a non-null
     * date, which add ensures.
     */
    public Dividend get(Date date) {
        if (dividendList == null || date == null) return null;

        for (Dividend item : dividendList) {
            if (item.dividendDate.compareTo(date) == 0)
                return item;
        }

        return null;
    }

    public Dividend get(int index) {
        // An index at or past the end returns null instead of throwing.
        if (dividendList == null || dividendList.size() <= index) return null;
        return dividendList.get(index);
    }

    /**
     * Sums every amount whose date falls in the same month as date, using DateUtils.isSameMonth.
     * For example, 0.25 and 0.30 paid in one month give 0.55 for any date in that month.
     */
    public Double getDividendOnMonth(Date date) {
        if (dividendList == null ||
                dividendList.size() == 0 ||
                date == null
        )
            return null;

        double result = 0;

        if (dividendList != null && dividendList.size() != 0) {
            for (Dividend d : dividendList) {
                if (date != null && d.dividendDate != null && d.dividendPerShare != null) {
                    if (DateUtils.isSameMonth(date, d.dividendDate))
                        result += d.dividendPerShare;
                }
            }
        }

        // A sum of 0 is reported as null. This covers both no dividend in the month and amounts
        // that cancel out.
        if (result == 0) return null;

        return result;
    }

    /**
     * Works the same way as the monthly sum, but matches the calendar year with
     * DateUtils.isSameYear.
     */
    public Double getDividendOnYear(Date date) {
        if (dividendList == null ||
                dividendList.size() == 0 ||
                date == null
        )
            return null;

        double result = 0;

        if (dividendList != null && dividendList.size() != 0) {
            for (Dividend d : dividendList) {
                if (date != null && d.dividendDate != null && d.dividendPerShare != null) {
                    if (DateUtils.isSameYear(date, d.dividendDate))
                        result += d.dividendPerShare;
                }
            }
        }

        if (result == 0) return null;

        return result;
    }

    public boolean isEmpty() {
        if (this.dividendList == null) return true;
        return this.dividendList.isEmpty();
    }

    @Override
    public Iterator<Dividend> iterator() {
        return dividendList.iterator();
    }

    public int size() {
        if (dividendList == null) return 0;
        return dividendList.size();
    }

    /**
     * Each non-null item is cloned and re-added, so the copy is sorted and has no duplicate dates.
     */
    @Override
    public DividendCollection clone() {
        DividendCollection result = new DividendCollection();

        if (dividendList != null && dividendList.size() > 0) {
            for (Dividend item : dividendList) {
                if (item != null) result.add(item.clone());
            }
        }

        return result;
    }

}
