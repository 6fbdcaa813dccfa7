package androidx.legacy;

import it.lanrira.AnalystOpinions;

import java.util.Locale;

/**
 * &lt;p&gt;
 *     class with a public loadOpinions method that receive a String symbol and a AnalystOpinion.
 *     Based on the locale is instantiated a correct class that do fetching and parsing.
 * @see it.lanrira.AnalystOpinions
 * &lt;/p&gt;
 */
public class OpinionLoader {

     /**
      * Returns false for a null or empty symbol or when the chosen fetcher throws; otherwise
      * returns that fetcher's result.
      */
     public   boolean loadOpinions(String symbol, AnalystOpinions opinions){
         if(symbol == null || symbol.length() == 0){
             return false;
         }
      try {
          Locale locale = Locale.getDefault();
          // Only the default locale's country picks the source. A locale without a country, such
          // as plain "en", takes the else branch.
          if (locale.getCountry().equalsIgnoreCase(Locale.ITALY.getCountry())) {
              YahooRecommendationFetcher yahooRecommendationFetcher = new YahooRecommendationFetcher();
              return yahooRecommendationFetcher.fetchAndParseTrend(symbol, opinions);
          } else {
              RecommendationFetcher fetcher = new RecommendationFetcher();
              return fetcher.loadOpinions(symbol, opinions);
          }

      }catch (Exception e){

      }
      return false;
     }
}
