/*
 * Shows an array of Lista collections as RecyclerView rows, each with its name, a place count and
 * a square thumbnail. onCreateViewHolder inflates a row and the ViewHolder looks up its views
 * once, then onBindViewHolder fills them for a position and attaches a click handler. A tap opens
 * ListaActivity for that list. A "foodies" list opens only when the activity's session has a
 * logged-in user whose foodie value is above zero; otherwise an ExclusiveSectionDialog is shown.
 */
package com.melbenia.degusta.android.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.ListaActivity;
import com.melbenia.degusta.android.dialogFragment.ExclusiveSectionDialog;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Lista;

public class ColeccionesAppearAdapter extends RecyclerView.Adapter<ColeccionesAppearAdapter.ViewHolder> {

    /**
     * Built once from the activity and reused for every row that is created.
     */
    private LayoutInflater inflater;
    private Lista[] colecciones;
    private DegustaBaseActivity mActivity;

    public ColeccionesAppearAdapter(DegustaBaseActivity mAct, Lista[] colecciones) {
        inflater = LayoutInflater.from(mAct);
        this.mActivity = mAct;
        this.colecciones = colecciones;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.layout_coleccion, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // A null array counts as zero rows, so onBindViewHolder is never asked to index into it.
        return (colecciones != null ? colecciones.length : 0);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Captured as final so the click handler below opens the list bound at this moment, not
        // whatever the holder shows later.
        final Lista lista = colecciones[i];
        viewHolder.tw_title_list.setText(lista.getList_name());
        // The count is appended to a fixed suffix, so 12 items gives "12 lugares".
        viewHolder.tw_lugares.setText(lista.getItems().getCount() + " lugares");
        // resize(300, 300) followed by centerCrop fills the whole square and crops whatever
        // extends past it.
        PicassoCache.getPicassoInstance(mActivity)
                .load(lista.getThumbnail_url_square())
                .resize(300, 300)
                .centerCrop()
                .into(viewHolder.iw_list);

        // The listener is replaced on every bind, so a recycled holder always opens the list it
        // currently displays.
        viewHolder.root_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tap is handled only when UtilsDegusta.isFirstClick() returns true; any other
                // tap does nothing.
                if (UtilsDegusta.isFirstClick()) {
                    // The type check ignores case, so "Foodies" and "FOODIES" also take this
                    // branch.
                    if(lista.getList_type().equalsIgnoreCase("foodies")) {
                        // Runs before any session value is read on the next line.
                        mActivity.init_session();
                        // The checks short-circuit from left to right, so each null check protects
                        // the getter after it. A foodie value of 0 or below shows the dialog.
                        if (mActivity.getSessionDg().isLoggedIn() && mActivity.getSessionDg().getUserInstance()!=null && mActivity.getSessionDg().getUserInstance().getUser_data()!=null && mActivity.getSessionDg().getUserInstance().getUser_data().getFoodie()>0) {
                            Intent intent = new Intent(mActivity.getApplicationContext(), ListaActivity.class);
                            intent.putExtra("id_list", lista.getId_list());
                            intent.putExtra("name_list", lista.getList_name());
                            intent.putExtra("list_picture", lista.getThumbnail_url_square());
                            intent.putExtra("origen_open", "home_lista");
                            mActivity.startActivity(intent);
                        } else {
                            ExclusiveSectionDialog dialogFragment=new ExclusiveSectionDialog();
                            // commitAllowingStateLoss adds the dialog even after the activity has
                            // saved its state, where a plain commit would throw.
                            mActivity.getSupportFragmentManager().beginTransaction().add(dialogFragment, "dialog_exclusive_section").commitAllowingStateLoss();
                        }
                    } else {
                        // Lists of any other type open without a session check, with the same
                        // extras as the foodies branch.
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


    /**
     * Keeps each row's views after one findViewById lookup per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        protected ImageView iw_list;
        protected TextView tw_title_list;
        protected TextView tw_lugares;

        protected View root_view;

        public ViewHolder(View itemView) {
            super(itemView);
            this.root_view=itemView;
            iw_list=(ImageView) itemView.findViewById(R.id.iw_list);
            tw_title_list=(TextView) itemView.findViewById(R.id.tw_title_list);
            tw_lugares=(TextView) itemView.findViewById(R.id.tw_lugares);

        }
    }

}
