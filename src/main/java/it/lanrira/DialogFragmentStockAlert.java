/*
 * Shows an editing dialog for one stock's price alert. The Alert comes from the fragment
 * arguments. loadValues copies it into the inflated layout. On OK, saveValues writes the widget
 * contents back into that same Alert object. The host activity is then told through
 * DialogAlertListener. The listener is captured in onAttach, and mDialog is kept from
 * onCreateDialog so that saveValues can find the views later. If the host does not implement the
 * listener, OK neither saves nor notifies.
 */
package it.lanrira;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import it.lanrira.utils.DataUtils;

public class DialogFragmentStockAlert extends DialogFragment {

    protected Alert mAlert;
    protected Alerts mAlerts;

    public interface DialogAlertListener {
        void onAlertSet(DialogFragment dialog);
    }

    DialogAlertListener mListener;
    private AlertDialog mDialog;

    /**
     * Fills the widgets from the alert. A numeric value of 0 counts as unset, so its field keeps
     * the layout's default text instead of showing "0". The three checkboxes and repeat-daily are
     * always set. Notes are filled only when non-null. For example, PriceAbove 12.5 shows "12.5".
     */
    private void loadValues(View v, Alert alert) {

        if (v == null || alert == null) return;

        EditText aboveValue = v.findViewById(R.id.stockalert_above_price);
        CheckBox aboveCheck = v.findViewById(R.id.stockalert_above_check);
        EditText belowValue = v.findViewById(R.id.stockalert_below_price);
        CheckBox belowCheck = v.findViewById(R.id.stockalert_below_check);
        EditText percentChangeValue = v.findViewById(R.id.stockalert_percentagechange_value);
        CheckBox percentChangeCheck = v.findViewById(R.id.stockalert_percentagechange_check);
        CheckBox repeatDailyCheck = v.findViewById(R.id.stockalert_repeatdaily_check);
        EditText notes = v.findViewById(R.id.stockalert_notes);

        if (alert.PriceAbove != 0) {
            aboveValue.setText("" + alert.PriceAbove);
            // Moves the cursor to the end of the prefilled number so that typing appends to it.
            aboveValue.setSelection(aboveValue.length());
        }
        aboveCheck.setChecked(alert.PriceAboveEnabled);

        if (alert.PriceBelow != 0) {
            belowValue.setText("" + alert.PriceBelow);
            belowValue.setSelection(belowValue.length());
        }
        belowCheck.setChecked(alert.PriceBelowEnabled);

        if (alert.PriceChangePercent != 0) {
            percentChangeValue.setText("" + alert.PriceChangePercent);
            percentChangeValue.setSelection(percentChangeValue.length());
        }
        percentChangeCheck.setChecked(alert.PriceChangePercentEnabled);

        repeatDailyCheck.setChecked(alert.repeatDaily);

        if (alert.notes != null) {
            notes.setText(alert.notes);
        }

    }

    /**
     * Reads the views through mDialog, so it only works after onCreateDialog has built the dialog.
     * It mutates the passed Alert in place rather than returning a copy.
     */
    private void saveValues(Alert alert) {

        if (mDialog == null || alert == null) return;

        EditText aboveValue = mDialog.findViewById(R.id.stockalert_above_price);
        CheckBox aboveCheck = mDialog.findViewById(R.id.stockalert_above_check);
        EditText belowValue = mDialog.findViewById(R.id.stockalert_below_price);
        CheckBox belowCheck = mDialog.findViewById(R.id.stockalert_below_check);
        EditText percentChangeValue = mDialog.findViewById(R.id.stockalert_percentagechange_value);
        CheckBox percentChangeCheck = mDialog.findViewById(R.id.stockalert_percentagechange_check);
        CheckBox repeatDailyCheck = mDialog.findViewById(R.id.stockalert_repeatdaily_check);
        EditText notes = mDialog.findViewById(R.id.stockalert_notes);

        // An empty field is stored as 0, which matches loadValues treating 0 as unset, so clearing
        // a price and reopening shows an empty field. Non-empty text goes through
        // DataUtils.safeParseDbl.
        if (aboveValue.getText().length() > 0)
            alert.PriceAbove = DataUtils.safeParseDbl(aboveValue.getText().toString());
        else
            alert.PriceAbove = 0;
        alert.PriceAboveEnabled = aboveCheck.isChecked();

        if (belowValue.getText().length() > 0)
            alert.PriceBelow = DataUtils.safeParseDbl(belowValue.getText().toString());
        else
            alert.PriceBelow = 0;
        alert.PriceBelowEnabled = belowCheck.isChecked();

        if (percentChangeValue.getText().length() > 0)
            alert.PriceChangePercent = DataUtils.safeParseDbl(percentChangeValue.getText().toString());
        else
            alert.PriceChangePercent = 0;
        alert.PriceChangePercentEnabled = percentChangeCheck.isChecked();

        alert.repeatDaily = repeatDailyCheck.isChecked();

        // Empty notes become null rather than an empty string, so loadValues will skip them next
        // time.
        if (notes.getText().length() > 0)
            alert.notes = notes.getText().toString();
        else
            alert.notes = null;
    }

    // Override the Fragment.onAttach() method to instantiate the DialogAlertListener
    @Override
    public void onAttach(Activity activity) {
        // A host that does not implement DialogAlertListener is only logged. mListener then stays
        // null, and the OK button silently does nothing.
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the DialogAlertListener so we can send events to the host
            mListener = (DialogAlertListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, only log it
            Log.d("onAttach", activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction

        Bundle args = getArguments();
        String ticker = null;


        if (args != null) {
            // The keys "bundleobj", "bundleobjAlerts" and "value" must match what the caller put
            // into the arguments. mAlerts is only stored here.
            mAlert = (Alert) args.getSerializable("bundleobj");
            mAlerts = (Alerts) args.getSerializable("bundleobjAlerts");
            ticker = args.getString("value");
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Without an alert there is no title. With one, the title is the alert string, a line
        // break, the stock name, and the ticker in parentheses when the ticker is non-empty.
        if (mAlert != null) {
            String title = getResources().getString(R.string.string_alert);
            title += "\r\n" + mAlert.StockName;
            if (ticker != null && !ticker.isEmpty())
                title += " (" + ticker + ")";
            builder.setTitle(title);
        }

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View v = inflater.inflate(R.layout.dialog_stockalert, null);
        // loadValues returns early on a null alert, so the widgets keep their layout defaults.
        loadValues(v, mAlert);

        builder.setView(v)
                // Add action buttons
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (mListener != null) {
                            // Saving happens before the callback so the host sees the updated
                            // mAlert through the fragment it receives.
                            saveValues(mAlert);
                            mListener.onAlertSet(DialogFragmentStockAlert.this);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    // Left empty, because the dialog buttons dismiss the dialog on their own.
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        // Replaces the label text with the change-percentage string followed by the lowercased
        // "open" string in parentheses.
        TextView percChange = v.findViewById(R.id.stockalert_percentagechange_label);
        if (percChange != null) {
            Resources resources = getResources();
            String periodStr = resources.getString(R.string.string_open);
            percChange.setText(resources.getString(R.string.string_change_percentage)
                    + " (" + periodStr.toLowerCase() + ")"
            );
        }

        // The dialog is kept because saveValues looks its widgets up through it when OK is
        // pressed.
        mDialog = builder.create();

        return mDialog;
    }

}
