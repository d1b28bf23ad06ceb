/*
 * Shows RutaAux routes as item_ruta_horario_estaciones rows, with the route code on the route
 * colour, the route name and an arrow icon. Each row has four tappable areas: the name, a stations
 * block, a schedules block and a close icon. Each area calls its own caller-supplied interface
 * with the RutaAux at the row's current adapter position. The adapter holds the caller's list as
 * passed, so binding, counting and clicks see later changes to it after a notify call.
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

import com.solnevel.siutungurahua.Modelo.RutaAux;
import com.solnevel.siutungurahua.R;

import java.util.List;

public class AdaptadorRutaEstacionHorario extends RecyclerView.Adapter<AdaptadorRutaEstacionHorario.ViewHolder> {


    /**
     * The caller's list as given; the four click handlers look entries up here at tap time.
     */
    List<RutaAux> rutaAuxes;
    public Context context;

    private static final int DURATION = 250;
    protected OnItemClicklistenerRuta onClicklistenerRuta;
    protected OnItemClicklistenerEstacion onItemClicklistenerEstacion;
    protected OnItemClicklistenerHorario onItemClicklistenerHorario;
    protected OnItemClicklistenerCerrar onItemClicklistenerCerrar;


    public AdaptadorRutaEstacionHorario(Context context, List<RutaAux> rutaAuxes, OnItemClicklistenerRuta onClicklistenerRuta, OnItemClicklistenerEstacion onItemClicklistenerEstacion, OnItemClicklistenerHorario onItemClicklistenerHorario, OnItemClicklistenerCerrar onItemClicklistenerCerrar) {
        this.rutaAuxes = rutaAuxes;
        this.context = context;
        this.onClicklistenerRuta = onClicklistenerRuta;
        this.onItemClicklistenerEstacion = onItemClicklistenerEstacion;
        this.onItemClicklistenerHorario = onItemClicklistenerHorario;
        this.onItemClicklistenerCerrar = onItemClicklistenerCerrar;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ruta_horario_estaciones, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(AdaptadorRutaEstacionHorario.ViewHolder holder, final int position) {
        holder.txt_linea.setText(rutaAuxes.get(position).getCodigo());
        // The right arrow is set on every bind, before the last-row check, so a recycled holder
        // that last showed the left arrow is reset.
        holder.img_siguiente.setImageResource(R.mipmap.right);
        // The route colour must be a string Color.parseColor accepts, or binding throws.
        holder.txt_linea.setBackgroundColor(Color.parseColor(rutaAuxes.get(position).getColor()));
        // A null or empty route name is shown as "NO DISPONIBLE".
        if (rutaAuxes.get(position).getRuta() != null && !rutaAuxes.get(position).getRuta().isEmpty()) {
            holder.txt_nombre_ruta.setText(rutaAuxes.get(position).getRuta());
        } else {
            holder.txt_nombre_ruta.setText("NO DISPONIBLE");
        }
        // Only the last row gets the left arrow. For example, with four routes rows 0 to 2 keep
        // right and row 3 shows left; with a single route, that one row shows left.
        if (rutaAuxes.size()>0) {
            if (position == rutaAuxes.size()-1) {
                holder.img_siguiente.setImageResource(R.mipmap.left);
            }
        }

    }


    @Override
    public int getItemCount() {
        return rutaAuxes.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txt_linea, txt_nombre_ruta;
        private ImageView img_siguiente;
        private ImageView img_cerrar;
        private LinearLayout cont_estaciones;
        private LinearLayout cont_horarios;

        ViewHolder(View view) {
            super(view);
            txt_linea = (TextView) view.findViewById(R.id.txt_linea);
            txt_nombre_ruta = (TextView) view.findViewById(R.id.txt_nombre_ruta);
            cont_estaciones = (LinearLayout) view.findViewById(R.id.cont_estaciones);
            cont_horarios = (LinearLayout) view.findViewById(R.id.cont_horario);
            img_cerrar = (ImageView) view.findViewById(R.id.img_cerrar);
            img_siguiente = (ImageView) view.findViewById(R.id.img_siguiente);


            // The name, stations, schedules and close areas each forward the tapped RutaAux to a
            // different interface, so the screen can handle each action separately.
            txt_nombre_ruta.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    onClicklistenerRuta.onClicRuta(rutaAuxes.get(getAdapterPosition()));
                }
            });

            cont_estaciones.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    onItemClicklistenerEstacion.onClicEstacion(rutaAuxes.get(getAdapterPosition()));
                }
            });

            cont_horarios.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    onItemClicklistenerHorario.onClicHorario(rutaAuxes.get(getAdapterPosition()));
                }
            });

            img_cerrar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // The close icon passes the row's RutaAux like the other areas; what closing
                    // does is left to the listener.
                    onItemClicklistenerCerrar.onClicCerrar(rutaAuxes.get(getAdapterPosition()));
                }
            });

        }


    }


    /**
     * None of the four callbacks receives the row position, only the RutaAux found at it.
     */
    public interface OnItemClicklistenerRuta {
        void onClicRuta(RutaAux rutaAux);
    }

    public interface OnItemClicklistenerEstacion {
        void onClicEstacion(RutaAux rutaAux);
    }

    public interface OnItemClicklistenerHorario {
        void onClicHorario(RutaAux rutaAux);
    }

    public interface OnItemClicklistenerCerrar {
        void onClicCerrar(RutaAux rutaAux);
    }

}
