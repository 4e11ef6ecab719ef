/*
 * Lists the files of one category passed in by FileManagerActivity and lets the user open, rename,
 * move or delete them. onCreate reads the Type and Data extras, then sets the title and the views,
 * and builds a FileManagerAdapter over the list, handing it mHandler. A FileManagerData sent to
 * mHandler as an EDIT_FILE_NAME_AND_PATH message is applied to the file on disk and to the
 * selected entry before edit mode ends. Edit-mode state lives in mIsEditing here and in the
 * adapter, and both change together in enterEditAction and exitEditAction. Back returns RESULT_OK
 * so the caller rescans.
 */
package person.browser.just.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.util.List;

import person.browser.just.R;
import person.browser.just.adapters.FileManagerAdapter;
import person.browser.just.common.CommUtil;
import person.browser.just.data.FileManagerData;
import person.browser.just.dialog.FileEditDialog;
import person.browser.just.download.DownLoadService;

public class FileManagerItemActivity extends BaseActivity {

    private ListView mListView;
    private FileManagerAdapter mAdapter;
    private boolean mIsEditing = false;
    private List<FileManagerData> mList;
    /**
     * Set to the latest instance in onCreate, so code with no reference to this screen can reach
     * it through the class.
     */
    public static FileManagerItemActivity INSTANCE;

    private ImageView mEditBtn,mDeleteBtn;
    public static final int EDIT_FILE_NAME_AND_PATH = 102;
    private FileManagerActivity.FileManager mType;
    /**
     * Index in mList of the entry the edit button last opened the dialog for; reNameAndChangePath
     * updates that entry.
     */
    private int mSelectPosition = 0;

    /**
     * Built during activity construction on the main thread, so its messages run there and
     * reNameAndChangePath may touch views. Messages with any other what value are ignored.
     */
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == EDIT_FILE_NAME_AND_PATH){
                FileManagerData data = (FileManagerData) msg.obj;
                reNameAndChangePath(data);
            }
            super.handleMessage(msg);
        }
    };

    private void reNameAndChangePath(FileManagerData data){
        if(data != null){
            File file = new File(data.getFilePath());
            // Nothing moves when both the folder and the file name stay the same.
            if(file != null && file.exists() && !file.getPath().equals(data.getChangFilePath()+File.separator+data.getReName())){
                // The target is the new folder joined with the new name, e.g. "/sdcard/dl" and
                // "b.txt" give "/sdcard/dl/b.txt".
                File newFile = new File(data.getChangFilePath()+File.separator+data.getReName());
                // mSelectPosition is the entry that the edit button opened the dialog for. Its
                // stored path is updated only if the rename worked and that entry is still marked
                // CHOOSED.
                if(file.renameTo(newFile) && mList.get(mSelectPosition).getState() == FileManagerData.Status.CHOOSED.getValue()){
                    mList.get(mSelectPosition).setFilePath(newFile.getAbsolutePath());
                }
            }
            // Edit mode ends whenever data is non-null, whether or not the file moved.
            exitEditAction();
        }
    }

    /**
     * Shows the delete bar and divider that exitEditAction hides. The edit button is enabled only
     * when isChoose is true and shows the gray icon otherwise.
     */
    public void updateView(boolean isChoose){
        this.findViewById(R.id.file_manager_delete_layout).setVisibility(View.VISIBLE);
        this.findViewById(R.id.file_manager_line).setVisibility(View.VISIBLE);
        if(isChoose){
            mEditBtn.setEnabled(true);
            mEditBtn.setImageDrawable(getResources().getDrawable(R.drawable.file_manager_edit));
        }else {
            mEditBtn.setEnabled(false);
            mEditBtn.setImageDrawable(getResources().getDrawable(R.drawable.file_manager_edit_gray));
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.file_manager_listview_layout);
        INSTANCE = this;
        // These are the extras FileManagerActivity.startItemAvtivity puts. mType must be read
        // before initLocationBar picks the title, and mList before initView checks for an empty
        // list.
        mType = (FileManagerActivity.FileManager)getIntent().getSerializableExtra("Type");
        mList = (List<FileManagerData>) getIntent().getSerializableExtra("Data");
        initLocationBar();
        initView();
        setData();
        setLisenter();
    }

    private void setData(){
        // The adapter is built once and only for a non-empty list; with no files, mAdapter stays
        // null and no item click listener is set.
        if(mList != null && mList.size() > 0 && mAdapter == null){
            mAdapter = new FileManagerAdapter(this,mList,mType);
            mAdapter.setHandler(mHandler);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // While editing, a tap opens nothing here.
                    if(!mIsEditing){
                        File file = new File(mList.get(position).getFilePath());
                        if(file != null && file.exists()){
                            MimeTypeMap mime = MimeTypeMap.getSingleton();
                            // The extension is what follows the last "." in the name, lowercased,
                            // e.g. "App.APK" gives "apk". MimeTypeMap maps that to the
                            // package-archive type, which routes the file to DownLoadService's
                            // install action. Other types, or null for an unknown extension, go to
                            // CommUtil.openFile.
                            String ext=file.getName().substring(file.getName().lastIndexOf(".")+1).toLowerCase();//获取文件后缀名
                            String type=mime.getMimeTypeFromExtension(ext);
                            if ("application/vnd.android.package-archive".equals(type)) {
                                Intent intent = new Intent(FileManagerItemActivity.this, DownLoadService.class);
                                intent.setAction("com.izzld.minibrowser.install_apk");
                                intent.putExtra("key_install_apk", file.getAbsolutePath());
                                FileManagerItemActivity.this.startService(intent);
                            }else {
                                CommUtil.openFile(file, FileManagerItemActivity.this, type);
                            }
                        }
                    }
                }
            });
        }
    }
    private void setLisenter(){
        mEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first entry marked CHOOSED is edited; if none is marked, the click does
                // nothing.
                for(int i = 0;i < mList.size();i++){
                    if(mList.get(i).getState() == FileManagerData.Status.CHOOSED.getValue()){
                        mSelectPosition = i;
                        Intent intent = FileEditDialog.getViewIntent(FileManagerItemActivity.this, mList.get(i));
                        startActivity(intent);
                        break;
                    }
                }

            }
        });
        mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion is done entirely by the adapter.
                mAdapter.deleteSelectItem();
            }
        });
    }

    private void initView(){
        mListView = findViewById(R.id.file_manager_listview);
        mEditBtn = findViewById(R.id.file_manager_rename);
        mDeleteBtn = findViewById(R.id.file_manager_delete);
        // Needs mList set already, since it decides between the list and the empty view.
        isShowEmptyView();
    }

    /**
     * A null or empty list shows the empty view in place of the ListView and passes false to
     * setSelectText.
     */
    public void isShowEmptyView(){
        if(mList != null && mList.size() > 0){

            setSelectText(true);
        }else {
            this.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            setSelectText(false);
        }
    }
    private void initLocationBar(){
        initBaseView();
        // Any type not matched here, including a missing Type extra, gets the "other" title.
        if (mType == FileManagerActivity.FileManager.Apk) {
            setBarTitle(R.string.file_manager_apk);
        }else if (mType == FileManagerActivity.FileManager.Picture) {
            setBarTitle(R.string.file_manager_images);
        }else if (mType == FileManagerActivity.FileManager.Music) {
            setBarTitle(R.string.file_manager_music);
        }else if (mType == FileManagerActivity.FileManager.Video) {
            setBarTitle(R.string.file_manager_video);
        }else if (mType == FileManagerActivity.FileManager.Doc) {
            setBarTitle(R.string.file_manager_doc);
        }else {
            setBarTitle(R.string.file_manager_other);
        }

    }
    @Override
    public void onBackPressed() {
        // Back first leaves edit mode; only a back press outside it closes the screen.
        if(mIsEditing){
            exitEditAction();
        }else {
            // FileManagerActivity rescans on any return, so this result only completes the round
            // trip.
            setResult(RESULT_OK, new Intent(FileManagerItemActivity.this, FileManagerActivity.class));
            finish();
        }
    }

    @Override
    public void enterEditAction() {//进入编辑状态
        mIsEditing = true;
        mAdapter.enterEditStatus();
        super.enterEditAction();
    }

    @Override
    public void exitEditAction() {//退出编辑状态
        // Hides the bar and divider shown by updateView and returns the adapter to normal mode
        // before calling the base version.
        this.findViewById(R.id.file_manager_delete_layout).setVisibility(View.GONE);
        this.findViewById(R.id.file_manager_line).setVisibility(View.GONE);
        mIsEditing = false;
        mAdapter.exitEditStatus();
        super.exitEditAction();
    }

    @Override
    public void editCancelAction() {//点击取消按钮
        mAdapter.enterCancelStatus();
        super.editCancelAction();
    }

    @Override
    public void editSelectAllAction() {
        mAdapter.enterSelectAllStatus();
        super.editSelectAllAction();
    }

    /**
     * Unlike editCancelAction, this leaves the adapter as it is and only runs the base cancel
     * step.
     */
    public void editCancelAllAction() {
        super.editCancelAction();
    }
    /**
     * Compares only file names, not folders, against every listed file that still exists on disk;
     * e.g. "a.txt" matches both "/x/a.txt" and "/y/a.txt". Returns false when no listed file has
     * the name.
     */
    public boolean checkSameName(String name){
        boolean isSame = false;
        for(FileManagerData data : mList){
            File file = new File(data.getFilePath());
            if(file != null && file.exists() && file.getName().equals(name)){
                isSame = true;
                break;
            }
        }
        return isSame;
    }
}
