/*
 * Binds a list of RutaEstacion entries to item_proximo_bus rows in a RecyclerView. Each row shows
 * the route name on the route's colour and a direction icon. When the route has vehicles, the row
 * also shows the first vehicle's registration, arrival time and distance. Time and distance text
 * come from a Funciones helper. The adapter keeps the caller's list as given, and binding,
 * counting and clicks all read it, so changes to it appear after a notify call. A row tap passes
 * the tapped RutaEstacion to the OnClicklistener given to the constructor.
 */
package com.solnevel.siutungurahua.Adaptador;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solnevel.siutungurahua.Modelo.RutaEstacion;
import com.solnevel.siutungurahua.R;
import com.solnevel.siutungurahua.Util.Funciones;

import java.util.List;

public class AdaptadorProximoBus extends RecyclerView.Adapter<AdaptadorProximoBus.ViewHolder> {


    /**
     * Kept as passed by the caller, not copied; onBindViewHolder, getItemCount and the row click
     * handler all read this same list.
     */
    List<RutaEstacion> busList;
    public Context context;
    private OnClicklistener onClicklistener;

    /**
     * Turns a vehicle's raw arrival time and distance into display text for the bus info block.
     */
    private Funciones f = new Funciones();


    public AdaptadorProximoBus(Context context, List<RutaEstacion> busList, OnClicklistener onClicklistener) {
        this.busList = busList;
        this.context = context;
        this.onClicklistener = onClicklistener;

    }


    @Override
    public AdaptadorProximoBus.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_proximo_bus, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(AdaptadorProximoBus.ViewHolder holder, final int position) {
        if (busList != null && !busList.isEmpty()) {
            // getColor() must be a string Color.parseColor accepts, such as "#RRGGBB"; any other
            // string makes it throw IllegalArgumentException.
            holder.cont_sentido.setBackgroundColor(Color.parseColor(busList.get(position).getColor()));
            holder.txt_nombre_estacion.setText(busList.get(position).getRuta());
            if (busList.get(position).getVehiculo() != null && !busList.get(position).getVehiculo().isEmpty()) {
                if (busList.get(position).getVehiculo().size() > 0) {
                    holder.cont_info_bus.setVisibility(View.VISIBLE);
                    holder.view_dividir.setVisibility(View.VISIBLE);
                    // Only the first vehicle in the list is shown, and a blank registration is
                    // shown as " -- ".
                    if (busList.get(position).getVehiculo().get(0).getRegistro().isEmpty()) {
                        holder.txt_bus.setText(" -- ");
                    } else {
                        holder.txt_bus.setText(busList.get(position).getVehiculo().get(0).getRegistro());
                    }
                    holder.txt_tiempo.setText(f.tiempoArribo(busList.get(position).getVehiculo().get(0).getTiempo()));
                    // A distance of exactly zero is shown as "--"; any other value is formatted by
                    // metrosKilometros.
                    if (busList.get(position).getVehiculo().get(0).getDistancia() == 0) {
                        holder.txt_distancia.setText("--");
                    } else {
                        holder.txt_distancia.setText(f.metrosKilometros(busList.get(position).getVehiculo().get(0).getDistancia()));
                    }
                }
            } else {
                // When the vehicle list is null or empty, the bus info block and its divider are
                // hidden.
                holder.cont_info_bus.setVisibility(View.GONE);
                holder.view_dividir.setVisibility(View.GONE);
            }
            // The direction code picks the icon: 0 shows circuito, 1 bussubida, 2 busbajada and -1
            // linea_blanco; any other value leaves the image as it was.
            if (busList.get(position).getSentido() == 0) {
                holder.img_sentido.setImageResource(R.mipmap.circuito);
            } else if (busList.get(position).getSentido() == 1) {
                holder.img_sentido.setImageResource(R.mipmap.bussubida);
            } else if (busList.get(position).getSentido() == 2) {
                holder.img_sentido.setImageResource(R.mipmap.busbajada);
            } else if (busList.get(position).getSentido() == -1) {
                holder.img_sentido.setImageResource(R.mipmap.linea_blanco);
            }
        }


    }


    @Override
    public int getItemCount() {
        // An empty list gives zero rows, so onBindViewHolder is never reached for it.
        return busList.size();
    }

    /**
     * Finds each child view once, when the row is created, so later binds reuse the references
     * instead of searching the layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txt_bus, txt_nombre_estacion, txt_tiempo, txt_distancia;
        private ImageView img_sentido;
        private LinearLayout cont_sentido, cont_info_bus;
        private View view_dividir;

        ViewHolder(View view) {
            super(view);
            txt_bus = (TextView) view.findViewById(R.id.txt_bus);
            txt_nombre_estacion = (TextView) view.findViewById(R.id.txt_nombre_estacion);
            txt_tiempo = (TextView) view.findViewById(R.id.txt_tiempo);
            txt_distancia = (TextView) view.findViewById(R.id.txt_distancia);
            view_dividir = view.findViewById(R.id.view_dividir);
            cont_sentido = (LinearLayout) view.findViewById(R.id.cont_sentido);
            cont_info_bus = (LinearLayout) view.findViewById(R.id.cont_info_bus);
            img_sentido = (ImageView) view.findViewById(R.id.img_sentido);


            // The whole row is clickable. The item is looked up at tap time through
            // getAdapterPosition, so it matches the list's current order rather than the position
            // at bind time.
            view.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    onClicklistener.onClic(busList.get(getAdapterPosition()));
                }
            });
        }


    }

    /**
     * Implemented by the screen to react to a tapped row; it receives that row's RutaEstacion but
     * not its position.
     */
    public interface OnClicklistener {
        void onClic(RutaEstacion rutaEstacion);
    }
}
