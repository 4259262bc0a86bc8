/*
 * Serves Android search suggestions by scanning the PDF document of a PDFView for the typed text.
 * onCreate stores the provider in a static, so other code can reach it through getInstance and
 * hand it the view with setTargetPDFDocument. query reads that shared static view, so the view
 * must be set before any suggestion query arrives. Each match becomes one cursor row with a page
 * label, a cleaned text snippet around the match, and intent data holding the query, the page
 * index and the character index. Inserts, deletes and updates throw.
 */
package com.wellalin.bettervideos;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.radaee.pdfex.PDFView;

public class PDFSearchSuggestionProvider extends ContentProvider 
{	
	public static String AUTHORITY = "com.wellalin.bettervideos.PDFSearchSuggestionProvider"; 
	
	private static final int SEARCH_WORDS = 0;
	private static final int GET_WORD = 1;
	private static final int SEARCH_SUGGEST = 2;
	private static final int REFRESH_SHORTCUT = 3;
	private static final UriMatcher sURIMatcher = buildUriMatcher();
	
	private static PDFView pdf;
	private static PDFSearchSuggestionProvider instance;
	
	public PDFSearchSuggestionProvider() 
	{
		super();
	}
	
	/**
	 * Suggestion URIs, with or without a trailing segment, map to SEARCH_SUGGEST, and shortcut
	 * URIs map to REFRESH_SHORTCUT; every other URI gives NO_MATCH.
	 */
	private static UriMatcher buildUriMatcher() 
	{
        UriMatcher matcher = new UriMatcher( UriMatcher.NO_MATCH );
        matcher.addURI( AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST );
        matcher.addURI( AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST );
        matcher.addURI( AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT, REFRESH_SHORTCUT );
        matcher.addURI( AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", REFRESH_SHORTCUT );
        return matcher;
    }

	@Override
	public boolean onCreate() 
	{
		// getInstance returns this provider; until onCreate has run it returns null.
		instance = this;
		return true;
	}
	
	public static PDFSearchSuggestionProvider getInstance()
	{
		return instance;
	}
	
	public void setTargetPDFDocument( PDFView pdf )
	{
		PDFSearchSuggestionProvider.pdf = pdf;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) 
	{
		// Use the UriMatcher to see what kind of query we have
		MatrixCursor matrixCursor = null;
		int match = sURIMatcher.match( uri );
	    switch ( match ) 
	    {
	      case SEARCH_SUGGEST:
	      {
	    	  String columns[] = { BaseColumns._ID,
	    			  SearchManager.SUGGEST_COLUMN_TEXT_1,
	    			  SearchManager.SUGGEST_COLUMN_TEXT_2,
	    			  SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID };
	    	  matrixCursor = new MatrixCursor( columns );
	    	  
	    	  // The typed text is read from selectionArgs[0]. An empty query leaves the cursor
	    	  // with its columns but no rows.
	    	  String query = selectionArgs[0];
			  if( query.length() > 0 )
			  {
				  Document doc = pdf.viewGetDoc();
			      int pageCount = doc.GetPageCount();
			      int count = 0;
			      
			      for(int index=0; index<pageCount; index++)
			      {
			    	  Page page = doc.GetPage(index);	        			      
				      // ObjsStart runs before any Objs or Find call on this page.
				      page.ObjsStart();
				      int cch = page.ObjsGetCharCount();
					  int handle = page.FindOpen(query, false, false);
					  int cnt = page.FindGetCount(handle);
					  for(int i=0; i<cnt; i++)
					  {
						  int ch = page.FindGetFirstChar(handle, i);
						  
						  ch = page.ObjsAlignWord(ch, -1);
						  
						  // The window reaches up to 10 chars before and 30 after the match start,
						  // clamped to the page text. With ch 25 and 100 chars on the page, it
						  // spans 15 to 55.
						  int chFrom = Math.max(0, ch - 10);
						  int chTo = Math.min( cch, ch + 30);
						  String txt = page.ObjsGetString(chFrom, chTo);
						  txt = txt.replaceAll("[^\\w /]", " " ); // remove special characters, keep word characters such as a-z, A-Z, 0-9, _, space (32) and forward slash (47)
						  // This is a single pass, so three spaces still leave two.
						  txt = txt.replaceAll("  ", " ");
						  
						  // drop the partial word at the start of the snippet
						  if( ch > 10 && txt.indexOf( ' ' ) < ch - chFrom )
						  {
							  // ch > 10 means the window did not start at the page start. Only a
							  // space before the match offset is cut, so the match itself stays.
							  txt = txt.substring( txt.indexOf( ' ' ) + 1 );
						  }
						  
						  // drop the partial word at the end of the snippet
						  int pos = txt.lastIndexOf( ' ' );
						  // A snippet with no space, or with its only space at index 0, is kept
						  // whole.
						  if( pos > 0 ) txt = txt.substring( 0, pos );
						  // _ID counts rows across all pages. The label is 1-based, while the
						  // intent data holds the 0-based page index and the aligned char index,
						  // joined by slashes.
						  matrixCursor.addRow( new Object[] { count++, "Page " + (index + 1), txt, query + "/" + index + "/" + ch } );
					  }
					  // Each page's find handle and the page itself are released before the next
					  // page is read.
					  page.FindClose(handle);
			    	  page.Close();
			      }
			  }
	        
	        
	        break;
	      }

	      default:
	      {
	    	  // Shortcut refresh and unmatched URIs are only logged and return a null cursor.
	    	  Log.i( "Search", uri.toString() );
	    	  break;
	      }
	    }
		
		return matrixCursor;
	}

	@Override
	public String getType(Uri uri) 
	{
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) 
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) 
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) 
	{
		throw new UnsupportedOperationException();
	}
}
