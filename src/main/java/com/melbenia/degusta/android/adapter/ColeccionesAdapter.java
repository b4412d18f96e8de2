/*
 * Shows home-section lists in a RecyclerView, each row with the list name, its place count as "N
 * lugares" and a 300x300 center-cropped square thumbnail. A tap opens ListaActivity with the
 * list's id, name, picture and origin "home_lista". Lists whose type is "foodies" open only for a
 * logged-in user whose foodie value is above zero; everyone else gets ExclusiveSectionDialog. A
 * null array yields zero items.
 */
package com.melbenia.degusta.android.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.ListaActivity;
import com.melbenia.degusta.android.dialogFragment.ExclusiveSectionDialog;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.HomeSection;

public class ColeccionesAdapter extends RecyclerView.Adapter<ColeccionesAdapter.ViewHolder>  {
    private HomeSection.HomeSectionList[] colecciones;
    private LayoutInflater  inflater;
    private DegustaBaseActivity mActivity;


    public class ViewHolder extends RecyclerView.ViewHolder {
        protected View root_view;
        protected ImageView iw_list;
        protected TextView tw_title_list;
        protected TextView tw_lugares;

        public ViewHolder(View root_view) {
            super(root_view);
            this.root_view = root_view;

            iw_list = (ImageView)root_view.findViewById(R.id.iw_list);
            tw_title_list = (TextView) root_view.findViewById(R.id.tw_title_list);
            tw_lugares = (TextView) root_view.findViewById(R.id.tw_lugares);
        }
    }

    public ColeccionesAdapter(DegustaBaseActivity activity, HomeSection.HomeSectionList[] colecciones) {
        this.inflater = LayoutInflater.from(activity);
        mActivity = activity;
        this.colecciones= colecciones;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_coleccion, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        // A null array counts as empty, so the adapter can be built before data arrives.
        return colecciones!=null ? colecciones.length : 0;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final HomeSection.HomeSectionList lista = colecciones[position];
        holder.tw_title_list.setText(lista.getList_name());
        // The count is concatenated into the label; 12 items gives "12 lugares".
        holder.tw_lugares.setText(lista.getItems().getCount() + " lugares");

        // The load runs on every bind; Picasso's into() on a recycled ImageView replaces that
        // view's earlier request.
        PicassoCache.getPicassoInstance(mActivity).load(lista.getThumbnail_url_square()).resize(300, 300).centerCrop().into(holder.iw_list);

        holder.root_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UtilsDegusta.isFirstClick()) {
                    if (lista.getList_type().equalsIgnoreCase("foodies")) {
                        // The session is initialised before it is read. The checks short-circuit
                        // left to right, so a missing user instance or user data shows the dialog
                        // instead of being dereferenced. A logged-in user with foodie 0 also gets
                        // the dialog.
                        mActivity.init_session();
                        if (!mActivity.getSessionDg().isLoggedIn() || mActivity.getSessionDg().getUserInstance() == null || mActivity.getSessionDg().getUserInstance().getUser_data() == null || mActivity.getSessionDg().getUserInstance().getUser_data().getFoodie()<=0) {
                            ExclusiveSectionDialog exclusiveSectionDialog = new ExclusiveSectionDialog();
                            FragmentManager fm = mActivity.getSupportFragmentManager();
                            // The dialog is added through a tagged transaction;
                            // commitAllowingStateLoss lets it run even after the activity has
                            // saved its state.
                            fm.beginTransaction().add(exclusiveSectionDialog, "dialog_exclusive_section").commitAllowingStateLoss();
                        } else {
                            // The intent is built with the application context but started from
                            // the activity, so it needs no new-task flag.
                            Intent intent = new Intent(mActivity.getApplicationContext(), ListaActivity.class);
                            intent.putExtra("id_list", lista.getId_list());
                            intent.putExtra("name_list", lista.getList_name());
                            intent.putExtra("list_picture", lista.getThumbnail_url_square());
                            intent.putExtra("origen_open", "home_lista");
                            mActivity.startActivity(intent);

                        }
                    } else {
                        // Lists of any other type open without a session check, with the same
                        // extras as the foodie branch.
                        Intent intent = new Intent(mActivity.getApplicationContext(), ListaActivity.class);
                        intent.putExtra("id_list", lista.getId_list());
                        intent.putExtra("name_list", lista.getList_name());
                        intent.putExtra("list_picture", lista.getThumbnail_url_square());
                        intent.putExtra("origen_open", "home_lista");
                        mActivity.startActivity(intent);
                    }
                }
            }
        });
    }
}
