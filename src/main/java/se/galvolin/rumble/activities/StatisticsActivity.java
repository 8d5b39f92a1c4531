/*
 * Shows the current player's profile, statistics and a fourteen-day line chart of their ranking.
 * onCreate binds the text views and configures a single chart renderer. onResume reloads the user
 * and stats, which flow through updatePlayerStats into filterChartData (one ranking entry per day
 * slot) and then into updateChart (plots the slots, sets axes and date labels). Stats can arrive
 * directly from readPlayerStats or later through callDone, and both paths take the same route. The
 * chartData array, currentRanking and the one series and renderer are shared state across these
 * calls.
 */
package se.galvolin.rumble.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import se.galvolin.rumble.R;
import se.galvolin.rumble.api.IRumbleDelegate;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.model.Language;
import se.galvolin.rumble.model.PlayerStats;
import se.galvolin.rumble.model.RankingEntry;
import se.galvolin.rumble.model.RumbleResult;
import se.galvolin.rumble.model.User;
import se.galvolin.rumble.util.UALibHelper;
import se.galvolin.rumble.view.AvatarView;

/**
 * An activity which can be used to view statistics for the current player.
 */
public class StatisticsActivity extends RumbleBaseActivity implements IRumbleDelegate{

	private Context context;

    private ImageView avatar;
    private TextView username;
    private TextView language;
    private TextView skillLevel;
    private TextView highestRoundScore;
    private TextView highestGameScore;
    private TextView highestWordCount;
    private TextView noOfGames;
    private TextView noOfWins;
    private TextView noOfLosses;
    private TextView noOfDraws;
    private TextView longestWord;
    private TextView bestWord;
    private TextView longestWinStreak;
    private TextView swipeDistance;
    
    /**
     * Unit suffix for the swipe distance, built in onCreate with a leading space so it reads as a
     * separate word after the number.
     */
    private String meterText;
    
    /**
     * One slot per day: index 13 is today and index 0 is thirteen days earlier. filterChartData
     * replaces this array on every stats update, and updateChart skips any slot still null.
     */
    private RankingEntry[] chartData = new RankingEntry[14];
    
    private XYMultipleSeriesDataset mDataset;
	private XYMultipleSeriesRenderer mMultipleRenderer;
	private GraphicalView mChartView;

	private XYSeries mSeries;
	private XYSeriesRenderer mRenderer;
	
	/**
	 * Last ranking taken from the stats. It stays 0 until stats have been shown, and that 0 makes
	 * updateChart use a fixed 1400 to 1600 Y range; it also seeds the stub entries in
	 * filterChartData.
	 */
	private int currentRanking = 0;
	
	private ImageButton rankingButton;
	private Button gameStatisticsButton;

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statistics);

		context = getBaseContext();
		
        //The avatar and the user name
        avatar = findViewById(R.id.avatarImageView);
        username = findViewById(R.id.usernameTextView);
        language = findViewById(R.id.currentLanguageTextView);
        //Statistics
        skillLevel = findViewById(R.id.skillLevelValue);
        highestRoundScore = findViewById(R.id.highestRoundScoreValue);
        highestGameScore = findViewById(R.id.highestGameScoreValue);
        highestWordCount = findViewById(R.id.highestWordCountValue);
        noOfGames = findViewById(R.id.noOfGamesValue);
        noOfWins = findViewById(R.id.noOfWinsValue);
        noOfLosses = findViewById(R.id.noOfLossesValue);
        noOfDraws = findViewById(R.id.noOfDrawsValue);
        longestWord = findViewById(R.id.longestWordValue);
        bestWord = findViewById(R.id.bestWordValue);
        longestWinStreak = findViewById(R.id.longestWinStreakValue);
        swipeDistance = findViewById(R.id.swipeDistanceValue);
        
        meterText = " " + getResources().getString(R.string.stats_value_meters);
        
        // The dataset, series and renderers are created once and reused. initChart attaches
        // mSeries to mDataset only when the chart view is first built, and updateChart refills the
        // same series.
        mDataset = new XYMultipleSeriesDataset();
		
		mSeries = new XYSeries("");
		
	    mRenderer = new XYSeriesRenderer();
	    mRenderer.setPointStyle(PointStyle.CIRCLE);
	    mRenderer.setColor(Color.rgb(0, 91, 155));

	    mRenderer.setFillPoints(true);

	    mRenderer.setLineWidth(UALibHelper.dpToPixels(3, getResources()));

	    mMultipleRenderer = new XYMultipleSeriesRenderer();
	    mMultipleRenderer.setAntialiasing(true);
	    mMultipleRenderer.setXLabelsColor(Color.WHITE);
	    mMultipleRenderer.setYLabelsColor(0, Color.WHITE);
	    mMultipleRenderer.addSeriesRenderer(mRenderer);
	    mMultipleRenderer.setYLabelsAlign(Paint.Align.LEFT);

	    mMultipleRenderer.setGridColor(Color.WHITE);
	    mMultipleRenderer.setShowGridX(true);

	    mMultipleRenderer.setShowAxes(false);
	    mMultipleRenderer.setShowLabels(true,true);
	    // This replaces the plain white grid color set above, since the later call wins; the
	    // leading alpha byte makes the grid lines partly transparent.
	    mMultipleRenderer.setGridColor(Color.parseColor("#7BFFFFFF"));
	    mMultipleRenderer.setEnabledPopups(true, getResources());
	    
	    Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/edgothic.ttf");
	    mMultipleRenderer.setCustomTypeFace(tf);
        
	    // These bounds are only initial. updateChart replaces them with a -2 to 15 X range and a Y
	    // range derived from the data.
	    mMultipleRenderer.setXAxisMin(0);
	    mMultipleRenderer.setXAxisMax(30);
	    mMultipleRenderer.setYAxisMin(0);
	    mMultipleRenderer.setYAxisMax(100);
	    
	    mMultipleRenderer.setMargins(new int[]{40, 6, 0, 0});
	    // Zero alpha in both colors leaves the margins and chart background transparent over the
	    // layout behind them.
	    mMultipleRenderer.setMarginsColor(Color.parseColor("#00FFFFFF"));
	    mMultipleRenderer.setBackgroundColor(Color.parseColor("#00FFFFFF"));
	    mMultipleRenderer.setPanEnabled(false, false);
	    mMultipleRenderer.setZoomEnabled(false,false);
	    mMultipleRenderer.setApplyBackgroundColor(true);
	    mMultipleRenderer.setShowLegend(false);
	    mMultipleRenderer.setLabelsTextSize(UALibHelper.dpToPixels(13f, getResources()));
	    mMultipleRenderer.setPointSize(UALibHelper.dpToPixels(5f, getResources()));
	    mMultipleRenderer.setBubbles(
	    		BitmapFactory.decodeResource(getResources(), R.drawable.graphpop_left),
	    		BitmapFactory.decodeResource(getResources(), R.drawable.graphpop_right));
	    
		   
	    rankingButton = findViewById(R.id.rankingButton);
	    rankingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startRanking();
			}
		});
	    
	    gameStatisticsButton = findViewById(R.id.gameStatisticsButton);
	    gameStatisticsButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startGameStatistics();
			}
	    });
	    
	    LinearLayout rootLinearLayout = findViewById(R.id.rootLinearLayout);
	    // Fonts are applied from the parent of the root layout, so views under that parent but
	    // outside the root layout are included too.
	    changeFonts((ViewGroup) rootLinearLayout.getParent());
    }
    
    
	@Override
	public void onResume() {
		super.onResume();
		
		if (mMultipleRenderer != null)
			mMultipleRenderer.setEnabledPopups(true, getResources());
		
		// updateUserStats may already have built and filled the chart through updatePlayerStats.
		// In that case initChart only repaints, because it creates the view only while mChartView
		// is null.
		updateUserStats();
		initChart();
	}
	

    /**
     * Packs ranking entries into the 14 daily slots of chartData. Entries are visited from the end
     * of the list, and an entry dated within the last 14 days goes into that day's slot. Because
     * later visits overwrite, the entry with the lowest list index wins when two share a day. The
     * first entry older than the window seeds slot 0 and stops the scan, and the gaps are then
     * forward-filled.
     */
    private void filterChartData(final List<RankingEntry> original) {
    	
    	chartData = new RankingEntry[] {null,null,null,null,null,null,null,null,null,null,null,null,null,null};
    	
    	// Day fields are read only after setTimeZone switches this calendar to the default zone,
    	// so comparisons with today and beforethat use the same zone.
    	Calendar rankdate = Calendar.getInstance(TimeZone.getTimeZone("GMT+2"));
    	Calendar today = Calendar.getInstance(TimeZone.getDefault());
    	Calendar beforethat = Calendar.getInstance(TimeZone.getDefault());
    	// Start of the window: thirteen days back, the date of slot 0.
    	beforethat.add(Calendar.DATE, -13);
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    	
    	for (int i = original.size()-1; i >= 0; i--) {
    		rankdate.setTime(original.get(i).getTime());
    		rankdate.setTimeZone(TimeZone.getDefault());
    		Log.d("RANKDATE", sdf.format(rankdate.getTime()));
    		// Reset on each pass because the inner loop below steps today back one day per slot.
    		today = Calendar.getInstance(TimeZone.getDefault());
    		// The first entry older than the window stands in for slot 0. If nothing fell on
    		// today, slot 13 gets a stub at currentRanking so the line reaches the right edge. The
    		// scan stops here, so any earlier list entries are never visited.
    		if (isBeforeIgnoreTime(rankdate, beforethat)) {
    			if (chartData[0] == null) chartData[0] = original.get(i);
    			if (chartData[13] == null) {
    				RankingEntry stub = new RankingEntry();
    				stub.setRanking(currentRanking);
    				chartData[13] = stub;
    			}
    			break;
    		}
    		
    		// Walks slots 13 down to 0 while today moves back a day at each step, so an entry from
    		// three days ago lands in slot 10.
    		for (int j = 13; j >= 0; j--) {
    			if (isSameDayIgnoreTime(today, rankdate)) {
    				chartData[j] = original.get(i);
    				break;
    			}
    			today.add(Calendar.DATE, -1);
    		}
    	}
    	
    	// With no history, both ends carry currentRanking, so after filling the chart is a flat
    	// line at the present ranking.
    	if (original.size() == 0) {
    		RankingEntry stub = new RankingEntry();
			stub.setRanking(currentRanking);
			chartData[0] = stub;
			chartData[13] = stub;
    	} else if (original.size() < 14 && chartData[0] == null) { // Not yet 14 days worth of data
    		RankingEntry stub = new RankingEntry();
			stub.setRanking(1500);
			chartData[0] = stub;
    	}
    	
    	// Forward fill: each empty slot copies the nearest filled slot to its left. Example: with
    	// entries only for today and five days ago, and slot 0 stubbed at 1500, slots 1 to 7 get
    	// 1500, slot 8 holds the older entry, slots 9 to 12 copy it, and slot 13 holds today's. If
    	// slot 0 is still null, slots stay null up to the first filled one.
    	RankingEntry fillNode = chartData[0];
    	for (int i = 1; i < chartData.length; i++) {
    		if (chartData[i] == null) chartData[i] = fillNode;
    		else fillNode = chartData[i];
    	}
    	
    }
    
    /**
     * True when cal1's date is earlier than cal2's, comparing year, then month, then day, and
     * ignoring time of day; equal dates give false.
     */
    private boolean isBeforeIgnoreTime(Calendar cal1, Calendar cal2) {
    	if (cal1.get(Calendar.YEAR) < cal2.get(Calendar.YEAR)) return true;
    	if (cal1.get(Calendar.MONTH) < cal2.get(Calendar.MONTH) && cal1.get(Calendar.YEAR) <= cal2.get(Calendar.YEAR)) return true;
    	if (cal1.get(Calendar.DAY_OF_MONTH) < cal2.get(Calendar.DAY_OF_MONTH) && cal1.get(Calendar.MONTH) <= cal2.get(Calendar.MONTH) && cal1.get(Calendar.YEAR) <= cal2.get(Calendar.YEAR)) return true;
    	return false;
    }
    
    /**
     * Same date by year, month and day fields, each read in its calendar's own time zone.
     */
    private boolean isSameDayIgnoreTime(Calendar cal1, Calendar cal2) {
    	if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH)) return true;
    	return false;
    }
    
    /**
     * Plots chartData into mSeries and derives the axes from it. initChart runs first so that
     * mChartView exists for the repaint at the end.
     */
    private void updateChart() {
    	
    	initChart();
    	
    	int highestRank = 0;
    	int lowestRank = 99999;
    	
    	mSeries.clear();
    	for (int i = 0; i < 14; i++) {
    		if (chartData[i] != null) {
    			mSeries.add( i, chartData[i].getRanking() );
    			if (chartData[i].getRanking() > highestRank) highestRank = chartData[i].getRanking();
    			if (chartData[i].getRanking() < lowestRank) lowestRank = chartData[i].getRanking();
    		}
    	}
    	
    	// X from -2 to 15 leaves two units of empty space before slot 0 and two after slot 13.
    	mMultipleRenderer.setXAxisMin(-2);
    	mMultipleRenderer.setXAxisMax(15);
    	
    	// The Y bounds pad the data by 100 each way: rankings from 1480 to 1530 give an axis from
    	// 1380 to 1630.
    	mMultipleRenderer.setYAxisMin( lowestRank - 100 );
	    mMultipleRenderer.setYAxisMax( highestRank + 100 );
	    
	    mMultipleRenderer.setYLabels( 6 );
    	// Zero numeric X labels, so only the date text labels added below appear.
    	mMultipleRenderer.setXLabels( 0 );
    	
    	SimpleDateFormat sdf = new SimpleDateFormat("d/M", Locale.getDefault());
    	Calendar cal = Calendar.getInstance();
    	// A label every three slots from slot 12 back: slot 12 is yesterday, slot 9 is four days
    	// ago, and so on down to slot 0 at thirteen days ago, consistent with slot 13 being today.
    	cal.add(Calendar.DATE, -1);

    	mMultipleRenderer.addXTextLabel(12, sdf.format(cal.getTime()));
    	cal.add(Calendar.DATE, -3);
    	mMultipleRenderer.addXTextLabel(9, sdf.format(cal.getTime()));
    	cal.add(Calendar.DATE, -3);
    	mMultipleRenderer.addXTextLabel(6, sdf.format(cal.getTime()));
    	cal.add(Calendar.DATE, -3);
    	mMultipleRenderer.addXTextLabel(3, sdf.format(cal.getTime()));
    	cal.add(Calendar.DATE, -3);
    	mMultipleRenderer.addXTextLabel(0, sdf.format(cal.getTime()));
    	
    	// With no ranking loaded yet, a fixed window overrides the data-driven Y range.
    	if (currentRanking == 0) {
    		mMultipleRenderer.setYAxisMin(1400);
    	    mMultipleRenderer.setYAxisMax(1600);
    	}
    	
    	mChartView.repaint();
    	
    }
    
    /**
     * Builds the chart view on the first call only and just repaints on later calls. The series is
     * added to the dataset inside that same first-time branch, so it is never added twice.
     */
    private void initChart() {
    	
    	if (mChartView == null) {
    		
    		mDataset.addSeries(mSeries);
    		
	        LinearLayout layout = findViewById(R.id.statistics_chart);
	        layout.removeAllViews();
	        mChartView = ChartFactory.getLineChartView(this, mDataset, mMultipleRenderer);
	        layout.addView(mChartView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	        mChartView.setOnClickListener(new View.OnClickListener() {
		 	    @Override
	            public void onClick(View v) {
	              SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();
	              if (seriesSelection != null) {
	            	  Calendar cal = Calendar.getInstance();
	            	  // The tapped X value is a slot index, so shifting today by x minus 13 days
	            	  // gives its date: slot 10 maps to three days ago.
	            	  cal.add(Calendar.DATE, (int)seriesSelection.getXValue() - 13 );
	            	  SimpleDateFormat sdf = new SimpleDateFormat("d/M", Locale.getDefault());
	            	  mMultipleRenderer.setPopupXValue(sdf.format(cal.getTime()));
	            	  // The popup shows the ranking cast to int, dropping any fraction.
	            	  mMultipleRenderer.setPopupYValue(String.valueOf( (int) seriesSelection.getValue() ));
	              } 
	              mChartView.repaint();
	            }
	        });
    	}
    	
        mChartView.repaint();

    }
    
    /**
     * Method responsible for updating the user statistics in the activity.
     */
    private void updateUserStats() {    	    	    		
    	User user = readCurrentUser();
    	if (user != null) { 
    		username.setText(user.getUsername());
            ((AvatarView)avatar).loadUserAvatar(user, context);
    	}
    	
        // Requests stats for the current language with this activity as delegate. A non-null
        // return is shown at once, and results delivered to callDone go through the same
        // updatePlayerStats.
        PlayerStats stats = RumbleDataSource.getInstance().readPlayerStats(getApplicationContext(), RumbleDataSource.getInstance().getCurrentLanguageId(), 0, this);
        		    	
    	if (stats != null) {
    		updatePlayerStats(stats);
    	}
    	
    	Language lng = RumbleDataSource.getInstance().getLanguageForId(RumbleDataSource.getInstance().getCurrentLanguageId());
		Locale locale;
    	// The display language comes from the part of the language name before the first
    	// underscore. A null language or name throws NullPointerException and falls back to
    	// English.
    	try{
    		locale = new Locale(lng.getName().split("_")[0]);
    	}catch(NullPointerException e){
    		locale = new Locale("en");
    	}
		language.setText(locale.getDisplayLanguage());
    }
    
    private void updatePlayerStats(PlayerStats stats) {
    	
        // Must be set before filterChartData and updateChart, which use it for stub entries and
        // the fixed Y range.
        currentRanking = stats.getRanking();
    	skillLevel.setText(Integer.toString(currentRanking));
        highestRoundScore.setText(Integer.toString(stats.getBestScoreInRound()));
        highestGameScore.setText(Integer.toString(stats.getBestScoreInMatch()));
        highestWordCount.setText(Integer.toString(stats.getMostWordsInRound()));
        noOfGames.setText(Integer.toString(stats.getMatchesPlayed()));
        noOfWins.setText(Integer.toString(stats.getWon()));
        noOfLosses.setText(Integer.toString(stats.getLost()));
        noOfDraws.setText(Integer.toString(stats.getDraw()));
        longestWord.setText(stats.getLongestWord());
        
    	filterChartData(stats.getRankingOverTime());
    	updateChart();
        
        // The best word is shown with its score only when non-empty; otherwise the field is
        // cleared so an earlier value does not linger.
        if (stats.getBestWord() != null && stats.getBestWord().length() > 0) bestWord.setText(stats.getBestWord() + " (" + stats.getBestWordScore() + " points)");
        else bestWord.setText("");
        longestWinStreak.setText(Integer.toString(stats.getWinningStreak()));
        // Long division truncates, so 2500 shows as 2.
        swipeDistance.setText(Long.toString(stats.getSwipeDistance() / 1000) + meterText); //Division by 1000 to convert to meters
    }
    
    private void startRanking() {
    	Intent rankingIntent = new Intent(this, RankingActivity.class);
    	startActivity(rankingIntent);
    }
    
    private void startGameStatistics() {
    	Intent gameStatisticsIntent = new Intent(this, GameStatisticsActivity.class);
    	startActivity(gameStatisticsIntent);
    }
    
    /**
     * Returns the current user.
     * @return the user.
     */
    private User readCurrentUser() {
    	return RumbleDataSource.getInstance().readUser();
    }
    
    @Override
    public void callDone(RumbleResult result) {
      
    	// Only readPlayerStats results are handled. An error is printed to standard output and
    	// leaves the shown stats unchanged.
    	if (result.getMethod().equals("readPlayerStats")) {
        	
    		if (result.getException() != null)
    			System.out.println("readPlayerStats error: " + result.getException().getMessage());
        	else {
        		
        		PlayerStats stats = (PlayerStats)result.getData();
        		updatePlayerStats(stats);
        		
        	}
        		
    	}
    }
}
