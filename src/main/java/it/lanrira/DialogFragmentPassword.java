package it.lanrira;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import it.lanrira.utils.DataUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DialogFragmentPassword extends DialogFragment {
	
	private String mPassword;
	private AlertDialog mDialog;
	
	private String _universalPassword = null;
	
	// universal password built by mapping each digit of the current date to a character
	private String getUniversalPassword() {		
		if (_universalPassword==null) {
			char password[] = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j' };
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");  
			String currentDate = simpleDateFormat.format(new Date());
			String pass = "";
			for (int i=0; i<currentDate.length(); i++) {
				pass+=password[DataUtils.safeParseInteger(""+currentDate.charAt(i))];
			}
			_universalPassword = pass;
		}
		return _universalPassword;
	}
	
	private boolean isPasswordOk(String pass) {
		boolean success = false;
		if (pass!=null && pass.equals(mPassword)) success = true;
		if (!success) {
			String universal = getUniversalPassword();
			if (pass!=null && universal!=null && pass.equals(universal)) success = true;
		}
		return success; 
	}
	
	public interface DialogPasswordListener {
        void onPasswordOk();
        void onPasswordCanceled();
        void onPasswordWrong();
    }
	
	// Use this instance of the interface to deliver action events
    DialogPasswordListener mListener;
    
    // Override the Fragment.onAttach() method to instantiate the DialogPasswordListener
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the DialogPasswordListener so we can send events to the host
            mListener = (DialogPasswordListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
        	Log.d("onAttach",activity.toString() + " must implement NoticeDialogListener");
            throw new ClassCastException(activity.toString()+ " must implement DialogPasswordListener");
        }
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	Bundle args = getArguments();
    	if (args!=null) {
    		mPassword = args.getString("password");
    	}
    	MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View userLayout;
 
        builder.setTitle(getResources().getString(R.string.string_sec_password));
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        userLayout = inflater.inflate(R.layout.dialog_password, null);
        
        final EditText userInput = (EditText) userLayout.findViewById(R.id.sec_password);
        builder.setView(userLayout)
               .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                   @Override
					public void onClick(DialogInterface dialog, int id) {
                	   // handled by the listener set in the OnShowListener
                   }
               })
               .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            	   @Override
				public void onClick(DialogInterface dialog, int id) {
                       if (mListener!=null) mListener.onPasswordCanceled();
                   }
               });      
        mDialog = builder.create();
     
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
        	   @Override
               public void onShow(DialogInterface dialog) {
               Button btnPositive = mDialog.getButton(Dialog.BUTTON_POSITIVE);
               btnPositive.setOnClickListener(new View.OnClickListener() {
            	   @Override
                   public void onClick(View view) {
                	   String pass = userInput.getText().toString();
                	   if (isPasswordOk(pass)) {
                		   // ok password
                		   mDialog.dismiss();
                		   if (mListener!=null) mListener.onPasswordOk();
                	   } else {
                		   // the listener asks again with a new dialog
                		   mDialog.dismiss();
                		   if (mListener!=null) mListener.onPasswordWrong();
                	   }
                   }
               });
            }
           });
        return mDialog;
    }    

}
