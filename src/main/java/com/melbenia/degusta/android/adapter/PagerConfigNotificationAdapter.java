/*
 * Builds two pages of notification settings, push at position 0 and email at any other position,
 * both filled from the same ConfigNotifications by populate_view. For each group it adds a group
 * switch and then one switch per notification allowed on that channel. Each switch is tagged
 * "<groupId>_<notificationId>_push" or "_email". Clicking the group switch finds its children by
 * those tags and sets them to its own new state. Its starting state is on only when no shown child
 * was turned off. Pages are plain views added in instantiateItem and removed in destroyItem.
 */
package com.melbenia.degusta.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.model.ConfigNotifications;

public class PagerConfigNotificationAdapter extends PagerAdapter {

    private Activity mActivity;
    private LayoutInflater inflater;
    /**
     * The two titles fix the page count at two.
     */
    private String [] titulos = new String [] {"Push", "Email"};

    ConfigNotifications configuraciones;

    public PagerConfigNotificationAdapter(Activity activity, ConfigNotifications confi){
        mActivity = activity;
        inflater = mActivity.getLayoutInflater();
        configuraciones = confi;
    }

    @Override
    public int getCount() {
        return titulos.length;
    }

    @Override
    public CharSequence getPageTitle(int position){
        return titulos[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        // Position 0 builds the push page; any other position builds the email page.
        if (position == 0){
            view =  inflater.inflate(R.layout.layout_page_push_config_notification, container, false);

            LinearLayout holder_notif = view.findViewById(R.id.holder_notif_push);

            populate_view(holder_notif, true);
        }else{
            view =  inflater.inflate(R.layout.layout_page_email_config_notification, container, false);

            LinearLayout holder_notif = view.findViewById(R.id.holder_notif_email);

            populate_view(holder_notif, false);

        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem returned as the page object.
        container.removeView((View) object);
    }

    /**
     * Appends one group row and its allowed notification rows per group to holder_notif without
     * clearing it first, so a second call on the same layout duplicates them.
     */
    public void populate_view(final LinearLayout holder_notif, final boolean is_push){
        // A null config, null groups or an empty group array leave the page empty.
        if (configuraciones != null && configuraciones.getGroups()!=null && configuraciones.getGroups().length>0){
            for (final ConfigNotifications.Group grupo: configuraciones.getGroups()
                 ) {

                // Groups that are null or have no notifications add nothing, not even a header
                // row.
                if (grupo != null && grupo.getNotifications() != null && grupo.getNotifications().length > 0) {

                    //permitimos que se visualice el grupo si al menos un elemento del mismo se puede ver
                    //si todos los elementos no se pueden ver no se debe mostrar el grupo
                    boolean todosActivados = true;
                    boolean ningunoVisible = true;

                    final View view_switch_group = inflater.inflate(R.layout.layout_notif_group, holder_notif, false);
                    final TextView groupTitle = view_switch_group.findViewById(R.id.title_group);
                    final SwitchCompat sc_group = view_switch_group.findViewById(R.id.sc_notif_group);

                    groupTitle.setText(grupo.getName());

                    // A switch toggles before its click listener runs, so isChecked here already
                    // gives the new state that the children copy.
                    sc_group.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // This walks all of the group's notifications, including those not
                            // shown on this page; their tags are not found, so sc is null and they
                            // are skipped.
                            for(ConfigNotifications.Notification notification: grupo.getNotifications()){
                                String tag_push;
                                if (is_push){
                                    tag_push = grupo.getId()+"_"+notification.getId()+"_push";
                                }else{
                                    tag_push = grupo.getId()+"_"+notification.getId()+"_email";
                                }

                                // findViewWithTag searches the whole page, so the tag has to be
                                // unique there; it combines the group and notification ids for
                                // that reason.
                                SwitchCompat sc = holder_notif.findViewWithTag(tag_push);

                                if (sc != null){
                                    sc.setChecked(sc_group.isChecked());
                                }
                            }
                        }
                    });

                    // The group row is added before its children, so it appears above them.
                    holder_notif.addView(view_switch_group);


                    for(ConfigNotifications.Notification notification: grupo.getNotifications()){
                        // A notification shows on the push page only when its send_push is above
                        // zero, and on the email page only when its send_email is above zero.
                        if ((is_push && notification.getSend_push()>0) || (!is_push && notification.getSend_email()>0)){
                            //switch push or mail should be visible or not


                            View view_switch = inflater.inflate(R.layout.layout_notif_simple, holder_notif, false);

                            TextView notificationName = view_switch.findViewById(R.id.tw_notif_simple);
                            SwitchCompat sc = view_switch.findViewById(R.id.sc_notif);

                            String tag_push;
                            if (is_push){
                                tag_push = grupo.getId()+"_"+notification.getId()+"_push";
                            }else{
                                tag_push = grupo.getId()+"_"+notification.getId()+"_email";
                            }
                            // The tag is how the group switch's listener finds this switch later.
                            sc.setTag(tag_push);

                            notificationName.setText(notification.getName());


                            if (is_push){
                                // Only an explicit 0 turns the switch off; a missing config or any
                                // other value leaves it on. For example, push 1 or a null config
                                // gives a checked switch.
                                if (notification.getConfig() != null && notification.getConfig().getPush() == 0){
                                    //0 -> NO. entonces lo ponemos en off
                                    sc.setChecked(false);
                                    todosActivados = false;
                                }else{
                                    sc.setChecked(true);
                                }
                            }else{
                                if (notification.getConfig() != null && notification.getConfig().getEmail() == 0){
                                    //0 -> NO. entonces lo ponemos en off
                                    sc.setChecked(false);

                                    todosActivados = false;
                                }else{
                                    sc.setChecked(true);
                                }
                            }

                            // Each child row is appended right after the rows already in the page,
                            // under its group row.
                            holder_notif.addView(view_switch);
                            ningunoVisible = false;

                        }
                    }

                    if (todosActivados){
                        sc_group.setChecked(true);
                    }else{
                        sc_group.setChecked(false);
                    }
                    // The group row is hidden with GONE rather than removed, so it stays in the
                    // layout but takes no space.
                    if (ningunoVisible){
                        //si ninguna notificación pudo ser vista se esconde el grupo
                        view_switch_group.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // A page matches its object only by identity, since instantiateItem returns the view
        // itself.
        return view == o;
    }
}
