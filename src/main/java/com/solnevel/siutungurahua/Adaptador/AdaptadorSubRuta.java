/*
 * Nested list adapter that shows each SubRuta's route name and code in item_sub_ruta rows. A
 * tapped sub-route is reported to the OnClicklistener together with its index in this list.
 * AdaptadorRutaCiudad builds one of these for every route row it binds.
 */
package com.solnevel.siutungurahua.Adaptador;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solnevel.siutungurahua.Modelo.SubRuta;
import com.solnevel.siutungurahua.R;

import java.util.ArrayList;

public class AdaptadorSubRuta extends RecyclerView.Adapter<AdaptadorSubRuta.ViewHolder> {
    /**
     * Public and kept as passed; binding, counting and clicks read it directly.
     */
    public ArrayList<SubRuta> subRutaList;
    private OnClicklistener onClicklistener;


    public AdaptadorSubRuta(ArrayList<SubRuta> subRutaList, OnClicklistener onClicklistener) {
        this.subRutaList = subRutaList;
        this.onClicklistener = onClicklistener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sub_ruta, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.txt_nombre_estacion.setText(subRutaList.get(position).getRuta());
        holder.txt_linea.setText(subRutaList.get(position).getCodigo());
    }


    @Override
    public int getItemCount() {
        // Writes the current size to the error log each time RecyclerView asks for the count.
        Log.e("errort", "getItemCount: subruta   " + subRutaList.size());


        return subRutaList.size();

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txt_nombre_estacion, txt_linea;

        public ViewHolder(View itemView) {
            super(itemView);
            txt_nombre_estacion = (TextView) itemView.findViewById(R.id.txt_nombre_estacion);
            txt_linea = (TextView) itemView.findViewById(R.id.txt_linea);

            // The whole row is clickable, not just its text fields.
            itemView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // The index passed is the position inside this nested list, read at tap time.
                    onClicklistener.onClic(subRutaList.get(getAdapterPosition()), getAdapterPosition());
                }
            });
        }
    }

    public interface OnClicklistener {
        void onClic(SubRuta subRuta, int posicion);
    }


}
