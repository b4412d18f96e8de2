/*
 * Uploads photos for a restaurant, optionally tied to a menu item, and reports each upload's
 * progress and outcome through broadcasts inside the app. Each start intent reads the photo file
 * as base64 and wraps it with its metadata in a ModelUploadPhoto, numbered by a shared counter. It
 * then queues an UploadPhotoTask on AsyncTask's serial executor, so uploads run one after another.
 * The static task list, model list and counter are shared by all service instances and changed
 * under the class lock. A retry intent resubmits finished tasks, while a stop intent or a
 * restaurant id of 0 cancels the whole batch.
 */
package com.melbenia.degusta.android.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.anupcowkur.reservoir.Reservoir;
import com.melbenia.degusta.android.AsyncTask.DegustaProgressTask;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsUploadPhoto;
import com.melbenia.degusta.android.lib.CacheKeys;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.UploadPhotoModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadPhotoService extends IntentService {

    /**
     * Action of every progress, success, failure and cancel broadcast.
     */
    public static final String NOTIFICATION = "com.melbenia.degusta.android.activity";

    /**
     * Extras read from a start intent. A missing restaurant, menu item or city id reads as 0.
     */
    public static final String ID_RESTAURANT = "id_restaurant";
    public static final String ID_CIUDAD = "id_ciudad";
    public static final String APP_VERSION = "app_version";
    public static final String ID_MENU_ITEM = "id_menu_item";

    public static final String PROGRESS = "progress";
    public static final String RESULT = "result";
    /**
     * Number of uploads still counted in the batch at the time of the report.
     */
    public static final String COUNT_PHOTO = "count_photos";
    /**
     * Position the upload received from the counter when it was queued. The cancel report sends 0.
     */
    public static final String REQUEST_POS = "request_pos";
    public static final String RETRY = "request_retry";
    public static final String STOP_SERVICE = "request_stop";
    public static final String JSON_UPLOAD = "json_upload";





    /**
     * Also start-intent extras. PHOTO_FILENAME, TWITTER and FACEBOOK are echoed back in every
     * report.
     */
    public static final String PHOTO_TITLE = "photo_title";
    public static final String PHOTO_FILENAME = "photo_filename";
    public static final String TWITTER = "share_twitter";
    public static final String FACEBOOK = "share_facebook";

    /**
     * Static count used both to number uploads and to track what is pending. A success lowers it
     * by one. A failure, a cancel or the end-of-batch check resets it to 0, and a retry renumbers
     * it.
     */
    private static int fotos_count = 0;
    /**
     * Values sent under RESULT.
     */
    public static final int SUCCESS = 1;
    public static final int CANCEL = 0;
    public static final int LOADING = 2;
    public static final int FAIL = 3;
    /**
     * Instance field that each task's onPostExecute sets before reporting.
     */
    private int result = 0;

    /**
     * Tasks still queued or running, plus tasks that finished without success. Successful tasks
     * remove themselves from this list, and their models are removed from modelsTareas at the same
     * time.
     */
    private static List<AsyncTask> tareas = new ArrayList<>();
    private static List<ModelUploadPhoto> modelsTareas  = new ArrayList<>();

    public UploadPhotoService() {
        super("UploadPhotoService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Both flags default to false, so a plain intent means a new upload. STOP takes precedence
        // over RETRY.
        boolean retry = intent.getBooleanExtra(RETRY, false);
        boolean stop = intent.getBooleanExtra(STOP_SERVICE, false);

        if (!stop) {
            if (!retry) {
                Log.v("servicio", "just do it");

                String app_version = intent.getStringExtra(APP_VERSION);
                int id_restaurant = intent.getIntExtra(ID_RESTAURANT, 0);
                int id_menu_item = intent.getIntExtra(ID_MENU_ITEM,0);
                int id_ciudad = intent.getIntExtra(UploadPhotoService.ID_CIUDAD, 0);

                boolean share_twitter = intent.getBooleanExtra(TWITTER,false);
                boolean share_facebook = intent.getBooleanExtra(FACEBOOK, false);

                String title = intent.getStringExtra(PHOTO_TITLE);
                String photo_filename = intent.getStringExtra(PHOTO_FILENAME);

                try {
                    // The file is read before the lock is taken. If reading throws, the catch
                    // below absorbs it, and nothing is counted or queued.
                    String img64 = UtilsDegusta.encodeFileToBase64Binary(photo_filename);

                    synchronized (UploadPhotoService.class) {
                        // If two uploads are still counted, this upload gets position 3.
                        fotos_count++;
                        Log.v("llamada_foto", fotos_count+"");
                        ModelUploadPhoto modelActualPhoto = new ModelUploadPhoto();

                        modelActualPhoto.setApp_version(app_version);
                        modelActualPhoto.setId_ciudad(id_ciudad);
                        modelActualPhoto.setId_restaurant(id_restaurant);
                        modelActualPhoto.setId_menu_item(id_menu_item);
                        modelActualPhoto.setPos_request(fotos_count);
                        modelActualPhoto.setImgBase64(img64);
                        modelActualPhoto.setPhotoTitle(title);
                        modelActualPhoto.setFilename(photo_filename);

                        modelActualPhoto.setTwitter(share_twitter);
                        modelActualPhoto.setFacebook(share_facebook);

                        // A restaurant id of 0 or less cancels the whole batch instead of queueing
                        // this photo.
                        if (id_restaurant>0) {

                            UploadPhotoTask task = new UploadPhotoTask(modelActualPhoto);
                            modelsTareas.add(modelActualPhoto);
                            tareas.add(task);

                            // SERIAL_EXECUTOR runs tasks one at a time in submission order, so a
                            // later intent's upload waits behind earlier ones.
                            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "");
                        } else {
                            cancel_uploads();
                        }
                    }


                } catch(Exception ex) {
                    ex.printStackTrace();
                }

            } else {
                Log.v("servicio", "retry");
                //reintentar cargas
                retry_uploads();
            }
        } else {
            //stop
            cancel_uploads();
        }


    }

    /**
     * Does nothing when no tasks are kept. Otherwise it re-runs every finished (failed) task's
     * model with its original position, leaves the tasks still queued or running as they are, and
     * sets fotos_count to the number of tasks kept; for example, one failed and two queued give 3.
     */
    public void retry_uploads() {
        synchronized (UploadPhotoService.class) {
            if (tareas.size()>0) {
                List<AsyncTask> fallidas = new ArrayList<>();
                for (AsyncTask oldTask:tareas) {
                    if (oldTask == null || oldTask.getStatus() == AsyncTask.Status.FINISHED) {
                        fallidas.add(oldTask);
                    }
                }
                tareas.removeAll(fallidas);
                fotos_count=tareas.size();

                for (AsyncTask fallida:fallidas) {
                    if (fallida != null) {
                        fotos_count++;
                        UploadPhotoTask task = new UploadPhotoTask(((UploadPhotoTask) fallida).actualModel);
                        tareas.add(task);
                        // Resubmitted tasks queue behind the tasks still pending on the same
                        // serial executor.
                        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "");
                    }
                }
            }
        }
    }

    /**
     * Cancels every kept task with interruption. Only when models are kept does it also clear both
     * lists, zero the counter, send one CANCEL report and stop the service. With no models kept,
     * the tasks are cancelled but the lists and counter stay as they are.
     */
    public void cancel_uploads() {
        synchronized (UploadPhotoService.class) {
            if (tareas.size()>0) {
                for (AsyncTask task:tareas) {
                    if (task != null) {
                        task.cancel(true);
                    }
                }
            }


            if (modelsTareas.size()>0) {
                // The report uses the restaurant of the first kept model and is not tied to a
                // single upload: it sends position 0, count 0, an empty filename and both share
                // flags false.
                int id_restaurant = modelsTareas.get(0).getId_restaurant();
                fotos_count = 0;
                tareas.clear();
                modelsTareas.clear();
                Intent broadcastIntent = new Intent(UploadPhotoService.NOTIFICATION);
                broadcastIntent.putExtra(UploadPhotoService.ID_RESTAURANT, id_restaurant);
                broadcastIntent.putExtra(UploadPhotoService.REQUEST_POS, 0);
                broadcastIntent.putExtra(UploadPhotoService.COUNT_PHOTO, fotos_count);
                broadcastIntent.putExtra(UploadPhotoService.RESULT, UploadPhotoService.CANCEL);
                broadcastIntent.putExtra(UploadPhotoService.PHOTO_FILENAME, "");
                broadcastIntent.putExtra(UploadPhotoService.TWITTER, false);
                broadcastIntent.putExtra(UploadPhotoService.FACEBOOK, false);
                broadcastIntent.setPackage(getPackageName());
                sendBroadcast(broadcastIntent);
                stopSelf();
            }
        }
    }


    /**
     * One upload, with its fields copied from its model at construction. The model is kept so a
     * retry can build a new task from it and so reports can carry its share flags.
     */
    public class UploadPhotoTask extends DegustaProgressTask {

        int id_restaurant;
        int id_menu_item;
        int pos_request;
        int id_ciudad;

        String imgBase64;
        String photoTitle;
        String app_version;
        String filename;

        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();
        ModelUploadPhoto actualModel;


        public UploadPhotoTask(ModelUploadPhoto modelUploadPhoto) {
            this.id_restaurant = modelUploadPhoto.getId_restaurant();
            this.id_menu_item = modelUploadPhoto.getId_menu_item();
            this.pos_request = modelUploadPhoto.getPos_request();
            this.id_ciudad = modelUploadPhoto.getId_ciudad();
            this.imgBase64 = modelUploadPhoto.getImgBase64();
            this.photoTitle = modelUploadPhoto.getPhotoTitle();
            this.app_version = modelUploadPhoto.getApp_version();
            this.filename = modelUploadPhoto.getFilename();
            actualModel = modelUploadPhoto;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String info_return = null;

            // A new API object is made on each run, and onPostExecute reads its request code.
            apiRequest = new ApiDegustaPrivate(getApplicationContext(), id_ciudad, this, "UploadPhotoService");
            apiRequest.setDont_show_errors(true);

            ParamsUploadPhoto params = new ParamsUploadPhoto();
            params.setApp_version(this.app_version);
            params.setDevice_name("ANDROID");
            params.setDevice_type("mobile");
            params.setId_restaurant(id_restaurant);
            params.setTitle(this.photoTitle);
            // A menu item id of 0 or less leaves the field unset in the request.
            if (id_menu_item >0) {
                params.setId_menu_item(id_menu_item);
            }
            params.setImg(this.imgBase64);
            JSONObject resultado = null;

            try {
                // The parameters pass through Gson to a string and back into a JSONObject. A
                // JSONException leaves the result null.
                String json = gson.toJson(params);
                resultado = apiRequest.upload_photo(new JSONObject(json));
                if (resultado != null) {
                    info_return = resultado.toString();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return info_return;
        }

        @Override
        protected void onPostExecute(String json_response) {
            // Runs under the class lock because it changes the counter and the lists that new
            // intents, retries and cancels also change.
            synchronized (UploadPhotoService.class) {

                Intent broadcastIntent = new Intent(UploadPhotoService.NOTIFICATION);
                // Read before this report changes the counter. The end-of-batch check below
                // compares it with this task's position.
                int fotos_a_guardar = fotos_count;

                if (json_response != null) Log.v("resp_upload_foto", json_response);

                // The outcome depends only on the HTTP code. With a 200 and a null body, Gson
                // returns null, so no JSON_UPLOAD extra is added.
                if (apiRequest.getRequest_code() == 200) {

                    Gson gson = new Gson();
                    UploadPhotoModel up_res = gson.fromJson(json_response, UploadPhotoModel.class);
                    if (up_res != null) {
                        broadcastIntent.putExtra(JSON_UPLOAD, gson.toJson(up_res));
                    }
// limpiar cache
                    try {
                        // Drops the cached list of the user's photos for this restaurant so it is
                        // fetched again. A cache error does not change the report.
                        String key_photo = CacheKeys.PHOTOS_USER_REST +"_" + id_restaurant+"_0";
                        Reservoir.delete(key_photo);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                    result = SUCCESS;
                    // A success takes this upload off the count and out of both lists, so a later
                    // retry no longer sees it.
                    fotos_count--;
                    broadcastIntent.putExtra(PROGRESS, 100);

                    tareas.remove(this);
                    modelsTareas.remove(actualModel);

                } else {
                    // A failure keeps the task and its model for retry_uploads, zeroes the counter
                    // and asks the service to stop.
                    result = FAIL;
                    broadcastIntent.putExtra(PROGRESS, 0);
                    stopSelf();
                    fotos_count = 0;
                }

                broadcastIntent.putExtra(ID_RESTAURANT, id_restaurant);
                broadcastIntent.putExtra(REQUEST_POS, pos_request);
                broadcastIntent.putExtra(COUNT_PHOTO, fotos_count);
                broadcastIntent.putExtra(RESULT, result);
                broadcastIntent.putExtra(PHOTO_FILENAME, filename);
                broadcastIntent.putExtra(FACEBOOK, actualModel.isFacebook());
                broadcastIntent.putExtra(TWITTER, actualModel.isTwitter());
                broadcastIntent.setPackage(getPackageName());
                sendBroadcast(broadcastIntent);

                // With uploads 1 and 2, the first success reads 2, and since 2 < 1 is false the
                // counter drops to 1. The second success reads 1, and 1 < 2 is true, so the
                // service stops and the counter resets. After a failure sets the counter to 0,
                // every later report also meets this test.
                if (fotos_a_guardar < pos_request) {
                    stopSelf();
                    fotos_count=0;
                    // The lists are cleared only when no model is left, so the models of failed
                    // uploads survive for a retry.
                    if (modelsTareas.isEmpty()) {
                        tareas.clear();
                        modelsTareas.clear();
                    }
                }
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            Intent broadcastIntent = new Intent(UploadPhotoService.NOTIFICATION);
            broadcastIntent.putExtra(ID_RESTAURANT, id_restaurant);
            // Progress is scaled by position, so a value of 40 for upload 2 is sent as 80.
            broadcastIntent.putExtra(PROGRESS, values[0] * pos_request);
            broadcastIntent.putExtra(REQUEST_POS, pos_request);
            broadcastIntent.putExtra(COUNT_PHOTO, fotos_count);
            broadcastIntent.putExtra(RESULT, LOADING);
            broadcastIntent.putExtra(PHOTO_FILENAME, filename);
            broadcastIntent.putExtra(FACEBOOK, actualModel.isFacebook());
            broadcastIntent.putExtra(TWITTER, actualModel.isTwitter());
            broadcastIntent.setPackage(getPackageName());
            sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Data for one upload. It stays in modelsTareas after its task fails, so a retry can build a
     * new task from it.
     */
    class ModelUploadPhoto {
        int id_restaurant;
        int id_menu_item;
        int pos_request;
        int id_ciudad;
        String imgBase64;
        String photoTitle;
        String app_version;
        String filename;

        boolean twitter;
        boolean facebook;

        public boolean isTwitter() {
            return twitter;
        }

        public void setTwitter(boolean twitter) {
            this.twitter = twitter;
        }

        public boolean isFacebook() {
            return facebook;
        }

        public void setFacebook(boolean facebook) {
            this.facebook = facebook;
        }

        public int getId_menu_item() {
            return id_menu_item;
        }

        public void setId_menu_item(int id_menu_item) {
            this.id_menu_item = id_menu_item;
        }

        public int getId_restaurant() {
            return id_restaurant;
        }

        public void setId_restaurant(int id_restaurant) {
            this.id_restaurant = id_restaurant;
        }

        public int getPos_request() {
            return pos_request;
        }

        public void setPos_request(int pos_request) {
            this.pos_request = pos_request;
        }

        public int getId_ciudad() {
            return id_ciudad;
        }

        public void setId_ciudad(int id_ciudad) {
            this.id_ciudad = id_ciudad;
        }

        public String getImgBase64() {
            return imgBase64;
        }

        public void setImgBase64(String imgBase64) {
            this.imgBase64 = imgBase64;
        }

        public String getApp_version() {
            return app_version;
        }

        public void setApp_version(String app_version) {
            this.app_version = app_version;
        }

        public String getPhotoTitle() {
            return photoTitle;
        }

        public void setPhotoTitle(String photoTitle) {
            this.photoTitle = photoTitle;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }
    }
}
