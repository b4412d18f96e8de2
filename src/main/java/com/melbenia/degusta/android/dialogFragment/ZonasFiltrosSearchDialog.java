package com.melbenia.degusta.android.dialogFragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;

import com.anupcowkur.reservoir.Reservoir;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.adapter.ZonasCheckBoxAdapter;
import com.melbenia.degusta.android.degustaSDK.ParamsFiltersModel;
import com.melbenia.degusta.android.lib.CacheKeys;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.UtilsDegusta;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Full-screen dialog for picking neighborhoods of the current city. On OK it writes the choice
 * back into the FiltrosSearchDialog found by tag, then closes.
 */
public class ZonasFiltrosSearchDialog extends DialogFragment {

    StickyListHeadersListView stickyList;
    DegustaBaseActivity mActivity;
    SessionCiudad sessionCiudad;
    /**
     * Stays null when no cached filters exist or reading them fails, and is passed to the adapter
     * as is.
     */
    String[] zonas_prev_checked;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // make sure it's 'full screen'
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MY_DIALOGFULL);

        setHasOptionsMenu(true);

        // Assumes the host activity is a DegustaBaseActivity, otherwise creation fails here.
        // mActivity is later used as the Context for status bar colors.
        mActivity = (DegustaBaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // preparar_saved_zonas must run before populate_zonas, because the adapter receives
        // zonas_prev_checked only when it is built.
        View v = inflater.inflate(R.layout.dialog_fragment_zonas_filtros_search, container);

        // remove the dialog's title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // cargo el titulo del dialogFragment
        set_title(v, "Elegir Zonas");

        // button en el toolbar
        crear_toolbar(v);

        // *******************************************************************************************************************************
        // busco los parametros previamente seteados, si corresponden que estaban usados antes
        // *******************************************************************************************************************************
        preparar_saved_zonas();

        // *******************************************************************************************************************************
        // cargo la lista de zonas de la ciudad
        // *******************************************************************************************************************************
        populate_zonas(v);


        return v;
    }

    public void preparar_saved_zonas() {
        // *******************************************************************************************************************************
        // busco los parametros previamente seteados, si corresponden que estaban usados antes
        // *******************************************************************************************************************************

        try {
            if (Reservoir.contains(CacheKeys.FILTERS_SEARCH)) {
                // Se leen los parametros previos seteados, si corresponde
                ParamsFiltersModel params = Reservoir.get(CacheKeys.FILTERS_SEARCH, ParamsFiltersModel.class);

                // si tengo algo seteado
                if (params != null) {
                    // ahora tengo 1 pasada previa yá, cargo todos los datos del previo
                    zonas_prev_checked = params.getNeighborhood();
                }
            }
        } catch (Exception e) {
            // Any cache read error is swallowed, so the list simply opens with nothing
            // pre-checked.
            e.printStackTrace();
        }
    }

    /**
     * Joins the chosen names for the label, e.g. ["A", "B", "C"] gives "A, B, C". Only the first
     * name has no leading separator.
     */
    public void preparar_ok() {
        // guardo temporalmente las zonas elegidas
        ZonasCheckBoxAdapter adaper = (ZonasCheckBoxAdapter) stickyList.getAdapter();
        List<String> zonas_elegidas = adaper.getZonas_selected();

        String str_sql_zonas = "";
        for (int i = 0; i < zonas_elegidas.size(); i++) {
            str_sql_zonas += (i == 0) ? zonas_elegidas.get(i) : (", " + zonas_elegidas.get(i));
        }

        // Vuelvo a pescar el flitro y seteo las zonas Seleccionadas
        FiltrosSearchDialog DF = (FiltrosSearchDialog) getActivity().getSupportFragmentManager().findFragmentByTag(FiltrosSearchDialog.TAG);
        // If the parent filter dialog is no longer in the fragment manager, the selection is
        // dropped but this dialog still closes.
        if(DF!=null){
            DF.setZonas_selected(zonas_elegidas);
            DF.prepare_filter_model();
            // Without a parent view only the stored selection and model change, and the label is
            // left as it was.
            if(DF.getView()!=null){
                // toco el texto de la etiqueta seleccionada
                TextView tw = (TextView) DF.getView().findViewById(R.id.tw_zonas_selected);
                // An empty selection is shown as "Todas las zonas" in gray. Any other selection
                // lists the joined names in blue.
                if (zonas_elegidas.size() > 0) {
                    tw.setText(str_sql_zonas);
                    tw.setTextColor(getResources().getColor(R.color.foodieblue));
                } else {
                    tw.setText("Todas las zonas");
                    tw.setTextColor(getResources().getColor(R.color.text_gray));
                }
            }
        }

        // cierro el  filtro search
        ZonasFiltrosSearchDialog.this.dismiss();
    }

    /**
     * Empty constructor for the fragment manager to
     * instantiate this fragment when resuming.
     */
    public ZonasFiltrosSearchDialog() {
        super();
    }

    @Override
    public void onStart() {
        super.onStart();

        // No dialog means the fragment is not being shown as a dialog, so there is no window to
        // size.
        if (getDialog() == null) {
            return;
        }

        // Sizing is done here, once the dialog window exists, so MATCH_PARENT fills the screen.
        final Dialog dialog = getDialog();

        // set the animations to use on showing and hiding the dialog
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setWindowAnimations(R.style.dialog_animation_slide_up);

        // 0 selects the default branch: dark status bar icons with an environment-dependent color.
        set_status_bar_color(0);
    }

    @SuppressLint("NewApi")
    public void set_status_bar_color(int id_color) {
        // make sure this isn't a dialog with non-existent window
        if (getDialog() == null) {
            return;
        }

        // eliminar la barrita de arriba del dialog full
        final Dialog dialog = getDialog();

        dialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        dialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // A positive value is taken as a color resource id. Resetting the UI flags to 0 drops the
        // light-status-bar flag.
        if (id_color > 0) {
            dialog.getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(0);
            dialog.getWindow().setStatusBarColor(
                    ContextCompat.getColor(mActivity,
                            id_color));
        } else {
            SessionCommonPref env = new SessionCommonPref(mActivity);

            // Below API 23 the default branch leaves the status bar color untouched, because
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR needs 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                dialog.getWindow()
                        .getDecorView()
                        .setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

                // When the stored environment is this test URL, the bar is yellow. Any other value
                // gives white.
                if (env.get_environment().equalsIgnoreCase(
                        "https://test-env.example/")) {
                    dialog.getWindow().setStatusBarColor(
                            ContextCompat.getColor(mActivity,
                                    R.color.tuscany_yellow));
                } else {
                    dialog.getWindow().setStatusBarColor(
                            ContextCompat.getColor(mActivity,
                                    R.color.white));
                }

            }
        }
    }

    public void set_title(View v, String title) {
        TextView tw_title = (TextView) v.findViewById(R.id.toolbar_title_dialog);
        tw_title.setText(title);
    }

    public void populate_zonas(View v) {
        // cargo las zonas de sessionCiudad
        String[] zonas;

        sessionCiudad = new SessionCiudad(getActivity().getApplicationContext(), getActivity());

        // traigo los barrios de la Zona ciudad
        zonas = sessionCiudad.getCiudadInstance().getNeighborhoods();
        // The adapter gets its own copy rather than the array held by the city instance. An empty
        // array gives an empty list.
        String[] ciudades = new String[zonas.length];
        for (int i = 0; i < zonas.length; i++) {
            ciudades[i] = zonas[i];
        }

        // stick listview con headers
        stickyList = (StickyListHeadersListView) v.findViewById(R.id.listZonas);
        // crear los objetos, adapter para la lista
        ZonasCheckBoxAdapter adapter = new ZonasCheckBoxAdapter(getActivity(), ciudades, zonas_prev_checked);
        // setear al adapter a la lista
        stickyList.setAdapter(adapter);

    }

    public void crear_toolbar(View v) {
        // *****************************************************************************
        // cargar el toolbar y setear los menus de boton
        // *****************************************************************************
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar_degusta_dialog);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.close_popup_icon_black));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing by the icon discards the selection and leaves the parent filter
                // unchanged.
                ZonasFiltrosSearchDialog.this.dismiss();
            }
        });
        try {
            // Inflate a menu to be displayed in the toolbar
            toolbar.inflateMenu(R.menu.ok_filtros);

            // botones del menu
            MenuItem action_ok = toolbar.getMenu().findItem(R.id.btn_menu_ok);

            // Set a layout as the ActionView of the MenuItem and get it back
            MenuItemCompat.setActionView(action_ok, R.layout.layout_menuitem_gancho_ok);
            // The click listener goes on the custom action view, because such a view does not pass
            // clicks to the menu item.
            View view = MenuItemCompat.getActionView(action_ok);

            // Set a click listener on the view
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // bloqueo el doble clik
                    if (UtilsDegusta.isFirstClick()) {
                        preparar_ok();
                    }
                }
            });

        } catch (ClassCastException e) {
            // If this fails before the listener is set, OK does nothing and only the close icon
            // dismisses the dialog.
            e.printStackTrace();
        }


    }
}
