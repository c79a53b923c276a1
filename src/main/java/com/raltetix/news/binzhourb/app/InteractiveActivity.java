/*
 * Collects a reader's story submission and sends it to the server, with either up to five photos
 * or one video attached. Validated form input and the attachment choice from onActivityResult
 * build up shared state: mPhotoList holds local image paths, and isImage and isVideo keep photos
 * and video apart. Submission runs in a fixed order. For a video, a token is fetched, the file
 * goes to Qiniu storage, and only then does GetInteractiveContentTask send the form with the
 * storage key. For photos, that task records each path under a fresh submission UUID, zips those
 * files and posts them with the form. Photo paths and submitted stories are saved through ORMLite
 * DAOs from the lazily created helper.
 */
package com.raltetix.news.binzhourb.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetix.news.binzhourb.R;
import com.raltetix.news.binzhourb.common.AppContents;
import com.raltetix.news.binzhourb.common.Settings;
import com.raltetix.news.binzhourb.data.DisposeNewsContent;
import com.raltetix.news.binzhourb.data.NewsPhoto;
import com.raltetix.news.binzhourb.data.NewsSite;
import com.raltetix.news.binzhourb.db.DatabaseHelper;
import com.raltetix.news.binzhourb.db.dao.DisposeNewsDao;
import com.raltetix.news.binzhourb.db.dao.NewsPhotoDao;
import com.raltetix.news.binzhourb.net.StaticAccessor;
import com.raltetix.news.binzhourb.net.data.ApplyParam;
import com.raltetix.news.binzhourb.net.data.ApplyResult;
import com.raltetix.news.binzhourb.net.data.GetQiniuTokenResult;
import com.raltetix.news.binzhourb.util.CommonUtils;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.totyu.lib.communication.http.JSONAccessor;
import com.totyu.lib.util.BitmapUtils;
import com.totyu.lib.util.DensityUtils;
import com.totyu.lib.util.LogHelper;
import com.totyu.lib.view.OnSingleClickListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.net.URL;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

public class InteractiveActivity extends BaseActivity {

    private Button mFinish;
    private EditText mInputContent;
    // 添加图片
    private ImageView mInteractiveCamera;
    /**
     * Checked against 6 before the camera is launched, and reset to 0 after a successful submit.
     */
    private int mPictureNumber = 0;
    private int mPictureNumbers = 0;
    private Button mSubmit;
    private GridView mGridview;
    private EditText mInputName;
    private EditText mInputTopic;
    private EditText mInputPhoneNumbers;
    /**
     * Local paths of the images picked for this submission. The grid adapter, the image viewer
     * result, the background save and the zip step all read this list, and the album and camera
     * results append to it.
     */
    private ArrayList<String> mPhotoList = new ArrayList<String>();

    private ArrayList<String> mUploadFilePath = new ArrayList<String>();

    /**
     * Created anew on each GetInteractiveContentTask run. It keys the NewsPhoto rows that zip()
     * later queries, and it becomes the id of the cached DisposeNewsContent, which ties the zip
     * contents to one submission.
     */
    private String mSubmitUuid;
    private int mDeleteFlag = 0;
    private int mEditFlag = 0;
    /**
     * Set just before the camera intent starts, because the CAMERA result carries no path and
     * onActivityResult reads this field to learn where the photo was written.
     */
    private File picFile;
    // 拍照图片Uri
    private Uri mImageCaptureUri;
    private static final String PHOTO_TEMP_FILE = "Image.jpg";
    private String mUuid;
    private String mName;
    private String mTel;
    private ImageAdapter adapter;

    /**
     * Request codes that onActivityResult uses to tell the album, camera and video pickers apart.
     * The image viewer uses a literal 5 instead.
     */
    private final int ALBUM = 123;
    private final int CAMERA = 321;
    private final int VIDEO = 456;
    private FrameLayout mWindowLayout;

    private String mFileServiceUrl = "http://files.example:9008";

    private String mJsonDataListPhotoDraft = null;

    private int screenWidth = 0;

    private int mPhotoCount;

    /**
     * True once a video has been chosen. It blocks adding photos and sends submit down the Qiniu
     * upload path instead of the zip path.
     */
    private boolean isVideo = false;

    private Dialog dialogLoad;

    /**
     * True once any photo has been added. The video picker button is refused while it is set, so
     * both kinds never go into one submission.
     */
    private boolean isImage = false;

    @Override
    public DatabaseHelper getHelper() {
        // The helper is fetched once through OpenHelperManager and cached in the volatile field,
        // so the UI thread and the AsyncTask threads that call this share one instance.
        if (mHelper == null) {
            mHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return mHelper;
    }

    private volatile DatabaseHelper mHelper;
    private ImageView loadVideo;
    private Dialog videoDialog;
    private String videoPath = null;
    /**
     * Filled by GetQiniuTokenTask before the upload starts, and read later by
     * GetInteractiveContentTask to tell the server where the video was stored.
     */
    private String qiniuKey = "";
    private TextView uploadPercentText;
    private RelativeLayout loadVideoRe;
    private String uploadPercent;

    @Override
    public void onBackPressed() {
        finish();
        // Uses the same slide-down animation as the close button so both ways out look the same.
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interactive_layout);
        // findViews must run before initViews, since initViews attaches listeners and sizes to the
        // views it looks up.
        findViews();
        initViews();
        setTitle(R.string.news_story);
        // Removes any zip file left in RESERVE_PATH before a new submission starts.
        clearPhoto();
        if (AppContents.getPreferences().isGuideInteraAddFlg()) {
            showGuide();
        }
    }

    public void findViews() {
        mFinish = findViewById(R.id.interactive_delete);
        mSubmit = findViewById(R.id.interactive_submit);
        mInputContent = findViewById(R.id.input_story_content_hid);
        mInputName = findViewById(R.id.input_name);
        mInputTopic = findViewById(R.id.input_topic);
        mInputPhoneNumbers = findViewById(R.id.phone_number);
        // Lets the multi-line story field scroll inside its own bounds.
        mInputContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        mGridview = findViewById(R.id.gridView);
        mInteractiveCamera = findViewById(R.id.interactive_camera);
    }

    private void showMessage(int id) {
        Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
    }

    private void initViews() {

        mFinish.setOnClickListener(finishListener);
        mInteractiveCamera.setOnClickListener(addPhotographListener);
        mSubmit.setOnClickListener(submitListener);

        ViewGroup.LayoutParams linearParams = mGridview.getLayoutParams();
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Makes the photo grid 1.5 times the screen width, for example 1620 px on a 1080 px
        // screen, so a row of thumbnails can run past the visible width.
        linearParams.width = (int) (1.5 * screenWidth);

        adapter = new ImageAdapter(this);
        mGridview.setAdapter(adapter);

        // //////////// guide ///////////////
        mWindowLayout = getWindow().findViewById(android.R.id.content);

        loadVideo = findViewById(R.id.loadVideo);
        // Gives the video thumbnail the same size as the photo cells: a quarter of the width left
        // after four 10 dp gaps. For example, with 1080 px and 10 dp = 30 px, (1080 - 120) / 4 =
        // 240 px square.
        loadVideo.getLayoutParams().width = (screenWidth - DensityUtils.dp2px(InteractiveActivity.this, 10) * 4) / 4;
        loadVideo.getLayoutParams().height = (screenWidth - DensityUtils.dp2px(InteractiveActivity.this, 10) * 4) / 4;
        loadVideoRe = findViewById(R.id.loadVideoRelate);
        loadVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Tapping the video thumbnail opens the dialog that offers to play or remove the
                // chosen video.
                showDialog();
            }
        });
    }

    // 返回键监听事件
    private View.OnClickListener finishListener = new OnSingleClickListener() {
        public void doOnClick(View v) {
            finish();
            overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
        }
    };

    private View.OnClickListener submitListener = new OnSingleClickListener() {
        public void doOnClick(View v) {
            try {
                if (CommonUtils.checkNetworkState(InteractiveActivity.this)) {
                    // Submit goes ahead only when all four fields are non-empty and the phone
                    // number passes isCellphone. Otherwise the branches below report the first
                    // problem found, in the order name, phone, topic, content.
                    if (mInputContent.getText().length() != 0 && mInputPhoneNumbers.getText().length() != 0
                            && mInputTopic.getText().length() != 0 && mInputName.getText().length() != 0
                            && mInputContent.getText() != null && mInputPhoneNumbers.getText() != null
                            && mInputTopic != null && mInputName.getText() != null
                            && mInputPhoneNumbers.getText() != null
                            && isCellphone(mInputPhoneNumbers.getText().toString())) {

                        // Uploading needs a non-empty session id. The same id is sent as the token
                        // when asking for Qiniu credentials.
                        if (AppContents.getUserInfo().getSessionId() != null
                                && AppContents.getUserInfo().getSessionId().length() > 0) {
                            dialogLoad = new Dialog(InteractiveActivity.this, R.style.dia);
                            dialogLoad.setContentView(R.layout.loading);
                            dialogLoad.setCanceledOnTouchOutside(false);
                            // Captured here so the Qiniu progress callback can write percentages
                            // into the loading dialog that is shown next.
                            uploadPercentText = dialogLoad.findViewById(R.id.uploadPercent);
                            dialogLoad.show();
                            // A video must first be uploaded to Qiniu. The form task is started
                            // from the upload completion handler, so it only runs after the file
                            // is stored.
                            if (isVideo) {
                                new GetQiniuTokenTask(new File(videoPath)).execute();
                            } else {

                                new GetInteractiveContentTask().execute();
                            }
                        } else {
                            // With no session, the user is sent to log in and the form is kept as
                            // it is, so they can press submit again afterwards.
                            Intent intent = new Intent();
                            intent.setClass(InteractiveActivity.this, LoginActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                        }

                    } else if (mInputName.getText().length() != 0 && mInputName.getText() != null) {
                        if (mInputPhoneNumbers.getText().length() != 0 && mInputPhoneNumbers.getText() != null) {
                            if (!isCellphone(mInputPhoneNumbers.getText().toString())) {
                                showMessage(R.string.error_phone_number);
                            } else {
                                if (mInputTopic.getText().length() != 0 && mInputTopic.getText() != null) {
                                    if (mInputContent.getText().length() != 0
                                            && mInputContent.getText() != null) {

                                    } else {
                                        Toast.makeText(InteractiveActivity.this, R.string.input_complete,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(InteractiveActivity.this, R.string.input_story_topic,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }

                        } else {
                            showMessage(R.string.input_phone_number);
                        }
                    } else {
                        Toast.makeText(InteractiveActivity.this, R.string.input_name, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(InteractiveActivity.this, R.string.err_network, Toast.LENGTH_SHORT).show();
                }
            } catch (SocketException e) {
                e.printStackTrace();

            }
        }
    };

    // 图片选择
    private View.OnClickListener addPhotographListener = new OnSingleClickListener() {
        @Override
        public void doOnClick(View v) {

            // Enforces the attachment limits: no photos once a video is chosen, and at most five
            // photos in mPhotoList.
            if (isVideo) {
                Toast.makeText(InteractiveActivity.this, "只能上传一个视频", Toast.LENGTH_SHORT).show();
            } else {
                if (mPhotoList.size() < 5) {
                    showImageDialog();
                } else {
                    Toast.makeText(InteractiveActivity.this, "最多只能上传5张图片", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    private void showGuide() {
        // The flag is checked again here, so calling showGuide directly never shows the overlay
        // after it has been dismissed.
        if (AppContents.getPreferences().isGuideInteraAddFlg()) {
            Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER;

            final RelativeLayout relativeLayout = new RelativeLayout(this);
            // The overlay goes on the content frame rather than in a dialog, so it covers the
            // whole form until it is tapped.
            mWindowLayout.addView(relativeLayout, params);

            // ImageView
            RelativeLayout.LayoutParams paramsimage = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            ImageView imageView = new ImageView(this);
            imageView.setTag(1247);
            imageView.setBackgroundResource(R.drawable.guide_intera_add);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(paramsimage);
            relativeLayout.addView(imageView);

            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap removes the overlay and clears the preference, so the guide appears
                    // only until the user first dismisses it.
                    mWindowLayout.removeView(relativeLayout);

                    AppContents.getPreferences().setGuideInteraAddFlg(false);
                }
            });

        }
    }

    // 拍照、相册和视频选择的回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera wrote the photo to the file chosen in showImageDialog, so that path is added
        // as it is, without re-encoding.
        if (CAMERA == requestCode && RESULT_OK == resultCode) {
            mPhotoList.add(picFile.getPath());
            mGridview.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            isImage = true;
        }
        if (ALBUM == requestCode && RESULT_OK == resultCode) {
            // Gallery results are turned into a file path: a file URI gives its path directly, and
            // a content URI is resolved through the MediaStore DATA column.
            Uri originalUri = data.getData();
            String uuid = UUID.randomUUID().toString();
            String imgPath = null;
            if ("file".equals(originalUri.getScheme())) {
                imgPath = originalUri.getPath();
            } else if ("content".equals(originalUri.getScheme())) {
                Cursor cursor = getContentResolver().query(originalUri, null, null, null, null);
                if (cursor.moveToFirst()) {
                    int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);

                    imgPath = cursor.getString(idx);
                }
                cursor.close();
            }
            if (imgPath != null) {
                // The picked image is re-encoded into TEMP_PATH under a random UUID name. The
                // original stays untouched, and the temp copy is the one later zipped.
                File picFile = new File(Settings.TEMP_PATH, uuid + PHOTO_TEMP_FILE);
                copy2File(new File(imgPath), picFile);
                mPhotoList.add(picFile.getPath());
                mGridview.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                isImage = true;
            }

        }
        // Video results are resolved the same way as album images. The SIZE column is read only
        // for content URIs, so a file URI leaves size at 0 and passes the limit.
        if (VIDEO == requestCode && RESULT_OK == resultCode) {
            Uri originalUri = data.getData();
            String filePath = null;
            int size = 0;
            if ("file".equals(originalUri.getScheme())) {
                filePath = originalUri.getPath();

            } else if ("content".equals(originalUri.getScheme())) {
                Cursor cursor = getContentResolver().query(originalUri, null, null, null, null);
                if (cursor.moveToFirst()) {
                    int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);

                    filePath = cursor.getString(idx);
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
                    String containSize = cursor.getString(index);
                    // Bytes are converted to whole megabytes, rounded up by adding 1. For example,
                    // 5,000,000 bytes gives 5000000/1024/1024 = 4, plus 1 = 5, which is under the
                    // 300 limit.
                    size = (int) (Long.parseLong(containSize) / 1024 / 1024 + 1);
                }
                cursor.close();

            }
            if (size <= 300) {
                if (filePath != null) {
                    videoPath = filePath;
                    isVideo = true;
                    loadVideoRe.setVisibility(View.VISIBLE);
                    // A single frame of the video is taken through MediaMetadataRetriever and used
                    // as the thumbnail in loadVideo.
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(videoPath);
                    Bitmap bitmap = mmr.getFrameAtTime();
                    try {
                        mmr.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    loadVideo.setImageBitmap(bitmap);
                }
            } else {
                Toast.makeText(this, "请上传300M以内的视频文件!", Toast.LENGTH_SHORT).show();
            }

        }

        // Result from ImageViewPagerActivity, started with request code 5. Result code 5 means the
        // user deleted the image at the returned mPosition, which is removed from mPhotoList.
        if (requestCode == 5 && resultCode == 5) {
            int pos = data.getIntExtra("mPosition", 0);
            mPhotoList.remove(pos);
            adapter.notifyDataSetChanged();
            // Once the last photo is removed, both attachment flags are cleared and the grid is
            // hidden, so either kind can be chosen again.
            if (mPhotoList.size() == 0) {
                isVideo = false;
                isImage = false;
                mGridview.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 适配器
     */
    private class ViewHolder {
        ImageView publishPic;
    }

    // 定义photo列表适配器
    private class ImageAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ImageAdapter(Context c) {
            inflater = LayoutInflater.from(c);
        }

        public int getCount() {
            return mPhotoList.size();
        }

        public Object getItem(int position) {
            // The index equal to the list size returns null instead of throwing. getCount never
            // reaches that index, because it returns exactly the list size.
            if (position == mPhotoList.size())
                return null;
            else
                return mPhotoList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Inflated cells are reused through the ViewHolder tag. Only newly inflated cells get
            // their size set, to the same quarter-width square as the video thumbnail.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.publish_photo_item, null);
                holder = new ViewHolder();
                holder.publishPic = convertView.findViewById(R.id.imageView1);
                holder.publishPic.getLayoutParams().width = (screenWidth - DensityUtils.dp2px(
                        InteractiveActivity.this, 10) * 4) / 4;
                holder.publishPic.getLayoutParams().height = (screenWidth - DensityUtils.dp2px(
                        InteractiveActivity.this, 10) * 4) / 4;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // When the file at a path no longer exists, the cell shows the add-picture drawable
            // instead of a decoded thumbnail.
            File pic = new File(mPhotoList.get(position));
            if (pic.exists()) {
                // Thumbnails are decoded at a 48 dp target size rather than full resolution.
                Bitmap bm = BitmapUtils.getBitmapFromFile(new File(mPhotoList.get(position)),
                        DensityUtils.dp2px(InteractiveActivity.this, 48), DensityUtils.dp2px(InteractiveActivity.this, 48));
                holder.publishPic.setImageBitmap(bm);
            } else {
                holder.publishPic.setBackgroundResource(R.drawable.interactive_add_pic);
            }

            // Passes the path and position, and the position comes back as mPosition when the
            // viewer reports a deletion.
            holder.publishPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(InteractiveActivity.this, ImageViewPagerActivity.class);
                    intent.putExtra("imgPath", mPhotoList.get(position));
                    intent.putExtra("mPosition", position);

                    startActivityForResult(intent, 5);
                }
            });

            return convertView;
        }
    }

    /* 判断是否为手机格式 */
    public static boolean isCellphone(String str) {
        // Matches 11 digits exactly: a 1, then one of 3, 5, 7 or 8, then nine more digits. For
        // example, 13812345678 matches, while 12812345678 or a 10-digit number does not.
        Pattern pattern = Pattern.compile("[1][3578]\\d{9}");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    // 触摸时隐藏软键盘
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // On touch-down, hides the soft keyboard from whichever view has focus, so tapping outside
        // a field closes it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(InteractiveActivity.this.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    // 删除SD卡中的图片
    private void clearPhoto() {
        // Deletes only the zip file at RESERVE_PATH plus ".zip". Image files in TEMP_PATH are left
        // as they are.
        File picFile = new File(Settings.RESERVE_PATH + ".zip");
        picFile.delete();
    }

    /**
     * 压缩本次提交的图片
     * 
     * @param srcFileString
     *            要压缩的文件或文件夹
     * @param zipFileString
     *            压缩完成的zip路径
     * @param _uuid
     *            本次提交的图片UUID
     * @throws Exception
     */
    public void zip(String srcFileString, String zipFileString, String _uuid) throws Exception {
        // Wraps the source path in a File and hands off to the private overload. The zip entries
        // come from the database rows for _uuid.
        zip(zipFileString, new File(srcFileString), _uuid);
    }

    /**
     * 压缩文件
     * 
     * @param zipFileString
     *            压缩后的zip文件路径
     * @param inputFile
     *            需要压缩的文件或文件夹
     * @throws Exception
     */
    private void zip(String zipFileString, File inputFile, String _uuid) throws Exception {
        // The entries come from the NewsPhoto rows saved under _uuid, not from walking inputFile,
        // so only this submission's photos go into the archive. The stream is closed in finally
        // even if a file fails.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFileString));
        NewsPhotoDao newsPhotoDao = new NewsPhotoDao(getHelper());
        List<NewsPhoto> list = newsPhotoDao.queryForEq("PhotoUid", _uuid);
        try {
            for (NewsPhoto t : list) {
                File inFile = new File(t.getImageSrc());
                // Each entry is named only by the file's own name, so the archive is flat. Two
                // photos with the same name would clash, but album copies use UUID names and
                // camera shots use timestamp names.
                zipFile(inFile, out, inFile.getName());
            }
        } finally {
            out.close();
        }
    }

    private void zip(ZipOutputStream out, File f, String base) throws Exception {
        if (f.isDirectory()) {
            File[] fl = f.listFiles();
            out.putNextEntry(new ZipEntry(base + "/"));
            base = base.length() == 0 ? "" : base + "/";
            for (int i = 0; i < fl.length; i++) {
                zip(out, fl[i], base + fl[i].getName());
            }
        } else {
            out.putNextEntry(new ZipEntry(base));
            FileInputStream in = new FileInputStream(f);
            int b;
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            in.close();
        }
    }

    /**
     * 压缩单个文件
     * 
     * @param resFile
     *            需要压缩的文件（夹）
     * @param zipout
     *            压缩的目的文件
     * @param rootpath
     *            相对压缩文件的路径
     * @throws FileNotFoundException
     *             找不到文件时抛出
     * @throws IOException
     *             当压缩过程出错时抛出
     */
    private static void zipFile(File resFile, ZipOutputStream zipout, String rootpath) throws FileNotFoundException,
            IOException {
        // Directories are walked recursively, building the entry path from the parent's path.
        // Plain files become one entry each.
        if (resFile.isDirectory()) {
            rootpath = rootpath + (rootpath.trim().length() == 0 ? "" : File.separator);
            rootpath = new String(rootpath.getBytes("8859_1"), "GB2312");
            File[] fileList = resFile.listFiles();
            for (File file : fileList) {
                zipFile(file, zipout, rootpath + file.getName());
            }
        } else {
            // Copies the file into the current entry through a 1 MB buffer, writing only the bytes
            // read in each pass.
            int size = 1024 * 1024;
            byte[] buffer = new byte[size];
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(resFile), size);
            try {
                zipout.putNextEntry(new ZipEntry(rootpath));
                int realLength;
                while ((realLength = in.read(buffer)) != -1) {
                    zipout.write(buffer, 0, realLength);
                }
            } finally {
                in.close();
            }
            zipout.flush();
            // Each entry is closed before the next file starts its own with putNextEntry.
            zipout.closeEntry();
        }
    }

    /**
     * Compress the source image and write it to the destination file.
     */
    public boolean copy2File(File srcFile, File destFile) {
        // Returns false when the source does not exist or writing throws. The destination gets the
        // JPEG bytes from imageZoom, not a byte-for-byte copy.
        boolean result = false;
        if (srcFile.exists()) {
            BufferedOutputStream bos = null;
            try {
                // Creates TEMP_PATH and any missing parents, so the first pick works even on a
                // fresh install.
                destFile.getParentFile().mkdirs();
                destFile.createNewFile();
                bos = new BufferedOutputStream(new FileOutputStream(destFile));
                byte[] b = imageZoom(srcFile);
                if (b != null) {
                    bos.write(b);
                }
                bos.flush();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /***
     * 图片的缩放方法
     * 
     * @param bm
     *            ：源图片资源
     * @param newWidth
     *            ：缩放后宽度
     * @param newHeight
     *            ：缩放后高度
     * @return
     */
    public Bitmap zoomImage(Bitmap bm, double newWidth, double newHeight) {
        // 获取这个图片的宽和高
        float width = bm.getWidth();
        float height = bm.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleWidth = ((float) newWidth) / width;
        // Scale factors are taken per axis from the requested size. For example, 2000x1500 to
        // 1000x750 gives 0.5 on both axes.
        float scaleHeight = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        // createBitmap applies the scaling matrix with filtering, and returns a new bitmap while
        // bm is left as it is.
        Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, (int) width, (int) height, matrix, true);
        return bitmap;
    }

    private byte[] imageZoom(File _file) {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Decodes at full size first, with zoomBitmapFile retrying at a coarser sample size if
        // memory runs out.
        Bitmap bitmap = zoomBitmapFile(_file.getPath(), null);
        // File size in KB, computed with integer division before it becomes a double. A
        // 600,000-byte file gives 585.
        double size = _file.length() / 1024;
        if (size > 150) {
            // Files over 150 KB are shrunk. Dividing each side by the square root of size/150 cuts
            // the pixel area by that ratio: at 600 KB the ratio is 4, so each side is halved.
            double i = size / 150;
            try {
                Bitmap refBitmap = zoomImage(bitmap, bitmap.getWidth() / Math.sqrt(i), bitmap.getHeight()
                        / Math.sqrt(i));
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                // Re-encoded as JPEG at quality 70, and the scaled bitmap is recycled to free its
                // pixel memory.
                refBitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                if (refBitmap != null) {
                    refBitmap.recycle();
                }
                return baos.toByteArray();
            } catch (OutOfMemoryError e) {
            }
        }
        // For files of 150 KB or less, and when scaling ran out of memory, the decoded bitmap is
        // compressed as it is at quality 70.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);

        if (bitmap != null) {
            bitmap.recycle();
        }
        return baos.toByteArray();
    }

    private Bitmap zoomBitmapFile(String bmpFile, BitmapFactory.Options opts) {
        FileInputStream f = null;
        Bitmap bitmap = null;
        // With no options given, a missing file returns null, and decoding starts at full
        // resolution (inSampleSize 1).
        if (opts == null) {
            if (bmpFile == null || !new File(bmpFile).exists()) {
                return null;
            }
            opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
        }
        // 内存不足时加大采样率重试一次
        for (int i = 0; i < 2; i++) {
            // At most two attempts are made. An OutOfMemoryError doubles inSampleSize, for example
            // from 1 to 2, which decodes a quarter of the pixels on the retry.
            try {
                f = new FileInputStream(bmpFile);
                bitmap = BitmapFactory.decodeStream(f, null, opts);
                try {
                    f.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                opts.inSampleSize *= 2;
                try {
                    f.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                // A missing file ends the loop, and null is returned.
                break;
            }
        }
        return bitmap;
    }

    private void showImageDialog() {

        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);

        View view = getLayoutInflater().inflate(R.layout.dialog_upimage, null);

        TextView upimgTitle = view.findViewById(R.id.upimg_title);
        upimgTitle.setText("照片选择");
        dialog.setContentView(view);

        Window dialogWindow = dialog.getWindow();

        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.BOTTOM);

        dialog.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each shot gets a timestamp-named file in TEMP_PATH, passed as EXTRA_OUTPUT so
                // the camera writes the full image there.
                if (mPictureNumber < 6) {
                    mUuid = UUID.randomUUID().toString();

                    final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    picFile = new File(Settings.TEMP_PATH, System.currentTimeMillis() + PHOTO_TEMP_FILE);
                    mImageCaptureUri = Uri.fromFile(picFile);

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                    startActivityForResult(intent, CAMERA);
                } else {
                    Toast.makeText(InteractiveActivity.this, R.string.max_photo_numbers, Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the gallery through MediaStore. The chosen item comes back as a URI and is
                // resolved under request code ALBUM.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, ALBUM);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Refuses video while any photo is attached, which mirrors the check in
                // addPhotographListener.
                if (isImage) {
                    Toast.makeText(InteractiveActivity.this, "不能同时上传图片和视频", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_PICK);
                    intent.setData(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, VIDEO);
                    dialog.dismiss();
                }
            }
        });

        dialog.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void showDialog() {
        // Offers two actions for the chosen video: warn_sure plays it, and warn_cell discards it.
        videoDialog = new Dialog(this, R.style.dia);
        videoDialog.setContentView(R.layout.show_video_delete);
        videoDialog.setCancelable(true);
        videoDialog.show();
        Button cancel = videoDialog.findViewById(R.id.warn_cell);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discarding the video resets mPhotoList and both flags, and hides the thumbnail,
                // so photos or a new video can be chosen.
                videoDialog.dismiss();
                mPhotoList.clear();
                adapter.notifyDataSetChanged();
                isVideo = false;
                isImage = false;
                videoPath = null;
                loadVideoRe.setVisibility(View.GONE);
            }
        });

        Button sure = videoDialog.findViewById(R.id.warn_sure);
        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent in = new Intent(Intent.ACTION_VIEW);
                in.setDataAndType(Uri.fromFile(new File(videoPath)), "video/*");
                startActivity(in);
                videoDialog.dismiss();

            }
        });

    }

    /**
     * First step of a video submission. It fetches an upload token in the background and starts
     * the upload to Qiniu when the server accepts the request.
     */
    private class GetQiniuTokenTask extends AsyncTask<URL, Void, GetQiniuTokenResult> {

        private File file;

        public GetQiniuTokenTask(File file) {
            super();
            this.file = file;
        }

        @Override
        protected GetQiniuTokenResult doInBackground(URL... params) {
            JSONAccessor accessor = new JSONAccessor(InteractiveActivity.this, 2);
            int newsPaperGroupId = 1247;
            // The current session id is sent as the Token parameter, so this needs the logged-in
            // state checked in submitListener.
            GetQiniuTokenResult result = accessor.execute("http://cms.example//api/Article/GetQiniuInfo?"
                    + "NewsPaperGroupId=" + newsPaperGroupId + "&Token="
                    + AppContents.getUserInfo().getSessionId(), null, GetQiniuTokenResult.class);
            return result;
        }

        @Override
        protected void onPostExecute(GetQiniuTokenResult result) {
            super.onPostExecute(result);
            if (result != null) {

                // Any failure, whether a null response or a false result flag, dismisses the
                // loading dialog and shows a message, which ends the submission.
                if (result.isResult()) {
                    String token = result.getToken();
                    // The storage key joins the user's phone number, a fixed segment and a
                    // 17-digit millisecond timestamp from getCurrentTime, ending in .mp4. It is
                    // kept in qiniuKey for the form request.
                    qiniuKey = AppContents.getUserInfo().getTel() + ".1247." + getCurrentTime() + ".mp4";
                    upLoadFileToQiniu(file, qiniuKey, token);
                } else {
                    dialogLoad.dismiss();
                    Toast.makeText(InteractiveActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                dialogLoad.dismiss();
                Toast.makeText(InteractiveActivity.this, R.string.submit_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class GetInteractiveContentTask extends AsyncTask<Integer, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Integer... params) {

            // A new UUID on every run, so repeated submits never share photo rows or a zip.
            mSubmitUuid = UUID.randomUUID().toString();

            // Saves each non-null photo path under this submission's UUID. zip() reads these rows
            // back, so they must exist before the archive is built.
            if (mPhotoList != null) {
                NewsPhotoDao newsPhotoDao = null;
                try {
                    newsPhotoDao = new NewsPhotoDao(getHelper());
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
                for (int i = 0; i < mPhotoList.size(); i++) {
                    if (mPhotoList.get(i) != null) {

                        NewsPhoto newsPhoto = new NewsPhoto();
                        newsPhoto.setPhotoUid(mSubmitUuid);
                        newsPhoto.setImageSrc(mPhotoList.get(i));

                        // 保存本次提交的图片记录
                        try {
                            newsPhotoDao.createOrUpdate(newsPhoto);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Form text is read here, inside doInBackground, and reused for both the request and
            // the local cache.
            String description = String.valueOf(mInputContent.getText());
            String title = String.valueOf(mInputTopic.getText());
            String phoneNumbers = String.valueOf(mInputPhoneNumbers.getText());
            String inputName = String.valueOf(mInputName.getText());

            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = sDateFormat.format(new Date());

            ApplyParam submitParam = new ApplyParam();
            submitParam.setNid("1247");
            submitParam.setUserName(inputName);
            submitParam.setTel(phoneNumbers);
            submitParam.setSubject(title);
            submitParam.setDetail(description);
            submitParam.setUid(String.valueOf(AppContents.getUserInfo().getUserId()));
            // A video submission has no zip file and sends the Qiniu key. Photos are zipped only
            // when TEMP_PATH exists and holds files and mPhotoList is not empty.
            if (isVideo) {
                submitParam.setZipFile(null);
                submitParam.setQiniuFileKey(qiniuKey);
            } else if (new File(Settings.TEMP_PATH).exists()
                    && new File(Settings.TEMP_PATH).listFiles().length > 0
                    && (mPhotoList != null && mPhotoList.size() > 0)) {

                // A zip failure returns false at once, so the form is not posted without its
                // images.
                try {
                    zip(Settings.TEMP_PATH, Settings.TEMP_PATH + ".zip", mSubmitUuid);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

                // The archive sits next to the temp folder, at TEMP_PATH plus ".zip".
                submitParam.setZipFile(new File(Settings.TEMP_PATH + ".zip"));
                submitParam.setQiniuFileKey("");
            }

            JSONAccessor jsonAccessor = new JSONAccessor(InteractiveActivity.this, 3);
            ApplyResult result = jsonAccessor.execute("http://cms.example//api/Article/ApplyArticle",
                    submitParam, ApplyResult.class);
            // A non-null response counts as success, whatever its content. The submission is then
            // cached locally under mSubmitUuid with its title, content and a local timestamp.
            if (result != null) {
                try {
                    // 把已提交的内容添加到数据库缓存
                    DisposeNewsDao disposeNewsDao = new DisposeNewsDao(getHelper());

                    DisposeNewsContent disposeNewsContent = new DisposeNewsContent();
                    disposeNewsContent.setContent(description);
                    disposeNewsContent.setTitle(title);
                    disposeNewsContent.setId(mSubmitUuid);
                    disposeNewsContent.setPublishDateTime(date);
                    disposeNewsDao.createOrUpdate(disposeNewsContent);

                } catch (SQLException e) {
                    e.printStackTrace();
                }

                LogHelper.i("apply", "," + result.getMessage());

                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // On success, the form and all attachment state are cleared before the activity
            // closes. On failure, the form is kept so the user can retry.
            if (result) {
                dialogLoad.dismiss();
                mInputPhoneNumbers.setText("");
                mInputName.setText("");
                Toast.makeText(InteractiveActivity.this, R.string.submit_success, Toast.LENGTH_SHORT).show();
                mInputTopic.setText("");
                mInputContent.setText("");
                mDeleteFlag = 0;
                mPictureNumber = 0;
                mEditFlag = 0;
                mPictureNumbers = 0;
                mJsonDataListPhotoDraft = null;
                mPhotoCount = 0;
                mUploadFilePath.clear();

                mPhotoList.clear();
                adapter.notifyDataSetChanged();
                finish();

                isVideo = false;
                isImage = false;

            } else {
                Toast.makeText(InteractiveActivity.this, R.string.submit_failed, Toast.LENGTH_SHORT).show();

                mJsonDataListPhotoDraft = null;
                dialogLoad.dismiss();
            }
        }
    }

    /**
     * Uploads the file under the given key and token. Progress goes to the loading dialog's text,
     * and the result goes to handler.
     */
    public void upLoadFileToQiniu(File file, String key, String token) {
        UploadManager uploadManager = new UploadManager();
        uploadManager.put(file, key, token, handler, new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                LogHelper.i("qiniu", key + ": " + percent);
                // Qiniu reports progress as a fraction from 0 to 1. For example, 0.437 becomes 43
                // and is shown as "43%".
                int p = (int) (percent * 100);
                uploadPercentText.setText(p + "%");
            }
        }, null));

    }

    private String getCurrentTime() {
        // Millisecond precision keeps storage keys from the same user apart unless two uploads
        // start in the same millisecond.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return formatter.format(new Date());
    }

    UpCompletionHandler handler = new UpCompletionHandler() {
        @Override
        public void complete(String key, ResponseInfo info, JSONObject res) {
            LogHelper.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
            // A 200 status means the video is stored, so the form is now sent with qiniuKey. Any
            // other status shows the error text and ends the submission.
            if (info.statusCode == 200) {
                new GetInteractiveContentTask().execute();
            } else {
                dialogLoad.dismiss();
                Toast.makeText(InteractiveActivity.this, info.error, Toast.LENGTH_SHORT).show();
            }

        }
    };

    private class GetInteractiveInfosTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            StaticAccessor accessor = new StaticAccessor(InteractiveActivity.this);
            StringBuilder url = new StringBuilder();
            url.append("http://files.example:9008");
            url.append("/UserData/");
            url.append(1247);
            url.append("/Site.xml");
            NewsSite interactiveInfo = accessor.execute(url.toString(), null, NewsSite.class);
            if (interactiveInfo != null) {
                mFileServiceUrl = interactiveInfo.getFileServiceUrl();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

}
