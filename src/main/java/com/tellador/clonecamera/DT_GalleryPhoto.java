/*
 * Shows the PNG images in the external-storage folder named after the app in a grid, and returns
 * to DT_mainActivity on back. onCreate sets up the window, the singleton image loader and the
 * grid, then runs loadCursordata. Its background step rebuilds imgList from the folder. Its
 * UI-thread steps show and dismiss a progress dialog and bind a new DT_SaveGallaryAlbumAdapter
 * over imgList and imgLoader. The delete, share, set-as and view actions each build a file under
 * BASE from the mList entry at mPosition, so both fields must be set before any action runs.
 */
package com.tellador.clonecamera;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class DT_GalleryPhoto extends Activity implements View.OnClickListener {
    /**
     * Resolved once, when the class loads. The path ends in a slash, so a relative name can be
     * appended directly, e.g. BASE + "a.png".
     */
    public static final String BASE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CloneYourSelfCam/";
    ImageView back;
    ImageButton ibStart;
    /**
     * Absolute paths of the images shown in the grid, replaced by a new list on each
     * loadCursordata run.
     */
    ArrayList<String> imgList;
    ImageLoader imgLoader;
    GridView lvImageList;
    private ArrayList<String> mList;
    private int mPosition;
    private PowerManager pm;
    ImageView btn = null;
    static String appName = null;
    public static String PACKAGE_NAME = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dt_gallery_photo);
        this.back = (ImageView) findViewById(R.id.back);
        this.back.setOnClickListener(this);
        // Static, so the value is shared by every instance and kept after this activity finishes.
        appName = String.format(getResources().getString(R.string.app_name));
        this.pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // setFlags only changes the bits inside the mask, so the mask names fullscreen too.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.lvImageList = (GridView) findViewById(R.id.grvFiles);
        // The loader must be initialised before loadCursordata's onPostExecute hands it to the
        // adapter, so this call comes before execute().
        initImageLoader();
        new loadCursordata().execute();
    }

    private void initImageLoader() {
        Log.d("test", "init image loader");
        // Images are cached in memory and on disk, decoded as RGB_565 (2 bytes a pixel instead of
        // 4 for ARGB_8888) and faded in over 100 ms.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(100)).build();
        // WeakMemoryCache holds bitmaps through weak references, so the garbage collector can
        // reclaim them under memory pressure.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(options).build();
        this.imgLoader = ImageLoader.getInstance();
        this.imgLoader.init(config);
    }

    /**
     * Runs once from onCreate and again after each deletion. Each run builds its own dialog and
     * adapter.
     */
    class loadCursordata extends AsyncTask<Void, Void, Boolean> {
        DT_SaveGallaryAlbumAdapter imageadapter;
        ProgressDialog pd = null;
        Cursor ecursor = null;

        @Override
        protected void onPreExecute() {
            // A dialog can't be shown for a finishing activity, so it is skipped. onPostExecute
            // then finds pd null and skips the dismissal.
            if (!DT_GalleryPhoto.this.isFinishing()) {
                this.pd = new ProgressDialog(DT_GalleryPhoto.this);
                this.pd.setMessage("Loading...");
                this.pd.setCancelable(false);
                this.pd.setCanceledOnTouchOutside(true);
                this.pd.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            // The folder scanned here is built from the app_name string, not from BASE.
            String internalpath = Environment.getExternalStorageDirectory().getPath() + "/" + DT_GalleryPhoto.this.getResources().getString(R.string.app_name);
            // A new list is assigned from the background thread before it is filled. The grid
            // keeps its current adapter until onPostExecute replaces it.
            DT_GalleryPhoto.this.imgList = new ArrayList<>();
            File folder = new File(internalpath);
            if (folder.exists()) {
                // folder.list() returns null if the path exists but is not a readable directory.
                // The gallery is then empty.
                String[] list = folder.list();
                if (list == null) {
                    return true;
                }
                for (String name : list) {
                    File file = new File(folder.getPath() + "/" + name);
                    // The test looks only at the name's ending, so "a.png" is kept while "a.jpg"
                    // is skipped.
                    if (file.getName().endsWith("png")) {
                        DT_GalleryPhoto.this.imgList.add(file.getPath());
                    }
                }
                // Descending string order, so "b.png" comes before "a.png". When the folder is
                // missing, the list stays empty.
                Collections.sort(DT_GalleryPhoto.this.imgList, Collections.reverseOrder());
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // pd is null when onPreExecute skipped the dialog, and it may already be gone if it
            // was cancelled.
            if (this.pd != null && this.pd.isShowing()) {
                this.pd.dismiss();
            }
            // A fresh adapter is built on each run instead of notifying the old one, because
            // imgList itself was replaced.
            this.imageadapter = new DT_SaveGallaryAlbumAdapter(DT_GalleryPhoto.this, DT_GalleryPhoto.this.imgList, DT_GalleryPhoto.this.imgLoader);
            DT_GalleryPhoto.this.lvImageList.setAdapter(this.imageadapter);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Handled ids return true; unknown ids fall through to the superclass.
        switch (item.getItemId()) {
            case R.id.Delete:
                doRemove();
                break;
            case R.id.Share:
                doShare();
                break;
            case R.id.Set_as:
                doAssignToContact();
                break;
            case R.id.View:
                doView();
                break;
            case R.id.back:
                Intent intent = new Intent(this, DT_mainActivity.class);
                startActivity(intent);
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    private void doAssignToContact() {
        // Same mList/mPosition precondition as the other actions. Request code 200 tags the
        // chooser's result.
        Uri uri = Uri.fromFile(new File(BASE + this.mList.get(this.mPosition)));
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(uri, "image/png");
        intent.putExtra("mimeType", "image/png");
        startActivityForResult(Intent.createChooser(intent, "Set As"), 200);
    }

    private void doRemove() {
        final Dialog dialogRemove = new Dialog(this);
        dialogRemove.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRemove.setContentView(R.layout.dt_deletedialog);
        dialogRemove.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView btnno = (ImageView) dialogRemove.findViewById(R.id.btnno);
        ImageView btnyes = (ImageView) dialogRemove.findViewById(R.id.btnyes);
        btnyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the selected file, then starts a new asynchronous scan. invalidateViews
                // here redraws with the old list until onPostExecute swaps in the new adapter.
                File file = new File(DT_GalleryPhoto.BASE + DT_GalleryPhoto.this.mList.get(DT_GalleryPhoto.this.mPosition));
                file.delete();
                new loadCursordata().execute();
                DT_GalleryPhoto.this.lvImageList.invalidateViews();
                dialogRemove.dismiss();
            }
        });
        btnno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogRemove.dismiss();
            }
        });
        dialogRemove.show();
    }

    private void doShare() {
        Uri uris;
        Intent sendIntent;
        File file = new File(BASE + this.mList.get(this.mPosition));
        // Above API 21 the file goes through the FileProvider with this authority, which must
        // match the provider declared in the manifest. getUriForFile throws
        // IllegalArgumentException if the file lies outside that provider's configured paths.
        // Earlier versions get a plain file Uri.
        if (Build.VERSION.SDK_INT > 21) {
            sendIntent = new Intent(Intent.ACTION_SEND);
            uris = FileProvider.getUriForFile(this, "com.tellador.clonecamera.provider", file);
            // The declared type is image/jpeg whatever the file's extension.
            sendIntent.setType("image/jpeg");
            sendIntent.putExtra(Intent.EXTRA_STREAM, uris);
            startActivity(Intent.createChooser(sendIntent, "Share video using"));
            return;
        }
        uris = Uri.fromFile(file);
        sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("image/jpeg");
        sendIntent.putExtra(Intent.EXTRA_STREAM, uris);
        startActivity(Intent.createChooser(sendIntent, "Share image using"));
    }

    private void doView() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(BASE + this.mList.get(this.mPosition))), "image/*");
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, DT_mainActivity.class);
        // Activities above DT_mainActivity are cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // setFlags replaces any existing flags with these two. finish() then removes this activity
        // in any case.
        Intent intent = new Intent(getApplicationContext(), DT_mainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
