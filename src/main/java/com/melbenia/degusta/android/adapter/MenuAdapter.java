/*
 * Binds restaurant menu items into a sticky-header list. Each item row shows a name, an optional
 * description, a price and a photo count, and each header shows the section of the item at that
 * position. Items and sections are kept as two lists: an item's getId_sticky_header value is an
 * index into sections, and getHeaderView and getHeaderId both use it. Rows with a thumbnail load
 * it with Picasso and open FeedFotosActivity for that item on tap. Rows without one show the
 * placeholder and have no tap action. In tour mode the photo count and the dish image are hidden.
 */
package com.melbenia.degusta.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.FeedFotosActivity;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.MenuRestaurant;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class MenuAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private Activity mActivity;
    private List<MenuRestaurant.MenuSection> sections;
    /**
     * The constructor replaces this empty list with the caller's list reference.
     */
    private List<MenuRestaurant.MenuSection.ItemMenu> items = new ArrayList<>();

    LayoutInflater inflater;
    SessionCiudad sessionCiudad;
    /**
     * Fixed for the adapter's lifetime; when true, getView hides the photo count and the dish
     * image on every row.
     */
    boolean is_tour;

    public MenuAdapter(Activity activity, List<MenuRestaurant.MenuSection.ItemMenu> items_list,
                       List<MenuRestaurant.MenuSection> menu_sections, boolean is_tour){
        mActivity = activity;
        sections = menu_sections;
        items = items_list;
        inflater = mActivity.getLayoutInflater();
        sessionCiudad = new SessionCiudad(mActivity.getApplicationContext(), mActivity);
        this.is_tour = is_tour;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MenuRestaurant.MenuSection.ItemMenu itemMenu = items.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_menu_item, parent, false);
            holder = new ViewHolder();
            holder.platoImage = convertView.findViewById(R.id.riv_plato);
            holder.tw_item_name = convertView.findViewById(R.id.tw_item_name);
            holder.tw_item_desc = convertView.findViewById(R.id.tw_item_desc);
            holder.tw_item_price = convertView.findViewById(R.id.tw_item_price);
            holder.tw_item_pictures = convertView.findViewById(R.id.tw_item_pictures);
            holder.holder_item = convertView.findViewById(R.id.holder_item);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // The row container is made visible on every bind, whatever state a recycled view carried.
        holder.holder_item.setVisibility(View.VISIBLE);
        holder.tw_item_name.setText(itemMenu.getName());
        // A null or empty description hides the text view, so the row has no blank line.
        if (itemMenu.getDescription()!=null && !itemMenu.getDescription().isEmpty()){
            holder.tw_item_desc.setText( itemMenu.getDescription());
            holder.tw_item_desc.setVisibility(View.VISIBLE);
        }else{
            holder.tw_item_desc.setVisibility(View.GONE);
        }

        // Only a price above zero is shown, using the item's preformatted string; zero or less
        // hides it.
        if (itemMenu.getPrice()>0){
            holder.tw_item_price.setText(itemMenu.getPrice_formatted());
            holder.tw_item_price.setVisibility(View.VISIBLE);
        }else{
            holder.tw_item_price.setVisibility(View.GONE);
        }

        if (itemMenu.getTotal_pictures()>0){

            // Exactly one picture uses the singular, e.g. "1 foto", while 3 gives "3 fotos".
            if (itemMenu.getTotal_pictures() == 1){
                holder.tw_item_pictures.setText(itemMenu.getTotal_pictures()+" foto");
            }else{
                holder.tw_item_pictures.setText(itemMenu.getTotal_pictures()+" fotos");
            }
            holder.tw_item_pictures.setVisibility(View.VISIBLE);
        }else{
            holder.tw_item_pictures.setVisibility(View.GONE);
        }

        // This runs after the photo-count branch, so in tour mode both views stay hidden whatever
        // the count.
        if (is_tour){
            holder.tw_item_pictures.setVisibility(View.GONE);
            holder.platoImage.setVisibility(View.GONE);
        }

        // A present thumbnail URL loads at 400x400 center-cropped, with the placeholder shown
        // until it arrives.
        if (itemMenu.getThumbnail_picture_url()!=null && !itemMenu.getThumbnail_picture_url().isEmpty()){
            Picasso.get().load(itemMenu.getThumbnail_picture_url())
                    .placeholder(R.drawable.menu_placeholder)
                    .resize(400,400)
                    .centerCrop()
                    .into(holder.platoImage);

            // The listener is reattached on every bind, so a recycled row always opens the photos
            // of its current item.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (UtilsDegusta.isFirstClick()){
                        Intent intent = new Intent(mActivity.getApplicationContext(), FeedFotosActivity.class);

                        // The feed receives the menu item's id, its name as the toolbar title and
                        // a fixed origin label.
                        intent.putExtra("id_menu_item", itemMenu.getId());
                        intent.putExtra("toolbar_title", itemMenu.getName());
                        intent.putExtra("origen", "Menu Foto");
                        mActivity.startActivity(intent);
                    }
                }
            });
        }else{
            // Cancelling any pending Picasso load for this recycled image view stops an earlier
            // item's image from replacing the placeholder set next.
            Picasso.get().cancelRequest(holder.platoImage);
            holder.platoImage.setImageBitmap(UtilsDegusta.drawableToBitmap( mActivity.getResources().
                    getDrawable(R.drawable.menu_placeholder)));
            // Clearing the listener stops a recycled row from opening the photos of the item it
            // showed before.
            convertView.setOnClickListener(null);
        }

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.layout_menu_section, parent, false);
            holder.tw_section_name = convertView.findViewById(R.id.tw_section_name);
            holder.tw_section_desc = convertView.findViewById(R.id.tw_section_desc);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // The item's sticky-header value is used as a list index, not as a section id, so a value
        // of 2 reads sections.get(2). A value outside the sections list throws.
        MenuRestaurant.MenuSection menuinfoSection = sections.get(items.get(position).getId_sticky_header());
        holder.tw_section_name.setText(menuinfoSection.getName());
        if  (menuinfoSection.getDescription()!=null && !menuinfoSection.getDescription().isEmpty()){
            holder.tw_section_desc.setText(menuinfoSection.getDescription());
            holder.tw_section_desc.setVisibility(View.VISIBLE);
        }else{
            // The text is cleared as well as hidden, so a recycled header keeps no old
            // description.
            holder.tw_section_desc.setText("");
            holder.tw_section_desc.setVisibility(View.GONE);
        }


        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the section's own getId, reached through the same index as
        // getHeaderView. Rows whose sections return the same id share one header.
        return sections.get(items.get(position).getId_sticky_header()).getId();
    }

    static class ViewHolder {
        RoundedImageView platoImage;
        TextView tw_item_name;
        TextView tw_item_desc;
        TextView tw_item_price;
        TextView tw_item_pictures;
        View holder_item;
    }


    /**
     * Caches the name and description views of a section header between binds.
     */
    class HeaderViewHolder {
        TextView tw_section_name;
        TextView tw_section_desc;
    }
}
