/*
 * Contract shared by the page's video players: preparing, playing by index, queries of position,
 * duration, buffering and volume, play list changes and release. Units and ranges are left to each
 * implementation.
 */
package com.prisavo.wae.jsobject.Media;

/**
 * What the page's video players (VideoPlayer, OldVideoPlayer) offer in common.
 */
public interface IPlayer {
	void prepare();

	void prepareAsync();

	boolean isPlaying();

	boolean canPause();

	boolean canSeekBackward();

	boolean canSeekForward();

	int getCurrentPosition();

	int getDuration();

	int getCurrentIndex();

	int getTotalParts();

	boolean isLooping();

	int getBufferPercentage();

	void exec(String... params);

	int getVolume();

	void setLooping(boolean looping);

	int getMaxVolume();

	void turnUpVolume();

	void turnDownVolume();

	String getPlayList();

	void release();

	void play(int index);

	void addPlayItem(int index, String item);

	void appendPlayItem(String item);

	void setOnErrorListener();
}
