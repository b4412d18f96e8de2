/*
 * Holds a session id and a tree of profile data as plain mutable objects: User owns one UserData,
 * and UserData owns arrays and single instances of nested classes for rankings, permissions, stars
 * and extra profile info. Every nested class is an inner (non-static) class, so each instance is
 * tied to an enclosing instance and must be created from one, for example userData.new
 * ExtraInfo(). No field has an initializer, so references start null, numbers 0 and booleans false
 * until a setter runs. Getters and setters store and return the references they are given, with no
 * copying or checks; the only computed result is ExtraInfo.has_info().
 */
package com.melbenia.degusta.android.model;

/**
 * Top-level holder pairing a session id string with one UserData; both start null, and neither
 * setter checks its argument.
 */
public class User {
	private String id_session;

	public String getId_session() {
		return id_session;
	}

	public void setId_session(String id_session) {
		this.id_session = id_session;
	}

	/**
	 * Returns the stored reference itself, so changes made through it are seen by every holder of
	 * this User; null until setUser_data is called.
	 */
	public UserData getUser_data() {
		return user_data;
	}

	public void setUser_data(UserData user_data) {
		this.user_data = user_data;
	}

	private UserData user_data;
	
	
	/**
	 * Inner class holding the profile fields, counters and nested sections; because it is not
	 * static, creating one needs an existing User, as in user.new UserData(), and each instance
	 * keeps a hidden reference to that User.
	 */
	public class UserData {
		/**
		 * Array reference kept as passed; null and an empty array are distinct states, so callers
		 * must check for null before reading length.
		 */
		int[] users_locked;

		/**
		 * Returns the stored array itself rather than a copy, so writing into the result changes
		 * this object's contents.
		 */
		public int[] getUsers_locked() {
			return users_locked;
		}

		public void setUsers_locked(int[] users_locked) {
			this.users_locked = users_locked;
		}
		/**
		 * Groups three RankMainDetail entries (reviews, points, pictures); UserData keeps an array
		 * of these in rank_main_country, and each instance needs a UserData to be created.
		 */
		public class RankMainCountry {

			/**
			 * Nested two levels deep: creating one needs a RankMainCountry instance, which in turn
			 * needs a UserData, for example country.new RankMainDetail().
			 */
			public class RankMainDetail {
				String country;
				String message;
				/**
				 * rank is a String, not a number, so any ordering or arithmetic on it needs
				 * parsing by the caller.
				 */
				String rank;
				/**
				 * An int rather than a boolean; nothing here limits it to 0 or 1, and it reads 0
				 * until set.
				 */
				int is_top;
				public String getCountry() {
					return country;
				}
				public void setCountry(String country) {
					this.country = country;
				}
				public int getIs_top() {
					return is_top;
				}
				public void setIs_top(int is_top) {
					this.is_top = is_top;
				}
				public String getMessage() {
					return message;
				}
				public void setMessage(String message) {
					this.message = message;
				}
				public String getRank() {
					return rank;
				}
				public void setRank(String rank) {
					this.rank = rank;
				}

			}

			/**
			 * The three entries are independent references, and any of them is null if never set,
			 * so check each before reading country, message or rank.
			 */
			RankMainDetail reviews;
			RankMainDetail points;
			RankMainDetail pictures;

			public RankMainDetail getPictures() {
				return pictures;
			}
			public void setPictures(RankMainDetail pictures) {
				this.pictures = pictures;
			}
			public RankMainDetail getPoints() {
				return points;
			}
			public void setPoints(RankMainDetail points) {
				this.points = points;
			}
			public RankMainDetail getReviews() {
				return reviews;
			}
			public void setReviews(RankMainDetail reviews) {
				this.reviews = reviews;
			}
		}
		/**
		 * Free-text profile entries plus a few int counters; UserData holds these in the
		 * extra_info array, and has_info() reports whether any of most of the text entries is
		 * filled in.
		 */
		public class ExtraInfo {

			String about_me;
			String best_eaten_dish;
			String best_recent_discovery;
			String blog;
			String blog_to_show;
			String favorite_beer;
			String favorite_day_to_eat;
			String favorite_dessert;
			String favorite_food_show;
			String favorite_food_type;
			String favorite_restaurant;
			String favorite_side_dish;
			String favorite_wine;
			/**
			 * These int values are only stored; has_info() does not look at them, so an ExtraInfo
			 * whose only data is here still reports no info.
			 */
			int full_profile;
			int has_picture_profile;
			int num_profile_fields;
			int perfil_progress;
			String twitter;
			String instagram;

			public String getInstagram() {
				return instagram;
			}
			public void setInstagram(String instagram) {
				this.instagram = instagram;
			}
			public String getAbout_me() {
				return about_me;
			}
			public void setAbout_me(String about_me) {
				this.about_me = about_me;
			}
			public String getBest_eaten_dish() {
				return best_eaten_dish;
			}
			public void setBest_eaten_dish(String best_eaten_dish) {
				this.best_eaten_dish = best_eaten_dish;
			}
			public String getBest_recent_discovery() {
				return best_recent_discovery;
			}
			public void setBest_recent_discovery(String best_recent_discovery) {
				this.best_recent_discovery = best_recent_discovery;
			}
			/**
			 * blog and blog_to_show are separate fields with their own setters; has_info() checks
			 * blog but never blog_to_show.
			 */
			public String getBlog() {
				return blog;
			}
			public String getBlog_to_show() {
				return blog_to_show;
			}
			public void setBlog_to_show(String blog_to_show) {
				this.blog_to_show = blog_to_show;
			}
			public void setBlog(String blog) {
				this.blog = blog;
			}
			public String getFavorite_beer() {
				return favorite_beer;
			}
			public void setFavorite_beer(String favorite_beer) {
				this.favorite_beer = favorite_beer;
			}
			public String getFavorite_day_to_eat() {
				return favorite_day_to_eat;
			}
			public void setFavorite_day_to_eat(String favorite_day_to_eat) {
				this.favorite_day_to_eat = favorite_day_to_eat;
			}
			public String getFavorite_dessert() {
				return favorite_dessert;
			}
			public void setFavorite_dessert(String favorite_dessert) {
				this.favorite_dessert = favorite_dessert;
			}
			public String getFavorite_food_show() {
				return favorite_food_show;
			}
			public void setFavorite_food_show(String favorite_food_show) {
				this.favorite_food_show = favorite_food_show;
			}
			public String getFavorite_food_type() {
				return favorite_food_type;
			}
			public void setFavorite_food_type(String favorite_food_type) {
				this.favorite_food_type = favorite_food_type;
			}
			public String getFavorite_restaurant() {
				return favorite_restaurant;
			}
			public void setFavorite_restaurant(String favorite_restaurant) {
				this.favorite_restaurant = favorite_restaurant;
			}
			public String getFavorite_side_dish() {
				return favorite_side_dish;
			}
			public void setFavorite_side_dish(String favorite_side_dish) {
				this.favorite_side_dish = favorite_side_dish;
			}
			public String getFavorite_wine() {
				return favorite_wine;
			}
			public void setFavorite_wine(String favorite_wine) {
				this.favorite_wine = favorite_wine;
			}
			public int getFull_profile() {
				return full_profile;
			}
			public void setFull_profile(int full_profile) {
				this.full_profile = full_profile;
			}
			public int getHas_picture_profile() {
				return has_picture_profile;
			}
			public void setHas_picture_profile(int has_picture_profile) {
				this.has_picture_profile = has_picture_profile;
			}
			public int getNum_profile_fields() {
				return num_profile_fields;
			}
			public void setNum_profile_fields(int num_profile_fields) {
				this.num_profile_fields = num_profile_fields;
			}
			public int getPerfil_progress() {
				return perfil_progress;
			}
			public void setPerfil_progress(int perfil_progress) {
				this.perfil_progress = perfil_progress;
			}
			public String getTwitter() {
				return twitter;
			}
			public void setTwitter(String twitter) {
				this.twitter = twitter;
			}
			/**
			 * Returns true when at least one of fourteen text fields is non-null and non-empty;
			 * blog_to_show and every int field are ignored. Each check can only set the flag to
			 * true, so the order of checks does not change the result. Example: about_me = null,
			 * blog = "", twitter = "abc" gives false, false, true, so the result is true; if all
			 * fourteen are null or "" it stays false.
			 */
			public boolean has_info() {
				// Starts false so that a freshly created ExtraInfo, whose fields are all null,
				// reports no info.
				boolean has_info = false;
				// The null test must come first: && short-circuits, so isEmpty() is never called
				// on null. isEmpty() only checks length, so a value of only spaces still counts as
				// info.
				if(this.about_me!=null && !this.about_me.isEmpty()){
					has_info = true;
				}
				if(this.blog!=null && !this.blog.isEmpty()){
					has_info = true;
				}
				if(this.twitter!=null && !this.twitter.isEmpty()){
					has_info = true;
				}
				if(this.instagram!=null && !this.instagram.isEmpty()){
					has_info = true;
				}
				if(this.favorite_restaurant!=null && !this.favorite_restaurant.isEmpty()){
					has_info = true;
				}
				if(this.favorite_food_type!=null && !this.favorite_food_type.isEmpty()){
					has_info = true;
				}
				if(this.favorite_side_dish!=null && !this.favorite_side_dish.isEmpty()){
					has_info = true;
				}
				if(this.best_eaten_dish!=null && !this.best_eaten_dish.isEmpty()){
					has_info = true;
				}
				if(this.best_recent_discovery!=null && !this.best_recent_discovery.isEmpty()){
					has_info = true;
				}
				if(this.favorite_dessert!=null && !this.favorite_dessert.isEmpty()){
					has_info = true;
				}
				if(this.favorite_beer!=null && !this.favorite_beer.isEmpty()){
					has_info = true;
				}
				if(this.favorite_wine!=null && !this.favorite_wine.isEmpty()){
					has_info = true;
				}

				// Every check runs even after the flag is already true; returning at the first
				// match would give the same result.
				if(this.favorite_day_to_eat!=null && !this.favorite_day_to_eat.isEmpty()){
					has_info = true;
				}
				if(this.favorite_food_show!=null && !this.favorite_food_show.isEmpty()){
					has_info = true;
				}
				return has_info;
			}
		}
		/**
		 * Holds two arrays, dashboard and certificates, whose entries each name a restaurant by
		 * id_restaurant and id_city_ext; either array may be null or empty.
		 */
		public class Permissions {

			PermissionsDashboard[] dashboard;
			PermissionsCertificates[] certificates;

			public PermissionsDashboard[] getDashboard() {
				return dashboard;
			}
			public void setDashboard(PermissionsDashboard[] dashboard) {
				this.dashboard = dashboard;
			}
			public PermissionsCertificates[] getCertificates() {
				return certificates;
			}
			public void setCertificates(PermissionsCertificates[] certificates) {
				this.certificates = certificates;
			}

		}

		/**
		 * Entry type for Permissions.dashboard; the ids are ints defaulting to 0, so an unset id
		 * cannot be told apart from a stored 0.
		 */
		public class PermissionsDashboard {

			int id_restaurant;
			int id_city_ext;
			String restaurant_name;
			String status;
			public int getId_restaurant() {
				return id_restaurant;
			}
			public void setId_restaurant(int id_restaurant) {
				this.id_restaurant = id_restaurant;
			}
			public int getId_city_ext() {
				return id_city_ext;
			}
			public void setId_city_ext(int id_city_ext) {
				this.id_city_ext = id_city_ext;
			}
			public String getRestaurant_name() {
				return restaurant_name;
			}
			public void setRestaurant_name(String restaurant_name) {
				this.restaurant_name = restaurant_name;
			}
			public String getStatus() {
				return status;
			}
			public void setStatus(String status) {
				this.status = status;
			}
		}
		/**
		 * Pair of a color string and a count; UserData stores one of these in level_stars.
		 */
		public class UserStars {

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

		/**
		 * Entry type for Permissions.certificates; it has the same id_restaurant and id_city_ext
		 * pair as PermissionsDashboard but is a separate class, so the two are not
		 * interchangeable.
		 */
		public class PermissionsCertificates {

			int id_restaurant;
			int id_city_ext;
			String email;
			/**
			 * Plain int; nothing here bounds it.
			 */
			int percentage_increase;
			public int getId_restaurant() {
				return id_restaurant;
			}
			public void setId_restaurant(int id_restaurant) {
				this.id_restaurant = id_restaurant;
			}
			public int getId_city_ext() {
				return id_city_ext;
			}
			public void setId_city_ext(int id_city_ext) {
				this.id_city_ext = id_city_ext;
			}
			public String getEmail() {
				return email;
			}
			public void setEmail(String email) {
				this.email = email;
			}
			public int getPercentage_increase() {
				return percentage_increase;
			}
			public void setPercentage_increase(int percentage_increase) {
				this.percentage_increase = percentage_increase;
			}
		}
		

		/**
		 * Ranking block with one NewRankType per category (pictures, points, reviews); UserData
		 * keeps these in the new_ranking array.
		 */
		public class NewRanking {

			/**
			 * Splits one category into an all-time part and a partial part; reaching a count takes
			 * several hops, e.g. ranking.getPoints().getAll_time().getPoints(), and any hop can
			 * return null.
			 */
			public class NewRankType {

				/**
				 * Counts for reviews, pictures and points plus a rank string, with no period
				 * fields.
				 */
				public class NewRankAllTime {
					int reviews;
					int pictures;
					int points;
					String rank;
					public int getReviews() {
						return reviews;
					}
					public void setReviews(int reviews) {
						this.reviews = reviews;
					}
					public int getPictures() {
						return pictures;
					}
					public void setPictures(int pictures) {
						this.pictures = pictures;
					}
					public int getPoints() {
						return points;
					}
					public void setPoints(int points) {
						this.points = points;
					}
					public String getRank() {
						return rank;
					}
					public void setRank(String rank) {
						this.rank = rank;
					}
				}

				/**
				 * Same counts as NewRankAllTime plus days and months; those two extra ints are
				 * only stored and read by nothing in this file.
				 */
				public class NewRankPartial {

					int reviews;
					int pictures;
					int points;
					int days;
					int months;
					String rank;
					public int getReviews() {
						return reviews;
					}
					public void setReviews(int reviews) {
						this.reviews = reviews;
					}
					public int getPictures() {
						return pictures;
					}
					public void setPictures(int pictures) {
						this.pictures = pictures;
					}
					public int getPoints() {
						return points;
					}
					public void setPoints(int points) {
						this.points = points;
					}
					public int getDays() {
						return days;
					}
					public void setDays(int days) {
						this.days = days;
					}
					public int getMonths() {
						return months;
					}
					public void setMonths(int months) {
						this.months = months;
					}
					public String getRank() {
						return rank;
					}
					public void setRank(String rank) {
						this.rank = rank;
					}
				}
				NewRankAllTime all_time;
				NewRankPartial partial;
				public NewRankAllTime getAll_time() {
					return all_time;
				}
				public void setAll_time(NewRankAllTime all_time) {
					this.all_time = all_time;
				}
				public NewRankPartial getPartial() {
					return partial;
				}
				public void setPartial(NewRankPartial partial) {
					this.partial = partial;
				}		
			}

			/**
			 * Not the same as UserData.points, which is an int; this points field holds a
			 * NewRankType.
			 */
			NewRankType pictures;
			NewRankType points;
			NewRankType reviews;
			public NewRankType getPictures() {
				return pictures;
			}
			public void setPictures(NewRankType pictures) {
				this.pictures = pictures;
			}
			public NewRankType getPoints() {
				return points;
			}
			public void setPoints(NewRankType points) {
				this.points = points;
			}
			public NewRankType getReviews() {
				return reviews;
			}
			public void setReviews(NewRankType reviews) {
				this.reviews = reviews;
			}		

		}

		/**
		 * Two rank strings, all_time and monthly; UserData holds an array of these in ranking.
		 */
		public class MyRank {

			String all_time;
			String monthly;
			public String getAll_time() {
				return all_time;
			}
			public void setAll_time(String all_time) {
				this.all_time = all_time;
			}
			public String getMonthly() {
				return monthly;
			}
			public void setMonthly(String monthly) {
				this.monthly = monthly;
			}
		}

		/**
		 * Declared after the nested classes that define its element type; this and the other
		 * arrays below are stored and returned without copying.
		 */
		NewRanking[] new_ranking;

		public NewRanking[] getNew_ranking() {
			return new_ranking;
		}

		public void setNew_ranking(NewRanking[] new_ranking) {
			this.new_ranking = new_ranking;
		}

		RankMainCountry[] rank_main_country;

		public RankMainCountry[] getRank_main_country() {
			return rank_main_country;
		}

		public void setRank_main_country(RankMainCountry[] rank_main_country) {
			this.rank_main_country = rank_main_country;
		}

		/**
		 * Plain boolean, so an unset value reads false; there is no separate state for unknown.
		 */
		boolean had_credits_before;

		public boolean isHad_credits_before() {
			return had_credits_before;
		}

		public void setHad_credits_before(boolean had_credits_before) {
			this.had_credits_before = had_credits_before;
		}

		/**
		 * A single object, not an array, unlike rank_main_country and new_ranking.
		 */
		Permissions permissions;

		public Permissions getPermissions() {
			return permissions;
		}

		public void setPermissions(Permissions permissions) {
			this.permissions = permissions;
		}

		/**
		 * Scalar profile values: the ints default to 0 and the Strings to null, and no setter
		 * checks ranges or formats. registration_date is kept as a String, so date comparisons
		 * need parsing by the caller.
		 */
		int points;
		String gender;
		String status;
		String last_name;
		int id_user_local;
		String first_name;
		int id_user_multi;
		String email;
		String registration_date;
		int number_of_reviews;
		String picture_url;
		String local_profile_url;
		int number_of_photos;
		int favourite_restaurants;
		int visited_restaurants;
		int saved_restaurants;
		/**
		 * points, next_level_points and remaining_points_to_next_level are stored independently;
		 * nothing in this class keeps them consistent with one another.
		 */
		int next_level_points;
		int remaining_points_to_next_level;
		int foodie;
		int current_level_progress;
		int global_level_progress;
		String display_name;
		String level_name_show;
		String picture_url_large;
		/**
		 * A single UserStars that may be null until set.
		 */
		UserStars level_stars;
		MyRank[] ranking;

		public MyRank[] getRanking() {
			return ranking;
		}

		public void setRanking(MyRank[] ranking) {
			this.ranking = ranking;
		}

		/**
		 * An array of ExtraInfo, so has_info() is asked per element; the array itself or any
		 * element may be null.
		 */
		ExtraInfo[] extra_info;

		public ExtraInfo[] getExtra_info() {
			return extra_info;
		}

		public void setExtra_info(ExtraInfo[] extra_info) {
			this.extra_info = extra_info;
		}

		/**
		 * A long, unlike the int fields, so values beyond the int range fit; nothing in this class
		 * reads or compares it.
		 */
		long expire_time;

		public String getPicture_url_large() {
			return picture_url_large;
		}

		public void setPicture_url_large(String picture_url_large) {
			this.picture_url_large = picture_url_large;
		}

		public long getExpire_time() {
			return expire_time;
		}

		public void setExpire_time(long expire_time) {
			this.expire_time = expire_time;
		}

		public String getPicture_url() {
			return picture_url;
		}

		public void setPicture_url(String picture_url) {
			this.picture_url = picture_url;
		}

		public String getLocal_profile_url() {
			return local_profile_url;
		}

		public void setLocal_profile_url(String local_profile_url) {
			this.local_profile_url = local_profile_url;
		}

		public int getNumber_of_reviews() {
			return number_of_reviews;
		}

		public void setNumber_of_reviews(int number_of_reviews) {
			this.number_of_reviews = number_of_reviews;
		}

		public int getNumber_of_photos() {
			return number_of_photos;
		}

		public void setNumber_of_photos(int number_of_photos) {
			this.number_of_photos = number_of_photos;
		}

		public int getFavourite_restaurants() {
			return favourite_restaurants;
		}

		public void setFavourite_restaurants(int favourite_restaurants) {
			this.favourite_restaurants = favourite_restaurants;
		}

		public int getVisited_restaurants() {
			return visited_restaurants;
		}

		public void setVisited_restaurants(int visited_restaurants) {
			this.visited_restaurants = visited_restaurants;
		}

		public int getSaved_restaurants() {
			return saved_restaurants;
		}

		public void setSaved_restaurants(int saved_restaurants) {
			this.saved_restaurants = saved_restaurants;
		}

		public int getNext_level_points() {
			return next_level_points;
		}

		public void setNext_level_points(int next_level_points) {
			this.next_level_points = next_level_points;
		}

		public int getRemaining_points_to_next_level() {
			return remaining_points_to_next_level;
		}

		public void setRemaining_points_to_next_level(
				int remaining_points_to_next_level) {
			this.remaining_points_to_next_level = remaining_points_to_next_level;
		}

		public int getFoodie() {
			return foodie;
		}

		public void setFoodie(int foodie) {
			this.foodie = foodie;
		}

		public int getCurrent_level_progress() {
			return current_level_progress;
		}

		public void setCurrent_level_progress(int current_level_progress) {
			this.current_level_progress = current_level_progress;
		}

		public int getGlobal_level_progress() {
			return global_level_progress;
		}

		public void setGlobal_level_progress(int global_level_progress) {
			this.global_level_progress = global_level_progress;
		}

		public String getDisplay_name() {
			return display_name;
		}

		public void setDisplay_name(String display_name) {
			this.display_name = display_name;
		}

		public String getLevel_name_show() {
			return level_name_show;
		}

		public void setLevel_name_show(String level_name_show) {
			this.level_name_show = level_name_show;
		}

		public UserStars getLevel_stars() {
			return level_stars;
		}

		public void setLevel_stars(UserStars level_stars) {
			this.level_stars = level_stars;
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

		public String getGender() {
			return gender;
		}

		public void setGender(String gender) {
			this.gender = gender;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getLast_name() {
			return last_name;
		}

		public void setLast_name(String last_name) {
			this.last_name = last_name;
		}

		public int getId_user_local() {
			return id_user_local;
		}

		public void setId_user_local(int id_user_local) {
			this.id_user_local = id_user_local;
		}

		public String getFirst_name() {
			return first_name;
		}

		public void setFirst_name(String first_name) {
			this.first_name = first_name;
		}

		public int getId_user_multi() {
			return id_user_multi;
		}

		public void setId_user_multi(int id_user_multi) {
			this.id_user_multi = id_user_multi;
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public String getRegistration_date() {
			return registration_date;
		}

		public void setRegistration_date(String registration_date) {
			this.registration_date = registration_date;
		}

		/**
		 * Declared last but read and written by getLevel and setLevel above; Java resolves fields
		 * anywhere in the class body, so the order has no effect.
		 */
		int level;
	}
}
