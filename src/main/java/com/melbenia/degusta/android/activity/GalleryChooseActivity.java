/*
 * Lets the user choose an image from the device's media store, shows it in a square zoomable view
 * beneath a crop overlay, and saves the cropped area as a JPEG before opening
 * PreviewPlatoActivity. onCreate sizes the crop view first and then fills the grid with every
 * image, newest first. It seeds the folder spinner with a "Recientes" entry and appends more
 * folders from a background job. Picking a folder refills the grid through one of the two
 * getDiskPhotos overloads, and clicking a cell loads that image into the view and marks it as
 * selected. The confirm menu item writes the crop under Pictures/Degusta, first asking for storage
 * permission where required, and an ACTION_CLOSE broadcast finishes the screen.
 */
package com.melbenia.degusta.android.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.adapter.GalleryAdapter;
import com.melbenia.degusta.android.adapter.SpinnerFoldersAdapter;
import com.melbenia.degusta.android.customviews.CropOverlayView;
import com.melbenia.degusta.android.customviews.Edge;
import com.melbenia.degusta.android.customviews.ImageViewUtil;
import com.melbenia.degusta.android.customviews.ScrollableSlidingUpPanelLayout;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.ModelGridViewPhoto;
import com.melbenia.degusta.android.model.SpinnerFolderModel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * The activity is its own grid click listener, so onItemClick receives every tap on a gallery
 * cell.
 */
public class GalleryChooseActivity extends DegustaBaseActivity implements AdapterView.OnItemClickListener {


    /**
     * The receiver for this action is registered as not exported, so only broadcasts sent from
     * inside this app can close the screen.
     */
    public static final String ACTION_CLOSE = "gallery_foto.ACTION_CLOSE";
    /**
     * This request code must match the case in onRequestPermissionsResult, or the save will not
     * resume after the permission is granted.
     */
    public static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 6;
    CropOverlayView mCropOverlayView;
    PhotoView mImageView;
    ScrollableSlidingUpPanelLayout slidingUpPanelLayout;
    /**
     * Backing list for the grid; onItemClick indexes into it and onFolderChange replaces it, and
     * it is null when the media query returns no cursor.
     */
    List<ModelGridViewPhoto> listPhotos;
    private GridView gridViewGallery;
    private GalleryAdapter galleryAdapter;
    /**
     * Kept so the click on the custom action view and the permission callback can both call
     * onOptionsItemSelected with this item.
     */
    MenuItem filtros_item;
    /**
     * Set as a side effect of getOutputMediaFile and passed to the next activity as "file_name".
     */
    String fileName;
    /**
     * Stays 0 when the intent has no extras, because the field default is 0 and Bundle.getInt also
     * returns 0 for a missing key.
     */
    int id_restaurant;
    private CloseReceiver closeReceiver;
    TextView tw_folder_spinner;
    Spinner sp_folders;
    /**
     * Index 0 is always the "Recientes" entry with an empty path, and RXGetFolders appends the
     * remaining folders after it.
     */
    List<SpinnerFolderModel> folders;
    SpinnerFoldersAdapter adapterSpinner;
    /**
     * First visible grid position from the previous scroll callback, compared with the current one
     * to detect scrolling upward.
     */
    int myLastVisiblePos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_choose);
        baseCreate(savedInstanceState,"GalleryChooseActivity");
        set_status_bar_color(0,true);


        Bundle bundle = getIntent().getExtras();

        // Without extras, id_restaurant keeps its default of 0.
        if(bundle != null){
            id_restaurant = bundle.getInt("id_restaurant");
        }

        IntentFilter filter = new IntentFilter(ACTION_CLOSE);
        closeReceiver = new CloseReceiver();
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        ContextCompat.registerReceiver(this, closeReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        ActionBar a = getSupportActionBar();
        if(a != null) {
            a.setTitle("");
        }

        activeDisplayBack();
        // init_crop_view must run before init_gallery, because populate_gallery passes mImageView
        // to GalleryAdapter and it would still be null otherwise.
        init_crop_view();

        init_gallery();


        Button btnCamera = (Button) findViewById(R.id.btn_down_camara);

        tw_folder_spinner = (TextView) findViewById(R.id.tw_folder_spinner);
        sp_folders = (Spinner)findViewById(R.id.sp_folders);

        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button acts only when UtilsDegusta.isFirstClick() returns true; it then
                // closes this screen with a fade instead of the default transition.
                if (UtilsDegusta.isFirstClick()) {
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        });

        folders = new ArrayList<>();

        SpinnerFolderModel spinnerFolderModel = new SpinnerFolderModel();
        spinnerFolderModel.setName("Recientes");
        // onFolderChange treats an empty path as "no filter" and queries all images.
        spinnerFolderModel.setAbsolute_path("");
        folders.add(spinnerFolderModel);

        adapterSpinner =
                new SpinnerFoldersAdapter(
                        GalleryChooseActivity.this,
                      R.layout.layout_spinner_folder_foto,
                        folders );

        sp_folders.setAdapter(adapterSpinner);

        // Folder discovery runs off the main thread, so at first the spinner offers only
        // "Recientes" until onNext refreshes the adapter.
        RXGetFolders rxGetFolders = new RXGetFolders();
        rxGetFolders.executeJob();

        tw_folder_spinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label opens the spinner's dropdown, so tapping the visible folder name works
                // like tapping the spinner.
                sp_folders.performClick();
            }
        });

    }

    /**
     * Shows the folder name, then reloads the photo list: "Recientes" gets the unfiltered query
     * and any other folder gets the path-filtered query. The adapter is updated only when both it
     * and the new list exist, so a null query result leaves the grid showing its old contents.
     */
    public void onFolderChange(SpinnerFolderModel folderModel){


        tw_folder_spinner.setText(folderModel.getName());

        if(folderModel.getAbsolute_path().isEmpty()){
            listPhotos = getDiskPhotos();
        }
        else{
            listPhotos = getDiskPhotos(folderModel.getAbsolute_path());
        }

        if(galleryAdapter != null && listPhotos != null){
            galleryAdapter.setData(listPhotos);
            galleryAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the registration in onCreate.
        unregisterReceiver(closeReceiver);

    }

    @Override
    public void onItemClick(AdapterView<?> a, View v, final int position, long id) {

        // Loads the tapped image into the crop view at full view size, using its file path.
        set_bitmap_crop(UtilsDegusta.getBitmap(GalleryChooseActivity.this, listPhotos.get(position).getUrl_path()));
        // Clears the flag on the cell the adapter last marked before setting it on the tapped
        // cell, so only one item carries state 1.
        listPhotos.get(galleryAdapter.getPostSelect()).setState(0);
        listPhotos.get(position).setState(1);
        galleryAdapter.selectItem(position);
        galleryAdapter.notifyDataSetChanged();

        // Clearing focus stops the grid from restoring a focused child in place of the new
        // selection.
        gridViewGallery.clearFocus();

        // Posted so setSelection runs after the layout pass started by notifyDataSetChanged, and
        // not against the old layout.
        gridViewGallery.post(new Runnable() {
            @Override
            public void run() {
                // Select the clicked item so it scrolls into view
                gridViewGallery.setSelection(position);
            }
        });

        // Collapsing the panel brings the chosen image into view, and sliding is re-enabled
        // because onScroll may have turned it off.
        slidingUpPanelLayout.collapsePane();
        slidingUpPanelLayout.setSlidingEnabled(true);
        slidingUpPanelLayout.setEnabled(true);
    }


    public void init_gallery() {

        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        slidingUpPanelLayout = (ScrollableSlidingUpPanelLayout) findViewById(R.id.sliding_layout);

        int resultTool = 0;
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            resultTool = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        }
        // The panel gets the height below the square image minus the action bar. For example, a
        // 1080x1920 display with a 168 px action bar gives 1920 - 1080 - 168 = 672, so the panel
        // height is 622.
        int heightFrame = (size.y - size.x) - resultTool;

        slidingUpPanelLayout.setPanelHeight((heightFrame - 50));

        populate_gallery();

    }

    public void init_crop_view() {

        mImageView = (PhotoView) findViewById(R.id.iv_photo);
        mCropOverlayView = (CropOverlayView) findViewById(R.id.crop_overlay);

        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Setting the height to the screen width makes the photo area square, which the panel
        // height above assumes.
        mImageView.getLayoutParams().height = size.x;

    }


    public void set_bitmap_crop(Bitmap bitmap) {


        // The bitmap is wrapped in a drawable so PhotoView can handle zoom and pan on it.
        BitmapDrawable background = new BitmapDrawable(getResources(), bitmap);
        mImageView.setImageDrawable(background);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ok_gallery, menu);

        filtros_item = menu.findItem(R.id.btn_menu_ok);
        // A custom action view takes over the item's clicks, so the listener below has to route
        // them back to onOptionsItemSelected by hand.
        MenuItemCompat.setActionView(filtros_item, R.layout.layout_menuitem_siguiente_crop_galeria);
        MenuItemCompat.getActionView(filtros_item).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (UtilsDegusta.isFirstClick()) {
                    onOptionsItemSelected(filtros_item);
                }
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.btn_menu_ok:

                // The permission is requested only on API 23 through 32, and only if it has not
                // been granted; on other versions the save runs directly. After a request, the
                // save resumes only if onRequestPermissionsResult sees a grant.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
                } else {

                    File file_photo = getOutputMediaFile();

                    if (file_photo != null) {

                        try {
                            // The stream is closed in the finally block even if cropping or
                            // compressing throws, and the next screen starts only after the file
                            // has been fully written.
                            FileOutputStream fos = new FileOutputStream(file_photo);
                            try {
                                Bitmap bitmap = getCroppedImage();
                                // Quality 100 is the highest JPEG quality.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                                fos.flush();
                            } finally {
                                fos.close();
                            }

                            Intent intent = new Intent(actual_activity.getApplicationContext(), PreviewPlatoActivity.class);
                            intent.putExtra("id_restaurant", id_restaurant);
                            // fileName is the full path that getOutputMediaFile built just above.
                            intent.putExtra("file_name", fileName);

                            if (fileName != null) {
                                Log.v("file_name", fileName);
                            }

                            startActivity(intent);

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(actual_activity, "No se pudo guardar la imagen", Toast.LENGTH_SHORT).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(actual_activity, "No se pudo guardar la imagen", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A null file means the Degusta folder could not be created.
                        Toast.makeText(actual_activity, "No se pudo guardar la imagen", Toast.LENGTH_SHORT).show();
                    }

                }

                return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Ensures Pictures and Pictures/Degusta exist and returns null only when the Degusta folder
     * cannot be created. The name follows IMG_yyyyMMdd_HHmmss.jpg, so it changes at most once per
     * second, and fileName is updated as a side effect.
     */
    private File getOutputMediaFile() {
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if(!storageDir.exists())
        {
            storageDir.mkdirs();
        }

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Degusta");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("Camera Guide", "Required media storage does not exist");
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        fileName = mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg";
        return new File(fileName);
    }


    public void populate_gallery() {

        gridViewGallery = (GridView) findViewById(R.id.gridviewgallery);

        // A null result skips creating the adapter and all listeners, leaving the grid empty and
        // non-interactive.
        listPhotos = getDiskPhotos();

        if (listPhotos != null) {
            galleryAdapter = new GalleryAdapter(GalleryChooseActivity.this, R.layout.gallery_photo_layout, listPhotos, mImageView);
            gridViewGallery.setAdapter(galleryAdapter);
            gridViewGallery.setOnItemClickListener(this);
            gridViewGallery.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    int currentFirstVisPos = view.getFirstVisiblePosition();
                    // Scrolling back up, which lowers the first visible position, disables panel
                    // sliding while the grid scrolls.
                    if (currentFirstVisPos < myLastVisiblePos) {
                        slidingUpPanelLayout.setSlidingEnabled(false);
                    }
                    myLastVisiblePos = currentFirstVisPos;

                    // With the panel fully expanded, dragging is allowed only once the grid is
                    // back at position 0. For example, at position 12 both flags are off, and on
                    // returning to 0 they are turned on again.
                    if (slidingUpPanelLayout.isFullyExpanded()) {
                        if (myLastVisiblePos == 0) {
                            slidingUpPanelLayout.setSlidingEnabled(true);
                            slidingUpPanelLayout.setEnabled(true);
                        } else {
                            slidingUpPanelLayout.setSlidingEnabled(false);
                            slidingUpPanelLayout.setEnabled(false);
                        }
                    }
                }
            });

            slidingUpPanelLayout.setPanelSlideListener(new ScrollableSlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View panel, float slideOffset) {


                }

                @Override
                public void onPanelCollapsed(View panel) {
                    // A collapsed panel always becomes draggable again, undoing any lock set
                    // during scrolling.
                    slidingUpPanelLayout.setSlidingEnabled(true);
                    slidingUpPanelLayout.setEnabled(true);
                }

                @Override
                public void onPanelExpanded(View panel) {
                }

                @Override
                public void onPanelHalfExpanded(View panel) {
                }
            });

        }

    }



    /**
     * Reads only the file path column, ordered by DATE_TAKEN with newest first, and marks every
     * item unselected. It returns an empty list when there are no images and null only when the
     * resolver returns no cursor.
     */
    public List<ModelGridViewPhoto> getDiskPhotos() {

        final String[] columns = {MediaStore.Images.Media.DATA};
        final String orderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";
        Cursor imagecursor = getContentResolver().query( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, orderBy);
        if (imagecursor != null) {
            final List<ModelGridViewPhoto> photos = new ArrayList<ModelGridViewPhoto>(imagecursor.getCount());

            if (imagecursor.moveToFirst()) {

                final int url = imagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                do {


                    final String data = imagecursor.getString(url);
                    final ModelGridViewPhoto photo= new ModelGridViewPhoto();
                    photo.setUrl_path(data);
                    photo.setState(0);
                    photos.add(photo);

                } while (imagecursor.moveToNext());
            }
            imagecursor.close();

            return photos;
        }
        else {
            return null;
        }
    }


    public List<ModelGridViewPhoto> getDiskPhotos(String abs_path) {

        final String[] columns = {MediaStore.Images.Media.DATA};
        String selection = MediaStore.Images.Media.DATA + " LIKE ?";
        // The first "/sdcard" is removed and the rest becomes a substring match. For example,
        // "/sdcard/DCIM/Camera" becomes "%/DCIM/Camera%", which matches
        // "/storage/emulated/0/DCIM/Camera/a.jpg" and also files in any subfolder.
        String[] selectionArgs = new String[]{"%" + abs_path.replaceFirst("/sdcard","") + "%"};
        final String orderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";

        Cursor imagecursor = getContentResolver().query( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, selection, selectionArgs, orderBy);
        if (imagecursor != null) {
            final List<ModelGridViewPhoto> photos = new ArrayList<ModelGridViewPhoto>(imagecursor.getCount());

            if (imagecursor.moveToFirst()) {

                final int url = imagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                do {


                    final String data = imagecursor.getString(url);
                    final ModelGridViewPhoto photo= new ModelGridViewPhoto();
                    photo.setUrl_path(data);
                    photo.setState(0);
                    photos.add(photo);

                } while (imagecursor.moveToNext());
            }
            imagecursor.close();

            return photos;
        }
        else {
            return null;
        }
    }

    /**
     * Renders the view as it currently appears, with zoom and pan, into a bitmap the size of the
     * view. The view must already be laid out, because Bitmap.createBitmap throws for a width or
     * height of 0.
     */
    private Bitmap getCurrentDisplayedImage() {
        Bitmap result = Bitmap.createBitmap(mImageView.getWidth(), mImageView.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(result);
        mImageView.draw(c);

        return result;
    }

    public Bitmap getCroppedImage() {
        Bitmap bitmap = getCurrentDisplayedImage();

        int min = bitmap.getWidth();

        if (bitmap.getHeight() < bitmap.getWidth())
        {
            min = bitmap.getHeight();
        }


        // Rect of the image inside the view, as ImageViewUtil.getBitmapRectCenterInside computes
        // it, used to convert overlay coordinates into snapshot pixels.
        Rect bitmapRect = ImageViewUtil.getBitmapRectCenterInside(bitmap, mImageView);

        // Pixels per view unit on each axis. With a 1080 px snapshot and a rect 540 wide, the
        // ratio is 2.
        float widthRatio = (float) bitmap.getWidth() / (float) bitmapRect.width();
        float heightRatio = (float) bitmap.getHeight() / (float) bitmapRect.height();

        // Offset of the overlay's left edge from the rect, as reported by Edge.LEFT. For example,
        // with the edge at 370, the rect at 270 and a ratio of 2, cropX becomes (370 - 270) * 2 =
        // 200.
        float cropX = Edge.LEFT.getCoordinate() - (float) bitmapRect.left;


        float cropY = Edge.TOP.getCoordinate() - (float) bitmapRect.top;

        float cropWidth = Edge.getWidth() * widthRatio;

        float cropHeight = Edge.getHeight() * heightRatio;

        // The offsets are scaled after the rect origin is subtracted, so they end up in snapshot
        // pixels; the int casts below round toward zero.
        cropX *= widthRatio;
        cropY *= heightRatio;

        // The crop is the overlay area mapped onto the snapshot.
        // Bitmap.createBitmap throws unless cropX + cropWidth fits within the snapshot width and
        // cropY + cropHeight fits within its height.
        bitmap = Bitmap.createBitmap(bitmap,(int) cropX,(int) cropY,(int) cropWidth,(int) cropHeight);
        return bitmap;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted: the save starts again through the same path. A denial or
                    // a cancelled request does nothing.
                    onOptionsItemSelected(filtros_item);
                }
                return;
            }
        }
    }

    /**
     * Loads the image folder list on an IO thread and refreshes the spinner on the main thread.
     */
    public class RXGetFolders{

        private Observable<Boolean> getRestoRequest(){

            return Observable.create(new ObservableOnSubscribe<Boolean>() {

                @Override
                public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {

                    // Runs on the IO thread and appends to the shared folders list after
                    // "Recientes". If this throws, the exception reaches the empty onError, and
                    // the spinner keeps whatever entries it already has.
                    folders.addAll(UtilsDegusta.get_list_of_folders_img());

                    // Emits only while the subscription is still active; onComplete is never
                    // emitted.
                    if(!emitter.isDisposed()) {
                        emitter.onNext(true);
                    }
                }

            });

        }

        public void executeJob(){
            getRestoRequest()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Boolean ok) {

                            if(adapterSpinner != null) {
                                // Hands over the same list that the background step filled, then
                                // redraws the dropdown.
                                adapterSpinner.setFolders(folders);
                                adapterSpinner.notifyDataSetChanged();
                            }

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }


    }


    class CloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Finishes the activity when an ACTION_CLOSE broadcast from inside the app arrives.
            if (intent.getAction().equals(ACTION_CLOSE)) {
                finish();
            }
        }
    }


}
