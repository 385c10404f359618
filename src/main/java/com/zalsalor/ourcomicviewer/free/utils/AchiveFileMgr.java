/*
 * Pages through the images stored in a zip/cbz or rar/cbr archive on Android, keeping one decoded
 * Bitmap for the current page. The constructor or goNextAchiveFile picks the archive kind from the
 * file name, scans the entries into a sorted name array and decodes the starting page.
 * getNextBitmap, getPrevBitmap and setNewAchiveFileIndex then decode other pages by their position
 * in that array. Each decode first probes the image bounds into the shared BitmapFactory.Options
 * to pick a sample size of 1 or 2, and an out-of-memory failure raises the remembered sample size
 * to 2 for later pages. The zip stays open between calls while a rar is reopened for each page,
 * and DestroyAcvFileMgr releases the bitmap and the zip.
 */
package com.zalsalor.ourcomicviewer.free.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import de.innosystec.unrar.Archive;
import de.innosystec.unrar.exception.RarException;
import de.innosystec.unrar.rarfile.FileHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class AchiveFileMgr {
	static final String TAG = "AchiveFileMgr";
	static final boolean mLog = false;
	
	private String mPathName;
	private String mFileName;
	/**
	 * Image entry names in sorted String order; mCurrentIndex and the index arguments of the
	 * decode methods are positions in this array, so for example "10.jpg" comes before "2.jpg".
	 */
	private String[] strFileName;
	/**
	 * Scratch list filled during a scan; it is not cleared between archives, which is why the
	 * scans insert by position.
	 */
	private ArrayList<String> strFileNameList = new ArrayList<String>();
	
	private ZipFile mZipFile;
	
	private Bitmap mAchiveBitmap;
	private int mTotalCnt;
	private int mCurrentIndex;
	private Context mContext;
	/**
	 * Lower bound for the sample size: starts at 1, becomes 2 after any out-of-memory decode and
	 * goes back to 1 only when another archive is loaded.
	 */
	private int mSampleSize;
	/**
	 * Shared by the bounds probe and the real decode, so inJustDecodeBounds must be set back to
	 * false after each probe.
	 */
	private BitmapFactory.Options bmpOptions;
	
	/**
	 * Results of the getEntry methods, which the navigation methods turn into index moves.
	 */
	final static int DECODE_OK = 0;
	final static int DECODE_ERROR = 1;
	final static int DECODE_OUTOFMEMORY = 2;
	final static int DECODE_ENTRY_ERROR = 3;
	
	/**
	 * Scratch file in the app files directory where a rar page is extracted before it is decoded.
	 */
	public static final String BACKUP_IMAGE_FILE = "backup.img";
	
	private static int ACHIVE_TYPE_ZIP_CBZ = 0;
	private static int ACHIVE_TYPE_RAR_CBR = 1;
		
	private int mAchiveType = ACHIVE_TYPE_ZIP_CBZ;
	
	public AchiveFileMgr(
			Context context, 
			String path, 
			String file, 
			Integer index,
			Integer total_cnt)
	{
		mContext = context;
		mPathName = path;
		mFileName = file;
		mTotalCnt = total_cnt;
		mCurrentIndex = index;
		
		mAchiveBitmap = null;
		mSampleSize = 1;
		
		bmpOptions = new BitmapFactory.Options();
		
		// The archive kind comes only from the file name; anything not recognised as zip or cbz
		// goes down the rar path.
		if(Utilities.isZipFile(mFileName) || Utilities.isCbzFile(mFileName))
		{
			// zip or cbz file
			mAchiveType = ACHIVE_TYPE_ZIP_CBZ;
			
			try { 
				mZipFile = new ZipFile(mPathName+"/"+mFileName);
			}catch(Exception e){e.printStackTrace();}
			
			if(mZipFile != null)
				makeZipFileList();
			
			// A successful scan replaces total_cnt with the number of image entries found, so a
			// page is decoded only if the archive holds one.
			if(mTotalCnt > 0)
				getEntryZipFile(index);
		}else
		{
			// rar or cbr file
			mAchiveType = ACHIVE_TYPE_RAR_CBR;
			
			makeRarFileList();
			
			if(mTotalCnt > 0)
				getEntryRarFile(index);
		}
	}
	
	/**
	 * Must be the last call: bmpOptions becomes null and every later decode reads it.
	 */
	public void DestroyAcvFileMgr()
	{
		Utilities.recycleBitmap(mAchiveBitmap);
		bmpOptions = null;
		ZipFile.closeQuietly(mZipFile);
		mZipFile = null;
	}
		
	private void makeZipFileList()
	{
		int item_cnt = 0;
		
		Enumeration entries;
		
		try { 
			entries = mZipFile.getEntries();
			if(entries == null) return;
		}catch(Exception e){e.printStackTrace(); return;}
		
		while(entries.hasMoreElements())
		{
			ZipEntry entry = (ZipEntry)entries.nextElement();
			
			if(Utilities.supportImageType(entry.getName()))
			{
				// Inserting at item_cnt puts this scan's names at positions 0 to item_cnt-1, ahead
				// of any names left from an earlier archive, so the copy below takes only the
				// current archive's names.
				strFileNameList.add(item_cnt, entry.getName());
				item_cnt++;
			}
		}
		mTotalCnt = item_cnt;
		strFileName = new String[mTotalCnt];
		for(int i=0; i<mTotalCnt; i++)
			strFileName[i] = strFileNameList.get(i);
		
		// Sorting makes the page order independent of the order in which entries are stored in the
		// archive.
		Arrays.sort(strFileName);
	}
	
	public int getCurrntIndex()
	{
		return mCurrentIndex;
	}
	
	public int getTotalCount()
	{
		return mTotalCnt;
	}
	
	public Bitmap getAchiveBitmap()
	{
		return mAchiveBitmap;
	}
	
	
	/**
	 * Rescans the zip entries for the one named strFileName[index]; if its decode succeeds the new
	 * bitmap replaces the current one, which is recycled, and on failure the old bitmap stays.
	 */
	private int getEntryZipFile(int index)
	{
		InputStream instream = null; 
		
		int decodeStatus = DECODE_OK;
		
		Bitmap tempBmp = null;
		
		Enumeration entries;
		
		try { 
			entries = mZipFile.getEntries();
			if(entries == null) return DECODE_ENTRY_ERROR;
		}catch(Exception e){e.printStackTrace(); return DECODE_ENTRY_ERROR;}
		
		while(entries.hasMoreElements())
		{
			ZipEntry entry = (ZipEntry)entries.nextElement();
			String entry_name = entry.getName();
			
			// If the first entry has no name or index is past the end, the method returns
			// DECODE_ENTRY_ERROR without looking at later entries.
			if(entry_name != null && strFileName.length > index)
			{
				
				if(entry_name.equals(strFileName[index])==false) continue;
				try { 
					instream = mZipFile.getInputStream(entry);
					
					// decode the target size
					bmpOptions.inSampleSize = getZipSampleSize(entry);
				
					// The probe in getZipSampleSize left inJustDecodeBounds true; BitmapFactory
					// would otherwise return only bounds and no bitmap.
					bmpOptions.inJustDecodeBounds = false;
					bmpOptions.inPurgeable = true;
					bmpOptions.inDither = true;
				
					try{
						tempBmp = BitmapFactory.decodeStream(instream, null, bmpOptions);
						if(tempBmp != null)
						{
							Utilities.recycleBitmap(mAchiveBitmap);
							mAchiveBitmap = tempBmp;
							decodeStatus = DECODE_OK;
						}else
						{
							Utilities.recycleBitmap(tempBmp);
							decodeStatus = DECODE_ERROR;
						}
						
						instream.close();
					}
					catch(OutOfMemoryError e) {
						// 리소스를 정리한다.
						instream.close();
						Utilities.recycleBitmap(tempBmp);
						// Later probes start from 2, so a retry of this page decodes at half width
						// and half height.
						mSampleSize = 2;
						decodeStatus = DECODE_OUTOFMEMORY;
					}
					
				}catch(Exception e){e.printStackTrace();}
				
				break;
			}
			return DECODE_ENTRY_ERROR;
		}
		
		return decodeStatus;
	}
	
	/**
	 * Same scan as makeZipFileList for rar, skipping directory headers; if the archive cannot be
	 * opened, mTotalCnt and strFileName keep their previous values.
	 */
	private void makeRarFileList()
	{
		Archive arch = null;
		int item_cnt = 0;
		
		try {
			File archive = new File(mPathName+"/"+mFileName);
		
			arch = new Archive(archive);
			if(arch == null) return;	
		}catch(RarException e){return;}
		catch(IOException e){return;}
		catch(Exception e){e.printStackTrace(); return;}
		
		while(true) 
		{
			FileHeader fh = arch.nextFileHeader();
			
			if(fh == null) break;
			if(fh.isDirectory()) continue;
			if(Utilities.supportImageType(fh.getFileNameString()))
			{
				// image type
				strFileNameList.add(item_cnt, fh.getFileNameString());
				item_cnt++;
			}
		}
		try { arch.close(); }catch(IOException e){}
		mTotalCnt = item_cnt;
		strFileName = new String[mTotalCnt];
		for(int i=0; i<mTotalCnt; i++)
			strFileName[i] = strFileNameList.get(i);
			
		Arrays.sort(strFileName);
	}
	
	/**
	 * The archive is opened again and scanned from the start on every call, and closed before it
	 * returns. The chosen entry is written to BACKUP_IMAGE_FILE in the app files directory and
	 * decoded from there, so each page overwrites the one before.
	 */
	private int getEntryRarFile(int index)
	{
		OutputStream outstream = null;
		Archive arch = null;
		int decodeStatus = DECODE_OK;
		
		Bitmap tempBmp = null;
		
		// The extracted page is written into the app's private files directory.
		String dirPath = mContext.getFilesDir().getAbsolutePath();
		try {
			File archive = new File(mPathName+"/"+mFileName);
		
			arch = new Archive(archive);
		}catch(RarException e){return DECODE_ENTRY_ERROR;}
		catch(IOException e){return DECODE_ENTRY_ERROR;}
		catch(Exception e){e.printStackTrace();return DECODE_ENTRY_ERROR;}
		
		while(true)
		{
			FileHeader fh = arch.nextFileHeader();
			if(fh == null) break;
			
			// Headers are read in stored order until one matches the sorted name at index.
			if(fh.getFileNameString().equals(strFileName[index])==false) continue;
			
			try { 
				if(fh.isDirectory()==false)
				{
					String file_name = BACKUP_IMAGE_FILE;
					File dir_file = new File(dirPath, file_name);
					// Created on first use; later pages overwrite it through FileOutputStream.
					if(!dir_file.exists()) dir_file.createNewFile();
					
					outstream = new FileOutputStream(dir_file);
					arch.extractFile(fh, outstream);
					
					outstream.close();
				
					// decode the target size
					bmpOptions.inSampleSize = getRaRSampleSize(dirPath+"/"+file_name);
					// As in the zip path, the probe left inJustDecodeBounds true, so it is reset
					// before the real decode.
					bmpOptions.inJustDecodeBounds = false;
					bmpOptions.inPurgeable = true;
					bmpOptions.inDither = true;
					
					try{
						tempBmp = BitmapFactory.decodeFile(dirPath+"/"+file_name, bmpOptions);
						if(tempBmp != null)
						{
							Utilities.recycleBitmap(mAchiveBitmap);
							mAchiveBitmap = tempBmp;
							decodeStatus = DECODE_OK;
						}else
						{
							Utilities.recycleBitmap(tempBmp);
							decodeStatus = DECODE_ERROR;
						}
						
					}
					catch(OutOfMemoryError e) {
						// 리소스를 정리한다.
						Utilities.recycleBitmap(tempBmp);
						mSampleSize = 2;
						decodeStatus = DECODE_OUTOFMEMORY;
					}
				}
			}catch(IOException e){}
			catch(RarException e){}
			finally{
				// Closes the backup file when extraction stops part way; closing again is harmless.
				try { if(outstream != null) outstream.close(); }catch(IOException e){}
			}
			
			break;
		}
		try { arch.close(); }catch(IOException e){}
		return decodeStatus;
	}
	
	/**
	 * Probes the entry's dimensions through a second stream, then returns 2 when width or height
	 * exceeds Utilities.MAX_IMAGE_WIDTH or MAX_IMAGE_HEIGHT or the uncompressed entry size exceeds
	 * MAX_IMAGE_SIZE_2MB, and mSampleSize otherwise. A size of 2 halves each side, e.g. a
	 * 4000x3000 page decodes as 2000x1500. If the probe throws, mSampleSize is returned.
	 */
	private int getZipSampleSize(ZipEntry entry)
	{
		int size = mSampleSize;
		
		try 
		{
			bmpOptions.inJustDecodeBounds = true;
			InputStream temp_instream = mZipFile.getInputStream(entry);
			BitmapFactory.decodeStream(temp_instream, null, bmpOptions);
			temp_instream.close();
		
			if(bmpOptions.outWidth > Utilities.MAX_IMAGE_WIDTH || bmpOptions.outHeight > Utilities.MAX_IMAGE_HEIGHT)
			{
				size = 2;
			}else
			{
				if(entry.getSize() > Utilities.MAX_IMAGE_SIZE_2MB)
				{
					size = 2;
				}
			}
		}catch(Exception e){e.printStackTrace();}
		
		return size;
	}
	
	/**
	 * Same rule as getZipSampleSize, applied to the extracted backup file, with the file's length
	 * used for the size test.
	 */
	private int getRaRSampleSize(String filePath)
	{
		int size = mSampleSize;
		
		try 
		{
			bmpOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, bmpOptions);
		
			if(bmpOptions.outWidth > Utilities.MAX_IMAGE_WIDTH || bmpOptions.outHeight > Utilities.MAX_IMAGE_HEIGHT)
			{
				size = 2;
			}else
			{
				File rarFile = new File(filePath);
				if(rarFile.length() > Utilities.MAX_IMAGE_SIZE_2MB)
				{
					size = 2;
				}
			}
		}catch(Exception e){e.printStackTrace();}
		
		return size;
	}
	
	/**
	 * Decodes the page before the current one; only a successful decode moves mCurrentIndex onto
	 * it and returns true.
	 */
	public boolean getPrevBitmap()
	{
		boolean bGetBmp = false;
		
		if((mCurrentIndex-1) >= 0)
		{
			int decodeStatus = DECODE_ENTRY_ERROR;
			int idx = mCurrentIndex-1;
			if(mAchiveType == ACHIVE_TYPE_ZIP_CBZ)
			{
				decodeStatus = getEntryZipFile(idx);
			}
			else
			{
				decodeStatus = getEntryRarFile(idx);
			}
			
			switch(decodeStatus)
			{
			case DECODE_OK:
				mCurrentIndex = idx;
				bGetBmp = true;
				break;
				
			// A failed decode moves the index two places back: from 5, a failure on page 4 sets it
			// to 3, so the next call tries page 2, while the shown bitmap is still page 5.
			case DECODE_ERROR:
				// 다음장을 읽어놔야 한다.
				mCurrentIndex = idx - 1;
				break;
				
			// getEntryZipFile and getEntryRarFile set mSampleSize to 2 before returning this
			// status, so the test below holds whenever this case is reached and the index moves as
			// in the error cases.
			case DECODE_OUTOFMEMORY:
				// 다음장을 읽어놔야 한다.
				// sample size는 getEntry**File에서 정해졌다.
				// 2면 다음장으로 넘겨주고
				if(mSampleSize == 2)
					mCurrentIndex = idx - 1;
				break;
				
			case DECODE_ENTRY_ERROR:
				mCurrentIndex = idx - 1;
				break;	
			}
		}
		
		return bGetBmp;
	}
	
		
	public boolean getNextBitmap()
	{
		boolean bGetBmp = false;
		
		// After skips mCurrentIndex can sit past the last page, e.g. with mTotalCnt 5 a failure on
		// page 4 leaves it at 5, and this test then blocks further forward moves.
		if((mCurrentIndex+1) < mTotalCnt)
		{
			int decodeStatus = DECODE_ENTRY_ERROR;
			int idx = mCurrentIndex + 1;
			if(mAchiveType == ACHIVE_TYPE_ZIP_CBZ)
			{
				decodeStatus = getEntryZipFile(idx);
			}
			else
			{
				decodeStatus = getEntryRarFile(idx);
			}
			
			switch(decodeStatus)
			{
			case DECODE_OK:
				mCurrentIndex = idx;
				bGetBmp = true;
				break;
				
			// Same two-step skip forward: from 2, a failure on page 3 sets the index to 4 and the
			// next call decodes page 5.
			case DECODE_ERROR:
				// 다음장을 읽어놔야 한다.
				mCurrentIndex = idx + 1;
				break;
				
			case DECODE_OUTOFMEMORY:
				// 다음장을 읽어놔야 한다.
				// sample size는 getEntry**File에서 정해졌다.
				// 2면 다음장으로 넘겨주고
				if(mSampleSize == 2)
					mCurrentIndex = idx + 1;
				break;
				
			case DECODE_ENTRY_ERROR:
				mCurrentIndex = idx + 1;
				break;	
			}
		}
		
		return bGetBmp;
	}
	
	/**
	 * Jumps straight to index and decodes it; the status is ignored, so the index changes even
	 * when the previous bitmap stays.
	 */
	public void setNewAchiveFileIndex(Integer index)
	{
		mCurrentIndex = index;
		
		if(mAchiveType == ACHIVE_TYPE_ZIP_CBZ)
			getEntryZipFile(index);
		else
			getEntryRarFile(index);
	}
	
	/**
	 * Loads another archive from the same directory mPathName and shows its first page, with the
	 * sample size back at 1.
	 */
	public void goNextAchiveFile(String file)
	{
		mFileName = file;
		mTotalCnt = 0;
		mCurrentIndex = 0;
		mAchiveBitmap = null;
		mSampleSize = 1;
		// The previous zip is closed first, so a file that cannot be opened lists no pages instead
		// of the previous archive's.
		ZipFile.closeQuietly(mZipFile);
		mZipFile = null;
		
		if(Utilities.isZipFile(mFileName) || Utilities.isCbzFile(mFileName))
		{
			// zip or cbz file
			mAchiveType = ACHIVE_TYPE_ZIP_CBZ;
			
			try { 
				mZipFile = new ZipFile(mPathName+"/"+mFileName);
			}catch(Exception e){e.printStackTrace();}
			
			makeZipFileList();
			
			if(mTotalCnt > 0)
				getEntryZipFile(0);
		}else
		{
			// rar or cbr file
			mAchiveType = ACHIVE_TYPE_RAR_CBR;
			
			makeRarFileList();
			
			if(mTotalCnt > 0)
				getEntryRarFile(0);
		}
	}
	
	/**
	 * After this getAchiveBitmap returns null until the next successful decode.
	 */
	public void clearMemory()
	{
		if(mAchiveBitmap != null)
		{
			mAchiveBitmap.recycle();
			mAchiveBitmap = null;
		}
	}
	
	/**
	 * Returns true only for a zip or cbz that holds no supported image entry and at least one
	 * entry Utilities.isAchiveFile accepts; the first image entry ends the scan with false, and a
	 * rar name always gives false. Entry names are read as EUC-KR.
	 */
	public static boolean checkDoubleAchiceState(Context context, String path, String file)
	{
		boolean result = false;
		boolean isAcv = false;
		ZipFile zipFile = null;
		
		if(Utilities.isZipFile(file) || Utilities.isCbzFile(file))
		{
			try { 
				zipFile = new ZipFile(path+"/"+file, "EUC-KR");
			}catch(Exception e){e.printStackTrace();}
			
			if(zipFile == null) return result;
			
			Enumeration entries;
			
			try { 
				entries = zipFile.getEntries();
				if(entries == null) return result;
			}catch(Exception e){e.printStackTrace(); return result;}
			
			while(entries.hasMoreElements())
			{
				ZipEntry entry = (ZipEntry)entries.nextElement();
				
				if(Utilities.supportImageType(entry.getName()))
				{
					result = false;
					ZipFile.closeQuietly(zipFile);
					return result;
				}
				
				if(Utilities.isAchiveFile(entry.getName()) && !isAcv)
				{
					isAcv = true;
				}
			}
			ZipFile.closeQuietly(zipFile);
			
			if(isAcv)
			{
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Counts every zip entry, directories and non-images included, or every non-directory rar
	 * header, so the result can exceed the image count kept in mTotalCnt; it returns 0 when the
	 * archive cannot be opened.
	 */
	public static int getEntryCount(String path, String file)
	{
		int itemcnt = 0;
		ZipFile zipFile = null;
		
		if(Utilities.isZipFile(file) || Utilities.isCbzFile(file))
		{
			// get file count at zip list
			Enumeration entries;
			
			try { 
				zipFile = new ZipFile(path+"/"+file, "EUC-KR");
			}catch(Exception e){e.printStackTrace();}
			
			if(zipFile == null) return 0;
			
			try { 
				entries = zipFile.getEntries();
				if(entries == null) return 0;
			}catch(Exception e){e.printStackTrace(); return 0;}
			
			while(entries.hasMoreElements())
			{
				ZipEntry entry = (ZipEntry)entries.nextElement();
				itemcnt++;
			}
			ZipFile.closeQuietly(zipFile);
		}else
		{
			// get file count at rar list
			Archive arch = null;
			
			try {
				File archive = new File(path+"/"+file);
			
				arch = new Archive(archive);
				if(arch == null) return 0;	
			}catch(RarException e){return itemcnt;}
			catch(IOException e){return itemcnt;}
			catch(Exception e){e.printStackTrace(); return 0;}
			
			while(true) 
			{
				FileHeader fh = arch.nextFileHeader();
				
				if(fh == null) break;
				if(!fh.isDirectory()) itemcnt++;
			}
			try { arch.close(); }catch(IOException e){}
		}
		return itemcnt;
	}
	
	/**
	 * Either 1 or 2; it is 2 once any page of the current archive has run out of memory.
	 */
	public int getSampleSize()
	{
		return mSampleSize;
	}
}
