/*
 * Builds the home screen's foodie section. The constructor only stores its inputs; init_populate
 * inflates the layout, shows the title and optional coloured tag, remembers the id and name of the
 * section's first list, and attaches the view to the container. Its single button checks the user
 * session: a logged-in user whose foodie value is above zero opens ListaActivity for that list,
 * while anyone else gets ExclusiveSectionDialog.
 */
package com.melbenia.degusta.android.customviews;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.ListaActivity;
import com.melbenia.degusta.android.dialogFragment.ExclusiveSectionDialog;
import com.melbenia.degusta.android.fragment.BuscarHomeFragment2;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.HomeSection;

public class HomeSectionFoodies {

    DegustaBaseActivity mActivity;
    BuscarHomeFragment2 fragment;
    LayoutInflater inflater;
    LinearLayout container;
    HomeSection homeSection;

    TextView tw_section_title;
    TextView tw_tag;

    /**
     * Stay 0 and empty when the section carries no lists; only the first list is ever read.
     */
    int id_list = 0;
    String name_list = "";

    View layout_foodies;

    //Botones
    View btn_exclusive_foodie;

    public HomeSectionFoodies(LayoutInflater inflater, LinearLayout container, DegustaBaseActivity mActivity, BuscarHomeFragment2 fragment, HomeSection homeSection){
        this.inflater = inflater;
        this.container = container;
        this.homeSection = homeSection;
        this.mActivity = mActivity;
        this.fragment = fragment;
    }

    public void init_populate(){

        //Inflamos el layout de la seccion

        layout_foodies = inflater.inflate(R.layout.home_section_foodies, container, false);

        tw_section_title = (TextView) layout_foodies.findViewById(R.id.tw_section_title);
        btn_exclusive_foodie = layout_foodies.findViewById(R.id.btn_exclusive_foodie);
        tw_tag = (TextView) layout_foodies.findViewById(R.id.tw_tag);

        //Poblamos con el nombre de la sección
        tw_section_title.setText(homeSection.getSection_title());

        //Obtenemos el ID de la lista asociado a la seccion exclusiva!

        if(homeSection.getLists() != null && homeSection.getLists().length > 0){

            id_list = homeSection.getLists()[0].getId_list();
            name_list = homeSection.getLists()[0].getList_name();

        }

        //Ver si la seccion tiene una etiqueta
        if(!homeSection.getTag().isEmpty()){
            // Same tag rules as the explore section: a colour such as "43A047" is prefixed with a
            // hash for Color.parseColor, and an empty tag hides the label.
            tw_tag.setText(homeSection.getTag());

            //Si tambien tiene seteado el color se lo ponemos sobre el background de la etiqueta
            if(!homeSection.getTag_color().isEmpty()) tw_tag.getBackground().setColorFilter(Color.parseColor("#" + homeSection.getTag_color()), PorterDuff.Mode.SRC_OVER);

            //Y por supuesto que se tiene que ver
            tw_tag.setVisibility(TextView.VISIBLE);

        }else{
            //Si no tiene texto no tiene sentido mostrarla
            tw_tag.setVisibility(TextView.GONE);
        }

        //Si la foodie es exclusiva...

        btn_exclusive_foodie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The click is ignored unless UtilsDegusta.isFirstClick() returns true;
                // init_session runs before the session is read so the checks below see its current
                // state.
                if(UtilsDegusta.isFirstClick()){

                    mActivity.init_session();

                    // Each link of the chain is null-checked before getFoodie is called, so a
                    // missing session user or user data falls through to the dialog instead of
                    // failing.
                    if(mActivity.getSessionDg().isLoggedIn() && mActivity.getSessionDg().getUserInstance() != null && mActivity.getSessionDg().getUserInstance().getUser_data() != null && mActivity.getSessionDg().getUserInstance().getUser_data().getFoodie() > 0){

                        // The list opens with an empty picture and an origin value naming this
                        // section.
                        Intent intent = new Intent(mActivity.getApplicationContext(), ListaActivity.class);
                        intent.putExtra("id_list", id_list);
                        intent.putExtra("name_list", name_list);
                        intent.putExtra("list_picture", "");
                        intent.putExtra("origen_open", "home_seccion_foodies");

                        mActivity.startActivity(intent);

                    }else{
                        // Added without a container id, so it is not placed in content_frame;
                        // commitAllowingStateLoss lets it go through even after state is saved.
                        ExclusiveSectionDialog dialog_exclusive_section = new ExclusiveSectionDialog();
                        mActivity.getSupportFragmentManager()
                            .beginTransaction()
                                .add(dialog_exclusive_section, "dialog_exclusive_section")
                                .commitAllowingStateLoss();
                    }

                }

            }
        });

        //Lo quitamos de un padre previo y lo agregamos al contenedor
        if(layout_foodies.getParent() != null){
            ((ViewGroup) layout_foodies.getParent()).removeView(layout_foodies);
        }

        // As in the explore section, detaching first avoids addView's IllegalStateException for a
        // view that already has a parent.
        container.addView(layout_foodies);

    }

}
