/*
 * Shows a dialog with a grid of numbered answer cells and up to three action buttons, all
 * configured from the fragment's argument Bundle. onCreateView reads the answer arrays, button
 * flags and current index from the Bundle, toggles the buttons and builds the grid in
 * setButtonsRespostas. Each click forwards to the hosting Activity, stored in onAttach as the
 * IFinalizarDialogListener, and then dismisses the dialog. onCreateDialog, onStart and onResume
 * each size the window to wrap-content width and the popup_height dimension.
 */
package com.nornerio.android.icnh.simulado;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

import java.util.Locale;

public class FinalizarDialogFragment extends DialogFragment {
    /**
     * Bundle keys read in onCreateView; callers must put the values under these names in the
     * arguments before the fragment is shown.
     */
    public static final String RESP_ESCOLHIDAS = "RespostasEscolhidas";
    public static final String RESP_CORRETAS = "RespostasCorretas";
    public static final String BUTTONS_VISIBILITY = "ButtonsVisibility";
    public static final String IS_RESULTADO_FINAL = "IsModoResultadoNoFinal";
    public static final String INDEX = "Index";
    /**
     * Kept from onCreateDialog so onStart and onResume can resize its window.
     */
    public Dialog dialog;
    /**
     * Zero-based question position passed to the listener through onDialogButtonsClick; a grid
     * click sets it on a new instance.
     */
    public int index = 0;

    /**
     * Host Activity cast in onAttach; it stays null if the Activity does not implement the
     * interface.
     */
    private IFinalizarDialogListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // Window.requestFeature has to run before the dialog content is set, so the title is
            // removed here rather than later.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    getResources().getDimensionPixelSize(R.dimen.popup_height));
        }
        return dialog;
    }

    /**
     * Converts density-independent pixels to pixels for the current display, e.g. at density 2.0,
     * 53 dp becomes 106 px; the cast drops any fraction.
     */
    private int convertDpToPx(int dp) {
        // Dp para Px
        return (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getResources().getDisplayMetrics());
    }

    @Override
    public void onStart() {
        Window window = dialog.getWindow();
        if (dialog != null && window != null) {
            window.setLayout(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    getResources().getDimensionPixelSize(R.dimen.popup_height));
        }
        super.onStart();
    }
    @Override
    public void onResume() {
        Window window = dialog.getWindow();
        if (dialog != null && window != null) {
            window.setLayout(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    getResources().getDimensionPixelSize(R.dimen.popup_height));
            // Clearing the dim flag keeps the screen behind the dialog from being darkened.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_finalizar_menu, container, false);
        Bundle args = getArguments();
        // Each entry is one question in order; a null entry means it was left unanswered.
        String[] respostasEscolhidas = args.getStringArray(RESP_ESCOLHIDAS);
        String[] respostasCorretas = args.getStringArray(RESP_CORRETAS);
        // Entries 0, 1 and 2 control Finalizar, Continuar and Voltar; a null array hides all
        // three, and a non-null array needs at least three entries.
        boolean[] buttonsVisibility = args.getBooleanArray(BUTTONS_VISIBILITY);
        boolean isResultadoFinal = args.getBoolean(IS_RESULTADO_FINAL);
        // Position of the cell to outline and focus; a missing key yields 0, which marks the first
        // cell, and a value outside the array marks none.
        int index = args.getInt(INDEX);

        final AppCompatButton btnFinalizar = v.findViewById(R.id.btnFinalizar);
        final AppCompatButton btnContinuar = v.findViewById(R.id.btnContinuar);
        final AppCompatButton btnVoltar = v.findViewById(R.id.btnVoltar);
        btnFinalizar.setVisibility(buttonsVisibility != null && buttonsVisibility[0] ? View.VISIBLE : View.GONE);
        btnContinuar.setVisibility(buttonsVisibility != null && buttonsVisibility[1] ? View.VISIBLE : View.GONE);
        btnVoltar.setVisibility(buttonsVisibility != null && buttonsVisibility[2] ? View.VISIBLE : View.GONE);

        setButtonsRespostas(v, respostasEscolhidas, respostasCorretas, isResultadoFinal, index);

        // Each button reports through the listener first and then closes this dialog.
        btnFinalizar.setOnClickListener((view) -> {
            mListener.onDialogFinalizarClick(new FinalizarDialogFragment());
            getDialog().dismiss();
        });

        btnContinuar.setOnClickListener((view) -> {
            mListener.onDialogContinuarClick(new FinalizarDialogFragment());
            getDialog().dismiss();
        });

        btnVoltar.setOnClickListener((view) -> {
            mListener.onDialogVoltarClick(new FinalizarDialogFragment());
            getDialog().dismiss();
        });

        return v;
    }

    private void setButtonsRespostas(
            @NonNull View v,
            final String[] respostasEscolhidas,
            final String[] respostasCorretas,
            boolean isResultadoFinal,
            int index) {
        final GridLayout gridLayout = v.findViewById(R.id.gridLayout);
        gridLayout.setOrientation(GridLayout.HORIZONTAL);
        // A null answer array leaves the grid empty.
        if (respostasEscolhidas != null) {
            int size = convertDpToPx(53);
            int margin = convertDpToPx(2);

            int color = getResources().getColor(R.color.backgroundColor);
            int primaryTextColor = this.getResources().getColor(R.color.primaryTextColor);
            int secondaryTextColor = this.getResources().getColor(R.color.secondaryTextColor);
            int colorSelected = this.getResources().getColor(R.color.selectedColor);
            int colorCorrect = this.getResources().getColor(R.color.correctColor);
            int colorWrong = this.getResources().getColor(R.color.wrongColor);
            int colorNotAnswer = this.getResources().getColor(R.color.notAnswerColor);

            for (int i = 0; i < respostasEscolhidas.length; i++) {
                final TextView textView = new TextView(v.getContext());
                textView.setBackgroundColor(color);
                textView.setGravity(Gravity.CENTER);
                textView.setTypeface(null, Typeface.BOLD);
                textView.setTextColor(secondaryTextColor);
                // Answered cells get the primary text color; in result-at-end mode they only show
                // the selected color, hiding correctness until the end.
                if(respostasEscolhidas[i] != null) {
                    if (isResultadoFinal) {
                        textView.setBackgroundColor(colorSelected);
                    } else {
                        // Answers are compared by position, so respostasCorretas must be at least
                        // as long as respostasEscolhidas; e.g. chosen "B" against correct "B"
                        // gives colorCorrect, chosen "C" gives colorWrong.
                        if (respostasCorretas != null &&
                                respostasEscolhidas[i].equals(respostasCorretas[i])) {
                            textView.setBackgroundColor(colorCorrect);
                        } else {
                            textView.setBackgroundColor(colorWrong);
                        }
                    }
                    textView.setTextColor(primaryTextColor);
                }
                if(index == i) {
                    GradientDrawable border = new GradientDrawable();
                    // The fill is copied into a GradientDrawable so a 5 dp stroke can be added
                    // around the current cell; the cast holds because setBackgroundColor always
                    // left a ColorDrawable.
                    border.setColor(((ColorDrawable)textView.getBackground()).getColor()); // same background colour of textview
                    border.setCornerRadius(0f);
                    border.setStroke(convertDpToPx(5), colorNotAnswer);
                    textView.setBackground(border);
                    textView.setFocusable(true);
                    textView.setFocusableInTouchMode(true);
                    textView.requestFocus();
                }
                textView.setOnClickListener((v1) -> {
                    FinalizarDialogFragment dialog = new FinalizarDialogFragment();
                    // The label is i + 1, so subtracting one recovers the zero-based position:
                    // tapping cell "7" yields index 6.
                    dialog.index = Integer.parseInt(((TextView)v1).getText().toString()) - 1;
                    mListener.onDialogButtonsClick(dialog);
                    getDialog().dismiss();
                });

                // Add button to the layout
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                        new RelativeLayout.LayoutParams(
                                size,
                                size));
                // Each cell is a 53 dp square with 2 dp on every side, so neighbours sit 4 dp
                // apart.
                params.setMargins(margin, margin, margin, margin);
                textView.setLayoutParams(params);

                // Locale.US keeps the label in ASCII digits so Integer.parseInt in the click
                // handler can read it back.
                textView.setText(String.format(Locale.US, "%d", i + 1));
                gridLayout.addView(textView, params);
            }
        }
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // If the Activity does not implement the interface, the ClassCastException is only logged.
        try {
            mListener = (IFinalizarDialogListener) activity;
        } catch (ClassCastException e) {
            Log.e("OnAttach", e.getMessage());
        }
    }

    @Override
    public void show(FragmentManager manager, String fragmentTag) {
        // Committing with state loss allowed lets the dialog be added even after the Activity has
        // saved its state, instead of throwing; such a transaction may be lost if that state is
        // later restored.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, fragmentTag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Implemented by the hosting Activity: the three buttons call the first three methods and a
     * grid cell calls onDialogButtonsClick with the chosen index set.
     */
    public interface IFinalizarDialogListener {
        void onDialogFinalizarClick(DialogFragment dialog);
        void onDialogContinuarClick(DialogFragment dialog);
        void onDialogVoltarClick(DialogFragment dialog);
        void onDialogButtonsClick(FinalizarDialogFragment dialog);
    }
}
