/*
 * Describes a restaurant's services as int flags plus a nested Rdetails of reservation and
 * discount settings, and both ServicesRestaurant and Rdetails implement Serializable.
 * getServicesData turns some of the flags into a list of ServiceData entries, each a name paired
 * with a drawable resource id. The names are fixed Spanish strings written in the code, not string
 * resources. The remaining members are plain accessors with no logic.
 */
package com.melbenia.degusta.android.model;

import com.melbenia.degusta.android.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Has no explicit constructor: all eleven int flags start at 0 and reservation_details starts null
 * until set.
 */
public class ServicesRestaurant implements Serializable {
    int valet;
    int wifi;
    int dogfriendly;
    int reservation_is_adviced;
    /**
     * Null until set; getServicesData does not read it, so a restaurant with reservation details
     * can still return an empty services list.
     */
    Rdetails reservation_details;
    int online_menu;
    int buffet;
    int delivery;
    int kosher;
    int parking;
    int executive;
    int wheelchair;

    /**
     * Builds a fresh list on every call by testing nine flags in a fixed order, wifi, wheelchair,
     * parking, valet, delivery, executive, kosher, buffet, dogfriendly, adding one entry for each
     * flag above zero; that order becomes the order of the result. A zero or negative flag is
     * skipped, and with no flag set the list is empty, never null. For example wifi = 1, kosher =
     * 0 and dogfriendly = 3 yields two entries, "Wi-fi" then "Dog friendly". online_menu,
     * reservation_is_adviced and reservation_details never contribute.
     */
    public List<ServiceData> getServicesData(){
        List<ServiceData> serviceDataList = new ArrayList<>();

        // The test is > 0, not == 1, so any positive value counts as present.
        if (this.wifi > 0)
            serviceDataList.add(new ServiceData("Wi-fi", R.drawable.wifi_filtro_ic));

        if (this.wheelchair > 0)
            serviceDataList.add(new ServiceData("Acceso a discapacitados", R.drawable.invalido_filtro_ic));

        if (this.parking > 0)
            serviceDataList.add(new ServiceData("Tiene estacionamientos", R.drawable.parking_filtro_ic));

        if (this.valet > 0)
            serviceDataList.add(new ServiceData("Valet parking", R.drawable.valet_parking_filtro_ic));

        if (this.delivery > 0)
            serviceDataList.add(new ServiceData("Envio a domicilio", R.drawable.domicilio_filtro_ic));

        if (this.executive > 0)
            serviceDataList.add(new ServiceData("Menu ejecutivo", R.drawable.menu_ejecutivo_filtro_ic));

        if (this.kosher > 0)
            serviceDataList.add(new ServiceData("Kosher", R.drawable.kosher_filtro_ic));

        if (this.buffet > 0)
            serviceDataList.add(new ServiceData("Buffet", R.drawable.buffet_filtro_ic));

        if (this.dogfriendly > 0)
            serviceDataList.add(new ServiceData("Dog friendly", R.drawable.dog_friendly_filtro_ic));

        return serviceDataList;
    }

    /**
     * Non-static inner class without the Serializable marker, unlike Rdetails; each instance keeps
     * a reference to the ServicesRestaurant whose getServicesData created it.
     */
    public class ServiceData{
        String name;
        /**
         * In getServicesData this holds an R.drawable resource id, a number that must be resolved
         * through the app's resources before it can be drawn.
         */
        int icon;

        public ServiceData(String name, int icon) {
            this.name = name;
            this.icon = icon;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }
    }

    public int getWheelchair() {
        return wheelchair;
    }

    public void setWheelchair(int wheelchair) {
        this.wheelchair = wheelchair;
    }

    public int getExecutive() {
        return executive;
    }

    public void setExecutive(int executive) {
        this.executive = executive;
    }

    public int getReservation_is_adviced() {
        return reservation_is_adviced;
    }

    public void setReservation_is_adviced(int reservation_is_adviced) {
        this.reservation_is_adviced = reservation_is_adviced;
    }

    public int getParking() {
        return parking;
    }

    public void setParking(int parking) {
        this.parking = parking;
    }

    public int getKosher() {
        return kosher;
    }

    public void setKosher(int kosher) {
        this.kosher = kosher;
    }

    public int getWifi() {
        return wifi;
    }

    public void setWifi(int wifi) {
        this.wifi = wifi;
    }

    public int getDelivery() {
        return delivery;
    }

    public void setDelivery(int delivery) {
        this.delivery = delivery;
    }

    public int getBuffet() {
        return buffet;
    }

    public void setBuffet(int buffet) {
        this.buffet = buffet;
    }

    public int getDogfriendly() {
        return dogfriendly;
    }

    public void setDogfriendly(int dogfriendly) {
        this.dogfriendly = dogfriendly;
    }

    public int getOnline_menu() {
        return online_menu;
    }

    public void setOnline_menu(int online_menu) {
        this.online_menu = online_menu;
    }

    public Rdetails getReservation_details() {
        return reservation_details;
    }

    public void setReservation_details(Rdetails reservation_details) {
        this.reservation_details = reservation_details;
    }

    public int getValet() {
        return valet;
    }

    public void setValet(int valet) {
        this.valet = valet;
    }

    /**
     * Serializable inner class, so serialising it also writes the enclosing ServicesRestaurant
     * through its implicit outer reference; that outer class is itself Serializable.
     */
    public class Rdetails implements Serializable {
        int online_reservation;
        int reservation_discount;
        int foodie_discount;
        int discount_count;
        int limited_time;
        /**
         * Stored apart from max_discount_benefit_type, max_discount_benefit and unit; the class
         * does not check that these values agree.
         */
        int max_is_discount;
        String max_discount_benefit_type;
        int max_discount_benefit;
        String discount_benefit_description;
        /**
         * Kept as one string; nothing here splits or parses it.
         */
        String discount_benefit_active_days;
        String display_mode;
        String unit;
        /**
         * Holds an array despite its name, and is null until set, so callers check it before
         * iterating.
         */
        RV2_DiscountBenefitBrand[] brand;

        public RV2_DiscountBenefitBrand[] getBrand() {
            return brand;
        }

        public void setBrand(RV2_DiscountBenefitBrand[] brand) {
            this.brand = brand;
        }

        public String getDiscount_benefit_active_days() {
            return discount_benefit_active_days;
        }

        public void setDiscount_benefit_active_days(String discount_benefit_active_days) {
            this.discount_benefit_active_days = discount_benefit_active_days;
        }

        public String getDisplay_mode() {
            return display_mode;
        }

        public void setDisplay_mode(String display_mode) {
            this.display_mode = display_mode;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public int getMax_is_discount() {
            return max_is_discount;
        }

        public void setMax_is_discount(int max_is_discount) {
            this.max_is_discount = max_is_discount;
        }

        public int getDiscount_count() {
            return discount_count;
        }

        public void setDiscount_count(int discount_count) {
            this.discount_count = discount_count;
        }

        public int getLimited_time() {
            return limited_time;
        }

        public void setLimited_time(int limited_time) {
            this.limited_time = limited_time;
        }

        public String getMax_discount_benefit_type() {
            return max_discount_benefit_type;
        }

        public void setMax_discount_benefit_type(String max_discount_benefit_type) {
            this.max_discount_benefit_type = max_discount_benefit_type;
        }

        public int getMax_discount_benefit() {
            return max_discount_benefit;
        }

        public void setMax_discount_benefit(int max_discount_benefit) {
            this.max_discount_benefit = max_discount_benefit;
        }

        public String getDiscount_benefit_description() {
            return discount_benefit_description;
        }

        public void setDiscount_benefit_description(String discount_benefit_description) {
            this.discount_benefit_description = discount_benefit_description;
        }

        public int getOnline_reservation() {
            return online_reservation;
        }

        public void setOnline_reservation(int online_reservation) {
            this.online_reservation = online_reservation;
        }

        public int getReservation_discount() {
            return reservation_discount;
        }

        public void setReservation_discount(int reservation_discount) {
            this.reservation_discount = reservation_discount;
        }

        public int getFoodie_discount() {
            return foodie_discount;
        }

        public void setFoodie_discount(int foodie_discount) {
            this.foodie_discount = foodie_discount;
        }
    }
}
