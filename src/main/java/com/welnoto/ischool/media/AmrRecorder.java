/*
 * Records microphone audio into an AMR-NB file on a background thread and reports progress to a
 * RecorderListener. startRecord stores the output path and maximum length in seconds, then starts
 * AmrRecorderRunnable, which prepares a MediaRecorder, loops until stopRecord sets isStoping or
 * the maximum length passes, then stops and releases the recorder. Along the way it sends a volume
 * level about every 300 ms and elapsed whole seconds about every second. Every listener call is
 * posted through mHandler, so callbacks run on the looper of the thread that built the
 * AmrRecorder, not on the recording thread. isRecording blocks a second recording until the
 * worker's finally block clears it.
 */
package com.welnoto.ischool.media;

import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

public class AmrRecorder
{
    private static final String TAG = "com.welnoto.ischool.media.AmrRecorder";
    private static final int DEFAULT_MAX_VOICE_LEVEL = 7;

    private static final int SAMPLE_RATE_IN_HZ = 8000;

    /**
     * Both flags are volatile because the caller's thread writes them while the worker thread
     * reads them in its loop.
     */
    volatile boolean isRecording = false; 
    volatile boolean isStoping = false;
    
    /**
     * Maximum length in seconds; the worker multiplies it by 1000 to compare with elapsed
     * milliseconds.
     */
    int mMaxDuration;
    String mOutFilePath;
    
    /**
     * Upper bound of the reported volume level; levels run from 1 up to this value.
     */
    private int mMaxVoiceLevel = 0;
    RecorderListener mRecorderListener;
    
    /**
     * Created with no looper argument, so it binds to the looper of the thread that constructs the
     * recorder; that thread must have one.
     */
    Handler mHandler = new Handler();
    
    public AmrRecorder()
    {
        this(DEFAULT_MAX_VOICE_LEVEL);
    }
    
    public AmrRecorder(int maxVoiceLevel)
    {
        mMaxVoiceLevel = maxVoiceLevel;
    }
    
    public void setRecorderListener(RecorderListener l)
    {
        mRecorderListener = l;
    }
    
    /**
     * Returns false and changes nothing when a recording is still running; otherwise returns true
     * right after starting the worker, before the recorder is prepared, so failures arrive later
     * through onError.
     */
    public boolean startRecord(String outFile, int duration)
    {
        if(isRecording)
        {
        	Log.e("Walker","AmrRecorder::startRecord detect isRecording is true");
            return false;
        }
        Log.e("Walker","AmrRecorder::startRecord set isRecording to true");
        isRecording = true;
        isStoping = false;
        
        mOutFilePath = outFile;
        mMaxDuration = duration;
        
        new Thread(new AmrRecorderRunnable()).start();
        
        return true;
    }
    
    public void stopRecord()
    {
        // Only raises the flag; the worker leaves its loop on its next check and onComplete is
        // posted after that, not during this call.
        isStoping = true;
    }
    
    /**
     * Each notifier copies its argument into a final local and posts a Runnable, so the listener
     * runs on mHandler's thread; with no listener set, nothing is posted.
     */
    private void setError(String errorText)
    {
        if(mRecorderListener != null)
        {
            final String t = errorText;
            mHandler.post(new Runnable(){
                @Override public void run()
                {
                    mRecorderListener.onError(t);
                }
            });
        }
    }
    
    private void setStart()
    {
        if(mRecorderListener != null)
        {
            mHandler.post(new Runnable(){
                @Override public void run()
                {
                    mRecorderListener.onStart();
                }
            });
        }
    }
    
    private void setComplete(int duration)
    {
        if(mRecorderListener != null)
        {
            final int d = duration;
            mHandler.post(new Runnable(){
                @Override public void run()
                {
                    mRecorderListener.onComplete(d);
                }
            });
        }
    }
    
    private void setDuration(int duration)
    {
        if(mRecorderListener != null)
        {
            final int d = duration;
            mHandler.post(new Runnable(){
                @Override public void run()
                {
                    mRecorderListener.onDurationChanged(d);
                }
            });
        }
    }
    
    private void setVolumeLevel(int level)
    {
        if(mRecorderListener != null)
        {
            final int l = level;
            mHandler.post(new Runnable(){
                @Override public void run()
                {
                    mRecorderListener.onVolumeLevelChanged(l);
                }
            });
        }
    }
    
    private double getPcmVolume(byte[] audioData, int size)  
    {  
        int voicelevel = 0;  
        for(int i = 0; i < size; i++)  
        {   
            voicelevel += audioData[i] * audioData[i];  

        }  
        double lgV = Math.log10(Math.sqrt(voicelevel/(size))) * 10;  
        
        return lgV;  
    }  
    
    public static interface RecorderListener
    {
        public void onStart();
        public void onComplete(int duration);
        public void onDurationChanged(int seconds);
        public void onVolumeLevelChanged(int level);
        public void onError(String errorText);
    }
    
    class AmrRecorderRunnable implements Runnable
    {

        @Override
        public void run()
        {
            MediaRecorder recorder = null;
            try
            {
                recorder = new MediaRecorder();
                recorder.setOutputFile(mOutFilePath);  
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        
                recorder.prepare();
                
                // onStart is posted only after prepare succeeds, so a preparation failure yields
                // onError without onStart.
                setStart();
                
                recorder.start();
                
                long startTime = System.currentTimeMillis();
                // E.g. a 60-second limit gives 60000 ms.
                long maxDuration = mMaxDuration * 1000;
                long lastDetectVoiceLevelTime = 0;
                long lastDetectDurationTime = 0;
                while(!isStoping)
                {
                    long duration = System.currentTimeMillis() - startTime;
                    if(duration >= maxDuration)
                    {
                        break;
                    }
                    
                    // report the volume level at most every 300 ms
                    if(lastDetectVoiceLevelTime == 0 || duration - lastDetectVoiceLevelTime > 300)
                    {
                        lastDetectVoiceLevelTime = duration;
                        // getMaxAmplitude returns the peak since its previous call, so each
                        // reading covers the span since the last level report.
                        int maxAmplitude = recorder.getMaxAmplitude();
                        // Integer arithmetic maps amplitude 0 to 32767 onto 1 to mMaxVoiceLevel:
                        // with 7, amplitude 0 gives 1, 16384 gives 7*16384/32768+1 = 4, and 32767
                        // gives 6+1 = 7.
                        int level = mMaxVoiceLevel * maxAmplitude / 32768 + 1;
                        setVolumeLevel(level);
                    }
                    // report the elapsed seconds at most every second
                    if(lastDetectDurationTime == 0 || duration - lastDetectDurationTime > 1000)
                    {
                        lastDetectDurationTime = duration;
                        // The cast applies to duration before the division, which truncates, e.g.
                        // 2500 ms reports 2.
                        setDuration((int)duration/1000);
                    }
                }

                
                try{
                    // A failing stop is caught on its own so that onComplete is still sent.
                    recorder.stop();
                }catch(Exception e){
                    e.printStackTrace();
                }
                
                long duration = System.currentTimeMillis() - startTime;
                // The reported length is truncated to whole seconds, e.g. 59999 ms gives 59.
                setComplete((int)(duration / 1000));
            }catch(IOException | RuntimeException e){
                e.printStackTrace();
                // A failure in setup or recording sends onError with the exception message and no
                // onComplete.
                setError(e.getMessage());
            }finally{
                // Runs on success or failure: clearing isRecording lets startRecord begin again,
                // and release frees the recorder even when prepare or start threw.
                isRecording = false;
                isStoping = true;
                if(recorder != null)
                {
                    recorder.release();
                }
            }
        }
        
        private void writeAmrHead(OutputStream out) throws IOException
        {
            byte[] header = new byte[6];
            header[0] = 0x23;
            header[1] = 0x21;
            header[2] = 0x41;
            header[3] = 0x4D;
            header[4] = 0x52;
            header[5] = 0x0A;
            
            out.write(header);
        }
        
    }
}
