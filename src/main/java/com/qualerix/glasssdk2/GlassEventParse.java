/*
 * Decodes binary reports from a glasses device and passes changes on as callbacks to registered
 * OnGlassEvent listeners. EventParse reads a little-endian int type at byte 0 and either hands the
 * buffer from byte 8 on to HidProtocol or delivers fused rotation data itself. HidProtocol
 * branches on a report id byte (0x02, 0x04 or 0x11). Small Hid* helpers cache the last value of
 * keys, touch, proximity, light, display mode, brightness, volume and vsync, and notify only on
 * change. The enable flags decide which sensor streams are decoded, and the rotation mode decides
 * whether quaternions are remapped for Unity first.
 */
package com.qualerix.glasssdk2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GlassEventParse {
	private final String TAG = "GlassEvent";
	/**
	 * Replaced by a CopyOnWriteArrayList in the constructor, so listeners can be added or removed
	 * while a dispatch loop is iterating.
	 */
	private List<OnGlassEvent> mEventListenerList = null;

	/**
	 * All four start false, so no accelerometer, gyroscope, magnetometer or rotation callbacks
	 * fire until a caller enables them.
	 */
	private boolean enableAcc;
	private boolean enableGyro;
	private boolean enableMag;
	private boolean enableFusion;

	public void setEnableAcc(boolean b) {
		enableAcc = b;
	}

	public boolean isEnableAcc() {
		return enableAcc;
	}

	public void setEnableGyro(boolean b) {
		enableGyro = b;
	}

	public boolean isEnableGyro() {
		return enableGyro;
	}

	public void setEnableMag(boolean b) {
		enableMag = b;
	}

	public boolean isEnableMag() {
		return enableMag;
	}

	public void setEnableFusion(boolean b) {
		enableFusion = b;
	}

	public boolean isEnableFusion() {
		return enableFusion;
	}

	/**
	 * Starts at 1, so a first proximity report of 1 is not announced, while a first report of 0 is
	 * sent as true.
	 */
	private int mPsensorStatus = 1;
	private int mLsensorStatus;
	private int mTouchStatus = 0;

	/**
	 * With UNITY, game rotation quaternions pass through a translation helper before delivery;
	 * with ANDROID they are delivered as read.
	 */
	private RotationMode mRotationMode = RotationMode.ANDROID;

	public enum RotationMode {
		ANDROID,
		UNITY
	}

	/**
	 * These start at 0, so a first report of 0 for any of them produces no callback.
	 */
	private int lastDisplayMode = 0;
	private int lastBrightness = 0;
	private int lastVolume = 0;
	private long mTimestamp;

	/**
	 * mLastTimeStamp is shared by the 0x04 path (unit detection) and the 0x11 path (ordering
	 * check), so the two report kinds affect each other. mTimeStampAdjuest holds the multiplier 1
	 * or 1000.
	 */
	private long mLastTimeStamp = 0;
	private long mLastSystemTime = 0;
	private long mTimeStampAdjuest = 1;

	private byte KeyStatus = 0;
	/**
	 * Starts at -1 so that the first accuracy read triggers OnAccuracyChanged, unless that value
	 * is also -1.
	 */
	private int mMagneticAccuracy = -1;

	private TouchEvent mTouchEvent;


	/**
	 * When several bits change at once, for example 0x01 to 0x02, the mask is 0x03 and pressed is
	 * true because bit 0x02 is set in the new byte.
	 */
	private void HidKeyStatus(byte status) {
		if (status != KeyStatus) {
			for (OnGlassEvent onGlassEvent : mEventListenerList) {
				// The first argument holds only the bits that changed. For example, going from
				// 0x01 to 0x03 reports 0x02 with pressed = true, because the changed bits are set
				// in the new byte.
				onGlassEvent.OnKeyPress(KeyStatus ^ status, (status & (KeyStatus ^ status)) != 0);
			}
			KeyStatus = status;
		}
	}

	/**
	 * The gesture check and the raw press check are separate, so one report can fire both
	 * OnTouchEvent and OnTouchPress. A non-zero type from TouchEvent means a gesture was
	 * recognised.
	 */
	private void HidTouchStatus(long timestamp, byte status, byte slider) {
		int type = mTouchEvent.UpdateStatus(timestamp, status, slider);

		if (type != 0) {
			for (OnGlassEvent onGlassEvent : mEventListenerList) {
				onGlassEvent.OnTouchEvent(type, mTouchEvent.GetSlideLen());
			}
		}

		if (status != mTouchStatus) {
			for (OnGlassEvent onGlassEvent : mEventListenerList) {
				onGlassEvent.OnTouchPress(status);
			}
			mTouchStatus = status;
		}
	}

	private void HidPsensorStatus(byte status) {
		if (status != mPsensorStatus) {
			for (OnGlassEvent onGlassEvent : mEventListenerList) {
				onGlassEvent.OnPSensorUpdate(status == 0);
			}
			mPsensorStatus = status;
		}
	}

	private long vsyncTimestamp = 0;

	/**
	 * Values are forwarded only when strictly greater than the last one, so repeated or older
	 * vsync times are dropped.
	 */
	private void HidVsyncTime(long vsyncTimestamp) {
		if (this.vsyncTimestamp < vsyncTimestamp) {
			this.vsyncTimestamp = vsyncTimestamp;
			for (OnGlassEvent onGlassEvent : mEventListenerList) {
				onGlassEvent.OnVsyncTimeUpdate(vsyncTimestamp);
			}
		}
	}

	private void HidLsensorStatus(int status) {
		if (status != mLsensorStatus) {
			for (OnGlassEvent onGlassEvent : mEventListenerList) {
				onGlassEvent.OnLSensorUpdate(status);
			}
			mLsensorStatus = status;
		}
	}

	private void HidDisplayMode(int displaymode) {
		if (lastDisplayMode != displaymode) {
			for (OnGlassEvent onGlassEvent : mEventListenerList) {
				onGlassEvent.OnDisplayModeUpdate(displaymode);
			}
			lastDisplayMode = displaymode;
		}
	}

	private void HidBrightness(int brightness) {
		if (lastBrightness != brightness) {
			for (OnGlassEvent onGlassEvent : mEventListenerList) {
				onGlassEvent.OnBrightnessUpdate(brightness);
			}
			lastBrightness = brightness;
		}
	}

	private void HidVolume(int volume) {
		if (lastVolume != volume) {
			for (OnGlassEvent onGlassEvent : mEventListenerList) {
				onGlassEvent.OnVolumeUpdate(volume);
			}
			lastVolume = volume;
		}
	}

	/**
	 * Hamilton product with the scalar at index 3 and the vector part at indices 0 to 2, whatever
	 * the local names say. The result uses the same layout.
	 */
	private float[] QuaternionMultiply(float[] q1, float[] q2) {
		float[] q = new float[4];
		float w1, x1, y1, z1;
		float w2, x2, y2, z2;

		w1 = q1[0];
		x1 = q1[1];
		y1 = q1[2];
		z1 = q1[3];

		w2 = q2[0];
		x2 = q2[1];
		y2 = q2[2];
		z2 = q2[3];

		// Multiplying by the identity {0, 0, 0, 1} gives back q1 unchanged. For example, q[0]
		// reduces to w1 * 1.
		q[0] = z1 * w2 + w1 * z2 + x1 * y2 - y1 * x2;
		q[1] = z1 * x2 - w1 * y2 + x1 * z2 + y1 * w2;
		q[2] = z1 * y2 + w1 * x2 - x1 * w2 + y1 * z2;
		q[3] = z1 * z2 - w1 * w2 - x1 * x2 - y1 * y2;

		return q;
	}

	/**
	 * Right-multiplies by a fixed quaternion whose scalar and first vector component are about
	 * ±0.707, then permutes and negates the components of the product.
	 */
	private float[] BBToUnityTranslation(float[] iquaternion) {
		float[] oquaternion = new float[4];
		float[] quaternion = {-0.707f, 0.0f, 0.0f, 0.707f};

		quaternion = QuaternionMultiply(iquaternion, quaternion);

		oquaternion[0] = -quaternion[1];
		oquaternion[1] = -quaternion[3];
		oquaternion[2] = quaternion[0];
		oquaternion[3] = -quaternion[2];

		return oquaternion;
	}

	/**
	 * Same pattern as the other translation, using the fixed quaternion {-0.5, 0.5, 0.5, 0.5}:
	 * scalar 0.5, so a 120-degree rotation about a diagonal axis.
	 */
	private float[] GlassToUnityTranslation(float[] iquaternion) {
		float[] oquaternion = new float[4];
		float[] quaternion = {-0.5f, 0.5f, 0.5f, 0.5f};

		quaternion = QuaternionMultiply(iquaternion, quaternion);

		oquaternion[0] = -quaternion[0];
		oquaternion[1] = quaternion[3];
		oquaternion[2] = -quaternion[1];
		oquaternion[3] = quaternion[2];

		return oquaternion;
	}

	/**
	 * Expects 0x03 at byte 0 and 0x02 at byte 2, followed by four little-endian Q30 ints at bytes
	 * 4, 8, 12 and 16. The first value goes into index 3, so the array has the scalar last, as
	 * QuaternionMultiply expects. The timestamp passed on is always 0.
	 */
	private void AirProtocol(byte[] datas) {
		float[] quaternion;

		if ((datas[0] == 0x03) && (datas[2] == 0x02)) {
			quaternion = new float[4];

			quaternion[3] = intFixedPoint30ToFloat(TypeCoverUtil.LEtoInt(datas, 4));
			quaternion[0] = intFixedPoint30ToFloat(TypeCoverUtil.LEtoInt(datas, 8));
			quaternion[1] = intFixedPoint30ToFloat(TypeCoverUtil.LEtoInt(datas, 12));
			quaternion[2] = intFixedPoint30ToFloat(TypeCoverUtil.LEtoInt(datas, 16));

			if (mRotationMode == RotationMode.ANDROID) {
				for (OnGlassEvent onGlassEvent : mEventListenerList) {
					onGlassEvent.OnGameRotationVectorUpdate(0, quaternion);
				}

			} else {
				// Unity's rotation convention differs from Android's, so convert first.
				quaternion = BBToUnityTranslation(quaternion);
				for (OnGlassEvent onGlassEvent : mEventListenerList) {
					onGlassEvent.OnGameRotationVectorUpdate(0, quaternion);
				}
			}
		}
	}

	public GlassEventParse() {
		enableAcc = false;
		enableGyro = false;
		enableMag = false;
		enableFusion = false;
		mEventListenerList = new CopyOnWriteArrayList<>();
		mTouchEvent = new TouchEvent();
	}

	/**
	 * Type codes read from byte 0 in EventParse. Only RAW_EVENT, ROTATION_EVENT and
	 * GAME_ROTATION_EVENT are handled there. As an int, 0x80000000 is Integer.MIN_VALUE, which
	 * matches a little-endian read with the high bit set.
	 */
	public static final int RAW_EVENT = 0x80000000;
	public static final int GAME_ROTATION_EVENT = 0x80;
	public static final int KEY_EVENT = 0x08;
	public static final int ACC_EVENT = 0x01;
	public static final int GYRO_EVENT = 0x02;
	public static final int ROTATION_EVENT = 0x40;
	public static final int TOUCH_EVENT = 0x20;
	public static final int FUSION_EVENT = 0x04;
	public static final int P_SENSOR_EVENT = 0x10;
	public static final int L_SENSOR_EVENT = 0x100;
	public static final int MAGNET_EVENT = 0x200;

	/**
	 * Types other than the three handled cases are ignored. Rotation data has its timestamp at
	 * byte 16 and floats from byte 28: five floats for ROTATION_EVENT, four for
	 * GAME_ROTATION_EVENT. Both need enableFusion, and this path applies no Unity remapping.
	 */
	public void EventParse(byte[] datas) {
		int type = TypeCoverUtil.LEtoInt(datas, 0);

		Iterator<OnGlassEvent> it;
		switch (type) {
			case RAW_EVENT:
				HidProtocol(datas, 8);
				break;

			case ROTATION_EVENT: {
				float[] q;

				if (enableFusion) {
					long timestamp = TypeCoverUtil.LEtoLong(datas, 16);
					q = TypeCoverUtil.LEtoFloatArray(datas, 28, 5);
					it = mEventListenerList.iterator();
					while (it.hasNext()) {
						it.next().OnRotationVectorUpdate(timestamp, q);
					}
				}
				break;
			}

			case GAME_ROTATION_EVENT: {
				float[] q;

				if (enableFusion) {
					long timestamp = TypeCoverUtil.LEtoLong(datas, 16);
					q = TypeCoverUtil.LEtoFloatArray(datas, 28, 4);
					it = mEventListenerList.iterator();
					while (it.hasNext()) {
						it.next().OnGameRotationVectorUpdate(timestamp, q);
					}
				}
				break;
			}
		}
	}

	public void HidProtocol(byte[] datas, int offset) {
		long timestamp;
		float[] q;
		long vsync;
		Iterator<OnGlassEvent> it;

		// Report 0x02 carries state only: timestamp at +1, touch at +9 and +10, key at +47, a
		// 16-bit light value at +49 and proximity at +51.
		if (datas[offset + 0] == 0x02) {
			timestamp = TypeCoverUtil.LEtoLong(datas, offset + 1);

			mTimestamp = timestamp * 1000 * 1000;

			HidKeyStatus(datas[offset + 47]);
			HidTouchStatus(timestamp, datas[offset + 9], datas[offset + 10]);
			HidPsensorStatus(datas[offset + 51]);
			// Masking with 255 stops bytes at or above 0x80 from sign-extending. Bytes 0x34 and
			// 0x12 give 0x34 + 0x12 * 256 = 0x1234 = 4660.
			int k = (datas[offset + 49] & 255) + ((datas[offset + 50] & 255) * 256);
			HidLsensorStatus(k);

		} else if (datas[offset + 0] == 0x04) {
			// Report 0x04 carries one sensor sample: sensor type at +1, timestamp at +9, values
			// from +21.
			int sensorType = TypeCoverUtil.U8toInt(datas, offset + 1);
			timestamp = TypeCoverUtil.LEtoLong(datas, offset + 9);

			// Detect whether the device timestamp is in microseconds and scale it accordingly
			if (System.nanoTime() - mLastSystemTime > 1000000) {
				// The check runs only when more than 1 ms of wall time has passed and the device
				// counter advanced by more than 1000. Otherwise the previous multiplier stays.
				// Example: 10,000,000 ns against 10,000 ticks gives a ratio of 1000, which is
				// above 100, so the multiplier becomes 1000.
				if (timestamp - mLastTimeStamp > 1000) {
					if ((System.nanoTime() - mLastSystemTime) / (timestamp - mLastTimeStamp) > 100) {
						mTimeStampAdjuest = 1000;
					} else {
						mTimeStampAdjuest = 1;
					}
				}
			}

			mLastTimeStamp = timestamp;
			mLastSystemTime = System.nanoTime();

			timestamp *= mTimeStampAdjuest;

			switch (sensorType) {
				case 1: // accelerometer
					if (enableAcc) {
						q = TypeCoverUtil.LEtoFloatArray(datas, offset + 21, 3);
						for (OnGlassEvent onGlassEvent : mEventListenerList) {
							onGlassEvent.OnAcceleratorMeterEvent(timestamp, q);
						}
					}
					break;

				case 2: // gyroscope
					if (enableGyro) {
						q = TypeCoverUtil.LEtoFloatArray(datas, offset + 21, 3);
						for (OnGlassEvent onGlassEvent : mEventListenerList) {
							onGlassEvent.OnGyroscopeEvent(timestamp, q);
						}
					}
					break;

				case 3: // magnetic field
					if (enableMag) {
						// The accuracy byte at +3 is checked before the sample, so a change is
						// reported before the matching OnMagnetFieldEvent. The first argument 3
						// matches this sensor-type case.
						int iType = TypeCoverUtil.U8toInt(datas, offset + 3);
						it = mEventListenerList.iterator();
						if (iType != mMagneticAccuracy) {
							while (it.hasNext()) {
								it.next().OnAccuracyChanged(3, iType);
							}
							mMagneticAccuracy = iType;
						}
						q = TypeCoverUtil.LEtoFloatArray(datas, offset + 21, 3);
						for (OnGlassEvent onGlassEvent : mEventListenerList) {
							onGlassEvent.OnMagnetFieldEvent(timestamp, q);
						}
					}
					break;

				case 8: // game rotation vector
					if (enableFusion) {
						q = TypeCoverUtil.LEtoFloatArray(datas, offset + 21, 4);

						if (mRotationMode == RotationMode.ANDROID) {
							for (OnGlassEvent onGlassEvent : mEventListenerList) {
								onGlassEvent.OnGameRotationVectorUpdate(timestamp, q);
							}
						} else {
							float[] t = GlassToUnityTranslation(q);
							for (OnGlassEvent onGlassEvent : mEventListenerList) {
								onGlassEvent.OnGameRotationVectorUpdate(timestamp, t);
							}
						}
					}
					break;

				case 5: // rotation vector
					if (enableFusion) {
						// Rotation vector samples are read as five floats, one more than game
						// rotation. Unlike case 8, no Unity remapping is applied here.
						q = TypeCoverUtil.LEtoFloatArray(datas, offset + 21, 5);
						for (OnGlassEvent onGlassEvent : mEventListenerList) {
							onGlassEvent.OnRotationVectorUpdate(timestamp, q);
						}
					}
					break;
			}

		} else if (datas[offset] == 0x11) {
			// Report 0x11 combines state and motion. Its timestamp is used unscaled, and a report
			// whose timestamp is not strictly greater than the last is dropped whole, including
			// key and display changes.
			timestamp = TypeCoverUtil.LEtoLong(datas, offset + 1);

			if ((timestamp - mLastTimeStamp) <= 0) {
				return;
			}

			mLastTimeStamp = timestamp;

			HidKeyStatus(datas[offset + 45]);
			HidPsensorStatus(datas[offset + 46]);

			vsync = TypeCoverUtil.LEtoLong(datas, offset + 48);
			// Display mode, brightness and volume are single unsigned bytes at +58, +59 and +60.
			int displaymode = TypeCoverUtil.U8toInt(datas, offset + 58);
			int brightness = TypeCoverUtil.U8toInt(datas, offset + 59);
			int volume = TypeCoverUtil.U8toInt(datas, offset + 60);
			HidDisplayMode(displaymode);
			HidBrightness(brightness);
			HidVolume(volume);
			// The arrays are decoded again for each listener, so no two listeners share an array
			// instance.
			for (OnGlassEvent onGlassEvent : mEventListenerList) {
				if (enableAcc) {
					q = TypeCoverUtil.LEtoFloatArray(datas, offset + 9, 3);
					onGlassEvent.OnAcceleratorMeterEvent(timestamp, q);
				}
				if (enableGyro) {
					q = TypeCoverUtil.LEtoFloatArray(datas, offset + 21, 3);
					onGlassEvent.OnGyroscopeEvent(timestamp, q);
				}
				if (enableMag) {
					q = TypeCoverUtil.LEtoFloatArray(datas, offset + 33, 3);
					onGlassEvent.OnMagnetFieldEvent(timestamp, q);
				}
				// Called once per listener, but only the first call passes the greater-than check
				// and notifies every listener. With no listeners, vsync is never recorded.
				HidVsyncTime(vsync);
			}
		}
	}

	public void add(OnGlassEvent listener) {
		// Duplicates are ignored according to equals(). A dispatch already in progress keeps
		// iterating the list as it was when the dispatch began.
		if (!mEventListenerList.contains(listener)) {
			mEventListenerList.add(listener);
		}
	}

	/**
	 * Removes the first element equal to the listener; a listener that is not registered leaves
	 * the list unchanged.
	 */
	public void remove(OnGlassEvent listener) {
		mEventListenerList.remove(listener);
	}

	// Converts a Q30 fixed-point value to float
	float intFixedPoint30ToFloat(int v) {
		// Dividing by 2^30 maps 1 << 30 to 1.0 and 0x20000000 to 0.5. The full int range covers
		// -2.0 up to just under 2.0.
		return v / (float) (1 << 30);
	}
}
