/*
 * Supplies a list with one card per certificate from a fixed array. getView inflates a row only
 * when no recycled view is given, caching its child views in a ViewHolder kept as the view's tag.
 * It then fills in the texts and loads the QR image through PicassoCache. Finally it switches the
 * card between a grey "used" look, which hides the QR, conditions link and id, and a coloured
 * active look. Because rows are recycled, each visibility and colour that depends on the
 * certificate is set in both branches.
 */
package com.melbenia.degusta.android.adapter;

import android.app.AlertDialog;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.model.Certificates;

public class AdapterCertificates extends BaseAdapter {


    private DegustaBaseActivity mActivity;
    /**
     * getCount returns its length directly, so the adapter needs a non-null array.
     */
    Certificates.Certificate[] certificates;
    LayoutInflater inflater;

    public AdapterCertificates(DegustaBaseActivity degustaBaseActivity, Certificates.Certificate[] certificates) {

        this.certificates = certificates;
        this.mActivity = degustaBaseActivity;
        this.inflater = degustaBaseActivity.getLayoutInflater();

    }

    @Override
    public int getCount() {
        return certificates.length;
    }

    @Override
    public Object getItem(int position) {
        return certificates[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        final Certificates.Certificate certificate = certificates[position];

        // Only a new row is inflated; a recycled row gets its holder back from the tag set below.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.layout_bono,  parent, false);

            holder = new ViewHolder();
            holder.tw_rest = (TextView) convertView.findViewById(R.id.tw_rest);
            holder.tw_certificate_value = (TextView) convertView.findViewById(R.id.tw_certificate_value);
            holder.tw_pay_for = (TextView) convertView.findViewById(R.id.tw_pay_for);
            holder.tw_purchase_date = (TextView) convertView.findViewById(R.id.tw_purchase_date);
            holder.tw_certificate_id = (TextView) convertView.findViewById(R.id.tw_certificate_id);
            holder.tw_conditions = (TextView) convertView.findViewById(R.id.tw_conditions);
            holder.tw_used = (TextView) convertView.findViewById(R.id.tw_used);
            holder.tw_por = (TextView) convertView.findViewById(R.id.tw_por);
            holder.iw_qr = (ImageView) convertView.findViewById(R.id.iw_qr);
            holder.iw_regalo = (ImageView) convertView.findViewById(R.id.iw_regalo);
            holder.tw_free_beer = (TextView) convertView.findViewById(R.id.tw_free_beer);

            convertView.setTag(holder);

        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tw_rest.setText(certificate.getRestaurant_name());
        holder.tw_certificate_value.setText(certificate.getCertificate_value());

        int ben_amount = certificate.getBenefit_amount();

        // The "Pagaste" line with the amount paid shows only for a positive benefit amount. Hiding
        // it otherwise also clears it from a recycled row.
        if(ben_amount > 0){
            holder.tw_pay_for.setText("Pagaste " + certificate.getAmount());
            holder.tw_pay_for.setVisibility(View.VISIBLE);
        }else{
            holder.tw_pay_for.setVisibility(View.GONE);
        }

        holder.tw_free_beer.setText(certificate.getExtra_benefit());
        holder.tw_purchase_date.setText("Comprado el " + certificate.getPurchase_date());

        // Picasso loads the image found at the certificate's qr_code value into the row's QR view.
        PicassoCache.getPicassoInstance(mActivity).load(certificate.getQr_code()).into(holder.iw_qr);
        holder.tw_certificate_id.setText(certificate.getId_certificate());
        // The underline makes the conditions text look like a link.
        holder.tw_conditions.setText((Html.fromHtml("<u>Ver condiciones</u>")));

        // A new listener on each bind captures this row's certificate, so a recycled view never
        // shows an earlier row's conditions.
        holder.tw_conditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
                alert.setCancelable(true);
                alert.setTitle("Condiciones");
                alert.setMessage(certificate.getCertificate_conditions());
                alert.show();
            }
        });

        // The status is compared ignoring case; any value other than "used" gets the active look.
        if(certificate.getStatus().equalsIgnoreCase("used")){

            holder.iw_qr.setVisibility(View.GONE);
            holder.tw_conditions.setVisibility(View.GONE);
            holder.tw_certificate_id.setVisibility(View.GONE);
            holder.tw_used.setVisibility(View.VISIBLE);

            // Used cards are shown in grey text with a grey gift icon.
            holder.tw_rest.setTextColor(Color.parseColor("#76777a"));
            holder.tw_por.setTextColor(Color.parseColor("#76777a"));
            holder.tw_pay_for.setTextColor(Color.parseColor("#76777a"));
            holder.tw_certificate_value.setTextColor(Color.parseColor("#76777a"));

            holder.iw_regalo.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_regalito_gray));

        }else{
            holder.iw_qr.setVisibility(View.VISIBLE);
            holder.tw_conditions.setVisibility(View.VISIBLE);
            holder.tw_certificate_id.setVisibility(View.VISIBLE);
            holder.tw_used.setVisibility(View.GONE);

            holder.tw_rest.setTextColor(Color.parseColor("#000000"));
            holder.tw_por.setTextColor(Color.parseColor("#d82bc1"));
            holder.tw_pay_for.setTextColor(Color.parseColor("#97989a"));
            holder.tw_certificate_value.setTextColor(Color.parseColor("#d82bc1"));

            holder.iw_regalo.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_regalito_rosado));

        }

        return convertView;
    }


    /**
     * Caches a row's child views so findViewById runs once per inflated row instead of on every
     * bind.
     */
    static class ViewHolder {

        TextView tw_rest, tw_certificate_value, tw_pay_for, tw_purchase_date, tw_certificate_id, tw_conditions, tw_used, tw_por;
        ImageView  iw_qr, iw_regalo;
        TextView tw_free_beer;

    }

}
