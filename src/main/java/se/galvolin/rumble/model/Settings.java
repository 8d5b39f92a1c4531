/*
 * Holds client settings: refresh times for the main, waiting-for-random, background, chat and game
 * views, whether background work is allowed, and limits on free active games and on games with the
 * same user. It also holds an ad splash wait, banner campaigns, a server timestamp and a message.
 * Every numeric and boolean setting has a default, so an object from the no-argument constructor
 * is usable before any values are set.
 */
package se.galvolin.rumble.model;

import java.util.ArrayList;
import java.util.List;

public class Settings extends RumbleData {
	private static final long serialVersionUID = 1L;
	/**
	 * These defaults hold only until a setter replaces them; this class fixes no unit for them.
	 */
	private int mainRefreshTime = 60;
	private int mainWaitingForRandomRefreshTime = 30;
	private int backgroundRefreshTime = 60;
	private boolean backgroundAllowed = true;
	private int chatRefreshTime = 20;
	private int gameRefreshTime = 30;
	private int numberFreeActiveGames = 5;
	private int numberGamesWithSameUser = 3;
	
	private int adSplashWaitTime = 5;
	
	private List<BannerCampaign> bannerCampaigns; 
	
	/**
	 * serverTimestamp stays 0 and message stays null until they are set.
	 */
	private long serverTimestamp;
	private String message;
	
	/**
	 * Starts with an empty campaign list, so getBannerCampaigns returns non-null unless
	 * setBannerCampaigns is given null.
	 */
	public Settings() {
		this.bannerCampaigns = new ArrayList<BannerCampaign>();
	}
	
	public int getMainRefreshTime() {
		return mainRefreshTime;
	}
	
	public void setMainRefreshTime(int mainRefreshTime) {
		this.mainRefreshTime = mainRefreshTime;
	}
	
	public int getMainWaitingForRandomRefreshTime() {
		return mainWaitingForRandomRefreshTime;
	}
	public void setMainWaitingForRandomRefreshTime(
			int mainWaitingForRandomRefreshTime) {
		this.mainWaitingForRandomRefreshTime = mainWaitingForRandomRefreshTime;
	}
	
	public int getBackgroundRefreshTime() {
		return backgroundRefreshTime;
	}

	public void setBackgroundRefreshTime(int backgroundRefreshTime) {
		this.backgroundRefreshTime = backgroundRefreshTime;
	}

	public boolean isBackgroundAllowed() {
		return backgroundAllowed;
	}

	public void setBackgroundAllowed(boolean backgroundAllowed) {
		this.backgroundAllowed = backgroundAllowed;
	}

	public int getChatRefreshTime() {
		return chatRefreshTime;
	}

	public void setChatRefreshTime(int chatRefreshTime) {
		this.chatRefreshTime = chatRefreshTime;
	}
	
	public int getGameRefreshTime() {
		return gameRefreshTime;
	}
	
	public void setGameRefreshTime(int gameRefreshTime) {
		this.gameRefreshTime = gameRefreshTime;
	}
	
	public int getNumberFreeActiveGames() {
		return numberFreeActiveGames;
	}
	
	public void setNumberFreeActiveGames(int numberFreeActiveGames) {
		this.numberFreeActiveGames = numberFreeActiveGames;
	}
	
	public int getNumberGamesWithSameUser() {
		return numberGamesWithSameUser;
	}
	public void setNumberGamesWithSameUser(int numberGamesWithSameUser) {
		this.numberGamesWithSameUser = numberGamesWithSameUser;
	}

	public int getAdSplashWaitTime() {
		return adSplashWaitTime;
	}

	public void setAdSplashWaitTime(int adSplashWaitTime) {
		this.adSplashWaitTime = adSplashWaitTime;
	}

	public long getServerTimestamp() {
		return serverTimestamp;
	}

	public void setServerTimestamp(long serverTimestamp) {
		this.serverTimestamp = serverTimestamp;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<BannerCampaign> getBannerCampaigns()
	{
		return bannerCampaigns;
	}
	
	/**
	 * Stores the given list by reference, without copying it.
	 */
	public void setBannerCampaigns(List<BannerCampaign> campaignList)
	{
		this.bannerCampaigns = campaignList;
	}
}
