/*
 * Builds preconfigured AlertDialog.Builder objects for message dialogs and text-entry dialogs from
 * inflated layouts. The message variants fill the TextView R.id.message in text_dialog. The OK
 * variants add a positive button whose listener does nothing, so that button only dismisses the
 * dialog. The edit variants fill the EditText R.id.message in textedit_dialog and hide the info
 * line when no info text is given. Callers get builders rather than shown dialogs, so they can add
 * more buttons before calling create or show.
 */
package de.zalriza.android.laborapp.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.audio.ActivityThemeHelper;

public class DialogUtils {
	/**
	 * Title used by both OK dialogs, taken from ActivityThemeHelper's app title for the given
	 * context.
	 */
	public static final String getContextString( Context context ) {
		return ActivityThemeHelper.getAppTitle( context );
	}
	
	/**
	 * Looks up R.id.message in the dialog's view tree, so it can only find the view once the
	 * dialog has been created with its content set.
	 */
	public static TextView findMessageView( AlertDialog dialog ) {
        return (TextView) dialog.findViewById(R.id.message);
	}
	
	public static AlertDialog.Builder createTextDialog( Context context, String title, String message ) {
		return createIconTextDialog( context, title, message, R.drawable.icon22 );
	}

	public static AlertDialog.Builder createIconTextDialog( Context context, String title, String message, int icon ) {
		// The view is inflated without a parent; setView on the builder attaches it when the
		// dialog is built.
		LayoutInflater factory = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View textEntryView = factory.inflate( R.layout.text_dialog, null );
		TextView messageView = (TextView) textEntryView.findViewById( R.id.message );
		messageView.setText( message );
		return new AlertDialog.Builder( context )
			.setTitle( title )
			.setIcon( icon )
			.setCancelable(true)
			.setInverseBackgroundForced(true)
			.setView( textEntryView );
	}

	public static AlertDialog.Builder createOkDialog( Context context, String message ) {
		return createTextDialog( context, getContextString( context ), message )
			.setPositiveButton( android.R.string.ok, new OkClickListener() );
	}
	
	public static AlertDialog.Builder createOkIconDialog( Context context, String message, int icon ) {
		return createIconTextDialog( context, getContextString( context ), message, icon )
			.setPositiveButton( android.R.string.ok, new OkWithIconClickListener() );
	}
	
	public static AlertDialog.Builder createEditDialog( Context context, String title, String value, int inputType ) {
		return createEditDialogWithInfo( context, title, value, inputType, R.drawable.ic_dialog_menu_generic, null );
	}
	
	public static AlertDialog.Builder createEditDialogWithInfo( Context context, String title, String value,
			int inputType, int icon, String info ) {
		LayoutInflater factory = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View textEntryView = factory.inflate( R.layout.textedit_dialog, null );
        TextView textView = (TextView) textEntryView.findViewById( R.id.info );
        // A null or empty info text hides the line with GONE, so it takes no space in the layout.
        if( TextUtils.isEmpty( info ) ) {
        	textView.setVisibility( View.GONE );
        } else {
        	textView.setText( info );
        }
        
        EditText editText = (EditText) textEntryView.findViewById( R.id.message );
        // The caller's InputType flags decide the keyboard and the display of the edited value,
        // e.g. whether it is masked.
        editText.setInputType( inputType );
        editText.setText( value );
        
        return new AlertDialog.Builder( context )
			.setTitle( title )
			.setIcon( icon )
			.setCancelable(true)
			.setInverseBackgroundForced(true)
			.setView( textEntryView );
	}
}
