/*
 * Binds a list of Estacion items to item_estacion_cercana rows that show only each stop's name. It
 * reports the tapped stop through the listener given at construction. The list is kept as passed
 * in, so the row count always follows its current size.
 */
package com.solnevel.siutungurahua.Adaptador;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solnevel.siutungurahua.Modelo.Estacion;
import com.solnevel.siutungurahua.R;

import java.util.List;

/**
 * Lists stops by name. A row click hands that row's Estacion to the listener.
 */
public class AdaptadorEstacionesCercana extends RecyclerView.Adapter<AdaptadorEstacionesCercana.ViewHolder> {

    /**
     * Its size is the row count; rows read it by position when binding and when clicking.
     */
    List<Estacion> estacionList;
    public Context context;
    private OnClicklistener onClicklistener;


    public AdaptadorEstacionesCercana(Context context, List<Estacion> estacionList, OnClicklistener onClicklistener) {
        this.estacionList = estacionList;
        this.context = context;
        this.onClicklistener = onClicklistener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_estacion_cercana, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(AdaptadorEstacionesCercana.ViewHolder holder, final int position) {
        // Only the name is bound, so a recycled holder has no other per-row state to reset.
        holder.txt_nombre_estacion.setText(estacionList.get(position).getEstacion());
    }


    @Override
    public int getItemCount() {
        return estacionList.size();
    }

    /**
     * Non-static, so the click handler can reach estacionList and onClicklistener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txt_nombre_estacion;

        ViewHolder(View view) {
            super(view);
            txt_nombre_estacion = (TextView) view.findViewById(R.id.txt_nombre_estacion);

            view.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // The position is read when the click happens, so the item matches the row's
                    // current place in the list.
                    onClicklistener.onClic(estacionList.get(getAdapterPosition()));
                }
            });
        }
    }

    public interface OnClicklistener {
        void onClic(Estacion estacion);
    }
}
