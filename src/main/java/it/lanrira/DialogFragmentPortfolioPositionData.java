/*
 * Lets the user enter or edit one portfolio transaction (buy, sell, short sell, short cover or
 * dividend) in a dialog fragment, then writes the edited fields back into a shared position
 * object. onCreateDialog reads the position, stock and indexes from the fragment arguments, fills
 * in defaults and currency info, inflates the layout and calls loadValues, which fills the fields
 * and wires the watchers and radio listeners. Every edit runs enableButtonOk, which calls validate
 * to turn the OK button on or off. OK runs saveValues and then notifies the host activity. A
 * nested date picker fragment shares the static date field and date format, and writes the picked
 * date back into that field.
 */
package it.lanrira;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.datepicker.MaterialStyledDatePickerDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import it.lanrira.floatLabel.FloatLabelLayout;
import it.lanrira.utils.DataUtils;
import it.lanrira.utils.PreferenceUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The host activity must implement DialogPortfolioPositionListener, or onAttach throws. The
 * arguments bundle supplies the position, the stock, the position index and the portfolio index
 * before onCreateDialog runs.
 */
public class DialogFragmentPortfolioPositionData extends DialogFragment {

	/**
	 * Callback to the host after saveValues has written the dialog fields into the position. The
	 * fragment passes itself so the host can read the updated data from it.
	 */
	public interface DialogPortfolioPositionListener {
		public void onPortfolioPositionDataSet(DialogFragment dialog);
	}
	
	// Use this instance of the interface to deliver action events
	DialogPortfolioPositionListener mListener;
	
	
    /**
     * Position being edited, mutated in place by saveValues when OK is pressed. When it is new and
     * has no price, onCreateDialog fills in a default price and date.
     */
    protected PortfolioPosition mPosition;
    protected Stock mStock;
    /**
     * Index of the position being edited. It is -1 (the bundle default) for a new entry, and
     * validate adds back an existing entry's own quantity only when it is 0 or more.
     */
    protected int mIndex;
    /**
     * Portfolio the position belongs to. A negative value shows the portfolio spinner, and
     * choosing an item there overwrites this field.
     */
    protected int mPortfolioIndex;
    /**
     * Long and short quantities currently held in the selected portfolio, used by validate to cap
     * sell and short-cover amounts.
     */
    private double mQtyInPortfolio = 0;
    private double mQtyShortInPortfolio = 0;
    private boolean mShowShortGroup = false;
    
    /**
     * Created in onCreateDialog. saveValues, validate and reloadAfterPortfolioChanged all do
     * nothing until it is set, because they look up views through it.
     */
    private AlertDialog mDialog;
    private Button mPositiveButton;
    
    /**
     * Set only while code clears another radio group. Clearing a group fires its listener with id
     * -1, and this flag makes that listener return at once so the groups do not clear each other
     * in a loop.
     */
    private boolean mClearingRadioGroupSelection;

    /**
     * Static so the nested static date picker fragment can read the current text and write the
     * picked date. It holds the date field of the most recently created dialog.
     */
    private static EditText mDateDisplay;
    /**
     * Medium date format for the current locale, set in onCreateDialog. It is used to show, parse
     * and save the operation date, and it is also read by the date picker.
     */
    protected static DateFormat mDateFormat;

    private MyStocksApplication mApp;
    /**
     * Default exchange rate and label for the selected portfolio. A non-null title makes the
     * exchange-rate field visible, and the rate pre-fills that field when the position has none.
     */
    private Double portfolioCurrencyConversionRate;
    private String portfolioCurrencyConversionTitle;
    protected String mMainCurrencySymbol;
    protected String mPortfolioCurrencySymbol;
    
    /**
     * True when the stock type starts with "B". loadValues then adds extra hints to the shares and
     * price fields.
     */
    private boolean mIsBTP = false;
    
    /**
     * Fills the layout from the position and attaches listeners. With reloading true (a portfolio
     * change), the shares hint is not extended again and no radio button is pre-checked, so the
     * user's current choice stays.
     */
    private void loadValues(View v, PortfolioPosition position, boolean showShortGroup, boolean isBTP, boolean reloading) {
    	if (v==null || position==null) return;
    	final EditText shares = (EditText)v.findViewById(R.id.porfoliopositiondata_shares);
    	final EditText price = (EditText)v.findViewById(R.id.porfoliopositiondata_price);
    	final EditText operationDate = (EditText)v.findViewById(R.id.porfoliopositiondata_date);
    	final EditText dividend = (EditText)v.findViewById(R.id.porfoliopositiondata_dividend);
    	final EditText fees = (EditText)v.findViewById(R.id.porfoliopositiondata_fees);
    	final EditText feesPercentage = (EditText)v.findViewById(R.id.porfoliopositiondata_fees_percentage);
    	final RadioButton buy = (RadioButton)v.findViewById(R.id.porfoliopositiondata_rbBuy);
    	final RadioButton sell = (RadioButton)v.findViewById(R.id.porfoliopositiondata_rbSell);
    	final RadioButton shortSell = (RadioButton)v.findViewById(R.id.porfoliopositiondata_rbShortSell);
    	final RadioButton shortCover = (RadioButton)v.findViewById(R.id.porfoliopositiondata_rbShortCover);
    	final RadioButton divid = (RadioButton)v.findViewById(R.id.porfoliopositiondata_rbDividend);
    	final EditText notes = (EditText)v.findViewById(R.id.porfoliopositiondata_notes);
    	final EditText exchangeRate = (EditText)v.findViewById(R.id.porfoliopositiondata_exchange);
    	
    	// getResources can throw when the fragment is not attached, so the labels fall back to
    	// fixed English words.
    	Resources resources = null;
    	try {resources = getResources();} 
    	catch (Exception ex) {}
    	
    	// The fee, price and dividend hints get the portfolio currency symbol appended, for
    	// example "price €". Each hint is rebuilt on every call.
    	String sFeesLabel = (resources==null) ? "fees" : resources.getString(R.string.string_fees);
    	String sFees = sFeesLabel;
    	if (mPortfolioCurrencySymbol!=null) sFees += (" " + mPortfolioCurrencySymbol);
    	fees.setHint(sFees);
    	FloatLabelLayout layoutfees = (FloatLabelLayout)v.findViewById(R.id.porfoliopositiondata_floatlabel_fees);
    	if (layoutfees!=null) layoutfees.setEditText(fees);
    	FloatLabelLayout layoutfeespercentage = (FloatLabelLayout)v.findViewById(R.id.porfoliopositiondata_floatlabel_fees_percentage);
    	feesPercentage.setHint(sFeesLabel + " %");
    	if (layoutfeespercentage!=null) layoutfeespercentage.setEditText(feesPercentage);
    	
    	String sPrice = (resources==null) ? "price" : resources.getString(R.string.string_price);
    	if (mPortfolioCurrencySymbol!=null) sPrice += (" " + mPortfolioCurrencySymbol);
    	price.setHint(sPrice);
    	FloatLabelLayout layoutprice = (FloatLabelLayout)v.findViewById(R.id.porfoliopositiondata_floatlabel_price);
    	if (layoutprice!=null) layoutprice.setEditText(price);
    	
    	String sDividend = (resources==null) ? "Dividend" : resources.getString(R.string.string_dividend);
    	if (mPortfolioCurrencySymbol!=null) sDividend += (" " + mPortfolioCurrencySymbol);
    	dividend.setHint(sDividend);
    	FloatLabelLayout layoutdividend = (FloatLabelLayout)v.findViewById(R.id.porfoliopositiondata_floatlabel_dividend);
    	if (layoutdividend!=null) layoutdividend.setEditText(dividend);
    	
    	// At load time the dividend field shows only for a sell ("S"). The radio listeners adjust
    	// this later.
    	if (position.type != null && position.type.equals("S")) 
    		layoutdividend.setVisibility(View.VISIBLE);
    	else 
    		layoutdividend.setVisibility(View.GONE);
    	
    	FloatLabelLayout layoutshares = (FloatLabelLayout)v.findViewById(R.id.porfoliopositiondata_floatlabel_shares);
    	// The shares hint is not rebuilt on each call, so it is extended only on the first load to
    	// avoid stacking the suffix. The price hint was just reset above, so extending it again on
    	// a reload is harmless.
    	if (isBTP) {
    		if (!reloading) shares.setHint(shares.getHint().toString() + " (Controvalore\\100 es 10 per 1000E)");
    		if (layoutshares!=null) layoutshares.setEditText(shares);
    		price.setHint(price.getHint().toString() + " % (0-100)");
    		if (layoutprice!=null) layoutprice.setEditText(price);
    	}
    	
    	FloatLabelLayout layoutexchangerate = (FloatLabelLayout)v.findViewById(R.id.porfoliopositiondata_floatlabel_exchange);
    	// The exchange-rate field and its float label appear only when the portfolio has a
    	// conversion title. validate and saveValues treat a hidden field as absent.
    	if (portfolioCurrencyConversionTitle!=null) {
    		exchangeRate.setHint(portfolioCurrencyConversionTitle);
    		exchangeRate.setVisibility(View.VISIBLE);
    		if (layoutexchangerate!=null) {
        		layoutexchangerate.setVisibility(View.VISIBLE);
    			layoutexchangerate.setEditText(exchangeRate);
    		}
    	} else {
    		exchangeRate.setVisibility(View.GONE);
    		if (layoutexchangerate!=null) {
    			layoutexchangerate.setVisibility(View.GONE);
    		}
    	}

    	final RadioGroup radiogroupBuyorSell = (RadioGroup)v.findViewById (R.id.porfoliopositiondata_buyorsell);
    	final RadioGroup radiogroupBuyorSellShort = (RadioGroup)v.findViewById (R.id.porfoliopositiondata_buyorsell_short);
    	final RadioGroup rgdividendType = (RadioGroup)v.findViewById (R.id.porfoliopositiondata_rgDividend);
    	
    	if (showShortGroup) {
    		radiogroupBuyorSellShort.setVisibility(View.VISIBLE);
    	} else {
    		radiogroupBuyorSellShort.setVisibility(View.GONE);
    	}
    	
    	// Zero values leave the field empty so the hint shows. Setting the selection puts the
    	// cursor after the text.
    	if (position.quantity != 0) {
    		shares.setText("" + position.quantity);
    		shares.setSelection(shares.length());
    	}
    	if (position.price != 0) {
    		price.setText("" + position.price);
    		price.setSelection(price.length());
    	}
    	if (position.dividendGain != 0) {
    		dividend.setText("" + position.dividendGain);
    		dividend.setSelection(dividend.length());
    	}
    	if (position.fees != 0) {
    		fees.setText("" + position.fees);
    		fees.setSelection(fees.length());
    	}
    	
    	if (position.feesPercentage != 0) {
    		feesPercentage.setText("" + position.feesPercentage);
    		feesPercentage.setSelection(feesPercentage.length());
    	}
    	
    	if (position.operationDate != null) {
    		operationDate.setText(mDateFormat.format(position.operationDate));
    	}
    	
    	// A fully blank position (no quantity, no price, no date) gets today's date.
    	if (position.quantity == 0 && position.price == 0 && position.operationDate==null) {
    		operationDate.setText(mDateFormat.format(new Date()));
    	}
    	
    	if (position.notes != null) {
    		notes.setText(position.notes);
    		notes.setSelection(notes.length());
    	}

    	// The position's own rate wins over the portfolio default. For example, a position rate of
    	// 0 with a portfolio rate of 1.1 shows "1.1".
    	if (exchangeRate!=null && exchangeRate.getVisibility()==View.VISIBLE) {
    		if (position.currencyConversionRate!=0) exchangeRate.setText("" + position.currencyConversionRate);
    		else if (portfolioCurrencyConversionRate!=null) exchangeRate.setText("" + portfolioCurrencyConversionRate);
    		if (exchangeRate.length()>0) exchangeRate.setSelection(exchangeRate.length());
    	}
    	
    	// Any edit to a watched field re-runs validation. The fees field is deliberately not
    	// watched, because validate writes into it.
    	TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				enableButtonOk();
				
			}
		};
		
    	shares.addTextChangedListener(textWatcher);
    	price.addTextChangedListener(textWatcher);
    	feesPercentage.addTextChangedListener(textWatcher);
    	dividend.addTextChangedListener(textWatcher);
    	// The exchange field is watched only when it is visible at load time.
    	if (exchangeRate.getVisibility()==View.VISIBLE) exchangeRate.addTextChangedListener(textWatcher);
    	
    	// Listener for the buy/sell group. The three radio groups act as one exclusive choice, so
    	// a real selection here clears the short group and the dividend group.
    	RadioGroup.OnCheckedChangeListener radiopreslistener = new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ignore changes caused by clearing the other groups
                if (mClearingRadioGroupSelection) 
                	return;
                else {
                	if (checkedId!=-1) {
                		if (radiogroupBuyorSellShort.getCheckedRadioButtonId()!=-1) {
                			mClearingRadioGroupSelection = true;
                			radiogroupBuyorSellShort.clearCheck();
                			mClearingRadioGroupSelection = false;
                		}
                	}
                }
                
                if (checkedId!=-1) {
                	if (rgdividendType.getCheckedRadioButtonId()!=-1) {
            			mClearingRadioGroupSelection = true;
            			rgdividendType.clearCheck();
            			mClearingRadioGroupSelection = false;
            		}
                }
                
    			// Trading shows shares, fees, fee percentage and price. The dividend amount is
    			// shown only for a sell.
    			layoutshares.setVisibility(View.VISIBLE);
    			layoutfees.setVisibility(View.VISIBLE);
    			layoutfeespercentage.setVisibility(View.VISIBLE);
    			layoutprice.setVisibility(View.VISIBLE);
    			if (sell.isChecked()) layoutdividend.setVisibility(View.VISIBLE);
    			else layoutdividend.setVisibility(View.GONE);
    			  
				enableButtonOk();
				
			}
		};
		
    	radiogroupBuyorSell.setOnCheckedChangeListener(radiopreslistener);
    	// The short listener is attached only when the short group is shown. It clears the other
    	// two groups and always hides the dividend field.
    	if (showShortGroup) radiogroupBuyorSellShort.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ignore changes caused by clearing the other groups
                if (mClearingRadioGroupSelection) 
                	return;
                else {
                	if (checkedId!=-1) {
                		if (radiogroupBuyorSell.getCheckedRadioButtonId()!=-1) {
                			mClearingRadioGroupSelection = true;
                			radiogroupBuyorSell.clearCheck();
                			mClearingRadioGroupSelection = false;
                		}
                	}
                }
                
                if (checkedId!=-1) {
                	if (rgdividendType.getCheckedRadioButtonId()!=-1) {
            			mClearingRadioGroupSelection = true;
            			rgdividendType.clearCheck();
            			mClearingRadioGroupSelection = false;
            		}
                }
                layoutdividend.setVisibility(View.GONE);
    			layoutshares.setVisibility(View.VISIBLE);
    			layoutfees.setVisibility(View.VISIBLE);
    			layoutfeespercentage.setVisibility(View.VISIBLE);
    			layoutprice.setVisibility(View.VISIBLE);

    			enableButtonOk();
				
			}
		});
    	
    	// Choosing dividend clears both trading groups and shows only the dividend amount, hiding
    	// shares, fees and price.
    	rgdividendType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ignore changes caused by clearing the other groups
                if (mClearingRadioGroupSelection) 
                	return;
                else {
                	if (checkedId!=-1) {
                		if (radiogroupBuyorSell.getCheckedRadioButtonId()!=-1) {
                			mClearingRadioGroupSelection = true;
                			radiogroupBuyorSell.clearCheck();
                			mClearingRadioGroupSelection = false;
                		}
                		if (radiogroupBuyorSellShort.getCheckedRadioButtonId()!=-1) {
                			mClearingRadioGroupSelection = true;
                			radiogroupBuyorSellShort.clearCheck();
                			mClearingRadioGroupSelection = false;
                		}

                	}
                }
                
                layoutdividend.setVisibility(View.VISIBLE);
    			layoutshares.setVisibility(View.GONE);
    			layoutfees.setVisibility(View.GONE);
    			layoutfeespercentage.setVisibility(View.GONE);
    			layoutprice.setVisibility(View.GONE);
    			enableButtonOk();
				
			}
		});
    	
    	// Pre-checking runs after the listeners are attached, so the matching listener fires and
    	// sets field visibility and the OK state. For example, a "B" position shows the trade
    	// fields and hides the dividend field.
    	if (position.type != null && !reloading) {
    		if (position.type.equals("B")) {
    			buy.setChecked(true);
    		} else if (position.type.equals("S")) {
    			sell.setChecked(true);
    		} else if (position.type.equals("SS")) {
    			shortSell.setChecked(true);
    		} else if (position.type.equals("SB")) {
    			shortCover.setChecked(true);
    		}else if (position.type.equals("D")) {
    			divid.setChecked(true);
    		}
    	}
    }
    
    /**
     * Runs when the spinner picks another portfolio. It refreshes the held quantities, applies
     * that portfolio's default commissions and currency info, then reloads the fields without
     * resetting the type choice.
     */
    private void reloadAfterPortfolioChanged(View v) {
    	if (mDialog==null) return;
		if (mStock!=null) {
			Portfolio p = mStock.getPortfolio(mPortfolioIndex);
			if (p!=null) {
				mQtyInPortfolio = p.quantity;
				mQtyShortInPortfolio = p.quantityShort;
			}
		}
    	final FragmentActivity activity = getActivity();
    	if (activity!=null) {
    		
    		if (mPosition!=null) {
        		Double commissions = PreferenceUtils.getPortfolioCommissions(activity, mPortfolioIndex);
        		// Stored commissions replace the position's fees only when they are greater than
        		// zero. Otherwise the current values stay.
        		if (commissions!=null && commissions > 0) mPosition.fees = commissions;
        		Double commissionsPercentage = PreferenceUtils.getPortfolioCommissionsPercentage(activity, mPortfolioIndex);
        		if (commissionsPercentage!=null && commissionsPercentage > 0) mPosition.feesPercentage = commissionsPercentage;
    		}
    	}
    	
    	if (mApp!=null) {
    		PortfolioCurrencyInfo  currencySymbols = mApp.getPortfolioCurrencyInfo(mPortfolioIndex);
        	if (currencySymbols!=null) {
        		mMainCurrencySymbol = currencySymbols.mainCurrencySymbol;
        		mPortfolioCurrencySymbol = currencySymbols.portfolioCurrencySymbol;
        		portfolioCurrencyConversionRate = currencySymbols.currencyConversionRate;
        		portfolioCurrencyConversionTitle = currencySymbols.getStockNameForConversion();
        	}
    	}
    	// The reload runs the fee and currency hint code again with the new symbol. It also adds a
    	// fresh set of listeners to the same views.
    	loadValues(v, mPosition, mShowShortGroup, mIsBTP, true);
    	enableButtonOk();
    }
    
    
    /**
     * Copies the dialog fields into the position. An empty numeric field becomes 0, and empty
     * notes become null.
     */
    private void saveValues(PortfolioPosition position) {
    	if (mDialog==null) return;
    	if (position==null) return;
    	EditText shares = (EditText)mDialog.findViewById(R.id.porfoliopositiondata_shares);
    	EditText price = (EditText)mDialog.findViewById(R.id.porfoliopositiondata_price);
    	EditText dividend = (EditText)mDialog.findViewById(R.id.porfoliopositiondata_dividend);
    	EditText fees = (EditText)mDialog.findViewById(R.id.porfoliopositiondata_fees);
    	EditText feesPercentage = (EditText)mDialog.findViewById(R.id.porfoliopositiondata_fees_percentage);
    	EditText operationDate = (EditText)mDialog.findViewById(R.id.porfoliopositiondata_date);
    	RadioButton buy = (RadioButton)mDialog.findViewById(R.id.porfoliopositiondata_rbBuy);
    	RadioButton sell = (RadioButton)mDialog.findViewById(R.id.porfoliopositiondata_rbSell);
    	RadioButton shortSell = (RadioButton)mDialog.findViewById(R.id.porfoliopositiondata_rbShortSell);
    	RadioButton shortCover = (RadioButton)mDialog.findViewById(R.id.porfoliopositiondata_rbShortCover);
    	RadioButton divid = (RadioButton)mDialog.findViewById(R.id.porfoliopositiondata_rbDividend);
    	EditText notes = (EditText)mDialog.findViewById(R.id.porfoliopositiondata_notes);
    	EditText exchangeRate = (EditText)mDialog.findViewById(R.id.porfoliopositiondata_exchange);

    	
    	if (shares.getText().length()>0) position.quantity = DataUtils.safeParseDbl(shares.getText().toString()); 
    	else position.quantity = 0;
    	
    	if (price.getText().length()>0) position.price =  DataUtils.safeParseDbl(price.getText().toString());
    	else position .price = 0;
    	
    	// The dividend amount is saved only while its field is visible, so a stale value entered
    	// before switching to buy is dropped.
    	if (dividend.isShown() && dividend.getText().length()>0) position.dividendGain =  DataUtils.safeParseDbl(dividend.getText().toString());
    	else position.dividendGain = 0;
    	
    	if (fees.getText().length()>0) position.fees =  DataUtils.safeParseDbl(fees.getText().toString());
    	else position.fees = 0;
    	
    	if (feesPercentage.getText().length()>0) position.feesPercentage =  DataUtils.safeParseDbl(feesPercentage.getText().toString());
    	else position.feesPercentage = 0;
    	
    	if (notes.getText().length()>0) position.notes = notes.getText().toString();
    	else position.notes = null;
    	
    	// Maps the checked radio button to the stored type code. If none is checked, the previous
    	// type is kept.
    	if (buy.isChecked()) position.type = "B";
    	else if (sell.isChecked()) position.type = "S";
    	else if (shortSell.isChecked()) position.type = "SS";
    	else if (shortCover.isChecked()) position.type = "SB";
    	else if (divid.isChecked()) position.type = "D";
    	
    	// A date that fails to parse leaves dt null, so the position's date becomes null just as
    	// for an empty field.
    	java.util.Date dt = null;
    	if (operationDate.getText().length()>0) {
    		try {
    			dt = mDateFormat.parse(operationDate.getText().toString());
    		}
    		catch (ParseException ex) {
    			
    		}		
    		position.operationDate = dt;	
    	}
    	else {
    		position.operationDate = null;
    	}
    	// The rate is reset first and read only from a visible, non-empty field. Portfolios
    	// without a conversion therefore always store 0.
    	position.currencyConversionRate = 0;
    	if (exchangeRate!=null && exchangeRate.getVisibility()==View.VISIBLE && exchangeRate.getText().length()>0) {
    		position.currencyConversionRate =  DataUtils.safeParseDbl(exchangeRate.getText().toString());
    	}

    }
    
    
    /**
     * The portfolio spinner appears only when no portfolio index was given. It lists the stored
     * portfolio labels and reloads the fields whenever the user picks one.
     */
    private void setPortfolioSelector(View v) {
    	LinearLayout layout = (LinearLayout)v.findViewById(R.id.porfoliopositiondata_layout_portfolios);
    	AppCompatSpinner portfolios = (AppCompatSpinner)v.findViewById(R.id.porfoliopositiondata_portfolios);
    	if (layout!=null) {
    		final View contextView = v;
    		if (mPortfolioIndex < 0) {
    			layout.setVisibility(View.VISIBLE);
    			ArrayList<String> items = PreferenceUtils.getPortfolioLabels(getActivity());
    			portfolios.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1,items));
    			int selected = 0;
    			
    			// The default selection is the first of indexes 0 to 7 whose portfolio is visible.
    			// If none is, index 0 is used.
    			if (mStock!=null && mStock.portfolios!=null && mStock.portfolios.size()>0) {
    				for (int i=0; i< 8; i++) {
    					Portfolio portfolio =  mStock.portfolios.get(i);
    					if (portfolio!=null && portfolio.IsVisible) {
    						selected = i;
    						break;
    					}
    				}
    			}
    			portfolios.setSelection(selected);
    			portfolios.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// The spinner index becomes the portfolio index.
						// reloadAfterPortfolioChanged returns early if the dialog has not been
						// built yet.
						mPortfolioIndex = position;
						reloadAfterPortfolioChanged(contextView);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						
					}
    			});
    		} else {
    			layout.setVisibility(View.GONE);
    		}
    	}
    }
    
    /**
     * Decides whether OK may be pressed. It also writes the fee amount computed from the fee
     * percentage into the fees field as a side effect.
     */
    private boolean validate() {
    	if (mDialog==null) return false;
    	EditText shares = (EditText)mDialog.findViewById(R.id.porfoliopositiondata_shares);
    	EditText price = (EditText)mDialog.findViewById(R.id.porfoliopositiondata_price);
    	EditText fees = (EditText)mDialog.findViewById(R.id.porfoliopositiondata_fees);
    	EditText feesPercentage = (EditText)mDialog.findViewById(R.id.porfoliopositiondata_fees_percentage);
    	RadioButton sell = (RadioButton)mDialog.findViewById(R.id.porfoliopositiondata_rbSell);
    	RadioButton shortCover = (RadioButton)mDialog.findViewById(R.id.porfoliopositiondata_rbShortCover);
    	RadioButton divid = (RadioButton)mDialog.findViewById(R.id.porfoliopositiondata_rbDividend);
    	EditText dividend = (EditText)mDialog.findViewById(R.id.porfoliopositiondata_dividend);
    	EditText exchangeRate = (EditText)mDialog.findViewById(R.id.porfoliopositiondata_exchange);

    	// A dividend needs only a positive dividend amount. The other fields are ignored.
    	if (divid.isChecked()) {
    		Double double_dividend = null;
    		if (dividend.getText().length()>0) double_dividend = DataUtils.safeParseDouble(dividend.getText().toString());
    		return (double_dividend!=null && double_dividend>0);
    	}
    	
    	if (shares.getText().length()>0) {
    		Double double_shares = DataUtils.safeParseDouble(shares.getText().toString());
    		if (price.getText().length()>0) {
    			Double double_price = DataUtils.safeParseDouble(price.getText().toString()); 
        		
    			// The rate defaults to 1 when the exchange field is hidden. A visible but empty
    			// field fails validation at once.
    			Double double_exchange = 1d;
    			if (exchangeRate!=null && exchangeRate.getVisibility()==View.VISIBLE) {
    				if (exchangeRate.getText().length()>0) {
    					double_exchange = DataUtils.safeParseDouble(exchangeRate.getText().toString());
    				} else {
    					return false;
    				}
    			}
    			
    			
	    		// A trade needs positive shares, a price of zero or more, and a positive rate.
	    		if (double_shares!=null && double_shares>0 && double_price!=null && double_price>=0 && double_exchange!=null && double_exchange > 0) {
	    			
	    			// A sell may not exceed the shares held. When editing, the entry's own effect
	    			// is removed first. For example, with 100 held and an edited buy of 30, the
	    			// limit is 70; with 80 held and an edited sell of 20, the limit is 100.
	    			if (sell.isChecked()) {
	    				double totalQty = mQtyInPortfolio;
	    				if (mIndex >= 0 && mPosition.type!=null && mPosition.quantity!=0) {
	    					if (mPosition.type.equals("B")) totalQty -= mPosition.quantity;
	    					else if (mPosition.type.equals("S")) totalQty += mPosition.quantity;
	    				}
	    					
	    				if (double_shares > totalQty) return false;
	    			}
	    			
	    			// The same check for covering short positions, against the short quantity. An
	    			// edited short sell is subtracted and an edited cover is added back.
	    			if (shortCover.isChecked()) {
	    				double totalQty = mQtyShortInPortfolio;
	    				if (mIndex >= 0 && mPosition.type!=null && mPosition.quantity!=0) {
	    					if (mPosition.type.equals("SS")) totalQty -= mPosition.quantity;
	    					else if (mPosition.type.equals("SB")) totalQty += mPosition.quantity;
	    				}
	    					
	    				if (double_shares > totalQty) return false;
	    			}

	    			// When the percentage parses, fees become shares × price × percentage / 100,
	    			// rounded to 3 decimals. For example, 100 × 25.5 × 0.2 / 100 gives 5.1.
	    			Double double_fees_perc =  DataUtils.safeParseDouble(feesPercentage.getText().toString());
	    			if  (double_fees_perc!=null ) fees.setText(Double.valueOf(DataUtils.roundDouble(double_shares*double_price*double_fees_perc/100d, 3)).toString());
	    			
	    			return true;
	    		}
    		}
    	}
    	
    	return false;
    }
    
    /**
     * Looks up the OK button lazily and caches it once found. While it is not yet available,
     * nothing happens. onResume calls this again once the dialog is showing.
     */
    public void enableButtonOk() {
    	if (mPositiveButton==null && mDialog!=null)
    		mPositiveButton = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
    	if (mPositiveButton!=null) {
    		boolean isValid = validate();
			mPositiveButton.setEnabled(isValid);
    	}
    }
   
    /**
     * Binds the host activity as the listener. The OK handler only saves and notifies when this
     * listener is set.
     */
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		
        try {
            // Instantiate the listener so we can send events to the host
        	mListener = (DialogPortfolioPositionListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
        	Log.d("onAttach", activity.toString() + " must implement NoticeDialogListener");
            throw new ClassCastException(activity.toString()
                    + " must implement DialogPortfolioPositionListener");
        }
	}
    
    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
    	
    	// The "position" key holds the portfolio index, not a position. A missing "index" or
    	// "position" gives -1, meaning a new entry and no fixed portfolio.
    	Bundle bundle = getArguments();
    	if (bundle!=null) {
    		mPosition = (PortfolioPosition)bundle.getSerializable("bundleobjPosition");
			mStock = (Stock)bundle.getSerializable("bundleobjStock");
			mIndex = bundle.getInt("index", -1);
			mPortfolioIndex = bundle.getInt("position", -1);
			
			// For a new entry with no price, the stock's daily quote value becomes the default
			// price. The date defaults to now, but only in this no-price case.
			if (mIndex==-1 && mPosition!=null) {
				if (mPosition.price==0) {
					
					if (mStock!=null && mStock.dailyQuote!=null && mStock.dailyQuote.value!=null) {mPosition.price = mStock.dailyQuote.value;}
					if (mPosition.operationDate==null) mPosition.operationDate = new java.util.Date();
				}
			}
			
			if (mStock!=null) {
				Portfolio p = mStock.getPortfolio(mPortfolioIndex);
				if (p!=null) {
					if (p.quantity!=0) mQtyInPortfolio = p.quantity;
					if (p.quantityShort!=0) mQtyShortInPortfolio = p.quantityShort;
				}
			}
    	}
    	
    	// Set before loadValues, which formats the operation date with it.
    	mDateFormat = android.text.format.DateFormat.getMediumDateFormat(getActivity());
    	
    	// The currency info must be resolved before loadValues so the hints get the right symbol
    	// and the exchange field's visibility is known.
    	mApp = (MyStocksApplication)getActivity().getApplicationContext();
    	if (mApp!=null) {
    		PortfolioCurrencyInfo  currencySymbols = mApp.getPortfolioCurrencyInfo(mPortfolioIndex);
    		if (currencySymbols!=null) {
    			mMainCurrencySymbol = currencySymbols.mainCurrencySymbol;
    			mPortfolioCurrencySymbol = currencySymbols.portfolioCurrencySymbol;
    			portfolioCurrencyConversionRate = currencySymbols.currencyConversionRate;
    			portfolioCurrencyConversionTitle = currencySymbols.getStockNameForConversion();
    		}
    	}
    	
    	MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
    	LayoutInflater inflater = getActivity().getLayoutInflater();
    	// The title adds the quantity held when it is non-zero, for example "Name (150.0)".
    	if (mStock!=null) {
    		if (mQtyInPortfolio==0) builder.setTitle(mStock.name);
    		else builder.setTitle(mStock.name + " (" + mQtyInPortfolio + ")");
    	}
    	mShowShortGroup = false;
    	// The short-selling group appears for stock types s, e or f, ignoring case.
    	if (mStock!=null && mStock.type!=null) mShowShortGroup = (mStock.type.equalsIgnoreCase("s") || mStock.type.equalsIgnoreCase("e") || mStock.type.equalsIgnoreCase("f"));
    	
    	mIsBTP = (mStock!=null && mStock.type!=null && mStock.type.startsWith("B"));
    	View v = inflater.inflate(R.layout.dialog_portfoliopositiondata, null);
    	// The spinner is set up before values are loaded, so a missing portfolio index shows the
    	// selector.
    	setPortfolioSelector(v);
        
    	loadValues(v, mPosition, mShowShortGroup, mIsBTP, false);

        builder
        .setView(v)
               .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                   // Saves and notifies only when a host listener is bound. validate has already
                   // gated the button.
                   public void onClick(DialogInterface dialog, int id) {
                	   // Send the positive button event back to the host activity
                       if (mListener!=null) {
                    	   saveValues(mPosition);
                           mListener.onPortfolioPositionDataSet(DialogFragmentPortfolioPositionData.this);
                       }
                   }
               })
               .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   DialogFragmentPortfolioPositionData.this.dismiss();
                   }
               });
        
        // Tapping the date field opens the nested date picker, which writes the chosen date back
        // into this static field.
        mDateDisplay = (EditText)v.findViewById(R.id.porfoliopositiondata_date);
        mDateDisplay.setClickable(true);
        mDateDisplay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogFragmentDatePicker newFragment = new DialogFragmentDatePicker();
				newFragment.show(getActivity().getSupportFragmentManager(), "Date");		
			}
		});
        
        // Kept so the other methods can find views and the positive button. The buttons exist only
        // after the dialog is shown.
        mDialog = builder.create();
        return mDialog;
	}
    
    /**
     * By resume the dialog is shown and its buttons exist, so this call sets the initial enabled
     * state of OK.
     */
    @Override
	public void onResume() {
    	super.onResume();
    	enableButtonOk();
    }
    
	/**
	 * Date picker for the operation date. It starts from the date currently in the shared field
	 * and writes the chosen date back in the shared format.
	 */
	public static class DialogFragmentDatePicker extends DialogFragment 
			implements DatePickerDialog.OnDateSetListener {
		
		
		/**
		 * Inclusive range check on the running API level.
		 */
		private static boolean isBetweenAndroidVersions(int min, int max) {
	    	final int version = Build.VERSION.SDK_INT;
	    	return version >= min && version <= max;
		}
		
		/**
		 * True only for that manufacturer string on API levels Lollipop and Lollipop MR1.
		 */
		private static boolean isBrokenSamsungDevice() {
			return (Build.MANUFACTURER.equalsIgnoreCase("samsung") &&
			         isBetweenAndroidVersions(
			                 Build.VERSION_CODES.LOLLIPOP,
			                 Build.VERSION_CODES.LOLLIPOP_MR1));
		}
		
	
		@SuppressLint({ "InlinedApi", "RestrictedApi" })
		@Override
		public Dialog onCreateDialog(Bundle savedInstances) {
			
			// If the field text does not parse, dt stays null and the picker opens on today's
			// date.
			Date dt = null;
			String curDate = mDateDisplay.getText().toString();
			if (curDate!=null) {
				try {
					dt = DialogFragmentPortfolioPositionData.mDateFormat.parse(curDate);
				} catch (ParseException e) {
					
				}
			}
			Calendar c = Calendar.getInstance();
			
			if (dt!=null) c.setTime(dt);
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			Dialog datepickerdialog = null;
			FragmentActivity activity = getActivity();
			datepickerdialog = new MaterialStyledDatePickerDialog(activity, this, year, month, day);
			// From API 23 the Material-styled picker is used, with the light dialog style applied
			// only when the dark theme is off. Older levels use the platform picker and force the
			// light style for the manufacturer and API check above.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				
		    	if (PreferenceUtils.isDarkTheme(activity)) {
		    		datepickerdialog = new MaterialStyledDatePickerDialog(activity,  this, year, month, day);
			    } else {
			    	datepickerdialog = new MaterialStyledDatePickerDialog(activity,  R.style.myTheme_Dialog_Light, this, year, month, day);
			    }
			} else {
				
				if (isBrokenSamsungDevice()) {
		    		datepickerdialog = new DatePickerDialog(activity,  R.style.myTheme_Dialog_Light, this, year, month, day);
				} else {
			    	datepickerdialog = new DatePickerDialog(activity,  this, year, month, day);
			    }
			    

			}

			return datepickerdialog;
		}
	

		/**
		 * The month is zero-based in both the picker and Calendar, so it passes straight through.
		 * The time of day stays at the current time because only year, month and day are set.
		 */
		public void onDateSet(DatePicker view, int year, int month, int day) {
			Calendar c = Calendar.getInstance();
			c.set(year, month, day);
			Date dt =  c.getTime();
			
			if (dt!=null) {
				// The formatted date goes into the shared field, where saveValues later parses it
				// with the same format.
				mDateDisplay.setText(mDateFormat.format(dt));
			}

		}
		
		
	}
}
