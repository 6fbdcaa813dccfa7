/*
 * Holds analysts' data on one equity: the last update date, mean price target, this week's mean
 * recommendation and four monthly trends, from the current month back to three months ago, each
 * counting strong-buy to strong-sell opinions. The whole object is empty only when all four trends
 * sum to zero votes, and clone copies the scalar fields by reference while giving each trend its
 * own copy.
 */
package it.lanrira;

import java.io.Serializable;
import java.util.Date;

/**
 * Represent analyst's opinions on an equity
 */
public class AnalystOpinions implements Serializable {
	private static final long serialVersionUID = 1L;

	public Date lastUpdate;
	public Double meanTarget;
	public Double meanRecommendationThisWeek;
	public RecommendationTrend currentMonth = new RecommendationTrend();
	public RecommendationTrend lastMonth = new RecommendationTrend();
	public RecommendationTrend twoMonthsAgo = new RecommendationTrend();
	public RecommendationTrend threeMonthsAgo = new RecommendationTrend();

    /**
     * Checks if opinions are empty and not present
     * @return True if empty, False if opinions are present
     */
    public boolean isEmpty()
    {
        // A null trend throws here, so the result becomes false (not empty) rather than an
        // exception.
        try
        {
            return (currentMonth.isEmpty() && lastMonth.isEmpty() && twoMonthsAgo.isEmpty() && threeMonthsAgo.isEmpty()) ? true : false;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    @Override
    public AnalystOpinions clone()
    {
        // lastUpdate is a mutable Date and its reference is shared between original and copy.
        AnalystOpinions copy = new AnalystOpinions();
        copy.lastUpdate = lastUpdate;
        copy.meanRecommendationThisWeek = meanRecommendationThisWeek;
        copy.meanTarget = meanTarget;
        // A null trend in the original becomes a new all-null trend in the copy, which counts as
        // empty.
        copy.currentMonth = currentMonth != null ? currentMonth.clone() : new RecommendationTrend();
        copy.lastMonth = lastMonth != null ? lastMonth.clone() : new RecommendationTrend();
        copy.twoMonthsAgo = twoMonthsAgo != null ? twoMonthsAgo.clone() : new RecommendationTrend();
        copy.threeMonthsAgo = threeMonthsAgo != null ? threeMonthsAgo.clone() : new RecommendationTrend();
        return copy;
    }

	/**
	 * An inner, non-static class, so each trend holds a reference to an enclosing AnalystOpinions,
	 * which is serialized along with it.
	 */
	public class RecommendationTrend implements Serializable {
		private static final long serialVersionUID = 1L;

		public Integer strongBuy;
		public Integer buy;
		public Integer hold;
		public Integer sell;
		public Integer strongSell;

        /**
         * Checks if this trend of the opinions are present or not
         * @return False if present, True if not present
         */
        public boolean isEmpty()
        {
            try
            {
                // Null counts add as zero, so strongBuy 2 with the rest null gives a total of 2
                // and false, and all null gives true.
                return (
                                (strongBuy != null ? strongBuy : 0 )
                                + (buy != null ? buy : 0)
                                + (hold != null ? hold : 0)
                                + (sell != null ? sell : 0)
                                + (strongSell != null ? strongSell : 0)
                        ) == 0 ? true : false;
            }
            catch(Exception e)
            {
                return false;
            }
        }

        @Override
        public RecommendationTrend clone()
        {
            RecommendationTrend trend = new RecommendationTrend();
            trend.strongBuy = strongBuy;
            trend.buy = buy;
            trend.hold = hold;
            trend.sell = sell;
            trend.strongSell = strongSell;

            return trend;
        }
	}
}
