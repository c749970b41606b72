/*
 * Shows images from URLs in views and caches each download on external storage. The preferences in
 * Set map "ImgPath_" plus the URL to a local file path. A cache hit decodes that file into the
 * view straight away. A miss starts a DownloadTask, which writes the file off the UI thread, then
 * records the path and shows the image. The constructor fills the static context and Set that
 * every method and the task use, so it must run first. Until a download finishes, each further
 * request for the same URL starts another.
 */
package com.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dalberio.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.util.ByteArrayBuffer;

public class Image_Manager {
	public static Context actctx;
	public static Set set;
	public Image_Manager(Context ctx){
		actctx=ctx;
		set=new Set(actctx);
	}
	
	public void SetImageFromSite(View imageview,String url){
		// Prefixes the url with the site_path string resource.
		String s=actctx.getString(R.string.site_path)+url;
		
		
		
		if(s!=""){
			SetImageFromUrl(imageview, s);
		}
	}
	public void SetImageFromUrl(View imageview,String url){
		
		
		// An empty stored path means the URL was never downloaded successfully.
		String file_path_name = set.get("ImgPath_"+url,"");
		F.l("set.get:ImgPath_"+url+","+file_path_name);
		if(file_path_name.equals("")){
	        final String DATE_FORMAT_NOW = "yyyy_MM_dd_HH_mm_ss";
	        Calendar cal = Calendar.getInstance();
	        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
	        // The file name is a timestamp to the second plus a number from 0 to 10000, so two
	        // downloads in the same second seldom share a name.
	        DownloadTask d=new DownloadTask(url,sdf.format(cal.getTime())+Math.round(Math.random()*10000),imageview);
	        d.execute();
			
		}else{
			setImage_by_path(imageview, file_path_name);
		}
	}

	/**
	 * Same steps as SetImageFromUrl.
	 */
	public void SetImageFromUrl_small(View imageview,String url){
		String file_path_name = set.get("ImgPath_"+url,"");
		F.l("set.get:ImgPath_"+url+","+file_path_name);
		if(file_path_name.equals("")){
	        final String DATE_FORMAT_NOW = "yyyy_MM_dd_HH_mm_ss";
	        Calendar cal = Calendar.getInstance();
	        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
	        DownloadTask d=new DownloadTask(url,sdf.format(cal.getTime())+Math.round(Math.random()*10000),imageview);
	        d.execute();
			
		}else{
			setImage_by_path(imageview, file_path_name);
		}
		
		
	}

	/**
	 * True when a cached file was shown at once, false when a download was started instead.
	 */
	public boolean SetImageFromUrl_with_return(View imageview,String url){
		boolean exists;
		
		String file_path_name = set.get("ImgPath_"+url,"");
		
		if(file_path_name.equals("")){
	        final String DATE_FORMAT_NOW = "yyyy_MM_dd_HH_mm_ss";
	        Calendar cal = Calendar.getInstance();
	        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
	        DownloadTask d=new DownloadTask(url,sdf.format(cal.getTime())+Math.round(Math.random()*10000),imageview);
	        d.execute();
	        exists=false;
		}else{
			setImage_by_path(imageview, file_path_name);
			exists=true;
		}
		return exists;
		
	}
	public static void setImage_by_path(View iv,String file){
		
		
		F.l(file);
		
		// The full-size decode is what gets shown; null means the file is missing or unreadable.
		Bitmap bm=BitmapFactory.decodeFile(file);
		BitmapFactory.Options options;
		options= new BitmapFactory.Options();
		options.inSampleSize=3; 
		BitmapFactory.decodeFile(file,options);
		if(bm==null){
			// The dialog appears only when storage is not mounted; it cannot be cancelled, and OK
			// finishes the context, which must be an Activity.
			if (!F.check_sd_available()){
				AlertDialog.Builder builder = new AlertDialog.Builder(actctx);
				builder.setTitle(actctx.getString(R.string.app_name));
				builder.setMessage(actctx.getString(R.string.sd_card_alert));
				builder.setPositiveButton("ok",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						 ((Activity) actctx).finish();
					}
				});
			
				builder.setCancelable(false);
				AlertDialog myAlertDialog = builder.create();
				myAlertDialog.show();
			}

		}else{
			if(iv    instanceof ImageView){
				((ImageView)iv).setImageBitmap(bm);
			}else if(iv    instanceof ImageButton){
				((ImageButton)iv).setImageBitmap(bm);
			}
		}
		
		
	}//set image
	
	public static class DownloadTask extends AsyncTask<Void,Integer,Void>{
		
		String file_path_name;
		String DownloadUrl;
		F helper;
		/**
		 * Leaves url, name and helper unset when storage is not mounted, after showing the closing
		 * dialog.
		 */
		DownloadTask(String DownloadUrl , String file_path_name)
		{
			if (!F.check_sd_available()){
				AlertDialog.Builder builder = new AlertDialog.Builder(actctx);
				builder.setTitle(actctx.getString(R.string.app_name));
				builder.setMessage(actctx.getString(R.string.sd_card_alert));
				builder.setPositiveButton("ok",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						 ((Activity) actctx).finish();
					}
				});
			
				builder.setCancelable(false);
				AlertDialog myAlertDialog = builder.create();
				myAlertDialog.show();
			}else{
				
				this.DownloadUrl=DownloadUrl;
				
				
				this.file_path_name=file_path_name;
				helper=new F(actctx);
			}
			
			
		}

		/**
		 * Performs no storage check and keeps iv so the image can be shown when the download is
		 * done.
		 */
		DownloadTask(String DownloadUrl , String file_path_name,View iv)
		{
			
				
				
				this.DownloadUrl=DownloadUrl;
				
				
				this.file_path_name=file_path_name;
				this.iv=iv;
				helper=new F(actctx);
			
			
			
		}
		View iv;
		
		
		@Override
		protected Void doInBackground(Void... vo) {
			F.l("file="+file_path_name+",url="+DownloadUrl);
			try {
		        URL url = new URL(DownloadUrl);
		        File root = Environment.getExternalStorageDirectory();
		        // Replaces the bare name with the full path of the .jpg file under the app's image
		        // folder; the folders must already exist, or the write fails and the path becomes
		        // null.
		        file_path_name = root+"/"+actctx.getString(R.string.sd_dir)+"/"+actctx.getString(R.string.sd_img_dir)+"/"+file_path_name+".jpg" ;
		        File file = new File(file_path_name);
		        URLConnection ucon = url.openConnection();
		        InputStream is = ucon.getInputStream();
		        BufferedInputStream bis = new BufferedInputStream(is);
		        // The buffer grows beyond 5000 bytes as needed, so the whole body is held in
		        // memory before writing.
		        ByteArrayBuffer baf = new ByteArrayBuffer(5000);
		        int current = 0;
		        while ((current = bis.read()) != -1) {
		            baf.append((byte) current);
		        }
		        bis.close();
		        FileOutputStream fos = new FileOutputStream(file);
		        
		        fos.write(baf.toByteArray());
		        fos.flush();
		        fos.close();				
		        
				
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure clears the path, which onPostExecute treats as "nothing to store".
				file_path_name = null;
			}
			return null;
		}
		@Override
	     protected void onPostExecute(Void  it){
			// Runs on the UI thread after doInBackground. A failed download stores no path, so
			// the next request for the URL downloads it again.
			if(file_path_name == null){
				return;
			}
			set.put("ImgPath_"+DownloadUrl, file_path_name);
			F.l("set.put:ImgPath_"+DownloadUrl+","+file_path_name);
			// iv is null when the two-argument constructor was used, so only the path is stored.
			if(iv!=null){
				if(!file_path_name.equals(null)&&!file_path_name.equals("null")){
					setImage_by_path(iv,file_path_name);
				}
			}
		}
		
	}
}
