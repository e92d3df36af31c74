/*
 * Downloads an offline package for each column, then unzips it. onCreate builds the list: a
 * first-page column with catid 0, followed by the columns DbUsingHelp returns for page 1. It
 * passes the list to startDownload on a new thread. For each column, a GET reply is written to a
 * file in the zip directory, progress is broadcast per chunk, and the finished file is handed to
 * Tool.Unzip. Overall progress goes to the main-thread handler, which stops the service at 100.
 * onDestroy sets the cancelled flag, which the download loop checks before each attempt.
 */
package com.drabetro.service.rmlt;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.drabetro.db.DbUsingHelp;
import com.drabetro.model.Column;
import com.drabetro.model.OfflineDataInfo;
import com.drabetro.rmlt.R;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadService extends Service{
	/**
	 * Set when the service stops itself, is cancelled or is destroyed; onCreate does not clear it.
	 */
	public static boolean stopService = false;
	public static boolean isStart = false;
	/**
	 * volatile because onDestroy writes it on the main thread while the download thread reads it.
	 */
	private volatile boolean cancelled;
	/**
	 * catid of the first-page column placed at the head of the list.
	 */
	private final int MY_NEWSTOP_CAT = 0;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isStart = true;
		new Thread(){
			public void run() {
				try {
					Column column = new Column();
					column.setCatname(getApplicationContext().getString(R.string.myFirstPage));
					column.setCatid(MY_NEWSTOP_CAT);
					column.setIsvisiable(1);
					List<Column> columnList = new ArrayList<Column>();
					columnList.add(column);
					columnList.addAll(DbUsingHelp.getColumnListByPage(getApplicationContext(), 1));
					startDownload(columnList);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelled = true;
		stopService = true;
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Case 1 carries the overall percent in arg1, and at 100 or more the service stops
			// itself. The what-0 messages sent on cancel fall to default and do nothing.
			switch (msg.what) {
			case 1:
				if (msg.arg1 >= 100){
					stopSelf();
					stopService = true;
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * downRate is the share of columns done. After 0-based column i of n it is (i+1)*100/n, so
	 * three columns give 33, 66, then 100, which is reached only after the last column.
	 */
	private void startDownload(List<Column> columnList) throws IOException{
		String zipPath="";
		int downRate = 0;
		cancelled = false;
		for (int i = 0, len=columnList.size(); i < len; i++) {
			boolean singleFinish = false;
			// Each column is retried until it finishes, the service is cancelled, or overall
			// progress reaches 100. Any exception below just loops back to a new request; a
			// column the server answers with another status than 200 is passed over.
			while (!cancelled && downRate < 100 && !singleFinish) { // 循环判断所有的目录是否下载完成
				HttpURLConnection conn = null;
				FileOutputStream fos = null;
				try {
					String path = "http://api.news.example/mobile/index.php?app=mobile&controller=content&action=offline&catid=" + columnList.get(i).getCatid();
					URL url = new URL(path);
					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(10000);
					conn.setRequestMethod("GET");
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {  // 如果返回值正常，数据在缓存文件夹中
						// Example: a header list printed as [attachment; filename="a.zip"] is cut
						// from "filename=". Dropping those 9 characters and the closing bracket
						// gives "a.zip" in quotes, and removing the quotes leaves a.zip. getName
						// then keeps only the last path element.
						String fileNameString = conn.getHeaderFields().get("Content-Disposition").toString();
						int index=fileNameString.indexOf("filename=");
						fileNameString=fileNameString.substring(index);
						fileNameString=fileNameString.substring(9, fileNameString.length()-1).toString();
						fileNameString = fileNameString.replace("\"", "");
						fileNameString = new File(fileNameString).getName();
						// The exception lands in the catch below, so the column is requested
						// again.
						if (fileNameString.length() == 0 || ".".equals(fileNameString) || "..".equals(fileNameString)) {
							throw new RuntimeException("invalid file name");
						}
						File imageFile = new File(new File(ImageUtil.getZipFileDir()), fileNameString);
						if(imageFile.exists()){  //已存在则删除
							imageFile.delete();
						}
						InputStream is = conn.getInputStream();
						int fileSize = conn.getContentLength();
						// A missing or zero length is refused because the progress percent divides
						// by it.
						if (fileSize <= 0){
							throw new RuntimeException("无法获知文件大小 ");
						}
						if (is == null) {
							throw new RuntimeException("stream is null");
						}
						fos = new FileOutputStream(imageFile.getAbsolutePath());
						byte buf[] = new byte[1024];
						int downLoadFileSize = 0;
						do {
							// 循环读取数据
							int numread = is.read(buf);
							if (numread == -1) {
								fos.close();
								downRate = (i+1) * 100 / columnList.size();
								
								String zipPathText = zipPath.toString();
								// pathParts[0] is the path up to its first dot, used as the unzip target.
								String[] pathParts = zipPathText.split("\\.");
								
								OfflineDataInfo offlineDataInfo = new OfflineDataInfo();
								offlineDataInfo.setCatid(columnList.get(i).getCatid());
								offlineDataInfo.setCatName(columnList.get(i).getCatname());
								offlineDataInfo.setZipPath(zipPath);
								
								Tool.Unzip(zipPath, pathParts[0], getApplicationContext(), offlineDataInfo);// 下载完成后解压
								Message msg = handler.obtainMessage();
								msg.what = 1;
								msg.arg1 = downRate;
								handler.sendMessage(msg);
								singleFinish = true;
								break;
							}
							// 将数据写入文件
							fos.write(buf, 0, numread);
							downLoadFileSize += numread;
							
							Intent intent = new Intent(); // 定义Intent对象，发送进度广播
							intent.setAction("android.intent.action.MY_RECEIVER");
							// Example: 51,200 of 102,400 bytes gives 50. The column label switches
							// to the finished text only when the percent is exactly 100.
							intent.putExtra("progress", downLoadFileSize * 100 / fileSize);
							zipPath = imageFile.getAbsolutePath();
							if(downLoadFileSize * 100 / fileSize == 100) {
								intent.putExtra("columnName", columnList.get(i).getCatname() + "下载完毕，处理中...");
							} else {
								intent.putExtra("columnName", columnList.get(i).getCatname());
							}
							// The rate the column will give once done; downRate itself moves only
							// then, so a read error here still retries the column.
							intent.putExtra("rate", (i+1) * 100 / columnList.size());
							sendBroadcast(intent);
						} while (true);
					} else {
						// No package for this column: it counts as done and is not asked for again.
						downRate = (i+1) * 100 / columnList.size();
						handler.sendMessage(handler.obtainMessage(1, downRate, 0));
						singleFinish = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The file and the connection are let go whether the column finished or not.
					if (conn != null) {
						conn.disconnect();
					}
					if (fos != null) {
						fos.close();
					}
				}
			}
			// 中断状态：表示中断
			if (cancelled) {
				stopService = true;
				Message msg = handler.obtainMessage();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}
		
	}

	/**
	 * Returns false whatever the flags above hold.
	 */
	public static boolean isServiceStop(){
		return false;
	}
}
