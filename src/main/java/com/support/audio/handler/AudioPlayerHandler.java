package com.support.audio.handler;

import com.support.audio.SpeexDecoder;
import com.utils.L;

import java.io.File;

/**
 * 播放音频
 * 
 */
public class AudioPlayerHandler
{
	/**
	 * The playback thread is static, so every instance shares it, and isPlaying only reports
	 * whether this field is set.
	 */
	private static Thread th = null;
	private static AudioPlayerHandler instance = null;
	private String fileName = null;
	private SpeexDecoder speexdec = null;

	public AudioPlayerHandler()
	{
	}

	public static synchronized AudioPlayerHandler getInstance()
	{
		if(instance==null)
		{
			instance = new AudioPlayerHandler();
		}
		
		return instance;
	}

	/**
	 * 停止播放音频
	 */
	public void stopPlayer()
	{
		try
		{
			if(th!=null)
			{
				// 中断音频播放线程
				th.interrupt();
				// Clearing th makes isPlaying return false at once, before decoding has actually
				// stopped.
				th = null;
				// 中断当前线程
				Thread.currentThread().interrupt();
			}
		}
		catch(Exception ex)
		{
			L.e(ex.getMessage());
		}
	}

	/**
	 * 是否在播放音频
	 * @return true 是 false 否
	 */
	public boolean isPlaying()
	{
		return th!=null;
	}

	/**
	 * 开始播放
	 * @param fileName  音频文件地址
	 */
	public void startPlay(String fileName)
	{
		this.fileName = fileName;

		try
		{
			speexdec = new SpeexDecoder(new File(this.fileName));
			// rpt is only used as the Runnable of th; it is never started as a thread itself.
			RecordPlayThread rpt = new RecordPlayThread();
			// A finished thread cannot be started again, so a new one is made for it.
			if(th==null || !th.isAlive())
			{
				th = new Thread(rpt);
			}

			th.start();
		}
		catch(Exception ex)
		{
			L.e(ex.getMessage());
		}
	}

	/**
	 * Speex播放线程，解码并播放语音
	 */
	class RecordPlayThread extends Thread
	{
		@Override
		public void run()
		{
			try
			{
				// Decoding runs on the playback thread, and exceptions are only logged, so the
				// caller gets no failure signal.
				if(speexdec!=null)
				{
					speexdec.decode();
				}
			}
			catch(Exception ex)
			{
				L.e(ex.getMessage());
			}
		}
	};
}
