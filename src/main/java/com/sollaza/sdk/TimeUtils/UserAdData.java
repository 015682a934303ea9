/*
 * Holds one device's play and ad statistics as a mutable bean: an app and channel id, a device id,
 * online time, three game counters, request, show and click counts for banner, inters and video
 * ads, and an upload time string. Callers fill it through the setters and read it back through the
 * getters or as one line of text from toString. Nothing here checks or derives values, so each
 * field keeps its Java default (0, 0L or null) until it is set.
 */
package com.sollaza.sdk.TimeUtils;

public class UserAdData {
	private int appID;
	private int channelID;
	private String deviceID;
	
	/**
	 * This is the only long counter; the int counters below take whatever int they are given,
	 * negatives included, because the setters store values unchanged.
	 */
	private long  onlineTime;
	private int gameLevels;
	private int gameProps;
	private int gameCoinNum;
	/**
	 * Each ad kind has a request, show and click counter, and nothing here keeps shows at or below
	 * requests or clicks at or below shows.
	 */
	private int bannerTotalRequest;
	private int bannerShowNum;
	private int bannerClickNum;
	private int intersTotalRequest;
	private int intersShowNum;
	private int intersClickNum;
	private int videoTotalRequest;
	private int videoShowNum;
	private int videoClickNum;
	/**
	 * Kept as a String rather than a number, so its format is whatever the caller sets.
	 */
	private String uploadTime;
	public String getDeviceID() {
		return deviceID;
	}
	
	
	public int getAppID() {
		return appID;
	}


	public void setAppID(int appID) {
		this.appID = appID;
	}


	public int getChannelID() {
		return channelID;
	}


	public void setChannelID(int channelID) {
		this.channelID = channelID;
	}


	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}


	public long getOnlineTime() {
		return onlineTime;
	}


	public void setOnlineTime(long onlineTime) {
		this.onlineTime = onlineTime;
	}


	public int getGameLevels() {
		return gameLevels;
	}


	public void setGameLevels(int gameLevels) {
		this.gameLevels = gameLevels;
	}


	public int getGameProps() {
		return gameProps;
	}


	public void setGameProps(int gameProps) {
		this.gameProps = gameProps;
	}


	public int getGameCoinNum() {
		return gameCoinNum;
	}


	public void setGameCoinNum(int gameCoinNum) {
		this.gameCoinNum = gameCoinNum;
	}


	public int getBannerTotalRequest() {
		return bannerTotalRequest;
	}


	public void setBannerTotalRequest(int bannerTotalRequest) {
		this.bannerTotalRequest = bannerTotalRequest;
	}


	public int getBannerShowNum() {
		return bannerShowNum;
	}


	public void setBannerShowNum(int bannerShowNum) {
		this.bannerShowNum = bannerShowNum;
	}


	public int getBannerClickNum() {
		return bannerClickNum;
	}


	public void setBannerClickNum(int bannerClickNum) {
		this.bannerClickNum = bannerClickNum;
	}


	public int getIntersTotalRequest() {
		return intersTotalRequest;
	}


	public void setIntersTotalRequest(int intersTotalRequest) {
		this.intersTotalRequest = intersTotalRequest;
	}


	public int getIntersShowNum() {
		return intersShowNum;
	}


	public void setIntersShowNum(int intersShowNum) {
		this.intersShowNum = intersShowNum;
	}


	public int getIntersClickNum() {
		return intersClickNum;
	}


	public void setIntersClickNum(int intersClickNum) {
		this.intersClickNum = intersClickNum;
	}


	public int getVideoTotalRequest() {
		return videoTotalRequest;
	}


	public void setVideoTotalRequest(int videoTotalRequest) {
		this.videoTotalRequest = videoTotalRequest;
	}


	public int getVideoShowNum() {
		return videoShowNum;
	}


	public void setVideoShowNum(int videoShowNum) {
		this.videoShowNum = videoShowNum;
	}


	public int getVideoClickNum() {
		return videoClickNum;
	}


	public void setVideoClickNum(int videoClickNum) {
		this.videoClickNum = videoClickNum;
	}


	public String getUploadTime() {
		return uploadTime;
	}


	public void setUploadTime(String uploadTime) {
		this.uploadTime = uploadTime;
	}


	/**
	 * Joins every field into brace-delimited key:value text with quoted keys in a fixed order.
	 * Values go in as they are, so string fields are not quoted and a null deviceID or uploadTime
	 * prints as null. For example, deviceID abc with appID 3 gives text starting
	 * {"deviceID":abc,"appID":3.
	 */
	@Override
	public String toString() {
		return "{\"deviceID\":"+deviceID+",\"appID\":"+appID+",\"channelID\":"+channelID+",  \"onlineTime\":" + onlineTime
				+ ", \"gameLevels\":" + gameLevels + ", \"gameProps\":" + gameProps + ", \"gameCoinNum\":"
				+ gameCoinNum + ", \"bannerTotalRequest\":" + bannerTotalRequest + ", \"bannerShowNum\":"
				+ bannerShowNum + ", \"bannerClickNum\":" + bannerClickNum + ", \"intersTotalRequest\":"
				+ intersTotalRequest + ", \"intersShowNum\":" + intersShowNum + ", \"intersClickNum\":" + intersClickNum
				+ ", \"videoTotalRequest\":" + videoTotalRequest + ", \"videoShowNum\":" + videoShowNum
				+ ", \"videoClickNum\":" + videoClickNum + ", \"uploadTime\":" + uploadTime + "}";
	}
}
