/*
 * Plays game sound effects in response to chain and level events. A looping buzz runs in its own
 * single-stream pool, its pitch rising with the chain length, while one-shot effects share a
 * second pool. Ending events fade the buzz through delayed messages that this class handles itself
 * on its Handler. Nothing plays until onSoundEnabledChanged(true) turns sound on, and release must
 * be the last call since it drops both pools.
 */
package com.melnetor.antibiotic;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;

import com.melnetor.antibiotic.full.R;

public class SoundPlayer implements Handler.Callback, GameStateListener {
	private static final String LOG_TAG = null;
	private Context context;

	private boolean enabled;
	private int buzzSoundId;
	/**
	 * Zero means no buzz stream; SoundPool.play also returns 0 on failure, so a failed start is
	 * retried on the next chain change.
	 */
	private int buzzStreamId = 0;
	private int failSoundId;
	private int destroySoundId;
	private int gongSoundId;
	private int looserSoundId;

	private SoundPool effectPool;
	private SoundPool buzzPool;

	private Handler handler;

	public SoundPlayer(Context context) {
		try {
			this.context = context;
			this.handler = new Handler(this);
			buzzPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			effectPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			buzzSoundId = buzzPool.load(context, R.raw.bzz, 0);
			failSoundId = effectPool.load(context, R.raw.fail, 0);
			destroySoundId = effectPool.load(context, R.raw.destroy, 0);
			gongSoundId = effectPool.load(context, R.raw.gong, 0);
			looserSoundId = effectPool.load(context, R.raw.looser, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Message code 1 carries the stream id in arg1 and a volume percentage in arg2.
	 */
	private void sendVolumeMessage(long delayMs, int value) {
		this.handler.sendMessageDelayed(this.handler.obtainMessage(1,
				buzzStreamId, value), delayMs);

	}

	private void startBuzz() {
		if (enabled && buzzStreamId == 0) {
			try {
				// The buzz starts silent and loops forever (-1). onChainLengthChanged sets its volume
				// and rate right after.
				buzzStreamId = buzzPool.play(buzzSoundId, 0, 0, 1, -1, 1);
			} catch (Exception e) {
				// could not start
			}
		}
	}

	// fades the buzz out in steps, volume passed as percent
	private void scheduleVolumeRamp() {
		// Five steps 70 ms apart, from 0 to 280 ms, at roughly 80, 60, 40, 20 and 0 percent;
		// handleMessage scales each by 0.8, so the first step sets 0.64.
		for (int i = 0; i <= 4; i++) {
			sendVolumeMessage(i * 70, (int) (100 * (0.8f - (0.2f * i))));
		}
	}

	@Override
	public void onChainBroken() {
		if (enabled) {
			scheduleVolumeRamp();
			try {
				effectPool.play(failSoundId, 1, 1, 1, 0, 1);
			} catch (Exception e) {
				// could not start
			}
		}

	}

	@Override
	public void onChainLengthChanged(int chainLength) {
		if (enabled) {
			// This cancels a fade still pending, so it cannot silence the buzz that is being
			// restarted at the new length.
			handler.removeMessages(1);

			if (chainLength > 1) {
				startBuzz();
				try {
					buzzPool.setVolume(buzzStreamId, 0.8f, 0.8f);
					// For example, length 2 gives 0.2 + sqrt(2/12) ≈ 0.61 and length 12 gives 1.2.
					float rate = 0.2f + (float) Math.sqrt((chainLength / 12.0));
					buzzPool.setRate(buzzStreamId, rate);
				} catch (Exception e) {
				}
			} else {
				try {
					// A chain of one or less mutes the loop instead of stopping it, so the same
					// stream resumes when the chain grows again.
					buzzPool.setVolume(buzzStreamId, 0, 0);
				} catch (Exception e) {
				}
			}

		}

	}

	@Override
	public void onChainReleased(boolean cleared) {
		if (enabled) {
			scheduleVolumeRamp();
			if (cleared) {
				try {
					effectPool.play(destroySoundId, 1, 1, 1, 0, 1);
				} catch (Exception e) {
					// could not start
				}
			}
		}

	}

	@Override
	public void onLevelWon() {
		if (enabled) {
			scheduleVolumeRamp();
			try {
				effectPool.play(gongSoundId, 1, 1, 1, 0, 1);
			} catch (Exception e) {
				// could not start
			}
		}

	}

	public void pause() {
	}

	public void resume() {
	}

	@Override
	public void onSoundEnabledChanged(boolean enabled) {
		this.enabled = enabled;
		if (!enabled) {
			try {
				buzzPool.stop(buzzStreamId);
			} catch (Exception e) {
			}
			// Reset so startBuzz can open a new loop when sound is switched back on.
			buzzStreamId = 0;
		}
	}

	@Override
	public void onLevelLost() {
		if (enabled) {
			scheduleVolumeRamp();
			try {
				effectPool.play(looserSoundId, 1, 1, 1, 0, 1);
			} catch (Exception e) {

			}
		}
	}

	public void release() {
		// Fade steps still queued would reach the released pool.
		handler.removeMessages(1);
		buzzPool.stop(buzzStreamId);
		buzzPool.release();
		buzzPool = null;
		effectPool.release();
		effectPool = null;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1) {
			// Uses the stream id stored in the message, not the current field.
			buzzPool.setVolume(msg.arg1, (msg.arg2 / 100f) * 0.8f,
					(msg.arg2 / 100f) * 0.8f);
		}
		return false;
	}
}
