/*
 * A background loop that sends recorded audio in 16384-byte slices, each given a WAVE header, to
 * an identification endpoint and reports the result to the handler. Slices are read from
 * AudioRecordManager by position, and only complete ones are taken. Each JSON reply is parsed into
 * EPGIdentify. A confirmed reply with content sends a success message, three failed uploads in a
 * row send a network failure, and cancellation, parse errors, running out of time or waiting too
 * long for data send a content failure. An interrupt during a sleep ends the thread with no
 * message.
 */
package com.ralrebex.qgs.record;

import android.os.Handler;
import android.os.Message;

import com.ralrebex.qgs.debug.Console;
import com.ralrebex.qgs.model.EPGIdentify;
import com.ralrebex.qgs.net.HttpClient;
import com.ralrebex.qgs.util.Constants;
import com.ralrebex.qgs.util.URLHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentifyThread extends Thread {
	
	/**
	 * Set from another thread and checked only at the top of each pass, so an upload in progress
	 * finishes first.
	 */
	private volatile boolean isCanceled;
	
	private AudioRecordManager recordManager;
	
	private Handler eventHandler;
	
	/**
	 * Successful uploads; incremented and read under this object's lock.
	 */
	private Integer identifyCount = 0;
	
	private long startTime;
	
	public IdentifyThread(AudioRecordManager recordManager,
			Handler eventHandler) {
		this.recordManager = recordManager;
		this.eventHandler = eventHandler;
	}

	public synchronized int getIdentifyCount() {
		return identifyCount;
	}
	
	public long getStartTime() {
		return startTime;
	}

	public void setCanceled(boolean isCanceled) {
		this.isCanceled = isCanceled;
	}
	
	@Override
	public void run() {
		//线程设置为普通优先级
		this.setPriority(Thread.NORM_PRIORITY);

		//间隔延时1s
		try {
			// An interrupt during this first wait ends the thread silently.
			TimeUnit.MILLISECONDS.sleep(1000);
		} catch (InterruptedException e) {
			return;
		}
		
		//识别次数
		identifyCount = 0;
		
        //上传录制的数据
        int begin = 0;
        // 16384 bytes is 8192 samples, about 1.02 s of audio at 16000 bytes per second.
        int limit = 16384;
        
        //时间控制
		int times = 0;
		int errors = 0;
		int max = 0;
		startTime = System.currentTimeMillis();
		
		//等待数据的最大次数
		int maxEmptyTimes = 100;
		int emptyTimes = 0;
		while (true) {
			if (isCanceled) {
				//停了就结束
				break;
			}
			
			// Stays null until begin + 16384 bytes are stored, so a shorter tail at the end is
			// never sent.
			byte[] data = recordManager.getAudioByteArray(begin, limit);
			if (data == null) {
				//没有数据就等待250ms
				try {
					TimeUnit.MILLISECONDS.sleep(250);
				} catch (InterruptedException e) {
					return;
				}
				
				// emptyTimes is never reset when data arrives, so the run waits at most about 102
				// polls of 250 ms (about 25 s) in total for full slices before it ends with 202.
				if (emptyTimes <= maxEmptyTimes) {
					++emptyTimes;
					
					Console.print(":> 等待数据ing.");
					continue;
				}
			} else {
				//正常识别
				Console.print("times = " + times);
				// begin moves forward before uploading, so a slice whose upload failed is not sent
				// again.
				begin += data.length;
				
				//上传并识别
				data = WAVEManager.addWAVEHead(data);
				if (data != null) {
					//上传数据
					Console.print("开始上传.");
					// times is 0 for the first slice and after each failure, which marks the
					// request as a new query.
					String result = uploadData(data, times==0);
					Console.print("上传结束.");
					if (result == null) {
						// Failed uploads in a row are counted; below three, times goes back to 0,
						// so the next slice is sent with new_query=1.
						if (++errors < 3) {
							times = 0;
							
							continue;
						}
						
						//已经连续3次错误，直接退出
						eventHandler.sendEmptyMessage(Constants.MSG_HANDLER_EPG_IDENTIFY_FAILURE_NETWORK);
						return;
					} else {
						errors = 0;
						++times;
						synchronized (this) {
							identifyCount++;
						}
					}
					
					//解析
					Console.print("result = " + result);
					
					EPGIdentify epgData;
					try {
						JSONObject jo = new JSONObject(result);
						JSONObject Response = jo.getJSONObject("Response");
						epgData = EPGIdentify.json2EPGIdentify(null, Response);
					} catch (JSONException e) {
						Console.printStackTrace(e);
						// A reply that is not valid JSON ends the loop with a content failure.
						break;
					}
					
					//如果补偿结束
					if (epgData.confirm.equals("1")) {
						if (epgData.containAdvertising()==true || !epgData.list.isEmpty()) {
							//返回有效节目单
							Message message = new Message();
							message.obj = epgData;
							message.what = Constants.MSG_HANDLER_EPG_IDENTIFY_SUCCESS;
							eventHandler.sendMessage(message);
							return;
						}
					} else {
						//max
						if (max==0) {
							//first
							max = 20000;
							try {
								// max_time is read only from the first unconfirmed reply; if it is
								// not an integer, 20000 ms is kept.
								max = Integer.parseInt(epgData.max_time);
							} catch (Exception e) {
								//解析失败时使用默认值
							}
						}
						// With max 15000, slices keep being sent while under 15 s have passed
						// since startTime, which is set after the initial one-second wait.
						if (System.currentTimeMillis()-startTime <= max) {
							continue;
						}
					}
				}
			}
			//识别结束
			break;
		}
		
		eventHandler.sendEmptyMessage(Constants.MSG_HANDLER_EPG_IDENTIFY_FAILURE_CONTENT);
	}

	private Map<String, String> getParameters(boolean first) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", URLHelper.USER_ID);
        params.put("copyRightId", URLHelper.COPYRIGHT_ID);
        // "1" starts a new query; later slices send "0" to continue it.
        params.put("new_query", first?"1":"0");
        params.put("record_type", "1");
        params.put("coding", "wav");
        return params;
	}
	
	/**
	 * 上传数据
	 * @param data
	 * @param first
	 * @return
	 */
	private String uploadData(byte[] data, boolean first) {
		Map<String, String> params = getParameters(first);
		//http post
		HttpClient httpClient = new HttpClient();
		return httpClient.requestPost(URLHelper.HOST_EPG_IDENTIFY, params, data);
	}
	
}
