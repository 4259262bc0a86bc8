/*
 * Shows a PDF manual full screen, with a top bar and a thumbnail strip that slide away after a
 * pause. onCreate binds the views, hands the shared Document to the PDFReaderView, switches it to
 * view mode 4 and attaches the ThumbView, and only then loads the file named in the launching
 * intent; a failed load closes the activity. Taps, page changes, touches on the thumbnails and
 * button clicks all call showBars, and its end hands over to hideBars, so the bars reappear and
 * then slide out again after BAR_HIDE_DELAY. Search and view intents delivered through onNewIntent
 * run a find in the viewer and keep the query to pre-fill later searches.
 * DataModel.currentActivity is set on create and resume, and the activity finishes whenever
 * DataModel is not initialized.
 */
package com.wellalin.bettervideos;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellalin.bettervideos.model.DataModel;
import com.wellalin.bettervideos.utils.Utils;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdfex.ThumbView;

/**
 * This class implements a PDF Reader which is used to display the Static Manuals.
 *
 */
public class PDFReaderActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Milliseconds the bars stay in place before the hide animation starts; used as the start
	 * offset of both animations in hideBars.
	 */
	private static final int BAR_HIDE_DELAY = 3000;

	/**
	 * Created in the constructor, so it exists before onCreate hands it to pdfReader; openDocument
	 * later reopens this same object with the file, and onDestroy closes it.
	 */
	private Document pdfDocument = null;
	private PDFReaderView pdfReader = null;
	private ThumbView thumbnails = null;
	
	private TextView pdfTitle;
	private Button backButton;
	private ImageButton searchButton;
	private RelativeLayout topbar;
	
	private String documentTitle;
	
	// This variable stores a potential search query from the link to the manual.
	// It needs to be passed to the document view so that it will highlight the search results.
	private String searchQuery;
	
	// the suggestion provider that handles clicks to the search icon
	private PDFSearchSuggestionProvider providerLink;
	
	public PDFReaderActivity() {
		super();
		pdfDocument = new Document();
	}

	/** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared static reference is set before the initialization check, so DataModel points
        // at this activity even when it finishes at once.
        DataModel.currentActivity = this;
        if (DataModel.isInitialized() == false) {
        	finish();
        	return;
        }
        
        // get the URI of the PDF file
        Intent intent = getIntent();
        // Only used at the end of onCreate, after the viewer and thumbnails have been wired to
        // pdfDocument.
        String uri = intent.getStringExtra(BetterVideosApplicationActivity.PDF_FILE_PATH_MESSAGE);
        
    	documentTitle = intent.getStringExtra(BetterVideosApplicationActivity.PDF_TITLE_MESSAGE);
    	
        setContentView(R.layout.activity_pdfreader);
        
        // get references to the UI elements
        initUIElements();
        
        // open first selects Global.def_view; the set_viewer(4) call below then replaces that
        // viewer and carries over the document, listeners and position.
        pdfReader.open(pdfDocument);
        
        // view mode 4 is the extended single page view
        pdfReader.set_viewer(4);
        
        // The thumbnails are opened on the final viewer, so this follows set_viewer; the view then
        // listens to its own viewer, which routes page changes and taps to onPDFPageChanged and
        // onPDFSingleTap.
        thumbnails.thumbOpen(pdfReader.get_viewer(), pdfReader);
        pdfReader.setViewListener(pdfReader);
       
        // The enter slide is mirrored by the exit slide set in finish.
        overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        
        // In this key mode, typing on a hardware keyboard starts a local search, which goes
        // through onSearchRequested.
        setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);     
        // update the UI
        updateUserInterface();
        
        openDocument(uri); 
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		// Set again on every resume, so the shared reference points back at this activity when it
		// returns to the foreground.
		DataModel.currentActivity = this;
        if (DataModel.isInitialized() == false) {
        	finish();
        	return;
        }	
        
	}
    
    private void openDocument(String uri) {
    	// make sure that the document is closed before opening a new one
    	pdfDocument.Close();
    	int nRet = pdfDocument.Open(uri, "", "");
    	
    	// Every result other than 0 finishes the activity; -10, -3, -2, -1 and the default branch
    	// are all handled the same way.
    	switch( nRet )
		{
        case -10:
        	finish();
			break;
        case -3:
        	finish();
			break;
        case -2:
        	finish();
			break;
        case -1:
        	finish();
			break;
		case 0:
                // all fine
        	break;
        default:
        	finish();
			break;
		}
    }
    
    /**
     * Must run after setContentView; the back button, the search button and the thumbnail strip
     * are routed to onClick and onTouch, and each of these starts showBars.
     */
    protected void initUIElements() {
    	pdfReader = (PDFReaderView) findViewById(R.id.pdfreader_document_view);
    	thumbnails = (ThumbView) findViewById(R.id.pdfreader_thumbnails);
    	topbar = (RelativeLayout) findViewById(R.id.pdfreader_topbar);
    	pdfTitle = (TextView) findViewById(R.id.pdfreader_pdf_title_text);
    	backButton = (Button) findViewById(R.id.pdfreader_back_button);
    	backButton.setOnClickListener(this);
    	
    	searchButton = (ImageButton) findViewById(R.id.pdfreader_search_button);
    	searchButton.setOnClickListener(this);
    	
    	thumbnails.setOnTouchListener(this);
    }
    
    /**
     * Returns the top bar's current vertical translation, sampled at the current animation time
     * from the MTRANS_Y entry of its animation's matrix. When no animation is attached,
     * getAnimation returns null, the call throws, and the offset falls back to 0.
     */
    private float getTopBarAnimationY() {
    	float originY = 0;
    	Animation animation = topbar.getAnimation();
    	try {
	    	long t = AnimationUtils.currentAnimationTimeMillis();
			Transformation trans = new Transformation();
			animation.getTransformation(t, trans);
	
		    float[] vals = new float[9];
		    trans.getMatrix().getValues(vals);
		    originY = vals[Matrix.MTRANS_Y];
    	} catch (Exception e) {
    		originY = 0;
    	}
	    
	    return originY;
    }
    
    /**
     * Slides the top bar up by its own height and the thumbnails down by theirs after
     * BAR_HIDE_DELAY, starting from wherever the bar is now. The 500 ms shrinks with the distance
     * already covered: for a 100 px bar at originY -40 it is 500 × (1 − 0.4) = 300 ms, and a bar
     * with no height yet gets the full 500 ms.
     */
    private void hideBars() {
    	float originY = getTopBarAnimationY();
    	long duration = topbar.getHeight() > 0 ? (long) (500 * (1 - Math.abs(originY / topbar.getHeight()))) : 500;
    	
    	thumbnails.clearAnimation();
    	// The thumbnails' start offset is the bar's offset scaled by the ratio of the strip's
    	// height to the bar's.
    	TranslateAnimation thumbnailsAnimation = new TranslateAnimation(
    	                              Animation.RELATIVE_TO_SELF, 0, 
    	                              Animation.RELATIVE_TO_SELF, 0,	
                                      Animation.ABSOLUTE,  originY * thumbnails.getHeight() / topbar.getHeight(),
                            	      Animation.RELATIVE_TO_SELF, 1);
    	thumbnailsAnimation.setInterpolator(new DecelerateInterpolator());
    	thumbnailsAnimation.setDuration(duration);
    	// Fill-after keeps both bars in their hidden position when the animation ends, instead of
    	// letting them snap back into view.
    	thumbnailsAnimation.setFillAfter(true);
    	thumbnailsAnimation.setStartOffset(BAR_HIDE_DELAY);
    	thumbnails.startAnimation(thumbnailsAnimation);
    	
    	topbar.clearAnimation();
    	TranslateAnimation topbarAnimation = new TranslateAnimation(
  	                              Animation.RELATIVE_TO_SELF, 0, 
  	                              Animation.RELATIVE_TO_SELF, 0,
                                  Animation.ABSOLUTE,  originY,
                        	      Animation.RELATIVE_TO_SELF, -1);
    	topbarAnimation.setInterpolator(new AccelerateInterpolator());
    	topbarAnimation.setDuration(duration);
    	topbarAnimation.setFillAfter(true);
    	topbarAnimation.setStartOffset(BAR_HIDE_DELAY);
    	topbar.startAnimation(topbarAnimation);
    }
    
    /**
     * Slides both bars back to their layout position from the bar's current offset. The duration
     * is proportional to the distance left: at originY -40 with a 100 px bar it is 500 × 0.4 = 200
     * ms, and 0 ms when the bar is already in place.
     */
    public void showBars() {
    	float originY = getTopBarAnimationY();
    	long duration = topbar.getHeight() > 0 ? (long) (500 * Math.abs(originY / topbar.getHeight())) : 500;
    	
    	thumbnails.clearAnimation();
    	TranslateAnimation thumbnailsAnimation = new TranslateAnimation(
    	                              Animation.RELATIVE_TO_SELF, 0, 
    	                              Animation.RELATIVE_TO_SELF, 0,	
                                      Animation.ABSOLUTE,  -(originY * thumbnails.getHeight() / topbar.getHeight()),
                            	      Animation.RELATIVE_TO_SELF, 0);
    	thumbnailsAnimation.setInterpolator(new DecelerateInterpolator());
    	thumbnailsAnimation.setDuration(duration);
    	thumbnails.startAnimation(thumbnailsAnimation);
    	
    	topbar.clearAnimation();
    	TranslateAnimation topbarAnimation = new TranslateAnimation(
  	                          Animation.RELATIVE_TO_SELF, 0, 
  	                          Animation.RELATIVE_TO_SELF, 0,
                                  Animation.ABSOLUTE,  originY,
                        	      Animation.RELATIVE_TO_SELF, 0);
    	topbarAnimation.setInterpolator(new DecelerateInterpolator());
    	topbarAnimation.setDuration(duration);
    	// When the show animation ends, the bar's animation is cleared, so getTopBarAnimationY
    	// reads 0 and hideBars runs a full 500 ms hide after BAR_HIDE_DELAY; each showBars call
    	// therefore restarts the visible period.
    	topbarAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				topbar.clearAnimation();
				hideBars();
			}
		});
    	topbar.startAnimation(topbarAnimation);    	
    }

    protected void updateUserInterface() {
    	backButton.setText(DataModel.getString("button_label_back"));
    	pdfTitle.setText(documentTitle);
    	
    	Utils.setCondensedIfPossible(backButton, Typeface.BOLD);
    	
    	// Posting defers hideBars to the bar's message queue instead of running it inside
    	// onCreate, where the bar may not be laid out yet and getHeight() would still be 0.
    	topbar.post(new Runnable() {	
			@Override
			public void run() {
				hideBars();			
			}
		});
    }
    
    @Override    
    protected void onNewIntent(Intent intent) {    
        // Stores the new intent, so later getIntent calls return it rather than the intent that
        // created the activity.
        setIntent(intent);    
        handleIntent(intent);    
    }    
        
    private void handleIntent(Intent intent) {    
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {    
            // The query is kept in searchQuery, so onSearchRequested can pre-fill the next search
            // with it.
            searchQuery = intent.getStringExtra(SearchManager.QUERY);
            
            if (searchQuery != null) {
            	// Starts the find with both match options false and steps to a hit in direction 1.
            	pdfReader.findStart(searchQuery, false, false);
                pdfReader.find(1);
            }
            
        }
        else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
        	
        	try {
        		Uri data = intent.getData();
    	    	String lastSegment = data.getLastPathSegment();
    	    	// The last segment is expected as "query/page": "brake/12" gives searchQuery
    	    	// "brake" and page 12. A missing or non-numeric page throws after searchQuery is
    	    	// set, so the empty catch leaves the viewer on its page and no search runs.
    	    	String[] searchQueryAndPage = lastSegment.split("/");
    	    	searchQuery = searchQueryAndPage[0];
    	    	int pageNumber = Integer.parseInt(searchQueryAndPage[1]);
    	    	pdfReader.get_viewer().viewGotoPage(pageNumber);
    			
    			if (searchQuery != null) {
    		    	pdfReader.findStart(searchQuery, false, false);
    	            pdfReader.find(1);
    	        }
        	} catch (Exception e) {}
        }
    }  
    
    @Override
	protected void onDestroy() {
    	// The thumbnails and the view are closed before the document they display.
    	if (thumbnails != null) thumbnails.thumbClose();
    	if (pdfReader != null) {
    		pdfReader.close();
    		pdfReader = null;
    	}
    	if (pdfDocument != null) {
    		pdfDocument.Close();
    		pdfDocument = null;
    	}
    	Global.RemoveTmp();
    	
		super.onDestroy();
	}
    
    public void onClick(View v) {
    	// Every click first brings the bars back and restarts their hide timer, whichever button
    	// was pressed.
    	showBars();
		switch (v.getId()) {
		case R.id.pdfreader_back_button:
			onBackPressed();
			break;
		case R.id.pdfreader_search_button:
			onSearchRequested();
			break;
		}	
	}

	@Override
	public void finish() {
		super.finish();
		// This is the reverse of the slide set in onCreate, and it also plays when openDocument or
		// the DataModel check finishes the activity.
		overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	}
    
    @Override
	public boolean onSearchRequested() {
		
		// let the suggestion provider search in the currently displayed document
		PDFSearchSuggestionProvider.getInstance().setTargetPDFDocument(this.pdfReader.get_viewer());
		
		// A saved query opens the search pre-filled, and the superclass's empty one is not started.
		if (searchQuery != null && !searchQuery.isEmpty()) {
			// true preselects the pre-filled query so that typing replaces it, and false keeps the
			// search inside this application.
			this.startSearch(searchQuery, true, null, false);
			return true;
		}
		
		return super.onSearchRequested();
	}

	protected int getLayoutResource() {
		return R.layout.activity_pdfreader;
	}

	public void onPDFSingleTap(float x, float y) {
		showBars();
	}

	public void onPDFPageChanged(int pageNum) {
		// Keeps the thumbnail strip on the page the viewer moved to.
		thumbnails.thumbGotoPage(pageNum);
		showBars();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		showBars();
		// Returning false leaves the touch unconsumed, so the thumbnail strip still receives and
		// handles it.
		return false;
	}
	
}
