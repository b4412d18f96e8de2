/*
 * Full-screen dialog that lists the experience tags configured for the user's current city as
 * checkboxes and edits the tag selection in the search parameters. The parameters arrive as JSON
 * in the arguments and are decoded in onCreate with the offset reset. Each checkbox change
 * rewrites both the tag ids and their display names. Nothing leaves the dialog until the toolbar
 * OK action hands the edited parameters to the FiltrosSearchExperiences fragment found under the
 * tag dialog_filtro_filtros_experiencias; closing with the navigation icon discards the edits.
 */
package com.melbenia.degusta.android.dialogFragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.customviews.CheckBoxDegusta;
import com.melbenia.degusta.android.degustaSDK.ParamsSearchExperiences;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.ConfigExperiencesModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

public class FiltroOtrosExperiencesDialog extends DialogFragment {

    DegustaBaseActivity mActivity;
    View main_view;
    /**
     * Edited in place by every checkbox listener and passed whole to the parent fragment on OK.
     */
    ParamsSearchExperiences paramsSearchExperiences;
    LinearLayout holder_otros;
    SessionCiudad sessionCiudad;
    SessionCommonPref sessionCommonPref;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MY_DIALOGFULL);
        setHasOptionsMenu(true);
        mActivity = (DegustaBaseActivity)getActivity();
        sessionCiudad = new SessionCiudad(getActivity().getApplicationContext(), getActivity());
        sessionCommonPref = new SessionCommonPref(mActivity);
        //leer parametros actuales
        if(getArguments() != null){
            Gson gson = new Gson();
            String json_params = getArguments().getString("json_params", null);
            if(json_params!=null && !json_params.isEmpty()){
                // Offset reset to 0 so a search with the new tags begins at the first page.
                paramsSearchExperiences = gson.fromJson(json_params, ParamsSearchExperiences.class);
                paramsSearchExperiences.setOffset(0);
            }else{
                // Without parameters there is nothing to edit, so the dialog closes at once.
                dismissAllowingStateLoss();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        main_view = inflater.inflate(R.layout.dialog_fragment_filtro_otros_experience, container);
        //no mostrar contenido de titulo por defecto
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        crear_toolbar(main_view);
        set_title(main_view, "Otros Filtros");
        holder_otros = main_view.findViewById(R.id.holder_otros);

        //fill tags
        ConfigExperiencesModel.ExperienceCitie current_citie = null;
        // Finds the configured city entry whose id equals the session city's id; with no config or
        // no match, current_citie stays null and no checkboxes are built.
        if(sessionCommonPref.get_experiences_config()!=null) {
            for (ConfigExperiencesModel.ExperienceCitie v : sessionCommonPref.get_experiences_config().getExperience_cities()) {
                if (v.getId_city() == sessionCiudad.getCiudadInstance().getId()) {
                    current_citie = v;
                    break;
                }
            }
        }
        if(current_citie!=null && paramsSearchExperiences!=null) {
            if(current_citie.getTags()!=null && current_citie.getTags().length > 0){
                //hay filtros, a rellenarlos
                holder_otros.removeAllViews();
                LayoutInflater layoutInflater = mActivity.getLayoutInflater();
                for(final ConfigExperiencesModel.ConfigTag tag:current_citie.getTags()){
                    View filtro = layoutInflater.inflate(R.layout.layout_otro_filtro_experiencias, holder_otros, false);
                    final CheckBoxDegusta checkBoxDegusta = filtro.findViewById(R.id.checkbox_name);
                    checkBoxDegusta.setText(tag.getName());
                    checkBoxDegusta.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Tag ids and display names are kept as two parallel arrays, each
                            // changed by value with the same operation, so a checked tag's id and
                            // name sit at matching ends.
                            ArrayList<String> selected_tags;
                            ArrayList<String> selected_tags_names;
                            if(paramsSearchExperiences.getTags()!=null && paramsSearchExperiences.getTags().length > 0){
                                selected_tags = new ArrayList<>(Arrays.asList(paramsSearchExperiences.getTags()));
                                selected_tags_names = new ArrayList<>(Arrays.asList(paramsSearchExperiences.getTags_display_names()));
                            }else{
                                selected_tags = new ArrayList<>();
                                selected_tags_names = new ArrayList<>();
                            }
                            // Removing before adding avoids duplicates and moves the tag to the
                            // end; e.g. tags [a, b] with a checked again become [b, a]. Unchecking
                            // removes by value, so only the first equal entry goes.
                            if(isChecked){
                                //move selected to last
                                selected_tags.remove(tag.getId());
                                selected_tags.add(tag.getId());
                                //move selected to last
                                selected_tags_names.remove(tag.getName());
                                selected_tags_names.add(tag.getName());
                            }else{
                                selected_tags.remove(tag.getId());
                                selected_tags_names.remove(tag.getName());
                            }
                            // The lists are copied back into new arrays; unchecking the last tag
                            // leaves empty arrays rather than null.
                            String[] tags_params = new String[selected_tags.size()];
                            String[] tags_names_params = new String[selected_tags_names.size()];
                            selected_tags.toArray(tags_params);
                            selected_tags_names.toArray(tags_names_params);
                            paramsSearchExperiences.setTags(tags_params);
                            paramsSearchExperiences.setTags_display_names(tags_names_params);
                        }
                    });
                    //preseleccionar
                    if(paramsSearchExperiences.getTags()!=null && paramsSearchExperiences.getTags().length > 0){
                        if(ArrayUtils.contains(paramsSearchExperiences.getTags(), tag.getId())){
                            checkBoxDegusta.setChecked(true);
                        }
                    }
                    // Each row is added after its listener and preselection are set, keeping rows
                    // in the config's tag order.
                    holder_otros.addView(filtro);
                }
            }
        }
        return main_view;
    }

    public void set_title(View main_view, String title){
        TextView tw_title = main_view.findViewById(R.id.toolbar_title_dialog);
        tw_title.setText(title);
    }


    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }
        Dialog dialog = getDialog();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setWindowAnimations(R.style.dialog_animation_slide_up);
    }

    /**
     * Builds the toolbar: the close icon dismisses without handing back the edits, and the menu's
     * OK item delivers them.
     */
    public void crear_toolbar(View main_view){
        try {
            Toolbar tb  = main_view.findViewById(R.id.toolbar_degusta_dialog);
            tb.setVisibility(View.VISIBLE);
            tb.setNavigationIcon(getResources().getDrawable(R.drawable.close_popup_icon_black));
            tb.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            tb.inflateMenu(R.menu.ok_filtros);
            MenuItem btn_ok = tb.getMenu().findItem(R.id.btn_menu_ok);
            MenuItemCompat.setActionView(btn_ok, R.layout.layout_menuitem_gancho_ok);
            View ok_view = MenuItemCompat.getActionView(btn_ok);
            ok_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The OK action proceeds only when UtilsDegusta.isFirstClick() returns true.
                    if(UtilsDegusta.isFirstClick()){
                        //Buscar Fragmento y notificar
                        FiltrosSearchExperiences fragment = (FiltrosSearchExperiences) getParentFragmentManager().findFragmentByTag("dialog_filtro_filtros_experiencias");
                        if(fragment!=null){
                            // Hands over the same parameters object the checkboxes edited, then
                            // closes.
                            fragment.updateOtrosFiltros(paramsSearchExperiences);
                            dismissAllowingStateLoss();
                        }
                    }
                }
            });
        }catch (ClassCastException ex){
            ex.printStackTrace();
        }
    }

}
