package com.tellador.clonecamera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.content.FileProvider;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;

public class DT_GalleryPhoto1 extends Activity implements View.OnClickListener {
    /**
     * Folder that FillList scans. Each mList entry is a path relative to this folder, so BASE +
     * entry rebuilds the full path.
     */
    public static final String BASE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CloneYourSelfCam/";
    Button back;
    GridView grvFiles;
    int height;
    ImageButton ibStart;
    ImageAdapter mAdapter;
    private ArrayList<String> mList;
    private File[] mListFiles;
    private int mPosition;
    private PowerManager pm;
    static String PackageName = null;
    int width = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dt_gallery_photo1);
        PackageName = String.format(getResources().getString(R.string.app_name), new Object[0]);
        this.pm = (PowerManager) getSystemService("power");
        // The flags and the mask are both 1024 (fullscreen). Only masked bits change.
        getWindow().setFlags(1024, 1024);
        this.grvFiles = (GridView) findViewById(R.id.grvFiles);
        // The ImageAdapter constructor calls FillList and sets width and height. It must therefore
        // run before anything reads mList or the cell size.
        ImageAdapter imageAdapter = new ImageAdapter(this);
        this.mAdapter = imageAdapter;
        this.grvFiles.setAdapter(imageAdapter);
        this.mAdapter.notifyDataSetChanged();
        this.grvFiles.invalidateViews();
        System.gc();
        Button button = (Button) findViewById(R.id.btn_back);
        this.back = button;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DT_GalleryPhoto1.this, DT_mainActivity.class);
                DT_GalleryPhoto1.this.startActivity(intent);
                DT_GalleryPhoto1.this.finish();
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("Choose Action");
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.gallery_image_manu, menu);
        // Hides the third item in gallery_image_manu. Calling getItem(2) throws if the menu has
        // fewer than three items.
        menu.getItem(2).setVisible(false);
        // The tag is the grid position set in getView, and every action uses it as the index into
        // mList.
        this.mPosition = ((Integer) v.getTag()).intValue();
        super.onCreateContextMenu(menu, v, menuInfo);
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
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    private void doAssignToContact() {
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
        ImageView imageView = (ImageView) dialogRemove.findViewById(R.id.btnno);
        ImageView imageView2 = (ImageView) dialogRemove.findViewById(R.id.btnyes);
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(DT_GalleryPhoto1.BASE + DT_GalleryPhoto1.this.mList.get(DT_GalleryPhoto1.this.mPosition));
                if (!file.delete()) {
                    Toast.makeText(DT_GalleryPhoto1.this, "Image not deleted.", Toast.LENGTH_SHORT).show();
                }
                // Rebuilds mList synchronously, and tells the adapter, so getCount reflects the
                // deletion before invalidateViews redraws the grid.
                DT_GalleryPhoto1.this.FillList();
                DT_GalleryPhoto1.this.mAdapter.notifyDataSetChanged();
                DT_GalleryPhoto1.this.grvFiles.invalidateViews();
                dialogRemove.dismiss();
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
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
        if (Build.VERSION.SDK_INT > 21) {
            sendIntent = new Intent("android.intent.action.SEND");
            uris = FileProvider.getUriForFile(this, "com.tellador.clonecamera.provider", file);
            sendIntent.setType("image/jpeg");
            sendIntent.putExtra("android.intent.extra.STREAM", uris);
            startActivity(Intent.createChooser(sendIntent, "Share video using"));
            return;
        }
        uris = Uri.fromFile(file);
        sendIntent = new Intent("android.intent.action.SEND");
        sendIntent.setType("image/jpeg");
        sendIntent.putExtra("android.intent.extra.STREAM", uris);
        startActivity(Intent.createChooser(sendIntent, "Share image using"));
    }

    private void doView() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(new File(BASE + this.mList.get(this.mPosition))), "image/*");
        startActivity(intent);
    }

    private void FillList() {
        // Any failure, including a null listFiles() result when BASE is missing, is swallowed.
        // mList then keeps whatever entries were added before the failure, or stays empty.
        try {
            this.mList = new ArrayList<>();
            File file = new File(BASE);
            this.mListFiles = file.listFiles();
            File[] fileArr = this.mListFiles;
            for (File file2 : fileArr) {
                // Broadcasts a media-scan request for every entry, directories included, on each
                // refresh.
                refreshGallery(file2);
                if (!file2.isDirectory()) {
                    File file22 = new File(BASE);
                    URI absolute_path = file22.toURI();
                    URI relative_path = new File(file2.getPath()).toURI();
                    // Relativizing against BASE's URI leaves just the file name, for example
                    // ".../CloneYourSelfCam/a.png" becomes "a.png". URI decoding also turns any
                    // percent-escapes back into plain characters.
                    String relPath = absolute_path.relativize(relative_path).getPath();
                    this.mList.add(relPath);
                }
            }
        } catch (Exception e) {
        }
    }

    private void refreshGallery(File file) {
        Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    @Override
    public void onBackPressed() {
        Intent intent1 = new Intent(this, DT_mainActivity.class);
        startActivity(intent1);
        finish();
    }

    public class ImageAdapter extends BaseAdapter implements View.OnClickListener {
        private Context mContext;
        private String mPath;
        private LayoutInflater inflater = null;
        BitmapFactory.Options options = null;

        public ImageAdapter(Context context) {
            this.mContext = context;
            this.inflater = (LayoutInflater) this.mContext.getSystemService("layout_inflater");
            BitmapFactory.Options options = new BitmapFactory.Options();
            this.options = options;
            // Decodes at 1/4 of the width and height, so each thumbnail uses 1/16 of the full
            // image's pixels.
            options.inSampleSize = 4;
            DT_GalleryPhoto1.this.FillList();
            DT_GalleryPhoto1 dT_GalleryPhoto1 = DT_GalleryPhoto1.this;
            // The cell is one third of the screen width, and the height is that width plus 73 px.
            // For example, a 1080 px screen gives 360 by 433.
            dT_GalleryPhoto1.width = this.mContext.getResources().getDisplayMetrics().widthPixels / 3;
            DT_GalleryPhoto1 dT_GalleryPhoto12 = DT_GalleryPhoto1.this;
            dT_GalleryPhoto12.height = dT_GalleryPhoto12.width + 73;
        }

        @Override
        public int getCount() {
            int imgcount = DT_GalleryPhoto1.this.mList.size();
            return imgcount;
        }

        @Override
        public Object getItem(int position) {
            return Integer.valueOf(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                v = this.inflater.inflate(R.layout.dt_img_item, (ViewGroup) null);
                holder.imgView = (ImageView) v.findViewById(R.id.ivGphoto);
                v.setTag(holder);
                holder.imgView.setAdjustViewBounds(true);
            } else {
                ViewHolder holder2 = (ViewHolder) convertView.getTag();
                v = convertView;
                holder = holder2;
            }
            // The guard only matters when mList is empty, and getCount is then zero, so getView is
            // not called.
            if (DT_GalleryPhoto1.this.mList.size() > 0) {
                // The file is decoded synchronously on the UI thread for every bind, with no
                // caching. decodeFile returns null for unreadable files, which leaves the cell
                // blank.
                holder.imgView.setImageBitmap(BitmapFactory.decodeFile(DT_GalleryPhoto1.BASE + ((String) DT_GalleryPhoto1.this.mList.get(position)), this.options));
                holder.imgView.setLayoutParams(new RelativeLayout.LayoutParams(DT_GalleryPhoto1.this.width, DT_GalleryPhoto1.this.height));
                holder.imgView.setTag(Integer.valueOf(position));
                holder.imgView.setOnClickListener(this);
                // Registers the context menu on every bind, so recycled views are registered
                // again.
                DT_GalleryPhoto1.this.registerForContextMenu(holder.imgView);
            }
            System.gc();
            return v;
        }

        @Override
        public void onClick(View v) {
            // Records the tapped position before opening the menu, so the actions act on that
            // item.
            DT_GalleryPhoto1.this.mPosition = ((Integer) v.getTag()).intValue();
            DT_GalleryPhoto1.this.openContextMenu(v);
        }

        public class ViewHolder {
            ImageView imgView;
        }
    }

    @Override
    public void onClick(View arg0) {
    }
}
