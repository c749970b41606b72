package com.dalberio;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.lib.F;
import com.lib.Image_Manager;
import com.lib.Set;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rotates the ad image. Each run waits 8 seconds off the UI thread, picks a random entry from the
 * cached "ads_list", shows it, then starts the next run while the activity lives.
 */
class Ads_fresh  extends AsyncTask <Void,Integer,String> {
	 ImageView adsimg;
	 Context actctx;
	 Set set;
	 Image_Manager ImgM;  
	 String ads_url; 
	 String ads_ph_src;

         JSONObject json=new JSONObject();
         Ads_fresh(ImageView adsimg,Context actctx){
        	 this.adsimg=adsimg;
        	 this.actctx=actctx;
        	 ImgM = new Image_Manager(actctx);
     		 set = new Set(actctx);
         }
         

     	@Override
     	protected String doInBackground(Void... vo) {           		
   
        try {
			// The sleep sets the rotation period. An interrupt is only logged, and the pick goes
			// ahead at once.
			Thread.sleep(8000);
			} catch (InterruptedException e) {
			e.printStackTrace();
		}

                  try {
                	  JSONObject data = new JSONObject(set.get("ads_list", "{}"));
                	  Iterator <String> iter = data.keys();
                	  
                	  int i=0; 
                	  ArrayList<String> iList = new ArrayList<String>();
                	  while(iter.hasNext()){
                		 String key=iter.next();
                		 iList.add(key);
                		 i++;
                	  }
                	  
                	  // i becomes the last valid index: 4 keys give i = 3, and
                	  // Math.round(Math.random() * 3) yields 0 to 3. With no keys, get() throws
                	  // and the catch below logs "Empty ads".
                	  i--;
                	
                	  
                	  if(data!=null){
                		  try{
                			  // pick a random ad from the cached list
                			  JSONObject cell=data.optJSONObject(   iList.get(  (int) Math.round(  (Math.random() * i) )  )    );
                		  	  
                			  if(cell!=null){ads_ph_src=cell.optString("ads_ph_src");
                			  ads_url=cell.optString("ads_url");}
                		  }
                		  catch(Exception e){
                			  F.l("Empty ads");
                		  }
                    	 
                  }
              } catch (JSONException e) {
                      e.printStackTrace();
              }   

                 return "";
     	}
         	@Override
     	protected void onPostExecute(String result) {
                 // The rotation ends with the activity that shows it.
                 if( ((Activity) actctx).isDestroyed() ){
                	 return;
                 }
                 
                 // The click URL is stored as the tag only when the image call returns true. After
                 // a failed load the view keeps the previous ad's tag.
                 if(  ImgM.SetImageFromUrl_with_return( adsimg, actctx.getString( R.string.site_path) +"/"+ ads_ph_src  )  ){
                	 adsimg.setTag(ads_url);
                 } 
  
                 // Each run schedules the next one on the pool, so its wait holds back no other task.
                 new Ads_fresh(adsimg, actctx).executeOnExecutor(THREAD_POOL_EXECUTOR); 
                 
         	}
}
