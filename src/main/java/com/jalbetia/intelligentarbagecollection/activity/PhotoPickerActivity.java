/*
 * Lets the user tick local image files and returns their paths. initData reads the limit and
 * either loads photos at once or asks for read-storage permission, whose result handler loads them
 * or shows a message. loadPhotos walks the folders on a worker thread, sorts by modification time
 * and hands the paths to the main thread. There the grid adapter reads photos and selected to draw
 * each cell. Taps toggle paths in selected within the limit, and the confirm button returns a copy
 * of selected in the order the paths were ticked.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvenor.Toast.AppToastMgr;
import com.selvenor.mvp.BaseActivity;
import com.selvenor.systemBar.TitleBar;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.util.GlideUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 选择图片, the picker BaseActivity.selectPhoto opens (action com.selvenor.action.SELECT_PHOTO): image
 * files under the public Pictures, DCIM and Download folders, newest first; up to extra "max_count"
 * can be ticked; confirm returns RESULT_OK with extra "photos" (ArrayList of absolute paths).
 */
public class PhotoPickerActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Three grid columns, each cell about a third of the screen width tall.
     */
    private static final int COLUMNS = 3;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_STORAGE = 1;
    /**
     * Compared against lower-cased file names, so upper-case extensions also match.
     */
    private static final String[] EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".webp"};

    private GridView gv;
    private TextView tv_confirm;
    private TextView tv_empty;
    /**
     * Holds 9 only until initData reads the extra.
     */
    private int maxCount = 9;
    private int itemSize;
    private final List<String> photos = new ArrayList<>();
    /**
     * Paths in the order they were ticked; this is the order the caller receives.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    private PhotoAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_picker;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        TitleBar titlebar = findViewById(R.id.titlebar);
        titlebar.setTitle("选择图片");
        titlebar.setLeftImageResource(R.drawable.icon_back);
        titlebar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gv = findViewById(R.id.gv);
        tv_confirm = findViewById(R.id.tv_confirm);
        tv_empty = findViewById(R.id.tv_empty);
        // For example, a 1080-pixel-wide screen gives 360-pixel cells.
        itemSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        adapter = new PhotoAdapter();
        gv.setNumColumns(COLUMNS);
        gv.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // Clamped to at least 1, so an extra of 0 or a negative value still allows one pick;
        // without the extra the limit is 9.
        maxCount = Math.max(1, getIntent().getIntExtra("max_count", 9));
        showCount();
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            loadPhotos();
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE) {
            // An empty result array, as with a cancelled request, is treated as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadPhotos();
            } else {
                tv_empty.setText("没有读取存储的权限");
                tv_empty.setVisibility(View.VISIBLE);
            }
        }
    }

    /** Scans the folders off the main thread, then shows the list. */
    private void loadPhotos() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<File> found = new ArrayList<>();
                String[] dirs = {Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM, Environment.DIRECTORY_DOWNLOADS};
                for (String dir : dirs) {
                    scan(Environment.getExternalStoragePublicDirectory(dir), found);
                }
                // Sorts newest first. The sign of the long difference is returned instead of
                // casting it to int, since a cast could overflow and break the ordering.
                Collections.sort(found, new Comparator<File>() {
                    @Override
                    public int compare(File a, File b) {
                        long d = b.lastModified() - a.lastModified();
                        return d > 0 ? 1 : d < 0 ? -1 : 0;
                    }
                });
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The scan may finish after the screen has started closing, in which case
                        // the result is dropped.
                        if (isFinishing()) {
                            return;
                        }
                        // The list is replaced as a whole on the main thread, since the adapter
                        // reads it there.
                        photos.clear();
                        for (File f : found) {
                            photos.add(f.getAbsolutePath());
                        }
                        adapter.notifyDataSetChanged();
                        tv_empty.setText("没有找到图片");
                        tv_empty.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }).start();
    }

    private static void scan(File dir, List<File> out) {
        // listFiles gives null for a missing or unreadable folder, which ends that branch quietly.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Hidden folders, whose names start with a dot, are not entered; other nested
                // folders are walked recursively.
                if (!f.getName().startsWith(".")) {
                    scan(f, out);
                }
            } else if (isImage(f.getName())) {
                out.add(f);
            }
        }
    }

    private static boolean isImage(String name) {
        // Locale.ROOT keeps the lower-casing independent of the device language.
        String lower = name.toLowerCase(Locale.ROOT);
        for (String ext : EXTENSIONS) {
            if (lower.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    private void showCount() {
        tv_confirm.setText("完成(" + selected.size() + "/" + maxCount + ")");
    }

    @Override
    protected void initEvent() {
        gv.setOnItemClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = photos.get(position);
        // Example with a limit of 2 and two paths ticked: tapping a third path only shows the
        // toast, while tapping a ticked one unticks it and frees a slot.
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= maxCount) {
            AppToastMgr.show(activity, "最多选择" + maxCount + "张图片");
            return;
        } else {
            selected.add(path);
        }
        adapter.notifyDataSetChanged();
        showCount();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                if (selected.isEmpty()) {
                    AppToastMgr.show(activity, "请选择图片");
                } else {
                    // A copy is returned, so the picker's own list is not shared with the caller.
                    setResult(RESULT_OK, new Intent().putExtra("photos", new ArrayList<>(selected)));
                    finish();
                }
                break;
        }
    }

    private class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Recycled cells keep their layout params; only a newly inflated cell needs its height
            // set to itemSize.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.adapter_photo_picker, parent, false);
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemSize));
            }
            String path = photos.get(position);
            ImageView iv = view.findViewById(R.id.iv);
            GlideUtil.setFileImg(activity, path, iv);
            TextView tv_tick = view.findViewById(R.id.tv_tick);
            boolean checked = selected.contains(path);
            // A green box with a tick when chosen, a dim empty box otherwise.
            tv_tick.setText(checked ? "✓" : "");
            tv_tick.setBackgroundColor(checked ? Color.parseColor("#2E7D32") : Color.parseColor("#80000000"));
            return view;
        }
    }
}
