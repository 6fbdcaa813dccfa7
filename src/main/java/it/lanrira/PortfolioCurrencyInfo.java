package it.lanrira;

import java.io.Serializable;

/**
 * Pairs the main accounting currency with the currency the portfolio's holdings trade in.
 */
public class PortfolioCurrencyInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	// mantengo su ogni oggetto di questa classe le informazioni relative a valuta "principale" (Euro, DOllaro, etc
	// valuta di conto in cui vengono poi contabilizzati i dati) e portafoglio quelle con cui vengono trattati i singoli titoli presenti nel portafoglio

	// queste valute possono non essere le stesse e generare moltiplicatori sui titoli in portafoglio che mandano a male i dati di contabilizzazione

	// mainCurrency  ---> portfolioCurrency = conversion

	public String mainCurrency;
	public String mainCurrencySymbol;
	public String portfolioCurrency;
	public String portfolioCurrencySymbol;
	public Double currencyConversionRate;

	public PortfolioCurrencyInfo cloneShallow()
	{
		PortfolioCurrencyInfo info = new PortfolioCurrencyInfo();
		info.mainCurrency = this.mainCurrency;
		info.mainCurrencySymbol = this.mainCurrencySymbol;
		info.portfolioCurrency = this.portfolioCurrency;
		info.portfolioCurrencySymbol = this.portfolioCurrencySymbol;
		info.currencyConversionRate = this.currencyConversionRate;
		return info;
	}

	/**
	 * The comparison ignores case, so "eur" and "EUR" need no conversion. If either side is null
	 * or empty, no conversion is required.
	 */
	public boolean conversionIsRequired()
	{
		if(this.mainCurrency!=null && !this.mainCurrency.isEmpty() && this.portfolioCurrency!=null && !this.portfolioCurrency.isEmpty() && !this.mainCurrency.equalsIgnoreCase(portfolioCurrency))
			return true;

		return false;
	}

	/**
	 * Main "EUR" and portfolio "USD" give "EUR/USD". Returns null when the two match exactly or
	 * either one is missing.
	 */
	public String getStockNameForConversion()
	{
		if(this.mainCurrency!=null && !this.mainCurrency.isEmpty() && this.portfolioCurrency!=null && !this.portfolioCurrency.isEmpty() && !this.mainCurrency.equals(portfolioCurrency))
		{
			return mainCurrency.trim()+"/"+portfolioCurrency.trim();
		}

		return null;
	}

	/**
	 * The same inputs give "EURUSD=X".
	 */
	public String getStockTickerForConversion()
	{
		if(this.mainCurrency!=null && !this.mainCurrency.isEmpty() && this.portfolioCurrency!=null && !this.portfolioCurrency.isEmpty() && !this.mainCurrency.equals(portfolioCurrency))
		{
			return mainCurrency.trim()+portfolioCurrency.trim()+"=X";
		}

		return null;
	}

	/**
	 * A null rate or a null value returns the value as it is.
	 */
	public Double GetValueInMainCurrency(Double value)
	{
		Double result=value;
		if(this.currencyConversionRate!=null && value!=null) {

			result=value / currencyConversionRate;
		}
		return result;
	}

	public PortfolioCurrencyInfo()
	{
	}

	/**
	 * "-" and empty strings count as unset. Each currency and symbol falls back to the other side,
	 * so ("-", null, "USD", "$") gives USD and $ for both.
	 */
	public PortfolioCurrencyInfo(String mMainCurrency, String mMainCurrencySymbol, String mPortfolioCurrency, String mPortfolioCurrencySymbol)
	{
		// set the data on main currency
		if(mMainCurrency!=null && !mMainCurrency.isEmpty() && !mMainCurrency.equalsIgnoreCase("-"))  mainCurrency=mMainCurrency;
		if(mMainCurrencySymbol!=null && !mMainCurrencySymbol.isEmpty() && !mMainCurrencySymbol.equalsIgnoreCase("-"))  mainCurrencySymbol=mMainCurrencySymbol;

		// set the data on PORTFOLIO currency , if not set change it to main currency
		if(mPortfolioCurrency!=null && !mPortfolioCurrency.isEmpty() && !mPortfolioCurrency.equalsIgnoreCase("-"))
			portfolioCurrency=mPortfolioCurrency;
		else
			portfolioCurrency=mainCurrency;

		if(mPortfolioCurrencySymbol!=null && !mPortfolioCurrencySymbol.isEmpty() && !mPortfolioCurrencySymbol.equalsIgnoreCase("-"))
			portfolioCurrencySymbol=mPortfolioCurrencySymbol;
		else
			portfolioCurrencySymbol=mainCurrencySymbol;

		// check if some data is null
		if (mainCurrency == null && portfolioCurrency != null) mainCurrency = portfolioCurrency;
		if (mainCurrencySymbol == null && portfolioCurrencySymbol != null) mainCurrencySymbol = portfolioCurrencySymbol;
	}
}
