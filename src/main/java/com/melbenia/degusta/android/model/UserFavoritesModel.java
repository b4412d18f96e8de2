/*
 * Holds three FavoriteModel lists and an expiry value, and answers whether a restaurant id appears
 * in the saved or visited list by scanning that list's restaurants array; favorites has only
 * accessors.
 */
package com.melbenia.degusta.android.model;

public class UserFavoritesModel {
	long expire_time;
	FavoriteModel favorites; 
	FavoriteModel saved; 
	FavoriteModel visited;
	public long getExpire_time() {
		return expire_time;
	}
	public void setExpire_time(long expire_time) {
		this.expire_time = expire_time;
	}
	
	/**
	 * False when saved, its restaurants array, or that array is empty; otherwise scans every
	 * entry, skipping nulls, without stopping at a match. Example: ids {4, null, 9} with
	 * idRestaurant 9 gives true, with 5 gives false.
	 */
	public boolean is_saved(int idRestaurant){
		boolean was_saved = false;
		if(saved==null) return was_saved;
		if(saved.getRestaurants()==null) return was_saved;
		if(saved.getRestaurants().length<=0) return was_saved;
		for(int i = 0; i<saved.getRestaurants().length;i++){
			Restaurant r = saved.getRestaurants()[i];
			if(r!=null && r.getId()==idRestaurant) was_saved = true;
		}
		return was_saved;
	}
	/**
	 * Same scan as is_saved but over visited; the two lists are checked separately.
	 */
	public boolean is_visited(int idRestaurant){
		boolean was_visited = false;
		if(visited==null) return was_visited;
		if(visited.getRestaurants()==null) return was_visited;
		if(visited.getRestaurants().length<=0) return was_visited;
		for(int i = 0; i<visited.getRestaurants().length;i++){
			Restaurant r = visited.getRestaurants()[i];
			if(r!=null && r.getId()==idRestaurant) was_visited = true;
		}
		return was_visited;
	}
	public FavoriteModel getFavorites() {
		return favorites;
	}
	public void setFavorites(FavoriteModel favorites) {
		this.favorites = favorites;
	}
	public FavoriteModel getSaved() {
		return saved;
	}
	public void setSaved(FavoriteModel saved) {
		this.saved = saved;
	}
	public FavoriteModel getVisited() {
		return visited;
	}
	public void setVisited(FavoriteModel visited) {
		this.visited = visited;
	}
}
