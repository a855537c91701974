/*
 * Lets the user collect up to nine images from the camera or gallery through TakePhoto, shows them
 * in a four-column grid, and uploads copies of them. onCreate reads the upload parameters from the
 * intent and then calls initViews. Buttons in the popup start a capture or a pick, and takeSuccess
 * passes the result to addImages, which appends the images, removes duplicates and refreshes the
 * grid. The send button runs submit, which checks the network and app flags before calling
 * uploadImages. uploadImages copies the files into a cache folder and uploads them on a background
 * thread, and the handler then returns the list to the caller if the server reports success.
 * selectedImages is the same list object the adapter displays.
 */
package com.zentadex.xmgjj.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;
import com.zentadex.xmgjj.personal.MyApplication;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.ribbon.WifiDialog;
import com.zentadex.xmgjj.utils.MyAppUtils;
import com.zentadex.xmgjj.utils.FileUtil;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.LoadingDialog;
import com.zentadex.xmgjj.utils.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多图片选择并上传
 */
public class SelectingActivity extends TakePhotoActivity implements View.OnClickListener {
	/**
	 * Created in onCreate before initViews, because initViews needs getAppDirName to build
	 * uploadDir.
	 */
	private MyAppUtils appUtils;
	//选择图片列表
	private ArrayList<TImage> selectedImages = new ArrayList<>();
	private ImageView addImageView; // 添加按钮界面
	private View anchorView;
	private ImageAdapter imageAdapter;
	private PopupWindow popupWindow = null;
	private LoadingDialog loadingDialog;
	/**
	 * Used only from the background thread started in uploadImages.
	 */
	private NetworkClient uploader = new NetworkClient();

	/**
	 * Tags upload-result messages. The handler acts only on messages carrying this value.
	 */
	private final  int uploadWhat = 4545;
	 
	/**
	 * Built in initViews from the external storage root, the app directory name and fileType. It
	 * is created before copying and deleted once the upload result arrives.
	 */
	private String uploadDir;
	//上传参数
	private String uniqueNo;
	private String fileType;
	private String imgTypeNo;
	
	
	/**
	 * Requires appUtils and fileType to be set first, so onCreate must call it last.
	 */
	private void initViews(){
		 //上传缓存目录
		uploadDir = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+
			 					appUtils.getAppDirName()+File.separator+fileType;
		 
		 loadingDialog = new LoadingDialog(SelectingActivity.this, "正在上传,请稍等...");
		 
		findViewById(R.id.main_photo_clear_btn).setOnClickListener(this);
		findViewById(R.id.main_photo_send_btn).setOnClickListener(this);
		findViewById(R.id.draw_residence_out_exit).setOnClickListener(this);
		findViewById(R.id.adds).setOnClickListener(this);

		addImageView = (ImageView) findViewById(R.id.adds);
		// The popup holds the camera, gallery and cancel buttons, and all three route to onClick.
		popupWindow = new PopupWindow(SelectingActivity.this);

		anchorView = getWindow().getDecorView();
		View view = getLayoutInflater().inflate(R.layout.item_popupwindows_photo, null);// 扩展菜单视图
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);					  // 设置外部WIDTH
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);					  // 设置外部HEIGHT
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);// ture时 ,背景按键无法使用
		popupWindow.setOutsideTouchable(true);

		popupWindow.setContentView(view);// 把扩展菜单视图添加到PopupWindow中

		// 设置拍照的按钮监听器
		Button cameraButton = (Button) view.findViewById(R.id.pop_camera_btn);
		Button chooseButton = (Button) view.findViewById(R.id.pop_choose_btn);
		Button cancelButton = (Button) view.findViewById(R.id.pop_cancel_btn);
		cameraButton.setOnClickListener(this);
		chooseButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.id_recyclerview_gridview);
		// Four thumbnails per row.
		recyclerView.setLayoutManager(new GridLayoutManager(SelectingActivity.this, 4));
		imageAdapter = new ImageAdapter(SelectingActivity.this, selectedImages);
		recyclerView.setAdapter(imageAdapter);
		imageAdapter.setOnItemClickListener(new ImageAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, final int position) {
				AlertDialog.Builder builder=new AlertDialog.Builder(SelectingActivity.this);
				// The positive button is labelled cancel and only dismisses. The negative button
				// is labelled confirm and deletes.
				builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Removal shifts later items left. notifyDataSetChanged rebinds every
						// item, so click listeners pick up the new positions.
						selectedImages.remove(position);
						imageAdapter.notifyDataSetChanged();
					}
				});

				builder.setMessage("是否删除该图片");
				builder.show();
			}
		});
	}

	/**
	 * Applies a default options object with nothing changed. It is called before every capture and
	 * gallery pick.
	 */
	private void configureTakePhoto(TakePhoto takePhoto) {
		TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        TakePhotoOptions options = builder.create();
        takePhoto.setTakePhotoOptions(options);
    }



	
	/**
	 * Called from takeSuccess with the images just captured or picked.
	 */
	private void addImages(ArrayList<TImage> images) {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		
		selectedImages.addAll(images);
		
		// The add button stays hidden only when the list is still empty after appending.
		if(selectedImages.size()<1){
			addImageView.setVisibility(View.GONE);
		}else{
			addImageView.setVisibility(View.VISIBLE);
		}
		// Runs after appending, so picking a file that is already selected leaves one entry.
		removeDuplicates();
		
	   
		imageAdapter.notifyDataSetChanged(); //刷新图片数据
		 
	}

	//检查网络环境后上传图片
	private void submit() {
		// Refuses to upload with nothing selected.
		if(selectedImages.size()<1){
			Toast.makeText(SelectingActivity.this, "请选择材料", Toast.LENGTH_SHORT).show();
			return;
	    }
		
		// Off Wi-Fi, the outcome depends on MyApplication's static flags. On Wi-Fi the upload
		// starts at once.
		if(!NetworkUtil.isWifiConnected(this)){
			  
			  if(MyApplication.initialized){
				  Toast.makeText(SelectingActivity.this, "建议在WIFI环境下使用", Toast.LENGTH_SHORT).show();
			  }
			  // When initialized is set, only the warning toast and WifiDialog appear, and no
			  // upload starts here.
			  if(MyApplication.initialized){
				  //提示对话框
				  new WifiDialog(this).showDialog();
			  }else{
				  // Otherwise isSyncing and isLoggedIn are checked independently. The isLoggedIn
				  // branch clears itself and sets initialized, so a later submit goes to the
				  // dialog path.
				  if( MyApplication.isSyncing){
					  uploadImages();
				  } if(MyApplication.isLoggedIn){
					  MyApplication.isLoggedIn = false;
					  MyApplication.initialized = true;
					  uploadImages();
				  }
				  
				  // isUpdating only shows a toast and starts no upload.
				  if(MyApplication.isUpdating){
					 Toast.makeText(SelectingActivity.this, "您禁止使用流量上传,重新启动重置", Toast.LENGTH_SHORT).show();
				  }
			  }
		}else{
			   uploadImages();
		}
    }
	  
	/**
	 * Called before every capture and pick, together with configureTakePhoto.
	 */
	private void disableCompress(TakePhoto takePhoto) {
		takePhoto.onEnableCompress(null, false);
	}
	
	@Override
	public void takeCancel() {
		super.takeCancel();
		 
	}

	@Override
	public void takeFail(TResult result, String msg) {
		super.takeFail(result, msg);
		 
	}

	@Override
	public void takeSuccess(TResult result) {
		super.takeSuccess(result);
		addImages(result.getImages());
	}
	
	//上传结果
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case uploadWhat:
				// The cached copies are removed before the response is parsed, whatever the
				// outcome.
				FileUtil.canDeleteDir(new File(uploadDir));
				loadingDialog.dismiss();
				String result = msg.obj.toString();
				try{
					JSONObject json = new JSONObject(result);
					// On resCode "000", the selected list goes back under "data" with result code
					// 2. The caller's "position" extra is echoed back, defaulting to 0.
					if(json.optString("resCode").equals("000")){
						Intent intent = new Intent();
						int pos = getIntent().getIntExtra("position", 0);
						intent.putExtra("data", selectedImages);
						intent.putExtra("position", pos);
						setResult(2, intent);
	                    finish();
					}else{
						Toast.makeText(SelectingActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
					}
				}catch(JSONException e){
					Toast.makeText(SelectingActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Each copy is named fileType_imgTypeNo_originalName. For example, fileType "A", imgTypeNo "3"
	 * and original IMG1.jpg give uploadDir/A_3_IMG1.jpg.
	 */
	private void uploadImages() {
		int size = selectedImages.size();	
		FileUtil.createDir(uploadDir); //创建文件夹后在进行下一步				
		final List<File> files = new ArrayList<File>();
		for (int i = 0; i < size; i++) {
			try {			 
             	//  拷贝文件
			    String file = selectedImages.get(i).getOriginalPath();
				String filePic = uploadDir + File.separator+fileType+"_"+imgTypeNo+"_"+new File(file).getName();
				FileUtil.copyFile(file, filePic, false);
   
				//加入队列
				files.add(new File(filePic));
				
			} catch (Exception e) { 
				// A failed copy is only logged. The remaining files are still queued and uploaded.
				e.printStackTrace();
			}
		}

		// Shown on the main thread before the worker starts, and dismissed by the handler.
		loadingDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The blocking network call runs off the main thread. Its string result is handed
				// back through the handler.
				String result = uploader.upload(files, uniqueNo, fileType);
				Log.e("上传结果:", result);
				Message msg = new Message();
				msg.what = uploadWhat;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * 去除重复图片
	 */
	private void removeDuplicates(){
		//去除重复图片
		for (int i = 0; i < selectedImages.size(); i++) {
			for(int j = selectedImages.size()-1; j > i; j--){
				if(selectedImages.get(i).getOriginalPath().equals(selectedImages.get(j).getOriginalPath())){
					selectedImages.remove(j);
				}
			}
		}
	}
	
	

	@Override
	public void onClick(View v) {
	    // Handles the screen buttons and the popup buttons alike.
	    switch (v.getId()) {
		case R.id.adds:
			popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
			break;	
		case R.id.main_photo_clear_btn:
			//清空所有选择的图片
		    if(selectedImages.size()<1){
		    	Toast.makeText(SelectingActivity.this, "请先上传选择图片！", Toast.LENGTH_SHORT).show(); 
		    	return;
		    }
		    
		    selectedImages.clear();
			imageAdapter.notifyDataSetChanged();
			break;
		case R.id.main_photo_send_btn:
			//上传图片
			submit();
			break;
		case R.id.draw_residence_out_exit:
			//退出操作
			onBackPressed();
			break;
		case R.id.pop_camera_btn: // 拍照
			// More than eight selected means nine are already present, the maximum.
			if (selectedImages.size() > 8) {
				Toast.makeText(SelectingActivity.this, "请先删除图片！", Toast.LENGTH_SHORT).show();
				break;
			}
			 
			// Each capture gets a new file named by the current time in milliseconds under temp on
			// external storage. The folder is created if missing.
			File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis()+".jpg");
			if (!file.getParentFile().exists())
				file.getParentFile().mkdirs();
			Uri imageUri = Uri.fromFile(file);
			disableCompress(getTakePhoto());
			configureTakePhoto(getTakePhoto());
			// The captured image arrives later through takeSuccess.
			getTakePhoto().onPickFromCapture(imageUri); 
			
			break;
		case R.id.pop_choose_btn: // 照片
			int count = selectedImages.size();
			if (count > 8) {
				Toast.makeText(this, "最多可以上传9张图片", Toast.LENGTH_SHORT).show();
				break;
			}

			disableCompress(getTakePhoto());
			configureTakePhoto(getTakePhoto());

			// Limits the picker to the remaining slots. For example, six selected allows three
			// more.
			getTakePhoto().onPickMultiple(9 - count);
			break;
		case R.id.pop_cancel_btn: // 取消
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}

			break;
		}
	}
	
	 
	/**
	 * The intent extras must be read before initViews, because uploadDir uses fileType. imgTypeNo
	 * comes from the key "imgTypeNo2".
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_selectimg_photo2);
	
	appUtils = new MyAppUtils(this);
	//上传参数:
	uniqueNo = getIntent().getStringExtra("uniqueNo");
	fileType = getIntent().getStringExtra("fileType");
	imgTypeNo= getIntent().getStringExtra("imgTypeNo2");
	 
    initViews();
	}
	
	/**
	 * Displays the activity's own list object, so it sees every change once notified. Each
	 * thumbnail is loaded with Glide from the image's original path.
	 */
	static class ImageAdapter extends RecyclerView.Adapter {
		private LayoutInflater inflater;
		private ArrayList<TImage> images;
		private OnItemClickListener itemClickListener;
		private Context context;

		ImageAdapter(Context context, ArrayList<TImage> images) {
			inflater = LayoutInflater.from(context);
			this.images = images;
			this.context=context;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindImage((ImageViewHolder) holder, position);
		}

		@Override
		public int getItemCount() {
			return images.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			return createImageHolder(viewGroup, i);
		}
		
		/**
		 * 设置Item点击监听
		 *
		 * @param listener
		 */
		void setOnItemClickListener(OnItemClickListener listener) {
			this.itemClickListener = listener;
		}
		
         /**
          * A click listener is attached only if one was set before binding. The position is
          * captured at bind time.
          */
         public void bindImage(final ImageViewHolder holder, final int position) {
        	 Glide.with(context).load(new File(images.get(position).getOriginalPath())).into(holder.imageView);
			 if (itemClickListener != null) {
			 holder.itemView.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 itemClickListener.onItemClick(holder.itemView, position);
				 }
			 });
        	}
		}
		
		/**
		 * Inflates the grid item layout and caches its ImageView in the holder so bindImage needs
		 * no lookup.
		 */
		public ImageViewHolder createImageHolder(ViewGroup viewGroup, int i) {
			View convertView = inflater.inflate(R.layout.item_published_grida, viewGroup, false);
			ImageViewHolder holder = new ImageViewHolder(convertView);
			holder.imageView = (ImageView) convertView.findViewById(R.id.item_grida_image);
			return holder;
		}

		class ImageViewHolder extends RecyclerView.ViewHolder {
			ImageView imageView;

			ImageViewHolder(View view) {
				super(view);
			}
		}

		interface OnItemClickListener {
			void onItemClick(View view, int position);
		}
	}

	/**
	 * Dismisses the popup while the activity's window still exists.
	 */
	@Override
	protected void onDestroy() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		super.onDestroy();
	}

	
}
