/*
 * Lists the exam history held in the shared App.historico object, one row per item. onCreateView
 * inflates the layout and attaches an adapter that keeps a reference to that object rather than a
 * copy. Because of that, onResume only has to ask the adapter to redraw every row to show changes
 * made elsewhere. Each row maps the item's status number to an icon, a message and a detail line,
 * shows zero-padded counts, date and time, and opens TelaPreSimuladoActivity with the item's code
 * when tapped.
 */
package com.nornerio.android.icnh.simulado;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.nornerio.android.icnh.simulado.model.Historico;
import com.nornerio.android.icnh.simulado.model.HistoricoItem;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * A Fragment representing a list of Items.
 */
public class HistoricalFragment extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Gates row clicks: a tap starts the activity only while this is false.
     */
    private boolean mTwoPane = false;

    public HistoricalFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_historical, container, false);

        recyclerView = view.findViewById(R.id.historical_list);
        setupRecyclerView(recyclerView);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Full redraw, since the adapter reads App.historico live; the checks skip it when no view
        // or adapter exists yet.
        if (recyclerView != null && recyclerView.getAdapter() != null)
            recyclerView.getAdapter().notifyDataSetChanged();
    }

    private void setupRecyclerView(@NonNull RecyclerView recyclerView) {
        recyclerView.setAdapter(new SimpleItemRecyclerViewAdapter(App.historico));
    }

    public class SimpleItemRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleItemRecyclerViewAdapter.ViewHolder> {

        /**
         * Same object as App.historico, so getItemCount and onBindViewHolder always see its
         * current list and size.
         */
        private final Historico mValues;

        SimpleItemRecyclerViewAdapter(Historico items) {
            mValues = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.historical_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {

            final HistoricoItem item = mValues.getHistorico().get(position);

            final int[] icStatus = {R.drawable.ic_status_nao_iniciado, R.drawable.ic_status_iniciado, R.drawable.ic_status_aprovado, R.drawable.ic_status_reprovado, R.drawable.ic_status_perfeito};
            // Each message is formatted with the item's code.
            String[] statusMessages = {getResources().getString(R.string.simulado_não_iniciado,item.getCodigo()), getResources().getString(R.string.simulado_não_concluido,item.getCodigo()), getResources().getString(R.string.aprovado,item.getCodigo()), getResources().getString(R.string.reprovado,item.getCodigo()), getResources().getString(R.string.perfeito,item.getCodigo())};

            // Integer percentage of correct answers over the length of the answers array,
            // truncated: 7 correct of 30 gives 700 / 30 = 23. With zero correct the division is
            // skipped and the result is 0.
            int acertos = (item.getAcertos() == 0 ? 0 : (item.getAcertos() * 100) / item.getRespostasEscolhidas().length);

            // Stored on the holder so the click listener reads the code of whatever item the
            // recycled holder is bound to at click time.
            holder.mCodigo = item.getCodigo();
            holder.mStatusView.setText(statusMessages[item.getStatus()]);
            // Pads to two digits: 5 becomes "05".
            holder.mAcertosView.setText(String.format(Locale.US, "%02d", item.getAcertos()));
            holder.mErrosView.setText(String.format(Locale.US, "%02d", item.getErros()));
            holder.mNaoRespView.setText(String.format(Locale.US, "%02d", item.getNaoRespondidos()));
            holder.mDataView.setText(item.getData(getResources().getString(R.string.hoje), getResources().getString(R.string.ontem)));
            holder.mHoraView.setText(item.getHora());
            holder.mImageView.setImageResource(icStatus[item.getStatus()]);

            // status: 0 not started, 1 not finished, 2 approved, 3 failed, 4 perfect
            switch (item.getStatus()) {
                case 4:
                case 3:
                case 2:
                    // The resource string must hold a plain number of milliseconds, or parseLong
                    // throws NumberFormatException; getTempo is subtracted from it, so the
                    // difference is the time spent.
                    long tempoMAX = Long.parseLong(getResources().getString(R.string.tempo_maximo_simulado));
                    long tempoFeito = tempoMAX - item.getTempo(); // em milisegundos

                    // Splits the time spent into whole minutes and leftover seconds: 754000 ms
                    // gives 12 minutes and 754 - 720 = 34 seconds.
                    holder.mStatusDetailView.setText(String.format(Locale.US, getResources().getString(R.string.concluido_com_porcentagens),
                            acertos,
                            TimeUnit.MILLISECONDS.toMinutes(tempoFeito),
                            TimeUnit.MILLISECONDS.toSeconds(tempoFeito) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(tempoFeito))));
                    break;
                case 1:
                    holder.mStatusDetailView.setText(getResources().getString(R.string.clique_aqui_para_continuar));
                    break;
                case 0:
                    holder.mStatusDetailView.setText(getResources().getString(R.string.clique_aqui_para_iniciar));
                    break;
            }

            // Reads holder.mCodigo when the click happens, not when the listener is attached.
            holder.mView.setOnClickListener(v -> {
                if (!mTwoPane) {
                    Context context = v.getContext();

                    Intent intent = new Intent(context, TelaPreSimuladoActivity.class);
                    intent.putExtra(TelaPreSimuladoActivity.ARG_ITEM_ID, holder.mCodigo);

                    context.startActivity(intent);
                }
            });


        }

        @Override
        public int getItemCount() {
            return mValues.getHistorico().size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private final View mView;
            private final TextView mStatusView;
            private final TextView mStatusDetailView;
            private final TextView mAcertosView;
            private final TextView mErrosView;
            private final TextView mNaoRespView;
            private final TextView mDataView;
            private final TextView mHoraView;
            private final ImageView mImageView;
            /**
             * Starts empty and is overwritten on each bind; it is used by the click listener and
             * toString.
             */
            private String mCodigo;

            private ViewHolder(View view) {
                super(view);
                mView = view;
                mCodigo = "";
                mStatusView = view.findViewById(R.id.txtStatus);
                mStatusDetailView = view.findViewById(R.id.txtStatusDetail);
                mAcertosView = view.findViewById(R.id.txtAcertos);
                mErrosView = view.findViewById(R.id.txtErros);
                mNaoRespView = view.findViewById(R.id.txtNaoResp);
                mDataView = view.findViewById(R.id.txtData);
                mHoraView = view.findViewById(R.id.txtHora);
                mImageView = view.findViewById(R.id.imgStatus);
            }

            @NonNull
            @Override
            public String toString() {
                return super.toString() + " '" + mCodigo + "'";
            }
        }
    }
}
