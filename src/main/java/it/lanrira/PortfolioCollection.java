/*
 * Keeps portfolios in numbered slots backed by a HashMap. hasOpenedPositions and clone scan only
 * slots 0 to 7, while get, set, move and remove accept any int key. Iteration follows HashMap
 * order rather than slot order.
 */
package it.lanrira;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

public class PortfolioCollection implements Iterable<Portfolio>, Serializable  {
    /**
     * Upper slot bound for hasOpenedPositions; clone uses the literal 8 for the same bound.
     */
    public static final int PortfolioMaxSize=8;

    private static final long serialVersionUID = 1L;
    HashMap<Integer, Portfolio> portfolioList = null;

    public PortfolioCollection()
    {
        portfolioList = new HashMap<Integer, Portfolio>();
    }

    /**
     * Returns null for an empty slot, which callers such as move treat as free.
     */
    public Portfolio get(int i)
    {
        if(portfolioList!=null && portfolioList.containsKey(i))
            return portfolioList.get(i);
        else
            return null;
    }

    /**
     * A long quantity counts only for visible portfolios, while a short quantity counts regardless
     * of visibility whenever checkForShortPosition is set.
     */
    public boolean hasOpenedPositions(boolean checkForShortPosition)
    {
        if(portfolioList!=null && portfolioList.size()>0)
        {
            for(int i=0; i<PortfolioMaxSize; i++)
            {
                Portfolio portfolio=get(i);

                if(portfolio!=null)
                {
                    if(portfolio.IsVisible)
                    {
                        if(portfolio.quantity!=0)
                            return true;
                    }

                    if(checkForShortPosition && portfolio.quantityShort!=0)
                        return true;
                }
            }
        }

        return false;
    }

    @Override
    public Iterator<Portfolio> iterator()
    {
        return portfolioList.values().iterator();
    }

    /**
     * Succeeds only if the source slot holds a portfolio and the target is empty or has no
     * operations; a target without operations is overwritten and lost. When fromId equals toId,
     * the move succeeds only if that portfolio has no operations.
     */
    public boolean move(int fromId, int toId)
    {
        boolean result=false;
        // verifica presenza origine
        if(portfolioList!=null && portfolioList.containsKey(fromId))
        {
            Portfolio oldPF= portfolioList.get(fromId);
            Portfolio newPF= get(toId);
            boolean newPFIsEmpty = true;
            if(newPF!=null && newPF.positions!=null && newPF.positions.size()!=0)
            {
                // la nuova destinazione non e' vuota
                 newPFIsEmpty = false;
            }

            if(oldPF!=null && newPFIsEmpty==true)
            {
                portfolioList.remove(fromId);
                portfolioList.put(toId, oldPF);
                result=true;
            }
        }

        return result;
    }

    public void remove(int portfolioID)
    {
        if(portfolioList!=null && portfolioList.containsKey(portfolioID)) {
            portfolioList.remove(portfolioID);
        }
    }

    /**
     * Passing null clears the slot instead of storing null.
     */
    public void set(int i, Portfolio mPortfolio)
    {
        if(mPortfolio!=null) {
            portfolioList.put(i, mPortfolio);
        }
        else if(portfolioList.containsKey(i)) {
            portfolioList.remove(i);
        }
    }

    public int size()
    {
        return portfolioList!=null ? portfolioList.size() : 0;
    }

    /**
     * Each slot gets cloneShallow, so the cloned portfolios keep their summary figures but carry
     * empty operation collections.
     */
    @Override
    public PortfolioCollection clone()
    {
        PortfolioCollection clonedPortfolioList = new PortfolioCollection();
        for(int i=0; i<8; i++)
        {
            Portfolio portfolio = this.get(i);
            if(portfolio!=null)
            {
                clonedPortfolioList.set(i, portfolio.cloneShallow());
            }
        }
        return clonedPortfolioList;
    }

}
