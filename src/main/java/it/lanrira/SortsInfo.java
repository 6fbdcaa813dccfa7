/*
 * Stores the sort key and direction for each list screen, one SortInfo per field, from
 * stocksSortInfo to portfolioBtpsSortInfo. Each SortInfo pairs the current sort type with an
 * OrderInfo that holds a three-state reverse flag per type: null for unset, true or false for a
 * chosen direction. Toggling acts on the current type only: it flips that type's flag and sets
 * every other flag to null, so after any toggle at most one flag is non-null. Nothing here sorts
 * data; callers read the type and direction and apply them.
 */
package it.lanrira;

import java.io.Serializable;

public class SortsInfo implements Serializable {
	private static final long serialVersionUID = 1L;	
	
	/**
	 * Each value selects one flag in OrderInfo through the switches below.
	 */
	public enum sortType {
		index,
		name,
		market,
		gain
	}
	
	/**
	 * A non-static inner class, so every SortInfo is created through, and tied to, an enclosing
	 * SortsInfo instance, as the constructor at the end does.
	 */
	public class SortInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		
		public class OrderInfo implements Serializable {
			private static final long serialVersionUID = 1L;
			
			/**
			 * Boxed so that null can mean no direction chosen; isCurrentSortReverseOrder returns
			 * that null to the caller unchanged.
			 */
			public Boolean indexReverseOrder;
			public Boolean nameReverseOrder;
			public Boolean marketReverseOrder;
			public Boolean gainReverseOrder;
			
			public OrderInfo()
			{
				this.indexReverseOrder = null;
				this.nameReverseOrder = null;
				this.marketReverseOrder = null;
				this.gainReverseOrder = null;
			}
			
		}
		
		public sortType currentSortType;
		public OrderInfo currentOrder;
		

		public SortInfo()
		{
			// A new list starts sorted by index with no direction set.
			this.currentSortType = sortType.index;
			this.currentOrder = new OrderInfo();
		}
		

		/**
		 * Returns the flag that matches st, or null when oi is null.
		 */
		private Boolean _isSortReverseOrder(sortType st, OrderInfo oi)
		{
			if(oi == null)
				return null;
			
			switch(st) {
			  case index:
				  return oi.indexReverseOrder;
			  case name:
				  return oi.nameReverseOrder;
			  case market:
				  return oi.marketReverseOrder;
			  case gain:
				  return oi.gainReverseOrder;
			  default:
				  return null;
			}		
		}
		
		// an unset order becomes false, otherwise the order is inverted; the other orders are reset
		private void _toggleSortReverseOrder(sortType st, OrderInfo oi)
		{
			if(oi == null)
				return;
			
			switch(st) {
			  case index:
				  // Trace: null gives false, false gives true, true gives false, so two toggles
				  // from unset end in reverse order.
				  oi.indexReverseOrder = oi.indexReverseOrder != null && oi.indexReverseOrder == false;
				  oi.nameReverseOrder = null;
				  oi.marketReverseOrder = null;
				  oi.gainReverseOrder = null;
				  break;
			  case name:
				  oi.nameReverseOrder = oi.nameReverseOrder != null && oi.nameReverseOrder == false;
				  oi.indexReverseOrder = null;
				  oi.marketReverseOrder = null;
				  oi.gainReverseOrder = null;
				  break;
			  case market:
				  // Same rule as the other cases, with the resets in a different order; the order
				  // has no effect because each assignment sets a separate field.
				  oi.gainReverseOrder = null;
				  oi.indexReverseOrder = null;
				  oi.marketReverseOrder = oi.marketReverseOrder != null && oi.marketReverseOrder == false;
				  oi.nameReverseOrder = null;
				  break;
			  case gain:
				  oi.gainReverseOrder = oi.gainReverseOrder != null && oi.gainReverseOrder == false;
				  oi.indexReverseOrder = null;
				  oi.marketReverseOrder = null;
				  oi.nameReverseOrder = null;
				  break;
			  default:
				  break;
			}		
			
		}
		
		public Boolean isCurrentSortReverseOrder()
		{
			return this._isSortReverseOrder(this.currentSortType, this.currentOrder);
		}

		/**
		 * Works on currentSortType, so setting a new type and then toggling starts that type at
		 * false and discards the direction of the previous type.
		 */
		public void toggleCurrentSortReverseOrder()
		{
			this._toggleSortReverseOrder(this.currentSortType, this.currentOrder);
		}
		
	}

	public SortInfo stocksSortInfo;
	public SortInfo marketsSortInfo;
	public SortInfo fundsSortInfo;
	public SortInfo currenciesSortInfo;
	public SortInfo etfsSortInfo;
	public SortInfo futuresSortInfo;
    public SortInfo btpsSortInfo;
    public SortInfo portfolioStocksSortInfo;
    public SortInfo portfolioFundsSortInfo;
    public SortInfo portfolioCurrenciesSortInfo;
    public SortInfo portfolioEtfsSortInfo;
    public SortInfo portfolioFuturesSortInfo;
    public SortInfo portfolioBtpsSortInfo;
	
	/**
	 * Each list starts on its own at index order with no direction set.
	 */
	public SortsInfo() {
		this.stocksSortInfo = new SortInfo();
		this.marketsSortInfo = new SortInfo();
		this.fundsSortInfo = new SortInfo();
		this.currenciesSortInfo = new SortInfo();
		this.etfsSortInfo = new SortInfo();
		this.futuresSortInfo = new SortInfo();
		this.btpsSortInfo = new SortInfo();
		this.portfolioStocksSortInfo = new SortInfo();
		this.portfolioFundsSortInfo = new SortInfo();
		this.portfolioCurrenciesSortInfo = new SortInfo();
		this.portfolioEtfsSortInfo = new SortInfo();
		this.portfolioFuturesSortInfo = new SortInfo();
		this.portfolioBtpsSortInfo = new SortInfo();
	}
	
}
