/*
 * Builds a single-choice list of the session country's city names and passes the tapped city to
 * whichever of three form activities hosts the dialog. onCreateDialog reads the preselected id
 * from the arguments and fills a names array in the same order as the cities array, checking the
 * row whose id matches. The click listener sends the tapped city's id and name through select_city
 * and then closes the dialog.
 */
package com.melbenia.degusta.android.dialogFragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.melbenia.degusta.android.activity.AddRestaurantAddressActivity;
import com.melbenia.degusta.android.activity.AddRestaurantInfoActivity;
import com.melbenia.degusta.android.activity.ExperienceSerAnfiFormActivity;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.model.Paises;

/**
 * Lists the cities of the session's country, with the one passed as "id_ciudad_next" marked. The
 * pick goes back to the host's update_city(id, display name); the session city is not changed.
 */
public class ChooseCityDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments or a missing key give 0, so no row is checked unless some city has id
        // 0.
        int id_ciudad_next = getArguments() != null ? getArguments().getInt("id_ciudad_next", 0) : 0;

        SessionCiudad sessionCiudad = new SessionCiudad(requireActivity().getApplicationContext(), getActivity());
        Paises.Countries pais = sessionCiudad.getPaisInstance();
        // A null country or city array becomes an empty array, so the dialog shows only its title
        // and the Cancel button.
        final Paises.Countries.Cities[] cities = (pais != null && pais.getCities() != null)
                ? pais.getCities() : new Paises.Countries.Cities[0];

        String[] names = new String[cities.length];
        // -1 tells setSingleChoiceItems to check no row, and it stays -1 when no id matches; if
        // two cities share the id, the later one is checked.
        int checked = -1;
        for (int i = 0; i < cities.length; i++) {
            names[i] = cities[i].getCity_display_name();
            if (cities[i].getId() == id_ciudad_next) checked = i;
        }

        return new AlertDialog.Builder(requireActivity())
                .setTitle("Selecciona una ciudad")
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes names, and names follows the order of cities, so
                        // cities[which] is the tapped city.
                        select_city(cities[which].getId(), cities[which].getCity_display_name());
                        // Unlike dismiss, this does not throw if the host's state was already
                        // saved.
                        dismissAllowingStateLoss();
                    }
                })
                .setNegativeButton("Cancelar", null)
                .create();
    }

    private void select_city(int id_ciudad, String name) {
        // Any other host gets no callback, so the pick is dropped silently.
        if (getActivity() instanceof AddRestaurantAddressActivity) {
            ((AddRestaurantAddressActivity) getActivity()).update_city(id_ciudad, name);
        } else if (getActivity() instanceof AddRestaurantInfoActivity) {
            ((AddRestaurantInfoActivity) getActivity()).update_city(id_ciudad, name);
        } else if (getActivity() instanceof ExperienceSerAnfiFormActivity) {
            ((ExperienceSerAnfiFormActivity) getActivity()).update_city(id_ciudad, name);
        }
    }
}
