package com.tellador.clonecamera;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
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
     * Root directory that the share, view, delete and set-as actions join with mList entries. The
     * loader task instead scans a folder named after the app_name string, so the two locations
     * match only when that string is "CloneYourSelfCam".
     */
    public static final String BASE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CloneYourSelfCam/";
    ImageView back;
    ImageButton ibStart;
    ArrayList<String> imgList;
    ImageLoader imgLoader;
    GridView lvImageList;
    private ArrayList<String> mList;
    private int mPosition;
    private PowerManager pm;
    ImageView btn = null;
    static String PackageName = null;
    public static String PACKAGE_NAME = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dt_gallery_photo);
        ImageView imageView = (ImageView) findViewById(R.id.back);
        this.back = imageView;
        imageView.setOnClickListener(this);
        PackageName = String.format(getResources().getString(R.string.app_name), new Object[0]);
        this.pm = (PowerManager) getSystemService("power");
        // The flags and the mask are both 1024 (FLAG_FULLSCREEN): setFlags only changes bits inside
        // the mask.
        getWindow().setFlags(1024, 1024);
        this.lvImageList = (GridView) findViewById(R.id.grvFiles);
        initImageLoader();
        new loadCursordata().execute(new Void[0]);
    }

    private void initImageLoader() {
        Log.d("test", "init image loader");
        // RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, which halves thumbnail memory at
        // the cost of alpha. The fade lasts 100 ms.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(100)).build();
        // ImageLoader is a process-wide singleton, so init runs again each time this activity is
        // created. WeakMemoryCache lets the garbage collector reclaim cached bitmaps under memory
        // pressure.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(options).build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        this.imgLoader = imageLoader;
        imageLoader.init(config);
    }

    /**
     * Builds imgList off the main thread and binds a fresh adapter on completion. It runs at
     * startup and again after every delete, so each run replaces imgList completely.
     */
    class loadCursordata extends AsyncTask<Void, Void, Boolean> {
        DT_SaveGallaryAlbumAdapter imageadapter;
        ProgressDialog pd = null;
        Cursor ecursor = null;

        @Override
        protected void onPreExecute() {
            // Skips the dialog when the activity is already finishing, because showing a dialog on
            // a dying window fails. In that case pd stays null, which onPostExecute checks for.
            if (!DT_GalleryPhoto.this.isFinishing()) {
                ProgressDialog progressDialog = new ProgressDialog(DT_GalleryPhoto.this);
                this.pd = progressDialog;
                progressDialog.setMessage("Loading...");
                this.pd.setCancelable(false);
                // The back key cannot dismiss the dialog, but a touch outside it can. The list
                // still loads either way.
                this.pd.setCanceledOnTouchOutside(true);
                this.pd.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            String internalpath = Environment.getExternalStorageDirectory().getPath() + "/" + DT_GalleryPhoto.this.getResources().getString(R.string.app_name);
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
                    File file2 = new File(folder.getPath() + "/" + name);
                    // The match is on the suffix "png" without a dot and is case-sensitive.
                    // "x.PNG" is skipped and "xpng" is accepted.
                    if (file2.getName().endsWith("png")) {
                        DT_GalleryPhoto.this.imgList.add(file2.getPath());
                    }
                }
                // Full paths sorted in descending string order. Timestamp-named files therefore
                // show newest first.
                Collections.sort(DT_GalleryPhoto.this.imgList, Collections.reverseOrder());
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            ProgressDialog progressDialog = this.pd;
            // pd is null when onPreExecute skipped the dialog, and it is not showing if the user
            // touched outside it.
            if (progressDialog != null && progressDialog.isShowing()) {
                this.pd.dismiss();
            }
            DT_SaveGallaryAlbumAdapter dT_SaveGallaryAlbumAdapter = new DT_SaveGallaryAlbumAdapter(DT_GalleryPhoto.this, DT_GalleryPhoto.this.imgList, DT_GalleryPhoto.this.imgLoader);
            this.imageadapter = dT_SaveGallaryAlbumAdapter;
            DT_GalleryPhoto.this.lvImageList.setAdapter(dT_SaveGallaryAlbumAdapter);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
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
                Intent intent1 = new Intent(this, DT_mainActivity.class);
                startActivity(intent1);
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    private void doAssignToContact() {
        // mList and mPosition are never assigned in this class, so every context action that reads
        // them depends on that state being set first.
        Uri uri = Uri.fromFile(new File(BASE + this.mList.get(this.mPosition)));
        Intent intent = new Intent("android.intent.action.ATTACH_DATA");
        intent.setDataAndType(uri, "image/png");
        intent.putExtra("mimeType", "image/png");
        startActivityForResult(Intent.createChooser(intent, "Set As"), 200);
    }

    private void doRemove() {
        final Dialog dialogRemove = new Dialog(this);
        dialogRemove.requestWindowFeature(1);
        dialogRemove.setContentView(R.layout.dt_deletedialog);
        dialogRemove.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        ImageView btnno = (ImageView) dialogRemove.findViewById(R.id.btnno);
        ImageView btnyes = (ImageView) dialogRemove.findViewById(R.id.btnyes);
        btnyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file11 = new File(DT_GalleryPhoto.BASE + DT_GalleryPhoto.this.mList.get(DT_GalleryPhoto.this.mPosition));
                file11.delete();
                // Rescans the folder and rebinds a new adapter asynchronously. The invalidateViews
                // that follows runs before that rescan finishes.
                new loadCursordata().execute(new Void[0]);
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
        Intent sendIntent1;
        File file1 = new File(BASE + this.mList.get(this.mPosition));
        if (Build.VERSION.SDK_INT > 21) {
            sendIntent1 = new Intent("android.intent.action.SEND");
            uris = FileProvider.getUriForFile(this, "com.tellador.clonecamera.provider", file1);
            sendIntent1.setType("image/jpeg");
            sendIntent1.putExtra("android.intent.extra.STREAM", uris);
            startActivity(Intent.createChooser(sendIntent1, "Share video using"));
            return;
        }
        Uri uris2 = Uri.fromFile(file1);
        Intent sendIntent12 = new Intent("android.intent.action.SEND");
        sendIntent12.setType("image/jpeg");
        sendIntent12.putExtra("android.intent.extra.STREAM", uris2);
        startActivity(Intent.createChooser(sendIntent12, "Share image using"));
    }

    private void doView() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(new File(BASE + this.mList.get(this.mPosition))), "image/*");
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        Intent intent1 = new Intent(this, DT_mainActivity.class);
        // 67141632 is 0x04008000, that is FLAG_ACTIVITY_CLEAR_TOP (0x04000000) plus
        // FLAG_ACTIVITY_NEW_TASK (0x00008000? no, 0x10000000)... the value here combines CLEAR_TOP
        // with 0x8000 (FLAG_ACTIVITY_CLEAR_TASK), so activities above DT_mainActivity are cleared.
        intent1.addFlags(67141632);
        startActivity(intent1);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), DT_mainActivity.class);
        intent.setFlags(67141632);
        startActivity(intent);
        finish();
    }
}
