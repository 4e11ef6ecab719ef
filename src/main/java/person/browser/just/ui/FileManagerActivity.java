/*
 * Shows how many files of each kind sit directly in the download folder and opens a list screen
 * for one kind. onCreate builds six empty lists and binds the views. setData then reads the folder
 * path from preferences, GetFileCount sorts that folder's files into the lists by extension, and
 * updateData writes each list's size into its count label. A tap on a category sends that list to
 * FileManagerItemActivity, and a tap on the path row opens ChangeDownloadPathActivity. When either
 * returns, onActivityResult marks the lists for clearing and runs setData again, so the counts
 * follow any rename, delete or path change.
 */
package person.browser.just.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import person.browser.just.R;
import person.browser.just.common.IOUtils;
import person.browser.just.controller.Controller;
import person.browser.just.data.FileManagerData;
import person.browser.just.widget.MyLinearLayout;

public class FileManagerActivity extends BaseActivity{
    /**
     * Both request codes are passed when starting activities, but onActivityResult does not check
     * which one came back; any return triggers the same rescan.
     */
    private static final int FILE_MANAGER_REQUEST_CODE = 1000;
    private static final int CHANGE_PATH_REQUEST_CODE = 1001;
    private SharedPreferences mPreferences;
    private TextView mPathTextView;
    private String mDownLoadPath;
    /**
     * One list per category, each filled by GetFileCount and handed whole to the item screen. They
     * are created once in onCreate and afterwards only cleared, never replaced.
     */
    private List<FileManagerData> mApkList,mImagesList,mVideoList,mDocList,mMusicList,mOtherList;
    private MyLinearLayout mApkBtn,mImagesBtn,mVideoBtn,mDocBtn,mMusicBtn,mOtherBtn;
    /**
     * mIsResume tells GetFileCount to empty the lists before a rescan; isOneEnter blocks a second
     * item screen from starting until the first one returns.
     */
    private boolean mIsResume = false,isOneEnter = false;
    private TextView mApkTextView,mImageTextView,mMusicTextView,mVideoTextView,
            mDocTextView,mOtherTextView;

    /**
     * Category passed as the Type extra; an enum is Serializable, so putExtra stores it as such
     * and FileManagerItemActivity reads it back with getSerializableExtra.
     */
    public enum FileManager{
        Music, Video, Picture, Doc, Apk, Other
    }

    /**
     * Writes each list's size into its label as text, e.g. three apk files give "3"; the null
     * checks skip any list not yet built.
     */
    private void updateData(){
        if(mApkList != null){
            mApkTextView.setText(""+mApkList.size());
        }
        if(mMusicList != null){
            mMusicTextView.setText(""+mMusicList.size());
        }
        if(mImagesList != null){
            mImageTextView.setText(""+mImagesList.size());
        }
        if(mVideoList != null){
            mVideoTextView.setText(""+mVideoList.size());
        }
        if(mDocList != null){
            mDocTextView.setText(""+mDocList.size());
        }
        if(mOtherList != null){
            mOtherTextView.setText(""+mOtherList.size());
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.file_manager_layout);
        mPreferences = Controller.getInstance(this).getPreferences();
        // The lists must exist before setData, since GetFileCount adds to them.
        mApkList = new ArrayList<FileManagerData>();
        mImagesList = new ArrayList<FileManagerData>();
        mVideoList = new ArrayList<FileManagerData>();
        mDocList = new ArrayList<FileManagerData>();
        mMusicList = new ArrayList<FileManagerData>();
        mOtherList = new ArrayList<FileManagerData>();
        initLocationBar();
        // Views are bound before setData and setListener, which both use them.
        initView();
        setData();
        setListener();
    }
    private void setData(){
            // The folder comes from the "download" preference, falling back to the absolute path
            // of IOUtils.getDownloadFolder(0). If that folder or the preferences are null,
            // mDownLoadPath keeps its earlier value, which is null on first entry, and then
            // nothing is scanned or shown.
            if(IOUtils.getDownloadFolder(0) != null && mPreferences != null)
                mDownLoadPath = mPreferences.getString("download",IOUtils.getDownloadFolder(0).getAbsolutePath());
        if(mDownLoadPath != null){
            mPathTextView.setText(mDownLoadPath);
            // Scan first, then publish the counts; updateData only reads the lists.
            GetFileCount(mDownLoadPath);
            updateData();
        }
    }

    /**
     * 获取不同的文件数据信息
     * @param path
     */
    private void GetFileCount(String path){
        if(mIsResume){//重新加载时清除之前保存的数据
            mIsResume = false;
            mApkList.clear();
            mImagesList.clear();
            mVideoList.clear();
            mDocList.clear();
            mMusicList.clear();
            mOtherList.clear();
        }

        // listFiles looks only at the folder's direct entries, so files in subfolders are not
        // counted. It gives null when the path is not a readable directory, and the lists then
        // stay as they are: empty on first entry or after the reset above.
        File[] list = new File(path).listFiles();
        if(list != null){
            for (File file : list){
                // Directories and other non-file entries are skipped.
                if(file != null && file.isFile()){
                    FileManagerData data = new FileManagerData();
                    // The extension is taken from the last "." anywhere in the path, lowercased,
                    // and looked up among each type's extensions. For example, "/d/Clip.MP4"
                    // gives ".mp4", which is one of the video ones. The first matching branch
                    // wins, so a file lands in at most one list. Files with no matching extension
                    // are not counted at all.
                    if(file.getPath().contains(".") && ".apk".equals(file.getPath().toLowerCase().substring(file.getPath().lastIndexOf(".")))){
                        data.setFilePath(file.getAbsolutePath());
                        mApkList.add(data);
                    }else if(file.getPath().contains(".") && Arrays.asList(".avi", ".rmvb", ".rm", ".flash", ".mp4", ".mid", ".3gp").contains(file.getPath().toLowerCase().substring(file.getPath().lastIndexOf(".")))){
                        data.setFilePath(file.getAbsolutePath());
                        mVideoList.add(data);
                    }else if(file.getPath().contains(".") && Arrays.asList(".mp3", ".aac", ".wma").contains(file.getPath().toLowerCase().substring(file.getPath().lastIndexOf(".")))){
                        data.setFilePath(file.getAbsolutePath());
                        mMusicList.add(data);
                    }else if(file.getPath().contains(".") && Arrays.asList(".jpg", ".jpeg", ".gif", ".png", ".bmp").contains(file.getPath().toLowerCase().substring(file.getPath().lastIndexOf(".")))){
                        data.setFilePath(file.getAbsolutePath());
                        mImagesList.add(data);
                    }else if(file.getPath().contains(".") && Arrays.asList(".html", ".txt", ".doc").contains(file.getPath().toLowerCase().substring(file.getPath().lastIndexOf(".")))){
                        data.setFilePath(file.getAbsolutePath());
                        mDocList.add(data);
                    }else if(file.getPath().contains(".") && Arrays.asList(".zip", ".rar", ".7z", ".torrent", ".exe").contains(file.getPath().toLowerCase().substring(file.getPath().lastIndexOf(".")))){
                        data.setFilePath(file.getAbsolutePath());
                        mOtherList.add(data);
                    }
                }
            }
        }
    }
    /**
     * Each category button opens the item screen for its own list. The path row instead opens
     * ChangeDownloadPathActivity; when that returns, setData reads the preference again and
     * rescans whatever folder it now names.
     */
    private void setListener(){
        mApkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startItemAvtivity(FileManager.Apk);
            }
        });

        mImagesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startItemAvtivity(FileManager.Picture);
            }
        });

        mMusicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startItemAvtivity(FileManager.Music);
            }
        });

        mVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startItemAvtivity(FileManager.Video);
            }
        });

        mDocBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startItemAvtivity(FileManager.Doc);
            }
        });
        this.findViewById(R.id.file_manager_path_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FileManagerActivity.this,ChangeDownloadPathActivity.class);
                FileManagerActivity.this.startActivityForResult(intent, CHANGE_PATH_REQUEST_CODE);
            }
        });
        mOtherBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startItemAvtivity(FileManager.Other);
            }
        });
    }

    /**
     * isOneEnter stays true from the first launch until onActivityResult clears it, so a second
     * tap before the item screen returns starts nothing. The chosen list goes into the Data extra
     * as Serializable, which the ArrayList created in onCreate is.
     */
    private void startItemAvtivity(FileManager type){
        if(!isOneEnter){
            isOneEnter = true;
            Intent intent = new Intent(this,FileManagerItemActivity.class);
            if (type == FileManager.Apk){
                intent.putExtra("Type", FileManager.Apk);
                intent.putExtra("Data",(Serializable)mApkList);
            } else if (type == FileManager.Music){
                intent.putExtra("Type", FileManager.Music);
                intent.putExtra("Data",(Serializable)mMusicList);
            } else if (type == FileManager.Picture){
                intent.putExtra("Type", FileManager.Picture);
                intent.putExtra("Data",(Serializable)mImagesList);
            } else if (type == FileManager.Video){
                intent.putExtra("Type", FileManager.Video);
                intent.putExtra("Data",(Serializable)mVideoList);
            } else if (type == FileManager.Doc){
                intent.putExtra("Type", FileManager.Doc);
                intent.putExtra("Data",(Serializable)mDocList);
            } else if (type == FileManager.Other){
                intent.putExtra("Type", FileManager.Other);
                intent.putExtra("Data",(Serializable)mOtherList);
            }
            // Started for result so that closing the item screen comes back through
            // onActivityResult and refreshes the counts.
            this.startActivityForResult(intent,FILE_MANAGER_REQUEST_CODE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set before setData so GetFileCount empties the lists first; without it a rescan would
        // add every file a second time and double each count. Runs for every request and result
        // code, a cancelled return included.
        mIsResume = true;
        isOneEnter = false;
        setData();
    }

    /**
     * Every lookup here must find its view in file_manager_layout, since later code calls methods
     * on each result without a null check.
     */
    private void initView(){
        mPathTextView = findViewById(R.id.file_manager_path_textview);
        mApkTextView = findViewById(R.id.file_manager_apk_count);
        mImageTextView = findViewById(R.id.file_manager_images_count);
        mMusicTextView = findViewById(R.id.file_manager_music_count);
        mVideoTextView = findViewById(R.id.file_manager_video_count);
        mDocTextView = findViewById(R.id.file_manager_doc_count);
        mOtherTextView = findViewById(R.id.file_manager_other_count);
        mApkBtn = findViewById(R.id.file_manager_apk);
        mImagesBtn = findViewById(R.id.file_manager_images);
        mVideoBtn = findViewById(R.id.file_manager_video);
        mDocBtn = findViewById(R.id.file_manager_doc);
        mMusicBtn = findViewById(R.id.file_manager_music);
        mOtherBtn = findViewById(R.id.file_manager_other);
    }
    /**
     * Sets the title text and the back action of the title bar.
     */
    private void initLocationBar(){
        setBarTitle(R.string.filemanager_title);
        setBack();
    }
}
