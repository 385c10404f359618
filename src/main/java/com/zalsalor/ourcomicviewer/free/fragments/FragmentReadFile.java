/*
 * Shows the recently read files stored in the database, and lets the user open one in the image
 * viewer or delete entries. Each onResume runs a background task that loads all records, drops the
 * records whose file no longer exists, then swaps the result into rrfList on the main thread. The
 * adapter reads rrfList directly by position, so each path that changes rrfList calls refreshList
 * afterwards. Delete mode is switched from outside through setDelMode and makes each row show a
 * delete button instead of its read date; emptying the list turns delete mode off.
 */
package com.zalsalor.ourcomicviewer.free.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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

public class FragmentReadFile extends Fragment implements AdapterView.OnItemClickListener {
	static final String SUB_TAG = "ReadFileActivity";
	static final String TAG = "ourcomicviewer";
	private TabMainActivity mContext;
	private Toast mToast;

	private ListViewAdapter mListAdapter;

	private ListView mListView;
	private TextView mEmptyMsg;
	private ArrayList<ReadFileInfo> rrfList = new ArrayList<ReadFileInfo>();

	private boolean mDelMode = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host activity to be a TabMainActivity; any other host throws
		// ClassCastException here.
		mContext = (TabMainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.readfile_main, container, false);
		mEmptyMsg = (TextView) v.findViewById(R.id.empty_msg);

		mListView = (ListView) v.findViewById(R.id.list);
		mListAdapter = new ListViewAdapter(mContext);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);

		return v;
	}

	@Override
	public void onResume() {

		SearchReadFileAsyncTask sfat = new SearchReadFileAsyncTask();
		// The list is reloaded each time the fragment resumes, so files removed while it was
		// hidden drop out; doInBackground ignores the empty string argument.
		sfat.execute("");

		super.onResume();
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void arrangeRecentFileList(ArrayList<ReadFileInfo> list) {

		// Each record whose file is gone is deleted from the database as well as from the list.
		for (int i = 0; i < list.size(); i++) {
			String path_name = list.get(i).getmPathName();
			String file_name = list.get(i).getmFileName();
			File file = new File(path_name + "/" + file_name);
			if (file.exists() == false) {
				DatabaseHelper.deleteRecentReadFile(mContext, path_name,
						file_name);
				list.remove(i);
				// Removing at i shifts the next entry into index i, so i is stepped back to
				// recheck it; for example, if entries 2 and 3 are both missing, removing 2 sets i
				// to 1, the loop raises it to 2, and the entry that was 3 is checked.
				i--;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long id) {
		// The position indexes rrfList, which is the same list that getCount and getView use.
		Intent imageviewer = new Intent(mContext, ImageViewActivity.class);

		Bundle myDataAdd = new Bundle();
		myDataAdd.putString("path_name", rrfList.get(position).getmPathName());
		myDataAdd.putString("file_name", rrfList.get(position).getmFileName());
		imageviewer.putExtras(myDataAdd);

		startActivity(imageviewer);
	}

	/**
	 * Holds a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	private static class ListItemContainer {
		TextView TVFileName;
		TextView TVFileCnt;
		TextView TVReadDate;
		ImageView IVImageIcon;
		Button BTListDel;
	}

	public class ListViewAdapter extends BaseAdapter {
		ListViewAdapter(Context context) {
		}

		@Override
		public int getCount() {
			return rrfList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are looked up by position in rrfList, not through getItem or getItemId.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ListItemContainer i;

			if (convertView == null) {
				convertView = mContext.getLayoutInflater().inflate(
						R.layout.read_file_list_item, null);
				i = new ListItemContainer();
				i.TVFileName = (TextView) convertView
						.findViewById(R.id.file_name);
				i.TVFileCnt = (TextView) convertView
						.findViewById(R.id.file_cnt);
				i.TVReadDate = (TextView) convertView
						.findViewById(R.id.read_date);
				i.IVImageIcon = (ImageView) convertView
						.findViewById(R.id.image_icon);
				i.BTListDel = (Button) convertView
						.findViewById(R.id.list_delete);

				convertView.setTag(i);
			} else {
				i = (ListItemContainer) convertView.getTag();
			}

			i.TVFileName.setText(rrfList.get(position).getmFileName());

			/* Need to set Select, it's become Marquee effect */
			i.TVFileName.setSelected(true);

			// The stored index is a zero-based string, and one is added for display; index "4"
			// with a total of 20 shows "5/20".
			Integer read_idx = Integer.parseInt(rrfList.get(position)
					.getmIndex()) + 1;
			i.TVFileCnt.setText(read_idx + "/"
					+ rrfList.get(position).getmTotalCnt());
			i.TVReadDate.setText(rrfList.get(position).getmReadDate());

			String file_name = rrfList.get(position).getmFileName();
			if (Utilities.isAchiveFile(file_name) == true) {
				i.IVImageIcon.setImageResource(R.drawable.achive_icon);
			} else {
				i.IVImageIcon.setImageResource(R.drawable.img_icon);
			}

			// The position is kept on the button's tag and read back in onClick, because a
			// recycled row gets a new listener and position on each getView.
			i.BTListDel.setTag(position);
			i.BTListDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					DeleteReadFileAsyncTask dfat = new DeleteReadFileAsyncTask();
					dfat.execute(position);
				}
			});

			// Both branches set visibility, since a recycled row keeps whatever state it had last.
			if (mDelMode == true) {
				i.TVReadDate.setVisibility(View.GONE);
				i.BTListDel.setVisibility(View.VISIBLE);
			} else {
				i.TVReadDate.setVisibility(View.VISIBLE);
				i.BTListDel.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * The position is not used; the whole list is redrawn.
		 */
		public void toggle(int position) {
			refreshList();
		}

		public void refreshList() {
			notifyDataSetChanged();
		}
	}

	/**
	 * Deletes on the caller's thread, unlike DeleteReadFileAsyncTask, and removes the row at pos
	 * from both the database and rrfList.
	 */
	public void deleteListRow(int pos) {
		DatabaseHelper.deleteRecentReadFile(mContext, rrfList.get(pos)
				.getmPathName(), rrfList.get(pos).getmFileName());

		rrfList.remove(pos);

		if (rrfList.size() == 0) {
			mEmptyMsg.setVisibility(View.VISIBLE);
			/* No content, don't dislay delete button */
			mDelMode = false;
		}

		mListAdapter.refreshList();
	}

	public int getItemSize() {
		return rrfList.size();
	}

	public void setDelMode(boolean mode) {
		if (mode == true)
			mDelMode = true;
		else
			mDelMode = false;

		mListAdapter.refreshList();
	}

	public boolean getDelMode() {
		return mDelMode;
	}

	private class SearchReadFileAsyncTask extends
			AsyncTask<String, String, Long> {

		private ProgressDialog pDialog;
		private ArrayList<ReadFileInfo> foundList;

		@Override
		protected void onPreExecute() {
			pDialog = ProgressDialog.show(mContext, "",
					getString(R.string.msg_get_read_list), true, false);
			// This overrides the false passed to show, so the back key can dismiss the dialog
			// while the task keeps running.
			pDialog.setCancelable(true);

			super.onPreExecute();
		}

		@Override
		protected Long doInBackground(String... params) {

			// The new list is made here; onPostExecute hands it to the adapter on the main thread,
			// where the list view is told of it.
			foundList = DatabaseHelper.getAllRecentFileInfo(mContext);
			// Runs here off the main thread because it checks each file on disk and may delete
			// database records.
			arrangeRecentFileList(foundList);

			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Long result) {

			if (pDialog.isShowing())
				pDialog.dismiss();

			// The reference is replaced rather than copied, so the adapter reads the new list on
			// refresh.
			rrfList = foundList;

			// The adapter is refreshed in both cases, so a list that had rows learns it is empty.
			if (rrfList.size() == 0) {
				mEmptyMsg.setVisibility(View.VISIBLE);
			} else {
				mEmptyMsg.setVisibility(View.GONE);
			}
			mListAdapter.refreshList();

			super.onPostExecute(result);
		}
	}

	private class DeleteReadFileAsyncTask extends
			AsyncTask<Integer, String, Long> {

		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			pDialog = ProgressDialog.show(mContext, "",
					getString(R.string.msg_del_read_list), true, false);
			pDialog.setCancelable(true);

			super.onPreExecute();
		}

		@Override
		protected Long doInBackground(Integer... params) {
			int pos = params[0];

			// pos is the position that was captured when the row's delete button was clicked.
			int delCnt = DatabaseHelper.deleteRecentReadFile(mContext, rrfList
					.get(pos).getmPathName(), rrfList.get(pos).getmFileName());

			// The row is removed from the list only when the database reports at least one deleted
			// record, so the list and the database stay matched; onPostExecute removes it on the
			// main thread, where the list view is told.
			return delCnt > 0 ? Long.valueOf(pos) : null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Long result) {

			if (pDialog.isShowing())
				pDialog.dismiss();

			// intValue selects the remove(int index) overload; passing the Long would call
			// remove(Object) and match no entry.
			if (result != null)
				rrfList.remove(result.intValue());

			// This runs even when nothing was deleted, so the empty message and delete mode still
			// match the current list.
			if (rrfList.size() == 0) {
				/* No content, don't dislay delete button */
				mDelMode = false;

				mEmptyMsg.setVisibility(View.VISIBLE);
			} else {
				mEmptyMsg.setVisibility(View.GONE);
			}

			mListAdapter.refreshList();

			super.onPostExecute(result);
		}
	}
}
