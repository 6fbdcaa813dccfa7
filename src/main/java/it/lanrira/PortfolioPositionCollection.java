/*
 * Holds PortfolioPosition entries in a list kept sorted by operation date, oldest first. add
 * accepts only dated positions and re-sorts after each insert. cloneDeep builds a new collection
 * by passing per-position copies through add. The accessors treat a null list as empty, and first,
 * last and get return null instead of throwing when the list is empty or, for get, when the index
 * is at or past the end.
 */
package it.lanrira;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

public class PortfolioPositionCollection implements Iterable<PortfolioPosition>, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Public, so entries can also be changed here without going through add; sortList places any
     * undated ones first.
     */
    public ArrayList<PortfolioPosition> positionList = new ArrayList<PortfolioPosition>();

    ///** - METHODS

    public PortfolioPositionCollection() {
        super();
        positionList=new ArrayList<>();
    }

    /**
     * Returns the position's index after sorting, or -1 when the position or its date is null.
     * indexOf compares with equals, which PortfolioPosition does not override, so it finds this
     * exact object.
     */
    public int add(PortfolioPosition newPosition) {
        int index=-1;
        if (newPosition!=null && newPosition.operationDate!=null) {
            if (positionList==null) positionList=new ArrayList<PortfolioPosition>();
            positionList.add(newPosition);
            // Collections.sort is stable, so a position dated the same as existing ones lands
            // after them.
            sortList();

            index = positionList.indexOf(newPosition);
        }
        return index;
    }

    public void clear() {
        if (positionList!=null) positionList.clear();
    }

    /**
     * Each copy goes through add, so undated positions are dropped, null entries are skipped and
     * the copy comes out sorted; dates and strings stay shared because of cloneShallow.
     */
    public PortfolioPositionCollection cloneDeep() {
        PortfolioPositionCollection chartCopy=new PortfolioPositionCollection();
        for (PortfolioPosition position:positionList) {
            if (position!=null) {
                chartCopy.add(position.cloneShallow());
            }
        }
        return chartCopy;
    }

    public PortfolioPosition first() {
        PortfolioPosition x=null;
        if (positionList!=null && positionList.size()>0)
            x = positionList.get(0);
        return x;
    }

    /**
     * Returns null for an index at or past the end.
     */
    public PortfolioPosition get(int index)
    {
        PortfolioPosition x=null;
        if (positionList!=null && positionList.size()>index)
            x = positionList.get(index);
        return x;
    }

    public int getIndex(PortfolioPosition element) {
        if (positionList==null || element==null) return -1;

        return positionList.indexOf(element);
    }

    public boolean isEmpty() {
        if (positionList==null) return true;
        return positionList.isEmpty();
    }

    @Override
    public Iterator<PortfolioPosition> iterator() {
        return positionList.iterator();
    }

    public PortfolioPosition last() {
        PortfolioPosition x=null;
        if (positionList!=null && positionList.size()>0)
            x = positionList.get(positionList.size()-1);
        return x;
    }

    public int size() {
        if (positionList==null) return 0;
        return positionList.size();
    }

    public void sortList() {
        if (positionList == null || positionList.size() == 0)
            return;

        // Undated positions sort ahead of dated ones, and dated ones go oldest first.
        Collections.sort(positionList, new Comparator<PortfolioPosition>() {
            @Override
            public int compare(PortfolioPosition ef1, PortfolioPosition ef2) {
                Date operationDate = ef1.operationDate;
                if (operationDate == null && ef2.operationDate == null) {
                    return 0;
                }
                // null goes to head.
                if (operationDate == null && ef2.operationDate != null) {
                    return -1;
                }
                if (operationDate != null && ef2.operationDate == null) {
                    return 1;
                }

                return (operationDate.compareTo(ef2.operationDate));
            }
        });
    }

}
