/*
 * Shows a grid of the device's images for picking up to five, and reports the selection to a
 * ResultCallback set by the caller. On view creation it asks for storage permission and builds and
 * caches the layout. It fills the adapter from the media store and wires the toolbar's action
 * text, which is black and clickable while something is selected and grey and inert when nothing
 * is. A sixth pick opens a dialog whose OK undoes it. When the permission is granted later, the
 * images are loaded again.
 */
package com.test.Fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rhymebox.rain.R;
import com.test.Utils.AppContext;
import com.test.Utils.DisplayUtils;
import com.test.Utils.ResultCallback;
import com.test.adapter.GalleryAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class GalleryFragment extends BaseFragment{

    private View galleryView;
    private GalleryAdapter adapter;
    /**
     * Gets SUCCESS and the selected paths after each click that leaves a selection, on each tap of
     * the action text, and after an over-limit pick is undone; when null, nothing is reported.
     */
    private ResultCallback selectionListener;

    public GalleryFragment() {
    }

    public void setSelectionListener(ResultCallback selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Loads image paths from the media store, newest first,
     * optionally limited to one folder.
     */
    private ArrayList<String> loadImagePaths(String folderName) {
        ArrayList<String> tempPaths = new ArrayList<String>();
        try {
            String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};
            // Sorts ascending by date taken, and the list is reversed at the end. managedQuery
            // leaves the cursor's lifecycle to the activity.
            Cursor cursor = getActivity().managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.ImageColumns.DATE_TAKEN);
            // A null or empty cursor gives an empty list, not null.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    String folder = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                    Log.w("GalleryAdapter photos", path + "");
                    // With a folder name, only rows whose bucket display name equals it are kept,
                    // and null keeps every row. For "Camera", a row in bucket "Screenshots" is
                    // skipped.
                    if (folderName != null) {
                        if (folder.equals(folderName)) {
                            tempPaths.add(path);
                        }
                    } else {
                        tempPaths.add(path);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure ends the scan but keeps the paths gathered so far, so the method still
            // returns a list.
            e.printStackTrace();
        }
        // Turns the ascending order newest first: images taken at times 1, 2, 3 come back as 3, 2,
        // 1.
        Collections.reverse(tempPaths);
        return tempPaths;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void requestStoragePermission() {

        // Only the read permission is checked, but both read and write are requested, with request
        // code 1, which onRequestPermissionsResult matches.
        int permissionStorage = android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permissionStorage != PackageManager.PERMISSION_GRANTED) {
            // After an earlier denial, a dialog explains the need and its OK button makes the
            // request; otherwise the request is made at once.
            if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {

                Log.d("Permission", "Denied");
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(AppContext.getContext());
                builder.setTitle("Grant Permission");
                builder.setMessage("Storage permission is required to view gallery images.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        android.support.v4.app.ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                });
                builder.show();
            } else {
                android.support.v4.app.ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called on every view creation, even when the cached view is reused; it does nothing once
        // the read permission is granted.
        requestStoragePermission();

        // The view is built once per fragment instance. Adapter, listeners and toolbar are set up
        // only on this first pass, and later calls return the same view.
        if (galleryView == null) {
            galleryView = inflater.inflate(R.layout.gallery_xml, container, false);
            GridView gridView = galleryView.findViewById(R.id.gridGallery);
            adapter = new GalleryAdapter(AppContext.getContext(), null, Glide.with(this));
            gridView.setAdapter(adapter);

            // If the permission is not yet granted here, onRequestPermissionsResult fills the grid
            // again once it is.
            adapter.setImagePaths(loadImagePaths(null));

            gridView.setOnItemClickListener(itemClickListener);
            ((TextView)galleryView.findViewById(R.id.toolbar_title_action)).setTextColor(Color.GRAY);
            // Starts grey with no click handler because nothing is selected yet.
            galleryView.findViewById(R.id.toolbar_title_action).setOnClickListener(null);

            Toolbar toolbar = galleryView.findViewById(R.id.toolbar_actionbar);
            toolbar.setNavigationIcon(android.support.graphics.drawable.VectorDrawableCompat.create(getResources(), R.drawable.ic_back, null));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }else{
            // Reuse the cached view; detach it from its previous parent first
            if(galleryView.getParent() != null)
                ((ViewGroup)galleryView.getParent()).removeView(galleryView);
        }

        return galleryView;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View clickedView, final int position, long id) {
            // The cell is toggled before the count is read, so the checks below include this
            // click.
            adapter.toggleSelection(clickedView, position);
            adapter.notifyDataSetChanged();
            // The listener hears of the new selection at once. The action text gets a fresh
            // handler on each such click, which sends the selection as it stands when tapped.
            if (adapter.getSelectedCount() > 0) {
                ((TextView)galleryView.findViewById(R.id.toolbar_title_action)).setTextColor(Color.BLACK);
                if (selectionListener != null) {
                    selectionListener.onResult(DisplayUtils.FetchStatus.SUCCESS, adapter.getSelectedPaths());
                }
                galleryView.findViewById(R.id.toolbar_title_action).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectionListener != null) {
                            selectionListener.onResult(DisplayUtils.FetchStatus.SUCCESS, adapter.getSelectedPaths());
                        }
                    }
                });
            } else {
                ((TextView)galleryView.findViewById(R.id.toolbar_title_action)).setTextColor(Color.GRAY);
                galleryView.findViewById(R.id.toolbar_title_action).setOnClickListener(null);
            }
            // The count is read after toggling, so a sixth pick counts. Five selected plus one
            // makes 6, the dialog opens, and OK toggles the same position back to 5.
            if (adapter.getSelectedCount() >= 6) {
                // Too many selected: undo the last selection once the dialog is confirmed
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(AppContext.getContext());
                builder.setMessage("You can select maximum 5 images.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        adapter.toggleSelection(clickedView, position);
                        adapter.notifyDataSetChanged();
                        // The listener was given the over-limit selection, so it hears of the undo.
                        if (selectionListener != null) {
                            selectionListener.onResult(DisplayUtils.FetchStatus.SUCCESS, adapter.getSelectedPaths());
                        }
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }
    };

    /**
     * Shows the host's support action bar again; this needs the host to be an AppCompatActivity
     * that has an action bar.
     */
    @Override
    public void onDestroy() {
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().show();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Only request code 1 is handled, and only the first result, the read permission,
                // since it is listed first.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    adapter.setImagePaths(loadImagePaths(null));
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }
}
