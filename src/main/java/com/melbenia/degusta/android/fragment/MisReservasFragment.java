/*
 * Shows one tab of the user's reservations: a list when there are any, otherwise a placeholder
 * with a message chosen by the tab position. newInstance stores the list and position before any
 * view exists. onCreateView inflates the layout, looks up the views and only then calls
 * load_adapter, which needs all three views.
 */
package com.melbenia.degusta.android.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.adapter.AdapterMisReservas2;
import com.melbenia.degusta.android.model.RV2_Reservation;

import java.util.List;

public class MisReservasFragment extends FragmentDegusta {
    View main_view;
    ListView lw_reservas;
    List<RV2_Reservation> reservas;
    AdapterMisReservas2 adapter;
    View holder_no_elements;
    TextView tw_no_elements;
    /**
     * Tab index; 0, 1 and 2 pick the empty-list message in load_adapter.
     */
    int pos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        main_view = inflater.inflate(R.layout.layout_mis_reservas_tab, container, false);
        lw_reservas=main_view.findViewById(R.id.lw_reservas);
        holder_no_elements = main_view.findViewById(R.id.holder_no_elements);
        tw_no_elements = main_view.findViewById(R.id.tw_no_elements);
        load_adapter();
        return main_view;
    }

    public void setReservas(List<RV2_Reservation> reservas) {
        this.reservas = reservas;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public static MisReservasFragment newInstance(List<RV2_Reservation> reservas, int pos) {
        MisReservasFragment fragment = new MisReservasFragment();
        fragment.setReservas(reservas);
        fragment.setPos(pos);
        // Retaining the instance keeps reservas and pos across configuration changes, since they
        // are set only here and never saved in a Bundle.
        fragment.setRetainInstance(true);
        return fragment;
    }

    public void load_adapter(){
        // A null list is treated the same as an empty one and shows the placeholder.
        if(reservas!=null && reservas.size()>0){
            AdapterMisReservas2 adapter=new AdapterMisReservas2(mActivity,reservas);
            lw_reservas.setAdapter(adapter);
            holder_no_elements.setVisibility(View.GONE);
            lw_reservas.setVisibility(View.VISIBLE);
        }
        else{
            lw_reservas.setVisibility(View.GONE);
            holder_no_elements.setVisibility(View.VISIBLE);
            // Positions 0 and 2 use the same text and 1 has its own; any other position keeps
            // whatever text the layout sets. Html.fromHtml turns the br tag into a line break.
            if(pos == 0) {
                String message = "No tienes reservas activas<br>¡Salgamos a comer!";
                tw_no_elements.setText(Html.fromHtml(message));
            }
            if(pos == 1) {
                String message = "No tienes reservas canceladas";
                tw_no_elements.setText(Html.fromHtml(message));
            }
            if(pos == 2){
                String message = "No tienes reservas activas<br>¡Salgamos a comer!";
                tw_no_elements.setText(Html.fromHtml(message));
            }
        }
    }
}
