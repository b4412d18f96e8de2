/*
 * Read model for likes on one object: its id, a count, an array of Likes grouped by kind and an
 * array of per-user Details. Apart from setMeGusta, the classes offer getters only, so their
 * fields are filled by code outside them.
 */
package com.melbenia.degusta.android.model;

public class ModelObjectLikes {
    int id_object;
    Likes[] likes;
    Details[] details;
    /**
     * count is its own field and is not computed from the likes or details arrays, which may
     * disagree with it or be null.
     */
    int count;

    public int getCount() {
        return count;
    }

    public Details[] getDetails() {
        return details;
    }

    public int getId_object() {
        return id_object;
    }

    public Likes[] getLikes() {
        return likes;
    }

    /**
     * Non-static inner class, so each Details instance belongs to an enclosing ModelObjectLikes.
     * It holds one user's id, like type, picture URL, display name and date string.
     */
    public class Details{
        int id_user_local;
        String like_type;
        String user_picture_url;
        String published_date;
        String display_name;

        public String getDisplay_name() {
            return display_name;
        }

        public int getId_user_local() {
            return id_user_local;
        }

        public String getLike_type() {
            return like_type;
        }

        public String getPublished_date() {
            return published_date;
        }

        public String getUser_picture_url() {
            return user_picture_url;
        }
    }

    /**
     * Holds one Like entry for each of three kinds; meGusta is the only one with a setter.
     */
    public class Likes{
        Like meGusta;
        Like buenaFoto;
        Like seVeDelicioso;

        public Like getMeGusta() {
            return meGusta;
        }

        public void setMeGusta(Like meGusta) {
            this.meGusta = meGusta;
        }

        public Like getBuenaFoto() {
            return buenaFoto;
        }

        public Like getSeVeDelicioso() {
            return seVeDelicioso;
        }

        /**
         * active and count are ints, and nothing here limits their range.
         */
        public class Like{
            int active;
            int count;

            public int getActive() {
                return active;
            }

            public int getCount() {
                return count;
            }
        }
    }
}
