/*
 * Holds one holding's buy, sell, short-sell and short-buy operations, together with summary
 * quantity and average price for the long side and the short side. updatePortfolioFromPositions
 * replays the operations in the collection's iteration order, writes gain and gainPercentage back
 * into the closing operations, and then rounds the totals into the public fields. The month, year
 * and dividend queries read those stored gains, so they match the operations only after an update
 * has run. Both clone methods copy the summary fields and the currency info, but only cloneDeep
 * copies the operations.
 */
package it.lanrira;

import it.lanrira.utils.DataUtils;
import it.lanrira.utils.DateUtils;

import java.io.Serializable;
import java.util.Date;

public class Portfolio implements Serializable {
   	private static final long serialVersionUID = 1L;
  
	// ---------------------
	// Dati
    public boolean IsVisible = false;
    /**
     * Iteration order matters, because the update and the quantity-on-day queries both walk this
     * collection in order, and the running average price depends on which operations came first.
     */
    public PortfolioPositionCollection positions = new PortfolioPositionCollection();
	/**
	 * Long-side net quantity and average cost, written by updatePortfolioFromPositions and rounded
	 * to 4 decimals; both are 0 when the net quantity is zero.
	 */
	public double quantity = 0;
	public double Price = 0;
	/**
	 * Short-side counterparts of quantity and Price, derived from the SS and SB operations in the
	 * same way.
	 */
	public double quantityShort  = 0;
	public double priceShort = 0;
    public PortfolioCurrencyInfo portfolioCurrencyInfo = new PortfolioCurrencyInfo();

    // ---------------------
	// Variabili da non salvare su file
	public transient boolean visibilityChanged;
	/**
	 * Transient fields are skipped by Java serialization, so a deserialized object has
	 * visibilityChanged false and tag null.
	 */
	public transient String tag = null;

	/**
	 * Divides by the rate, so 110 at rate 1.1 gives 100. A null value or a null or zero rate
	 * returns the value unchanged.
	 */
	public Double GetValueInMainCurrency(Double value, Double conversionRate)
    {
        Double result=value;
        if(conversionRate!=null && conversionRate!=0 && value!=null) {
            result = value /  conversionRate;
        }
        return result;
    }

	public Portfolio cloneDeep()
    {
        // cloneShallow leaves the clone with the fresh empty collection from the field
        // initializer, so the operations have to be copied separately here.
        Portfolio newObject = this.cloneShallow();
        // positions e portfolioCurrencyInfo sono gli unici dati da clonare
        // altrimenti si duplica solamente l'indirizzo ma non  il valore

        if(this.portfolioCurrencyInfo != null)
        {
            newObject.portfolioCurrencyInfo = this.portfolioCurrencyInfo.cloneShallow();
        }
        
        if(this.positions != null)
        {
            // If this.positions is null, the clone keeps an empty collection rather than null.
            newObject.positions = this.positions.cloneDeep();
        }
        
        return newObject;
    }

    /**
     * Operations are not copied, and the clone's tag and visibilityChanged keep their defaults; a
     * null currency info leaves the clone with the new empty one from the initializer.
     */
    public Portfolio cloneShallow()
    {
		Portfolio newObject = new Portfolio();
        newObject.quantity = quantity;
		newObject.Price = Price;
		newObject.IsVisible = IsVisible;
		newObject.quantityShort = quantityShort;
		newObject.priceShort = priceShort;
        if(this.portfolioCurrencyInfo != null)
        {
            newObject.portfolioCurrencyInfo = this.portfolioCurrencyInfo.cloneShallow();
        }
		return newObject;
	}

    public Portfolio()
    {
    }

   /**
    * Sums gain plus dividendGain for every operation dated in the month of mMese. It returns null,
    * not 0.0, when nothing in that month has a non-zero gain or dividend. Gains are added as
    * stored, while dividends are divided by the operation's rate, so gain 50 plus dividendGain 22
    * at rate 1.1 gives 50 + 20 = 70.
    */
   public Double getGainOnMonth(Date mMese)
    {
        Double total = null;
        if (positions != null && positions.size()!=0 && mMese!=null)
        {
            for(PortfolioPosition position: positions)
            {
                if(position.operationDate!=null && DateUtils.isSameMonth(mMese, position.operationDate))
                {
                    if(position.gain!=0)
                    {
                        if (total==null) total = 0.0;
                        total += position.gain;
                    }
                    if(position.dividendGain!=0)
                    {
                        if (total==null) total = 0.0;
                        double localDivGain = position.dividendGain;

                        // A rate of 1.0 would divide to the same value and a rate of 0 would
                        // return it unchanged, so both leave the dividend as it is.
                        if(position.currencyConversionRate!=0 && position.currencyConversionRate!=1.0)
                        {
                            localDivGain=GetValueInMainCurrency(localDivGain, position.currencyConversionRate);
                        }

                        total += localDivGain;
                    }
                }
            }
        }
        return total;
    }

    /**
     * Same totals as getGainOnMonth, but it matches operations by calendar year and keeps the same
     * null result when nothing matches.
     */
    public Double getGainOnYear(Date mAnno)
    {
        Double total = null;
        if (positions != null && positions.size()!=0 && mAnno!=null)
        {
            for(PortfolioPosition position: positions)
            {
                if(position.operationDate!=null && DateUtils.isSameYear(mAnno, position.operationDate)) {
                    if(position.gain!=0)
                    {
                        if (total==null) total = 0.0;
                        total += position.gain;
                    }
                    if(position.dividendGain!=0)
                    {
                        if (total==null) total = 0.0;
                        double localDivGain = position.dividendGain;

                        if(position.currencyConversionRate!=0 && position.currencyConversionRate!=1.0)
                        {
                            localDivGain=GetValueInMainCurrency(localDivGain, position.currencyConversionRate);
                        }

                        total += localDivGain;
                    }
                }
            }
        }
        return total;
    }

    /**
     * Net long quantity from the B and S operations dated at or before mDay, compared as full Date
     * values including the time of day. The cast runs after every step, so B 2.7 followed by S 1.5
     * gives (int)2.7 = 2 and then (int)0.5 = 0. Each operation's type must be non-null, otherwise
     * equals throws.
     */
    public int getQtyOnDay(Date mDay)
    {
        int total=0;

        if (positions != null && positions.size()!=0 && mDay!=null)
        {
            for(PortfolioPosition position: positions)
            {
                if(position.operationDate!=null && position.operationDate.compareTo(mDay) <= 0 )
                {
                    // il totale viene troncato a intero ad ogni operazione
                    if(position.type.equals("B")) total = (int)(total + position.quantity);
                    if(position.type.equals("S")) total = (int)(total - position.quantity);
                }
            }
        }

        return total;
    }

    /**
     * Mirror of getQtyOnDay for the short side: SS operations add to the total, SB operations
     * subtract, and the same per-step truncation applies.
     */
    public int getQtyShortOnDay(Date mDay)
    {
        int total=0;

        if (positions != null && positions.size()!=0 && mDay!=null)
        {
            for(PortfolioPosition position: positions)
            {
                if(position.operationDate!=null && position.operationDate.compareTo(mDay) <= 0 )
                {
                    // il totale viene troncato a intero ad ogni operazione
                    if(position.type.equals("SS")) total = (int)(total + position.quantity);
                    if(position.type.equals("SB")) total = (int)(total - position.quantity);
                }
            }
        }

        return total;
    }

    /**
     * Looks at every operation regardless of type or date and stops at the first non-zero
     * dividend.
     */
    public boolean hasDividends()
    {
        if (positions != null && positions.size()>0)
        {
            for(PortfolioPosition position: positions)
            {
                if(position.dividendGain!=0.0)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True as soon as any operation has a non-zero gain or dividend; the gains checked are the
     * ones last written by updatePortfolioFromPositions.
     */
    public boolean hasGains()
    {
        if (positions != null && positions.size()>0)
        {
            for(PortfolioPosition position: positions)
            {
                if(position.gain!=0.0 || position.dividendGain!=0.0)
                {
                    return true;
                }
            }
        }
        return false;
    }

    public void updatePortfolioCurrencyInfo(PortfolioCurrencyInfo portfolioCurrencyInfo)
    {
        // A null argument keeps the current info. Otherwise a shallow copy is stored, so later
        // changes to the caller's object do not reach this portfolio.
        if(portfolioCurrencyInfo==null) return;

        this.portfolioCurrencyInfo= portfolioCurrencyInfo.cloneShallow();
    }

    /**
     * aggiorna i dati del portfolio (quantita' e prezzo medio, long e short) a partire dalle singole posizioni,
     * calcolando anche il guadagno delle posizioni di chiusura
     */
    public void updatePortfolioFromPositions(boolean mConvertCurrencies)
    {
        // mantengo le variabili locali
        double lQuantity=0.0;
        double lPrice=0.0;
        double lQuantityShort=0.0;
        double lPriceShort=0.0;

        Date portfolioBuyStartDate = null;

        // With no operations, all the running values stay 0, so the end of the method resets all
        // four summary fields to 0.
        if(positions!=null && positions.size()>0)
        {
            //define the vars for operations calculation
            //for BUY-SELL
            double buySum = 0;

            // for SHORT SELL / BUY
            double shortSellSum = 0;

            // Average-cost replay. For example, B 10@100 with fee 5 gives buySum 1005 and lPrice
            // 100.5, and B 10@110 then gives buySum 2105, quantity 20 and lPrice 105.25. An S
            // 5@120 with fee 2 then books (120-105.25)*5-2 = 71.75 (about 13.63%) and sets buySum
            // to 15*105.25, so selling never changes the average.
            for(PortfolioPosition position: positions)
            {
                if(position.type.equals("B"))
                {
                    // save the first operation date of BUY
                    if(portfolioBuyStartDate==null && position.operationDate!=null)
                    {
                        portfolioBuyStartDate=position.operationDate;
                    }

                    double operationAmount =0;

                    // Conversion divides the amount by the operation's own rate, so lPrice and
                    // buySum stay in the main currency when mConvertCurrencies is set.
                    if(mConvertCurrencies)
                        operationAmount=GetValueInMainCurrency((position.quantity * position.price), position.currencyConversionRate);
                    else
                        operationAmount=(position.quantity * position.price);

                    //calculate if has fees
                    if (position.fees > 0)
                    {
                        double localFees=position.fees;
                        if(mConvertCurrencies)
                        {
                            localFees=GetValueInMainCurrency(localFees, position.currencyConversionRate);
                        }

                        // Only positive fees are counted, and they raise the cost basis, which
                        // raises the average price used for later sells.
                        operationAmount = operationAmount + localFees;
                    }
                    //add the operations data if is a BUY operation
                    buySum=buySum+operationAmount;
                    lQuantity = lQuantity + position.quantity;

                    //no gain when BUY position

                    //recalculate portfolio Prices
                    lPrice=buySum / lQuantity;
                }
                else if(position.type.equals("S"))
                {
                    Double operationAmount = null;

                    // A sell with price 0 books no gain and leaves any earlier gain on the
                    // operation untouched, but it still reduces the quantity below.
                    if(position.price!=0)
                    {
                        double localPrice=position.price;

                        if(mConvertCurrencies)
                        {
                            localPrice=GetValueInMainCurrency(localPrice, position.currencyConversionRate);
                        }

                        operationAmount = (localPrice - lPrice) * position.quantity;
                        position.gain = operationAmount;

                        if(position.fees>0)
                        {
                            if(mConvertCurrencies)
                                position.gain = position.gain - GetValueInMainCurrency(position.fees, position.currencyConversionRate);
                            else
                                position.gain = position.gain - position.fees;
                        }

                        // With no cost basis, the percentage is set to 0 so the division by
                        // quantity*lPrice never happens.
                        if (lPrice != 0)
                        {
                            position.gainPercentage=   DataUtils.roundDouble((position.gain / (position.quantity * lPrice))*100,  3);
                        }
                        else
                            position.gainPercentage =   0;

                    }

                    portfolioBuyStartDate=position.operationDate;
                    // Selling more than is held drives lQuantity negative. That value is kept and
                    // stored in quantity at the end, while lPrice stays as it was.
                    lQuantity = lQuantity - position.quantity;
                    // ragiono sul concetto del prezzo medio
                    buySum=lQuantity*lPrice;
                }
                else if(position.type.equals("SS"))
                {
                    // Short side: net proceeds (amount minus fees) build shortSellSum, and
                    // lPriceShort is the average net sale price. For example, SS 10@50 with fee 5
                    // gives 495 and lPriceShort 49.5.
                    double operationAmount=0;

                    if(mConvertCurrencies)
                        operationAmount=GetValueInMainCurrency((position.quantity * position.price), position.currencyConversionRate);
                    else
                        operationAmount=(position.quantity * position.price);

                    //calculate if has fees (they reduce the short sell amount)
                    if (position.fees > 0)
                    {
                        double localFees=position.fees;
                        if(mConvertCurrencies)
                        {
                            localFees=GetValueInMainCurrency(localFees, position.currencyConversionRate);
                        }

                        // Fees lower the proceeds and so the average short price, which shrinks
                        // the gain on later buy-backs.
                        operationAmount = operationAmount - localFees;
                    }

                    //add the operations data of the SHORT SELL operation
                    shortSellSum=shortSellSum+operationAmount;
                    lQuantityShort = lQuantityShort + position.quantity;

                    //no gain when short SELL position

                    //recalculate portfolio Prices
                    lPriceShort=shortSellSum / lQuantityShort;
                }
                else if(position.type.equals("SB"))
                {
                    //calculate the gain if is a CLOSE OP (S only) is already CONSISTENT

                    //calculate a gain if is a Long / Short position closing
                    if(position.price!=0)
                    {
                        double localPrice=position.price;

                        if(mConvertCurrencies)
                        {
                            localPrice=GetValueInMainCurrency(localPrice, position.currencyConversionRate);
                        }
                        // Negated because a short gains when it is bought back below its average
                        // sale price. For example, SB 4@40 against 49.5 gives -((40-49.5)*4) = 38,
                        // then minus fee 1 = 37, about 18.69%.
                        position.gain=-((localPrice - lPriceShort) * position.quantity);

                        //has fees subtract from gain
                        if (position.fees > 0)
                        {
                            if(mConvertCurrencies)
                                position.gain = position.gain - GetValueInMainCurrency(position.fees, position.currencyConversionRate);
                            else
                                position.gain=position.gain - position.fees;
                        }

                        if (lPriceShort != 0)
                        {
                            position.gainPercentage=  DataUtils.roundDouble((position.gain / (position.quantity * lPriceShort))*100 , 3);

                        }
                        else
                            position.gainPercentage=  0;
                    }

                    lQuantityShort = lQuantityShort - position.quantity;
                    // recalculate the short sell portfolio sum value
                    shortSellSum=lQuantityShort*lPriceShort;

                }
            }
        }

        // recalculate portfolio Quantity / Prices
        if(lQuantity!=0)
        {
            // Results are rounded to 4 decimals, and a negative average price is stored as 0.
            quantity=DataUtils.roundDouble(lQuantity, 4);
            if(lPrice>=0)
                Price = DataUtils.roundDouble(lPrice, 4);
            else
                Price=0.0;
        }
        else
        {
            // Once the net quantity is zero, the price is cleared as well, even if lPrice still
            // holds the last average.
            quantity=0.0;
            Price=0.0;
        }

        if(lQuantityShort!=0)
        {
            quantityShort = DataUtils.roundDouble(lQuantityShort, 4);
            if(lPriceShort>=0)
                priceShort = DataUtils.roundDouble(lPriceShort, 4);
            else
                priceShort=0.0;
        }
        else
        {
            quantityShort = 0.0;
            priceShort = 0.0;
        }
    }
}
