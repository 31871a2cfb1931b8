/*
 * Records microphone audio to AMR-NB files and plays them back, holding at most one MediaRecorder
 * and one MediaPlayer at a time. Callers pass bare names, and newFileName maps them to
 * recFolderPath/<name>.amr. setRecFolderPath must therefore be called first; otherwise every path
 * begins with "null/". Starting a new recording stops the current one, and starting playback stops
 * the current player. The end of playback, or a failure to start it, is reported through
 * Cocos2dxHelper.onMediaPlayStop.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;

class Cocos2dxSoundRecorder{
    private final Activity mContext;
    private static final String LOG_TAG = "soundRecord";
    MediaRecorder mRecorder;
    MediaPlayer mMediaPlayer;
    String recFolderPath;
    String recName;
    boolean isRecording;
    public Cocos2dxSoundRecorder(final Activity context){
        this.mContext = context;
    }

    public void setRecFolderPath(String path){
        recFolderPath = path;
    }

    public void startRecording(String fileName){
        if(mRecorder != null){
            stopRecording();
        }

        // The flag is set before prepare and start, and it stays true even if they fail, until
        // stopRecording clears it.
        isRecording = true;
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setAudioEncodingBitRate(16);
        mRecorder.setAudioSamplingRate(8000);
        // With folder "/sdcard/rec" and name "a1", the output is "/sdcard/rec/a1.amr".
        mRecorder.setOutputFile(newFileName(fileName));
        Log.e(LOG_TAG,"orifileName:"+fileName);
        Log.e(LOG_TAG,"fileName:"+newFileName(fileName));
        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e(LOG_TAG, "prepare() failed IOException");
            e.printStackTrace();
        }catch(IllegalStateException e){
            Log.e(LOG_TAG, "prepare() failed IllegalStateException");
            e.printStackTrace();
        }
        // recName is stored even if prepare failed, so getCurRecName reports the requested name
        // rather than a confirmed recording.
        recName = fileName;
        try{
            mRecorder.start();
        }catch(IllegalStateException e){
            Log.e(LOG_TAG, "start() failed IllegalStateException");
            e.printStackTrace();
        }catch(RuntimeException e){
            e.printStackTrace();
        }
    }

    public String getCurRecName(){
        return recName;
    }

    public Boolean getIsRecording(){
        return isRecording;
    }

    public void stopRecording(){
        if(mRecorder != null){
            try{
                // MediaRecorder.stop throws a RuntimeException when no valid audio was captured;
                // catching it lets release still run and the field be cleared.
                mRecorder.stop();
            }catch(RuntimeException e){
                e.printStackTrace();
            }
            mRecorder.release();
            mRecorder = null;
        }
        isRecording = false;
    }

    public String newFileName(String orifileName){
        return recFolderPath + '/' + orifileName + ".amr";
    }

    public void startPlay(String orifileName){
        if(mMediaPlayer != null)
        {
            stopPlay();
        }
        mMediaPlayer = new MediaPlayer();
        Log.e(LOG_TAG,"play orifileName:"+orifileName);
        Log.e(LOG_TAG,"play fileName:"+newFileName(orifileName));
        try {
            // If any step throws, the failure is reported, but mMediaPlayer stays non-null so a
            // later stopPlay or startPlay releases it.
            mMediaPlayer.setDataSource(newFileName(orifileName));
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IOException e) {
            Log.e(LOG_TAG, "play failed IOException");
            Cocos2dxHelper.onMediaPlayStop();
        }catch(IllegalStateException e){
            Log.e(LOG_TAG, "play failed IllegalStateException");
            Cocos2dxHelper.onMediaPlayStop();
        }
        // Fires only on natural end of playback, not after stopPlay, and tells Cocos2dxHelper that
        // playback stopped; a failed start tells it at once.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
            @Override
            public void onCompletion(MediaPlayer mp) {
                Cocos2dxHelper.onMediaPlayStop();
            }
        });
    }
    public void stopPlay(){
        if(mMediaPlayer != null)
        {
            try{
                // stop throws IllegalStateException when the player never reached a playable
                // state; catching it keeps release and the nulling below reachable.
                mMediaPlayer.stop();
            }catch(IllegalStateException e){
                e.printStackTrace();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * MediaRecorder reports the peak amplitude since the previous call; with no active recorder
     * this returns 0.
     */
    public int getMaxAmplitude(){
        if(mRecorder != null)
            return mRecorder.getMaxAmplitude();
        return 0;
    }
}
