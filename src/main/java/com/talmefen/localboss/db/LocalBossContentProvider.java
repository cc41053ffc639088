/*
 * Answers read-only queries for permission checks and stored device values, returning either a
 * one-column cursor named key or null. onCreate must run first, because it builds the
 * DataParamsServiceBean that query reads the saved permission list from. The URI path picks the
 * case: macid, deviceid and portallist are read from preferences, permission is checked against
 * the saved list, and any other path returns the list itself. Insert, update, delete and getType
 * do nothing.
 */
package com.talmefen.localboss.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import com.talmefen.localboss.utils.PreferencesManager;
import com.prisavo.db.domain.DataParams;
import com.prisavo.db.server.DataParamsServiceBean;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalBossContentProvider extends ContentProvider {
	private static final int PERMISSONS = 1;
	private static final int PERMISSON = 2;
	private static final int SERVERLIST = 3;
	private static final int MACID = 4	;
	private static final int PORTALLIST = 5;
	
	private String serverAddr1;
	private DataParamsServiceBean mDataParamsServiceBean;
	
	private static final UriMatcher MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);
	
	static{
		MATCHER.addURI("com.talmefen.db.localboss.providers", "permissions",
				PERMISSONS);
		MATCHER.addURI("com.talmefen.db.localboss.providers", "permission",
				PERMISSON);
		MATCHER.addURI("com.talmefen.db.localboss.providers", "serverlist",
				SERVERLIST);
		MATCHER.addURI("com.talmefen.db.localboss.providers", "macid", 
				MACID);
		// Both macid and deviceid map to MACID, so either path returns the same stored value.
		MATCHER.addURI("com.talmefen.db.localboss.providers", "deviceid", MACID);
		MATCHER.addURI("com.talmefen.db.localboss.providers", "portallist", 
				PORTALLIST);
	
	}

	public LocalBossContentProvider() {
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		mDataParamsServiceBean = new DataParamsServiceBean(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		String[] key = new String[] { "key" };
		Log.d("TAG","key>>>>>>>"+key[0]);
		final MatrixCursor cursor = new MatrixCursor(key, 1);
		String keyStr = null;
		boolean newlogicalisok = false;
		
		DataParams mDataParams = mDataParamsServiceBean
				.find("COLUMN_PERMISSIONS");
		int match = MATCHER.match(uri);
		// The saved list gates every case except MACID and PORTALLIST, which read preferences and
		// so still answer when no list is stored; otherwise keyStr stays null and query returns
		// null.
		if (mDataParams != null || match == MACID || match == PORTALLIST) {
			String permissionList = mDataParams != null ? mDataParams.value : null;
			Log.i("LocalBoss", "权限列表：" + permissionList);
			switch (match) {
			case PERMISSON:
				Log.i("LocalBoss", "case PERMISSON：" + selection);
				try {
					// The selection must be a URL-encoded JSON object whose PERMISSON_KEY names
					// the permission to check; a bad encoding or missing key is caught before
					// keyStr is set, so query then returns null.
					JSONObject jsonObject = new JSONObject(URLDecoder.decode(
							selection, "UTF-8"));

					String permissionKey = jsonObject.getString("PERMISSON_KEY");
					Log.i("LocalBoss", "permissionKey： "+permissionKey);

					if (!(permissionKey == null) && !(permissionList == null)
							&& !newlogicalisok) {
						// Denied (-2) is the default until some match sets 1.
						keyStr = "-2";

						String tmpKey = permissionKey.trim().toLowerCase();
						Log.i("LocalBoss", "tmpKey : "+tmpKey);

						// Wrapping the lowercased, space-free list in commas lets each entry be
						// matched whole as ,entry, rather than as part of a longer entry.
						String pList = ","+permissionList.toLowerCase().replace(" ", "")+",";
						Log.i("LocalBoss", "pList : "+pList);
						if(tmpKey.contains("talmefen")){
							keyStr = "1";
						}else{
							// Tries ever shorter prefixes: key live_tv_hd against list epg,live_tv
							// misses ,live_tv_hd, then cuts at the last underscore to live_tv,
							// which matches and gives 1. The loop stops once the key is 3
							// characters or fewer or has no underscore after its first character.
							while(tmpKey.length()>3) {
								if(pList.contains(","+tmpKey+",")) {
									keyStr = "1";
									newlogicalisok = true;
									Log.i("LocalBoss", "Verify OK : " +tmpKey );
									break;
								}
								
								int last = tmpKey.lastIndexOf("_");
								if(last <= 0 )
									break;
								tmpKey = tmpKey.substring(0,last);
								Log.i("LocalBoss", "next key is : "+tmpKey);
							}
							
							// When no prefix matched, each trimmed entry is compared exactly, with
							// original case, to the trimmed key; a match stops the loop with 1,
							// otherwise -2 remains.
							if(!newlogicalisok) {
								String[] permissionLists = permissionList
										.split(",");

								if (permissionLists != null
										&& permissionLists.length > 0) {
									for (int i = 0; i < permissionLists.length; i++) {
										String permissionListStr = permissionLists[i]
												.trim();
										Log.i("LocalBoss",
												"permissionListStr:"
														+ permissionListStr);
										Log.i("LocalBoss", "permissionKey++:"
												+ permissionKey.trim());
										if (permissionListStr.equals(permissionKey
												.trim())) {
											keyStr = "1";
											Log.i("LocalBoss", "验证通过！");
											break;
										} else {
											Log.i("LocalBoss", "验证失败，没有权限！");
											keyStr = "-2";
										}
									}
								} else {
									Log.i("LocalBoss", "LocalBoss权限列表为空！");
									keyStr = "-2";
								}
							}
						}
					}

				} catch (java.io.UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case MACID:
				// Returns the stored MAC id straight away, or an empty string if none is saved.
				String MacID = PreferencesManager.getString(getContext(),"TVATABOSSMACPREFERENCE","");
				String[] macIDValues = new String[]{MacID};
				cursor.addRow(macIDValues);
				Log.i("LocalBoss", "provider MacID "+MacID);
				return cursor;
			case PORTALLIST:
				String portalValues = PreferencesManager.getString(getContext(), "PORTAL_PERMISSIONS","");
				String[] values = new String[]{portalValues};
				cursor.addRow(values);
				Log.i("LocalBoss", "provider portalValues "+portalValues);
				return cursor;
			default:
				// For the permissions path and any unmatched URI, the whole saved list is returned
				// unchanged.
				if (permissionList != null) {
					keyStr = permissionList;
				}
			}
			
		} else {
			Log.d("LocalBoss", "mDataParams====空");
		}
		
		// A null keyStr means no case produced an answer, so the caller receives null instead of
		// an empty cursor.
		if(keyStr!=null){
			String[] value=new String[]{keyStr};
			cursor.addRow(value);
			for(String a : value){
				Log.i("LocalBoss","value--->"+a);
				
			}
			Log.i("LocalBoss","点播权限"+keyStr);
			return cursor;
		}else{
			Log.e("LocalBoss", "LocalBossContentProvider query found value is null ");
			return null;
		}
		
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}
}
