/*
 * Static helpers for turning raw strings and numbers into display or numeric values: shortening
 * large counts with a suffix, treating placeholder text as empty, comparing strings without case,
 * stripping quotes, rounding, and parsing numbers so that bad input gives null or zero instead of
 * an exception. The methods share no state; safeParseDbl builds on safeParseDouble, and
 * roundDouble falls back on roundDoubleOld.
 */
package it.lanrira.utils;

import android.annotation.SuppressLint;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class DataUtils {

    /**
     * Each branch uses long integer division, so whole units are truncated: 1,500,000 gives "1 M"
     * and 2,999 gives "2 K". The tests are strict, so exactly 1000 stays "1000", and zero or
     * negative values are printed as they are.
     */
    public static String getNumberFormatted(long n){
        String retStr = null;
        try{
            if(n > 1000000000)
                retStr = (((int) (n / 1000000000 * 100)) / 100) + " B";
            else if( n> 1000000 )
                retStr = (((int) (n / 1000000 * 100)) / 100) + " M";
            else if( n> 1000 )
                retStr = (((int) (n / 1000 * 100)) / 100) + " K";
            else
                retStr = Long.toString(n);
        } catch (Exception e) {
            retStr = null;
        }

        return retStr;
    }

    /**
     * Besides null and "", the placeholders "N/A", "null" and "-" count as empty in any letter
     * case, while blank text such as " " does not.
     */
    public static boolean isEmptyString(String s) {
        boolean bEmpty = true;
        if(s == null)
            return true;
        try{
            if(s.isEmpty())
                return true;
            if(s.equalsIgnoreCase("N/A")  )
                bEmpty = true;
            else if(s.equalsIgnoreCase("null")  )
                bEmpty = true;
            else if(s.equalsIgnoreCase("-") )
                bEmpty = true;
            else
                bEmpty = false;
        } catch (Exception e) {
            bEmpty = false;
        }

        return bEmpty;
    }




    public static boolean isSameString(String text1, String text2) {
        //se sono tutti e 2 null---> è come se fessero uguali
        if(text1 == null && text2 == null){
            return true;
        }

        //se 1 dei 2 è nullo è come se fossero diversi...
        if( (text1 != null && text2 == null) || (text1 == null && text2 != null))
            return false;

        //a questo punto controllo anche se i 2 Stringhe sono vuote...
        if(text1.isEmpty() && text2.isEmpty())
            return true;

        //se una delle 2 è vuota --> non c'è match
        if( (text1.isEmpty() && !text2.isEmpty()) || (!text1.isEmpty() && text2.isEmpty()))
            return false;

        //se arrivo qui faccio un controllo spicciolo del contenuto delle stringe con ignorecase!
        return text1.equalsIgnoreCase(text2);
    }


    public static String removeQuotes(String str) {
        if(str == null)return str;
        return str.replace("\"", "");
    }

    /**
     * With decimalPlace 0 the value is returned unrounded. Otherwise it goes through
     * Double.toString so the decimal text is rounded, not the binary value: 2.345 at 2 places
     * gives 2.35 by HALF_UP. If BigDecimal rejects the text, as for NaN or infinities,
     * roundDoubleOld is tried instead.
     */
    public static double roundDouble(double dValue, int decimalPlace) {
        boolean bError = false;
        double dRetVal = 0d;
        try{
            if(decimalPlace == 0)
                dRetVal = dValue;
            else{
                dRetVal =  new BigDecimal(Double.toString(dValue)).setScale(decimalPlace, RoundingMode.HALF_UP).doubleValue();
            }
        }
        catch (Exception e) {
            bError = true;
            dRetVal = dValue;
        }

        if(bError) {
            try {
                dRetVal = roundDoubleOld( dValue,  decimalPlace);
            }
            catch (Exception e) {
            }
        }
        return dRetVal;
    }

    /**
     * Truncates toward zero instead of rounding: 2.349 at 2 places becomes 234 / 100 = 2.34.
     * Counts above 3, and negative counts, all use 4 places.
     */
    private static double roundDoubleOld(double dValue, int nDecimali){
        int divider = 1;
        switch(nDecimali){
            case 0: divider = 1; break;
            case 1: divider = 10; break;
            case 2: divider = 100; break;
            case 3: divider = 1000; break;
            default: divider = 10000; break;
        }
        return (double) ((int)(dValue*divider))/divider;
    }



    public static double safeParseDbl(String strVal) {
        Double dVal = safeParseDouble(strVal);

        if (dVal != null)
            return dVal.doubleValue();
        return 0;
    }

    /**
     * When both separators appear, the first one is taken as the thousands separator and all its
     * occurrences are removed; any comma left becomes the decimal point. So "1.234,56" and
     * "1,234.56" both give 1234.56, "3,5" gives 3.5, and "1.234" alone stays 1.234. Null, empty or
     * unparseable text gives null.
     */
    public static Double safeParseDouble(String strVal) {
        Double value = null;
        if(strVal != null && strVal.length() != 0){
            try {
                if(strVal.contains(",") && strVal.contains(".")){
                    //entrambi --> dobbiamo verificare quale è il separatore di migliaia..
                    int idxPoint = strVal.indexOf(".");
                    int idxComa = strVal.indexOf(",");

                    if(idxPoint < idxComa){//il primo è il punto --> il punto è il separatore di migliaia
                        strVal = strVal.replace(".", "");//rimuovo il punto!
                    } else {
                        //la coma è il separatore di migliaia --> lo rimuovo!
                        strVal = strVal.replace(",", "");
                    }
                }
                String s = strVal.replace(',', '.');
                value = Double.parseDouble(s);
            } catch (NumberFormatException e) {
            }
        }
        return value;
    }


    /**
     * NumberFormat.parse reads from the start and stops at the first character it cannot use, so
     * with an Italian locale "1.234,5" gives 1234.5 and "12abc" gives 12; text with no leading
     * number gives null.
     */
    public static Double safeParseDoubleFromLocale (String strInputValue, Locale locale) {
        Double value = null;
        if (strInputValue != null && strInputValue.length() != 0) {
            NumberFormat format = NumberFormat.getInstance(locale);
            try {
                value = format.parse(strInputValue).doubleValue();
            } catch (ParseException e) {
                e.printStackTrace();
                value = null;
            }

        }
        return value;
    }

    /**
     * Returns null for null, empty or non-integer text, including values outside the int range and
     * text with surrounding spaces.
     */
    @SuppressLint("SuspiciousIndentation")
    public static Integer safeParseInteger(String strVal) {
        Integer value = null;
        if(strVal != null && strVal.length() != 0){
            try {
                value = Integer.parseInt(strVal);
            } catch (NumberFormatException e) {

            }
        }
        return value;
    }



    /**
     * Apostrophes are stripped first, so "1'000" gives 1000; any failure yields 0. safeParseLng2
     * parses the same way but returns null, for callers that must tell a failure from a real zero.
     */
    public static long safeParseLng(String strVal) {
        long lVal = 0;
        if(strVal != null && strVal.length() != 0){
            try {
                lVal = Long.parseLong(strVal.replace("'",""));
            } catch (NumberFormatException e) {

            }
        }
        return lVal;
    }

    public static Long safeParseLng2(String strVal) {
        Long lVal = null;
        if(strVal != null && strVal.length() != 0){
            try {
                lVal = Long.parseLong(strVal.replace("'",""));
            } catch (NumberFormatException e) {

            }
        }
        return lVal;
    }
}
