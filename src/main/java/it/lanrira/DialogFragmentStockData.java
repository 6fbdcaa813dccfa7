/*
 * Shows a dialog to edit a stock's name, ticker and share price. The edits are not written back
 * into the Stock. They are exposed in the public new* fields for the host to read after
 * onStockDataSet. onAttach requires the host to implement DialogStockEditListener and throws
 * otherwise. A shared TextWatcher and onResume both call enableButtonOk, which only ever enables
 * the positive button.
 */
package it.lanrira;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import it.lanrira.utils.DataUtils;

public class DialogFragmentStockData extends DialogFragment {

    /**
     * This is read from the "bundleobj" argument and used only to prefill the fields.
     */
    public Stock mStock;
    /**
     * Null means no price was entered. newName and newExch keep their previous values when the
     * matching input gives nothing new.
     */
    public Double newValue = null;
    public String newName = null;
    public String newTicker = null;
    public String newExch = null;

    private Button mPositiveButton;

    public interface DialogStockEditListener {
        void onStockDataSet(DialogFragment dialog);
    }

    DialogStockEditListener mListener;
    private AlertDialog mDialog;

    /**
     * Prefills the fields from mStock. The price is shown only when both dailyQuote and its value
     * exist. One watcher is shared by all three fields.
     */
    private void loadValues(View v) {

        if (v == null) return;

        EditText name = v.findViewById(R.id.stockdata_name);
        EditText ticker = v.findViewById(R.id.stockdata_ticker);
        EditText stockSharePrice = v.findViewById(R.id.stockdata_price);

        if (mStock != null) {
            name.setText(mStock.name);
            ticker.setText(mStock.ticker);
            if (mStock.dailyQuote != null) {
                if (mStock.dailyQuote.value != null)
                    stockSharePrice.setText(mStock.dailyQuote.value.toString());
            }
        }

        TextWatcher tw = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Any edit to any field enables OK. Nothing here disables it again.
                enableButtonOk();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        };

        name.addTextChangedListener(tw);
        ticker.addTextChangedListener(tw);
        stockSharePrice.addTextChangedListener(tw);

    }

    /**
     * Turns the field contents into the new* fields. It must run after onCreateDialog, because it
     * finds the views through mDialog.
     */
    private void saveValues() {

        if (mDialog == null)
            return;

        EditText name = mDialog.findViewById(R.id.stockdata_name);
        EditText ticker = mDialog.findViewById(R.id.stockdata_ticker);
        EditText stockSharePrice = mDialog.findViewById(R.id.stockdata_price);

        if (stockSharePrice.getText().length() > 0)
            newValue = DataUtils.safeParseDouble(stockSharePrice.getText().toString());
        else
            newValue = null;

        // An empty name leaves newName as it was instead of setting it to null.
        if (name.getText().length() > 0)
            newName = name.getText().toString();

        if (ticker.getText().length() > 0) {
            newTicker = ticker.getText().toString();
            // "ABC:XYZ" gives newTicker "ABC" and newExch "XYZ". For "A:B:C", only the first two
            // parts are used.
            if (newTicker.contains(":")) {
                String[] exch = newTicker.split(":");
                newTicker = exch[0];
                // "TICKER:" yields no exchange part
                if (exch.length > 1)
                    newExch = exch[1];
            }
        } else {
            // A cleared ticker becomes null, while newExch is left as is.
            newTicker = null;
        }

    }

    /**
     * getButton can return null before the dialog is shown, so the button is looked up lazily and
     * cached once it exists.
     */
    public void enableButtonOk() {
        if (mPositiveButton == null && mDialog != null) {
            mPositiveButton = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        }
        if (mPositiveButton != null)
            mPositiveButton.setEnabled(true);
    }

    // Override the Fragment.onAttach() method to instantiate the DialogStockEditListener
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the DialogStockEditListener so we can send events to the host
            mListener = (DialogStockEditListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            Log.d("onAttach", activity.toString()
                    + " must implement NoticeDialogListener");
            // Unlike the alert dialog, a host without the listener makes attaching fail.
            throw new ClassCastException(activity.toString()
                    + " must implement DialogStockEditListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction

        Bundle args = getArguments();

        if (args != null) {
            mStock = (Stock) args.getSerializable("bundleobj");
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View v = inflater.inflate(R.layout.dialog_stockdata, null);
        loadValues(v);

        builder.setView(v)
                // Add action buttons
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (mListener != null) {
                            // The save happens first so that the host reads the fresh new* values
                            // in onStockDataSet.
                            saveValues();
                            mListener.onStockDataSet(DialogFragmentStockData.this);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // This dismisses explicitly, which the dialog would also do by itself
                        // after a button click.
                        DialogFragmentStockData.this.dismiss();
                    }
                });

        mDialog = builder.create();

        return mDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // By onResume the dialog is showing, so the positive button exists and gets enabled.
        enableButtonOk();
    }

}
