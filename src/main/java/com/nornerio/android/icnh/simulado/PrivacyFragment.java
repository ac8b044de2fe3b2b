/*
 * A dialog that shows the privacy text in a scrollable TextView with a close button, and tells a
 * caller-supplied listener each time the dialog goes away.
 */
package com.nornerio.android.icnh.simulado;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

public class PrivacyFragment extends DialogFragment {

    /**
     * Static, so the listener given to newInstance is shared by every instance and replaced by the
     * next call.
     */
    private static CloseListener mCloseListener;

    static PrivacyFragment newInstance(CloseListener closeListener) {
        mCloseListener = closeListener;
        return new PrivacyFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_privacy, container, false);

        TextView txtPrivacy = rootView.findViewById(R.id.txtPrivacy);
        // Lets the long text scroll inside the TextView itself.
        txtPrivacy.setMovementMethod(new ScrollingMovementMethod());
        txtPrivacy.setText(getText(R.string.privacy_term));

        AppCompatButton btnFechar = rootView.findViewById(R.id.btnFechar);
        // dismiss() reaches onDismiss, which notifies the listener.
        btnFechar.setOnClickListener(view -> dismiss());

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on any dismissal, from the button or otherwise, so the listener hears every close.
        if(mCloseListener != null) mCloseListener.onClose();
    }

    public interface CloseListener{
        void onClose();
    }
}
