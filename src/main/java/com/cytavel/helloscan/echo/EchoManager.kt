/*
 * Gives scan feedback as a short beep through a MediaPlayer on the music stream plus a vibration,
 * and can watch the light sensor to tell a ScanLightControl when the surroundings are dark. A
 * start overload turns vibration on, enables sound only when the ringer mode is normal, prepares
 * the player once, and may register the light sensor. playFeedback then acts on that state. stop
 * unregisters the sensor and releases the player, so start must run again before sound works.
 * lightTriggered latches once the scene is judged bright, and after that sensor readings no longer
 * raise dark events.
 */
package com.cytavel.helloscan.echo

import android.app.Activity
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Vibrator
import com.cytavel.helloscan.R
import com.cytavel.helloscan.tracking.reportPoint
import java.io.IOException

/**
 *
 * 扫码音效、震动管理类
 * 控制扫码震动声音，检测环境光线
 */
class EchoManager : SensorEventListener {
    private var vibrateEnabled = true//是否震动
    private var playSound = false//是否发声
    private var player: MediaPlayer? = null//多媒体播放器
    private var sensorManager: SensorManager? = null//构感应器控制类
    private var listener: ScanLightControl? = null//交互接口类
    /**
     * Set to true by checkDark. Nothing in this class sets it back to false, so once latched it
     * silences onSensorChanged for the life of this object.
     */
    private var lightTriggered = false//是否初始化完成条件

    private val beepResId = R.raw.scan_beep
    /**
     * Lux at or below this value counts as dark in onSensorChanged. With the default 10, a reading
     * of 8.5 qualifies and 10.1 does not.
     */
    private var luxThreshold = 10 // 光线检测阈值

    /**
     * Feedback-only start. It registers no light sensor and leaves any listener set by an earlier
     * call in place.
     */
    fun start(context: Context){
        setVibrateEnabled(true)
        updateSoundState(context, true)
        initPlayer(context)
    }

    /**
     * The order matters because initPlayer reads the playSound flag that updateSoundState sets.
     * Passing false for sensorControl unregisters any earlier sensor instead of registering one.
     */
    fun start(context: Context, listener: ScanLightControl?, sensorControl: Boolean) {
        this.listener = listener
        setVibrateEnabled(true)
        updateSoundState(context, true)
        initPlayer(context)
        toggleSensor(context, sensorControl)
    }

    fun setLuxThreshold(value: Int) {
        luxThreshold = value
    }

    /**
     * With a listener, the flag latches only when isDark() returns false. With no listener, it
     * latches at once. A dark result leaves the flag unset, so a later call can try again.
     */
    fun checkDark() {
        if (!lightTriggered) {
            listener?.let {
                if (!it.isDark()) {
                    lightTriggered = true
                }
            } ?: run {
                lightTriggered = true
            }
        }
    }

    private fun setVibrateEnabled(enabled: Boolean) {
        vibrateEnabled = enabled
    }

    @Suppress("LocalVariableName")
    private fun updateSoundState(context: Context, enabled: Boolean) {
        var enabled_ = enabled
        val am = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        // Sound is on only if it was requested and the ringer mode is normal, so silent or vibrate
        // mode mutes the beep. If the audio service is unavailable, the request alone decides.
        playSound = if (am != null) {
            enabled_ && am.ringerMode == AudioManager.RINGER_MODE_NORMAL
        } else {
            enabled_
        }
    }

    private fun initPlayer(context: Context) {
        // Runs only when sound is enabled and no player exists yet, so repeated start calls reuse
        // one prepared player until stop releases it.
        if (playSound && player == null) {
            // Routes the Activity's hardware volume keys to the music stream that the beep plays
            // on.
            if (context is Activity) {
                context.volumeControlStream = AudioManager.STREAM_MUSIC
            }
            player = MediaPlayer().apply {
                setAudioStreamType(AudioManager.STREAM_MUSIC)
                setOnCompletionListener(completionListener)
            }
            val file = context.resources.openRawResourceFd(getBeepResId(context))
            try {
                player?.run {
                    // The descriptor is closed right after setDataSource. Both channels get the
                    // fixed BEEP_VOLUME before a synchronous prepare.
                    setDataSource(file.fileDescriptor, file.startOffset, file.length)
                    file.close()
                    setVolume(BEEP_VOLUME, BEEP_VOLUME)
                    prepare()
                }
            } catch (ioe: IOException) {
                player = null
            } catch (ex: Exception) {
                player = null
            }
        }
    }

    /**
     * Checks that beepResId can be opened and returns it. If opening throws, it prints the stack
     * trace and returns R.raw.scan_beep.
     */
    private fun getBeepResId(context: Context):Int{
        return try {
            context.resources.openRawResource(beepResId)
            beepResId
        } catch (e: Exception) {
            e.printStackTrace()
            R.raw.scan_beep
        }
    }

    /**
     * The beep plays only when sound is enabled and a player was prepared. Vibration lasts
     * VIBRATE_DURATION, which is 200 ms.
     */
    fun playFeedback(context: Context) {
        if (playSound) player?.start()
        if (vibrateEnabled) {
            val v = context.applicationContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            v.vibrate(VIBRATE_DURATION)
        }
    }

    /**
     * Same as the overload above, but vibrates for the caller's duration in milliseconds instead
     * of the 200 ms default.
     */
    fun playFeedback(context: Context, duration: Long) {
        if (playSound) player?.start()
        if (vibrateEnabled) {
            val v = context.applicationContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            v.vibrate(duration)
        }
    }

    private fun toggleSensor(context: Context, sensorControl: Boolean) {
        if (sensorControl) {
            registerSensor(context)
        } else {
            unregisterSensor()
        }
    }

    /**
     * A later start builds a new player, because initPlayer checks for a null player.
     */
    fun stop() {
        unregisterSensor()
        player?.release()
        player = null
    }

    /**
     * Uses the normal sensor delay rate. The manager is kept so that unregisterSensor can detach
     * this listener later.
     */
    private fun registerSensor(context: Context) {
        val manager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensor = manager.getDefaultSensor(Sensor.TYPE_LIGHT)
        manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)
        sensorManager = manager
    }

    private fun unregisterSensor() {
        // Does nothing if no sensor was registered, because sensorManager stays null until
        // registerSensor runs.
        sensorManager?.unregisterListener(this)
    }

    private fun resetPlayer(player: MediaPlayer) {
        with(player) {
            seekTo(0)
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }

    /**
     * For TYPE_LIGHT, values[0] is ambient light in lux. A dark event is sent only if checkDark
     * has not latched, the listener does not already report dark, and lux is at or below
     * luxThreshold. For example, with threshold 10, a reading of 6 and isDark() false, it sends
     * onDarkChanged(true). This method only ever sends true.
     */
    @Suppress("SpellCheckingInspection")
    override fun onSensorChanged(event: SensorEvent) {
        try {
            val values = event.values[0]
            val nowDark = listener?.isDark() ?: false

            if (!lightTriggered && !nowDark && values <= luxThreshold) {
                listener?.onDarkChanged(true)
            }
        } catch (ex: Exception) {
            // Failures in the sensor callback are reported as a tracking point instead of
            // propagating.
            reportPoint("lightChangeError", ex.message)
        }
    }

    /**
     * After each playback ends, rewinds the player to position 0, ready for the next playFeedback.
     */
    private val completionListener = MediaPlayer.OnCompletionListener { mediaPlayer -> resetPlayer(mediaPlayer) }

    companion object {
        private const val BEEP_VOLUME = 0.10f//播放器声音控制
        private const val VIBRATE_DURATION = 200L  //震动毫秒数
        val defaultDelay = 200L
        val shortDelay = 50L
    }
}
