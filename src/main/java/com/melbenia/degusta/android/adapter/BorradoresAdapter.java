/*
 * Lists saved comment drafts (ParamsInsertComment), one row per draft, showing the restaurant name
 * and review text. Delete asks for confirmation, removes the stored draft from SessionCommonPref
 * under the key id_ciudad + "_" + restaurant id, drops the row and refreshes. Edit opens
 * CalificarActivityOne for the draft's restaurant. setData only swaps the backing list, so the
 * caller has to call notifyDataSetChanged afterwards.
 */
package com.melbenia.degusta.android.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.CalificarActivityOne;
import com.melbenia.degusta.android.degustaSDK.ParamsInsertComment;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.UtilsDegusta;

import java.util.List;

public class BorradoresAdapter extends BaseAdapter {

    LayoutInflater inflater;
    SessionCommonPref sessionCommonPref;
    List<ParamsInsertComment> listBorradores;
    private Activity mActivity;
    /**
     * City id, used only as the prefix of the preference key when a draft is deleted.
     */
    int id_ciudad;

    public BorradoresAdapter(Activity mActivity, List<ParamsInsertComment> paramsInsertComments, int id_ciudad) {
        this.mActivity = mActivity;
        this.listBorradores= paramsInsertComments;
        this.id_ciudad= id_ciudad;
        inflater = mActivity.getLayoutInflater();
        sessionCommonPref= new SessionCommonPref(this.mActivity);
    }

    /**
     * Replaces the list reference without notifying the ListView; call notifyDataSetChanged after
     * it so the rows are redrawn.
     */
    public void setData(List<ParamsInsertComment> paramsInsertComments) {
       this.listBorradores=paramsInsertComments;
    }

    @Override
    public int getCount() {
        return listBorradores.size();
    }

    @Override
    public Object getItem(int i) {
        return listBorradores.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The item id is the restaurant id, so it is unique only while the list holds at most one
        // draft per restaurant.
        return listBorradores.get(i).getId_restaurant();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ParamsInsertComment paramsInsertComment= listBorradores.get(position);
        ViewHolder holder;

        // A new row is inflated and its views are cached in a ViewHolder tag only when no view is
        // passed in for recycling; a recycled row reuses its tagged holder.
        if (view == null) {
            view = inflater.inflate(R.layout.layout_mi_borrador,viewGroup, false);
            holder = new ViewHolder();

            holder.tw_name_rest= (TextView) view.findViewById(R.id.tw_name_rest);
            holder.tw_comment= (TextView) view.findViewById(R.id.tw_comment);
            holder.btn_borrar= view.findViewById(R.id.btn_cancel);
            holder.btn_edit= view.findViewById(R.id.btn_edit);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        // Both branches set the text, so a recycled row never keeps the previous draft's
        // restaurant name.
        if(paramsInsertComment.getName_rest()!=null){
            holder.tw_name_rest.setText(paramsInsertComment.getName_rest());
        }else{
            holder.tw_name_rest.setText("");
        }

        // A missing review clears the text and hides the view with GONE, so a recycled row shows
        // neither the old text nor an empty gap.
        if(paramsInsertComment.getReview()!=null){
            holder.tw_comment.setText(paramsInsertComment.getReview());
            holder.tw_comment.setVisibility(View.VISIBLE);
        }else{
            holder.tw_comment.setText("");
            holder.tw_comment.setVisibility(View.GONE);
        }

        // Listeners are set again on every bind, so a recycled button always acts on the draft
        // bound to it now.
        holder.btn_borrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(UtilsDegusta.isFirstClick()) {

                    new AlertDialog.Builder(mActivity)
                            .setTitle("Borrar")
                            .setMessage("¿Desea eliminar este borrador?")
                            .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // With id_ciudad 3 and restaurant 120 the key is "3_120". The
                                    // stored draft is removed first, then the row at the position
                                    // captured at bind time, and only then is the list redrawn.
                                    sessionCommonPref.remove_preview_comment(id_ciudad+"_"+paramsInsertComment.getId_restaurant());
                                    listBorradores.remove(position);
                                    notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        });


        // Editing leaves the draft in both the list and the preferences, and passes the restaurant
        // id and name to the rating screen.
        holder.btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                
                    Intent intent = new Intent(mActivity, CalificarActivityOne.class);
                    intent.putExtra("id_restaurant", paramsInsertComment.getId_restaurant());
                    intent.putExtra("name_rest", paramsInsertComment.getName_rest());
                    mActivity.startActivity(intent);
            
            }
        });


        return view;
    }

    /**
     * Caches the row's views so a recycled row needs no findViewById calls.
     */
    static class ViewHolder {
        View btn_borrar;
        View btn_edit;
        TextView tw_name_rest;
        TextView tw_comment;
    }
}
