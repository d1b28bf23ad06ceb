/*
 * Binds Trayecto items to item_rutas rows. Each row shows the line code, name and colour, the
 * starting stop, an approximate travel time and the distance from a fixed start point to that
 * stop. The start latitude and longitude are given once to the constructor and are used on every
 * bind through Funciones.calculoDistancia. The arrow icon depends on the row's place in the list.
 * A row tap passes the Trayecto to the caller's OnClicklistener.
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

import com.solnevel.siutungurahua.Modelo.Trayecto;
import com.solnevel.siutungurahua.R;
import com.solnevel.siutungurahua.Util.Funciones;

import java.util.List;

public class AdaptadorRuta extends RecyclerView.Adapter<AdaptadorRuta.ViewHolder> {

    List<Trayecto> trayectoList;
    public Context context;
    private OnClicklistener onClicklistener;
    /**
     * Reference point from which each row's distance to its first stop is measured; it is set only
     * in the constructor.
     */
    private double latitudInicio, longitudInicio;
    private Funciones f = new Funciones();


    public AdaptadorRuta(Context context, List<Trayecto> trayectoList, double latitudInicio, double longitudInicio, OnClicklistener onClicklistener) {
        this.trayectoList = trayectoList;
        this.context = context;
        this.onClicklistener = onClicklistener;
        this.latitudInicio = latitudInicio;
        this.longitudInicio = longitudInicio;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rutas, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(AdaptadorRuta.ViewHolder holder, final int position) {

        holder.txt_codigo_linea.setText(trayectoList.get(position).getRuta().getCodigo());
        holder.txt_linea.setText(trayectoList.get(position).getRuta().getRuta());
        holder.txt_estacion.setText(trayectoList.get(position).getParadaIni().getEstacion());
        // The waiting-time field is set to a fixed "0" on every bind.
        holder.txt_tiempo.setText("0");
        // The value from gettViaje() is divided by 60 and followed by " min. aprox.".
        holder.txt_tiempo_viaje.setText(trayectoList.get(position).gettViaje() / 60 + " min. aprox.");

        // Distance from the adapter's start point to this row's first stop, recomputed on every
        // bind.
        double distancia = f.calculoDistancia(latitudInicio, longitudInicio, trayectoList.get(position).getParadaIni().getLatitud(), trayectoList.get(position).getParadaIni().getLongitud());
        // %.0f rounds to a whole number with no decimals, so 152.6 becomes "153 m"; the formatting
        // follows the default locale.
        holder.txt_distancia_estacion.setText(String.format("%.0f", distancia) + " m");


        // With several trayectos every row shows a right arrow except the last, which shows left.
        // For example, with three items rows 0 and 1 get right and row 2 gets left. A single
        // trayecto hides the arrow instead.
        if (trayectoList.size() > 1) {
            holder.img_siguiente.setImageResource(R.mipmap.right);
            if (position == trayectoList.size() - 1) {
                holder.img_siguiente.setImageResource(R.mipmap.left);
            }
        } else if (trayectoList.size() == 1) {
            holder.img_siguiente.setVisibility(View.GONE);
        }

        // The route colour string must be parseable by Color.parseColor, or binding throws.
        holder.cont_ruta.setBackgroundColor(Color.parseColor(trayectoList.get(position).getRuta().getColor()));
    }


    @Override
    public int getItemCount() {
        return trayectoList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txt_linea, txt_tiempo_viaje, txt_codigo_linea, txt_distancia_estacion, txt_estacion, txt_tiempo;
        private ImageView img_siguiente;
        private LinearLayout cont_ruta;

        ViewHolder(View view) {
            super(view);
            txt_linea = (TextView) view.findViewById(R.id.txt_linea);
            txt_tiempo_viaje = (TextView) view.findViewById(R.id.txt_tiempo_viaje);
            txt_codigo_linea = (TextView) view.findViewById(R.id.txt_codigo_linea);
            txt_distancia_estacion = (TextView) view.findViewById(R.id.txt_distancia_estacion);
            txt_estacion = (TextView) view.findViewById(R.id.txt_estacion);
            txt_tiempo = (TextView) view.findViewById(R.id.txt_tiempo);
            img_siguiente = (ImageView) view.findViewById(R.id.img_siguiente);
            cont_ruta = (LinearLayout) view.findViewById(R.id.cont_ruta);

            view.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // The tapped Trayecto is read at the holder's current adapter position when
                    // the tap happens.
                    onClicklistener.onClic(trayectoList.get(getAdapterPosition()));
                }
            });
        }
    }

    public interface OnClicklistener {
        void onClic(Trayecto trayecto);
    }
}
