/*
 * Data holder for a points response: user_points entries, per-country points, an array of actions
 * with point values, and two categories that each hold an array of levels with a star descriptor.
 * Every value is only stored and returned; no method computes a level from points or checks one
 * field against another. The nested types are non-static inner classes, so creating one directly
 * needs its enclosing instance, for example system.new PointCategory(), then category.new
 * PointLvl(), then lvl.new LevelStars().
 */
package com.melbenia.degusta.android.model;

public class PointSystem {

    /**
     * Stored as a long as given; no method here compares it with the current time.
     */
    long expire_time;
    UserPoints[] user_points;
    HowPoints how_to_get_points;
    UserPointCountry[] user_points_by_country;
    Categories categories;

    public long getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(long expire_time) {
        this.expire_time = expire_time;
    }

    public Categories getCategories() {
        return categories;
    }

    public void setCategories(Categories categories) {
        this.categories = categories;
    }

    /**
     * Exactly two slots, foodie_members and diners, each a PointCategory; either stays null until
     * set.
     */
    public class Categories {   // Niveles

        PointCategory foodie_members;
        PointCategory diners;

        public PointCategory getDiners() {
            return diners;
        }

        public void setDiners(PointCategory diners) {
            this.diners = diners;
        }

        public PointCategory getFoodie_members() {
            return foodie_members;
        }

        public void setFoodie_members(PointCategory foodie_members) {
            this.foodie_members = foodie_members;
        }

    }

    /**
     * Declared in PointSystem, not in Categories, so creating one needs a PointSystem instance:
     * system.new PointCategory().
     */
    public class PointCategory {

        String title;
        /**
         * Array of PointLvl; this class neither sorts it nor checks that level numbers or points
         * increase.
         */
        PointLvl[] levels;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public PointLvl[] getLevels() {
            return levels;
        }

        public void setLevels(PointLvl[] levels) {
            this.levels = levels;
        }

        /**
         * level, level_name and points are independent; a points value here is not used to pick a
         * level anywhere in this file.
         */
        public class PointLvl {
            int level;
            String level_name;
            int points;

            LevelStars level_stars;

            public LevelStars getLevel_stars() {
                return level_stars;
            }

            public void setLevel_stars(LevelStars level_stars) {
                this.level_stars = level_stars;
            }

            public String getLevel_name() {
                return level_name;
            }

            public void setLevel_name(String level_name) {
                this.level_name = level_name;
            }

            public int getLevel() {
                return level;
            }

            public void setLevel(int level) {
                this.level = level;
            }

            public int getPoints() {
                return points;
            }

            public void setPoints(int points) {
                this.points = points;
            }

            /**
             * Fourth nesting level: an instance needs a PointLvl, which itself needs a
             * PointCategory and a PointSystem.
             */
            public class LevelStars {
                /**
                 * color is an uninterpreted String and num a plain int; nothing here limits num.
                 */
                String color;
                int num;

                public String getColor() {
                    return color;
                }

                public void setColor(String color) {
                    this.color = color;
                }

                public int getNum() {
                    return num;
                }

                public void setNum(int num) {
                    this.num = num;
                }
            }
        }
    }


    /**
     * Returns the stored array reference, so element changes made by callers persist in this
     * object.
     */
    public UserPoints[] getUser_points() {
        return user_points;
    }

    public void setUser_points(UserPoints[] user_points) {
        this.user_points = user_points;
    }

    /**
     * All five values are stored as sent; for example, points 120 with
     * remaining_points_to_next_level 30 is not checked against any PointLvl.points threshold.
     */
    public class UserPoints {

        int points;
        int level;
        int next_level;
        int remaining_points_to_next_level;
        /**
         * A String kept separately from level; changing level does not update it.
         */
        String level_name_show;

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public int getNext_level() {
            return next_level;
        }

        public void setNext_level(int next_level) {
            this.next_level = next_level;
        }

        public int getPoints() {
            return points;
        }

        public void setPoints(int points) {
            this.points = points;
        }

        public int getRemaining_points_to_next_level() {
            return remaining_points_to_next_level;
        }

        public void setRemaining_points_to_next_level(int remaining_points_to_next_level) {
            this.remaining_points_to_next_level = remaining_points_to_next_level;
        }

        public String getLevel_name_show() {
            return level_name_show;
        }

        public void setLevel_name_show(String level_name_show) {
            this.level_name_show = level_name_show;
        }
    }

    public HowPoints getHow_to_get_points() {
        return how_to_get_points;
    }

    public void setHow_to_get_points(HowPoints how_to_get_points) {
        this.how_to_get_points = how_to_get_points;
    }

    /**
     * Holds a title and an array of ActionP, each with two Strings and an int points value.
     */
    public class HowPoints {
        String title;
        ActionP[] actions;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public ActionP[] getActions() {
            return actions;
        }

        public void setActions(ActionP[] actions) {
            this.actions = actions;
        }

        /**
         * id_action is stored as a String, unlike the int ids elsewhere in this file.
         */
        public class ActionP {
            String id_action;
            String action;
            int points;

            public String getId_action() {
                return id_action;
            }

            public void setId_action(String id_action) {
                this.id_action = id_action;
            }

            public String getAction() {
                return action;
            }

            public void setAction(String action) {
                this.action = action;
            }

            public int getPoints() {
                return points;
            }

            public void setPoints(int points) {
                this.points = points;
            }
        }
    }

    public UserPointCountry[] getUser_points_by_country() {
        return user_points_by_country;
    }

    public void setUser_points_by_country(UserPointCountry[] user_points_by_country) {
        this.user_points_by_country = user_points_by_country;
    }

    /**
     * One entry per array element; nothing here prevents two entries with the same id_country.
     */
    public class UserPointCountry {

        String country_name;
        int id_country;
        /**
         * local_points is held separately from UserPoints.points; neither is summed from the other
         * here.
         */
        int local_points;

        public String getCountry_name() {
            return country_name;
        }

        public void setCountry_name(String country_name) {
            this.country_name = country_name;
        }

        public int getId_country() {
            return id_country;
        }

        public void setId_country(int id_country) {
            this.id_country = id_country;
        }

        public int getLocal_points() {
            return local_points;
        }

        public void setLocal_points(int local_points) {
            this.local_points = local_points;
        }
    }
}
