/*
 * Binds a list of Direccion trip steps to item_direccion rows. A step with tt 2 shows the first
 * and last stop of its stop list; any other step is shown as a walk, and its target depends on
 * whether it is the last row. The adapter keeps the caller's list object, not a copy, so later
 * changes to that list need a RecyclerView notify call before they show. Both click callbacks are
 * given at construction, and each holder calls them with the row's current item.
 */
package com.solnevel.siutungurahua.Adaptador;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solnevel.siutungurahua.Modelo.Direccion;
import com.solnevel.siutungurahua.Modelo.Estacion;
import com.solnevel.siutungurahua.R;

import java.util.List;

/**
 * Lists the steps of a trip: walking steps and the bus step (tt 2). A row click and the close
 * image each hand that row's Direccion to their own listener.
 */
public class AdaptadorDireccion extends RecyclerView.Adapter<AdaptadorDireccion.ViewHolder> {

    /**
     * Read when binding and when clicking; its size sets the row count and decides which walking
     * step is the last one.
     */
    List<Direccion> direccionList;
    public Context context;
    private OnClicklistener onClicklistener;
    private OnClicklistenerCerrar onClicklistenerCerrar;


    /**
     * Stores the list and both callbacks that every holder created by this adapter will call.
     */
    public AdaptadorDireccion(Context context, List<Direccion> direccionList, OnClicklistener onClicklistener, OnClicklistenerCerrar onClicklistenerCerrar) {
        this.direccionList = direccionList;
        this.context = context;
        this.onClicklistener = onClicklistener;
        this.onClicklistenerCerrar = onClicklistenerCerrar;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_direccion, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(AdaptadorDireccion.ViewHolder holder, final int position) {
        Direccion direccion = direccionList.get(position);
        if (direccion.getTt() == 2) {
            // The bus step: where to get on and off, from its first and last stop.
            holder.txt_tipo_direccion.setText("Tome el bus");
            List<Estacion> paradas = direccion.getParadas();
            // A null or empty stop list blanks the detail instead of reading index 0; the blank
            // also clears text left in a recycled holder.
            if (paradas != null && !paradas.isEmpty()) {
                // With stops A, B, C this reads "Suba en A y baje en C"; a single stop gives the
                // same name twice.
                holder.txt_detalle_direccion.setText("Suba en " + paradas.get(0).getEstacion() + " y baje en " + paradas.get(paradas.size() - 1).getEstacion());
            } else {
                holder.txt_detalle_direccion.setText("");
            }
        } else {
            // A walking step ends at a stop, or at the destination when it is the last step.
            holder.txt_tipo_direccion.setText("Camine");
            // With three steps, a walking step at position 2 reads Hasta su destino, while one at
            // position 0 or 1 reads Hasta la parada.
            if (position == direccionList.size() - 1) {
                holder.txt_detalle_direccion.setText("Hasta su destino");
            } else {
                holder.txt_detalle_direccion.setText("Hasta la parada");
            }
        }
    }


    @Override
    public int getItemCount() {
        return direccionList.size();
    }

    /**
     * A non-static inner class, so its click handlers can read the adapter's list and callbacks
     * directly.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txt_tipo_direccion, txt_detalle_direccion;
        private ImageView img_cerrar;

        ViewHolder(View view) {
            super(view);
            txt_tipo_direccion = (TextView) view.findViewById(R.id.txt_tipo_direccion);
            txt_detalle_direccion = (TextView) view.findViewById(R.id.txt_detalle_direccion);
            img_cerrar = (ImageView) view.findViewById(R.id.img_cerrar);

            view.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so the item handed over matches
                    // the row's current position, not the one it had at bind time.
                    onClicklistener.onClic(direccionList.get(getAdapterPosition()));
                }
            });

            img_cerrar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    onClicklistenerCerrar.onClicCerrar(direccionList.get(getAdapterPosition()));
                }
            });
        }
    }

    /**
     * Receives the Direccion of a tapped row.
     */
    public interface OnClicklistener {
        void onClic(Direccion direccion);
    }

    /**
     * Receives the Direccion of the row whose close image was tapped.
     */
    public interface OnClicklistenerCerrar {
        void onClicCerrar(Direccion direccion);
    }
}
