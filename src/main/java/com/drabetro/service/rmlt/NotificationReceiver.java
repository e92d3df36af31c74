/*
 * Handles a notification broadcast with action "com.drabetro.rmlt" on a new thread. It brings the
 * app forward and, for a nonzero modelid, opens that model through ActivityTool.JumpActivity. If
 * the app's process is running but another package is on top, the app's task is reordered to the
 * front. If none of up to 20 recent tasks has an app activity on top, the app is launched instead.
 * If the process is not running, the app is always launched. After a launch, MyTask waits 2.0 or
 * 2.5 seconds before the jump.
 */
package com.drabetro.service.rmlt;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.drabetro.tool.ActivityTool;
import com.drabetro.tool.Tool;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动页的通知栏动作
 */
public class NotificationReceiver extends BroadcastReceiver {

	
	@Override
	public void onReceive(final Context context, final Intent intent){
		new Thread(){
			public void run() {
				// 0 means no model was chosen; only a nonzero id leads to a jump.
				final int modelid = intent.getIntExtra("modelid", 0);
				if ( intent.getAction().equals("com.drabetro.rmlt")){
					if(Tool.getRunningProcess(context)){//如果cmstop在后台运行
						final ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
						final List<ActivityManager.RunningTaskInfo> task_info = am.getRunningTasks(20);
						// The first entry is the task most recently in front.
						if(!"com.drabetro.rmlt".equals(task_info.get(0).topActivity.getPackageName())){	
							boolean isCanBack = false;
							String className = "";//用于存储可以回退的Activity
							for(int i = 0,len = task_info.size();i<len;i++){
								if("com.drabetro.rmlt".equals(task_info.get(i).topActivity.getPackageName())){
									isCanBack = true;
									className = task_info.get(i).topActivity.getClassName();
									break;
								}
							}
							if(isCanBack){//可以回退
								if(modelid != 0)
								{
									intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
									/******后台  点击置顶通知栏  进入置顶的模型 *******/
									ActivityTool.JumpActivity(context,intent,modelid);
								}else{
									try {
										intent.setAction(Intent.ACTION_MAIN);
										intent.addCategory(Intent.CATEGORY_LAUNCHER);
										// With no model id, the app activity found on top of a
										// recent task is started again with reorder flags, which
										// bring an existing instance forward.
										ComponentName cn  = new ComponentName(context, Class.forName(className));
										intent.setComponent(cn);
										intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(intent);
									} catch (ClassNotFoundException e) {
										e.printStackTrace();
									}
								}
							}else{//不可回退
								Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.drabetro.rmlt");
								launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(launchIntent);
								// The delay is 2500 ms here and 2000 ms when the process was not
								// running.
								Timer timer = new Timer();
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								timer.schedule(new MyTask(intent,context,modelid),2500);
								/******后台  点击置顶通知栏  启动APP  进入置顶的模型 *******/
							}
						}else{//栈顶是cmstop
							// When the app is already in front and modelid is 0, nothing happens.
							if(modelid != 0)
							{
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								/******前台  点击置顶通知栏  进入置顶的模型 *******/
								ActivityTool.JumpActivity(context, intent, modelid);
							}
						}
					}else{
						/******杀死后台  点击置顶通知栏  启动APP   进入置顶的模型 *******/
						//启动应用程序
						Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.drabetro.rmlt");
						launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(launchIntent);
						Timer timer = new Timer();
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						timer.schedule(new MyTask(intent,context,modelid),2000);
					}
				}
			}
		}.start();
	}
	
	/**
	 * Keeps the tapped intent and model id until the timer fires on the Timer's thread. With
	 * modelid 0 it does nothing.
	 */
	class MyTask extends TimerTask{
		private Context context;
		private Intent intent;
		private int modelid;
		public MyTask(Intent intent,Context context,int modelid){
			this.context=context;
			this.intent = intent;
			this.modelid = modelid;
		}
		public void run() {
			if(modelid != 0)
			{
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ActivityTool.JumpActivity(context, intent, modelid);
			}
		}
		
	}
}
