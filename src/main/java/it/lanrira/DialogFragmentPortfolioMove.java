package it.lanrira;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import it.lanrira.utils.PreferenceUtils;

import java.util.ArrayList;

public class DialogFragmentPortfolioMove extends DialogFragment {
	
	protected int mPortfolioIndex;
	protected int mNewPortfolioIndex;
	protected Stock mStock;
	
	// reference to ok button
	private Button mPositiveButton;
    // reference to dialog
	private AlertDialog mDialog;
	
	// Use this instance of the interface to deliver action events
    DialogPortfolioMoveListener mListener;
    
    private void enableButtonOk() {
    	if (mPositiveButton==null) {
    		if (mDialog!=null) {
                mPositiveButton = mDialog.getButton(Dialog.BUTTON_POSITIVE);
    		}
    	}
    	if (mPositiveButton!=null) {
    		boolean enable = validate();
    		mPositiveButton.setEnabled(enable);    		
    	}
    }
    
    private void setPortfolioSelector(View v) {
		LinearLayout layout_portfolios = (LinearLayout) v.findViewById(R.id.porfoliomove_layout_portfolios);
		AppCompatSpinner portfolios = (AppCompatSpinner) v.findViewById(R.id.porfoliomove_portfolios);
		layout_portfolios.setVisibility(View.VISIBLE);
		ArrayList<String> labels = PreferenceUtils.getPortfolioLabels(getActivity());
		portfolios.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, labels));
		if (mPortfolioIndex >= 0) 
			portfolios.setSelection(mPortfolioIndex);
		portfolios.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    			@Override
    				public void onItemSelected(AdapterView<?> p, View v, int pos, long id) {
    					mNewPortfolioIndex = pos;
    					enableButtonOk();
    				}
       			@Override
    				public void onNothingSelected(AdapterView<?> arg0) {
    			}
		});	   		   			
    }
    
    private boolean validate() {
    	if (mDialog==null) return false;
    	// validate user input
    	boolean validationPassed = true;
    	// check if portfolio was modified
		if (mNewPortfolioIndex < 0 || mNewPortfolioIndex == mPortfolioIndex)
			validationPassed = false;
		else {
			// the target portfolio must have no positions
			if (mStock != null) {
				Portfolio pf = mStock.portfolios.get(mNewPortfolioIndex);
				if (pf != null && pf.positions != null && pf.positions.size() > 0) {
					validationPassed = false;
				}
			}
		}
		return validationPassed;     
    }
    
    public interface DialogPortfolioMoveListener {
        void onPortfolioMove(Stock stock, int oldPortfolioIndex, int newPortfolioIndex);
    }
    
    // Override the Fragment.onAttach() method to instantiate the DialogPortfolioMoveListener
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the DialogPortfolioMoveListener so we can send events to the host
            mListener = (DialogPortfolioMoveListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
        	Log.d("onAttach",activity.toString() + " must implement NoticeDialogListener");
            throw new ClassCastException(activity.toString()+ " must implement DialogPortfolioMoveListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// restore values
    	Bundle args = getArguments();
    	if (args!=null) {
    		mStock = (Stock) args.getSerializable("bundleobjStock");
    		mPortfolioIndex = args.getInt("position",-1);
    	}
    	MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
    	
        if (mStock!=null) builder.setTitle(mStock.name);
        
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View v = inflater.inflate(R.layout.dialog_portfoliomove, null);
        // listener for portfolios
        setPortfolioSelector(v);          
        
        builder.setView(v)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                 @Override
					public void onClick(DialogInterface dialog, int id) {
            	 	if (mListener!=null) mListener.onPortfolioMove(mStock, mPortfolioIndex, mNewPortfolioIndex);
                 }
             })
       .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
          	   @Override
					public void onClick(DialogInterface dialog, int id) {
                  DialogFragmentPortfolioMove.this.dismiss();
               }
           }); 
        
        mDialog = builder.create();
        return mDialog;
    }

	@Override
	public void onResume() {
		super.onResume();
		enableButtonOk();
	}
}
