/*
 * Lets the user choose document and archive files found anywhere under external storage and
 * returns them under the extra "files". A background thread walks the tree breadth first, keeps
 * files with a listed extension and a non-empty size, and sorts them newest first. On the main
 * thread it then wires the save button and fills the RecyclerView. FilePickerAdapter reports picks
 * through itemList: a single pick returns immediately, while in multi-select mode the list is kept
 * until save returns it.
 */
package com.solsarix.app.ImageAndFilePicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solsarix.app.R;
import com.solsarix.app.Utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class FilePicker extends AppCompatActivity implements FilePickerAdapter.SelectedItems {

    /**
     * This is the adapter's selected list itself, not a copy, so it follows later toggles until
     * save sends it.
     */
    ArrayList<File> list;
    TextView save;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_picker);

        // The whole tree is walked on a background thread, so large storage doesn't freeze the
        // screen; the list is shown on the main thread once the walk is done.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<File> files = getListFiles2(Environment.getExternalStorageDirectory());

                // Sorts newest first. For A modified at 2000 ms and B at 1000 ms, compare(A, B)
                // compares B's date with A's and gives -1, so A comes first.
                Collections.sort(files, new Comparator<File>() {

                    @Override
                    public int compare(File o1, File o2) {

                        Date lastModified1 = new Date(o1.lastModified());
                        Date lastModified2 = new Date(o2.lastModified());
                        return lastModified2.compareTo(lastModified1);
                    }
                });

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // save is assigned before the adapter is attached. itemList only runs
                        // after a tap on an adapter row, so it always finds save set.
                        save = findViewById(R.id.save);
                        save.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent().putExtra("files",list );
                                setResult(Activity.RESULT_OK,intent);
                                finish();
                            }
                        });

                        Log.i("jbj", "getGroups: "+files);

                        // The cast holds because getListFiles2 builds an ArrayList.
                        FilePickerAdapter adapter = new FilePickerAdapter((ArrayList<File>) files,FilePicker.this);
                        RecyclerView recyclerView = findViewById(R.id.filesrecycler);
                        recyclerView.setLayoutManager(new LinearLayoutManager(FilePicker.this));
                        recyclerView.setAdapter(adapter);
                    }
                });
            }
        }).start();

    }

    /**
     * Walks the tree breadth first with a queue instead of recursion, so deep trees don't grow the
     * call stack. The visiting order does not matter because the result is sorted afterwards, and
     * an unreadable root gives an empty list.
     */
    private List<File> getListFiles2(File parentDir) {

        List<File> inFiles = new ArrayList<File>();
        Queue<File> files = new LinkedList<File>();
        File[] rootFiles = parentDir.listFiles();
        if (rootFiles != null)
            files.addAll(Arrays.asList(rootFiles));
        while (!files.isEmpty()) {
            File file = files.remove();
            if (file.isDirectory()) {
                // unreadable directories return null
                File[] children = file.listFiles();
                if (children != null)
                    files.addAll(Arrays.asList(children));
            } else {
                if (getFileType(file)){
                    // Files whose size text from Util.getFileSize is exactly "0 bytes" are
                    // dropped.
                    if (!Util.getFileSize(file).equals("0 bytes"))
                        inFiles.add(file);
                }
            }
        }

        return inFiles;
    }

    /**
     * endsWith is case-sensitive, so "report.PDF" is not matched. ".tar.gz" is listed, but a bare
     * ".gz" is not.
     */
    Boolean getFileType(File file){

        if (file.getName().endsWith(".pdf") || file.getName().endsWith(".doc") || file.getName().endsWith(".docx")
                || file.getName().endsWith(".odt") || file.getName().endsWith(".rtf") || file.getName().endsWith(".txt")
                || file.getName().endsWith(".htm") || file.getName().endsWith(".html") || file.getName().endsWith(".ppt")
        || file.getName().endsWith(".pptx") || file.getName().endsWith(".wpd") || file.getName().endsWith(".wps")
                || file.getName().endsWith(".wks") || file.getName().endsWith(".xls") || file.getName().endsWith(".xlsx")
        || file.getName().endsWith(".ods") || file.getName().endsWith(".rar") || file.getName().endsWith(".zip")
                || file.getName().endsWith(".zipx") || file.getName().endsWith(".tar.gz") || file.getName().endsWith(".tgz"))
            return true;

        else
            return false;

    }

    @Override
    public void itemList(ArrayList<File> selected,Boolean multi) {

        // multi is true once a long press has switched the adapter into selection mode, and save
        // must then be pressed to return.
        if(multi){
            list = selected;
            save.setVisibility(View.VISIBLE);
        }
        else {
            // A plain tap outside selection mode returns the one-file list at once.
            list = selected;
            Intent intent = new Intent().putExtra("files",list );
            setResult(Activity.RESULT_OK,intent);
            finish();
        }

    }
}
