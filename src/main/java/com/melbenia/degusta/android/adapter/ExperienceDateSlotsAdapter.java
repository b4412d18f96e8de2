/*
 * Binds an array of date slots for one experience into RecyclerView rows showing the date, the
 * hour or hour range, and an availability message in a colour given by the slot. Slots with
 * tickets left are drawn at full opacity and get a click listener; sold-out slots are dimmed and
 * have any listener cleared. A click accepted by UtilsDegusta.isFirstClick() checks the session. A
 * logged-in user goes to a requirements screen or straight to a guests screen, with the experience
 * and slot serialized to JSON. Anyone else gets the login dialog instead.
 */
package com.melbenia.degusta.android.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.ExperienceTicketInvitadosActivity;
import com.melbenia.degusta.android.activity.ExperienceTicketRequirementsActivity;
import com.melbenia.degusta.android.dialogFragment.MainLoginDialog;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Experience;
import com.melbenia.degusta.android.model.ExperienceDateSlot;
import com.melbenia.degusta.android.model.FlowTicketExperienceExtraData;
import com.google.gson.Gson;

public class ExperienceDateSlotsAdapter extends RecyclerView.Adapter<ExperienceDateSlotsAdapter.ViewHolder> {

    private LayoutInflater inflater;

    private DegustaBaseActivity mActivity;
    /**
     * Slots to list; may be null, in which case getItemCount reports zero rows.
     */
    ExperienceDateSlot[] dates_slots;
    /**
     * The experience the slots belong to; it is serialized whole into each ticket intent.
     */
    Experience experience;
    /**
     * One Gson instance is shared by every click listener of this adapter.
     */
    Gson gson = new Gson();

    public ExperienceDateSlotsAdapter(DegustaBaseActivity mActivity, ExperienceDateSlot[] dates_slots, Experience experience) {
        inflater = LayoutInflater.from(mActivity);
        this.mActivity = mActivity;
        this.dates_slots = dates_slots;
        this.experience = experience;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.layout_experience_date_slot, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ExperienceDateSlot experienceDateSlot = dates_slots[position];

        holder.tw_date.setText(experienceDateSlot.getDate_formatted());

        // With an empty end hour only the start is shown, e.g. "19:00"; otherwise both are joined,
        // e.g. "19:00 - 21:00". The end hour must not be null, since isEmpty() is called on it.
        if (experienceDateSlot.getEnd_hour_formatted().isEmpty()) {
            holder.tw_hour.setText(experienceDateSlot.getStart_hour_formatted());
        } else {
            holder.tw_hour.setText(experienceDateSlot.getStart_hour_formatted() + " - " + experienceDateSlot.getEnd_hour_formatted());
        }

        //Dim date and hour if there are no tickets available
        if (experienceDateSlot.getAvailable_tickets() > 0) {
            holder.tw_date.setAlpha(1);
            holder.tw_hour.setAlpha(1);
        } else {
            holder.tw_date.setAlpha(0.5f);
            holder.tw_hour.setAlpha(0.5f);
        }

        holder.tw_message.setText(experienceDateSlot.getAvailable_message());
        // Color.parseColor accepts hex forms such as "#RRGGBB" or "#AARRGGBB" and known colour
        // names, and throws IllegalArgumentException for anything else, so the slot's colour
        // string must be one of those.
        holder.tw_message.setTextColor(Color.parseColor(experienceDateSlot.getColor_message()));

        if (experienceDateSlot.getAvailable_tickets() > 0) {
            holder.root_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (UtilsDegusta.isFirstClick()) {

                        mActivity.init_session();

                        //Verificamos que este logueado
                        if (mActivity.getSessionDg().isLoggedIn()) {

                            String json_experience = gson.toJson(experience);

                            // The flow data carries the slot's hours in raw and formatted form
                            // plus both ticket counts; its usual_date gets the formatted date,
                            // while the raw date travels separately in the "date" extra.
                            FlowTicketExperienceExtraData flowTicketExperienceExtraData = new FlowTicketExperienceExtraData();
                            flowTicketExperienceExtraData.setStart_hour(experienceDateSlot.getStart_hour());
                            flowTicketExperienceExtraData.setStart_hour_formatted(experienceDateSlot.getStart_hour_formatted());
                            flowTicketExperienceExtraData.setEnd_hour(experienceDateSlot.getEnd_hour());
                            flowTicketExperienceExtraData.setEnd_hour_formatted(experienceDateSlot.getEnd_hour_formatted());
                            flowTicketExperienceExtraData.setUsual_date(experienceDateSlot.getDate_formatted());
                            flowTicketExperienceExtraData.setSold_tickets(experienceDateSlot.getSold_tickets());
                            flowTicketExperienceExtraData.setAvailable_tickets(experienceDateSlot.getAvailable_tickets());
                            String json_flow_data = gson.toJson(flowTicketExperienceExtraData);

                            //Validamos si tiene requerimientos como para ir al selector de acompañantes directamente o a un pantalla previa
                            if (experience != null && experience.getExtra_info() != null && experience.getExtra_info().length > 0 && experience.getExtra_info()[0].getRequirements() != null && experience.getExtra_info()[0].getRequirements().length > 0) {
                                // Both branches put the same five extras, so either target screen
                                // gets id_experience, json_experience, json_flow_data, date and
                                // hour.
                                Intent intent = new Intent(mActivity, ExperienceTicketRequirementsActivity.class);
                                intent.putExtra("id_experience", experience.getId());
                                intent.putExtra("json_experience", json_experience);
                                intent.putExtra("json_flow_data", json_flow_data);
                                intent.putExtra("date", experienceDateSlot.getDate());
                                intent.putExtra("hour", experienceDateSlot.getStart_hour());
                                mActivity.startActivity(intent);
                            } else {
                                Intent intent = new Intent(mActivity, ExperienceTicketInvitadosActivity.class);
                                intent.putExtra("id_experience", experience.getId());
                                intent.putExtra("json_experience", json_experience);
                                intent.putExtra("json_flow_data", json_flow_data);
                                intent.putExtra("date", experienceDateSlot.getDate());
                                intent.putExtra("hour", experienceDateSlot.getStart_hour());
                                mActivity.startActivity(intent);
                            }
                        }
                        //Mostramos dialog de login, con imagen de experiencias
                        else {
                            DialogFragment mainLoginDialog = new MainLoginDialog();
                            Bundle bundle = new Bundle();
                            // Marks the dialog as opened from the experiences flow.
                            bundle.putBoolean("is_experiences", true);
                            mainLoginDialog.setArguments(bundle);
                            // commitAllowingStateLoss lets the dialog be added even after the
                            // activity has saved its state, at the cost that the transaction may
                            // be lost if that state is restored.
                            mActivity.getSupportFragmentManager().beginTransaction().add(mainLoginDialog, "dialog_main_login").commitAllowingStateLoss();
                        }
                    }
                }
            });
        } else {
            //A recycled view may still hold the listener of an available slot
            holder.root_view.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return dates_slots!=null ? dates_slots.length : 0;
    }

    /**
     * Caches the row's views; root_view is the view that carries the click listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        protected View root_view;
        protected TextView tw_date;
        protected TextView tw_hour;
        protected TextView tw_message;

        public ViewHolder(View v) {
            super(v);
            root_view = v.findViewById(R.id.root_view);
            tw_date = (TextView) v.findViewById(R.id.tw_date);
            tw_hour = (TextView) v.findViewById(R.id.tw_hour);
            tw_message = (TextView) v.findViewById(R.id.tw_message);
        }
    }
}
