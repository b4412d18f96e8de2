/*
 * Binds a list of ServiceData to RecyclerView rows, each a single TextView showing the service
 * name with its icon drawn beside the text. A null list counts as empty, and icons are resolved as
 * drawable resources through the activity.
 */
package com.melbenia.degusta.android.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.model.ServicesRestaurant;

import java.util.List;

/**
 * Adaptador de servicios en la vista del restaurante
 */
public class AdapterServicios extends RecyclerView.Adapter<AdapterServicios.ViewHolder>{
    List<ServicesRestaurant.ServiceData> services;
    private LayoutInflater inflater;
    private DegustaBaseActivity mActivity;

    public AdapterServicios(DegustaBaseActivity mActivity, List<ServicesRestaurant.ServiceData> list_services) {
        this.inflater = LayoutInflater.from(mActivity);
        this.mActivity = mActivity;
        this.services = list_services;
    }

    @Override
    public AdapterServicios.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View view = inflater.inflate(R.layout.layout_servicio, viewGroup, false);
        final ViewHolder mViewholder = new ViewHolder(view);

        return mViewholder;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so onBindViewHolder is never asked to read from it.
        return (services!=null)?services.size():0;
    }

    @Override
    public void onBindViewHolder(AdapterServicios.ViewHolder holder, int i) {

        // The row index comes from RecyclerView and is below getItemCount, so get(i) stays in
        // range while the list is not changed without notification.
        ServicesRestaurant.ServiceData service = services.get(i);
        holder.tw_servicio.setText(service.getName());

        // getIcon must return a drawable resource id; ContextCompat resolves it with the
        // activity's theme.
        Drawable drawable = ContextCompat.getDrawable(mActivity,service.getIcon());
        // The drawable goes on the left of the text at its intrinsic size, and the top, right and
        // bottom slots are cleared, so a recycled row keeps no older drawables.
        holder.tw_servicio.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        protected TextView tw_servicio;

        protected View root_view;

        public ViewHolder(View v) {
            super(v);
            root_view = v.findViewById(R.id.root_view);
            tw_servicio = (TextView) v.findViewById(R.id.tw_servicio);
        }
    }
}
