/*
 * A serializable record of one portfolio operation: quantity, price, date, gain and dividend
 * figures, fees, a type code and currency data. cloneShallow copies every field into a new
 * instance, and getAveragePrice derives a per-unit price that folds in fees and can optionally
 * divide out the conversion rate.
 */
package it.lanrira;

import java.io.Serializable;
import java.util.Date;

public class PortfolioPosition implements Serializable {

    private static final long serialVersionUID = 1L;

    public double quantity=0;
    public double price=0;
    public Date operationDate;
    public double gain=0;
    public double gainPercentage=0;

    // - DIVIDENDS
    public double dividendGain=0;
    public double dividendGainPercentage=0;

    public double fees=0;
    public double feesPercentage;
    public String notes;

    public String type; // B SB S SS

    //* CURRENCY
    public String mainCurrencySymbol;
    public String portfolioCurrencySymbol;
    /**
     * A value of 0 means no rate, and getAveragePrice then leaves price and fees unconverted.
     */
    public double currencyConversionRate=0.0d;

    /**
     * Primitives are copied by value, but operationDate and the strings are shared, so changing
     * the Date object through one copy shows in the other.
     */
    public PortfolioPosition cloneShallow() {
        PortfolioPosition positionCopy = new PortfolioPosition();
        positionCopy.quantity=quantity;
        positionCopy.price=price;
        positionCopy.operationDate=operationDate;
        positionCopy.gain=gain;
        positionCopy.gainPercentage=gainPercentage;
        // -- DIVIDENDS
        positionCopy.dividendGain=dividendGain;
        positionCopy.dividendGainPercentage=dividendGainPercentage;

        positionCopy.fees=fees;
        positionCopy.feesPercentage=feesPercentage;
        positionCopy.notes=notes;
        positionCopy.type=type;

        // - CURRENCY
        positionCopy.mainCurrencySymbol=mainCurrencySymbol;
        positionCopy.portfolioCurrencySymbol=portfolioCurrencySymbol;
        positionCopy.currencyConversionRate=currencyConversionRate;

        return positionCopy;
    }

    /**
     * Worked case: price 10, fees 5, quantity 100 and type B give (10*100+5)/100 = 10.05, while
     * type S gives 9.95. With conversion on and a rate of 2, price and fees first become 5 and
     * 2.5, giving 5.025 for B. With no fees, zero quantity or another type, the price comes back
     * unchanged.
     */
    public Double getAveragePrice(boolean priceWithCurrencyConverted)
    {
        double finalPrice=this.price;
        double finalFees=this.fees;

        if (priceWithCurrencyConverted) {
            if (this.currencyConversionRate!=0) {
                // Only positive amounts are divided; zero or negative price and fees pass through
                // unconverted.
                if (finalPrice>0) finalPrice=finalPrice/this.currencyConversionRate;
                if (finalFees>0) finalFees=finalFees/this.currencyConversionRate;
            }
        }

        double averagePrice = finalPrice;

        // fees raise the average price of buys and lower that of sells
        if (finalFees > 0 && this.quantity > 0) {
            if ((this.type.equals("B")) || this.type.equals("SB")) {
                averagePrice = (finalPrice * this.quantity + finalFees) / this.quantity;
            } else if ((this.type.equals("S")) || this.type.equals("SS")) {
                averagePrice = (finalPrice * this.quantity - finalFees) / this.quantity;
            }
        }
        return averagePrice;
    }
}
