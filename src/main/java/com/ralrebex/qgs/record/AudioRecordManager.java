/*
 * Records mono 16-bit PCM at 8000 Hz from the microphone into one in-memory byte stream, and
 * offers slices, file copies, playback and simple loudness figures over it. start() clears the
 * stream, starts the recorder and launches a reader thread that appends each chunk read and
 * reports a volume to the optional callback. That thread, and the copier in saveRecordingData,
 * loop only while the recorder is recording, so stop() or release() ends them. Other threads read
 * the growing stream by byte position through getAudioByteArray while it is still being written.
 */
package com.ralrebex.qgs.record;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.ralrebex.qgs.debug.Console;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AudioRecordManager {
	
	/**
	 * 音频输入-麦克风
	 */
	public final static int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
	/**
	 * 采用频率
	 * 44100是目前的标准，但是某些设备仍然支持22050，16000，11025
	 * 采样频率一般共分为22.05KHz、44.1KHz、48KHz三个等级
	 */
	public final static int SAMPLE_RATE = 8000;
	/**
	 * 声道（默认配置）
	 */
	public final static int CHANNEL = 1;
	/**
	 * 编码
	 */
	public final static int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	
	/**
	 * Minimum size reported by the platform for these settings; it is used as the recorder buffer,
	 * the chunk size of each read, and the AudioTrack buffer for playback.
	 */
	private int bufferSize;//据音频文件相关的编码,定义输出流的缓冲区的大小
	
	private AudioRecord audioRecord;//据音频相关的编码,采集音频的输入流
	
	/**
	 * 512 KiB initial capacity holds about 32 s of audio at 16000 bytes per second (8000 samples
	 * of 2 bytes) before the stream has to grow.
	 */
	private ByteArrayOutputStream audioMemoryStream;//缓存音频流
	
	private VolumeCallback volumeCallback;//音量调用
	
	/**
	 * Override volumeEvent to receive volumes; it is called on the reader thread, not the UI
	 * thread.
	 */
	public static class VolumeCallback {
		public void volumeEvent(int volume) {
			
		}
	}
	
	/**
	 * True only when the platform accepted the recorder settings and the microphone could be
	 * opened.
	 */
	public boolean isInitialized() {
		return audioRecord.getState() == AudioRecord.STATE_INITIALIZED;
	}
	
	public int getMinBufferSize() {
		return bufferSize;
	}
	
	public void setVolumeCallback(VolumeCallback volumeCallback) {
		this.volumeCallback = volumeCallback;
	}
	
	/**
	 * 构造函数中初始化
	 */
	public AudioRecordManager() {
		//内存流
		audioMemoryStream = new ByteArrayOutputStream(1024*512);
		bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, AUDIO_FORMAT);
		audioRecord = new AudioRecord(AUDIO_SOURCE, SAMPLE_RATE, CHANNEL, AUDIO_FORMAT, bufferSize);
	}
	
	/**
	 * 开始录音
	 */
	public void start() {
		// Acting only when stopped keeps a second start() from launching a second reader; the
		// reset makes positions count from 0 for the new take.
		if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
			//清空内存流
			audioMemoryStream.reset();
			try {
				//开始录制
				audioRecord.startRecording();
			} catch (Exception e) {
				// The reader thread is still launched; if recording did not begin, its loop
				// condition fails at once and it ends.
				Console.printStackTrace(e);
			}
			readRecordingData();
		}
	}
	
	/**
	 * 停止录音
	 */
	public void stop() {
		// Stopping changes the recording state, which ends the reader and copier loops; closing a
		// ByteArrayOutputStream has no effect, so recorded bytes stay readable.
		if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
			try {
				//停止录制
				audioRecord.stop();
				//关闭内存流
				audioMemoryStream.close();
			} catch (IOException e) {
				Console.printStackTrace(e);
			}
		}
	}
	
	/**
	 * 清空缓存
	 */
	public void clear() {
		// Readers holding a position beyond the new size get null from getAudioByteArray until the
		// stream grows past it again.
		audioMemoryStream.reset();
	}
	
	/**
	 * 释放资源
	 */
	public void release() {
		try {
			//释放录制
			audioRecord.release();
			//关闭内存流
			audioMemoryStream.close();
		} catch (IOException e) {
			Console.printStackTrace(e);
		}
		System.gc();
	}
	
	/**
	 * 音频数据的大小
	 */
	public int getAudioSize() {
		return audioMemoryStream.size();
	}
	
	/**
	 * 输出音频流
	 * @return
	 */
	public ByteArrayOutputStream getAudioOutputStream() {
		// Returns the live stream, so bytes the reader thread appends later show up in it.
		return audioMemoryStream;
	}
	
	/**
	 * 获取音频的字节数据
	 */
	public byte[] getAudioByteArray() {
		return audioMemoryStream.toByteArray();
	}
	
	/**
	 * 指定第[start,length]的音频
	 */
	public byte[] getAudioByteArray(int start) {
		// Takes everything from start to the current end: with 5000 bytes stored, start 3200 gives
		// 1800 bytes, start 5000 an empty array and start 6000 null.
		int end = audioMemoryStream.size();
		return getAudioByteArray(start, end-start);
	}
	
	/**
	 * 指定第[start,length]的音频
	 */
	public byte[] getAudioByteArray(int start, int length) {
		int end = audioMemoryStream.size();
		// Null means the range is not yet fully stored: with 10000 bytes, start 8192 and length
		// 16384 reach 24576 and return null.
		if (start<0 || length<0 || start+length>end) {
			return null;
		}
		// Each call copies the whole stream before slicing, so its cost grows with the total
		// recorded.
		byte[] bytes = audioMemoryStream.toByteArray();
		byte[] data = new byte[length];
		System.arraycopy(bytes, start, data, 0, length);
		return data;
	}
	
	/**
	 * 播放录音数据
	 */
	public void playRecordedAudio() {
		if (audioMemoryStream.size() > 0) {
			//转成输入流
			ByteArrayInputStream inputStream = new ByteArrayInputStream(audioMemoryStream.toByteArray());
			//播放
			playAudio(inputStream);
		}
	}
	
	/**
	 * 读录制的数据
	 */
	private void readRecordingData() {
		// Runs until the recording state leaves RECORDSTATE_RECORDING, then closes the stream,
		// which leaves it usable.
		Thread recordingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				//缓冲区的大小
				byte audioData[] = new byte[bufferSize];
				//开始录制
				try {
					while(audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
						// Blocks until up to bufferSize bytes are read; zero or negative results
						// (error codes) are skipped.
						int len = audioRecord.read(audioData, 0, bufferSize);
						//推入内存流
						if (len > 0) {
							audioMemoryStream.write(audioData, 0, len);
							//volume
							int volume = calculateVolume(audioData);
							if (volumeCallback != null) {
								// Callers updating views must post to the UI thread from here.
								volumeCallback.volumeEvent(volume);
							}
						}
					}
				} catch (Exception e) {
					Console.printStackTrace(e);
				} finally {
					try {
						audioMemoryStream.close();
					} catch (IOException e) {
						Console.printStackTrace(e);
					}
				}
			}
		});
		recordingThread.start();
	}
	
	/**
	 * 保存录制的数据
	 * @param audioFilePath 文件路径
	 */
	public void saveRecordingData(final String audioFilePath) {
		// Writes raw PCM with no WAV header: what start()'s reader thread, the recorder's one reader,
		// stores from this call on, until recording stops. Nothing happens if the file already exists.
		Thread recordingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				File audioFile = new File(audioFilePath);
				if (!audioFile.exists()) {
					FileOutputStream audioFileStream = null;
					try {
						// If the file cannot be created, the thread ends without writing.
						if (audioFile.createNewFile()) {
							//创建文件输出流
							audioFileStream = new FileOutputStream(audioFile);
							// Bytes of the memory stream the file already holds.
							int saved = getAudioSize();
							//开始录制
							while(audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
								// Copies all bytes stored after saved: with saved 3200 and 8000
								// stored, 4800 bytes are written and saved becomes 8000.
								byte audioData[] = getAudioByteArray(saved);
								// Nothing new stored yet (or null after clear()): wait for the reader.
								if (audioData == null || audioData.length == 0) {
									SystemClock.sleep(100);
									continue;
								}
								saved += audioData.length;
								try {
									audioFileStream.write(audioData);
								} catch (IOException e) {
									Console.printStackTrace(e);
								}
							}
						}
					} catch (IOException e) {
						Console.printStackTrace(e);
					} finally {
						if (audioFileStream != null) {
							try {
								audioFileStream.close();
							} catch (IOException e) {
								Console.printStackTrace(e);
							}
						}
					}
				}
			}
		});
		recordingThread.start();
	}
	
	/**
	 * 播放音频
	 * @param inputStream 音频输入流
	 */
	public void playAudio(final InputStream inputStream) {
		//播放音频的线程
		Thread playingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				//字节转换到乐音（实时音频）并交给设备播放
				AudioTrack audioTrack = new AudioTrack(
						AudioManager.STREAM_MUSIC,
						SAMPLE_RATE,
						CHANNEL,
						AUDIO_FORMAT,
						bufferSize,
						AudioTrack.MODE_STREAM);
				//输入流
				DataInputStream dis = null;
				try {
					dis = new DataInputStream(inputStream);
					audioTrack.play();
					byte[] data = new byte[2048];
					// For a ByteArrayInputStream, available() is the bytes left, so 5000 bytes
					// play as chunks of 2048, 2048 and 904.
					while (dis.available() > 0) {
						int i = 0;
						while (dis.available() > 0 && i < data.length) {
							data[i] = dis.readByte();
							i++;
						}
						audioTrack.write(data, 0, i);
					}
				} catch (Exception e) {
					Console.printStackTrace(e);
				} finally {
					try {
						dis.close();
						inputStream.close();
					} catch (IOException e) {
						Console.printStackTrace(e);
					}
					// Runs after every path, including errors, so the AudioTrack is always freed.
					audioTrack.stop();
					audioTrack.release();
				}
			}
		});
		playingThread.start();
	}
	
	/**
	 * 保存音频
	 * @param filename
	 * @param data
	 */
	public void save(String filename, byte[] data) {
		File file = new File(filename);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				Console.printStackTrace(e);
			}
		}
		FileOutputStream outputStream = null;
		try {
			// Opening without append truncates the file, so it ends up holding exactly data, with
			// no WAVE header added.
			outputStream = new FileOutputStream(file);
			outputStream.write(data);
			outputStream.flush();
		} catch (FileNotFoundException e) {
			Console.printStackTrace(e);
		} catch (IOException e) {
			Console.printStackTrace(e);
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				}catch (IOException e) {
					Console.printStackTrace(e);
				}
			}
		}
	}
	
	/**
	 * 计算音量
	 * @param buffer
	 * @return
	 */
	public int calculateVolume(byte[] buffer) {
		// Mean absolute value over single bytes, not 16-bit samples, so results run from 0 to 128:
		// bytes {10, -20, 0, 30} give 60 / 4 = 15.
		int sum = 0;
		final int N = buffer.length;
		for (int i=0; i<N; i++) {
			sum += Math.abs(buffer[i]);
		}
		return (int)(sum/N);
	}
	
	/**
	 * 音频平方相加求和,音量大小
	 * @param buffer 音频数据
	 * @return
	 */
	public int calculate(byte[] buffer) {
		// Sum of squared bytes: {3, -4} gives 9 + 16 = 25; each byte adds at most 16384, so up to
		// 131071 bytes stay within int range.
		int re = 0;
		for (byte b : buffer) {
			re += b * b;
		}
		return re;
	}
}
