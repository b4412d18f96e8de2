/*
 * Fills an AdapterView with one large card per Lista, showing its picture, restaurant count, name
 * and description. getView reuses a recycled row when one is given and keeps its looked-up views
 * in a ViewHolder stored as the view's tag. Tapping a card follows the same rules as the smaller
 * collection rows. A "foodies" list opens ListaActivity only for a logged-in user whose foodie
 * value is above zero and otherwise shows ExclusiveSectionDialog. Every other list opens
 * ListaActivity directly.
 */
package com.melbenia.degusta.android.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.ListaActivity;
import com.melbenia.degusta.android.dialogFragment.ExclusiveSectionDialog;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Lista;

public class ColeccionesBigAdapter extends BaseAdapter {

    /**
     * Taken from the activity and used to inflate rows only when no recycled view is passed in.
     */
    LayoutInflater inflater;
    Lista[] lists;
    private DegustaBaseActivity mActivity;

    public ColeccionesBigAdapter(DegustaBaseActivity mAct, Lista[] lists) {
        this.lists=lists;
        this.mActivity = mAct;
        inflater = mActivity.getLayoutInflater();
    }

    public int getCount() {
        // Reads the array length directly, so the array passed to the constructor must not be
        // null.
        return lists.length;
    }

    public Object getItem(int position) {
        return lists[position];
    }

    public long getItemId(int position) {
        // Each row's stable id is its list id rather than its position.
        return lists[position].getId_list();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final Lista lista = lists[position];
        final ViewHolder holder;
        View view = convertView;
        // A new row is inflated only when there is no recycled view. Its views are looked up once
        // and stored in the tag, and a recycled row gets them back from its tag on the else
        // branch.
        if(view==null) {
            view = inflater.inflate(R.layout.layout_coleccion_big, parent, false);
            holder = new ViewHolder();
            holder.iw_list = (ImageView) view.findViewById(R.id.iw_list);
            holder.tw_item_count = (TextView) view.findViewById(R.id.tw_item_count);
            holder.tw_title_list = (TextView) view.findViewById(R.id.tw_title_list);
            holder.tw_description_list = (TextView) view.findViewById(R.id.tw_description_list);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        // Loads the full picture URL without resize or crop, unlike the square thumbnail that is
        // passed to ListaActivity on click.
        PicassoCache.getPicassoInstance(mActivity)
                .load(lista.getPicture_url())
                .into(holder.iw_list);

        // A count of 8 shows as "8 Restaurantes".
        holder.tw_item_count.setText(lista.getItems().getCount()+" Restaurantes");
        holder.tw_title_list.setText(lista.getList_name());
        holder.tw_description_list.setText(lista.getDescription());

        // The listener is set on every getView call, so a recycled row opens the list at its
        // current position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens unless UtilsDegusta.isFirstClick() returns true.
                if (UtilsDegusta.isFirstClick()) {
                    if(lista.getList_type().equalsIgnoreCase("foodies")) {
                        mActivity.init_session();
                        // Each null check short-circuits before the getter that depends on it. A
                        // user whose foodie value is 0 or less gets the dialog instead.
                        if (mActivity.getSessionDg().isLoggedIn() && mActivity.getSessionDg().getUserInstance()!=null && mActivity.getSessionDg().getUserInstance().getUser_data()!=null && mActivity.getSessionDg().getUserInstance().getUser_data().getFoodie()>0) {
                            Intent intent = new Intent(mActivity.getApplicationContext(), ListaActivity.class);
                            intent.putExtra("id_list", lista.getId_list());
                            intent.putExtra("name_list", lista.getList_name());
                            intent.putExtra("list_picture", lista.getThumbnail_url_square());
                            intent.putExtra("origen_open", "home_lista");
                            mActivity.startActivity(intent);
                        } else {
                            ExclusiveSectionDialog dialogFragment=new ExclusiveSectionDialog();
                            // commitAllowingStateLoss lets the dialog be added after the activity
                            // has saved its state without throwing an exception.
                            mActivity.getSupportFragmentManager().beginTransaction().add(dialogFragment, "dialog_exclusive_section").commitAllowingStateLoss();
                        }
                    } else {
                        // Non-foodies lists skip the session check entirely and open ListaActivity
                        // with the same four extras.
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

        return view;
    }

    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    static class ViewHolder {
        ImageView iw_list;
        TextView tw_item_count;
        TextView tw_title_list;
        TextView tw_description_list;
    }
}
