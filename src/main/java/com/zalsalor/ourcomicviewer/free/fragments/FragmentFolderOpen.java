/*
 * Lists the folders and files of one directory. The user moves down into folders, goes up through
 * a '. .' row, and opens supported files in ImageViewActivity. The walk is held in mFolderList, a
 * stack of full paths from the top folder to the current one, with current_folder_idx pointing at
 * the last entry. mItems holds the names shown, and DirViewAdapter reads it directly. On creation,
 * and on each resume after a pause, the start folder comes from the first recent-files entry, or
 * falls back to the top folder, and the list is rebuilt.
 */
package com.zalsalor.ourcomicviewer.free.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsalor.ourcomicviewer.free.DatabaseHelper;
import com.zalsalor.ourcomicviewer.free.ImageViewActivity;
import com.zalsalor.ourcomicviewer.free.R;
import com.zalsalor.ourcomicviewer.free.ReadFileInfo;
import com.zalsalor.ourcomicviewer.free.TabMainActivity;
import com.zalsalor.ourcomicviewer.free.utils.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FragmentFolderOpen extends Fragment implements AdapterView.OnItemClickListener{
    static final String TAG = "FragmentFolderOpen";
    static final boolean mLog = false;    
	
	/**
	 * The cast ties this fragment to TabMainActivity; getView also inflates rows through this
	 * activity's layout inflater.
	 */
	private TabMainActivity mContext;
	private TextView mEmptyMsg;
	private ListView mListView;	
	private Toast mToast;
    /**
     * The 'up' row, placed at index 0 of mItems in every folder except the top one.
     */
    private static String UPPER_FOLDER = ". .";
    private ArrayList<String> mFolderList = new ArrayList<String>();
    private ArrayList<String> mItems = new ArrayList<String>();
    private String mPathName; //현재폴더 전체 pathname
    /**
     * Index in mFolderList of the folder on screen; it always points at the last entry, because
     * going up removes that entry.
     */
    private int current_folder_idx = 0; //현재폴더의 index
    private DirViewAdapter mListAdapter;
    private boolean mPause = false;    
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    mContext = (TabMainActivity)getActivity();
	    
	    // This runs before onCreateView, so mEmptyMsg is still null and getFolderItems skips its
	    // message updates; rows appear once the adapter is attached.
	    mPathName = readPathSaveFile();
	    getFolderItems();
	}
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.folderopen_main, container, false);

		mEmptyMsg = (TextView)v.findViewById(R.id.empty_msg);
		mListView = (ListView)v.findViewById(R.id.list);
	    mListAdapter = new DirViewAdapter(mContext);	    
	    mListView.setAdapter(mListAdapter);
	    mListView.setOnItemClickListener(this);
	    
		return v;
	}
	
	@Override
    public void onResume() {
		// Reloads only after a pause, not on the first resume; the view jumps back to the recent
		// file's folder, dropping any browsing done before the pause.
		if(mPause) {
			mPause = false;
			mPathName = readPathSaveFile();
		    getFolderItems();
		    mListAdapter.refreshList();
		}
		super.onResume();
	}

	@Override
    public void onPause() {
		mPause = true;
		super.onPause();
	}
    
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private String readPathSaveFile() {
	    String path;
	    ArrayList<ReadFileInfo> tempRrfList = null;
	    // Emptied so the stack is rebuilt from nothing.
	    mFolderList.removeAll(mFolderList);
		
	    tempRrfList = DatabaseHelper.getAllRecentFileInfo(mContext);

	    if(tempRrfList != null && tempRrfList.size() > 0) {
	    	path = tempRrfList.get(0).getmPathName();
	    	// Compares the first four characters of the recent path with those of the storage
	    	// path; e.g. "/storage/emulated/0/comics" and "/storage/emulated/0" both give "/sto",
	    	// so the path is restored only if it also exists.
	    	String parStr = path.substring(0,4);
	    	String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	    	sdPath = sdPath.substring(0,4);
	    	if(parStr.equals(sdPath)) {
	    		File file = new File(path);
	    		if(file.exists()) {
	    			// makeFileArrayList rebuilds the whole stack and sets the current index; the
	    			// path itself is returned as mPathName.
	    			makeFileArrayList(path);
	    		} else {
	    			// A missing path, a path on another root, or no recent entry all give a
	    			// one-entry stack holding the top folder.
	    			path = getInitPath();
	    			mFolderList.add(path);
		    		current_folder_idx = 0;//현재폴더 index 설정	    					    		
	    		}
	    	} else {
	    		path = getInitPath();
    			mFolderList.add(path);
	    		current_folder_idx = 0;//현재폴더 index 설정	
	    	}
	    } else {
	    	path = getInitPath();
	    	mFolderList.add(path);
	    	current_folder_idx = 0;//현재폴더 index 설정
	    }

	    return path;	    
	}
	
	private String getInitPath() {
		String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		// The search starts at index 1 to skip the leading slash: "/storage/emulated/0" has its
		// second slash at 8, giving "/storage". With no second slash, the whole path is used.
		int slashPos = sdPath.indexOf("/", 1);
		String initStr;
		if(slashPos < 0) {
			initStr = sdPath;
		} else {
			initStr = sdPath.substring(0, slashPos);
		}
		return initStr;
	}
	
	/**
	 * 실제 리스트 아이템 역할을 하는 부분.
	 * 
	 *
	 */
	private void getFolderItems() {
		File launcherDir = new File(mFolderList.get(current_folder_idx) + "/");	
		// File.list returns null when the path is not a readable directory, and an empty array for
		// an empty one; the two cases are handled separately below.
		String[] dirList = launcherDir.list();
		int i;
		ArrayList<String> backup_file;
		ArrayList<String> backup_dir;
		
		// Clears mItems before it is refilled.
		for(i = 0; i < mItems.size(); i++){
			mItems.removeAll(mItems);
		}

		// At the top folder only writable subdirectories are listed, in listing order, with no up
		// row and no files.
		if(mFolderList.get(current_folder_idx).equals(getInitPath())) {
			for(i = 0; i < dirList.length; i++) {
				String file_path = mFolderList.get(current_folder_idx)+"/"+dirList[i];									    	  
				File item_file = new File(file_path);	
				if(item_file.isDirectory() && item_file.canWrite()){						
					mItems.add(dirList[i]);
				}
			}
			if(mEmptyMsg != null) {
				mEmptyMsg.setVisibility(View.INVISIBLE);
			}
			return;
		} else{
			// The up row goes first so it sits at position 0, which onItemClick and getView treat
			// as 'go up' below the top folder.
			mItems.add(0, UPPER_FOLDER);
				
			// The message is "<last path part> <empty-folder text>"; e.g.
			// "/storage/emulated/0/comics" gives "comics". The list keeps only the up row.
			if(dirList == null) {
				int idx = mFolderList.get(current_folder_idx).lastIndexOf("/");
				String currFolderName = mFolderList.get(current_folder_idx).substring(idx +1);
				currFolderName = currFolderName + " " + getString(R.string.msg_empty_folder_list);					
				if(mEmptyMsg != null) {
					mEmptyMsg.setText(currFolderName);
					mEmptyMsg.setVisibility(View.VISIBLE);
				}
				return;
			} else {						
				ArrayList<String> dir_list = new ArrayList<String>();
				ArrayList<String> file_list = new ArrayList<String>();
	        	backup_file = new ArrayList<String>();
	        	backup_dir = new ArrayList<String>();
	        	
	        	if(dirList.length == 0) {
	        		int idx = mFolderList.get(current_folder_idx).lastIndexOf("/");
					String currFolderName = mFolderList.get(current_folder_idx).substring(idx +1);
					currFolderName = currFolderName + " " + getString(R.string.msg_empty_folder_list);					
					if(mEmptyMsg != null) {
						mEmptyMsg.setText(currFolderName);
						mEmptyMsg.setVisibility(View.VISIBLE);
					}
					return;
	        	}
	        		
	            // Names are sorted, then split by kind: hidden directories are skipped, hidden
	            // files are kept, and entries that are neither directory nor file are dropped.
	            Arrays.sort(dirList);	     
	            for(i = 0; i < dirList.length; i++) {
	            	String file_path = mFolderList.get(current_folder_idx)+"/"+dirList[i];
	    	    	File item_file = new File(file_path);
	    	    	if(item_file.isDirectory() && !item_file.isHidden()){
	    	    		backup_dir.add(dirList[i]);
	    	    	} else if(item_file.isFile()){
	    	    		backup_file.add(dirList[i]);
	    	    	}	    	    	
	    	    }
	            if(backup_dir.size() > 0){	            	
	            	// quickSort takes inclusive bounds 0..size-1 and is called only on a non-empty
	            	// group.
	            	Utilities.quickSort(backup_dir, 0, backup_dir.size()-1);
	    	    	dir_list = backup_dir;
				}	
	            if(backup_file.size() > 0){	            	
	            	Utilities.quickSort(backup_file, 0, backup_file.size()-1);
	    	    	file_list = backup_file;
				}	            
	    	    
	            // Folders are listed before files.
	            for(i = 0; i < backup_dir.size(); i++)
	    	    		mItems.add(dir_list.get(i));	    	    
	    	    for(i = 0; i < backup_file.size(); i++) 		    	    	    
	    	    	mItems.add(file_list.get(i));	
			}	            
		}
		// Not reached at the top folder, which hides the empty message before it returns, so the
		// message is never shown there.
		if(mItems.size() <= 0) {
			int idx = mFolderList.get(current_folder_idx).lastIndexOf("/");
			String currFolderName = mFolderList.get(current_folder_idx).substring(idx +1);
			currFolderName = currFolderName + " " + getString(R.string.msg_empty_folder_list);					
			if(mEmptyMsg != null) {
				mEmptyMsg.setText(currFolderName);
				mEmptyMsg.setVisibility(View.VISIBLE);
			}
			return;
		} else {
			if(mEmptyMsg != null) {
				// Hides a message left from an earlier empty folder once this one has rows.
				mEmptyMsg.setVisibility(View.INVISIBLE);	
			}	
		}		
		
		return;
	}
	
	private void makeFileArrayList(String path) {
		// Splits a path into its prefixes: "/storage/emulated/0/comics" gives "/storage",
		// "/storage/emulated", "/storage/emulated/0" and "/storage/emulated/0/comics". The index
		// ends at 3, and the first entry equals getInitPath's top folder.
		int folder_idx = 0;	//경로에 포함된 folder array list index	
		
		mFolderList.removeAll(mFolderList);
		for(int i = 0; i < path.length(); i++) {
			// The leading slash starts no entry, so no "/" or empty entry is created.
			if(i == 0 && path.charAt(0) == '/') {
				continue;   //루트 폴더 제외
			} else if(path.charAt(i) == '/'){
				mFolderList.add(folder_idx, path.substring(0,i));//현재 가리키는 스트링 추가 				
				folder_idx++;//다음 folder list index 증가
			} else if(i+1 == path.length()) {
				// The last segment has no slash after it and is added when the final character is
				// reached; with a trailing slash, the '/' branch adds the path without it instead.
				mFolderList.add(folder_idx, path.substring(0,path.length()));
				folder_idx++;//다음 folder list index 증가
			}
		}
		current_folder_idx = folder_idx-1;//현재폴더 index 설정
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,	long id) {
		Intent goViewer;
		
		// Position 0 means 'up' only below the top folder; at the top, position 0 is an ordinary
		// folder.
		if((position == 0) && (!mFolderList.get(current_folder_idx).equals(getInitPath()))) {
		    if(current_folder_idx > 0){		    	
		    	// Pops the current path so the entry before it becomes current again.
		    	mFolderList.remove(current_folder_idx);//현재 folder list index 삭제
		    	current_folder_idx--;//현재 폴더 index 감소
		    } else {
		    	// At index 0 there is no folder to go back to.
		    	return;
		    }			
		    getFolderItems();
		    mListAdapter.refreshList();	
		} else {
		    String path = mFolderList.get(current_folder_idx)+"/"+mItems.get(position);
		    File file = new File(path);
		    if(file.isDirectory()) {
		    	// Folders that cannot be read are ignored without any message.
		    	if(file.canRead()) {
				    // Because the current folder is always the last entry, add pushes the new path
				    // right after it.
				    mFolderList.add(path);//다음 folder index에 추가
				    current_folder_idx++;//다음 folder index 증가			    	            
		    	getFolderItems();//다음 folder list 표시
		    	mListAdapter.refreshList();	
		    	}		    			    				    	
		    } else{
				// Any earlier toast is cancelled first, so repeated taps on unsupported files show
				// one message instead of queueing several.
				if(!Utilities.supportFileKind(mItems.get(position))){
					if(mToast != null){
						mToast.cancel();	
						mToast = null;		
					}	
					mToast = Toast.makeText(mContext, R.string.msg_not_support_file, Toast.LENGTH_LONG);
					mToast.show();
				} else {
					goViewer = new Intent(getActivity(),ImageViewActivity.class);
					Bundle myDataAdd = new Bundle();
					// Folder and file name go as separate extras, under the same keys
					// TabMainActivity uses for its direct open.
					myDataAdd.putString("path_name", mFolderList.get(current_folder_idx));
					myDataAdd.putString("file_name", mItems.get(position));
					goViewer.putExtras(myDataAdd);
					startActivity(goViewer);
				}
		    }
		}
	}
	
	/**
	 * listview에 데이터를 표시하기위한 adapter
	 * 
	 *
	 */
	public class DirViewAdapter extends BaseAdapter {
		/**
		 * Caches a row's three child views in the row's tag, so recycled rows skip findViewById.
		 */
		private class ListItemContainer {
			 TextView item_name;
			 TextView item_cnt;
			 ImageView item_kind;
		}		
		
		
		DirViewAdapter(Context context){
		}
		
		
	    /**
	     * 총 리스트 카운트 
	     */
		@Override
		public int getCount() {				
			// The count is read live from mItems, so refreshList after rebuilding mItems is enough
			// to redraw.
			return mItems.size();		
		}

	    /**
	     * index 별 object 반환 
	     */
		@Override
		public Object getItem(int arg0) {				
			return null;
		}

	    /**
	     * index 별 아이디 반환 
	     */
		@Override
		public long getItemId(int arg0) {
			return 0;
		}


	    /**
	     * 해당 position의 리스트뷰를 출력한다.
	     */
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {      

	        ListItemContainer holder;

	        // Inflates and builds a holder only for new rows; recycled rows reuse the holder
	        // stored in their tag.
	        if (convertView == null) {//처음 그려지는 리스트뷰의 경우(convertView가 null인 경우)
	            
	            //리스트뷰의 각레이아웃 형태 지정 및 포함되는 위젯의 id와 container 클래스의 연결
	        	convertView = mContext.getLayoutInflater().inflate( R.layout.folderlist_item, null );
		        holder = new ListItemContainer();
		        holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
		        holder.item_cnt = (TextView) convertView.findViewById(R.id.item_cnt);
		        holder.item_kind = (ImageView) convertView.findViewById(R.id.item_kind);
		            
	            convertView.setTag(holder);
	        }
	        else{
	            holder = (ListItemContainer) convertView.getTag();
	        }

	        // Same test as onItemClick, so the up row gets the back icon and no size text.
	        if((position == 0) && (!mFolderList.get(current_folder_idx).equals(getInitPath()))) {				
		        holder.item_kind.setImageResource(R.drawable.back_folder_icon);
		        holder.item_name.setText(mItems.get(position));
		        holder.item_cnt.setText("");
		        return convertView;
	        } else {	        	
	        	// The icon is chosen in this order: directory, archive name, supported image name,
	        	// and otherwise the unsupported icon.
	        	File itemKind = new File(mFolderList.get(current_folder_idx)+"/"+mItems.get(position));
	        	if(itemKind.isDirectory()) {
	        		holder.item_kind.setImageResource(R.drawable.folder_icon);
		        } else if(Utilities.isAchiveFile(mItems.get(position))) {
		        	holder.item_kind.setImageResource(R.drawable.achive_icon);
		        } else if(Utilities.supportImageType(mItems.get(position))){
		        	holder.item_kind.setImageResource(R.drawable.img_icon);	
				} else {
					holder.item_kind.setImageResource(R.drawable.not_support_icon);	
		        }
	        	
		        holder.item_name.setText(mItems.get(position));
		        holder.item_name.setSelected(true);   //한줄 지나도 글자 흐르게
		        
		        if(itemKind.isDirectory()) {
		        	holder.item_cnt.setText("");
		        } else {
		        	// File.length gives bytes, which calItemSize formats; folders show no size.
		        	long itemsize = itemKind.length();
		        	holder.item_cnt.setText(Utilities.calItemSize(itemsize));
		        }		        
		        
				return convertView;
	        }
	    }

	    public void toggle() {
	        // Toggling only redraws the list.
	        refreshList();
	    }

	    public void refreshList() {	    	
	        notifyDataSetChanged();
	    }
	    
	}
}
