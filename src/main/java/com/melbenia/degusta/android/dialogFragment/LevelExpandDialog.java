/*
 * Shows a full-screen level-up dialog whose texts, colors, Lottie animation and button action
 * depend on the integer level passed in the arguments. onCreate reads the stored point system and
 * collects the point threshold of every diner level and every foodie-member level, then reads the
 * level argument. onCreateView inflates the layout and runs one branch of a switch that fills
 * local text, color and click-listener variables. It then applies all of them to the views in one
 * pass at the end. Tapping outside the content area, or using any button action, closes the dialog
 * with dismissAllowingStateLoss.
 */
package com.melbenia.degusta.android.dialogFragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.DescuentosFoodieActivity;
import com.melbenia.degusta.android.activity.PointSystemActivity;
import com.melbenia.degusta.android.activity.RankingUsersActivity;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.model.PointSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * Must be hosted by a DegustaBaseActivity, because onCreate casts getActivity() to it, and must be
 * given a Bundle with an int under "level" to show anything but the default branch.
 */
public class LevelExpandDialog extends DialogFragment {

    /**
     * Host activity, set in onCreate and used for session access, for loading drawables and as the
     * Intent context in the button listeners.
     */
    DegustaBaseActivity mActivity;

    View main_view;

    View main_content;
    View view_top_color;
    LottieAnimationView la_top;

    TextView tw_title;

    Button btn_aceptar;
    TextView tw_lvl_name;
    TextView tw_lvl_feature;

    int level;

    SessionCommonPref sessionCommonPref;
    /**
     * Point thresholds in order: all diner levels first, then all foodie-member levels; stays
     * empty when no point system is stored.
     */
    List<Integer> points_division;
    /**
     * True only when more than eight thresholds were collected in onCreate.
     */
    boolean new_levels_active = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = DialogFragment.STYLE_NORMAL, theme = R.style.MY_DIALOGFULL;
        setStyle(style, theme);
        setHasOptionsMenu(false);

        // Throws ClassCastException if the host is not a DegustaBaseActivity; login_city() runs
        // before the session preferences are read.
        mActivity = (DegustaBaseActivity) getActivity();
        mActivity.login_city();
        sessionCommonPref = new SessionCommonPref(mActivity);

        //Obtener los puntos de cada nivel del sistema de puntos
        points_division = new ArrayList<>();
        // The point system, its categories and each level array are null-checked before reading,
        // so missing data leaves the list empty instead of throwing.
        PointSystem points = sessionCommonPref.get_points_system();
        if (points != null && points.getCategories() != null) {

            if (points.getCategories().getDiners() != null &&
                    points.getCategories().getDiners().getLevels() != null &&
                    points.getCategories().getDiners().getLevels().length > 0) {
                PointSystem.PointCategory.PointLvl[] point_ciclo = points.getCategories().getDiners().getLevels();
                // Thresholds are appended in array order, so the list mirrors the stored level
                // order.
                for (int j = 0; j < point_ciclo.length; j++) {
                    points_division.add(point_ciclo[j].getPoints());
                }
            }

            if (points.getCategories().getFoodie_members() != null &&
                    points.getCategories().getFoodie_members().getLevels() != null &&
                    points.getCategories().getFoodie_members().getLevels().length > 0) {
                PointSystem.PointCategory.PointLvl[] point_ciclo = points.getCategories().getFoodie_members().getLevels();

                for (int j = 0; j < point_ciclo.length; j++) {
                    points_division.add(point_ciclo[j].getPoints());
                }
            }

        }

        // For example, 5 diner levels plus 4 foodie levels give 9 entries and set the flag; 4 plus
        // 4 give 8 and leave it false.
        if (points_division.size() > 8) {
            new_levels_active = true;
        }

        // With no arguments, level keeps its field default of 0; with arguments but no "level"
        // key, getInt returns 1. Both values fall to the default branch.
        if (getArguments() != null) {
            level = getArguments().getInt("level", 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        main_view = inflater.inflate(R.layout.dialog_fragment_nivel_detail, container);
        // Drops the dialog title bar and makes the window background transparent, so only the
        // layout's own shapes are visible.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The root view fills the dialog, so a tap anywhere outside the content card closes it.
        main_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });

        btn_aceptar = (Button) main_view.findViewById(R.id.btn_aceptar);
        tw_title = (TextView) main_view.findViewById(R.id.tw_title_popup);
        tw_lvl_name = (TextView) main_view.findViewById(R.id.tw_lvl_name);
        tw_lvl_feature = (TextView) main_view.findViewById(R.id.tw_lvl_feature);
        la_top = (LottieAnimationView) main_view.findViewById(R.id.la_top);
        view_top_color = main_view.findViewById(R.id.view_top_color);

        main_content = main_view.findViewById(R.id.main_content);
        // Passing null still marks the view clickable, so taps inside the card are consumed here
        // and never reach the root listener that dismisses.
        main_content.setOnClickListener(null);

        // These defaults survive only where a branch leaves a variable untouched. Cases 5 and 6
        // never set url_lottie, so they play the foodie animation. When their discount path is
        // taken, they also keep "Ver descuentos exclusivos" as the button label.
        int laranjo = Color.parseColor("#ddd42c");
        int dorado = Color.parseColor("#fdb61b");
        int azul = Color.parseColor("#6d9fea");
        String nivel = "Conocedor", titulo = "¡Felicitaciones, has subido de nivel!", feature_lvl = "Sigue ganando puntos para tener mayor reputación.",
                text_btn = "Ver descuentos exclusivos", url_lottie = "lottie_anim/foodie.json";

        // Every branch, including default, assigns a listener, so the button never ends up with a
        // null listener.
        View.OnClickListener click_button = null;
        // Palettes: 2–4 and default use yellow, orange and blue; 5–7 use blues; 8 uses red; 9–12
        // use gold. The button opens PointSystemActivity (2, 3, 8, default), RankingUsersActivity
        // (9–11) or DescuentosFoodieActivity (5 and 6, conditionally), or only closes the dialog.
        switch (level) {
            case 2: {
                //conocedor
                laranjo = Color.parseColor("#ddd42c");
                dorado = Color.parseColor("#fdb61b");
                azul = Color.parseColor("#6d9fea");

                nivel = "Conocedor";
                titulo = "¡Felicitaciones, has subido de nivel!";
                feature_lvl = "Sigue ganando puntos para tener mayor reputación.";
                text_btn = "¿Como gano más puntos?";
                url_lottie = "lottie_anim/conocedor.json";

                click_button = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Starts the screen first and then dismisses, so the dialog closes only
                        // after the navigation has been requested.
                        Intent mIntent = new Intent(mActivity, PointSystemActivity.class);
                        startActivity(mIntent);
                        dismissAllowingStateLoss();
                    }
                };

            }
            break;
            case 3: {
                //gastronomo
                laranjo = Color.parseColor("#ddd42c");
                dorado = Color.parseColor("#fdb61b");
                azul = Color.parseColor("#6d9fea");

                nivel = "Gastrónomo";
                titulo = "¡Muy bien, alcanzaste un nuevo nivel!";
                feature_lvl = "¡Excelente! la comunidad valora mucho tus aportes.";
                text_btn = "Ver más niveles";
                url_lottie = "lottie_anim/gastronomo.json";

                click_button = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent mIntent = new Intent(mActivity, PointSystemActivity.class);
                        startActivity(mIntent);
                        dismissAllowingStateLoss();
                    }
                };

            }
            break;
            case 4: {
                //critico
                laranjo = Color.parseColor("#ddd42c");
                dorado = Color.parseColor("#fdb61b");
                azul = Color.parseColor("#6d9fea");

                nivel = "Crítico";
                titulo = "¡Wow, ya eres todo un crítico!";
                feature_lvl = "Te falta solo un nivel para ser Miembro Foodie.";
                text_btn = "Continuar";
                url_lottie = "lottie_anim/critico.json";

                click_button = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissAllowingStateLoss();
                    }
                };

            }
            break;
            case 5: {
                //foodie
                laranjo = Color.parseColor("#6d9fea");
                dorado = Color.parseColor("#3275d1");
                azul = Color.parseColor("#2a7de1");

                // The session is read here because the button action below depends on whether the
                // city offers a foodie discount.
                SessionCiudad session_ciudad = mActivity.getSessionCiudad();

                nivel = "Critico Avanzado";
                titulo = "¡Felicitaciones, ya eres Miembro Foodie!";
                feature_lvl = "Ahora puedes disfrutar de descuentos exclusivos.";

                // The discount screen is wired only when a session exists, it is logged in and the
                // city's foodie discount is above 0. For example, a discount of 0 relabels the
                // button "Continúa usando Degusta" and makes it only close the dialog.
                if (session_ciudad != null && mActivity.getSessionCiudad().isLoggedIn() &&
                        mActivity.getSessionCiudad().getCiudadInstance().getFoodie_discount() > 0) {

                    click_button = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent mIntent = new Intent(mActivity, DescuentosFoodieActivity.class);
                            startActivity(mIntent);
                            dismissAllowingStateLoss();
                        }
                    };

                } else {
                    click_button = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismissAllowingStateLoss();
                        }
                    };
                    text_btn = "Continúa usando Degusta";
                }

            }
            break;
            case 6: {
                //catador
                laranjo = Color.parseColor("#6d9fea");
                dorado = Color.parseColor("#3275d1");
                azul = Color.parseColor("#2a7de1");

                SessionCiudad session_ciudad = mActivity.getSessionCiudad();

                nivel = "Catador";
                titulo = "¡Increíble, lo lograste nuevamente!";
                feature_lvl = "Ahora eres uno de los miembros con mayor reputación.";

                // Same rule as case 5: without a logged-in session and a positive city foodie
                // discount, the button only closes the dialog and gets the "Continúa usando
                // Degusta" label.
                if (session_ciudad != null && mActivity.getSessionCiudad().isLoggedIn() &&
                        mActivity.getSessionCiudad().getCiudadInstance().getFoodie_discount() > 0) {

                    click_button = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent mIntent = new Intent(mActivity, DescuentosFoodieActivity.class);
                            startActivity(mIntent);
                            dismissAllowingStateLoss();
                        }
                    };

                } else {

                    click_button = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismissAllowingStateLoss();
                        }
                    };
                    text_btn = "Continúa usando Degusta";
                }
            }
            break;
            case 7: {
                //catador avanzado
                laranjo = Color.parseColor("#6d9fea");
                dorado = Color.parseColor("#3275d1");
                azul = Color.parseColor("#2a7de1");

                nivel = "Catador Avanzado";
                titulo = "¡Felicidades, ganaste otra estrella!";
                feature_lvl = "Tus aportes son muy importantes, continúa así.";
                text_btn = "Continúa usando Degusta";
                url_lottie = "lottie_anim/foodie.json";

                click_button = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissAllowingStateLoss();
                    }
                };

            }
            break;
            case 8: {
                //degustador
                laranjo = Color.parseColor("#f14541");
                dorado = Color.parseColor("#f14541");
                azul = Color.parseColor("#ff605c");

                nivel = "Degustador";
                titulo = "¡Asombroso, eres lo máximo!";
                feature_lvl = "Ganaste el badge rojo que solo tienen los Degustadores.";
                text_btn = "Ver Nuevos Niveles";
                url_lottie = "lottie_anim/degustador.json";

                click_button = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent mIntent = new Intent(mActivity, PointSystemActivity.class);
                        startActivity(mIntent);
                        dismissAllowingStateLoss();
                    }
                };

            }
            break;
            case 9: {
                //avanzado
                laranjo = Color.parseColor("#fbee48");
                dorado = Color.parseColor("#e7a619");
                azul = Color.parseColor("#e7a619");

                nivel = "Degustador Avanzado";
                titulo = "¡WOW, Increíble!";
                feature_lvl = "¡Has ingresado a una nueva categoría de super niveles!";
                text_btn = "Ver el Ranking";
                url_lottie = "lottie_anim/avanzado.json";

                click_button = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent mIntent = new Intent(mActivity, RankingUsersActivity.class);
                        startActivity(mIntent);
                        dismissAllowingStateLoss();
                    }
                };

            }
            break;
            case 10: {
                //profesional
                laranjo = Color.parseColor("#fbee48");
                dorado = Color.parseColor("#e7a619");
                azul = Color.parseColor("#e7a619");

                nivel = "Degustador Profesional";
                titulo = "¡Lo has hecho de nuevo!";
                feature_lvl = "¡Ahora tienes dos estrellas doradas y una nueva medalla para presumir!";
                text_btn = "Ver el Ranking";
                url_lottie = "lottie_anim/profesional.json";

                click_button = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent mIntent = new Intent(mActivity, RankingUsersActivity.class);
                        startActivity(mIntent);
                        dismissAllowingStateLoss();
                    }
                };

            }
            break;
            case 11: {
                //supremo
                laranjo = Color.parseColor("#fbee48");
                dorado = Color.parseColor("#e7a619");
                azul = Color.parseColor("#e7a619");

                nivel = "Degustador Supremo";
                titulo = "¡Eres una Celebridad en Degusta!";
                feature_lvl = "Ahora tienes dos estrellas doradas y una nueva medalla.";
                text_btn = "Ver el Ranking";
                url_lottie = "lottie_anim/supremo.json";

                click_button = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent mIntent = new Intent(mActivity, RankingUsersActivity.class);
                        startActivity(mIntent);
                        dismissAllowingStateLoss();
                    }
                };

            }
            break;
            case 12: {
                //legendario

                laranjo = Color.parseColor("#fbee48");
                dorado = Color.parseColor("#e7a619");
                azul = Color.parseColor("#e7a619");

                nivel = "Degustador Legendario";
                titulo = "¡Eres una Leyenda Viviente!";
                feature_lvl = "¡Has alcanzado el máximo nivel en Degusta! Felicidades.";
                text_btn = "Continuar";
                url_lottie = "lottie_anim/legendario.json";

                click_button = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissAllowingStateLoss();
                    }
                };

            }
            break;
            // Catches level 1, 0 and any value outside 2–12. It shows the same texts and action as
            // case 2 but plays the comensal animation.
            default: {
                //comensal
                laranjo = Color.parseColor("#ddd42c");
                dorado = Color.parseColor("#fdb61b");
                azul = Color.parseColor("#6d9fea");

                nivel = "Conocedor";
                titulo = "¡Felicitaciones, has subido de nivel!";
                feature_lvl = "Sigue ganando puntos para tener mayor reputación.";
                text_btn = "¿Como gano más puntos?";
                url_lottie = "lottie_anim/comensal.json";

                click_button = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent mIntent = new Intent(mActivity, PointSystemActivity.class);
                        startActivity(mIntent);
                        dismissAllowingStateLoss();
                    }
                };

            }
            break;
        }

        // mutate() gives this drawable its own state, so setColor does not recolor other views
        // that use the same resource. The resource is loaded twice so the pill and the button can
        // get different colors.
        LayerDrawable _LayerDrawable = (LayerDrawable) ContextCompat.getDrawable(mActivity, R.drawable.border_round_azul_chillon).mutate();
        final GradientDrawable gradient2;
        // The layer with id item_box must be a GradientDrawable, or this cast throws.
        gradient2 = (GradientDrawable) _LayerDrawable.findDrawableByLayerId(R.id.item_box);
        gradient2.setColor(dorado);
        // Only the inner gradient layer becomes the background, not the whole layer list.
        tw_lvl_name.setBackground(gradient2);

        LayerDrawable _LayerBack = (LayerDrawable) ContextCompat.getDrawable(mActivity, R.drawable.border_round_azul_chillon).mutate();
        final GradientDrawable gradient_back;
        gradient_back = (GradientDrawable) _LayerBack.findDrawableByLayerId(R.id.item_box);
        gradient_back.setColor(azul);
        btn_aceptar.setBackground(gradient_back);

        // Every branch sets a non-empty path, so this guard only matters if a branch ever clears
        // url_lottie.
        if (!url_lottie.isEmpty())
            la_top.setAnimation(url_lottie);

        // laranjo colors the top strip, dorado the level-name pill, and azul the button.
        view_top_color.setBackgroundColor(laranjo);

        tw_title.setText(titulo);
        tw_lvl_name.setText(nivel);
        // fromHtml interprets any markup in the feature text before it is shown.
        tw_lvl_feature.setText(Html.fromHtml(feature_lvl));

        btn_aceptar.setText(text_btn);
        // Attaches whichever listener the switch branch chose, which decides where the button
        // leads.
        btn_aceptar.setOnClickListener(click_button);

        return main_view;
    }
}
