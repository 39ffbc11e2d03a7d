package org.cyrivio;

/** What a session does: publish audio, video or both, or play a game stream. */
public enum RTCMode {
  PUSH_AUDIO,
  PUSH_VIDEO,
  PUSH_AUDIO_VIDEO,
  PLAY_GAME
}
