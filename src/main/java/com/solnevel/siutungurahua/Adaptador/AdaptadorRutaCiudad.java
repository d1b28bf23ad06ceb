/*
 * Lists city routes (RutaAux) in item_ruta_ciudad rows. Each row has a colour band, a name, a
 * direction icon and a collapsible block holding a nested RecyclerView of the route's SubRuta
 * entries. Every bind builds a fresh AdaptadorSubRuta over a copy of that route's sub-routes and
 * resets the row to collapsed. Three caller callbacks are used: tapping the name reports the route
 * and its position, tapping a sub-route forwards it with its index in the nested list, and
 * expanding a row reports the row's position. setFilter swaps in a copied list and rebinds
 * everything.
 */
package com.solnevel.siutungurahua.Adaptador;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solnevel.siutungurahua.Modelo.RutaAux;
import com.solnevel.siutungurahua.Modelo.SubRuta;
import com.solnevel.siutungurahua.R;
import com.solnevel.siutungurahua.Util.ExpandAndCollapseViewUtil;

import java.util.ArrayList;
import java.util.List;

public class AdaptadorRutaCiudad extends RecyclerView.Adapter<AdaptadorRutaCiudad.ViewHolder> {


    /**
     * Replaced by setFilter with a fresh copy; binding, counting and the name-click handler all
     * read whichever list is current.
     */
    List<RutaAux> rutaAuxes;
    public Context context;
    protected OnItemClicklistenerSubRuta onItemClicklistenerSubRuta;
    protected OnItemClicklistenerRuta onClicklistenerRuta;
    protected OnItemClicklistenerExpandRuta onItemClicklistenerExpandRuta;

    /**
     * Passed to ExpandAndCollapseViewUtil for the expand and collapse of the details block, and
     * used as the arrow rotation's length in milliseconds.
     */
    private static final int DURATION = 250;

    /**
     * Reassigned on every bind, so it refers to the adapter of the most recently bound row; each
     * row's nested RecyclerView keeps its own instance.
     */
    private AdaptadorSubRuta adaptadorSubRuta;


    public AdaptadorRutaCiudad(Context context, List<RutaAux> rutaAuxes, OnItemClicklistenerSubRuta onItemClicklistenerSubRuta, OnItemClicklistenerRuta onClicklistenerRuta, OnItemClicklistenerExpandRuta onItemClicklistenerExpandRuta) {
        this.rutaAuxes = rutaAuxes;
        this.context = context;
        this.onItemClicklistenerSubRuta = onItemClicklistenerSubRuta;
        this.onClicklistenerRuta = onClicklistenerRuta;
        this.onItemClicklistenerExpandRuta = onItemClicklistenerExpandRuta;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ruta_ciudad, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(AdaptadorRutaCiudad.ViewHolder holder, final int position) {

        // The route colour must be a string Color.parseColor accepts, or binding throws.
        holder.contsentido.setBackgroundColor(Color.parseColor(rutaAuxes.get(position).getColor()));

        // A null or empty route name is shown as "NO DISPONIBLE".
        if (rutaAuxes.get(position).getRuta() != null && !rutaAuxes.get(position).getRuta().isEmpty()) {
            holder.txt_nombre_estacion.setText(rutaAuxes.get(position).getRuta());
        } else {
            holder.txt_nombre_estacion.setText("NO DISPONIBLE");
        }

        // Codes 0, 1 and 2 pick circuito, bussubida and busbajada; every other code falls back to
        // linea_blanco, so each bind sets some image.
        if (rutaAuxes.get(position).getSentido() == 0) {
            holder.imgsentido.setImageResource(R.mipmap.circuito);
        } else if (rutaAuxes.get(position).getSentido() == 1) {
            holder.imgsentido.setImageResource(R.mipmap.bussubida);
        } else if (rutaAuxes.get(position).getSentido() == 2) {
            holder.imgsentido.setImageResource(R.mipmap.busbajada);
        } else {
            holder.imgsentido.setImageResource(R.mipmap.linea_blanco);
        }


        // Copied into a new ArrayList, the type the AdaptadorSubRuta constructor takes; being a
        // final local, it can also be used inside the click callback below.
        final ArrayList<SubRuta> lista = new ArrayList();
        for (SubRuta Subruta : rutaAuxes.get(position).getSubRutas()) {

            lista.add(Subruta);
        }

        // Sub-route taps are forwarded with the index inside this row's nested list, not the
        // route's position in the outer list.
        adaptadorSubRuta = new AdaptadorSubRuta(lista, new AdaptadorSubRuta.OnClicklistener() {
            @Override
            public void onClic(SubRuta subRuta, int posicion) {
                Log.e("errort", "onClic: ruta   " + lista.size());
                onItemClicklistenerSubRuta.onClicSubRuta(subRuta, posicion);
            }
        });

        holder.recyclerViewSubRuta.setAdapter(adaptadorSubRuta);
        // A reused holder may have been expanded for another route; every row starts collapsed.
        holder.linearLayoutDetails.setVisibility(View.GONE);
        // clearAnimation drops a rotation held by setFillAfter, so a reused holder shows the bajar
        // icon unrotated, matching the collapsed block.
        holder.imageViewExpand.clearAnimation();
        holder.imageViewExpand.setImageResource(R.mipmap.bajar);

    }


    @Override
    public int getItemCount() {
        return rutaAuxes.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txt_nombre_estacion;
        protected ImageView imageViewExpand, imgsentido;
        protected RecyclerView recyclerViewSubRuta;
        protected ViewGroup linearLayoutDetails;

        protected LinearLayout contsentido;

        ViewHolder(View view) {
            super(view);
            contsentido = (LinearLayout) view.findViewById(R.id.cont_sentido);
            txt_nombre_estacion = (TextView) view.findViewById(R.id.txt_nombre_estacion);
            recyclerViewSubRuta = (RecyclerView) view.findViewById(R.id.recyclerSubRuta);
            linearLayoutDetails = (ViewGroup) view.findViewById(R.id.linearLayoutDetails);
            imageViewExpand = (ImageView) view.findViewById(R.id.imageViewExpand);

            imgsentido = (ImageView) view.findViewById(R.id.img_sentido);


            // Only the name text reports a route tap; the rest of the row area does not.
            txt_nombre_estacion.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    onClicklistenerRuta.onClicRuta(rutaAuxes.get(getAdapterPosition()), getAdapterPosition());
                }
            });

            imageViewExpand.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A new vertical LinearLayoutManager is attached to the nested list on each
                    // expand or collapse tap; onBindViewHolder does not attach one.
                    LinearLayoutManager layoutManager = new LinearLayoutManager(
                            context, LinearLayoutManager.VERTICAL, false);
                    recyclerViewSubRuta.setLayoutManager(layoutManager);
                    // The block's current visibility decides the direction. GONE expands it,
                    // rotates the arrow to -180 degrees and notifies the expand listener with the
                    // row position. Any other state collapses it and rotates the arrow to 180
                    // degrees, with no callback.
                    if (linearLayoutDetails.getVisibility() == View.GONE) {
                        ExpandAndCollapseViewUtil.expand(linearLayoutDetails, DURATION);
                        imageViewExpand.setImageResource(R.mipmap.bajar);
                        rotate(-180.0f);
                        onItemClicklistenerExpandRuta.onClicExpandRuta(getAdapterPosition());
                    } else {
                        ExpandAndCollapseViewUtil.collapse(linearLayoutDetails, DURATION);
                        imageViewExpand.setImageResource(R.mipmap.less);
                        rotate(180.0f);
                    }
                }
            });

        }


        /**
         * Rotates the icon about its centre from 0 to the given angle. setFillAfter keeps the
         * final angle once the animation ends, and each call starts again from 0.
         */
        private void rotate(float degree) {
            final RotateAnimation rotateAnimation = new RotateAnimation(0, degree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setDuration(DURATION);

            imageViewExpand.startAnimation(rotateAnimation);
        }

    }


    public interface OnItemClicklistenerSubRuta {
        void onClicSubRuta(SubRuta subRuta, int posicion);
    }

    public interface OnItemClicklistenerRuta {
        void onClicRuta(RutaAux rutaAux, int posicion);
    }

    public interface OnItemClicklistenerExpandRuta {
        void onClicExpandRuta(int posicion);
    }

    /**
     * Copies the given list instead of keeping it, so later changes to the caller's list do not
     * reach the adapter. notifyDataSetChanged then rebinds every visible row, and each rebound row
     * is reset to collapsed.
     */
    public void setFilter(List<RutaAux> listaRutas) {
        rutaAuxes = new ArrayList<>();
        rutaAuxes.addAll(listaRutas);
        notifyDataSetChanged();
    }
}
