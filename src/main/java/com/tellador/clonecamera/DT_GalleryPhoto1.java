/*
 * Lists every non-directory file in BASE as thumbnails in cells one third of the screen wide, and
 * offers delete, share, set-as and view through a context menu. ImageAdapter's constructor fills
 * mList through FillList and sizes the cells. getView decodes each file and registers its view for
 * the context menu. A tap or long-press stores the cell's position in mPosition, and the menu
 * selection dispatches to a do-method. Each do-method rebuilds the path as BASE +
 * mList.get(mPosition), and a deletion refreshes mList and the grid in place.
 */
package com.tellador.clonecamera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.view.Window;
import android.view.WindowManager;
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
     * Ends with a slash. mList holds names relative to it, so BASE + entry gives the full path.
     */
    public static final String BASE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CloneYourSelfCam/";
    Button back;
    GridView grvFiles;
    int height;
    ImageButton ibStart;
    ImageAdapter mAdapter;
    /**
     * Paths relative to BASE, in the order listFiles returned them. Indexes match grid positions.
     */
    private ArrayList<String> mList;
    private File[] mListFiles;
    /**
     * Grid position of the image the context menu acts on, set from the tapped view's tag.
     */
    private int mPosition;
    private PowerManager pm;
    static String appName = null;
    /**
     * Cell size in pixels, written by the ImageAdapter constructor and read in getView.
     */
    int width = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dt_gallery_photo1);
        appName = String.format(getResources().getString(R.string.app_name));
        this.pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Only masked bits change, so the mask names fullscreen too.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.grvFiles = (GridView) findViewById(R.id.grvFiles);
        // The adapter constructor runs FillList and computes width and height, so mList is ready
        // before the grid asks for getCount.
        this.mAdapter = new ImageAdapter(this);
        this.grvFiles.setAdapter(this.mAdapter);
        this.mAdapter.notifyDataSetChanged();
        this.grvFiles.invalidateViews();
        // Only a hint to the runtime to collect garbage; nothing here depends on it running.
        System.gc();
        this.back = (Button) findViewById(R.id.btn_back);
        this.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new DT_mainActivity and finishes this one, so it is no longer on the
                // back stack.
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
        // Hides the item at index 2, the third in gallery_image_manu's order, for every image.
        menu.getItem(2).setVisible(false);
        // Reads the grid position that getView stored in the tag. A long-press reaches here
        // without ImageAdapter.onClick, so this keeps mPosition right on that path too.
        this.mPosition = (Integer) v.getTag();
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Handled items return true. Every do-method acts on mList.get(mPosition).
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
        // ACTION_ATTACH_DATA with a file Uri offers apps that can attach the image elsewhere, e.g.
        // to a contact. 200 is the request code for the result.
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
                File file = new File(DT_GalleryPhoto1.BASE + DT_GalleryPhoto1.this.mList.get(DT_GalleryPhoto1.this.mPosition));
                // delete returns false when the file wasn't removed. The user then gets a toast,
                // and the list is rebuilt anyway.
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
        // Above API 21 a content Uri comes from the FileProvider with this authority, which must
        // match the manifest's provider. Older versions use a file Uri, and both paths declare
        // image/jpeg.
        if (Build.VERSION.SDK_INT > 21) {
            sendIntent = new Intent(Intent.ACTION_SEND);
            uris = FileProvider.getUriForFile(this, "com.tellador.clonecamera.provider", file);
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

    /**
     * Rebuilds mList from BASE and asks the media scanner to index each entry. If BASE is missing
     * or unreadable, listFiles returns null and the loop throws. The empty catch then leaves mList
     * as the empty list made on the first line. An exception partway through keeps the entries
     * added so far.
     */
    private void FillList() {
        try {
            this.mList = new ArrayList<>();
            this.mListFiles = new File(BASE).listFiles();
            for (File file : this.mListFiles) {
                // Broadcast for every entry, directories included, since it comes before the
                // directory check.
                refreshGallery(file);
                if (!file.isDirectory()) {
                    // toURI of an existing directory ends in a slash, so relativize strips the
                    // BASE prefix: BASE/a.png gives "a.png".
                    URI baseUri = new File(BASE).toURI();
                    URI fileUri = file.toURI();
                    String relPath = baseUri.relativize(fileUri).getPath();
                    this.mList.add(relPath);
                }
            }
        } catch (Exception e) {
        }
    }

    private void refreshGallery(File file) {
        // ACTION_MEDIA_SCANNER_SCAN_FILE asks the system media scanner to add or update this file
        // in the media store.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    @Override
    public void onBackPressed() {
        // Opens a new DT_mainActivity and finishes this one instead of returning through the
        // stack.
        Intent intent = new Intent(this, DT_mainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Binds mList to grid cells and is also each cell's click listener. It reads the outer
     * activity's mList, width and height directly.
     */
    public class ImageAdapter extends BaseAdapter implements View.OnClickListener {
        private Context mContext;
        private String mPath;
        private LayoutInflater inflater = null;
        BitmapFactory.Options options = null;

        public ImageAdapter(Context context) {
            this.mContext = context;
            this.inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.options = new BitmapFactory.Options();
            // Decodes at a quarter of the width and height: 4000x3000 becomes 1000x750, a
            // sixteenth of the pixels.
            this.options.inSampleSize = 4;
            DT_GalleryPhoto1.this.FillList();
            // A 1080-pixel-wide screen gives cells 360 wide and 433 high, since 73 pixels are
            // always added to the height.
            DT_GalleryPhoto1.this.width = this.mContext.getResources().getDisplayMetrics().widthPixels / 3;
            DT_GalleryPhoto1.this.height = DT_GalleryPhoto1.this.width + 73;
        }

        @Override
        public int getCount() {
            return DT_GalleryPhoto1.this.mList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not a path; the data is read from mList.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            ViewHolder holder;
            // Recycled views reuse the ViewHolder kept in their tag. Only new views are inflated
            // and given adjustViewBounds.
            if (convertView == null) {
                holder = new ViewHolder();
                v = this.inflater.inflate(R.layout.dt_img_item, null);
                holder.imgView = (ImageView) v.findViewById(R.id.ivGphoto);
                v.setTag(holder);
                holder.imgView.setAdjustViewBounds(true);
            } else {
                holder = (ViewHolder) convertView.getTag();
                v = convertView;
            }
            if (DT_GalleryPhoto1.this.mList.size() > 0) {
                // Decodes the whole file on the UI thread on every bind. A file that can't be
                // decoded yields null, which clears the image.
                holder.imgView.setImageBitmap(BitmapFactory.decodeFile(DT_GalleryPhoto1.BASE + DT_GalleryPhoto1.this.mList.get(position), this.options));
                // These params only apply correctly when ivGphoto's parent in dt_img_item is a
                // RelativeLayout.
                holder.imgView.setLayoutParams(new RelativeLayout.LayoutParams(DT_GalleryPhoto1.this.width, DT_GalleryPhoto1.this.height));
                // onClick and onCreateContextMenu read this tag to set mPosition. It is rewritten
                // on each bind because recycled views move between positions.
                holder.imgView.setTag(position);
                holder.imgView.setOnClickListener(this);
                // Registering lets a long-press open the context menu and lets openContextMenu in
                // onClick work for this view.
                DT_GalleryPhoto1.this.registerForContextMenu(holder.imgView);
            }
            System.gc();
            return v;
        }

        @Override
        public void onClick(View v) {
            // A plain tap records the position and opens the same menu a long-press would.
            DT_GalleryPhoto1.this.mPosition = (Integer) v.getTag();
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
