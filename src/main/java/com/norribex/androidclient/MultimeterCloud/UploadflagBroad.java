/*
 * Handles upload-progress broadcasts, each of which reports one finished packet. An upload id seen
 * for the first time is registered in the index-aligned static lists of LogdingTD99SData along
 * with its packet total and list row, and its total is added to the overall packSize. Every
 * broadcast then advances that id's counter and the overall counter, rewrites the matching list
 * row with a percentage, and sends message 3 with the overall percentage to the handler h. Message
 * 4 and a toast follow once every counted packet matches the overall total.
 */
package com.norribex.androidclient.MultimeterCloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.norribex.androidclient.Impl.PublicUploadImpl;

import java.util.HashMap;

public class UploadflagBroad extends BroadcastReceiver {
	int packnownum =0;
	String packiD="";
	int packleng =0;
    /**
     * sice is the overall percentage across all registered uploads, truncated to an int.
     */
    public static int sice=0;
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("==========>","接收广播");
		String flage=intent.getStringExtra(PublicUploadImpl.BROAD_FLAG);
			
		// A missing flag or the one excluded flag ends handling before any shared state changes.
		if(flage==null){
			Log.e("=====>","业务标识号为null直接返回");
			return;
		}else if(flage.equals("PLD_MultiMETER_0231"))
			return;
		String getsize="";
		String getnowpack="";
		int ChickItemNum=0;
		try{
			//UPmeterID，UPPackSize相对对应，uuid，packSize是指需要每次上传文件的总大小，ChickItemNum是模板组件list中的索引
			 getsize=intent.getStringExtra(PublicUploadImpl.BROAD_PACKAGESIZE);
			 getnowpack=intent.getStringExtra(PublicUploadImpl.BROAD_MAPID);
			 // A missing row number or size makes Integer.valueOf throw, which is caught below so
			 // the broadcast is dropped.
			 ChickItemNum=Integer.valueOf(intent.getStringExtra(PublicUploadImpl.BROAD_ROWNUM));
			 packleng=Integer.valueOf(getsize);
			 if(getnowpack==null){
				 return;
			 }
		}catch(Exception e){
			Log.e("========>","必要数据有null数据无法处理");
			return;
		}
		try{
			// Only the first broadcast for an id appends to the four parallel lists and adds its
			// total to packSize, which keeps their indexes aligned.
			if(!LogdingTD99SData.UPmeterID.contains(getnowpack)){
				Log.e("================>","MeterID："+getnowpack);
				Log.e("================>","ChickItemNum："+ChickItemNum);

				LogdingTD99SData.UPmeterID.add(getnowpack);
				LogdingTD99SData.UPPackSize.add(packleng);
				LogdingTD99SData.UPPackGrop.add(ChickItemNum);
				LogdingTD99SData.UPNowPacknum.add(0);
				LogdingTD99SData.packSize+=packleng;
		}
		//*****************************************获取当前上传在组件队列中的位置
		int idnum=LogdingTD99SData.UPmeterID.indexOf(getnowpack);//getnowpack项在上面已经添加
		int temppacknum=LogdingTD99SData.UPNowPacknum.get(idnum);
		
		// The per-id counter increases on each broadcast unless it is already above that id's
		// stored total.
		if(temppacknum>LogdingTD99SData.UPPackSize.get(idnum)){
			LogdingTD99SData.UPNowPacknum.set(idnum, temppacknum);
		}else{
			LogdingTD99SData.UPNowPacknum.set(idnum, temppacknum+1);
		}
		//*****************************************
		 packleng=LogdingTD99SData.UPPackSize.get(idnum);//每个组件的总个数
		 // packnownum counts this broadcast as well. For example, the third packet of a
		 // four-packet id gives 3/4, or 75%.
		 packnownum=temppacknum+1;
		//*****************************************在这里更新listItem中组件内容：
		 int gropnum=LogdingTD99SData.UPPackGrop.get(idnum);//此次分包所在的组件项
		 String itemtitle = LogdingTD99SData.listItem.get(gropnum).get("ItemTitle").toString();
		 String itemtext =LogdingTD99SData.listItem.get(gropnum).get("ItemText").toString();
		 LogdingTD99SData.packnownum++;
		 // For example, 5 packets received out of a packSize of 20 gives 25.
		 sice=(int)(((double)LogdingTD99SData.packnownum/(double)LogdingTD99SData.packSize)*100);
		 int MeterSice=(int) (((double)packnownum/(double)packleng)*100);
		 if(MeterSice>100){
			 MeterSice=100;
		 }
		 HashMap<String, Object> map = new HashMap<String, Object>();
		 // A row that reaches 100% switches to the completed icon, and the capped percentage keeps
		 // its text at "Uploading 100%".
		 if(MeterSice>=100){
			 map.put("ItemImage" ,R.drawable.uploadimageok);//图标
		 }else{
			 map.put("ItemImage" ,R.drawable.graphicon);//图标
		 }
		 map.put("ItemTitle", itemtitle);
		 map.put("ItemText", itemtext);
		 map.put("listviewUser","Uploading "+MeterSice+"%");
		 LogdingTD99SData.listItem.set(gropnum, map);
		 //*********************************在这里更新组件到显示UI
		 LogdingTD99SData.listItemAdapter.notifyDataSetChanged();
			 
		 //*********************************通知上传进度
		 LogdingTD99SData.progress++;
         // msg.what 3 carries the overall percentage in arg1 for the handler to display.
         Message msg = new Message();
         msg.arg1 = sice;
         msg.what=3;
         LogdingTD99SData.h.sendMessage(msg);
         //上传完毕后提示：
		if(LogdingTD99SData.packnownum>=LogdingTD99SData.packSize){
			 int nowleng=0;
			 int listleng=LogdingTD99SData.UPNowPacknum.size();
			 for(int i=0;i<listleng;i++){
				 nowleng+=LogdingTD99SData.UPNowPacknum.get(i);
			 }
			if(nowleng==LogdingTD99SData.packSize){
				Toast.makeText(context, "Upload successful", Toast.LENGTH_LONG).show();
				Message msg1 = new Message();
				msg1.what=4;
		        LogdingTD99SData.h.sendMessage(msg1);
			}
			return;
		}
		}catch(Exception e){
			Log.e("============>","处理数据错误"+e.getMessage());
		}
	
       
	}

}
