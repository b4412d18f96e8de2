/*
 * Builds the rows of a party-size picker for a reservation step, one row per diner entry, and
 * turns a tap on an available row into navigation to the next reservation screen. Each row shows
 * the person count, an availability colour, up to two discount icons and a "+n" counter for any
 * further discounts. getView reuses recycled rows through a ViewHolder kept in the view tag, so
 * every branch sets the visibility of each optional widget itself. A click writes the chosen diner
 * count into the host activity's reservation parameters, serialises them with Gson into intent
 * extras, and picks the next screen from the restaurant's and the row's discount state and from
 * whether an existing reservation is being edited.
 */
package com.melbenia.degusta.android.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.ReservaEditarActivity;
import com.melbenia.degusta.android.activity.ReservaOneActivity3;
import com.melbenia.degusta.android.activity.ReservaSelectDiscountActivity2;
import com.melbenia.degusta.android.activity.ReservaTwoActivity2;
import com.melbenia.degusta.android.degustaSDK.ParamsReservas2;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.RV2_ReservationsDiner;
import com.google.gson.Gson;

public class ReservasStepPersonasAdapter extends BaseAdapter {

	/**
	 * Holds the row's child views so findViewById runs only when a row is first inflated, not on
	 * every scroll.
	 */
	static class ViewHolder {
		TextView tw_people,tw_no_discount,tw_discount_benefit, tw_discount_count;
		ImageView iw_circle, iw_discount_1,iw_discount_2;
		LinearLayout ll_holder_discounts;
	}
	/**
	 * getCount and getItem index this array directly, so it must not be null.
	 */
	RV2_ReservationsDiner[] diners;
	LayoutInflater inflater;
	private ReservaOneActivity3 mActivity;
	/**
	 * Passed unchanged into the reservation parameters on every accepted click.
	 */
	int disable_user_comment;
	/**
	 * One instance serialises the parameters, restaurant and reservation into intent extras for
	 * all clicks.
	 */
	Gson gson;
	
	public ReservasStepPersonasAdapter(ReservaOneActivity3 activity,
			RV2_ReservationsDiner[] reserv_diners,int disable_user_comment) {
		inflater = activity.getLayoutInflater();
		mActivity = activity;
		diners = reserv_diners;
		this.disable_user_comment = disable_user_comment;
		gson = new Gson();
	}

	@Override
	public int getCount() {
		return diners.length;
	}

	@Override
	public Object getItem(int position) {
		return diners[position];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable if the array changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		final RV2_ReservationsDiner diner = diners[position];
		
		ViewHolder holder;
		// A null view means a new row must be inflated and its holder attached; otherwise the
		// holder stored in the tag of the recycled row is reused.
		if(view==null){
			view = inflater.inflate(R.layout.layout_reserva_step_people_btn, parent, false);
			holder = new ViewHolder();
			holder.tw_people = (TextView) view.findViewById(R.id.tw_people);
			holder.tw_discount_benefit = (TextView) view.findViewById(R.id.tw_discount_benefit);
			holder.tw_no_discount = (TextView) view.findViewById(R.id.tw_no_discount);
			holder.iw_circle = (ImageView) view.findViewById(R.id.iw_circle);
			holder.ll_holder_discounts = (LinearLayout) view.findViewById(R.id.ll_holder_discounts);
			holder.iw_discount_1 = (ImageView) view.findViewById(R.id.iw_discount_1);
			holder.iw_discount_2 = (ImageView) view.findViewById(R.id.iw_discount_2);
			holder.tw_discount_count = (TextView) view.findViewById(R.id.tw_discount_count);

			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		
		// The plural is used only for counts above one, so 1 gives "1 persona" and 3 gives "3
		// personas"; a count of 0 would also read "persona".
		String name_persona = "persona";
		if(diner.getDiners_number()>1){
			name_persona = "personas";	
		}
		
		holder.tw_people.setText(diner.getDiners_number() + " " + name_persona);

		// Active rows get black text and a green circle; inactive rows turn grey and show "No
		// disponible" with every discount widget hidden.
		if(diner.getIs_active() > 0){
			
			if(diner.getHas_discount() > 0){
				holder.tw_discount_benefit.setText(diner.getDiscount_benefit_description());
				// The text colour comes from the first discount's colour string; Color.parseColor
				// throws if that string is not a valid colour.
				if(diner.getDiscounts_benefits().length > 0)
				holder.tw_discount_benefit.setTextColor(Color.parseColor(diner.getDiscounts_benefits()[0].getDiscount_color()));
			
				
				// When a preferred discount is present, its description and colour replace the
				// values set just above.
				if(diner.getPreferred_discount_benefit() != null && diner.getPreferred_discount_benefit().length > 0)
				{
					holder.tw_discount_benefit.setTextColor(Color.parseColor(diner.getPreferred_discount_benefit()[0].getPref_discount_benefit_color()));
					holder.tw_discount_benefit.setText(diner.getPreferred_discount_benefit()[0].getPref_discount_benefit_description());
				}
				
				holder.tw_discount_benefit.setVisibility(View.VISIBLE);
				holder.tw_no_discount.setVisibility(View.GONE);
				
				if(diner.getDiscounts_benefits().length>0){
					String discount_name = diner.getDiscounts_benefits()[0].getDiscount_type();
					// For a branded 2x1 discount with at least one brand, the icon is named after
					// the first brand's image instead of the discount type.
					if(diner.getDiscounts_benefits()[0].getDiscount_type().equalsIgnoreCase("branded_2x1")
							&& diner.getDiscounts_benefits()[0].getBrand()!=null
							&& diner.getDiscounts_benefits()[0].getBrand().length>0){
						discount_name = diner.getDiscounts_benefits()[0].getBrand()[0].getImg_name();
					}
					
					// The icon URL is built from the discount name and the image is loaded
					// asynchronously, scaled and cropped to 100 by 100.
					PicassoCache.getPicassoInstance(mActivity).load(UtilsDegusta.getUrlDiscountXXXHDPI(mActivity,
							discount_name))
							.resize(100, 100).centerCrop()
							.into(holder.iw_discount_1);
					
					holder.iw_discount_1.setVisibility(View.VISIBLE);
				}else{
					holder.iw_discount_1.setVisibility(View.GONE);
				}

				if(diner.getDiscounts_benefits().length>1){
					String discount_name = diner.getDiscounts_benefits()[1].getDiscount_type();
					if(diner.getDiscounts_benefits()[1].getDiscount_type().equalsIgnoreCase("branded_2x1")
							&& diner.getDiscounts_benefits()[1].getBrand()!=null
							&& diner.getDiscounts_benefits()[1].getBrand().length>0){
						discount_name = diner.getDiscounts_benefits()[1].getBrand()[0].getImg_name();
					}
					
					PicassoCache.getPicassoInstance(mActivity).load(UtilsDegusta.getUrlDiscountXXXHDPI(mActivity,
							discount_name))
							.resize(100, 100).centerCrop()
							.into(holder.iw_discount_2);
					
					
					holder.iw_discount_2.setVisibility(View.VISIBLE);
				}else{
					holder.iw_discount_2.setVisibility(View.GONE);
				}

				// Only two icons fit, so the rest are counted: five discounts show two icons and
				// "+3".
				if(diner.getDiscounts_benefits().length>2){
					int diff = diner.getDiscounts_benefits().length-2;
					holder.tw_discount_count.setText("+"+diff);
					holder.tw_discount_count.setVisibility(View.VISIBLE);
				}else{
					holder.tw_discount_count.setVisibility(View.GONE);
				}

			}else {
				// "Sin descuento" is shown only when the restaurant offers discounts at all;
				// otherwise the row shows no discount text.
				holder.tw_no_discount.setText("Sin descuento");
				holder.tw_discount_benefit.setVisibility(View.GONE);
				if(mActivity.isRest_has_discount())
					holder.tw_no_discount.setVisibility(View.VISIBLE);
				else
					holder.tw_no_discount.setVisibility(View.GONE);

				holder.iw_discount_1.setVisibility(View.GONE);
				holder.iw_discount_2.setVisibility(View.GONE);
				holder.tw_discount_count.setVisibility(View.GONE);
			}
			
			holder.tw_people.setTextColor(Color.parseColor("#000000"));
			holder.iw_circle.setColorFilter(Color.parseColor("#31f74f"));
		}else{
			holder.tw_people.setTextColor(Color.parseColor("#b2b3b4"));
			holder.iw_circle.setColorFilter(Color.parseColor("#b2b3b4"));

			holder.tw_no_discount.setText("No disponible");
			holder.tw_discount_benefit.setVisibility(View.GONE);
			holder.tw_no_discount.setVisibility(View.VISIBLE);
			holder.iw_discount_1.setVisibility(View.GONE);
			holder.iw_discount_2.setVisibility(View.GONE);
			holder.tw_discount_count.setVisibility(View.GONE);
		}
		
		
		
		
		// The listener is set again on each bind so a recycled row captures the diner at its
		// current position rather than an earlier one.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Taps on inactive rows do nothing.
				if(diner.getIs_active() > 0){
					ParamsReservas2 paramsReservas = mActivity.getParamsReservas();
					paramsReservas.setDiners(diner.getDiners_number());
					paramsReservas.setDisable_user_comment(disable_user_comment);
					// The updated parameters are stored back on the activity before any intent is
					// built from them.
					mActivity.setParamsReservas(paramsReservas);
					
					// Discount selection is skipped only when neither the restaurant nor this row
					// has a discount.
					if(!mActivity.isRest_has_discount() && diner.getHas_discount() <= 0){
						if(mActivity.isIs_editing()){
							Intent in = new Intent(mActivity,ReservaEditarActivity.class);
							in.putExtra("json_reserva",gson.toJson(mActivity.getReserva_for_edit()));
							in.putExtra("params_reserva",gson.toJson(paramsReservas));
							in.putExtra("json_rest",gson.toJson(mActivity.getRestaurant()));
							in.putExtra("id_restaurant", mActivity.getId_restaurant());
							in.putExtra("name_rest", mActivity.getName_rest());
							in.putExtra("plan", mActivity.getPlan());
							mActivity.startActivity(in);
							// In the editing flow this screen is closed after starting the editor,
							// so going back does not return to it.
							mActivity.finish();
						}else{

							Intent in = new Intent(mActivity,ReservaTwoActivity2.class);
							in.putExtra("id_restaurant", mActivity.getId_restaurant());
							in.putExtra("name_rest",mActivity.getName_rest());
							in.putExtra("plan", mActivity.getPlan());
							in.putExtra("params_reserva", gson.toJson(paramsReservas));
							in.putExtra("json_rest",gson.toJson(mActivity.getRestaurant()));
							in.putExtra("origen_open", mActivity.getOrigen_open());
							mActivity.startActivity(in);
						}
					}else{
						// The discount screen receives the editing flag and the reservation being
						// edited so it can continue either the editing or the new reservation
						// flow.
						Intent in = new Intent(mActivity,ReservaSelectDiscountActivity2.class);
						in.putExtra("id_restaurant", mActivity.getId_restaurant());
						in.putExtra("name_rest",mActivity.getName_rest());
						in.putExtra("json_rest", gson.toJson(mActivity.getRestaurant()));
						in.putExtra("params_reserva", gson.toJson(paramsReservas));		
						in.putExtra("origen_open",mActivity.getOrigen_open());
						in.putExtra("plan", mActivity.getPlan());
						in.putExtra("is_editing", mActivity.isIs_editing());
						in.putExtra("json_reserva_for_edit",gson.toJson(mActivity.getReserva_for_edit()));

						mActivity.startActivity(in);
						// As in the direct path, the activity is finished only while editing; a
						// new reservation keeps this screen on the back stack.
						if(mActivity.isIs_editing()){
							mActivity.finish();
						}
					}
						
				}
			}
		});
		

		return view;
	}
	

}
