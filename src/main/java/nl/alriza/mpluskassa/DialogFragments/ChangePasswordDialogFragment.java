/*
 * Lets the user replace the management password kept in the app's default shared preferences.
 * onCreateView inflates the popup and wires its confirm and abort buttons. confirm then reads the
 * three text fields from the stored view, so it relies on onCreateView having succeeded first.
 */
package nl.alriza.mpluskassa.DialogFragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.R;

public class ChangePasswordDialogFragment extends DialogFragment
{
    /**
     * Root of the inflated layout, kept so confirm can look up the password fields after creation.
     */
    private View view = null;

    public ChangePasswordDialogFragment()
    {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(final LayoutInflater inflater_p, ViewGroup container_p, Bundle savedInstanceState_p)
    {
        try
        {
            view = inflater_p.inflate(R.layout.activity_change_password_popup, container_p);
            Button cmdConfirm = (Button) view.findViewById(R.id.actChangePassword_confirm);
            cmdConfirm.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    confirm();
                }
            });
            Button cmdAbort = (Button) view.findViewById(R.id.actChangePassword_abort);
            cmdAbort.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismiss();
                }
            });
        }
        catch (Exception e)
        {
            // A failure while building the layout is logged and no view is returned, which leaves
            // the dialog without content.
            SettingsDatabase.INSTANCE.logStacktrace(e);
            return null;
        }
        return view;
    }

    void confirm()
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Falls back to a fixed default when no password has been stored yet, so the first change
        // must match that default.
        String strManagementpwrd = pref.getString("managementPassword", "1055");
        EditText txtOldPass = (EditText) view.findViewById(R.id.actChangePassword_oldPassword);
        EditText txtNewPass1 = (EditText) view.findViewById(R.id.actChangePassword_newPassword1);
        EditText txtNewPass2 = (EditText) view.findViewById(R.id.actChangePassword_newPassword2);
        String strOldPass = txtOldPass.getText().toString();
        String strNewPass1 = txtNewPass1.getText().toString();
        String strNewPass2 = txtNewPass2.getText().toString();
        // Saves only when the old entry matches the stored value and both new entries agree.
        // Otherwise nothing is written, no message is shown and the dialog stays open. Two empty
        // new entries also pass.
        if (strManagementpwrd.equals(strOldPass) && strNewPass1.equals(strNewPass2))
        {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("managementPassword", strNewPass1);
            // commit writes synchronously, so the new value is in place before the dialog closes.
            editor.commit();
            dismiss();
        }
    }
}
