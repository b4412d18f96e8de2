/*
 * Wraps an array of Notification records with no logic of its own; each record is a flat set of
 * ids, message strings and an int array actores, stored and returned as given. Notification is an
 * inner (non-static) class, so each instance must be created from a UserNotifications, as in
 * holder.new Notification().
 */
package com.melbenia.degusta.android.model;

public class UserNotifications {

	/**
	 * May be null or empty; the getter returns the stored array itself, so writing into it changes
	 * this object.
	 */
	Notification[] notifications;
	
	public Notification[] getNotifications() {
		return notifications;
	}
	public void setNotifications(Notification[] notifications) {
		this.notifications = notifications;
	}

	public class Notification {

		String message_html;

		public String getMessage_user_picture() {
			return message_user_picture;
		}

		public void setMessage_user_picture(String message_user_picture) {
			this.message_user_picture = message_user_picture;
		}

		/**
		 * Declared between accessors, which has no effect in Java; every field reads null or 0
		 * until set.
		 */
		String message_user_picture;
		

		String action_on_object;
		/**
		 * Stored as given, not copied; both null and an empty array are possible.
		 */
		int[] actores;
		/**
		 * A String, so any time arithmetic needs parsing by the caller.
		 */
		String create_at_utc;
		/**
		 * Kept as a plain String; nothing here parses it.
		 */
		String extra_data;
		/**
		 * The ids are ints defaulting to 0, so an unset id reads the same as a stored 0.
		 */
		int id_city_ext_obj;
		int id_notification;
		int id_notification_object;
		int id_obj;
		int id_user_creator;
		int id_user_receptor;
		/**
		 * message, message_html, message_plural and message_singular are independent fields;
		 * nothing here picks one of them or keeps them in step.
		 */
		String message;
		
		String message_plural;
		String message_singular;
		String situacion_change;
		String string_id;
		String type_obj;
		public String getAction_on_object() {
			return action_on_object;
		}
		public void setAction_on_object(String action_on_object) {
			this.action_on_object = action_on_object;
		}
		public int[] getActores() {
			return actores;
		}
		public void setActores(int[] actores) {
			this.actores = actores;
		}
		public String getCreate_at_utc() {
			return create_at_utc;
		}
		public void setCreate_at_utc(String create_at_utc) {
			this.create_at_utc = create_at_utc;
		}
		public String getExtra_data() {
			return extra_data;
		}
		public void setExtra_data(String extra_data) {
			this.extra_data = extra_data;
		}
		public int getId_city_ext_obj() {
			return id_city_ext_obj;
		}
		public void setId_city_ext_obj(int id_city_ext_obj) {
			this.id_city_ext_obj = id_city_ext_obj;
		}
		public int getId_notification() {
			return id_notification;
		}
		public void setId_notification(int id_notification) {
			this.id_notification = id_notification;
		}
		public int getId_notification_object() {
			return id_notification_object;
		}
		public void setId_notification_object(int id_notification_object) {
			this.id_notification_object = id_notification_object;
		}
		public int getId_obj() {
			return id_obj;
		}
		public void setId_obj(int id_obj) {
			this.id_obj = id_obj;
		}
		public int getId_user_creator() {
			return id_user_creator;
		}
		public void setId_user_creator(int id_user_creator) {
			this.id_user_creator = id_user_creator;
		}
		public int getId_user_receptor() {
			return id_user_receptor;
		}
		public void setId_user_receptor(int id_user_receptor) {
			this.id_user_receptor = id_user_receptor;
		}
		public String getMessage() {
			return message;
		}
		public void setMessage(String message) {
			this.message = message;
		}
		
		public String getMessage_html() {
			return message_html;
		}
		public void setMessage_html(String message_html) {
			this.message_html = message_html;
		}
		public String getMessage_plural() {
			return message_plural;
		}
		public void setMessage_plural(String message_plural) {
			this.message_plural = message_plural;
		}
		public String getMessage_singular() {
			return message_singular;
		}
		public void setMessage_singular(String message_singular) {
			this.message_singular = message_singular;
		}
		public String getSituacion_change() {
			return situacion_change;
		}
		public void setSituacion_change(String situacion_change) {
			this.situacion_change = situacion_change;
		}
		public String getString_id() {
			return string_id;
		}
		public void setString_id(String string_id) {
			this.string_id = string_id;
		}
		public String getType_obj() {
			return type_obj;
		}
		public void setType_obj(String type_obj) {
			this.type_obj = type_obj;
		}
	}
}
