package com.ralrebex.qgs.record;

import com.ralrebex.qgs.debug.Console;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Builds the standard 44-byte RIFF/WAVE header for PCM. Every multi-byte number is written
 * little-endian, low byte first.
 */
public class WAVEManager {
	
	private WAVEManager() {}
	
	/**
	 * 生成WAVE文件头，必须
	 * @param totalAudioLen audio length not include head length.
	 * @param totalDataLen file length not include 8 byte(AOTB of little-endian),then format need file length not include 8 byte.
	 * @param longSampleRate sampleRate->SampleRate 8kHz = 8000 采样频率 (每秒的采样数) 8.0 kHz or 8,000 Hz
	 * @param channels 通道数，单通道为1，单声道
	 * @param byteRate ByteRate 传输速率= 采样频率(每秒的采样数) * 通道数 * 每次采样得到的样本位数/8 = BYTERATE 
	 */
	public static byte[] generateHeadData(
			long totalAudioLen,
			long totalDataLen,
			long longSampleRate,
			int channels,
			long byteRate) {
		
		// 44 = 12 bytes of RIFF header + 24 bytes of fmt chunk + 8 bytes of data chunk header.
		byte[] header = new byte[44];
		//1-4byte，资源交换文件标志（RIFF），big-endian representation
		//Chunk Id  "resource interchange file format"
		header[0] = 'R'; // RIFF
		header[1] = 'I';
		header[2] = 'F';
		header[3] = 'F';
		//5-8byte，从下个地址开始到文件尾的总字节数
		//，little-endian representation
		//Chunk size  8 + SubChunk1Size + SubChunk2Size
		header[4] = (byte) (totalDataLen & 0xff);
		header[5] = (byte) ((totalDataLen >> 8) & 0xff);
		header[6] = (byte) ((totalDataLen >> 16) & 0xff);
		header[7] = (byte) ((totalDataLen >> 24) & 0xff);
		//9-12byte，格式，先固定
		header[8] = 'W'; // WAVE "WAVE"
		header[9] = 'A';
		header[10] = 'V';
		header[11] = 'E';
		//13-16byte，fmt子块编码（0x20746D66）
		header[12] = 'f'; // 'fmt ' "fmt " 小写
		header[13] = 'm';
		header[14] = 't';
		header[15] = ' '; // 过度字节
		//17-20byte，fmt大小，本格式固定 "16" 0x00000010
		header[16] = 16;
		header[17] = 0;
		header[18] = 0;
		header[19] = 0;
		//21-22byte，编码方式 一般为0x0001
		header[20] = 1; // format = 1  1 = PCM linear quantization
		header[21] = 0;
		//23-24byte，通道数 单位为1
		header[22] = (byte) channels; // channels 1 = monaural 2 = stereo
		header[23] = 0;
		//25-28byte，采样频率（采样率）8000H
		header[24] = (byte) (longSampleRate & 0xff);
		header[25] = (byte) ((longSampleRate >> 8) & 0xff);
		header[26] = (byte) ((longSampleRate >> 16) & 0xff);
		header[27] = (byte) ((longSampleRate >> 24) & 0xff);
		//29-32byte，传输速率
		// 采样率*一个采样点占的比特数*通道数（频率*一次采样的bit位数（一般8的倍数）*单通道1，双通道（声道）2）
		
		header[28] = (byte) (byteRate & 0xff);
		header[29] = (byte) ((byteRate >> 8) & 0xff);
		header[30] = (byte) ((byteRate >> 16) & 0xff);
		header[31] = (byte) ((byteRate >> 24) & 0xff);
		//33-34byte，数据块对齐单位，固定为单声道16位采样
		header[32] = 2; // block align
		header[33] = 0;
		//35-36byte，PCM格式-位宽
		// Bits per sample
		header[34] = 16; //ps.per.bits.pcm
		header[35] = 0;
		//37-40byte，数据块类型标志"data"
		//Subchunk2ID
		header[36] = 'd'; // Sub Chunk define data
		header[37] = 'a';
		header[38] = 't';
		header[39] = 'a';
		//41-44byte，数据大小
		//Subchunk2Size
		header[40] = (byte) (totalAudioLen & 0xff);
		header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
		header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
		header[43] = (byte) ((totalAudioLen >> 24) & 0xff);
		
		return header;
	}
	
	/**
	 * 追加头
	 * @param body data should not null.
	 * @return
	 */
	public static byte[] addWAVEHead(byte[] body) {
		//采样频率8000，单通道，16位采样，则传输速率为8000*1*16/8=8000*2
		long totalAudioLen = body.length;//length
		// RIFF size = body + 44-byte header - 8 bytes for "RIFF" and this field. Example: a
		// 16384-byte body gives 16420.
		long totalDataLen = body.length + 36;//headerLength
		// These values must match the recording format in AudioRecordManager (8000 Hz, mono,
		// 16-bit).
		long longSampleRate = 8000;
		int channels = 1;
		// 16*8000*1/8 = 16000 bytes per second.
		long byteRate = 16*longSampleRate*channels/8;
		byte[] header = generateHeadData(
				totalAudioLen,
				totalDataLen,
				longSampleRate,
				channels,
				byteRate);
		//拼接
		ByteArrayOutputStream bos = new ByteArrayOutputStream(1024*64);
		try {
			bos.write(header);
			bos.write(body);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			Console.printStackTrace(e);
			try {
				bos.close();
			} catch (IOException e1) {
				Console.printStackTrace(e1);
			}
			// Returns null when writing fails, and IdentifyThread skips the upload on null.
			return null;
		}
		return bos.toByteArray();
	}
}
