/*
 * Holds the editable fields of a user profile, all free-text strings except the numeric
 * id_user_multi, with one plain getter and setter per field. No setter checks or trims its input,
 * so every string field stays null until set and may also hold an empty value. Callers fill only
 * the fields they want sent, and the others keep their defaults.
 */
package com.melbenia.degusta.android.degustaSDK;

public class ParamsUpdateUser
{
    /**
     * first_name, last_name, username and gender are kept as plain strings; no fixed set of values
     * or format is enforced for gender or username here.
     */
    String first_name;
    String  last_name;
    String  username;
    String  gender;
    String  about_me;
    /**
     * best_eaten_dish through favorite_wine are free-text answers, each independent of the others
     * and of the name fields.
     */
    String  best_eaten_dish;
    String best_recent_discovery;
    /**
     * blog holds whatever text is given; no URL check happens here.
     */
    String  blog;
    String  favorite_beer;
    String  favorite_day_to_eat;
    String  favorite_dessert;
    String  favorite_food_show;
    String  favorite_food_type;
    String favorite_restaurant;
    String favorite_side_dish;
    String  favorite_wine;
    /**
     * twitter and instagram likewise hold raw text; no handle or link format is checked.
     */
    String  twitter;
    String  instagram;
    /**
     * Being an int, this defaults to 0 rather than null when never set, so an unset id cannot be
     * told apart from a real 0 from this object alone.
     */
    int id_user_multi;

    public String getInstagram()
    {
        return instagram;
    }

    public void setInstagram(String instagram)
    {
        this.instagram = instagram;
    }

    public int getId_user_multi()
    {
        return id_user_multi;
    }

    public void setId_user_multi(int id_user_multi)
    {
        this.id_user_multi = id_user_multi;
    }

    public String getFirst_name()
    {
        return first_name;
    }

    public void setFirst_name(String first_name)
    {
        this.first_name = first_name;
    }

    public String getLast_name()
    {
        return last_name;
    }

    public void setLast_name(String last_name)
    {
        this.last_name = last_name;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public String getGender()
    {
        return gender;
    }

    public void setGender(String gender)
    {
        this.gender = gender;
    }

    public String getAbout_me()
    {
        return about_me;
    }

    public void setAbout_me(String about_me)
    {
        this.about_me = about_me;
    }

    public String getBest_eaten_dish()
    {
        return best_eaten_dish;
    }

    public void setBest_eaten_dish(String best_eaten_dish)
    {
        this.best_eaten_dish = best_eaten_dish;
    }

    public String getBest_recent_discovery()
    {
        return best_recent_discovery;
    }

    public void setBest_recent_discovery(String best_recent_discovery)
    {
        this.best_recent_discovery = best_recent_discovery;
    }

    public String getBlog()
    {
        return blog;
    }

    public void setBlog(String blog)
    {
        this.blog = blog;
    }

    public String getFavorite_beer()
    {
        return favorite_beer;
    }

    public void setFavorite_beer(String favorite_beer)
    {
        this.favorite_beer = favorite_beer;
    }

    public String getFavorite_day_to_eat()
    {
        return favorite_day_to_eat;
    }

    public void setFavorite_day_to_eat(String favorite_day_to_eat)
    {
        this.favorite_day_to_eat = favorite_day_to_eat;
    }

    public String getFavorite_dessert()
    {
        return favorite_dessert;
    }

    public void setFavorite_dessert(String favorite_dessert)
    {
        this.favorite_dessert = favorite_dessert;
    }

    public String getFavorite_food_show()
    {
        return favorite_food_show;
    }

    public void setFavorite_food_show(String favorite_food_show)
    {
        this.favorite_food_show = favorite_food_show;
    }

    public String getFavorite_food_type()
    {
        return favorite_food_type;
    }

    public void setFavorite_food_type(String favorite_food_type)
    {
        this.favorite_food_type = favorite_food_type;
    }

    public String getFavorite_restaurant()
    {
        return favorite_restaurant;
    }

    public void setFavorite_restaurant(String favorite_restaurant)
    {
        this.favorite_restaurant = favorite_restaurant;
    }

    public String getFavorite_side_dish()
    {
        return favorite_side_dish;
    }

    public void setFavorite_side_dish(String favorite_side_dish)
    {
        this.favorite_side_dish = favorite_side_dish;
    }

    public String getFavorite_wine()
    {
        return favorite_wine;
    }

    public void setFavorite_wine(String favorite_wine)
    {
        this.favorite_wine = favorite_wine;
    }

    public String getTwitter()
    {
        return twitter;
    }

    public void setTwitter(String twitter)
    {
        this.twitter = twitter;
    }
}
