/*
 * Shows the pages of either a folder of images or one file accepted by Utilities.isAchiveFile,
 * whose pages come from an AchiveFileMgr. The constructor or LoadNewImageFile builds the sorted
 * sibling-folder and file lists and decodes the current page into mOriginBitmap. The activity must
 * then hand over its views through the setters, because paging, page-index and animation methods
 * use them directly. goNextPage and goPrevPage move the file index (or the AchiveFileMgr index),
 * decode, refresh MainImageView and may run a page-curl animation built from snapshots of the
 * outgoing and incoming page, which endPageCurlAnimation frees. statusPause saves the position
 * through DatabaseHelper, and opening an AchiveFileMgr-backed file restores it from there.
 */
package com.zalsalor.ourcomicviewer.free;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsalor.ourcomicviewer.free.utils.AchiveFileMgr;
import com.zalsalor.ourcomicviewer.free.utils.Preference;
import com.zalsalor.ourcomicviewer.free.utils.Utilities;
import com.zalsalor.ourcomicviewer.free.widget.FlipImageView;
import com.zalsalor.ourcomicviewer.free.widget.FlowImageView;
import com.zalsalor.ourcomicviewer.free.widget.MainImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ImageViewMgr {
	static final String TAG = "ourcomicviewer";
	static final String SUB_TAG = "ImageViewMgr";
	/**
	 * Gates only the debug log in makePageCurlBackBitmap; the OutOfMemoryError logs are written
	 * regardless.
	 */
	static final boolean mLog = true;
	
	/**
	 * Passed to FlipImageView.startPageCurlImage as the side the curl starts from;
	 * startPageCurlAnimation picks the value from the reading direction and paging direction.
	 */
	public static final int CLICK_LEFT = 0;
	public static final int CLICK_RIGHT = 1;
	
	// File Manage Variable
	private Context mContext;
	private String mPathName;
	private String mFileName;
	/**
	 * Set by goNextPage to the current file name when the end is reached, or to the last path
	 * segment of a newly entered folder.
	 */
	private String mCurrFileFolder;
	private boolean mIsLastDir = false;
	/**
	 * Current decoded page, replaced on every getDecodeBitmap; the two curl snapshots below are
	 * cut from it and freed in endPageCurlAnimation or finishApp.
	 */
	private Bitmap mOriginBitmap = null;	
	private Bitmap mScaleBitmap = null;
	private Bitmap mPCFrontBitmap = null;
	private Bitmap mPCBackBitmap = null;	
	/**
	 * 2 when the last decoded page was wider than tall (treated as a two-page spread), otherwise
	 * 1; it drives the "-side" suffix of the page index and the half-width curl snapshots.
	 */
	private int mPageCnt = 1;
	
	/**
	 * Holds full paths, so entries can be assigned to mPathName directly when moving to the next
	 * folder.
	 */
	private ArrayList<String> mDirList  = new ArrayList<String>();	// 본 디렉토리에 대한 정렬된 디렉토리 List
	private Integer current_dir_idx = 0;							// 정렬된 디렉토리에서 본 디렉토리 Index
	
	/**
	 * Holds bare file names inside mPathName; in folder mode its index is also the displayed page
	 * number.
	 */
	private ArrayList<String> mFileList = new ArrayList<String>();	// 버퍼에 대한 정렬된 이미지 List
	private Integer current_file_idx = 0;							// 정렬된 이미지 리스트에서 본 인덱스
	
	private AchiveFileMgr mAchiveMgr;
	/**
	 * Selects the page source in every paging method, in getImageTotalCount and in the recent-read
	 * record.
	 */
	private boolean mIsAchive = false;
	
	// View Setting Variable
	private boolean mRightToLeft = false; 
	private boolean mTransAni = false;
	/**
	 * Handed to Utilities.getAniSpeed together with the view width to get the flow and curl speed.
	 */
	private String mTransAniSpeed = "2";
	/**
	 * A value of 1 makes makePageCurlFrontBitmap refuse to build a snapshot, so no curl runs.
	 */
	private int mInvertColor;
		
	// View Variable
	private MainImageView mMatrixImage;
	private FlowImageView mFlowImage;
	private FlipImageView mPageCurlImage;
	private TextView mPageIndex;
	private TextView mNoImageMsg_1;
	private TextView mNoImageMsg_2;

	/**
	 * Kept so showToast can cancel the previous message before showing a new one.
	 */
	private Toast mToast;
	
	/**
	 * Which half of a two-page spread is shown; appended to the page index only when mPageCnt is
	 * 2.
	 */
	private String mPageSide = ImageViewActivity.PAGE_SIDE_A;
	
	/**
	 * Direction flag for the curl snapshot helpers and startPageCurlAnimation.
	 */
	static final int GO_NEXT = 0;
	static final int GO_PREV = 1;
	
	// 1.압축파일을 진입하면 바로 압축파일을 읽기 위해 생성함
	public ImageViewMgr(Context context, String pathName, String fileName)
	{
		mContext = context;
		mPathName = pathName;			// 디렉토리명
		mFileName = fileName;			// 압축파일명
		
		if( Utilities.isAchiveFile(fileName) )
		{
			mIsAchive = true;
			
			// DB에 최근 읽은 히스토리 테이블에서 해당하는 정보가 있는지 체크해서 그 정보를 가져와 Manager에서 처리함			
			if( DatabaseHelper.getCountZipRecentFile(mContext, mPathName, mFileName) > 0) {				
				ReadFileInfo rrf = DatabaseHelper.getRecentFileInfo(mContext,mPathName,mFileName);
				// The saved index and total count are stored as strings and parsed here so
				// AchiveFileMgr reopens at the stored page; without a saved row it starts from 0,
				// 0.
				mAchiveMgr = new AchiveFileMgr(mContext, mPathName, mFileName, Integer.parseInt(rrf.getmIndex()), Integer.parseInt(rrf.getmTotalCnt()));				
			}else {
				mAchiveMgr = new AchiveFileMgr(mContext, mPathName, mFileName, 0, 0);
			}
			// In this mode only the list of files beside it is built, without sibling folders;
			// goNextPage uses it to continue into the next listed file after the last page.
			makeCurrentDirFileList();
		}else {
			// makeUpperDirList runs first because it may prefix mPathName with "/" before
			// makeCurrentDirFileList lists that path.
			makeUpperDirList();
			makeCurrentDirFileList();
		}
		
		// Nothing is decoded when there are no pages, leaving mOriginBitmap null.
		if( getImageTotalCount() > 0 ) {
			getDecodeBitmap();
		}
	}
	
	public void statusPause(){
		// Writes the current position so the next opening can resume there.
		procDBRecentReadFile();
	}
	
	// 2.상위 디렉토리를 읽기위해 최초로 동작 진입시 디렉토리에 대해 리스트를 작성함
	private void makeUpperDirList()
	{		
		// Splits mPathName at its last slash into parent and own name, lists the parent and keeps
		// its subfolders. Example: "/sdcard/comics/vol2" gives parent "/sdcard/comics" and name
		// "vol2"; with vol1, vol2 and vol3 present, mDirList holds their full paths and
		// current_dir_idx becomes 1.
		int push_idx = 0;
		int pos = mPathName.lastIndexOf("/");
		ArrayList<String> local_dirList = new ArrayList<String>();
		ArrayList<String> sort_dirList = new ArrayList<String>();
		
		// Example: "comics" becomes "/comics" with pos 0, so the parent is the empty string and
		// the listing reads "/".
		if( pos == -1 ) { // Top 디렉토리 이면
			mPathName="/"+mPathName;	
			pos = 0;
		}
		
		current_dir_idx = 0;
		
		String upperPathDir = mPathName.substring(0, pos);
		String currentPathDir = mPathName.substring(pos+1,mPathName.length());
		
		File base_dir = new File(upperPathDir+"/");
		String[] list = base_dir.list();
		
		// An unreadable or empty parent leaves mDirList unchanged and current_dir_idx at 0.
		if (list == null) return;
		if (list.length == 0) return;
		
		// 정렬 Default set
		Arrays.sort(list);
		
		for(int i=0; i<list.length; i++) {
			File item = new File(upperPathDir+"/"+list[i]);
			if (item.isDirectory()) {
				local_dirList.add(push_idx, list[i]);
				push_idx++;
			}
		}
		
		if( local_dirList.size() > 0 ) {
			// Cleared only when at least one folder was found; the final order comes from
			// Utilities.quickSort, not from Arrays.sort above.
			mDirList.removeAll(mDirList);
			Utilities.quickSort(local_dirList, 0, local_dirList.size() - 1);
			sort_dirList = local_dirList;
			
			for(int i=0;i<sort_dirList.size();i++) {
				mDirList.add(upperPathDir+"/"+sort_dirList.get(i)); 
				// Exact name match; if no entry matches, current_dir_idx stays 0.
				if( sort_dirList.get(i).equals(currentPathDir))  {
					current_dir_idx = i;
				}
			}
		}
	}
	
	// 3.현재 폴더의 파일리스트를 작성함 -- 디렉토리 Path와 Current Name은 결정되어 있음
	private void makeCurrentDirFileList() {
		// Lists mPathName, keeps non-folders accepted by Utilities.supportFileKind, sorts them and
		// finds mFileName among them.
		int push_idx = 0;
		ArrayList<String> local_fileList = new ArrayList<String>();
				
		File base_dir = new File(mPathName+"/");
		String[] list = base_dir.list();
		
		// Reset before the early returns, so an unlistable folder leaves index 0 while mFileList
		// keeps its previous contents.
		current_file_idx = 0;
		
		if (list == null) return;
		if (list.length == 0) return;
		
		// 정렬 Default set
		Arrays.sort(list);
		
		for(int i=0; i<list.length; i++) {
			File item = new File(mPathName+"/"+list[i]);
			
			if (!item.isDirectory()) {
				if( Utilities.supportFileKind(list[i]) ) {
					local_fileList.add(push_idx, list[i]);
					
					if (list[i].equals(local_fileList))
						current_file_idx = push_idx;
					
					push_idx++;				
				}
			}
		}
		
		if( local_fileList.size() > 0 ) {
			// Replaced only when supported files were found; otherwise the previous list stays.
			mFileList.removeAll(mFileList);
						
			Utilities.quickSort(local_fileList, 0, local_fileList.size() - 1);
			
			mFileList = local_fileList;
			for(int i=0;i<mFileList.size();i++) {
				// If mFileName is null or absent, no entry matches and current_file_idx stays 0.
				if( mFileList.get(i).equals(mFileName) ) {
					current_file_idx = i;
				}
			}
		}
		
		// 파일명이 지정되지 않았으면 현재 인덱스의 파일을 사용함
		if( mFileName == null ){
			// Reached after goNextPage clears mFileName on entering a folder, so the first sorted
			// file becomes current.
			mFileName = mFileList.get(current_file_idx);
		}
	}

	// 5.Single page 또는 2 page 인지 결정해야함
	private int calCartoonPage( int img_w, int img_h ) {		
		// page가 2이면 배열된 이미지는 2page가 되어 있음.
		if( img_w > img_h ) {
			// Example: 1600x1200 gives 2; 800x1200 and a square 1000x1000 give 1.
			mPageCnt = 2;			
		}else {
			mPageCnt = 1;
		}
		return mPageCnt;		
	}
	
	public int getCurrentPageCnt(){
		// Reflects only the last successful decode; a failed decode leaves the old count.
		return mPageCnt; 
	}
	
	// 4.이미지를 Decode하여 원본 Bitmap을 만든다.
	public boolean getDecodeBitmap() {
		boolean ret = false;
		
		if( mIsAchive ) {
			// The page comes from AchiveFileMgr at its current index; a null result shows the
			// last-page toast and returns false with mOriginBitmap null and mPageCnt unchanged.
			mOriginBitmap = mAchiveMgr.getAchiveBitmap();		
			if( mOriginBitmap == null ) {
				this.showToast(mContext.getString(R.string.msg_last_page));
				return ret;
			}	
			 
		}else {
		
			// original Image
			if( mOriginBitmap != null ) { mOriginBitmap.recycle(); mOriginBitmap = null;}			
			
			// The previous page is recycled first so two full decodes never coexist; this first
			// pass with inJustDecodeBounds fills only outWidth and outHeight without allocating
			// pixels.
			BitmapFactory.Options options = new BitmapFactory.Options();
			// 이미지 크기만 먼저 읽음
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(mPathName+"/"+mFileName, options);	
			
			// 가로 또는 세로가 지정 Size보다 크면 inSampleSize를 2로 만들어줌
			if( options.outWidth > Utilities.MAX_IMAGE_WIDTH || options.outHeight > Utilities.MAX_IMAGE_HEIGHT ){
				// Sample size 2 halves each side and quarters memory, e.g. 4000x3000 is decoded as
				// 2000x1500.
				options.inSampleSize = 2;
				
			}else {										
				File f = new File(mPathName+"/"+mFileName);
				
				// Even within the size limits, a file longer than MAX_IMAGE_SIZE_2MB bytes is
				// decoded at half size.
				if( f.length() > Utilities.MAX_IMAGE_SIZE_2MB ){
					options.inSampleSize = 2;
					
				}
			}
			
			options.inJustDecodeBounds = false; // 여기서 이미지를 읽음!
			// inPurgeable and inDither are decoder hints that newer Android releases ignore.
			options.inPurgeable = true;
			options.inDither = true;
			
			try {
				// decodeFile returns null for an undecodable file, and caught exceptions are only
				// printed, so both cases end with a false result.
				mOriginBitmap = BitmapFactory.decodeFile(mPathName+"/"+mFileName, options);						
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		if( mOriginBitmap != null ) {
			// The page count uses the decoded size; sampling by 2 keeps the width-to-height ratio,
			// so the result matches the full image.
			calCartoonPage(mOriginBitmap.getWidth(),mOriginBitmap.getHeight());
			ret = true;
		}
		
		return ret;
	}
	
	public Bitmap getOriginDisplayBitmap() {
		return mOriginBitmap;
	}
	
	/****************************************************************
	 * Go Next or Go Previous
	 */
	public boolean goNextPage()
	{
		// Takes one of three routes: the next page of the current AchiveFileMgr file, the first
		// page of the next listed file after its last page, or in folder mode the next image or
		// the first image of the next sibling folder. Each route decodes, refreshes MainImageView
		// and may curl.
		boolean bGetbmpOK = false;
		
		if( mIsAchive ) {
			// True on the last page, e.g. index 9 of a total of 10.
			if( mAchiveMgr.getCurrntIndex()+1 == mAchiveMgr.getTotalCount()){
				// 압축파일의 마지막이면 진입
				if( current_file_idx+1 == mFileList.size() ) {
					// Last page of the last listed file: nothing moves and false is returned.
					this.showToast(mContext.getString(R.string.msg_last_page));
					mCurrFileFolder = mFileList.get(current_file_idx);
					return false;
				}
				
				// The front snapshot must be cut before the source advances, because it copies the
				// still-current mOriginBitmap.
				bGetbmpOK = makePageCurlFrontBitmap(GO_NEXT);
				// AchiveFileMgr switches to the next name in mFileList first; the local index and
				// name follow.
				mAchiveMgr.goNextAchiveFile(mFileList.get(current_file_idx+1));
				
				current_file_idx++;
				mFileName = mFileList.get(current_file_idx);
				
				// 이미지가 없을 때
				if( getImageTotalCount() <= 0 ){
					// The newly opened file has no pages: all image views are hidden and its name
					// is shown in the no-image message, without decoding.
					mMatrixImage.setVisibility(View.INVISIBLE);					
					mFlowImage.setVisibility(View.INVISIBLE);
					mPageIndex.setVisibility(View.INVISIBLE);
					
					mNoImageMsg_2.setText(mFileName);
					mNoImageMsg_2.setSelected(true);
					mNoImageMsg_1.setVisibility(View.VISIBLE);
					mNoImageMsg_2.setVisibility(View.VISIBLE);
					
					return false;
				}
				
				if( !getDecodeBitmap() ) {
					return false;
				}				
				mMatrixImage.setNewImageBMP();
				
				if( bGetbmpOK ) {
					if(makePageCurlBackBitmap(GO_NEXT))
						startPageCurlAnimation(GO_NEXT);
					else
						Utilities.recycleBitmap(mPCFrontBitmap);
				}
				
				// The finished file's recent-read row is removed by its name at the previous
				// index.
				DatabaseHelper.deleteRecentReadFile(mContext, mPathName, mFileList.get(current_file_idx-1));
				mCurrFileFolder = mFileName;
			}else {
				
				// Still inside the same file: snapshot, advance AchiveFileMgr, then decode its new
				// page.
				bGetbmpOK = makePageCurlFrontBitmap(GO_NEXT);
				
				if( !mAchiveMgr.getNextBitmap() ) {
					return false;
				}
				
				if( !getDecodeBitmap() ) {
					return false;
				}
				
				mMatrixImage.setNewImageBMP();
				if( bGetbmpOK ) {
					if(makePageCurlBackBitmap(GO_NEXT))
						startPageCurlAnimation(GO_NEXT);
					else 
						Utilities.recycleBitmap(mPCFrontBitmap);
				}
			}
			
		}else {
		
			
			// An empty folder list has nothing to advance to.
			if( mFileList.size() == 0 ) {
				return false;
			}
			
			// Last File? 마지막 이미지 파일이면 
			if( current_file_idx+1 == mFileList.size() ) {
				
				// Last Directory? An empty list (the parent could not be listed) counts as the last.
				if( current_dir_idx+1 >= mDirList.size()) {
					// Last File & Last Directory
					this.showToast(mContext.getString(R.string.msg_last_page));
					mCurrFileFolder = mFileList.get(current_file_idx);
					return false;
				}else {
					
					// 디렉토리 이동시 다음 디렉토리에 이미지가 없으면 Last Page로 간주함
					boolean isImage = false;
			        // The next folder is checked with Utilities.supportImageType before anything
			        // moves; if it cannot be listed or holds no such image, it counts as the last
			        // page and the state is unchanged.
			        File item = new File(mDirList.get(current_dir_idx+1));
			        String items[] = item.list();
			        if( items == null ) {
			        	this.showToast(mContext.getString(R.string.msg_last_page));
			        	return false;
			        }
			        for(int i=0;i<items.length;i++){
			        	if( Utilities.supportImageType(items[i]) ) {	        		
			        		isImage = true;
			        		break;
			        	}
			        }
			        
			        if( !isImage ){
			        	this.showToast(mContext.getString(R.string.msg_last_page));
			        	return false;
			        }
			        
					// Last File & Not Last Directory
			        
					// 최근 읽은 이미지 정보를 DB에서 삭제
					DatabaseHelper.deleteRecentReadFile(mContext, mPathName, mFileName);
					
			        // Path and folder index move together; clearing mFileName makes
			        // makeCurrentDirFileList pick the first sorted file.
			        mPathName = mDirList.get(current_dir_idx+1);
			        current_dir_idx++;
			        
			        // Reset current_file_idx & mFileName 
					mFileName = null;
														        
					makeCurrentDirFileList();
					
					
					// Taken after the list is rebuilt but before decoding, so the snapshot still
					// shows the old page.
					bGetbmpOK = makePageCurlFrontBitmap(GO_NEXT);
					
					if( !getDecodeBitmap() ) {
						return false;
					}				
					mMatrixImage.setNewImageBMP();
					
					if( bGetbmpOK ) {
						if(makePageCurlBackBitmap(GO_NEXT))
							startPageCurlAnimation(GO_NEXT);
						else 
							Utilities.recycleBitmap(mPCFrontBitmap);
						
						// Only when a front snapshot was made, e.g. "/sdcard/comics/vol3" records
						// "vol3".
						String p_name = mDirList.get(current_dir_idx);
						int p_path_idx = p_name.lastIndexOf("/");
						if( p_path_idx != -1 ) {							
							mCurrFileFolder = p_name.substring(p_path_idx+1,p_name.length());						
						}
					}
				}
			
			}else { // Not Last File
				// Name and index advance together before the snapshot, which still copies the old
				// bitmap because nothing is decoded yet.
				mFileName = mFileList.get(current_file_idx+1);
				current_file_idx++;
				
				bGetbmpOK = makePageCurlFrontBitmap(GO_NEXT);
				
				if( !getDecodeBitmap() ) {
					return false;
				}			
				mMatrixImage.setNewImageBMP();
				
				if( bGetbmpOK ) {
					if(makePageCurlBackBitmap(GO_NEXT))
						startPageCurlAnimation(GO_NEXT);
					else 
						Utilities.recycleBitmap(mPCFrontBitmap);
				}
			}
		}
		
		// Going forward opens a two-page spread on side "a". Going back (goPrevPage) opens it on
		// side "b", its second half.
		mPageSide = ImageViewActivity.PAGE_SIDE_A;
		setPageIndexString(mPageSide);
		
		return true;
	}
	
	public boolean goPrevPage()
	{
		// Unlike goNextPage, moves only within the current file or folder and never into a
		// previous file or folder; it ends on side "b".
		boolean bGetbmpOK = false;
		if( mIsAchive ) {			
			// First page of the AchiveFileMgr file: toast and no movement.
			if( mAchiveMgr.getCurrntIndex() == 0){
				this.showToast(mContext.getString(R.string.msg_first_page));
				return false;
			}
			
			bGetbmpOK = makePageCurlFrontBitmap(GO_PREV);
			
			if( !mAchiveMgr.getPrevBitmap() ) {
				return false;
			}
			
			if( !getDecodeBitmap() ) {
				return false;
			}
			
			mMatrixImage.setNewImageBMP();
			
			if( bGetbmpOK ) {
				if(makePageCurlBackBitmap(GO_PREV))
					startPageCurlAnimation(GO_PREV);
				else
					Utilities.recycleBitmap(mPCFrontBitmap);
			}
		}else {
		
			// First File? 첫번째 이미지 파일이면 
			if( current_file_idx == 0 ) {
				// First file of the folder: toast and no movement.
				this.showToast(mContext.getString(R.string.msg_first_page));
				return false;
			}
			
				
			// Name and index step back together; the snapshot below still copies the page being
			// left.
			mFileName = mFileList.get(current_file_idx-1);
			current_file_idx--;		
			
			bGetbmpOK = makePageCurlFrontBitmap(GO_PREV);
			
			if( !getDecodeBitmap() ) {
				return false;
			}
			
			mMatrixImage.setNewImageBMP();
			
			if( bGetbmpOK ) {
				if(makePageCurlBackBitmap(GO_PREV))
					startPageCurlAnimation(GO_PREV);
				else
					Utilities.recycleBitmap(mPCFrontBitmap);
				
			}
		}
		
		
		mPageSide = ImageViewActivity.PAGE_SIDE_B;
		setPageIndexString(mPageSide);
		
		return true;
	}
	
	public void setMatrixImageView(MainImageView ImageView) {
		mMatrixImage = ImageView;
		
		// 이미지가 없을 때
		if( getImageTotalCount() == 0 ){
			// With no pages the main view stays hidden while setNoImageTextView shows the message.
			mMatrixImage.setVisibility(View.INVISIBLE);					
		}
	}
	
	public void setFlowImageView(FlowImageView ImageView) {
		mFlowImage = ImageView;
		// Starts hidden; shown only while a flow move runs.
		mFlowImage.setVisibility(View.INVISIBLE);		
	}
	
	public void setPageCurlImageView(FlipImageView ImageView) {
		mPageCurlImage = ImageView;
		// Starts hidden; startPageCurlAnimation shows it and endPageCurlAnimation hides it again.
		mPageCurlImage.setVisibility(View.INVISIBLE);				
	}
	
	public void setPageIndexTextView(TextView TextView) {
		mPageIndex = TextView;
		
		// 이미지가 없을 때
		if( getImageTotalCount() == 0 ){		
			// Hidden with no pages, because a count of zero would be meaningless.
			mPageIndex.setVisibility(View.INVISIBLE);
			
		}
	}
	
	public void setNoImageTextView(TextView msg_1, TextView msg_2) {
		mNoImageMsg_1 = msg_1;
		mNoImageMsg_2 = msg_2;
		
		// 이미지가 없을 때
		if( getImageTotalCount() == 0 ){
			
			// The file name is shown selected, typically so a long name can scroll.
			mNoImageMsg_2.setText(mFileName);
			mNoImageMsg_2.setSelected(true);
			mNoImageMsg_1.setVisibility(View.VISIBLE);
			mNoImageMsg_2.setVisibility(View.VISIBLE);
		}
	}
	
	public void flowNextPageMove(int xTargetPos, float[] f_val) {
		// Does nothing when transition animations are off. Otherwise it slides the already decoded
		// page in with FlowImageView toward xTargetPos and hides MainImageView until
		// flowImageViewMoveEnd shows it again.
		if( mTransAni ) {
			// A missing or recycled bitmap only shows a toast; no view changes.
			if( mOriginBitmap == null ) {
				this.showToast(mContext.getString(R.string.msg_not_load_next_page));
				
			}else if( mOriginBitmap.isRecycled() ) {
				this.showToast(mContext.getString(R.string.msg_not_load_next_page));
				
			} else {
				mFlowImage.setImageBitmap(mOriginBitmap);
				int culSpeed = Utilities.getAniSpeed(mTransAniSpeed,mMatrixImage.getWidth());
				mFlowImage.openFlowImageView(f_val,xTargetPos,culSpeed);
				
				mMatrixImage.setVisibility(View.INVISIBLE);
				
				// A target of 0, the left edge, with right-to-left reading lands on side "b". The
				// mapping swaps when reading left-to-right.
				if( xTargetPos == 0 ) {				
					if( mRightToLeft ) {
						mPageSide = ImageViewActivity.PAGE_SIDE_B;
					}else {
						mPageSide = ImageViewActivity.PAGE_SIDE_A;
					}
				}else {
					if( mRightToLeft ) {					
						mPageSide = ImageViewActivity.PAGE_SIDE_A;
					}else {
						mPageSide = ImageViewActivity.PAGE_SIDE_B;
					}
				}
				
				setPageIndexString(mPageSide);
			}
		}
	}
	
	public void flowImageViewMoveEnd() {
		// Must follow every flow move that started, or MainImageView stays hidden.
		mMatrixImage.setVisibility(View.VISIBLE);
		mFlowImage.setVisibility(View.INVISIBLE);
	}
	
	private void procDBRecentReadFile(){		
		// Stores path, name, zero-based index, total and date; e.g. the 5th of 20 images stores
		// "4" and "20".
		ReadFileInfo rrf = new ReadFileInfo();
		
		rrf.setmPathName(mPathName);
		rrf.setmFileName(mFileName);
		
		if( mIsAchive ) {
			Integer current_idx = mAchiveMgr.getCurrntIndex();
			rrf.setmIndex( current_idx.toString());			
			
			Integer total_cnt = mAchiveMgr.getTotalCount();
			rrf.setmTotalCnt(total_cnt.toString());
						
		}else {
			rrf.setmIndex(current_file_idx.toString());			
			
			Integer totalCnt = mFileList.size();
			rrf.setmTotalCnt(totalCnt.toString());			
		}
		rrf.setmReadDate(Utilities.getCurrentDate());
		
		int rowCnt = 0;
		if( mIsAchive ) {
			// Rows for AchiveFileMgr files are looked up by path and file name, folder rows by
			// path alone, so one row per folder is updated while paging through it.
			rowCnt = DatabaseHelper.getCountZipRecentFile(mContext, mPathName, mFileName);
		}else {
			rowCnt = DatabaseHelper.getCountImgRecentFile(mContext, mPathName);
		}
		
		// DB 반영
		if( rowCnt > 0 ){
			if( mIsAchive ) {
				DatabaseHelper.updateZipFileRecentReadFile(mContext, rrf);
			}else {
				DatabaseHelper.updateImgFileRecentReadFile(mContext, rrf);
			}
		}else {
			DatabaseHelper.addRecentRead(mContext, rrf);
		}
	}
	
	public void setReadRightToLeft(boolean val) {
		// Needs mMatrixImage already set, and refreshes the page-index text for the new direction.
		mRightToLeft = val;
		mMatrixImage.setReadRightToLeft(mRightToLeft);
		setPageIndexString(mPageSide);
	}
	
	public void setTransAnimation(boolean tran, String speed) {
		// Stored only; used on the next flow move or page curl.
		mTransAni = tran;
		mTransAniSpeed = speed;
	}
	
	public void finishApp() {
		// Frees the three bitmaps, then closes AchiveFileMgr and releases MainImageView's image;
		// System.gc is only a request to the runtime.
		Utilities.recycleBitmap(mOriginBitmap);
		Utilities.recycleBitmap(mPCFrontBitmap);
		Utilities.recycleBitmap(mPCBackBitmap);
		
		// 압축파일이면 압축파일 매니저를 정리함
		if( mAchiveMgr != null ){
			mAchiveMgr.DestroyAcvFileMgr();
		}
		
		Utilities.recycleBitmap(mMatrixImage);
		
		System.gc();
	}
	
	public void setPageIndexString(String ab_str) {
		
		// Example: the 3rd of 12 images on a spread gives "3-" plus ab_str plus "(12)"; a single
		// page gives "3(12)".
		String page_index_str = "";
		String page_div = "-"+ab_str;
		if( mPageCnt == 1 ){
			page_div = "";
		}
		
		if( mIsAchive ) {
			page_index_str += (mAchiveMgr.getCurrntIndex()+1);
		}else{
			page_index_str += (current_file_idx+1);
		}
		
		page_index_str += page_div+"("+getImageTotalCount()+")";
		mPageIndex.setText(page_index_str);
	}
	
	// 현재 이미지 File 총 개수 반환
	public Integer getImageTotalCount(){
		// Delegates to AchiveFileMgr or counts mFileList, so the result depends on the current
		// mode.
		return mIsAchive == true ? mAchiveMgr.getTotalCount() : mFileList.size(); 
	}
	
	public void setMovePageIndex( Integer idx ) {
		// idx is zero-based; in folder mode it must lie within mFileList, since it indexes that
		// list directly.
		if( mIsAchive ) { 
			mAchiveMgr.setNewAchiveFileIndex(idx);
		}else{  
			current_file_idx = idx;
			mFileName = mFileList.get(current_file_idx);			
		}		
		//이미지를 로드함.
		getDecodeBitmap();
		// Releases MainImageView's current image through Utilities before setNewImageBMP loads the
		// new page.
		Utilities.recycleBitmap(mMatrixImage);
		mMatrixImage.setNewImageBMP();
		mMatrixImage.invalidate();
		
		setPageIndexString(mPageSide);
	}
	
	/**
	 * Repeats the constructor's setup for a new path and name, also clears mIsAchive for plain
	 * images and refreshes the main view; it returns true only when the new source has pages.
	 */
	public boolean LoadNewImageFile( String path, String name ) {
		// 3.Viewer 진입시 각각의 매니저 생성
		mPathName = path;
		mFileName = name;
		boolean isView = false;
		
		if( Utilities.isAchiveFile(name) )
		{
			mIsAchive = true;
			
			// DB에 최근 읽은 히스토리 테이블에서 해당하는 정보가 있는지 체크해서 그 정보를 가져와 Manager에서 처리함			
			if( DatabaseHelper.getCountZipRecentFile(mContext, mPathName, mFileName) > 0) {				
				ReadFileInfo rrf = DatabaseHelper.getRecentFileInfo(mContext,mPathName,mFileName);
				mAchiveMgr = new AchiveFileMgr(mContext, mPathName, mFileName, Integer.parseInt(rrf.getmIndex()), Integer.parseInt(rrf.getmTotalCnt()));				
			}else {
				mAchiveMgr = new AchiveFileMgr(mContext, mPathName, mFileName, 0, 0);
			}
			makeCurrentDirFileList();
			
		}else {
			mIsAchive = false;
			makeUpperDirList();
			makeCurrentDirFileList();
		}
		
		if( getImageTotalCount() > 0 ) {
			getDecodeBitmap();
			mMatrixImage.setNewImageBMP();
			mMatrixImage.invalidate();
			
			isView = true;
		}		
		
		return isView;
	}
	
	public String getCurrentFileName() {
		return mFileName;
	}
	
	/****************************************************************
	 * Page Curl Bitmap을 생성 함
	 * 1. 현재 이미지를 Matrix 수치 및 Page cnt를 고려하여 Bitmap 생성
	 * 2. 생성Bitmap 메모리 사용을 고려함
	 * */
	private boolean makePageCurlFrontBitmap(int nextORprev) {
		// Returns false, so no curl runs, when animations are off, colors are inverted, the
		// hardware-acceleration preference is off, there is no live bitmap, the view is wider than
		// tall, or the scaled page is taller than the view. Example: scale 0.5 on a 1000x1600 page
		// gives 800, which fits a 1280-high view.
		boolean ret = false;		

		// Page Curl 취하지 않아도 됨		
		if( mTransAni == false ) return ret;
		
		// 이미지 색상반전 상태이면 취하지 않음
		if( mInvertColor == 1 ) return ret;
		
		// HW가속을 지원하지 않으면 Return
		if( !Preference.getHardwareAccelator(mContext) ) return ret;
		
		// Bitmap이 Recycle되었으면 Return
		if( mOriginBitmap == null ) return ret;
		if( mOriginBitmap.isRecycled() ) return ret;
		
		// 가로가 세로보다 크면 return
		int view_width = mMatrixImage.getWidth();
		int view_height = mMatrixImage.getHeight();
		if( view_width > view_height ) return ret;
		
		// The view's current matrix values are copied into a new Matrix, so createBitmap scales
		// the cut region as it appears on screen.
		float value[]= mMatrixImage.getValueOfMatrix();
		// The matrix's X and Y scales are applied to the original size here.
		int img_height = (int)(mOriginBitmap.getHeight() * value[Matrix.MSCALE_Y]); 
		
		if( img_height > view_height ) {
			return ret; //세로가 ViewSize보다 커졌으면 화면을 채우지 않으므로 회피
		}
		
		int img_width = (int)(mOriginBitmap.getWidth() * value[Matrix.MSCALE_X]);
		img_height = (int)(mOriginBitmap.getHeight() * value[Matrix.MSCALE_Y]);
		
		Matrix matrix = new Matrix();
		matrix.setValues(value);		
		
		// The previous front snapshot is released before a new one is allocated.
		Utilities.recycleBitmap(mPCFrontBitmap);
		
		try {
			if( img_height <= view_height ) {
				
				if( mPageCnt == 1 ) {
					mPCFrontBitmap = Bitmap.createBitmap(mOriginBitmap
							, 0
							, 0
							, mOriginBitmap.getWidth()
							, mOriginBitmap.getHeight()
							, matrix
							, false);
					
				}else {					
					// For a spread the front is the half being left: going next, the right half
					// when reading left-to-right and the left half when reading right-to-left.
					// Example: a width of 2000 cuts from x 1000, 1000 wide.
					if( nextORprev == GO_NEXT ) {
						if( mRightToLeft ) {
							mPCFrontBitmap = Bitmap.createBitmap(mOriginBitmap
									, 0
									, 0
									, mOriginBitmap.getWidth()/2
									, mOriginBitmap.getHeight()
									, matrix
									, false);
							
						}else {
							mPCFrontBitmap = Bitmap.createBitmap(mOriginBitmap
									, mOriginBitmap.getWidth()/2
									, 0
									, mOriginBitmap.getWidth()/2
									, mOriginBitmap.getHeight()
									, matrix
									, false);
						}
					}else {						
						if( mRightToLeft ) {
							mPCFrontBitmap = Bitmap.createBitmap(mOriginBitmap
									, mOriginBitmap.getWidth()/2
									, 0
									, mOriginBitmap.getWidth()/2
									, mOriginBitmap.getHeight()
									, matrix
									, false);
							
						}else {
							mPCFrontBitmap = Bitmap.createBitmap(mOriginBitmap
									, 0
									, 0
									, mOriginBitmap.getWidth()/2
									, mOriginBitmap.getHeight()
									, matrix
									, false);
						}
					}
				}		
			}
		}catch( OutOfMemoryError OutOfMemErr) {
			// Out of memory: the partial snapshot is released and false is returned, so the page
			// still changes without a curl.
			Log.e(TAG,"makePageCurlFrontBitmap - OutOfMemoryError");
			Utilities.recycleBitmap(mPCFrontBitmap);			
			return ret;
		}
		
		if( mPCFrontBitmap != null ) {
			ret = true;
		}else {
			ret = false;
		}
		
		return ret;
	}
	
	private boolean makePageCurlBackBitmap(int nextORprev) {
		// Callers use it only after a front snapshot succeeded, which is why the animation,
		// inversion and hardware checks are not repeated. It copies the newly decoded page with
		// the same scaling.
		boolean ret = false;
		
		// Bitmap이 Recycle되었으면 Return
		if( mOriginBitmap == null ) return ret;
		if( mOriginBitmap.isRecycled() ) return ret;
				
		int view_width = mMatrixImage.getWidth();
		int view_height = mMatrixImage.getHeight();
		int view_ad_height = view_height - (int) mContext.getResources().getDimension(R.dimen.ads_area_height);
		
		// 가로가 세로보다 크면 return
		if( view_width > view_height ) return ret;
		
		float value[]= mMatrixImage.getValueOfMatrix();
		int img_width = (int)(mOriginBitmap.getWidth() * value[Matrix.MSCALE_X]);
		int img_height = (int)(mOriginBitmap.getHeight() * value[Matrix.MSCALE_Y]);
		
		Utilities.recycleBitmap(mPCBackBitmap);
		
		Matrix matrix = new Matrix();		
		matrix.setValues(value);		
		
		try {
			if( img_height <= view_height ) {
				if(mLog)Log.e(TAG,"makePageCurlBackBitmap mPageCnt :" + mPageCnt);
				if( mPageCnt == 1 ) {
					mPCBackBitmap = Bitmap.createBitmap(mOriginBitmap
							, 0
							, 0
							, mOriginBitmap.getWidth()
							, mOriginBitmap.getHeight()
							, matrix
							, false);
					
				}else {				
					// Picks the half shown first on the new spread, the opposite of the front's
					// half: going next while reading left-to-right gives the left half.
					if( nextORprev == GO_NEXT ) {
						if( mRightToLeft ) {
							mPCBackBitmap = Bitmap.createBitmap(mOriginBitmap
									, mOriginBitmap.getWidth()/2
									, 0
									, mOriginBitmap.getWidth()/2
									, mOriginBitmap.getHeight()
									, matrix
									, false);
							
						}else {
							mPCBackBitmap = Bitmap.createBitmap(mOriginBitmap
									, 0
									, 0
									, mOriginBitmap.getWidth()/2
									, mOriginBitmap.getHeight()									
									, matrix
									, false);
						}
						
					}else {					
						if( mRightToLeft ) {
							mPCBackBitmap = Bitmap.createBitmap(mOriginBitmap
									, 0
									, 0
									, mOriginBitmap.getWidth()/2
									, mOriginBitmap.getHeight()
									, matrix
									, false);
							
						}else {
							mPCBackBitmap = Bitmap.createBitmap(mOriginBitmap
									, mOriginBitmap.getWidth()/2
									, 0
									, mOriginBitmap.getWidth()/2
									, mOriginBitmap.getHeight()								
									, matrix
									, false);
						}
					}
				}			
			}
		}catch( OutOfMemoryError OutOfMemErr) {
			Log.e(TAG,"makePageCurlBackBitmap - OutOfMemoryError");		
			Utilities.recycleBitmap(mPCBackBitmap);			
			return ret;
		}
		
		if( mPCBackBitmap != null ) {
			ret = true;
		}else {
			ret = false;
		}
		
		return ret;
	}
	
	private void startPageCurlAnimation(int nextORprev){	
		// Both snapshots are required. The curl starts on the right when going next left-to-right,
		// and on the left when going next right-to-left.
		float value[]= mMatrixImage.getValueOfMatrix();
		
		if( mPCFrontBitmap == null ) return; 
		if( mPCBackBitmap == null ) return;
		
		int click_area;
		if( mRightToLeft ) {
			if( nextORprev == GO_NEXT ) {
				click_area = CLICK_LEFT;
			}else {
				click_area = CLICK_RIGHT;
			}
		}else {
			if( nextORprev == GO_NEXT ) {
				click_area = CLICK_RIGHT;
			}else {
				click_area = CLICK_LEFT;
			}
		}
		
		int culSpeed = Utilities.getAniSpeed(mTransAniSpeed,mMatrixImage.getWidth());
		// FlipImageView receives the snapshots; endPageCurlAnimation must run afterwards to
		// recycle them and show the main view again.
		mPageCurlImage.startPageCurlImage(mPCFrontBitmap, mPCBackBitmap,click_area,culSpeed);
		mMatrixImage.setVisibility(View.INVISIBLE);
		mPageCurlImage.setVisibility(View.VISIBLE);
	}
	
	public void endPageCurlAnimation(){
		// 할당한 Bitmap 제거
		if( mPCFrontBitmap != null ){
			mPCFrontBitmap.recycle(); mPCFrontBitmap = null;			
		}
		
		if( mPCBackBitmap != null ){
			mPCBackBitmap.recycle(); mPCBackBitmap = null;
		}
		
		mMatrixImage.setVisibility(View.VISIBLE);
		mPageCurlImage.setVisibility(View.INVISIBLE);
	}
	
	public void showToast(String msg)
	{
		// Cancelling the previous toast keeps rapid paging from queuing long messages.
		if( mToast != null ) { 
			mToast.cancel();
			mToast = null;
		}		
		mToast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);		
		mToast.show();
	}

	public int getmInvertColor() {
		return mInvertColor;
	}

	public void setmInvertColor(int mInvertColor) {
		// Set by the caller; a value of 1 suppresses page-curl snapshots.
		this.mInvertColor = mInvertColor;
	}
}
