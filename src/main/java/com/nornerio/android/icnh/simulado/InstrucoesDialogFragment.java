/*
 * Shows an instructions dialog without a title bar or background dimming and tells a
 * caller-supplied listener when it closes. newInstance stores both the new fragment and the
 * listener in static fields, so each call replaces the listener used by every instance.
 * onCreateDialog keeps the Dialog in a field that onResume reads, so onResume depends on
 * onCreateDialog having run first. The close button calls dismiss, which reaches onDismiss and the
 * listener's onClose.
 */
package com.nornerio.android.icnh.simulado;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

public class InstrucoesDialogFragment extends DialogFragment {

    /**
     * Holds the fragment most recently created by newInstance.
     */
    static InstrucoesDialogFragment instance;
    private static InstrucoesListener mInstrucoesListener;
    public Dialog dialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        
        if (dialog.getWindow() != null) {
            // requestFeature has to come before the dialog's content is set, so the title is
            // removed here, right after creation.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return dialog;
    }

    @Override
    public void onResume() {
        // no dimming behind the dialog
        final Window window = dialog.getWindow();
        if (dialog != null && window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        super.onResume();
    }

    static InstrucoesDialogFragment newInstance(InstrucoesListener instrucoesListener) {
        instance = new InstrucoesDialogFragment();
        mInstrucoesListener = instrucoesListener;


        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_instrucoes_dialog, container, false);

        AppCompatButton btnFechar = view.findViewById(R.id.btnFechar);

        // dismiss() reaches onDismiss, which notifies the listener.
        btnFechar.setOnClickListener(v -> dismiss());

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, not only from the close button; with no listener set, nothing
        // is notified.
        if (mInstrucoesListener != null) mInstrucoesListener.onClose();
    }

    public interface InstrucoesListener {

        void onClose();
    }
}
