/*
 * Shows a list of Lista objects as square tiles, each with the list name, a place count and a
 * square thumbnail, and reuses row views through a ViewHolder kept in the view tag. A tap opens
 * ListaActivity with the list's id, name and picture. The exception is a list of type "foodies":
 * it opens only when the session has a logged-in user whose foodie value is above zero, and
 * otherwise an exclusive-section dialog is shown. The hosting DegustaBaseActivity supplies the
 * session, the fragment manager and the activity launch.
 */
package com.melbenia.degusta.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.ListaActivity;
import com.melbenia.degusta.android.dialogFragment.ExclusiveSectionDialog;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Lista;

import java.util.ArrayList;
import java.util.List;

public class ListHomeSquareAdapter extends BaseAdapter{

    /**
     * Holds the same activity as mActivity; getView casts it back to Activity to reach its layout
     * inflater.
     */
    private Context context;
    /**
     * The constructor replaces this empty list with the caller's list reference, so getCount and
     * getView read that same list.
     */
    List<Lista> listaNormales = new ArrayList<>();
    DegustaBaseActivity mActivity;

    public ListHomeSquareAdapter(DegustaBaseActivity activity, List<Lista> list){
        mActivity = activity;
        context = activity;
        listaNormales = list;
    }

    @Override
    public int getCount() {
        return listaNormales.size();
    }

    @Override
    public Object getItem(int i) {
        return listaNormales.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id follows the slot rather than the Lista in it.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Lista lista = listaNormales.get(position);
        ViewHolder holder;
        // A row is inflated and its views looked up only when no recycled view is given; a
        // recycled view brings its holder back through the tag.
        if (convertView == null) {
            convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.layout_lista_square, parent, false);
            holder = new ViewHolder();
            holder.imageList = (ImageView) convertView.findViewById(R.id.iw_list);
            holder.tw_title_list = (TextView) convertView.findViewById(R.id.tw_title_list);
            holder.tw_lugares = (TextView) convertView.findViewById(R.id.tw_lugares);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tw_title_list.setText(lista.getList_name());

        // The count comes from the list's items object with " lugares" appended, so a count of 12
        // shows as "12 lugares".
        holder.tw_lugares.setText(lista.getItems().getCount()+" lugares");
        // The thumbnail is resized to 300x300 and center-cropped, so any source ratio fills the
        // square tile.
        PicassoCache.getPicassoInstance(context).load(lista.getThumbnail_url_square())
                .resize(300,300).centerCrop()
                .into(holder.imageList);


        // A new listener is set on every bind, so a recycled view always acts on the Lista at its
        // current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap does nothing when UtilsDegusta.isFirstClick returns false.
                if (UtilsDegusta.isFirstClick()){
                    // Matching ignores case, so "Foodies" and "FOODIES" also take this branch.
                    if (lista.getList_type().equalsIgnoreCase("foodies")){
                        // The session is initialised here, before the checks below read it.
                        mActivity.init_session();
                        // Each link of the chain is null-checked before the next one is read. A
                        // user who is not logged in, has no user data or has a foodie value of 0
                        // gets the dialog.
                        if (mActivity.getSessionDg().isLoggedIn() && mActivity.getSessionDg()
                                .getUserInstance()!=null && mActivity.getSessionDg()
                                .getUserInstance().getUser_data()!=null
                                && mActivity.getSessionDg().getUserInstance().getUser_data()
                                .getFoodie()>0
                        ){
                            Intent intent = new Intent(mActivity.getApplicationContext(), ListaActivity.class);
                            intent.putExtra("id_list", lista.getId_list() );
                            intent.putExtra("name_list", lista.getList_name() );
                            intent.putExtra("list_picture", lista.getThumbnail_url_square() );
                            intent.putExtra("origen_open", "home_lista");
                            mActivity.startActivity(intent);
                        }else{
                            ExclusiveSectionDialog fragment =  new ExclusiveSectionDialog();
                            FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
                            // commitAllowingStateLoss lets the dialog be added even after the
                            // activity has saved its state, instead of throwing.
                            transaction.add(fragment, "dialog_exclusive_section").commitAllowingStateLoss();
                        }
                    }else{
                        // Lists of any other type open with the same extras and no session check.
                        Intent intent = new Intent(mActivity.getApplicationContext(), ListaActivity.class);
                        intent.putExtra("id_list", lista.getId_list() );
                        intent.putExtra("name_list", lista.getList_name() );
                        intent.putExtra("list_picture", lista.getThumbnail_url_square() );
                        intent.putExtra("origen_open", "home_lista");
                        mActivity.startActivity(intent);
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Caches the three looked-up views of a tile so rebinding skips findViewById.
     */
    static class ViewHolder {
        ImageView imageList;
        TextView tw_title_list;
        TextView tw_lugares;
    }
}
