/*
 * Holds one recent_read row as five strings and supplies the column names DatabaseHelper uses for
 * its schema and queries. The reading position is named INDEX here but stored in the column called
 * position.
 */
package com.zalsalor.ourcomicviewer.free;

public class ReadFileInfo {
	/**
	 * The table is created from these names only once, so changing one affects only databases
	 * created afterwards.
	 */
	public static String PATH_NAME = "path_name";
	public static String FILE_NAME = "file_name";
	public static String INDEX = "position";
	public static String TOTAL_CNT = "total_cnt";
	public static String READ_DATE = "read_date";

	private String mPathName;
	private String mFileName;
	private String mIndex;
	private String mTotalCnt;
	private String mReadDate;
	
	
	
	public ReadFileInfo() {

	}

	public ReadFileInfo(String path_name, String file_name, String index, String total_cnt, String read_date){
		mPathName = path_name;
		mFileName = file_name;
		mIndex = index;
		mTotalCnt = total_cnt;
		mReadDate = read_date;
	}
	
	public String getmPathName() {
		return mPathName;
	}
	public void setmPathName(String mPathName) {
		this.mPathName = mPathName;
	}
	public String getmFileName() {
		return mFileName;
	}
	public void setmFileName(String mFileName) {
		this.mFileName = mFileName;
	}
	public String getmIndex() {
		return mIndex;
	}
	public void setmIndex(String mIndex) {
		this.mIndex = mIndex;
	}
	public String getmTotalCnt() {
		return mTotalCnt;
	}
	public void setmTotalCnt(String mTotalCnt) {
		this.mTotalCnt = mTotalCnt;
	}
	public String getmReadDate() {
		return mReadDate;
	}
	public void setmReadDate(String mReadDate) {
		this.mReadDate = mReadDate;
	}
	
}
